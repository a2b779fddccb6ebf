/*
 * Basic icon that uses the gv_egg_gif layout and marks itself GVIEW_GIF.
 */
package com.lantalin.lib.gview;

import android.content.Context;

import com.belroria.mywallpaper.R;

public class GViewIconGIF extends GViewIconBasic{

	public GViewIconGIF(Context context, String gViewName, String gViewType) {
		super(context, gViewName, gViewType);
		layout_id = R.layout.gv_egg_gif;
		icontype = GVIEW_GIF;
	}

}
