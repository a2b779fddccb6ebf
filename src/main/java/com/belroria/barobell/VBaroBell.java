/*
 * Holds the ring-tone folder paths under external storage, and passes network, URL-decoding and
 * file-copy calls on to VLib and V, so callers in this package need only one class.
 */
package com.belroria.barobell;

import android.os.Environment;

import com.belroria.mywallpaper.V;
import com.belroria.util.networkbitmap.VLib;

import java.io.IOException;

/** The ring-tone chooser's paths and helpers: the barobell twin of V and VLib. */
public class VBaroBell {
	/**
	 * Built once when the class loads, and the ringtone and thumb paths below are built from it at
	 * that moment, so later changes to path1 don't move them.
	 */
	public static String path1 = Environment.getExternalStorageDirectory().getPath() + "/barobell";
	public static String path1ringtone = path1 + "/ringtone/";
	public static String path1thumb = path1 + "/thumb/";

	public static String HttpGet(String url) {
		return VLib.HttpGet(url);
	}

	public static String URLDecode(String s) {
		return V.URLDecode(s);
	}

	public static void HttpGetQuickBitmapNoErrorToFile(String url, String path) {
		VLib.HttpGetQuickBitmapNoErrorToFile(url, path);
	}

	public static void copyFile(String src, String dst) throws IOException {
		VLib.copyFile(src, dst);
	}
}
