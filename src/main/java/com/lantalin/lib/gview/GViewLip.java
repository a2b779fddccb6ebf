/*
 * Shows a small centered overlay window that holds one image from a frame array. initGView builds
 * translucent, non-focusable TYPE_PHONE window params, inflates the layout, adds it to the window
 * manager, resets the frame index and posts showAni. With the current one-frame array, showAni
 * sets that frame once and does not run again.
 */
package com.lantalin.lib.gview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belroria.mywallpaper.R;
import com.belroria.util.interfaces.JSONPOST;

public class GViewLip extends GView  {
	public GViewLip(Context context, String name, String type) {
		super(context, name, type);
		layout_id = R.layout.eggwidget;
	}
	
	int eggpos = 0;
	int[] eggani= {R.drawable.lip1};
	/**
	 * Each run sets a frame as the image background. With a single frame it sets it only while
	 * eggpos is 0 and never reposts. With more frames it shows eggani[eggpos], advances, reposts
	 * itself, and closes the view once past the end. For example, three frames show 0, 1 and 2,
	 * and the fourth run closes.
	 */
	Runnable showAni = new Runnable() {
		public synchronized void run() {
			if(eggani.length == 1) {
				if(eggpos == 0) {
					((ImageView)mLayout.findViewById(R.id.imageView1)).setBackgroundResource(eggani[eggpos]);
				}
			}else {
				if(eggpos >= eggani.length) {
					closeGView();
				}else {
					// A RuntimeException while setting a frame is only logged, and the repost is
					// skipped, so the sequence stops on the current frame.
					try {
						((ImageView)mLayout.findViewById(R.id.imageView1)).setBackgroundResource(eggani[eggpos]);
						eggpos++;
						(new Handler()).post(this);
					}catch(RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	public void gViewActionNow(String gViewName, JSONPOST j) {
	}

	@Override
	public void initGView() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;
		
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		if(inflater == null) inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mLayout = (RelativeLayout) inflater.inflate(layout_id,null);

		mWindowManager.addView(mLayout, params);

		// Reset before posting so every showing starts at the first frame.
		eggpos = 0;
		(new Handler()).post(showAni);
	}

	@Override
	public void playContent() {
	}
}
