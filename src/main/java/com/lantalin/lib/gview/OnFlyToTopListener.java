/*
 * Single-method callback, OnFlyToToprequest, taking no arguments and returning nothing.
 */
package com.lantalin.lib.gview;

public interface OnFlyToTopListener {
	public void OnFlyToToprequest();
}
