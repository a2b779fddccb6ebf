/*
 * Callback for a left button press, given the item position it applies to.
 */
package com.belroria.util.interfaces;

public interface OnLeftButtonClickListener {

	void onClick(int position);
}
