package com.lantalin.lib.gview;

import android.content.Context;

public class GViewIconSpider extends GViewIconBasic {
	public GViewIconSpider(Context context, String gViewType, String why) {
		super(context, gViewType, why);
		checkBounceLeft = false;
		checkBounceRight = false;
	}   
}
