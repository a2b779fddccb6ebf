/*
 * Shows a content card in an overlay window: a thumbnail with a title and a play or slideshow
 * badge. initGView builds the caption text, then downloads the thumbnail off the main thread and
 * sizes the card. On the main thread it builds the window, sets the caption and posts the
 * inherited run.
 */
package com.lantalin.lib.gview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.util.networkbitmap.VLib;

public class GViewIconThumb extends GViewIconBasic{

	/**
	 * The card's width is the screen width divided by this.
	 */
	final float SCREEN_DIVIDER = 4F;
	public GViewIconThumb(Context context, String gViewName, String gViewType) {
		super(context, gViewName, gViewType);
		icontype = GVIEW_THUMB;
		layout_id = R.layout.gv_fragment_home_new_mylist;
	}
	@Override
	public void initGView() {
		
		iconPos = 0;
		// Built only once. The caption is "[nick] " followed by subject, and the bracketed prefix
		// appears only when senderNick is non-empty.
		if(gViewText==null){
			if(j.getString("senderNick")!=null&&!j.getString("senderNick").equals("")){
				gViewText = "["+j.getString("senderNick")+"] ";
			}
			gViewText = (gViewText==null ? "" : gViewText)+j.getString("subject");
		}
		
		new AsyncTask<Void, Void, Void>(){
			
			@Override
			protected Void doInBackground(Void... params) {
				String src_adr = j.getString(gViewName+"url_0");
				bm = VLib.HttpGetQuickBitmapNoError(context, src_adr, true);
				
				// Card height is 1.4 times its width: a 1080 wide screen gives 270 by 378, with
				// max_xy 378.
				iconWidth = (int)(screenW/SCREEN_DIVIDER);
				iconHeight = (int)(screenW/SCREEN_DIVIDER*140/100);
				max_xy = Math.max(iconWidth, iconHeight);
				
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// A failed download leaves bm null, and no card is shown.
				if(bm!=null){
					initParameter();
					initAnimation();
					
					setGViewTextView(gViewText);
					
					iconPos = 0;
					Handler handler = new Handler();
					handler.post(GViewIconThumb.this);
				}
			}

		}.execute();
	}
	@Override
	protected void initParameter(){
		// Unlike the square icons, this window takes the card's own width and height.
		mParam = new WindowManager.LayoutParams(
				iconWidth,
				iconHeight,
				WindowManager.LayoutParams.TYPE_PHONE, 
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
				PixelFormat.TRANSLUCENT
				);
		mParam.gravity = gravity;
		mParam.x = pIconPos.x;
		mParam.y = pIconPos.y;
		
		if(inflater == null){
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		mLayout = (RelativeLayout)inflater.inflate(layout_id, null);
		mLayout.setOnTouchListener(this);
		
		ImageView iv = (ImageView)mLayout.findViewById(R.id.logo);
		TextView tv = (TextView)mLayout.findViewById(R.id.title);
		tv.setText(j.getString("title"));
		String clipType = j.getString("clipType");
		// "video" and "slide" show the badge with their own image. Any other clip type hides the
		// badge but keeps its space, since INVISIBLE rather than GONE is used.
		switch (clipType) {
		case "video":
			
			mLayout.findViewById(R.id.playButton1).setVisibility(View.VISIBLE);
			((ImageView)mLayout.findViewById(R.id.playButton1)).setImageResource(R.drawable.a_av_play_over_video_light);
			
			break;
		case "slide":
			
			mLayout.findViewById(R.id.playButton1).setVisibility(View.VISIBLE);
			((ImageView)mLayout.findViewById(R.id.playButton1)).setImageResource(R.drawable.a_images_slideshow_light);
			
			break;
		default:
			((ImageView)mLayout.findViewById(R.id.playButton1)).setVisibility(View.INVISIBLE);
			
			break;
		}
		iv.setImageBitmap(bm);
		mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(mLayout, mParam);
		
		
		// Bounds still marked -1 are measured from the thumbnail once the card is in the window.
		if(pMax.x==-1 || pMax.y==-1){
			setMaxPosition(mLayout, pMax, bm);
		}
	}
	/**
	 * Overridden so that the action only writes a log line.
	 */
	@Override
	protected void iconAction(){
		Log.e("", "-----------------gviewiconthumb - iconaction");
	}
}
