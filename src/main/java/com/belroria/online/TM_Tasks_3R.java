/*
 * Hosts a three-tab screen for one saved wallpaper set, picked by the setno extra. The tabs send
 * the set privately to chosen users, upload it publicly, or pick a home screen for it. Each tab's
 * fragment reports its form through OnZapChanged or OnUploadChanged, and the activity keeps the
 * latest values in fields. When done is pressed, tabSelected (kept current by the tab listeners)
 * decides which stored state is checked and which UploaderNet call gets the set read back from
 * disk. A screen tile click instead writes the set as that screen's wallpaper.
 */
package com.belroria.online;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.mywallpaper.VNet;
import com.belroria.util.etc.RecycleUtils;
import com.belroria.util.kinoclass.ClassWallpaperSet;
import com.belroria.util.networkbitmap.UploaderNet;
import com.flurry.android.FlurryAgent;

@SuppressLint("InlinedApi")
public class TM_Tasks_3R extends BaseOnlineActivity implements View.OnClickListener, FragmentTasksUpload.OnUploadMessageListener, FragmentTasksZap.OnZapMessageListener {

	ActionBar.Tab tab1, tab2, tab3;
	/**
	 * Identifies the wallpaper set and also forms its folder path V.path1 + "/set/" + setno. Zero
	 * means none was passed, and onCreate then closes the activity.
	 */
	long setno = 0;
	static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
	String searchText = null;
	String imagePath = null;
	/**
	 * 0 for the zap tab, 1 for upload and 2 for screen selection. It starts at 0, which matches
	 * the first tab added.
	 */
	int tabSelected = 0;

