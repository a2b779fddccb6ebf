/*
 * Static helpers for the online screens: a delete request for an uploaded group, a write of a kino
 * set onto a home screen through ClassWallpaperSet and the shared preferences, and worker threads
 * that run a given download and then post a toast to the main thread.
 */
package com.belroria.mywallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.belroria.util.kinoclass.ClassWallpaperSet;

import java.util.HashMap;

/** Server and screen helpers shared by the online screens and the makers. */
public class VNet {

	/** Asks the server to delete an uploaded kino of this user; the server's answer ("ERROR..." on failure). */
	public static String HttpDeleteGroupId(String url, String cmd, String a, String b, String groupId) {
		HashMap<String, String> hMap = new HashMap<String, String>();
		hMap.put("cmd", cmd);
		hMap.put("a", a);
		hMap.put("b", b);
		// The user id is sent as an md5 hash, and the IMEI and group id go through
		// V.Mcrypt_encode; V.HttpPostEncrypt posts the whole map.
		hMap.put("from_id", V.md5(V.uniqueUserId));
		hMap.put("imei", V.Mcrypt_encode(V.IMEI));
		hMap.put("groupid", V.Mcrypt_encode(groupId));
		return V.HttpPostEncrypt(url, hMap);
	}

	/** Puts the set setno on home screen screenno and marks the screen changed for the wallpaper. */
	public static void writeWallpreferAsKino(Context context, int screenno, long setno) {
		SharedPreferences prefs = context.getSharedPreferences("mywallpaper", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();
		// The in-memory type is set too, so this process sees the change before the preferences
		// are read again.
		V.WallpaperType[screenno] = 0;
		ClassWallpaperSet wset = new ClassWallpaperSet();
		wset.readFromFile(setno);
		wset.setWall(context, screenno);
		// The keys carry the screen number as a prefix: screen 2 gives "2ischanged", "2setNo" and
		// "2WallpaperType".
		editor.putInt(screenno + "ischanged", 1);
		editor.putLong(screenno + "setNo", setno);
		editor.putInt(screenno + "WallpaperType", 0);
		editor.putInt("lastBGWallpaper", screenno);
		// commit writes synchronously, so the values are stored when this returns.
		editor.commit();
	}

	/** Runs a download of a kino that is new on this phone, then toasts that it is on the home screen. */
	public static class DownloadSetNewThread extends Thread {
		final Context context;
		final Runnable download;

		public DownloadSetNewThread(Context context, Runnable download) {
			this.context = context;
			this.download = download;
		}

		@Override
		public void run() {
			// The download runs on this worker thread; the toast is posted to the main looper
			// because it must be shown from the UI thread.
			download.run();
			new Handler(Looper.getMainLooper()).post(new DownloadSetNewToast(this));
		}
	}

	/** Runs the placing of a kino already on this phone, then toasts that it is on the home screen. */
	public static class DownloadSetNormalThread extends Thread {
		final Context context;
		final Runnable download;

		public DownloadSetNormalThread(Context context, Runnable download) {
			this.context = context;
			this.download = download;
		}

		@Override
		public void run() {
			// The same order as DownloadSetNewThread: the work first, then the toast on the main
			// thread.
			download.run();
			new Handler(Looper.getMainLooper()).post(new DownloadSetNormalToast(this));
		}
	}

	/** An upload of a set in the background (UploaderNet.setUpload runs the uploads). */
	public static class DoSetUpload extends Thread {
	}
}
