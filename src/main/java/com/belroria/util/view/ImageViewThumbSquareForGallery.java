/*
 * Only sets CENTER_CROP in both constructors, so any picture fills the view and is cut at its
 * longer side instead of stretched.
 */
package com.belroria.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A square thumbnail of the slide makers' strip; its size comes from the layout params it is given. */
public class ImageViewThumbSquareForGallery extends ImageView {
	public ImageViewThumbSquareForGallery(Context context) {
		super(context);
		setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	public ImageViewThumbSquareForGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
}
