/*
 * Callback handing listeners the list of strings after it has changed.
 */
package com.belroria.util.interfaces;

import java.util.ArrayList;

public interface OnArrayListChangedListener {
    void onArrayListChange(ArrayList<String> _arData);
}
