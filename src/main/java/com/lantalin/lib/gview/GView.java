/*
 * Base for overlay views that float above other apps. A subclass builds its window in initGView,
 * and show() then records the instance in the shared static gvlist; closeGView removes both the
 * window and the list entry. A push message parsed by setGcm sets the starting position, gravity
 * and floating flag that subclasses use for motion, scaled by the screen factors that the
 * constructor refreshes through init_locale_all. Screen size, scale factors, the WindowManager,
 * the uploader and the device identity strings are static, so every instance shares them and the
 * last call to init_locale_all wins. It also offers toast, activity-start, screenshot, MD5 and
 * connectivity helpers.
 */
package com.lantalin.lib.gview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belroria.mywallpaper.VIntro;
import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.networkbitmap.UploaderNet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * @brief     폰 화면 위에 떠 있는 HUD의 기본 요소. <br>
 * 하위 클래스에서 initGView()로 화면에 붙이고, show()로 목록에 등록한다. <br>
 * 푸시 메시지(JSON 문자열)를 setGcm()으로 받아 위치와 중력 값을 설정할 수 있다.
 *
 * String gViewName : GView 객체의 이름 <br>
 * String gViewType : GView 객체의 타입 <br>
 * boolean isPreview : GView의 프리뷰 여부 <br>
 */
public abstract class GView {
	protected final String LOGTAG			= "gview";
	/**
	 * Shared by all instances and null until the first addToList; arrangeGView reads it without a
	 * null check, so it assumes at least one view was listed.
	 */
	public static ArrayList<GView>	gvlist 				= null;
	Bitmap[] 						bm_list;
	float[]							bm_scale;
	protected int					count;
	protected String				dir, path, id, type, url;
	protected JSONPOST				j;
	protected int 					layout_id;
	AnimatedGifImageView			gifImageView;
	/* inner class value */
	protected WindowManager.LayoutParams mParam, mParamOrg;

	/* Callback Listener */
	protected OnDialogrequestListener	odrl					= null;
	protected OnHttpRequestListener 	ohttprl					= null;
	protected OnFlyToTopListener 		oflyl					= null;
	/* inner class value */
	protected LayoutInflater 	inflater						= null;
	/**
	 * Static, so the manager stored by the latest initParameter is the one closeGView and
	 * setMaxPosition use for every instance.
	 */
	protected static WindowManager 	mWindowManager;
	/**
	 * Created by the first constructor call and reused by every later instance.
	 */
	protected static UploaderNet	uploaderNet;
	/* 고유 변수 gview 식별을 위함, 식별방법, GCM Mesage */
	protected String	gViewName					= "";
	protected String	gViewType					= "";
	protected String	gViewText					= null;
	protected RelativeLayout 	mLayout 			= null;
	protected int gravity 							= Gravity.TOP|Gravity.LEFT;
	protected int candytype							= 0;

	/* 푸시 클릭, 액션 클릭시 사용 */
	protected boolean isPreview 	= false;
	protected String gcmMsg = "";	// GCM Message

	/* GView UI */
	protected int				dirx		= 0;
	protected int				dirloop		= 0;
	protected int				gViewAngle	= 0;
	protected float				gViewScale			= 1.0f;
	protected ImageView 		icon = null;
	protected int				iconWidth	= 0;
	protected int				iconHeight	= 0;
	protected int				sendingMode	= 0;
	protected int				iconPos		= 0;
	protected int				iconPosOld	= -1;
	protected int				iconPosInterval	= 0;

	/**
	 * Starting position in pixels; setGcm and subclasses overwrite it.
	 */
	protected Point			pIconPos	= new Point(0, 5);
	protected Point			pIconSpeed	= new Point(0, 0);
	protected Point			pIconSpeedOld	= new Point();
	/**
	 * Vertical pull per step, 6 px before scaling; setGcm replaces it with a value scaled by
	 * scaleH or scaleW.
	 */
	protected Point			pGravity	= new Point(0, 6); // 공통 변수 중력 값
	protected boolean 				isInTouch	= false;		// 공통 변수 터치 상태, 튕기기 변수
	/**
	 * Read from the push message by setGcm; the trash and keep icons set it to 1.
	 */
	protected int 				stopFloating = 0;

	/* 관계 변수 */
	GView	gViewTop		= null;
	GView	gViewMain		= null;
	GView	gViewTrash		= null;
	GView	gViewAction		= null;

	protected boolean	checkBounceLeft		= true;
	protected boolean	checkBounceRight	= true;
	protected boolean	checkBounceBottom	= true;
	protected boolean	checkBounceTop		= true;

	/**
	 * Icon kind codes; icontype starts as GVIEW_IMAGE.
	 */
	final int			GVIEW_IMAGE	= 1;

