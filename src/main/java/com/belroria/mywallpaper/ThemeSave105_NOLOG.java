/*
 * Applies the theme preferences carried by a "themeInstall" intent to the shared "mywallpaper"
 * preferences, then checks whether this app's live wallpaper is active and, if not, opens the
 * system live wallpaper chooser before finishing. Unlike ThemeSave105 it sends no log request and
 * takes the chooser path on every API level. The toast helpers are overridden to post through
 * runOnUiThread, so they can be called from any thread.
 */
package com.belroria.mywallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.belroria.util.etc.RecycleUtils;
import com.belroria.util.kinoclass.ClassPref;

public class ThemeSave105_NOLOG extends BaseActivity {

	long[] FirstCopyNewTime;

	String TAG = "ThemeSave";

	String themePackageName = "";

	String mShowToastMsg = "";

	/**
	 * Bound to the creating thread's looper; each message shows whatever mShowToastMsg holds when
	 * it is handled, not when it was sent, so the field must be set before sending.
	 */
	final Handler mShowToast = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			showToast(mShowToastMsg);
			return true;
		}
	});

	@Override
	public void showToast(final String msg)
	{
		runOnUiThread(new Runnable() {
		    @Override
		    public void run()
		    {
		        Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
		    }
		});
		
	}
	
	@Override
	public void showToast(final int rid)
	{
		runOnUiThread(new Runnable() {
		    @Override
		    public void run()
		    {
		        // The string is resolved inside the runnable, on the UI thread, not on the calling
		        // thread.
		        String msg = getApplicationContext().getResources().getString(rid);
		        Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
		    }
		});
	}
	
	@Override
	public String getStr(int rid)
	{
		return getResources().getString(rid);
	}

	public void getIntentData() {

		SharedPreferences mPref = getSharedPreferences("mywallpaper",
				Activity.MODE_MULTI_PROCESS);
		SharedPreferences.Editor mEditor = mPref.edit();

		Intent intentFrom = this.getIntent();
		String callfrom = "";
		try {
			// A missing extras bundle or "callfrom" key is caught as NullPointerException, leaving
			// callfrom so the check below fails without a crash.
			callfrom = intentFrom.getExtras().getString("callfrom").toString();
		} catch (NullPointerException npe) {

		}

		if (callfrom.equals("themeInstall")) {

			try {
				themePackageName = intentFrom.getExtras()
						.getString("themePackageName").toString();
			} catch (NullPointerException npe) {
				themePackageName = "null";
			}

			int totalno;
			try {
				// An absent key gives -1, so no entries are copied but the empty edit is still
				// committed.
				totalno = intentFrom.getExtras().getInt("totalnumber", -1);
			} catch (NullPointerException npe) {
				return;
			}
			ClassPref cPref = new ClassPref("", 0);

			for (int i = 0; i < totalno; i++) {

				cPref.readPref(intentFrom, i);

				// keep the current value under the "_old" key before it is overwritten
				if (cPref.title.endsWith("WallpaperType")) {
					// Read from mPref, not the editor, so the "_old" key gets the value committed
					// before this install.
					int type1 = mPref.getInt(cPref.title, 0);
					mEditor.putInt(cPref.title + "_old",
							type1);

				} else if (cPref.title.endsWith("setNo")) {

					long set1 = mPref.getLong(cPref.title, 0);
					mEditor.putLong(cPref.title + "_old",
							set1);

					Log.e("setNo Old saved", "set1 = " + set1);
				}

				cPref.writeToEditor(mEditor);
			}
			// commit is synchronous, so the engine redraw posted below sees the new values.
			mEditor.commit();

			if (MyWallpaperService6_1.engine != null) {
				handlerRestartWallpaper
						.post(MyWallpaperService6_1.engine.mDrawCube);
			}

			return;

		}
	}


	/**
	 * Created during construction, so posts run on the main thread's looper.
	 */
	Handler handlerRestartWallpaper = new Handler();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro6_1);

		startProgressBar();
		getIntentData();
		saveBeforeFinish();
		finish();
	}

	void startProgressBar() {
		// Unlike ThemeSave105 this does not set V.ANDROID_VERSION, because saveBeforeFinish here
		// has no version check.
		VIntro.dataLoadingBlocking = true;

		V.readWallPreferOnce = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}

	@Override
	@SuppressLint("ServiceCast")
	protected void saveBeforeFinish() {
		V.firstTimeCreate = 0;

		V.readWallPreferOnce = false;

		this.getResources();

		// ---------------- Is live wallpaper activated or not.
		WallpaperManager wm = (WallpaperManager) getApplicationContext()
				.getSystemService(Context.WALLPAPER_SERVICE);

		WallpaperInfo info = wm.getWallpaperInfo();
		String ActivatedPName = "";
		if (info != null) {
			ActivatedPName = info.getPackageName();
		}
		// Opens the chooser unless the active live wallpaper belongs to V.AppPackageName,
		// including when no live wallpaper is active at all.
		if (!ActivatedPName.equals(V.AppPackageName)) {

			showToast(R.string.PleaseselectKino);
			Intent intent = new Intent();
			intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			startActivity(intent);
		}

	}

}
