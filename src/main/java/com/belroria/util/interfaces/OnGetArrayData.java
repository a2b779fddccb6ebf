/*
 * Implementers return their current list of string data when asked.
 */
package com.belroria.util.interfaces;

import java.util.ArrayList;

public interface OnGetArrayData {
	public ArrayList<String> getArrayListData();
}
