/*
 * Holds the app's shared static state: storage folders, the seven screens' walls and types, device
 * and phone values, and helpers for lists, hashing, URL coding and HTTP. loadAllV makes the
 * folders and reads display and telephony values, then calls LoadDirectory. LoadDirectory fills
 * myWall from preferences and set files, and rebuilds its clip and JPG lists from the clip and set
 * folders. Every network helper goes through http, which returns null on failure, and the public
 * wrappers turn that into "" or "ERROR;NETWORK".
 */
package com.belroria.mywallpaper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.WrapperListAdapter;

import com.belroria.util.etc.MCrypt;
import com.belroria.util.kinoclass.ClassListOfClip;
import com.belroria.util.kinoclass.ClassListOfJPG;
import com.belroria.util.kinoclass.ClassWall;
import com.belroria.util.kinoclass.ClassWallpaperSet;
import com.belroria.util.networkbitmap.VLib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's shared state: storage paths, the seven home screens' walls, the device values and the
 * server helpers that every part calls.
 */
public class V {
	public static final String AppPackageName = "com.belroria.mywallpaper";
	/**
	 * Taken from ClassWallpaperSet when the class loads, so both classes share the same root.
	 */
	public static String path1 = ClassWallpaperSet.path1;
	public static String pathInternal = path1 + "/internal";
	/**
	 * The empty entry makes the root folder itself.
	 */
	public static final String[] FOLDERS = { "", "/set", "/thumb", "/thumbani", "/userjpg", "/clip", "/frame",
			"/setalbum", "/bpng", "/mp3", "/temp", "/internal", "/internal/cachekino", "/internal/thumborg" };
	public static String logURL = "http://app.example/log/log.php?";
	public static final String LOGIN_URL = "http://app-server.example/upload/login318.php";

	/** Frame delays at or above this (ms) mark a photo slide. */
	public static final int PHOTOSLIDE_MIN_SPEED = 1000;

	/**
	 * Eight slots for screens 1 to 7, with index 0 unused.
	 */
	public static ClassWall myWall = new ClassWall(8);
	public static int[] WallpaperType = new int[8];
	public static int AppVersion = 1;
	public static int ANDROID_VERSION = Build.VERSION.SDK_INT;
	/** The wallpaper's background kind; not 0, so that saving writes the screens' changes. */
	public static int bgColorType = 1;

	public static final int[] categoryTag_item = { R.string.AnimalPlant, R.string.ComicHumor,
			R.string.Entertainment, R.string.Landscape, R.string.LifeFood, R.string.MovieAnimation, R.string.News,
			R.string.People, R.string.Sports, R.string.StyleFashion, R.string.TravelFestival, R.string.Vehicle };

	public static String IMEI = "", country, locale, myPhoneNo, myPhoneNoRaw, uniqueUserId, registration_id;
	public static int screenW = 720, screenH = 1280, statusbarHeight = 50;
	public static Context notiContext;

	public static int WallpaperUpdated, mAnimatedThumbDownFlag, firstTimeCreate, OnlineKinoNo;
	public static boolean lowBattery, readWallPreferOnce, isDataLoading, appIsRunning, isMyKino_upload,
			mustRefreshKinoGrid;
	public static String imageCropPath;
	public static int clipXYPosX, clipXYPosY;

	public static ArrayList<String> C2DM_C2DM = new ArrayList<String>();
	public static ArrayList<String> C2DM_persons = new ArrayList<String>();

