package com.belroria.mywallpaper;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.view.Gravity;

public class MyApplication extends Application {

	static BroadcastReceiver mReceiver = null;
	private static Context context;

	/**
	 * Default {@link Gravity} value.
	 */
	public static final int DEFAULT_GRAVITY = Gravity.LEFT;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
