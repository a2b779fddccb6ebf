package com.belroria.mywallpaper;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.view.Gravity;

public class V2 extends Application {

	static BroadcastReceiver mReceiver = null;

	/**
	 * Default {@link Gravity} value.
	 */
	public static final int DEFAULT_GRAVITY = Gravity.LEFT;
}
