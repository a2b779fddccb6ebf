package com.lantalin.lib.gview;

import android.content.Context;

public class GViewIconHeart extends GViewIconBasic{

	public GViewIconHeart(Context context, String gViewType, String why) {
		super(context, gViewType, why);
		icontype = 3;
	}

}
