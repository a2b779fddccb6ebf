package com.lantalin.lib.gview;

import android.content.Context;

import com.belroria.mywallpaper.R;

public class GViewIconGIF extends GViewIconBasic{

	public GViewIconGIF(Context context, String gViewType, String why) {
		super(context, gViewType, why);
		layout_id = R.layout.gv_egg_gif;
		icontype = 6;
	}

}
