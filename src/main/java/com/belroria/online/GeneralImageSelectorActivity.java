/*
 * An activity that posts the "name" extra to the server and builds one action bar tab per
 * directory listed in the reply. Each tab's TabListener creates a FragmentGeneralImageSelector on
 * first selection and records the tab's index in selectedTab. getArrayListData serves the image
 * URL list for that tab, and imageSelected ends the activity with the chosen URL. If the extra is
 * missing, the activity finishes before any request is made.
 */
package com.belroria.online;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.util.etc.RecycleUtils;
import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.interfaces.OnGetArrayData;
import com.belroria.util.interfaces.OnImageSelected;
import com.belroria.util.networkbitmap.PostURL;
import com.belroria.util.view.GalleryGridView;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows images loaded from the server in action bar tabs, one tab per directory.
 * The selected image URL is returned to the caller as "imagePath".
 */

@SuppressLint("InlinedApi")
public class GeneralImageSelectorActivity extends BaseOnlineActivity implements
		View.OnClickListener, OnGetArrayData, OnImageSelected {
	public JSONPOST j;
	ActionBar bar;
	String name;
	String[] tabnames;
	ActionBar.Tab[] tabs;
	/**
	 * Index of the most recently selected tab; getArrayListData uses it to choose the list.
	 */
	int selectedTab = 0;
	/**
	 * icons[i] holds the full image URLs of tab i; it is filled only in onPostExecute.
	 */
	ArrayList<String> icons[];
	GalleryGridView galleryGrid;

	static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generalimageselectoractivity);
		// The action bar must be set up before the request starts, because onPostExecute adds tabs
		// to bar.
		setActionBar();
		onCreateFunc();
		setClick();
		// Starts the analytics session that onDestroy ends.
		FlurryAgent.setUserId(""+uniqueUserId);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	private void onCreateFunc() {
		Intent i = getIntent();
		try {
			// A missing extras bundle or a missing "name" throws here, and the activity finishes
			// without sending the request.
			name = i.getExtras().getString("name").toString();
		} catch (NullPointerException e) {
			e.printStackTrace();
			finish(); return;
		}
		String URL = "http://api.example/effect/menu.php";
		HashMap<String, String> hMap = new HashMap<String, String>();
		hMap.put("name", name);
		PostOnlineTabs task = new PostOnlineTabs(URL, hMap);
		task.execute();
	}

	protected void setActionBar() {
		bar = getActionBar();
		bar.setTitle(R.string.bar_selectimage);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setIcon(R.drawable.baricon);

		// Finds the platform's action bar title view by resource name; it may not exist, hence the
		// null check.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title",
				"id", "android");
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null) yourTextView.setTextColor(getResources().getColor(
				R.color.actionbar_title));
	}

	private void setClick() {
	}

	/**
	 * The tag is the tab's index as a string, so Integer.valueOf(mTag) gives the position in
	 * icons.
	 */
	private class TabListener<T extends Fragment> implements ActionBar.TabListener {
		private Fragment mFragment;
		private final Activity mActivity;
		private final String mTag;
		private final Class<T> mClass;

		public TabListener(Activity activity, String tag, Class<T> clz) {
			mActivity = activity;
			mTag = tag;
			mClass = clz;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// The fragment is created and added on first selection only; later selections reattach
			// the same instance.
			if (mFragment == null) {
				mFragment = Fragment.instantiate(mActivity, mClass.getName());
				FrameLayout frameLayout = (FrameLayout) mActivity.findViewById(R.id.frameLayout);
				ft.add(R.id.frameLayout, mFragment, mTag);
			} else
				ft.attach(mFragment);
			// From here on, getArrayListData returns this tab's list.
			selectedTab = Integer.valueOf(mTag);
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Detaching keeps the fragment instance so that the next selection can reattach it.
			if (mFragment != null)
				ft.detach(mFragment);
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home/up button acts like the back button.
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the app-wide running flag, ends the analytics session and recycles the whole view
		// tree.
		V.appIsRunning = false;
		FlurryAgent.onEndSession(this);
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
	}

	@Override
	public void imageSelected(String imagePath) {
		Intent data = new Intent();
		data.putExtra("imagePath", imagePath);
		// The caller receives the chosen URL under "imagePath" with RESULT_OK.
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public ArrayList<String> getArrayListData() {
		// Valid only after the tabs are built, since icons is assigned in onPostExecute.
		return icons[selectedTab];
	}

	protected class PostOnlineTabs extends PostURL {
		public PostOnlineTabs(String URL, HashMap<String, String> hMap) {
			super(URL, hMap);
		}

		@Override
		protected void onPostExecute(String loadedData) {
			// "ERROR;NETWORK" is tested first because it also contains "ERROR;".
			if (loadedData.contains("ERROR;NETWORK"))
				showToast(R.string.Pleasetryagain);
			else if (loadedData.contains("ERROR;"))
				showToast(R.string.LastrecordfromServer);
			else {
				j = new JSONPOST(loadedData);
				String baseurl = j.getString("baseurl");
				int count_dir = j.getInt("dir", "count");
				// A count of zero or less adds no tabs.
				if (count_dir <= 0)
					return;
				tabnames = new String[count_dir];
				tabs = new ActionBar.Tab[count_dir];
				icons = new ArrayList[count_dir];
				// One tab per directory, each holding the URLs of its images
				for (int i = 0; i < tabnames.length; i++) {
					// The reply maps "dir" to the keys "0", "1", … holding directory names, and
					// each directory maps its own numbered keys to file names plus a "count"; for
					// example, base B, directory d and file f.png give B/d/f.png.
					String dir = j.getString("dir", i + "");
					int count = j.getInt(dir, "count");
					tabnames[i] = dir;
					tabs[i] = bar.newTab().setText(tabnames[i]);
					icons[i] = new ArrayList<String>();
					for (int k = 0; k < count; k++)
						icons[i].add(baseurl + "/" + dir + "/"
								+ j.getString(dir, k + ""));

					TabListener<FragmentGeneralImageSelector> tl = new TabListener<FragmentGeneralImageSelector>(GeneralImageSelectorActivity.this,
							i + "", FragmentGeneralImageSelector.class);
					tabs[i].setTabListener(tl);
					bar.addTab(tabs[i]);
				}
			}
		}
	}
}
