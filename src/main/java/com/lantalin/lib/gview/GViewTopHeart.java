/*
 * Does what the top icon view does, but for the heart icon base. The maximum position is computed
 * with the bitmap bm included.
 */
package com.lantalin.lib.gview;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;

public class GViewTopHeart extends GViewIconHeart {
	public GViewTopHeart(Context context,String name,String type) {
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

		// On the first press, with pMax.x still -1, the limit is computed from the layout and bm.
		if(pMax.x == -1) {
			setMaxPosition(mLayout, pMax, bm);
		}

		prevX = (int)motionEvent.getRawX();
		prevY = (int)motionEvent.getRawY();
	}

	@Override
	protected void actionMove(MotionEvent event) {
		if(multiTouch == 0) {
			super.actionMove(event);
		}
	}
}
