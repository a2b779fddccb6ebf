/*
 * Single-method callback, OnHttpRequest, receiving its data as one String.
 */
package com.lantalin.lib.gview;

public interface OnHttpRequestListener {
	   public void OnHttpRequest(String data);
}