	final int			GVIEW_BALL	= 2;

	final int			GVIEW_HEART	= 3;

	final int			GVIEW_ANI	= 4;

	final int			GVIEW_THUMB	= 5;

	final int			GVIEW_GIF	= 6;

	/**
	 * (-1,-1) marks limits not yet measured; setMaxPosition fills it in place once the layout is
	 * in the window.
	 */
	protected Point	pMax			= new Point(-1, -1);
	/**
	 * Default 720x1280 until init_locale_all reads the display; always stored portrait, with the
	 * width as the smaller side.
	 */
	protected static int	screenW			= 720, screenH = 1280;
	private static int				statusbarHeight		= 50;
	/**
	 * Ratio of the real screen to the 720x1280 design size, e.g. 1080x1920 gives 1.5 for both; 0
	 * until init_locale_all runs.
	 */
	protected static float				scaleW, scaleH;
	protected RotateAnimation			animLeft				= null;
	protected RotateAnimation			animRight				= null;

	protected Context					context;
	private static String				IMEI;
	private static String				myPhoneNoRaw;
	protected static String				myPhoneNo;
	private static String				country;
	private static String				locale;
	private static String				uniqueUserId;
	private static int				ANDROID_VERSION;
	Bitmap								bm					= null;
	Bitmap								new_bm				= null;
	int									icontype			= GVIEW_IMAGE;
	/**
	 * Set only by closeGView in the shown code.
	 */
	boolean								stopRunning			= false;
	protected int						max_xy;
	protected boolean trashAvailable = true;


	/**
	 * Holding the application context means the view keeps no activity alive; every construction
	 * refreshes the static screen and device values, and the uploader is created only once.
	 */
	public GView(Context context, String gViewName, String gViewType){
		this.context = context.getApplicationContext();
		init_locale_all(context);
		this.gViewName = gViewName;
		this.gViewType = gViewType;

		if(	uploaderNet== null)
			uploaderNet = new UploaderNet(context);
	}

	public void setGViewText(String str){
		this.gViewText = str;
	}

	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setPreview(boolean isPreview) {
		this.isPreview = isPreview;
	}
	public boolean getPreview() {return isPreview;}

	public void setTrashAvalable(boolean trashAvailable) {this.trashAvailable = trashAvailable;}

	/**
	 * Parses the message as JSON. sendingMode 1 moves the icon to (0,0) with gravity 3 scaled by
	 * scaleH, or 3 px if scaleH is not above 0. Any other mode reads keys prefixed by gViewName:
	 * posx and posy are screen fractions, e.g. posx 0.5 on a 720-wide screen gives x 360, and
	 * gravity is scaled by scaleW, e.g. 4 at scaleW 1.5 gives 6.
	 */
	public void setGcm(String gcmMsg){

		this.gcmMsg = gcmMsg;
		this.j = new JSONPOST(gcmMsg);
		sendingMode = j.getInt("sendingMode");
		if(sendingMode ==1){
			if(scaleH > 0) pGravity = new Point(0, (int) (3 * scaleH));
			else pGravity = new Point(0, 3);
			pIconPos = new Point(0, 0);
		}
		else {
			// Both values at 0 count as absent and keep the current position, so an explicit (0,0)
			// cannot be set here.
			if(j.getFloat(gViewName + "posx") != 0.0f || j.getFloat(gViewName + "posy") != 0.0f){
				pIconPos = new Point((int) (screenW * j.getFloat(gViewName + "posx")), (int) (screenH * j.getFloat(gViewName + "posy")));
			}
			if(scaleW != 0) pGravity = new Point(0, (int) (j.getInt(gViewName + "gravity")*scaleW));
			else pGravity = new Point(0, j.getInt(gViewName + "gravity"));
			this.stopFloating = j.getInt(gViewName + "stopfloating");
		}
	}

	public void setOnDialogrequestListener(OnDialogrequestListener odrl) {
		this.odrl = odrl;
	}

	public void setOnHttpRequestListener(OnHttpRequestListener ohttprl) {
		this.ohttprl = ohttprl;
	}

	public void setOnFlyToTopListener(OnFlyToTopListener oflyl) {
		this.oflyl = oflyl;
	}

	/**
	 * Needs mLayout from initGView; INVISIBLE keeps the window and its position.
	 */
	public void hide(){
		this.mLayout.setVisibility(View.INVISIBLE);
	}