	// Upload
	String subject;
	/**
	 * One flag per category as reported by the upload fragment. The array is kept by reference,
	 * not copied.
	 */
	boolean[] categoryTag_isSelected;
	String tag;
	/**
	 * An upload is refused with errorMessage until the upload fragment reports its form complete.
	 */
	boolean isCompleted;
	String errorMessage;
	UploaderNet uploaderNet;
	VNet.DoSetUpload uploadSetThread;
	// zap: its own state, so that a complete upload form does not send a zap, nor the reverse
	String userSelected;
	String zapSubject;
	boolean zapCompleted;
	String zapErrorMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.tm_tasks_3r);
		setActionBar();
		setClick();
		uploaderNet = new UploaderNet(this);
		// Message for a done press before the upload fragment has reported any state;
		// OnUploadChanged replaces it.
		errorMessage = "제목을 입력해 주세요";
		// Same role for the zap tab, replaced by OnZapChanged.
		zapErrorMessage = getString(R.string.selectAddressee);

		Intent intentFrom = getIntent();
		// Each extra is read in its own try. A null extras bundle throws the caught exception and
		// gives that value's default. A bundle that merely lacks a key yields 0 or null instead.
		try {
			setno = intentFrom.getExtras().getLong("setno");
		} catch (NullPointerException npe) {
			setno = 0;
		}
		try {
			searchText = intentFrom.getExtras().getString("searchText");
		} catch (NullPointerException npe) {
			searchText = "";
		}
		try {
			imagePath = intentFrom.getExtras().getString("imagePath");
		} catch (NullPointerException npe) {
			imagePath = "";
		}
		// if we have no data to display, then finish
		if (setno == 0) {
			showToast("Error");
			finish();
		}

		FlurryAgent.setUserId("" + uniqueUserId);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	protected void setActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.tab_tasks_title);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.baricon);

		// Looks up the platform's own action bar title view by resource name. When there is no
		// such id or view, the lookup gives 0 or null and the color is simply not applied.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null) yourTextView.setTextColor(getResources().getColor(R.color.actionbar_title));

		tab1 = actionBar.newTab().setText(R.string.tab_tasks_buddypang);
		tab2 = actionBar.newTab().setText(R.string.tab_tasks_upload);
		tab3 = actionBar.newTab().setText(R.string.tab_tasks_selectscreenno);

		// Each tag names its fragment and is also the key onTabSelected maps to tabSelected, so
		// these strings must match the cases there.
		TabListener<FragmentTasksZap> tl1 = new TabListener<FragmentTasksZap>(this, "zap", FragmentTasksZap.class);
		TabListener<FragmentTasksUpload> tl2 = new TabListener<FragmentTasksUpload>(this, "upload", FragmentTasksUpload.class);
		TabListener<FragmentTasksSelectScreenNo> tl3 = new TabListener<FragmentTasksSelectScreenNo>(this, "selectscreenno", FragmentTasksSelectScreenNo.class);
		tab1.setTabListener(tl1);
		tab2.setTabListener(tl2);
		tab3.setTabListener(tl3);

		// The order of adding fixes the tab positions: zap, upload, then screen number.
		actionBar.addTab(tab1);
		actionBar.addTab(tab2);
		actionBar.addTab(tab3);
	}

	/**
	 * A TabListener receives event callbacks from the action bar as tabs are deselected, selected, and reselected. A TabListener is responsible for creating the respective Fragments as the user selects
	 * the associated tabs. This implementation of {@code ActionBar.TabListener} is generic and can be used with any fragment subclass by passing the appropriate fragment class to the constructor. As
	 * tabs are selected, an instance of the specified fragment class is created and attached to the activity content using {@code FragmentTransaction#add(int, Fragment, String)}. When a tab is
	 * deselected, any attached fragment is detached from the UI using {@code FragmentTransaction#detach(Fragment)}.
	 */
	private class TabListener<T extends Fragment> implements ActionBar.TabListener {
		/**
		 * Created on first selection and reused afterwards, so a tab's fragment keeps its state
		 * across tab switches.
		 */
		private Fragment mFragment;
		private final Activity mActivity;
		private final String mTag;
		private final Class<T> mClass;

		/**
		 * Constructor used each time a new tab is created.
		 *
		 * @param activity	The {@link android.app.Activity} that hosts the {@link Fragment}; used to
		 *                  instantiate the fragment
		 * @param tag		The identifier tag for the fragment
		 * @param clz	   The fragment's Class, used to instantiate the fragment
		 */
		public TabListener(Activity activity, String tag, Class<T> clz) {
			mActivity = activity;
			mTag = tag;
			mClass = clz;
		}

		/* The following are each of the ActionBar.TabListener callbacks */

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Check if the fragment is already initialized
			if (mFragment == null) {
				// If not, instantiate and add it to the activity
				mFragment = Fragment.instantiate(mActivity, mClass.getName());
				// The fragment is placed in the activity's content container under mTag, so later
				// selections only attach it again instead of recreating it.
				ft.add(android.R.id.content, mFragment, mTag);
			} else {
				// If it exists, simply attach it in order to show it
				ft.attach(mFragment);
			}
			// set selected tab id
			try {
				// Maps the tag to the index that onOptionsItemSelected branches on; an unknown tag
				// leaves tabSelected unchanged.
				switch (mTag) {
				case "upload":
					tabSelected = 1;
					break;
				case "zap":
					tabSelected = 0;
					break;
				case "selectscreenno":
					tabSelected = 2;
					break;
				}
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Null only if this tab was never selected, in which case nothing of it is attached.
			if (mFragment != null) {
				// Detach the fragment, because another one is being attached
				ft.detach(mFragment);
			}
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// User selected the already selected tab. Usually do nothing.
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;

		case R.id.action_done:
			final ActionBar bar = getActionBar();
			bar.getSelectedTab();
			// Only the selected tab's state is checked, so a complete form on a hidden tab is
			// never sent.
			if (tabSelected == 0) {
				if (!zapCompleted) {
					showToast(zapErrorMessage);
				} else {
					// perform zap
					saveRecentPang(userSelected);
					// The set's JPG path, thumbnail, PNG option and clip path are read from the
					// set's file, then passed on with the subject and the chosen users.
					ClassWallpaperSet wset = new ClassWallpaperSet();
					wset.readFromFile(setno);
					uploaderNet.setUploadPrivate(V.path1 + "/set/" + setno, wset.JPGPath, wset.thumb, wset.bPNGoption, wset.clipPath, zapSubject, userSelected);

					// set is dismissed
					finish();
				}
			} else if (tabSelected == 1) {
				if (!isCompleted) {
					showToast(errorMessage);
				} else {
					// perform upload
					ClassWallpaperSet wset = new ClassWallpaperSet();
					wset.readFromFile(setno);
					// A public upload also carries the tag text and the category flags. The
					// activity finishes right after handing the job to uploaderNet.
					uploaderNet.setUpload(V.path1 + "/set/" + setno, wset.JPGPath, wset.thumb, wset.bPNGoption, wset.clipPath, subject, tag, categoryTag_isSelected);

					// set is dismissed
					finish();
				}
			} else { // tabSelected==2:
				// The screen selection tab has nothing to submit, so done just closes.
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setClick() {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FlurryAgent.onPageView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on pause and again on destroy.
		V.appIsRunning = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		V.appIsRunning = false;

		FlurryAgent.onEndSession(this);

		// Recycles the resources of the whole view tree before hinting a garbage collection.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}

	@Override
	public void onClick(View v) {
		int screenno = 1;
		// Tiles imageView1 to imageView7 map to screens 1 to 7, and any other view returns without
		// writing anything. Example: imageView4 stores set setno as the wallpaper of screen 4.
		switch (v.getId()) {
			case R.id.imageView1:
				screenno = 1;
				break;
			case R.id.imageView2:
				screenno = 2;
				break;
			case R.id.imageView3:
				screenno = 3;
				break;
			case R.id.imageView4:
				screenno = 4;
				break;
			case R.id.imageView5:
				screenno = 5;
				break;
			case R.id.imageView6:
				screenno = 6;
				break;
			case R.id.imageView7:
				screenno = 7;
				break;
			default:
				return;
		}
		if (screenno >= 1 && screenno < 8) {
			// set wallpaper
			VNet.writeWallpreferAsKino(getApplicationContext(), screenno, setno);
			saveBeforeFinish();
		}
	}

	////// FragmentTasksUpload Interface //////////////////

	@Override
	public void OnUploadChanged(boolean _isCompleted, String _subject, String _tag, boolean[] _categoryTag_isSelected, String _errorMessage) {
		// Called by the upload fragment whenever its form changes. Only the latest report is kept,
		// and it is read when done is pressed.
		isCompleted = _isCompleted;
		subject = _subject;
		tag = _tag;
		categoryTag_isSelected = _categoryTag_isSelected;
		errorMessage = _errorMessage;
	}

	@Override
	public void OnZapChanged(boolean _isCompleted, String _subject, String _userSelected, String _errorMessage) {
		// The zap fragment's counterpart: recipients, subject and completeness are overwritten on
		// each report.
		zapCompleted = _isCompleted;
		zapSubject = _subject;
		userSelected = _userSelected;
		zapErrorMessage = _errorMessage;
	}

	/**
	 * Resolves a string resource through the given context rather than this activity.
	 */
	public String getStr(Context context, int rid) {
		return context.getResources().getString(rid);
	}
}