	/** Makes the folders and fills the device values and the screens' walls. */
	public static void loadAllV() {
		for (String f : FOLDERS)
			new File(path1 + f).mkdirs();
		try {
			// A .nomedia file in the root keeps the media scanner from indexing the app's
			// pictures, and a failure to create it is ignored.
			new File(path1 + "/.nomedia").createNewFile();
		} catch (Exception e) {
		}
		Context context = MyApplication.getAppContext();
		// Without a context only the folders are made, the device values keep their defaults and
		// the walls aren't loaded.
		if (context == null)
			return;
		android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Taking min and max gives portrait width and height whatever the current orientation.
		screenW = Math.min(dm.widthPixels, dm.heightPixels);
		screenH = Math.max(dm.widthPixels, dm.heightPixels);
		// 25 dp in pixels, rounded down, so density 2.0 gives 50.
		statusbarHeight = (int) Math.floor(25 * dm.density);
		locale = java.util.Locale.getDefault().toString();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number may return null, and telephony reads may be refused without permission.
		// Values read before the failing call are kept, and the later ones stay unset.
		try {
			country = tm.getSimCountryIso();
			IMEI = tm.getDeviceId();
			myPhoneNoRaw = tm.getLine1Number().replace('+', 'P').replace('-', 'M');
			myPhoneNo = VIntro.national_number_to_realnumber(tm.getLine1Number().replace('-', 'M'));
			// Joins the SIM country and the converted number; its md5 is the from_id sent at
			// login.
			uniqueUserId = tm.getSimCountryIso() + myPhoneNo;
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		LoadDirectory();
	}

	public static void removeAllV() {
		// Readers get a fresh, empty wall, and the old wall's clip list is emptied.
		ClassWall old = myWall;
		myWall = new ClassWall(8);
		if (old != null && old.clipList != null)
			old.clipList.clear();
	}

	/** Rebuilds the screens' walls from the preferences and set files, and the clip and JPG lists. */
	public static void LoadDirectory() {
		Context context = MyApplication.getAppContext();
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences("mywallpaper", Context.MODE_MULTI_PROCESS);
			// A screen with no set number, or with an unreadable set file, keeps what its wall
			// already held.
			for (int n = 1; n <= 7; n++) {
				WallpaperType[n] = prefs.getInt(n + "WallpaperType", 0);
				ClassWallpaperSet wset = new ClassWallpaperSet();
				long setNo = prefs.getLong(n + "setNo", 0L);
				if (setNo > 0 && wset.readFromFile(setNo)) {
					wset.setWall(context, n);
					// Turns a bare theme picture name into its userjpg path, so later decoding
					// finds the file.
					myWall.JPGName[n] = jpgPath(myWall.JPGName[n]);
				}
			}
		}
		ClassListOfClip clips = new ClassListOfClip();
		File[] dirs = new File(path1 + "/clip").listFiles();
		if (dirs != null) {
			VLib.sortByName(dirs);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Clip thumbnails are decoded at a quarter of their width and height to save memory.
			options.inSampleSize = 4;
			for (File dir : dirs) {
				try {
					// Only folders named by a number count as clips; any other folder fails the
					// parse and is skipped.
					long no = Long.parseLong(dir.getName());
					File thumb = new File(path1 + "/thumb/" + no);
					// The thumb file is used when it exists, and otherwise the clip's first frame,
					// file 1.
					clips.add(no, BitmapFactory.decodeFile((thumb.exists() ? thumb : new File(dir, "1")).getPath(), options));
				} catch (NumberFormatException e) {
				}
			}
		}
		clips.LoadAllFrameList();
		myWall.clipList = clips;
		ClassListOfJPG jpgs = new ClassListOfJPG();
		File[] sets = new File(path1 + "/set").listFiles();
		if (sets != null) {
			VLib.sortByName(sets);
			// Each set file is added under its index in sorted order.
			for (int i = 0; i < sets.length; i++)
				jpgs.add(i, sets[i].getPath(), null);
			jpgs.compareScreenNo();
		}
		myWall.JPGList = jpgs;
	}

	/** A set's picture as a file: a theme's sets name it only, inside userjpg; the makers' give the whole path. */
	public static String jpgPath(String jpg) {
		// For example, "a.jpg" becomes path1/userjpg/a.jpg, while "/x/a.jpg", null and "" come
		// back unchanged.
		return jpg == null || jpg.isEmpty() || jpg.startsWith("/") ? jpg : path1 + "/userjpg/" + jpg;
	}

	/** Redraws the rows of a grid or list, after its adapter's data changed. */
	public static void INVALIDATE(AbsListView v) {
		if (v == null)
			return;
		Adapter a = v.getAdapter();
		// A list with headers or footers wraps its adapter, and the wrapped adapter is the one
		// that has to be notified.
		if (a instanceof WrapperListAdapter)
			a = ((WrapperListAdapter) a).getWrappedAdapter();
		if (a instanceof BaseAdapter)
			((BaseAdapter) a).notifyDataSetChanged();
		v.invalidateViews();
	}

	public static void clearStringList(List<String> list) {
		clearList(list);
	}

	public static void clearList(List<?> list) {
		if (list != null)
			list.clear();
	}

