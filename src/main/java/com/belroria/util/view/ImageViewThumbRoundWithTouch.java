/*
 * A square variant of ImageViewMakeJpg with touch handling. It registers the superclass touch
 * listener and a scale gesture detector, and measures itself as a square whose side is the
 * parent's width. That side is kept in height for getRealHeight.
 */
package com.belroria.util.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.belroria.make.ImageViewMakeJpg;

public class ImageViewThumbRoundWithTouch extends ImageViewMakeJpg {
	int height;
	public ImageViewThumbRoundWithTouch(Context _context, AttributeSet attrs){
		super(_context, attrs);
		context = _context.getApplicationContext();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		
		setOnTouchListener(ImageViewSimpleTouchListener);
		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
		
	}

	/**
	 * The height spec is ignored. mRect is created only on the first measure, so later size
	 * changes keep the first rectangle.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		height = parentWidth;
		if(mRect == null)mRect = new Rect(0,0,parentWidth,parentWidth);
		setMeasuredDimension(parentWidth,parentWidth);
		setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
	
	public int getRealHeight(){
		return height;
	}
	
	

	
}
