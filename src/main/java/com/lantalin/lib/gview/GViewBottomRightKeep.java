/*
 * Bottom-right icon that keeps the parent's docked, non-floating behaviour, repeating its gravity,
 * floating flag, drawable and layout after the parent constructor runs.
 */
package com.lantalin.lib.gview;

import android.content.Context;
import android.graphics.Point;

import com.belroria.mywallpaper.R;

public class GViewBottomRightKeep extends GViewBottomRightTrash {

	int drawable_id;
	public GViewBottomRightKeep(Context context, String gViewName, String gViewType) {
		super(context, gViewName, gViewType);
		pGravity = new Point(0, 0);
		stopFloating = 1;
		drawable_id = R.drawable.sending_trash;
		layout_id = R.layout.gv_egg;
	}

}
