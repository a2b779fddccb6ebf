/*
 * Ball icon that stays on the lower bound. When first pressed it passes the message's "iconhttp_0"
 * string to ohttprl and then closes. Drag, animation and the top-hit action are turned off by
 * empty overrides.
 */
package com.lantalin.lib.gview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belroria.mywallpaper.R;

public class GViewIconHttp extends GViewIconBall{

	protected int iconArrays = R.drawable.chat_icon;
	public GViewIconHttp(Context context, String gViewName, String gViewType) {
		super(context, gViewName, gViewType);
		layout_id = R.layout.gv_egg;
	}
	@Override
	protected void initParameter(){
		
		// The icon size is set to the square side so that size-based bounds match the window built
		// below.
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
		icon.setImageBitmap(bm);
		mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(mLayout, mParam);
	}
	@Override
	protected void initAnimation() {
	}
	@Override
	protected void checkBounce() {
			// Clamps to the lower bound on every call regardless of position, so the icon sits
			// there.
			pIconPos.y= pMax.y;
			mParam.y = pMax.y;
	}
	@Override
	protected void checkHitTopAndShowMainView() {
	}
	@Override
	protected void moveIcon() {
		super.moveIcon();
	}
	@Override
	protected void moveAnimation() {
	}
	@Override
	protected void actionDown(MotionEvent event){
		// With no listener set, the press only closes the view.
		if(ohttprl != null){
			ohttprl.OnHttpRequest(j.getString("iconhttp_0"));
		}
		closeGView();
	}
	@Override
	protected void actionMove(MotionEvent event){
	}
	@Override
	protected void actionUp(MotionEvent event){
	}
	
}
