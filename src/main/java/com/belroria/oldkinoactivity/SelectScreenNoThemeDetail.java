/*
 * Shows seven screen thumbnails of a theme and offers an eighth button that hands 8 back to the
 * caller. The image sources come from the extras "1screen" to "7screen" and are passed with each
 * button to VLib.HttpBitmapToImageView. Buttons 1 to 7 get no click listener here, so only button
 * 8 sets a result, while back just closes the screen.
 */
package com.belroria.oldkinoactivity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.belroria.mywallpaper.BaseActivity;
import com.belroria.mywallpaper.R;
import com.belroria.util.etc.RecycleUtils;
import com.belroria.util.networkbitmap.VLib;

public class SelectScreenNoThemeDetail extends BaseActivity {
	private String from;
	
	// A Button on the full layout, an ImageButton on the 320 one.
	private View imgButton8;
	/**
	 * Indexed by screen number; here and in thumb only slots 1 to 7 are filled.
	 */
	private ImageButton[] imgButton = new ImageButton[10];
	private String[] thumb = new String[8];
	
	private ViewFlipper m_viewFlipper;
	private BitmapFactory.Options options;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	
	private int m_nPreTouchPosX = 0;
	private int selectedBackground = 0;
	
	private int BTN_W;
	int BTN_H;
	int GAP_W;
	int GAP_H ;
	private int BTNDIP_W = 90;
	private int BTNDIP_H = 144;
	int BTNDIP320_H = 135;
	
	final int SELECT_SCREEN_NO = 20;
	final int SELECT_PERSON_NO = 21;
	final int EDIT_KINO = 22;
	private int aniFrame=1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		final int[] Rs = {R.id.imageButton1, R.id.imageButton1, R.id.imageButton2,
				R.id.imageButton3, R.id.imageButton4, R.id.imageButton5,
				R.id.imageButton6, R.id.imageButton7, R.id.imageButton8};

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inPurgeable = true;
		options.inScaled = false;
		
		BTN_W = dipToInt(BTNDIP_W);
		BTN_H = dipToInt(BTNDIP_H);
		GAP_W = dipToInt(10.0F);
		GAP_H = dipToInt(8.0F);
		// Narrower screens get the 135-dip height and the 320 layout.
		if(screenW<480) {
			BTN_H = dipToInt(BTNDIP320_H);
		}
		
		if (screenW >= 480) {
			setContentView(R.layout.selectscreenno_themedetail);		
		} else if (screenW < 480) {
			setContentView(R.layout.selectscreenno_320);
		}
		
		Intent intentFrom = getIntent();
		// getString gives null for a missing key, so only a missing extras bundle throws; the
		// break then leaves every entry null.
		for (int i=1;i<8;i++) {
			try {
				thumb[i] = intentFrom.getExtras().getString(i+"screen");	
			} catch (NullPointerException e) {
				break;
			}
		}
		for (int i = 1; i < 8; i++) {
			imgButton[i] = (ImageButton) findViewById(Rs[i]);
			VLib.HttpBitmapToImageView(this, thumb[i], imgButton[i], true);
			
			// Only buttons present in the layout get center-crop scaling.
			if(imgButton[i]!=null) {
				imgButton[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		}
		
		// #8
		imgButton8 = findViewById(Rs[8]);
		// The only exit that sets a result, which is 8 whichever caller opened this screen.
		imgButton8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle extra = new Bundle();
				Intent intent = new Intent();

				extra.putInt("selectscreenno", 8);
				intent.putExtras(extra);

				setResult(RESULT_OK, intent);

				finish();
			}
		});

	}
	
	/*
	 * Called when a key is pressed; the back key closes the screen
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// No result is set, so the caller receives RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the bitmaps held by the view tree before dropping the button array.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		imgButton = null;
		System.gc();
	}
}
