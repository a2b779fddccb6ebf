/*
 * Short-lived activity that applies theme settings handed over by intent and then closes itself.
 * onCreate sets static flags, copies the intent's preference entries into the shared "mywallpaper"
 * preferences, checks whether this app's live wallpaper is active and calls finish. getIntentData
 * must run before saveBeforeFinish because it fills themePackageName, which the pre-API-16 path
 * sends in its log request. Only intents whose "callfrom" extra equals "themeInstall" change any
 * preferences; any other caller goes straight to the activation check. If the wallpaper engine is
 * running, its mDrawCube runnable is posted so it redraws with the new values.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.belroria.util.etc.RecycleUtils;
import com.belroria.util.kinoclass.ClassPref;

public class ThemeSave105 extends BaseActivity {

	long[] FirstCopyNewTime;

	String TAG = "ThemeSave";

	public void getIntentData() {

		// MODE_MULTI_PROCESS makes the file be rechecked for changes by other processes of the app
		// that read these preferences.
		SharedPreferences mPref = getSharedPreferences("mywallpaper",
				Activity.MODE_MULTI_PROCESS);
		SharedPreferences.Editor mEditor = mPref.edit();

		Intent intentFrom = this.getIntent();
		String callfrom = "";
		// A missing extras bundle or "callfrom" key throws NullPointerException, which is caught
		// here, so the equals check below simply fails instead of crashing.
		try {
			callfrom = intentFrom.getExtras().getString("callfrom").toString();
		} catch (NullPointerException npe) {

		}

		if (callfrom.equals("themeInstall")) {

			try {
				themePackageName = intentFrom.getExtras()
						.getString("themePackageName").toString();
			} catch (NullPointerException npe) {
				// Falls back to the literal text "null", which is what the log request will
				// report.
				themePackageName = "null";
			}

			int totalno;
			try {
				// Defaults to -1 when the key is absent, so the loop runs zero times, but the
				// empty edit is still committed and the engine still redrawn.
				totalno = intentFrom.getExtras().getInt("totalnumber", -1);
			} catch (NullPointerException npe) {
				return;
			}
			ClassPref cPref = new ClassPref("", 0);

			// Each index names one preference entry in the intent; for example totalnumber 3 reads
			// entries 0, 1 and 2, reusing the single cPref object.
			for (int i = 0; i < totalno; i++) {

				cPref.readPref(intentFrom, i);

				// keep the current value under the "_old" key before it is overwritten
				if (cPref.title.endsWith("WallpaperType")) {
					// The old value is read from mPref, not the editor, so it is the value
					// committed before this install even if the same title appears twice in the
					// intent.
					int type1 = mPref.getInt(cPref.title, 0);
					mEditor.putInt(cPref.title + "_old",
							type1);

				} else if (cPref.title.endsWith("setNo")) {

					long set1 = mPref.getLong(cPref.title, 0);
					mEditor.putLong(cPref.title + "_old",
							set1);

				}

				cPref.writeToEditor(mEditor);
			}
			// commit writes synchronously, so the new values are stored before the engine is asked
			// to redraw.
			mEditor.commit();

			if (MyWallpaperService6_1.engine != null) {
				// Posting rather than calling directly runs mDrawCube later on the handler's
				// looper, after this method returns.
				handlerRestartWallpaper
						.post(MyWallpaperService6_1.engine.mDrawCube);
			}

			return;

		}
	}

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper.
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
		// Sets static flags only. V.ANDROID_VERSION, set below, is read by saveBeforeFinish, so
		// this must run first.
		VIntro.dataLoadingBlocking = true;

		V.readWallPreferOnce = true;

		V.ANDROID_VERSION = android.os.Build.VERSION.SDK_INT;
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

		// ACTION_CHANGE_LIVE_WALLPAPER, used by the API 16 path, can preselect this app's service;
		// older versions only offer the generic chooser.
		if (V.ANDROID_VERSION >= 16) {
			saveBeforeFinish_API16();
		} else {
			saveBeforeFinish_API8();
		}

	}

	String themePackageName = "";

	@Override
	@SuppressLint("ServiceCast")
	protected void saveBeforeFinish_API8() {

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
		// The chooser opens whenever no live wallpaper is active or another package's is; the user
		// must then pick this app themselves.
		if (ActivatedPName == null
				|| ActivatedPName.equals("")
				|| !ActivatedPName.equals(V.AppPackageName)) {

			showToast(R.string.PleaseselectToss8);
			Intent intent = new Intent();
			intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			startActivity(intent);
		}

		// Network calls are not allowed on the main thread, so the log request runs on an
		// AsyncTask; it sends the md5 of uniqueUserId and the URL-encoded themePackageName, and
		// its result is ignored.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				V.HttpGetIMEI(V.logURL + "id="
						+ V.md5(uniqueUserId) + "&type="
						+ "THEME_SAVED"
						+ "&page=" + 0
						+ "&msg="
						+ V.URLEncode(themePackageName));

				return null;
			}

		}.execute();

	}

	@Override
	@SuppressLint("ServiceCast")
	protected void saveBeforeFinish_API16() {
		V.firstTimeCreate = 0;

		V.readWallPreferOnce = false;

		this.getResources();

		WallpaperManager wm = (WallpaperManager) getApplicationContext()
				.getSystemService(Context.WALLPAPER_SERVICE);

		WallpaperInfo info = wm.getWallpaperInfo();
		String ActivatedPName = "";
		if (info != null) {
			ActivatedPName = info.getPackageName();
		}

		if (ActivatedPName == null
				|| ActivatedPName.equals("")
				|| !ActivatedPName.equals(V.AppPackageName)) {

			// Names the service class inside this app's own package, so the system screen opens
			// with this wallpaper already selected for the user to confirm.
			final ComponentName component = new ComponentName(getPackageName(),
					getPackageName() + ".MyWallpaperService6_1");

			final Intent intent = new Intent(
					WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);

			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
					component);
			// Request code 101 tags the result; unlike the API 8 path, no log request is sent
			// here.
			startActivityForResult(intent, 101);
			showToast(R.string.PleaseselectToss16);

		}
	}
}
