/*
 * Basic icon whose only difference is marking itself GVIEW_HEART.
 */
package com.lantalin.lib.gview;

import android.content.Context;

public class GViewIconHeart extends GViewIconBasic{

	public GViewIconHeart(Context context, String gViewName, String gViewType) {
		super(context, gViewName, gViewType);
		icontype = GVIEW_HEART;
	}

}
