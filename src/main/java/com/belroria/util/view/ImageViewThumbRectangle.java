/*
 * Sets its height from the width it is offered and ignores the parent's height spec.
 */
package com.belroria.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/** A home screen's thumbnail: the screen's shape, 90 wide to 144 high. */
public class ImageViewThumbRectangle extends ImageView {
	public ImageViewThumbRectangle(Context context) {
		super(context);
	}

	public ImageViewThumbRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		// Integer division at 144 per 90: 100 wide gives 160, and 101 wide gives 161.
		setMeasuredDimension(width, width * 144 / 90);
	}
}
