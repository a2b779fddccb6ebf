/*
 * Basic icon with the left and right bounce checks switched off.
 */
package com.lantalin.lib.gview;

import android.content.Context;

public class GViewIconSpider extends GViewIconBasic {
	public GViewIconSpider(Context context, String gViewName, String gViewType) {
		super(context, gViewName, gViewType);
		checkBounceLeft = false;
		checkBounceRight = false;
	}   
}
