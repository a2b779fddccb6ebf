/*
 * A variant of ImageViewMakeJpg with touch handling that sizes itself to the full width and height
 * the parent offers. It registers the superclass touch listener and a scale gesture detector.
 */
package com.belroria.util.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.belroria.make.ImageViewMakeJpg;

public class ImageViewWithTouch extends ImageViewMakeJpg {
	int width, height;
	public ImageViewWithTouch(Context _context, AttributeSet attrs){
		super(_context, attrs);
		context = _context.getApplicationContext();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		
		setOnTouchListener(ImageViewSimpleTouchListener);
		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
		
	}

	/**
	 * Both spec sizes are used as-is, whatever the mode. mRect is created only on the first
	 * measure, so later size changes keep the first rectangle.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		width = parentWidth;
		height = parentHeight;
		if(mRect == null)mRect = new Rect(0,0,parentWidth,parentHeight);
		setMeasuredDimension(parentWidth,parentHeight);
		setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
	
	public int getRealHeight(){
		return height;
	}
	
}
