/*
 * Shows a sequence of frames in an overlay window. initGView downloads every frame off the main
 * thread and pads them all to one square size. Then, on the main thread, it builds the window
 * showing frame 0 and posts the inherited run to animate. The frame count is handed over as
 * iconPosInterval.
 */
package com.lantalin.lib.gview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belroria.mywallpaper.R;
import com.belroria.util.networkbitmap.VLib;

public class GViewIconAni extends GViewIconBasic{

	public GViewIconAni(Context context, String gViewName, String gViewType) {
		super(context, gViewName, gViewType);
		icontype = GVIEW_ANI;
		layout_id = R.layout.gv_egg;
	}
	@Override
	public void initGView() {
		new AsyncTask<Void, Void, Void>(){
			
			@Override
			protected Void doInBackground(Void... params) {
				// Keys come from the view name: name "icon" reads "iconcount", "iconurl_0",
				// "iconurl_1" and so on. A count of 0 or less leaves bm_list null, so nothing is
				// shown.
				int num = j.getInt(gViewName+"count");
				if(num<=0) return null;
				
				bm_list = new Bitmap[num];
				
				for(int i =0;i<num;i++){
					String src_adr = j.getString(gViewName+"url_"+i);
					bm_list[i] = VLib.HttpGetQuickBitmapNoError(context, src_adr, true);
					
					if(bm_list[i]!=null){
						// Width and height are maximised separately over the frames that loaded,
						// starting from the current icon size.
						iconWidth = iconWidth<bm_list[i].getWidth() ? bm_list[i].getWidth() : iconWidth;
						iconHeight = iconHeight<bm_list[i].getHeight() ? bm_list[i].getHeight() : iconHeight;
					}
				}
				
				// Example: a 1440 wide screen gives scale 1.333, so a largest frame of 300 by 200
				// becomes 400 by 266 and every frame becomes a 400 square.
				float scale = (float)screenW/1080f;
				iconWidth = (int)(iconWidth*scale);
				iconHeight = (int)(iconHeight*scale);
				max_xy = Math.max(iconWidth, iconHeight);
				
				// redraw every frame onto a square canvas of the largest frame size
				for(int i =0;i<num;i++){
					Bitmap new_bm = Bitmap.createBitmap(max_xy, max_xy, Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(new_bm);
					c.scale(scale, scale);
					c.translate(max_xy-iconWidth, max_xy-iconHeight);
					// A frame that failed to load becomes an empty transparent square, so the
					// array holds no nulls and every index can be shown.
					if(bm_list[i]!=null) c.drawBitmap(bm_list[i], 0, 0, null);
					bm_list[i] = new_bm;
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(bm_list!=null){
					
					initParameter();
					initAnimation();
					iconPos = 0;
					Handler handler = new Handler();
					handler.post(GViewIconAni.this);
				}
			}

		}.execute();
	}
	@Override
	protected void initParameter(){
		iconPosInterval = bm_list.length;
		// The square side is copied into the icon size, so later size-based code sees the padded
		// frame.
		iconWidth = max_xy;
		iconHeight = max_xy;
		mParam = new WindowManager.LayoutParams(
				max_xy,
				max_xy,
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
		if(icon == null){
			icon = (ImageView)mLayout.findViewById(R.id.imageView1);
		}
		icon.setImageBitmap(bm_list[0]);
		mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(mLayout, mParam);
	}
	@Override
	public void run() {
		super.run();
	}
}
