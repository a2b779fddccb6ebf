/*
 * Callback for a delete button press, given the item position it applies to.
 */
package com.belroria.util.interfaces;

public interface OnDeleteButtonClickListener {

	void onClick(int position);
}
