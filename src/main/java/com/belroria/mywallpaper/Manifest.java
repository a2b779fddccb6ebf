/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.belroria.mywallpaper;

public final class Manifest {
	public static final class permission {
        public static final String C2D_MESSAGE = "com.belroria.mywallpaper.permission.C2D_MESSAGE";
    }
}
