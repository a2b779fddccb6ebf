/*
 * Sets its height to the width it is offered, ignoring the height spec, so over an
 * ImageViewThumbSquare of equal width it covers the same square.
 */
package com.belroria.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/** A square badge over a square thumbnail. */
public class TextViewThumbSquare extends TextView {
	public TextViewThumbSquare(Context context) {
		super(context);
	}

	public TextViewThumbSquare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, width);
	}
}
