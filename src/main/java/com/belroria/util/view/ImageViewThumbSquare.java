/*
 * Sets its height to the width it is offered and ignores the height spec, so a cell 120 wide
 * becomes 120 by 120.
 */
package com.belroria.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/** A square thumbnail: as high as it is wide. */
public class ImageViewThumbSquare extends ImageView {
	public ImageViewThumbSquare(Context context) {
		super(context);
	}

	public ImageViewThumbSquare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, width);
	}
}
