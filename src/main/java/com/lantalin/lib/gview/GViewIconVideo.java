/*
 * Heart icon that swaps its layout for gv_egg_video and keeps the GVIEW_HEART type.
 */
package com.lantalin.lib.gview;

import android.content.Context;

import com.belroria.mywallpaper.R;

public class GViewIconVideo extends GViewIconHeart{

	public GViewIconVideo(Context context, String gViewName, String gViewType) {
		super(context, gViewName, gViewType);
		layout_id = R.layout.gv_egg_video;
	}

}
