/*
 * Screen for framing one image and saving it as a wallpaper entry. It loads the path from the
 * starting intent into an ImageViewMakeJpg and hides the effect controls while the user drags. The
 * done button saves the visible framing as a JPG, a thumbnail and a ClassWallpaperSet, all keyed
 * by one millisecond timestamp. That key is passed on to TM_Tasks_3R before this screen finishes.
 */
package com.belroria.make;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.online.BaseOnlineActivity;
import com.belroria.online.TM_Tasks_3R;
import com.belroria.util.interfaces.OnMoveListener;
import com.belroria.util.kinoclass.ClassWallpaperSet;
import com.belroria.util.networkbitmap.VLib;

import java.io.IOException;

public class MakeJpg extends BaseOnlineActivity implements View.OnClickListener, OnMoveListener {

	ImageViewMakeJpg ivMakeJpg;
	String imagePath;
	String searchText;
	
	/**
	 * Consecutive request codes from 3000 to 3005.
	 */
	private final int EFFECT_RETURN = 3000;
	private final int SOUND_RETURN = EFFECT_RETURN + 1;
	private final int MUSIC_RETURN = SOUND_RETURN + 1;
	private final int VIDEO_RETURN = MUSIC_RETURN + 1;
	private final int LINK_RETURN = VIDEO_RETURN + 1;
	private final int IMAGE_RETURN = LINK_RETURN + 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_jpg);
		
		setActionBar();
		setClick();
		
		Intent intent = getIntent();
		// A missing extras bundle throws NullPointerException, which leaves imagePath null so no
		// load is started.
		try {
			imagePath = intent.getExtras().getString("imagePath");
		} catch (NullPointerException e) {}
		
		try {
			searchText = intent.getExtras().getString(
					"searchText");
		} catch (NullPointerException e) {
		}
		
		ivMakeJpg = (ImageViewMakeJpg) findViewById(R.id.imageView);
		
		if (imagePath != null) {
			VLib.HttpBitmapToImageView(this, imagePath, ivMakeJpg, false);
		}		
		
		// From here on, onMove receives the view's drag state on every touch event.
		ivMakeJpg.setOnMoveListener(this);
		
	}
	
	protected void setActionBar() {
		ActionBar bar = this.getActionBar();
		bar.setTitle(R.string.bar_makejpg);
		
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayShowTitleEnabled(true);

		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setIcon(R.drawable.baricon);
		// The platform's action bar title view is looked up by its resource name, and the null
		// check covers systems where it is absent.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title",
				"id", "android");
		View yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null) ((TextView) yourTextView).setTextColor(getResources().getColor(
				R.color.actionbar_title));

		// The bar is configured and then hidden, so the layout shows only its own controls.
		bar.hide();
	}
	
	private void setClick() {
		findViewById(R.id.done1).setOnClickListener(this);		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.done1:
			// The saved timestamp is also the set number handed to the next screen.
			long setno = saveKino();
			Intent intent = new Intent(this.getApplicationContext(), TM_Tasks_3R.class);
			intent.putExtra("setno", setno);
			intent.putExtra("searchText", searchText);
			intent.putExtra("imagePath", imagePath);
			startActivity(intent);	
			finish();
			break;
		}
		
	}

	public long saveKino() {
		// The same timestamp names the JPG, the 135x216 thumbnail and the ClassWallpaperSet file.
		final long outname = System.currentTimeMillis();
		final int BTN_H = 216;
		try {
			Bitmap currentScreenBitmap = ((ImageViewMakeJpg) findViewById(R.id.imageView))
					.getCurrentScreenBitmap();
			VLib.copyBitmapToJPGFile(currentScreenBitmap, V.path1+ "/userjpg/" + outname);
			VLib.copyBitmapThumbToFile(currentScreenBitmap, 135, BTN_H, V.path1 + "/thumb/" + outname);
			currentScreenBitmap.recycle();
										
			final ClassWallpaperSet wset = new ClassWallpaperSet(
					outname, V.path1 + "/userjpg/"  + outname, 0, 0,
					0, 0, 0L, outname);
			wset.writeToFile(outname);
		} catch (final IOException e) {
			e.printStackTrace();
		}
		// Returned whether or not the writes succeeded; on IOException only the stack trace is
		// printed.
		return outname;

		
	}

	@Override
	public void onMove(boolean _isMove) {
		if (_isMove) {
			findViewById(R.id.effectLayout).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.effectLayout).setVisibility(View.VISIBLE);
		}
		
	}
}
