/*
 * Fragment base that fills static device fields shared by every subclass instance, and offers
 * helpers for toasts, string resources, dp conversion, starting activities and vibration.
 * init_locale_all must run before code reads screenW, scaleW, country, IMEI or uniqueUserId; until
 * then those fields hold their defaults or null. The per-instance helpers all go through
 * getActivity(), so they work only while the fragment is attached to an activity.
 */
package com.belroria.online;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.belroria.mywallpaper.VIntro;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class BaseFragment extends Fragment{

	private final String TAG = "TOSS-BaseFragment";

	/**
	 * The defaults assume a 720x1280 portrait screen, and init_locale_all overwrites them.
	 */
	protected static int screenW = 720, screenH = 1280, statusbarHeight = 50; 
	protected static String locale, country, IMEI="",myPhoneNo,myPhoneNoRaw,uniqueUserId;
	protected static int ANDROID_VERSION;
	protected static float scaleW,scaleH;
	protected Activity activity;
	
	/**
	 * Synchronized on the class because it writes static fields that all instances share. Each
	 * telephony read is wrapped on its own, so a missing value or a denied permission leaves only
	 * that field unchanged, and the later steps still run.
	 */
	public static synchronized void init_locale_all(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenW = display.getWidth();
		screenH = display.getHeight();
		// The swap keeps screenW as the shorter side, so a 1920x1080 landscape display is stored
		// as 1080x1920.
		if(screenW > screenH){
			int temp = screenW;
			screenW = screenH;
			screenH = temp;
		}
		
		// Converts 25dp to pixels and floors the result, so at density 2.0 this gives 50.
		float mGestureThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics()); 
		statusbarHeight = (int) Math.floor(mGestureThreshold);
		
		// These are ratios against the 720x1280 design size; for example, a 1080-wide screen gives
		// scaleW 1.5.
		scaleW = screenW / 720.0f;
		scaleH = screenH / 1280.0f;
		

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		ANDROID_VERSION = Build.VERSION.SDK_INT;
		
		try{
			// getDefault is static, so the result is the device's default locale string, such as
			// "en_US", and not the locale built here.
			locale = new Locale("KOREAN").getDefault().toString();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		try{
			country = tm.getSimCountryIso();
			// When the SIM gives no country, the part of the locale after the underscore is used,
			// so "en_US" becomes "us". A three-character locale yields an empty string.
			if(country == null || country.equals("")){
				if(locale != null && locale.length() >= 3)
					country = locale.toLowerCase().substring(3);
			}
		}catch (NullPointerException e) { e.printStackTrace();	}
		
		
		
		//IMEI
		try{ IMEI=tm.getDeviceId(); }catch (NullPointerException | SecurityException e) { e.printStackTrace();	}
		
		// '+' and '-' are replaced by letters, so "+1-555" becomes "P1M555".
		try{ myPhoneNoRaw = tm.getLine1Number().replace('+', 'P').replace('-', 'M'); }
		catch (NullPointerException | SecurityException e) { e.printStackTrace();	}
		
		try{ myPhoneNo = VIntro.national_number_to_realnumber(tm.getLine1Number().replace('-', 'M')); }
		catch (NullPointerException | SecurityException e) { e.printStackTrace();	}
		
		// Built from the SIM country code and myPhoneNo, so it depends on the step above having
		// run.
		try{ uniqueUserId = tm.getSimCountryIso() + myPhoneNo; }
		catch (NullPointerException ex) {ex.printStackTrace();	}
	}
	

	public void showToast(String message) {
		Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
	public void showToast(int rid) {
		String message = getResources().getString(rid);
		Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	public String getStr(int rid){
		return getResources().getString(rid);
	}
	public String getStr(Context context, int rid){
		return context.getResources().getString(rid);
	}
	
	/**
	 * Converts dp to pixels and truncates toward zero; for example, 10dp at density 1.5 gives 15.
	 */
	protected int dipToInt(float number) {
		int num = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				number, getActivity().getBaseContext().getResources().getDisplayMetrics());
		return num;
	}
	
	public void START_ACTIVITY(Class<?> cls) {
		Intent intent = new Intent(getActivity().getApplicationContext(), cls);
		startActivity(intent);
	}
	public void START_ACTIVITY(Class<?> cls,String key,String value) {
		Intent intent = new Intent(getActivity().getApplicationContext(), cls);
		intent.putExtra(key, value);
		startActivity(intent);
	}

	/**
	 * Every map entry becomes a string extra, so an empty map starts the activity with no extras.
	 */
	public void START_ACTIVITY(Class<?> cls,HashMap<String,String> hMap) {
		Intent intent = new Intent(getActivity().getApplicationContext(), cls);
		Iterator<String> iter = hMap.keySet().iterator();
		while(iter.hasNext()){
			String key = iter.next();
			String value = hMap.get(key);
			intent.putExtra(key, value);
		}
		startActivity(intent);
	}
	
	public void START_ACTIVITY_FOR_RESULT(Class<?> cls,HashMap<String,String> hMap,int requestCode) {
		
		Intent intent = new Intent(getActivity().getApplicationContext(), cls);
		Iterator<String> iter = hMap.keySet().iterator();
		while(iter.hasNext()){
			String key = iter.next();
			String value = hMap.get(key);
			intent.putExtra(key, value);
		}
		
		// The result arrives in this fragment's onActivityResult with the same requestCode.
		startActivityForResult(intent, requestCode);
	}

	public void START_ACTIVITY_FOR_RESULT(Class<?> cls,int requestCode) {
		Intent intent = new Intent(getActivity().getApplicationContext(), cls);
		startActivityForResult(intent, requestCode);
	}
	/**
	 * time is a duration in milliseconds.
	 */
	public void VIBE(long time) {
		Vibrator vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE) ;
		vibe.vibrate(time);
	}
	/**
	 * Logs at error level under TAG.
	 */
	public void LOG(String log) {Log.e(TAG, log);}

	
}
