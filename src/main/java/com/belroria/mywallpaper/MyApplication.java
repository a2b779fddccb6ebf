/*
 * Keeps the application context in a static field for code that runs outside activities, and
 * registers ReceiverPower for screen-on and screen-off broadcasts when the process starts.
 */
package com.belroria.mywallpaper;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;

public class MyApplication extends Application {

	/**
	 * Kept static so that the registered receiver stays referenced for the life of the process.
	 */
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
		// The screen's on and off reach only receivers registered at run time.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mReceiver = new ReceiverPower();
		registerReceiver(mReceiver, filter);
	}

	public static Context getAppContext() {
		return context;
	}
}
