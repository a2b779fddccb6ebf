/*
 * Provides a top-anchored icon view: pGravity (0,-1), the top-hit check switched off, and touch
 * handlers that record press state and positions. Moves reach the parent only when multiTouch is
 * 0.
 */
package com.lantalin.lib.gview;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;

public class GViewTop extends GViewIconBasic {
	
	public GViewTop(Context context,String name,String type) {
		super(context,name,type);
		pGravity = new Point(0, -1);
	}
	
	@Override
	protected void checkHitTopAndShowMainView() {
	}
	
	@Override
	protected void actionUp(MotionEvent motionEvent) {
		isInTouch = false;
	}


	@Override
	protected void actionDown(MotionEvent motionEvent) {
		isInTouch = true;
		downtime = System.currentTimeMillis();

		// An x of -1 means the maximum position is not computed yet, so it is filled lazily on the
		// first press.
		if(pMax.x == -1) {
			setMaxPosition(mLayout, pMax);
		}

		prevX = (int)motionEvent.getRawX();
		prevY = (int)motionEvent.getRawY();
		// Stores the offset between the finger and the window; a touch at raw x 300 with mParam.x
		// 100 gives gapX 200.
		gapX = prevX - mParam.x;
		gapY = prevY - mParam.y;
	}

	@Override
	protected void actionMove(MotionEvent event) {
		if(multiTouch == 0) {
			super.actionMove(event);
		}
	}
}
