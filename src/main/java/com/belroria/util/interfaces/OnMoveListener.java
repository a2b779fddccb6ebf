/*
 * Callback reporting a move state as a single boolean flag.
 */
package com.belroria.util.interfaces;

public interface OnMoveListener {
	public void onMove(boolean bMove);
}
