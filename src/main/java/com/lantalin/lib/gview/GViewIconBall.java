/*
 * Icon view that differs from the basic one only by marking itself GVIEW_BALL.
 */
package com.lantalin.lib.gview;

import android.content.Context;

public class GViewIconBall extends GViewIconBasic{

	public GViewIconBall(Context context, String gViewName, String gViewType) {
		super(context, gViewName, gViewType);
		icontype = GVIEW_BALL;
	}

}
