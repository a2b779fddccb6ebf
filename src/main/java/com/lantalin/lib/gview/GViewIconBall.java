package com.lantalin.lib.gview;

import android.content.Context;

public class GViewIconBall extends GViewIconBasic{

	public GViewIconBall(Context context, String gViewType, String why) {
		super(context, gViewType, why);
		icontype = 2;
	}

}
