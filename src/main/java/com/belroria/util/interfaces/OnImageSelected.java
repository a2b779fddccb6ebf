/*
 * Callback invoked with the URL string of a selected image.
 */
package com.belroria.util.interfaces;

public interface OnImageSelected {
	
	public void imageSelected(String url);
}
