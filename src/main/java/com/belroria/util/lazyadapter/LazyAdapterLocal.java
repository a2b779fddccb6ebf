/*
 * Passes local file paths as the data; ImageLoaderNet decodes strings that don't start with http
 * as paths.
 */
package com.belroria.util.lazyadapter;

import android.app.Activity;
import java.util.List;

/** Base of the grids of images on this phone, by their paths. */
public class LazyAdapterLocal extends LazyAdapterNet {
	public LazyAdapterLocal(Activity a, List<String> localPaths) {
		super(a, localPaths);
	}
}
