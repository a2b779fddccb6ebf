/*
 * Pinned icon docked at the bottom-right corner. initGView decodes the drawable, scales it by
 * screenW/1080 and places it at screen size minus icon size; initParameter then adds a square
 * window sized to the larger side. Gravity is zero and floating is stopped. Touch only records
 * state and start coordinates, and moves go to the parent only while multiTouch is 0.
 */
package com.lantalin.lib.gview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belroria.mywallpaper.R;
import com.belroria.util.interfaces.JSONPOST;

public class GViewBottomRightTrash extends GViewIconBasic {

	int drawable_id;

	public GViewBottomRightTrash(Context context, String gViewName, String gViewType) {
		super(context, gViewName, gViewType);
		pGravity = new Point(0, 0);
		stopFloating = 1;
		drawable_id = R.drawable.sending_trash;
		layout_id = R.layout.gv_egg;
	}

	@Override
	public synchronized void initGView() {

		iconPos = 0;
		j = new JSONPOST("");
		bm = BitmapFactory.decodeResource(context.getResources(), drawable_id);
		// Scales against a 1080-wide design, e.g. a 200 px bitmap on a 720-wide screen becomes 133
		// px.
		float ratio = screenW/1080.0f;
		iconWidth = (int) (bm.getWidth()*ratio);
		iconHeight = (int) (bm.getHeight()*ratio);
		max_xy = Math.max(iconWidth, iconHeight);
		// Top-left anchor chosen so the icon ends at the right and bottom screen edges.
		pIconPos = new Point(screenW - iconWidth, screenH - iconHeight);

		if (bm != null) {
			initParameter();
		}
	}

	@Override
	protected synchronized void initParameter() {

		// Square of the larger side, so a 133x100 icon gets a 133x133 window.
		iconWidth = max_xy;
		iconHeight = max_xy;

		// TYPE_SYSTEM_ALERT draws above other apps; FLAG_NOT_FOCUSABLE leaves key input to the app
		// underneath.
		mParam = new WindowManager.LayoutParams(
				max_xy,
				max_xy,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		mParam.gravity = gravity;

		mParam.x = pIconPos.x;

		mParam.y = pIconPos.y;

		if (inflater == null)
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mLayout = (RelativeLayout) inflater.inflate(layout_id,	null);
		if (icon == null){
			icon = (ImageView) mLayout.findViewById(R.id.imageView1);
		}

		try

		{
			if (bm != null && !bm.isRecycled())
			{
				icon.setImageBitmap(bm);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}


		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(mLayout, mParam);

		// Limits are measured only while unset; right after addView the layout may still report a
		// size of 0.
		if (pMax.x == -1 || pMax.y == -1){
			setMaxPosition(mLayout, pMax, bm);

		}
	}

	/**
	 * Left empty, so dragging this icon to the top triggers nothing.
	 */
	@Override
	protected void checkHitTopAndShowMainView() {
		// 할것없음.
		return;
	}

	@Override
	protected void actionUp(MotionEvent event) {
		/* ACTION UP */
		isInTouch = false;
	}

	@Override
	protected void actionDown(MotionEvent event) {

		/* ACTION DOWN */
		isInTouch = true;

		downtime = System.currentTimeMillis();

		// If the limits are still unset on first touch, they are measured now, by which time the
		// layout has a size.
		if(pMax.x == -1 )	{
			setMaxPosition(mLayout, pMax);
		}
		prevX = (int) event.getRawX();
		prevY = (int) event.getRawY();
	}


	@Override
	protected void actionMove(MotionEvent event) {
		// Dragging works only when multiTouch is 0; otherwise the move is ignored.
		if(multiTouch == 0){
			super.actionMove(event);

		}
	}
}
