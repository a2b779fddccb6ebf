/*
 * Ball icon with no changes of its own.
 */
package com.lantalin.lib.gview;

import android.content.Context;

public class GViewIconWalk extends GViewIconBall{

	public GViewIconWalk(Context context, String gViewName, String gViewType) {
		super(context, gViewName, gViewType);
	}

}