	public void unhide(){
		this.mLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Order matters: the subclass must build mLayout and add it to the window before the view is
	 * listed.
	 */
	public void show(){
		initGView();
		addToList();
		arrangeGView();
	}

	public void addToList(){
		if(gvlist == null){
			gvlist = new ArrayList<GView>();
		}

		gvlist.add(this);

	}

	public void arrangeGView(){
		// Only logs names from newest to oldest; no layout is changed.
		for(int i = gvlist.size()-1; i >= 0; i--){
			Log.e("",  "------  arrangeGView() : i= " + i + " , " + gvlist.get(i).gViewName);
		}
	}
	public void removeFromList(){
		if(gvlist != null){
			gvlist.remove(this);
			arrangeGView();
		}
	}

	public void removeAllList(){
		if(gvlist != null){
			gvlist.clear();
		}
	}

	/**
	 * stopRunning is set before anything that can throw; an exception from removeView skips
	 * removeFromList, so the entry then stays in gvlist.
	 */
	public void closeGView(){
		stopRunning = true;
		try {
			if (mLayout != null) {
				mWindowManager.removeView(mLayout);
			}
			this.removeFromList();
		} catch (IllegalArgumentException e){
			e.printStackTrace();
		} catch (RuntimeException e){
			e.printStackTrace();
		}
	}

	public abstract void  gViewActionNow(
			String gViewType,
			JSONPOST json
	);

	public abstract void initGView();

	public abstract void playContent();

	/* gview positions */
	protected WindowManager.LayoutParams optimizePosition(WindowManager.LayoutParams mParam, Point MAX){
		if(mParam.x > MAX.x) mParam.x = MAX.x;	// not bounce
		if(mParam.y > MAX.y) mParam.y = MAX.y;
		if(mParam.x < 0) mParam.x = 0;	// not bounce
		if(mParam.y < 0) mParam.y = 0;
		return mParam;
	}

	/**
	 * Writes the limits into MAX and returns a new Point holding the same values: display size
	 * minus layout size, e.g. 720 - 60 = 660; a layout not yet measured reports 0 and yields the
	 * full screen size.
	 */
	protected Point setMaxPosition(RelativeLayout mLayout, Point MAX){
		Point pMax = new Point();
		DisplayMetrics matrix = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(matrix);
		MAX.x = matrix.widthPixels - mLayout.getWidth();
		MAX.y = matrix.heightPixels - mLayout.getHeight();
		pMax.x = matrix.widthPixels - mLayout.getWidth();
		pMax.y = matrix.heightPixels - mLayout.getHeight();
		return pMax;
	}

	/**
	 * Also subtracts the bitmap size; a null or recycled bitmap counts as 0x0.
	 */
	protected Point setMaxPosition(RelativeLayout mLayout, Point MAX, Bitmap bm){
		int iconWidth = 0, iconHeight = 0;
		if(bm != null && !bm.isRecycled()){
			iconWidth = bm.getWidth();
			iconHeight = bm.getHeight();
		}
		Point pMax = new Point();
		DisplayMetrics matrix = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(matrix);
		MAX.x = matrix.widthPixels - mLayout.getWidth()-iconWidth;
		MAX.y = matrix.heightPixels - mLayout.getHeight()-iconHeight;
		pMax.x = MAX.x;
		pMax.y = MAX.y;
		return pMax;
	}

	/**
	 * Same calculation as the RelativeLayout version, for a LinearLayout.
	 */
	protected Point setMaxPosition(LinearLayout mLayout, Point MAX, Bitmap bm){
		int iconWidth = 0, iconHeight = 0;
		if(bm != null && !bm.isRecycled()){
			iconWidth = bm.getWidth();
			iconHeight = bm.getHeight();
		}
		Point pMax = new Point();
		DisplayMetrics matrix = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(matrix);
		MAX.x = matrix.widthPixels - mLayout.getWidth()-iconWidth;
		MAX.y = matrix.heightPixels - mLayout.getHeight()-iconHeight;
		pMax.x = MAX.x;
		pMax.y = MAX.y;
		return pMax;
	}

	/* Util */
	public void showToast(String str){
		Toast.makeText(this.context, str, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int strreadid){
		Toast.makeText(this.context, strreadid, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns the MD5 of the string's bytes in the platform default charset as 32 lowercase hex
	 * digits, or an empty string if MD5 is unavailable.
	 */
	public final static String md5(final String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF keeps a negative byte from sign-extending, so -1 becomes "ff",
				// not "ffffffff"; the loop below pads 0x0f to "0f".
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/* GView Start Activity */

	public void START_ACTIVITY(Class<?> targetActivity){
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from an application
		// context, not an activity.
		Intent intent = new Intent(context.getApplicationContext(), targetActivity);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void START_ACTIVITY(Class<?> targetActivity, String key, String value){

		Intent intent = new Intent(context.getApplicationContext(), targetActivity);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(key, value);
		context.startActivity(intent);
	}

	public void START_ACTIVITY(Class<?> targetActivity, HashMap<String, String> putvalues){
		Intent intent = new Intent(context.getApplicationContext(),
				targetActivity);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Each map entry becomes one string extra with the same key.
		Iterator<String> iter = putvalues.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			String value = putvalues.get(key);
			intent.putExtra(key, value);
		}
		context.startActivity(intent);
	}

	/* takeScreenShot */

	public Bitmap takeScreenshot() {
		// Captures the root of this overlay's own window through its drawing cache, not the whole
		// phone screen; the cache stays enabled after the call.
		View rootView = mLayout.getRootView();
		rootView.setDrawingCacheEnabled(true);
		return rootView.getDrawingCache();
	}

	public void saveBitmap(Bitmap bitmap) {
		// Overwrites temp/screenshot.png under external storage on each call; a failed mkdir is
		// not checked, so a missing directory surfaces as FileNotFoundException, which is only
		// logged.
		File dir = new File(Environment.getExternalStorageDirectory()+"/temp");
		dir.mkdir();
		File imagePath = new File(Environment.getExternalStorageDirectory()
				+ "/temp/screenshot.png");
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(imagePath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			Log.e("GREC", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("GREC", e.getMessage(), e);
		}
	}

	/**
	 * Class-wide lock because it writes the shared statics. Width and height are swapped when
	 * needed so screenW is the shorter side, e.g. a landscape 1920x1080 is stored as 1080x1920.
	 * Each telephony read has its own try, so a missing value or permission does not stop the
	 * rest, and a field that fails keeps its earlier value.
	 */
	public static synchronized void init_locale_all(Context context) {

		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenW = display.getWidth();
		screenH = display.getHeight();

		if(screenW > screenH){
			int temp = screenW;
			screenW = screenH;
			screenH = temp;
		}

		//get Status bar height
		float mGestureThreshold = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 25,
				context.getResources().getDisplayMetrics());
		// Status bar height is estimated as 25dp converted to pixels, rounded down.
		statusbarHeight = (int)Math.floor(mGestureThreshold);
		// to calc percent
		scaleW = screenW/720.0f;
		scaleH = screenH/1280.0f;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// CHECK ANDROID VERSION
		ANDROID_VERSION = Build.VERSION.SDK_INT;

		try {
			new Locale("KOREAN");
			locale = Locale.getDefault().toString();

		} catch (NullPointerException ne) {
			ne.printStackTrace();
		}
		try {
			try {
				country = tm.getSimCountryIso();
				// locale without a country part (e.g. "en") has nothing after index 3
				if ((country == null || country.equals("")) && locale!=null && locale.length() > 3) {
					// Takes everything from index 3 of the lowercased locale, e.g. "ko_KR" gives
					// "kr".
					country = locale.toLowerCase().substring(3); // real country code started
				}
			} catch (NullPointerException ne) {
				ne.printStackTrace();
			}
			try {
				IMEI = tm.getDeviceId();
			} catch (NullPointerException | SecurityException ne) {
				ne.printStackTrace();
			}
			try {
				// '+' becomes 'P' and '-' becomes 'M', e.g. "+1-2" gives "P1M2".
				myPhoneNoRaw = tm.getLine1Number().replace('+', 'P').replace('-', 'M');
			} catch (NullPointerException | SecurityException ne) {
				ne.printStackTrace();
			}
			try {
				myPhoneNo = VIntro.national_number_to_realnumber(tm.getLine1Number().replace('-', 'M'));
			} catch (NullPointerException | SecurityException ne) {
				ne.printStackTrace();
			}
			try {
				// String concatenation turns a null part into the text "null" rather than
				// throwing.
				uniqueUserId = tm.getSimCountryIso() + myPhoneNo;
			} catch (NullPointerException ne) {
				ne.printStackTrace();
			}
		} catch (NullPointerException ne)
		{
		}
	}

	/**
	 * Runs the subclass action as type "icon" with the last parsed message; j is null until setGcm
	 * or a subclass sets it.
	 */
	public void gViewActionNow(){
		gViewActionNow("icon", j );
	}

	/*
	 * for check internet connection
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// False when there is no active network; "connecting" counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting() ) {
			return true;
		}
		return false;
	}
	public boolean isOnlineToWifi() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks the Wi-Fi network whether or not it is the active one.
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (netInfo!=null && netInfo.isConnectedOrConnecting() ) {
			return true;
		}
		return false;
	}
	public boolean isOnlineToMobile() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (netInfo!=null && netInfo.isConnectedOrConnecting() ) {
			return true;
		}
		return false;
	}
}