	/** The phone's contacts that use the app: ids (as the server knows users) and names. */
	public static void readKinoContactList206() {
		Context context = MyApplication.getAppContext();
		if (context == null)
			return;
		ArrayList<String> ids = new ArrayList<String>(), names = new ArrayList<String>();
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		try {
			c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
					ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME },
					null, null, null);
			while (c != null && c.moveToNext()) {
				String number = c.getString(0);
				if (number == null)
					continue;
				// Built the same way as uniqueUserId, country plus converted number hashed with
				// md5, so it matches the from_id that user logged in with.
				String id = md5(country + VIntro.national_number_to_realnumber(number.replace("-", "M").replace(" ", "")));
				// A duplicate number gives only one entry, and names stay aligned with ids by
				// index.
				if (!ids.contains(id)) {
					ids.add(id);
					names.add(c.getString(1));
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		// The lists are assigned only after the query, so readers never see them half built; a
		// failure partway assigns only the contacts read before it.
		C2DM_C2DM = ids;
		C2DM_persons = names;
	}

	public static String md5(final String in) {
		if (in == null)
			return "";
		try {
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.reset();
			// getBytes uses the platform's default charset, so non-ASCII input is hashed in that
			// encoding.
			digest.update(in.getBytes());
			return MCrypt.bytesToHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String Mcrypt_encode(String text) {
		try {
			// Null or empty input gives "" without encrypting, and so does any failure.
			if (text == null || text.equals(""))
				return "";
			MCrypt mcrypt = new MCrypt();
			/* Encrypt */
			return MCrypt.bytesToHex(mcrypt.encrypt(URLEncoder.encode(text, "UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String Mcrypt_decodeToUTF(String text) {
		try {
			if (text == null || text.equals(""))
				return "";
			MCrypt crypt = new MCrypt();

			byte[] dd = crypt.decrypt(text);
			String dec = MCrypt.bytesToHex(dd);
			String dec1 = MCrypt.hexToString(dec);
			String dec2 = URLDecoder.decode(dec1, "UTF-8");
			// Decoded twice, so text that was URL-encoded twice comes back plain; trim then drops
			// surrounding whitespace.
			String dec3 = URLDecoder.decode(dec2, "UTF-8");

			return dec3.trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String URLEncode(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public static String URLDecode(String s) {
		try {
			// Null gives "", and a malformed escape such as a lone % raises
			// IllegalArgumentException, which returns the input unchanged.
			return s == null ? "" : URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** GET; the body, or "ERROR;NETWORK" when the server can't be reached. */
	public static String HttpGetIMEI(String url) {
		String body = http(url, null);
		// Any HTTP status still returns its body, so only an unreachable server produces
		// "ERROR;NETWORK".
		return body == null ? "ERROR;NETWORK" : body;
	}

	/** GET; the body as text, "" on failure. */
	public static String HttpGetOld(String url) {
		String body = http(url, null);
		return body == null ? "" : body;
	}

	/** Form POST; the body, or "ERROR;NETWORK" when the server can't be reached. Never null. */
	public static String HttpPostEncrypt(String url, HashMap<String, String> params) {
		StringBuilder form = new StringBuilder();
		if (params != null)
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (form.length() > 0)
					form.append('&');
				// Keys and values are URL-encoded, a null value is sent as empty, and the field
				// order follows HashMap iteration.
				form.append(URLEncode(e.getKey())).append('=').append(URLEncode(e.getValue()));
			}
		String body = http(url, form.toString());
		return body == null ? "ERROR;NETWORK" : body;
	}

	/** Tells the server who this user is: push registration id, user id, encrypted IMEI, phone, country, locale. */
	public static void HttpPostLogin() {
		HashMap<String, String> hMap = new HashMap<String, String>();
		hMap.put("registration_id", registration_id);
		hMap.put("from_id", md5(uniqueUserId));
		hMap.put("imei", Mcrypt_encode(IMEI));
		hMap.put("phone", myPhoneNo);
		hMap.put("country", country);
		hMap.put("locale", locale);
		// The server's reply is ignored.
		HttpPostEncrypt(LOGIN_URL, hMap);
	}

	/** GET (form == null) or form POST; the body, null on failure. */
	static String http(String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 15 s to connect and 30 s to read; a timeout is caught below and gives null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(form.getBytes("UTF-8"));
				os.close();
			}
			// Statuses of 400 and above read the error stream, so error pages come back as bodies,
			// not as null.
			InputStream is = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while (is != null && (n = is.read(buf)) > 0)
				bos.write(buf, 0, n);
			if (is != null)
				is.close();
			// The whole body is decoded as UTF-8 whatever charset the response declares.
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The connection is dropped after every call, whether it succeeded or not.
			if (conn != null)
				conn.disconnect();
		}
	}
}
