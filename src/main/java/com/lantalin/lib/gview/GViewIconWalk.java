package com.lantalin.lib.gview;

import android.content.Context;

public class GViewIconWalk extends GViewIconBall{

	public GViewIconWalk(Context context, String gViewType, String why) {
		super(context, gViewType, why);
	}

}
