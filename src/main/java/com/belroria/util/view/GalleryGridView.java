/*
 * Behaves exactly as a GridView, passing both constructors straight through, under its own class
 * name for layouts.
 */
package com.belroria.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** The image selectors' grid. */
public class GalleryGridView extends GridView {
	public GalleryGridView(Context context) {
		super(context);
	}

	public GalleryGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
