/*
 * Shows a theme's preview images in a ViewPager and installs the theme onto the device's wallpaper
 * screens. A server JSON reply lists image groups: each pager page shows a group's first image,
 * and the play button cycles through that group's frames on a background task. The download button
 * opens a screen picker. When the picker returns 8, a background task creates the storage folders,
 * fetches or reuses files from a command list, parses a preference list into SharedPreferences,
 * and then finishes the activity. The scrolling flag links the pager listener to the frame loop,
 * and the fifo lists link the background copy work to the main-thread progress handler.
 */
package com.belroria.oldkinoactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroria.mywallpaper.BaseActivity;
import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.util.etc.RecycleUtils;
import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.kinoclass.ClassPref;
import com.belroria.util.kinoclass.ClassWall;
import com.belroria.util.kinoclass.ClassWallpaperSet;
import com.belroria.util.lazyadapter.LazyAdapterNet;
import com.belroria.util.networkbitmap.PostURL;
import com.belroria.util.networkbitmap.VLib;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TM_Theme3_Detail extends BaseActivity implements
		View.OnClickListener, Runnable, ViewPager.OnPageChangeListener {
	/**
	 * Tag used by LOG for every message from this screen.
	 */
	final String TAG = "TOSS-" + TM_Theme3_Detail.class.getSimpleName();
	String theme;
	/**
	 * Sent as the page parameter of the preference request.
	 */
	int page;
	/**
	 * Frame handed from the animation's background thread to showAni, which sets it on the main
	 * thread.
	 */
	Bitmap currentBitmap;
	/**
	 * Pager position being animated; it indexes both the group's frame list and iv_all.
	 */
	int group_no;

	/**
	 * Set true while the user drags, on destroy, or when the download button is pressed; the frame
	 * loop checks it after each frame and stops.
	 */
	boolean scrolling;
	LazyAdapterNetTheme themeAdapter = null;
	/**
	 * Image view for each pager position, filled by instantiateItem; positions must stay below
	 * 100, the array's length.
	 */
	ImageView[] iv_all = new ImageView[100];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tm_theme3_detail);

		Intent intent = getIntent();
		// A missing extra makes startsWith throw; the toast is shown and onCreate returns without
		// loading or binding clicks, leaving the bare layout.
		try {
			theme = intent.getStringExtra("theme");

			if (theme.startsWith("theme_random"))
				type = "random";
			else
				type = "kino";
		} catch (NullPointerException e) {
			e.printStackTrace();
			showToast("no theme error");
			return;
		}

		// loadData only starts the request; the pager is built later from its result.
		loadData();
		setClick();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Stops a running frame loop so it stops posting bitmaps after the views are gone.
		scrolling = true;
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// State 0 is SCROLL_STATE_IDLE and 1 is SCROLL_STATE_DRAGGING; state 2, settling, leaves
		// the flag as it is.
		if (arg0 == 0) {
			scrolling = false;
			showLeftRightImages();
		} else if (arg0 == 1) {
			scrolling = true;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	/**
	 * Shows the left arrow unless on the first page and the right arrow unless on the last, and
	 * shows play only when the group has two or more frames; for example, with 3 groups on page 0
	 * only the right arrow appears. Before the adapter exists, the NullPointerException is caught
	 * and nothing changes.
	 */
	private void showLeftRightImages() {
		try {
			int group = mPager1.getCurrentItem();
			if (group > 0)
				((ImageView)findViewById(R.id.leftButton)).setVisibility(View.VISIBLE);
			if (group < ((PagerDetail) mPager1.getAdapter()).data.icon.size() - 1)
				((ImageView)findViewById(R.id.rightButton)).setVisibility(View.VISIBLE);
			if (((PagerDetail) mPager1.getAdapter()).data.ani[group].size() > 1)
				((Button)findViewById(R.id.playButton1)).setVisibility(View.VISIBLE);
			else
				((Button)findViewById(R.id.playButton1)).setVisibility(View.INVISIBLE);
			
			// Posts run() to hide the arrows one second later; this handler is created on the
			// calling main thread.
			new Handler().postDelayed(this, 1000);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		try {
			((ImageView)findViewById(R.id.leftButton)).setVisibility(View.INVISIBLE);
			((ImageView)findViewById(R.id.rightButton)).setVisibility(View.INVISIBLE);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void setClick() {
		findViewById(R.id.theme_preview_down).setOnClickListener(this);
		findViewById(R.id.playButton1).setOnClickListener(this);
	}

	/**
	 * Posts the theme id with any "theme_random=" prefix removed; the reply is parsed into
	 * jsonData and only then is the pager built.
	 */
	public void loadData() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("theme", theme.replace("theme_random=", ""));
		new PostURL(
				"http://theme-store.example/upload/store_sponsor/menu3_json_theme_detail.php",
				hm) {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				jsonData = new JSONPOST(result);
				loadTheme();
			}
		}.execute();
	}

	ViewPager mPager1;
	JSONPOST jsonData;
	public void loadTheme() {		
		try {
			((ViewPager)findViewById(R.id.pager1)).setVisibility(View.VISIBLE);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		mPager1 = (ViewPager) findViewById(R.id.pager1);
		// The adapter builds its own DetailData from the same reply, so icon holds detail_count
		// entries.
		mPager1.setAdapter(new PagerDetail(getApplicationContext(), jsonData));
		mPager1.setOnPageChangeListener(this);
	}

	/**
	 * Pages are image groups; each page's view is an inflated layout showing the group's first
	 * image.
	 */
	private class PagerDetail extends PagerAdapter {
		ArrayList<String> groupname = new ArrayList<String>();
		int groupcount = 1;
		Context context;
		public JSONPOST jsonData;
		public LayoutInflater mInflater;
		public DetailData data;

		public PagerDetail(Context c, JSONPOST jsonData) {
			context = c;
			this.jsonData = jsonData;
			mInflater = LayoutInflater.from(c);
			data = getDetailData(jsonData);
			// The page count comes from detail_count, the same value getDetailData loops over.
			groupcount = jsonData.getInt("detail_count");
		}

		public int getCount() {
			return groupcount;
		}

		/**
		 * Inflates the page, records its image view for the animation, starts loading the first
		 * frame's URL, and adds the view to the pager.
		 */
		public Object instantiateItem(View pager, final int position) {
			View v = mInflater.inflate(
					R.layout.tm_theme3_detailimage, null);

			ImageView iv = ((ImageView) v.findViewById(R.id.imageView1));

			iv_all[position] = iv;
			try {
				VLib.HttpBitmapToImageView(TM_Theme3_Detail.this,
						data.icon.get(position), iv, false);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					mPager1.getCurrentItem();
				}
			});
			((ViewPager) pager).addView(v, 0);
			// The first page gets no scroll-state event when it is first shown, so the arrows and
			// play button are set up here.
			if (position == 0)
				showLeftRightImages();
			return v;
		}

		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((View) view);
		}

		public boolean isViewFromObject(View pager, Object obj) {
			return pager == obj;
		}

		public void startUpdate(View view) {
		}

		public void finishUpdate(View view) {
		}

		public void restoreState(Parcelable p, ClassLoader c) {
		}

		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * icon.get(g) holds group g's first image URL; ani[g] holds all of group g's image URLs in
	 * order.
	 */
	class DetailData {
		ArrayList<String> icon = new ArrayList<String>();
		ArrayList<String>[] ani;
	}

	/**
	 * Prefixes each entry with detailurl. For example, with detailurl "u", detail_count 2 and
	 * imagelist0_count 3, icon holds u/ plus entry 0 of imagelist0 and u/ plus entry 0 of
	 * imagelist1, and ani[0] holds three URLs.
	 */
	private DetailData getDetailData(JSONPOST jsonData) {
		DetailData data = new DetailData();
		String baseurl = jsonData.getString("detailurl");
		// An array of generic lists can only be created raw, so this is an unchecked assignment.
		data.ani = new ArrayList[jsonData.getInt("detail_count")];
		for (int group = 0; group < jsonData.getInt("detail_count"); group++) {
			data.icon.add(baseurl + "/" + jsonData.getString("imagelist" + group, 0));
			data.ani[group] = new ArrayList<String>();
			for (int i = 0; i < jsonData.getInt("imagelist" + group + "_count"); i++) {
				data.ani[group].add(baseurl + "/" + jsonData.getString("imagelist" + group, i));
			}
		}
		return data;
	}

	/**
	 * Request code for the screen picker, matched in onActivityResult.
	 */
	final int SELECT_SCREEN_NO = 20;
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playButton1:
		{
			// The play button is hidden while frames play, so a second task cannot start on top of
			// this one.
			try {
				((Button) findViewById(R.id.playButton1)).setVisibility(View.INVISIBLE);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			new AsyncTask<Void, Void, Void>() {

				protected Void doInBackground(Void... params) {
					// The group is fixed at the start, so every frame goes to the same image view
					// even if the page changes.
					group_no = mPager1.getCurrentItem();
					for (int i = 0; i < ((PagerDetail) mPager1.getAdapter()).data.ani[group_no].size()
							&& !scrolling; i++) {
						try {
							currentBitmap = VLib
									.HttpGetQuickBitmapNoError(
											getApplicationContext(),
											((PagerDetail) mPager1.getAdapter()).data.ani[group_no]
													.get(i), false);

							// A frame that fails to load is skipped; showAni goes through the
							// main-thread handler because views cannot be touched here.
							if (currentBitmap != null
									&& !currentBitmap.isRecycled())
								handler.post(showAni);
							try {
								// The 100 ms pause sets a frame rate of at most ten frames a
								// second, plus download time.
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						}
					}
					// The flag is cleared so the next play press can run after a stop caused by
					// scrolling.
					scrolling = false;
					return null;
				}

				protected void onPostExecute(Void result) {
				
					try {
						((Button) findViewById(R.id.playButton1))
								.setVisibility(View.VISIBLE);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

					super.onPostExecute(result);
				}
			}.execute();
		}
			break;
		case R.id.theme_preview_down: {

			// Stops any running frame loop before leaving for the picker.
			scrolling = true;
			Intent intent = new Intent(getApplicationContext(),
					SelectScreenNoThemeDetail.class);
			String setno;
			if (theme.startsWith("theme_random")) {
				// Seven thumbnail URLs go to the picker as "1screen" to "7screen". For example, at
				// page 5 with 6 groups, screens 1 to 7 get groups 5, 0, 1, 2, 3, 4, 5.
				int pos = mPager1.getCurrentItem();

				DetailData data = getDetailData(((PagerDetail) mPager1
						.getAdapter()).jsonData);
				for (int i = 1; i < 8; i++) {
					// From the current page on, wrapping round, as the install places them.
					setno = data.icon.get((pos + i - 1) % data.icon.size()).replace("/userjpg/", "/thumb/");
					intent.putExtra(i + "screen", setno);
				}
			} else {
				DetailData data = getDetailData(((PagerDetail) mPager1
						.getAdapter()).jsonData);
				for (int i = 1; i < 8; i++) {
					// This branch reads icons 0 to 6, so the theme needs at least seven groups.
					setno = data.icon.get(i-1).replace("/userjpg/", "/thumb/");
					intent.putExtra(i + "screen", setno);
				}
			}

			startActivityForResult(intent, SELECT_SCREEN_NO);
		}

			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// -1 is Activity.RESULT_OK; cancelled results are ignored.
		if (resultCode == -1) {
			switch (requestCode) {

			case SELECT_SCREEN_NO:
				int selectNo = data.getExtras().getInt("selectscreenno");
				// Only selection 8 starts the install; any other value does nothing.
				if (selectNo == 8) {
					try {
						((ProgressBar) findViewById(R.id.progressBar2))
								.setVisibility(View.VISIBLE);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					showToast(R.string.installMessage);
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... arg0) {
							// The package name is the theme id with either prefix removed, and it
							// keys both server requests and the stored .copy and .pref files.
							_getPackageName = theme.replace("theme_random=", "").replace("theme_kino=", "");							
							// Runs off the main thread because it downloads files and busy-waits
							// on the progress handler.
							saveTHEME();							
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							try {
								((ProgressBar) findViewById(R.id.progressBar2))
										.setVisibility(View.INVISIBLE);
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
							showToast(R.string.alertJobDoneText2);
							finish();
							saveBeforeFinish();							
						}
					}.execute();
				}
				break;
			}
		}		
	}

	/**
	 * Created with the activity on the main thread, so showAni runs where views may be changed.
	 */
	Handler handler = new Handler();

	Runnable showAni = new Runnable() {
		public void run() {
			iv_all[group_no].setImageBitmap(currentBitmap);
		}
	};

	String _getPackageName;
	String type;
	/**
	 * Delay in milliseconds for the progress message sent after the preference list is fetched.
	 */
	int DELAY_TIME = 10;
	final int SAVE_THEME = 2000;


	/**
	 * Files come first because the copy pass fills set2, which the preference step reads for
	 * random themes.
	 */
	public void saveTHEME() {
		initDirectory_Network();
		initPreference_Network_Direct();
	}

	int totalProgress = 100;

	/**
	 * fifo holds the image files placed; fifoNo counts how many of them the progress handler has
	 * consumed.
	 */
	int fifoNo = 0;
	ArrayList<String> fifo = new ArrayList<String>();

	int fifoNo2 = 0;
	/**
	 * fifo2 holds progress values in order; fifoNo2 is the next one to show.
	 */
	ArrayList<Integer> fifo2 = new ArrayList<Integer>();

	int setNo2 = 0;
	/**
	 * Set names taken from targets under /set/, used as per-screen setNo values for random themes.
	 */
	ArrayList<String> set2 = new ArrayList<String>();

	/**
	 * Creates the storage subfolders, fetches the copy command list for the package and saves it
	 * internally, then runs two passes: images first, then the other file kinds.
	 */
	public void makeDirectoryAndCopySampleFiles() {
		File path = new File(V.path1);
		if (!path.isDirectory())
			path.mkdirs();
		path = new File(V.path1 + "/userjpg");
		if (!path.isDirectory())
			path.mkdirs();
		path = new File(V.path1 + "/bpng");
		if (!path.isDirectory())
			path.mkdirs();
		path = new File(V.path1 + "/frame");
		if (!path.isDirectory())
			path.mkdirs();
		path = new File(V.path1 + "/clip");
		if (!path.isDirectory())
			path.mkdirs();
		path = new File(V.path1 + "/set");
		if (!path.isDirectory())
			path.mkdirs();
		path = new File(V.path1 + "/setalbum");
		if (!path.isDirectory())
			path.mkdirs();
		path = new File(V.path1 + "/mp3");
		if (!path.isDirectory())
			path.mkdirs();
		path = new File(V.path1 + "/thumb");
		if (!path.isDirectory())
			path.mkdirs();
		path = new File(V.path1 + "/thumbani");
		if (!path.isDirectory())
			path.mkdirs();

		String copystr = VLib
				.HttpGet("http://theme-store.example/theme/get_theme_info.php?pkg="
						+ _getPackageName + "&cmd=copy");

		VLib.writeFile(V.pathInternal + "/" + _getPackageName
				+ ".copy", copystr);

		String serverpath = "http://theme-store.example/theme/" + _getPackageName;
		// Targets are appended straight onto this path, so they are expected to start with a
		// separator.
		String localpath = Environment.getExternalStorageDirectory().getPath()
				+ "/.framegrabber";

		// entries are "cmd;source;target" separated by ";;"
		String[] copy1 = copystr.split(";;");
		// The number of entries becomes the progress bar's maximum.
		totalProgress = copy1.length;
		int count = 0;
		// First pass handles only image targets under userjpg, thumb, thumbani or clip, and mkdir
		// commands.
		for (int i = 0; i < copy1.length; i++) {

			String[] copy2 = copy1[i].split(";");

			if (copy2.length == 3) {
				if (copy2[0].equals("copy")) {
					// A target whose canonical path leaves localpath, such as one containing
					// "/../", is skipped.
					if (!isInsideFolder(localpath, localpath + copy2[2]))
						continue;

					if (copy2[2].contains("userjpg/") || copy2[2].contains("thumb/") || copy2[2].contains("thumbani/") || copy2[2].contains("clip/")) {
						count++;
						// A local file under 1000 bytes is treated as incomplete and downloaded
						// again.
						if (new File(localpath + copy2[2]).exists() && new File(localpath + copy2[2]).length() >= 1000) {
							LOG("local bitmap " + localpath + copy2[2]);
							fifo.add(localpath + copy2[2]);	
							fifo2.add(count);
							// Each message lets the handler consume one fifo and one fifo2 entry.
							mShowProgress.sendEmptyMessage(0);							
						} else {
							VLib.HttpGetQuickBitmapNoErrorToFile(serverpath
									+ copy2[1], localpath + copy2[2]);
							LOG("server bitmap " + serverpath + copy2[1]);
							fifo.add(localpath + copy2[2]);		
							fifo2.add(count);
							mShowProgress.sendEmptyMessage(0);
						}
					}
					
				} else if (copy2[0].equals("mkdir")) {
					if (!isInsideFolder(localpath, localpath + copy2[1]))
						continue;
					// A mkdir adds a progress step but sends no message; initDirectory_Network
					// sends the missing ones.
					count++;
					fifo2.add(count);
					new File(localpath + copy2[1]).mkdir();
				}
			}
		}
		
		// Second pass handles the remaining copy targets; bpng, set, setalbum and frame targets
		// are downloaded, while others only count toward progress.
		for (int i = 0; i < copy1.length; i++) {

			String[] copy2 = copy1[i].split(";");

			if (copy2.length == 3) {
				if (copy2[0].equals("copy")) {
					if (!isInsideFolder(localpath, localpath + copy2[2]))
						continue;
					if (!copy2[2].contains("userjpg/") && !copy2[2].contains("thumb/") && !copy2[2].contains("thumbani/") && !copy2[2].contains("clip/")) {
						if (copy2[2].contains("bpng/") || copy2[2].contains("set/") || copy2[2].contains("setalbum/") || copy2[2].contains("frame/")) {
							VLib.HttpGetQuickBitmapNoErrorToFile(serverpath + copy2[1], localpath + copy2[2]);
							LOG("server file 2 " + serverpath + copy2[1]);
							count++;
							fifo2.add(count);
							mShowProgress.sendEmptyMessage(0);

							if (copy2[2].contains("/set/")) {
								// For example, target "/set/12" adds "12", which is later parsed
								// as a long.
								set2.add(copy2[2].replace("/set/", ""));
							}
						} else {										
							count++;

							fifo2.add(count);

							if (copy2[2].contains("/set/")) {
								set2.add(copy2[2].replace("/set/", ""));
							}
							mShowProgress.sendEmptyMessage(0);
						}
					}
				} 
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and links. The separator check keeps "/a/bc" from counting as
	 * inside "/a/b". An IOException counts as outside.
	 */
	private static boolean isInsideFolder(String base, String path) {
		try {
			String b = new File(base).getCanonicalPath();
			String p = new File(path).getCanonicalPath();
			return p.equals(b) || p.startsWith(b + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void setBright(float value) {
		Window mywindow = getWindow();
		WindowManager.LayoutParams lp = mywindow.getAttributes();
		// screenBrightness takes 0 to 1, and a negative value means the system default.
		lp.screenBrightness = value;
		mywindow.setAttributes(lp);
	}

	/**
	 * True when at least one activity handles the action with the default category.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		return list.size() > 0;
	}

	// advances the progress bar one queued step per message
	final Handler mShowProgress = new Handler(new Handler.Callback() {
		// Shows the bar while image entries are still unconsumed, and sets the next fifo2 value
		// against totalProgress; for example, fifo2 [1,2,3] with total 10 shows 1, 2, then 3 of
		// 10.
		public boolean handleMessage(Message msg) {
			if (fifoNo < fifo.size()) {
				try {
					((ProgressBar) findViewById(R.id.progressBar2))
							.setVisibility(View.VISIBLE);

				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				fifoNo++;
			}

			if (fifoNo2 < fifo2.size()) {

				try {
					((ProgressBar) findViewById(R.id.progressBar2))
							.setMax(totalProgress);
					((ProgressBar) findViewById(R.id.progressBar2))
							.setProgress(fifo2.get(fifoNo2));

				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				fifoNo2++;
			}

			onResume();
			return true;
		}
	});

	public void initDirectory_Network() {

		File path = new File(V.path1);

		File pathnomedia = new File(V.path1 + "/.nomedia");
		try {
			// A .nomedia file keeps Android's media scanner out of the folder.
			pathnomedia.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		makeDirectoryAndCopySampleFiles();

		// This runs on the install task's thread, so sleeping here does not block the handler it
		// waits on.
		while (fifoNo < fifo.size()) {

			try {
				Thread.sleep(10);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// This loop sends messages itself to cover fifo2 entries, such as mkdir steps, that queued
		// none.
		while (fifoNo2 < fifo2.size()) {

			try {
				Thread.sleep(10);
				mShowProgress.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		V.firstTimeCreate = 1;
	}

	/**
	 * Fetches the preference list for the package and page and saves it internally. After removing
	 * CR and LF, it splits the list into "type;key;value" entries separated by ";;" and builds
	 * ClassPref values to write together.
	 */
	public void initPreference_Network_Direct() {
		SharedPreferences prefs = getSharedPreferences("mywallpaper", MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();
		String prefstrOrg = VLib
				.HttpGet("http://theme-store.example/theme/get_theme_info.php?pkg="
						+ _getPackageName + "&cmd=pref&page=" + page);

		VLib.writeFile(V.pathInternal + "/" + _getPackageName
				+ ".pref", prefstrOrg);

		mShowProgress.sendEmptyMessageDelayed(0, DELAY_TIME);

		String[] prefStr = prefstrOrg.replaceAll("\r", "").replaceAll("\n", "")
				.split(";;");
		ArrayList<ClassPref> pref = new ArrayList<ClassPref>();

		LOG("pref length:" + prefStr.length);
		for (int i = 0; i < prefStr.length; i++) {
			String[] pref0 = prefStr[i].split(";");

			if (pref0.length == 3) {
				// Keys containing brackets are skipped.
				if (!pref0[1].contains("[") && !pref0[1].contains("]")) {
					if (pref0[0].equals("int")) {
						try {
							if (pref0[2].startsWith("0x")
									|| pref0[2].startsWith("0X")) {
								// For example, "0xFF000000" becomes FF000000, which parses to
								// 4278190080 and casts to -16777216.
								pref0[2] = pref0[2].replaceFirst("(?i)^0x", "");
								// ARGB colours reach 0xFFFFFFFF, past int's range as a signed number.
								pref.add(new ClassPref(pref0[1], (int) Long
										.parseLong(pref0[2], 16)));
							} else
								pref.add(new ClassPref(pref0[1], Integer
										.parseInt(pref0[2])));
						} catch (NumberFormatException e) {
							// A malformed number drops only that entry.
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						}

					} else if (pref0[0].equals("long")) {
						try {
							pref.add(new ClassPref(pref0[1], Long
									.valueOf(pref0[2]).longValue()));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					} else if (pref0[0].equals("string")) {
						try {
							pref.add(new ClassPref(pref0[1], pref0[2]));
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		String setno;
		for (int i = 1; i < 8; i++) {
			// Flags all seven screens with ischanged 1.
			pref.add(new ClassPref(i + "ischanged", 1));
		}

		if (theme.startsWith("theme_random")) {
			int pos = mPager1.getCurrentItem();
			for (int i = 1; i < 8; i++) {

				// The seven sets from the current page on, wrapping round, as the preview shows
				// them.
				setno = set2.get((pos + i - 1) % set2.size());
				
				// An empty set name leaves that screen's setNo as it was.
				if (setno != null && !setno.equals(""))
					pref.add(new ClassPref(i + "setNo", Long
							.valueOf(setno).longValue()));
			}
		}

		// commit writes synchronously, which is acceptable on this background thread.
		for (int i = 0; i < pref.size(); i++)
			pref.get(i).writeToEditor(editor);

		editor.commit();
	}

	/**
	 * For screens 1 to 7, reads setNo and WallpaperType; when setNo is positive and the type is 0,
	 * loads that set from file and applies it to the screen.
	 */
	public void ReadWallPrefer(ClassWall myWall) {

		int isReinstalledSum = 0;
		SharedPreferences prefs = getSharedPreferences("mywallpaper", MODE_MULTI_PROCESS);
		for (int i = 1; i < 8; i++) {
			try {
				myWall.setNo[i] = prefs.getLong(i + "setNo", 0);
				V.WallpaperType[i] = prefs.getInt(i
						+ "WallpaperType", 0);

				if (myWall.setNo[i] > 0) {
					if (V.WallpaperType[i] == 0) {
						ClassWallpaperSet wset = new ClassWallpaperSet();
						wset.readFromFile(myWall.setNo[i]);
						wset.setWall(this, i, myWall);
					}
					isReinstalledSum++;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void LOG(String msg) {
		Log.e(TAG, msg);
	}

	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView name;
		TextView desc;
		ImageView icon;
		ImageView installed;
		String url_tstore;
		String url_market;
	}

	/**
	 * Parallel lists in which index n describes row n.
	 */
	class ThemeData {
		ArrayList<String> icon = new ArrayList<String>();
		ArrayList<String> name = new ArrayList<String>();
		ArrayList<String> desc = new ArrayList<String>();
		ArrayList<String> url_tstore = new ArrayList<String>();
		ArrayList<String> url_market = new ArrayList<String>();
	}

	/**
	 * List adapter over ThemeData; a resId of 0 means the default row layout.
	 */
	class LazyAdapterNetTheme extends LazyAdapterNet {
		int resId = 0;
		public LazyAdapterNetTheme(Activity a, List<String> items) {
			super(a, items);
		}

		ThemeData theme;

		public void setData(ThemeData webdata) {
			theme = webdata;
		}

		public void setLayout(int id) {
			resId = id;
		}

		public int getCount() {
			// Row count follows icon alone, so the other lists must be at least as long.
			return theme.icon == null ? 0 : theme.icon.size();
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Inflates only when no recycled row is given, using resId when setLayout supplied
			// one.
			if (convertView == null) {
				if (resId == 0)
					convertView = inflater.inflate(
							R.layout.tm_theme3_mylist, null);
				else
					convertView = inflater.inflate(resId, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.logo);
				holder.name = (TextView) convertView.findViewById(R.id.title);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				convertView.setTag(holder);

			}

			else
				holder = (ViewHolder) convertView.getTag();

			try {
				// A bitmap already held by imageLoader is set directly; otherwise DisplayImage is
				// asked to load it into the view.
				Bitmap bm = imageLoader.getImage(theme.icon
						.get(position));
				if (bm != null)
					holder.icon.setImageBitmap(bm);
				else
					imageLoader.DisplayImage(theme.icon.get(position),
							holder.icon);
				holder.name.setText(theme.name.get(position));
				holder.desc.setText(theme.desc.get(position));
				holder.url_tstore = theme.url_tstore.get(position);
				holder.url_market = theme.url_market.get(position);
				
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
