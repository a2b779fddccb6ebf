/*
 * Callback for a right button press, given the item position it applies to.
 */
package com.belroria.util.interfaces;

public interface OnRightButtonClickListener {

	void onClick(int position);
}
