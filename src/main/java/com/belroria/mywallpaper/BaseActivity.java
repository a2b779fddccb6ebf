/*
 * Base activity whose onCreate fills static fields shared by every subclass: portrait screen size,
 * scale factors against a 720x1280 design, a status bar height, SDK level, locale, country, device
 * id and phone number. It also offers helpers for toasts, starting activities with string extras,
 * vibration and logging. The save flow writes change flags to the shared preferences and, when the
 * current live wallpaper belongs to another package, opens the system screen for picking a live
 * wallpaper.
 */
package com.belroria.mywallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class BaseActivity extends Activity 
{	
	protected static String country;
	protected static String locale;
	protected static String myPhoneNo;
	protected static String myPhoneNoRaw;
	protected static String uniqueUserId;
	/**
	 * Defaults hold until init_locale_all runs; the values are static, so the last activity
	 * created sets them for all.
	 */
	protected static int screenW = 720, screenH = 1280;
	protected static float scaleW, scaleH;
	protected static int statusbarHeight = 50;
	protected static int ANDROID_VERSION;
	protected static String IMEI = "";
	
	
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	   	init_locale_all(this);
	}	

	/**
	 * Synchronized because it rewrites static fields that other activities read.
	 */
	public synchronized void init_locale_all( Context context)
	{
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenW = display.getWidth();
		screenH = display.getHeight();
			// Width and height are swapped when needed so screenW is always the shorter side; a
			// 1920x1080 landscape display gives 1080x1920.
			if ( screenW > screenH )
			{
				int temp = screenW;
				screenW = screenH;
				screenH = temp;
			}
		
		// 25dp in pixels, floored; at density 3.0 that is 75.
		float mGestureThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
        statusbarHeight = (int) Math.floor(mGestureThreshold);

        // Both factors scale against the 720x1280 design; 1080x1920 gives 1.5 and 1.5.
        scaleW = (float)screenW / (float)720;	// 반대로 사용하기 위해, resize 할 때 사용한다.  크기가 작아지면 1보다 작아진다.
        scaleH = (float)screenH / (float)1280;	// 반대로 사용하기 위해, resize 할 때 사용한다.  크기가 작아지면 1보다 작아진다.
        
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
       	ANDROID_VERSION = Build.VERSION.SDK_INT;

       	try {
			@SuppressWarnings("unused")
			Locale l = new Locale("KOREAN");
			locale = Locale.getDefault().toString();
		} catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		
		try	{
			country = tm.getSimCountryIso();
			// Without a SIM country the code reads from the locale after its first three
			// characters, so "en_US" becomes "us".
			if ( country == null || country.equals("") )
			{
				// SIM 국가 정보가 없으면 locale에서 국가 코드를 얻는다.
				if ( locale != null && locale.length() >= 3 )
				{
					country = locale.toLowerCase().substring(3);
				}
			}
		}
		catch ( NullPointerException e )
		{
			e.printStackTrace();
		}
		
		try	{
			// Each lookup has its own try, so a missing value or a denied permission leaves that
			// field at its earlier value and the rest still run.
			IMEI = tm.getDeviceId();
		}
		catch  (NullPointerException | SecurityException e )
		{
			e.printStackTrace();
		}
		
		try
		{
			// Plus signs become P and dashes become M, so "+82-10" turns into "P82M10".
			myPhoneNoRaw = tm.getLine1Number().replace('+', 'P').replace('-', 'M');
		} catch (NullPointerException | SecurityException e) {
			e.printStackTrace();
		}

		try
		{
			myPhoneNo = VIntro.national_number_to_realnumber(tm.getLine1Number().replace('-', 'M'));
		} catch (NullPointerException | SecurityException e) {
			e.printStackTrace();
		}
		
		try
		{
			// Joins the SIM country code with the converted phone number.
			uniqueUserId = tm.getSimCountryIso() + myPhoneNo;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	public void showToast(final String message) 
	{
		// Posts to the UI thread, so both toast helpers may be called from background threads.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void showToast(final int resId ) 
	{
		runOnUiThread(new Runnable() {
			public void run() {
				String message = getResources().getString(resId);
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public String getStr(int resId)
	{
		return getResources().getString(resId);
	}
	
	protected int dipToInt(float number) {
		// Converts dp to pixels and truncates toward zero.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, number, getBaseContext().getResources().getDisplayMetrics() );
	}
	
	public void START_ACTIVITY(Class<?> cls) {
		Intent intent = new Intent(getApplicationContext(), cls);
		startActivity(intent);
	}

	public void START_ACTIVITY(Class<?> cls, String key, String value) {
		Intent intent = new Intent(getApplicationContext(), cls);
		intent.putExtra(key, value);
		startActivity(intent);
	}

	public void START_ACTIVITY(Class<?> cls, HashMap<String, String> hm)
	{
	    Intent intent = new Intent(getApplicationContext(), cls);
	    // Every map entry becomes a string extra under the same key.
	    Iterator<String> iter = hm.keySet().iterator();
	    while(iter.hasNext()) {
	        String key = iter.next();
	        String value = hm.get(key);
		    intent.putExtra(key, value);
	    }
	    startActivity(intent);
	}

	public void START_ACTIVITY_FOR_RESULT(Class<?> cls, HashMap<String, String> hm, int requestCode)
	{
	    Intent intent = new Intent(getApplicationContext(), cls);
	    Iterator<String> iter = hm.keySet().iterator();
	    while(iter.hasNext()) {
	        String key = iter.next();
	        String value = hm.get(key);
		    intent.putExtra(key, value);
	    }
	    startActivityForResult(intent, requestCode);
	}

	public void START_ACTIVITY_FOR_RESULT(Class<?> cls, int requestCode) {
		Intent intent = new Intent(getApplicationContext(), cls);
		startActivityForResult(intent, requestCode);
	}
	
	public void VIBE(long time)
	{
		Vibrator vibe = (Vibrator)(getSystemService(VIBRATOR_SERVICE));
		vibe.vibrate(time);
	}
	
	public void LOG (String log)
	{
		Log.e("BaseActivity", log);
	}
	
	@SuppressLint("ServiceCast")
	protected void saveBeforeFinish()
	{
		// Picks the API 16 path when V.ANDROID_VERSION is at least 16, else the older chooser.
		if ( V.ANDROID_VERSION >= 16 )
			saveBeforeFinish_API16();
		else
			saveBeforeFinish_API8();
	}
	
	@SuppressLint("ServiceCast")
	protected void saveBeforeFinish_API8()
	{
		WriteWallPrefer ();
        V.mAnimatedThumbDownFlag = 0;
        V.lowBattery = false;
		
		WallpaperManager wp = (WallpaperManager) getSystemService (Context.WALLPAPER_SERVICE);
		WallpaperInfo winfo = wp.getWallpaperInfo();
		String pack = "";
		
		// getWallpaperInfo gives null when no live wallpaper is set, so pack stays empty and the
		// chooser is opened.
		if ( winfo != null )
			pack = winfo.getPackageName();
		if ( pack == null || pack.equals("") || !pack.equals( V.AppPackageName ) )
		{
	        Intent intent = new Intent();
	        intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
	        startActivity (intent);
			showToast( R.string.PleaseselectToss8 );
		}
		
	}
	
	@SuppressLint("ServiceCast")
	protected void saveBeforeFinish_API16()
	{
		WriteWallPrefer ();
        V.mAnimatedThumbDownFlag = 0;
        V.lowBattery = false;

		WallpaperManager wp = (WallpaperManager) getSystemService (Context.WALLPAPER_SERVICE);
		WallpaperInfo winfo = wp.getWallpaperInfo();
		String pack = "";
		
		if ( winfo != null )
			pack = winfo.getPackageName();
		if ( pack == null || pack.equals("") || !pack.equals( V.AppPackageName ) )
		{
			// Preselects this package's MyWallpaperService6_1 in the live wallpaper change screen,
			// started with request code 101.
			ComponentName component = new ComponentName(getPackageName(), getPackageName() + ".MyWallpaperService6_1");
			Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
			startActivityForResult(intent, 101);
			showToast( R.string.PleaseselectToss16 );
		}
		
	}
	
	// 데이터 저장
	void WriteWallPrefer() 
	{
		try	{
			// Flags are written only when V.bgColorType is nonzero; otherwise the user gets the
			// quit-without-saving toast.
			if ( V.bgColorType != 0 )
			{
				// MODE_MULTI_PROCESS is used so that another process reading the "mywallpaper"
				// preferences reloads these values.
				SharedPreferences prefs = this.getSharedPreferences ("mywallpaper",
						Context.MODE_MULTI_PROCESS);

				final SharedPreferences.Editor editor = prefs.edit();

				// Sets keys "7ischanged" down to "1ischanged" to 1.
				for (int i = 7; i >= 1; i--) {
					editor.putInt(i + "ischanged", 1);
					LOG ("TM_Home_3R , WriteWallPrefer() , ischanged=1");
				}

        // commit writes synchronously before V.WallpaperUpdated is raised.
        editor.commit();

				V.WallpaperUpdated = 1;
			}
			else
			{
				showToast( R.string.QuitwithoutsavingData );
			}
		}
		catch ( NullPointerException e )
		{
			e.printStackTrace();
		}
	}
	
}
