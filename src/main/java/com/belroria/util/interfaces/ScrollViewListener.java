/*
 * Callback passing the scrolled view with its new and previous x and y offsets.
 */
package com.belroria.util.interfaces;

import com.belroria.util.view.ScrollViewWithScrollListener;

public interface ScrollViewListener {
		
		void onScrollChanged(ScrollViewWithScrollListener scrollView, int x, int y, int oldx, int oldy);

}
