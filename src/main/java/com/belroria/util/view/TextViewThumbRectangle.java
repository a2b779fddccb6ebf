/*
 * Sizes a TextView as height = width * 144 / 90 with integer division, so 100 wide gives 160. Over
 * an ImageViewThumbRectangle of equal width it covers the same area.
 */
package com.belroria.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/** A badge over a home screen's thumbnail, of the same shape. */
public class TextViewThumbRectangle extends TextView {
	public TextViewThumbRectangle(Context context) {
		super(context);
	}

	public TextViewThumbRectangle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, width * 144 / 90);
	}
}
