/*
 * Walks a view tree depth first, dropping backgrounds and image drawables and emptying each
 * container once its children are done.
 */
package com.belroria.util.etc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/** Frees the drawables of a view tree when its screen is destroyed. */
public class RecycleUtils {
	public static void recursiveRecycle(View root) {
		if (root == null)
			return;
		root.setBackground(null);
		if (root instanceof ImageView)
			((ImageView) root).setImageDrawable(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++)
				recursiveRecycle(group.getChildAt(i));
			// AdapterView throws on removeAllViews, so its children are only cleared, not removed.
			if (!(root instanceof AdapterView))
				group.removeAllViews();
		}
	}
}
