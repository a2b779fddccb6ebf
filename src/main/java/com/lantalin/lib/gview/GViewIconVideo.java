package com.lantalin.lib.gview;

import android.content.Context;

import com.belroria.mywallpaper.R;

public class GViewIconVideo extends GViewIconHeart{

	public GViewIconVideo(Context context, String gViewType, String why) {
		super(context, gViewType, why);
		layout_id = R.layout.gv_egg_video;
	}

}
