/*
 * Callback receiving a view's new width and height as ints.
 */
package com.belroria.util.interfaces;

public interface OnViewSizeChangedListener {
	public void viewSizeChanged(int w, int h);
}
