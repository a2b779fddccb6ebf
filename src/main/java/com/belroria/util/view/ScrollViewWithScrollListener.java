/*
 * Passes every scroll change, after ScrollView's own handling, to a single listener with the new
 * and old offsets. Setting a listener replaces the previous one, and null stops the calls.
 */
package com.belroria.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.belroria.util.interfaces.ScrollViewListener;

/** A ScrollView that tells its listener each scroll. */
public class ScrollViewWithScrollListener extends ScrollView {
	private ScrollViewListener scrollViewListener = null;

	public ScrollViewWithScrollListener(Context context) {
		super(context);
	}

	public ScrollViewWithScrollListener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		scrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// With no listener it scrolls as a plain ScrollView.
		if (scrollViewListener != null)
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
	}
}
