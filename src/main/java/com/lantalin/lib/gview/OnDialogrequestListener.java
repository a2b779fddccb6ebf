/*
 * Single-method callback, OnDialogrequest, taking no arguments and returning nothing.
 */
package com.lantalin.lib.gview;

public interface OnDialogrequestListener {
	public void OnDialogrequest();
}
