/*
 * Hosts a five-tab action-bar screen that swaps fragments into one frame layout, loads saved
 * wallpaper sets when created, and on exit marks the preferences changed and may open the system
 * live-wallpaper chooser. Each tab's TabListener creates its fragment on first selection and
 * afterwards attaches or detaches it, recording selectedTab so the options menu knows when the
 * Done action applies. The My List fragment reports its selection count through onMyListUpdated,
 * which swaps the New and Search items for a Done item; Done or a back press then leaves that
 * mode. The static menu items and multi_delete_mode are shared with the tab listener and stay null
 * or false until onCreateOptionsMenu and a selection set them.
 */
package com.belroria.online;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.belroria.make.MakeMainMenu;
import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.util.etc.RecycleUtils;
import com.belroria.util.kinoclass.ClassWall;
import com.belroria.util.kinoclass.ClassWallpaperSet;
import com.flurry.android.FlurryAgent;

/**
 * Tabs use tags "1" to "5", and selectedTab is parsed back from them, so 4 always means the My
 * List tab.
 */
@SuppressLint("InlinedApi")
public class TM_Home_3R extends BaseOnlineActivity implements FragmentPangMyList.OnMyListUpdateListener{
	ActionBar bar;

	/**
	 * Numeric form of the selected tab's tag; 0 until the first tab is selected.
	 */
	int selectedTab=0;
	ActionBar.Tab tab1, tab2, tab3, tab4, tab5;
	/**
	 * Static and null until onCreateOptionsMenu inflates the menu; onTabSelected catches the
	 * NullPointerException that touching them earlier raises.
	 */
	static MenuItem doneMenuItem, newItem, searchItem;

	/**
	 * True while My List has selected items; set by onMyListUpdated and cleared by Done, a back
	 * press with a selection, or selecting or reselecting tab 4.
	 */
	static boolean multi_delete_mode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.tm_home_3r);		
		// The action bar must be fetched and set to tab mode here, because onCreateFunc adds its
		// tabs to bar; the first tab added becomes selected, so tab 1's fragment is created during
		// onCreate.
		setActionBar();
		onCreateFunc();
		
		// Flurry 
		FlurryAgent.setUserId(""+uniqueUserId);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");  

		//  DISPLAY My Wallpaper ===================================
		ReadWallPrefer(V.myWall);
	}

	private void setActionBar() {
		bar = getActionBar();
		bar.setTitle(R.string.tab_myhome_title);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		bar.setDisplayShowHomeEnabled(true);        // DisplayShowHome = TRUE
		bar.setDisplayShowTitleEnabled(true);

		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);

		bar.setIcon(R.drawable.baricon);

		// Finds the platform's own action-bar title view by resource name; if a device lacks it,
		// findViewById returns null and the title colour is left unchanged.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");  
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null) yourTextView.setTextColor(getResources().getColor(R.color.actionbar_title));        
	}

	protected void onCreateFunc() {     
		// Display  Home: Hot ==============================================
		tab1 = bar.newTab().setText(R.string.tab_home_hot);
		// The tag "1" is both the fragment tag and the value parsed into selectedTab.
		TabListener<FragmentHomeHot> tl1 = new TabListener<FragmentHomeHot>(this, "1", FragmentHomeHot.class);
		tab1.setTabListener(tl1);
		bar.addTab(tab1);
		
		// Display  Home: New ==============================================
		tab2 = bar.newTab().setText(R.string.tab_home_new);
		TabListener<FragmentHomeNew> tl2 = new TabListener<FragmentHomeNew>(this, "2", FragmentHomeNew.class);
		tab2.setTabListener(tl2);
		bar.addTab(tab2);

		// Display  Home: Theme ==============================================
		tab3 = bar.newTab().setText(R.string.tab_home_theme);
		TabListener<FragmentHomeTheme> tl3 = new TabListener<FragmentHomeTheme>(this, "3", FragmentHomeTheme.class);
		tab3.setTabListener(tl3);
		bar.addTab(tab3);

		// My List  ================================
		tab4 = bar.newTab().setText(R.string.tab_mypang_mylist);
		// Tag "4" is the one the Done handler passes to findFragmentByTag to reach the My List
		// fragment.
		TabListener<FragmentPangMyList> tl4 = new TabListener<FragmentPangMyList>(this, "4", FragmentPangMyList.class);
		tab4.setTabListener(tl4);
		bar.addTab(tab4);

		// Channel: games and recommended apps ================================
		tab5 = bar.newTab().setText(R.string.tab_home_channel);
		tab5.setTabListener(new TabListener<FragmentHomeChannel>(this, "5", FragmentHomeChannel.class));
		bar.addTab(tab5);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.make_search, menu);
		newItem = menu.findItem(R.id.action_new);
		searchItem = menu.findItem(R.id.action_search);
		doneMenuItem = menu.findItem(R.id.action_done);
		// Done starts hidden and is shown only when onMyListUpdated reports a count above zero.
		doneMenuItem.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {			
		// MAKE -  Search
		case R.id.action_search:
			START_ACTIVITY(OnlineKinoSearch.class);
			return true;
			
		case R.id.action_new:
			START_ACTIVITY(MakeMainMenu.class);
			return true;
			
		case R.id.action_done:
			// Done only acts while the My List tab is selected; on other tabs it is consumed and
			// ignored.
			if(selectedTab==4){
				multi_delete_mode = false;
				doneMenuItem.setVisible(false);
				newItem.setVisible(true);
				searchItem.setVisible(true);
				FragmentManager fm = getFragmentManager();
				// The delete runs only when the fragment's count is above zero, but the menu,
				// title and mode are reset either way.
				int totalSelectedCount = FragmentPangMyList.lastNumber;
				if(totalSelectedCount>0)
					((FragmentPangMyList)fm.findFragmentByTag("4")).onClick_deletemulti();
				getActionBar().setTitle(R.string.tab_myhome_title);
                myListChanged = true;
			}
			return true;

		case android.R.id.home:  
			onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void onBackPressed() {		
		// A back press first cancels a selection: with at least one item selected it clears the
		// selection flags, zeroes the count, restores the menu and title and redraws the grid
		// without leaving. Only with nothing selected are preferences written and the activity
		// closed.
		if(FragmentPangMyList.lastNumber>=1) {
			for(int i=0; i<FragmentPangMyList.g_number.size(); i++) {
				FragmentPangMyList.g_bool.set(i, false);
			}
			FragmentPangMyList.lastNumber = 0;
			multi_delete_mode = false;
			getActionBar().setTitle(R.string.tab_myhome_title);
			doneMenuItem.setVisible(false);	newItem.setVisible(true); searchItem.setVisible(true);
			V.INVALIDATE(FragmentPangMyList.gridView);
		}
		else {
			WriteWallPrefer();
			super.onBackPressed();
		}	
	}


	// ==== ACTIVITY - LIFE MANAGER ===================================================================================================
    protected void onResume() {
		super.onResume();

		//Flurry - PageView 
		FlurryAgent.onPageView();   
	}

	@Override
	protected void onPause() {
		super.onPause();
		V.appIsRunning = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();	
		
		V.appIsRunning = false;
		
		// Flurry 
		FlurryAgent.onEndSession(this);
		// Runs after super.onDestroy, recursively releasing the view tree's resources before a
		// collection is requested.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}
	

	@Override
	@SuppressLint("ServiceCast")
	protected void saveBeforeFinish() {
		// API level 16 is where ACTION_CHANGE_LIVE_WALLPAPER exists; older releases fall back to
		// the generic live-wallpaper chooser.
		if(V.ANDROID_VERSION>=16)
			saveBeforeFinish_API16();
		else saveBeforeFinish_API8();		
	}

	@SuppressLint("ServiceCast")
	protected void saveBeforeFinish_API8() {
		// Resets shared state so a later launch starts over, and writes preferences before
		// V.removeAllV clears the shared values.
		V.firstTimeCreate=0;
		V.readWallPreferOnce = false;
		
		WriteWallPrefer();
		V.removeAllV(); System.gc();		
		V.mAnimatedThumbDownFlag=0;
		V.lowBattery=false;

		WallpaperManager wp = (WallpaperManager) getSystemService(WALLPAPER_SERVICE);
		WallpaperInfo winfo = wp.getWallpaperInfo();
		String pack="";		
		if (winfo!= null) pack = winfo.getPackageName();		
		// The chooser opens when no live wallpaper is active or another package's is; for example,
		// with a static wallpaper winfo is null, pack stays "" and the chooser starts.
		if ( (pack==null) || pack.equals("") || !pack.equals(V.AppPackageName) ) {
			Intent chooserIntent = new Intent();
			chooserIntent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
			startActivity(chooserIntent);
		}
		finish();
	}


	@SuppressLint("ServiceCast")
	protected void saveBeforeFinish_API16() {
		V.firstTimeCreate=0;
		V.readWallPreferOnce = false;		
		WriteWallPrefer();
		V.removeAllV(); System.gc();	
		V.mAnimatedThumbDownFlag=0;
		V.lowBattery=false;

		WallpaperManager wp = (WallpaperManager) getSystemService(WALLPAPER_SERVICE);
		WallpaperInfo winfo = wp.getWallpaperInfo();
		String pack="";			
		if (winfo!= null) pack = winfo.getPackageName();
		if ( (pack==null) || pack.equals("") || !pack.equals(V.AppPackageName) ) {			
			// Names this app's wallpaper service class directly, so the system preview opens on it
			// rather than on a list.
			ComponentName component = new ComponentName(getPackageName(), getPackageName() + ".MyWallpaperService6_1");
							
			Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,component);
			startActivityForResult(intent,101);						
		}
		// finish runs whether or not a chooser was launched.
		finish();
	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here: preferences are written and the activity finishes.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			WriteWallPrefer();
			finish();
			return false;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Any message sent to this handler shows the exit dialog; its contents are ignored.
	 */
	Handler exitAskDialogHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			exitAskDialog();
			return true;
		}
	});

	public void exitAskDialog() {
		exitWithoutRecommendKaKaoTalk(); 
	}

	AlertDialog.Builder alert = null;

	public void exitWithoutRecommendKaKaoTalk() {
		foundKinoIsLiveWallpaper();				

		Resources res = getResources();

		String exitMsg = getStr(R.string.QuitKino);
		getStr(R.string.PleaseselectToss16);
		String okstr = getStr(R.string.Exit);
		String notokstr = getStr(R.string.Cancel);
		// The positive button runs saveBeforeFinish, which picks the path for the running API
		// level; the negative button only dismisses the dialog.
		alert = new AlertDialog.Builder(this).setMessage(exitMsg);	
		alert.setPositiveButton(okstr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {		
				saveBeforeFinish();
			}
		}).setNegativeButton(notokstr, new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		}).show();					
	}

	@SuppressLint("ServiceCast")
	private boolean foundKinoIsLiveWallpaper() {		
		// True only when the active live wallpaper's package equals V.AppPackageName; with a
		// static wallpaper winfo is null, pack stays "" and the result is false.
		boolean isLive=false;
		Context appContext = getApplicationContext();
		WallpaperManager wp = (WallpaperManager) appContext.getSystemService(WALLPAPER_SERVICE);
		WallpaperInfo winfo = wp.getWallpaperInfo();
		String pack="";		
		if (winfo!= null) pack = winfo.getPackageName();
		isLive = pack.equals(V.AppPackageName);	
		return isLive;
	}


	
	public void ReadWallPrefer(ClassWall myWall) {
		// Opens the same "mywallpaper" file in the same mode that WriteWallPrefer uses.
		SharedPreferences prefs = getSharedPreferences("mywallpaper", MODE_MULTI_PROCESS);
		// Slots 1 to 7 read keys such as "3setNo" and "3WallpaperType"; a set number of 0 marks an
		// empty slot and loads nothing. A NullPointerException is caught per slot, so one failing
		// slot doesn't stop the rest.
		for(int i=1; i<=7; i++) {
			try {
				myWall.setNo[i] = prefs.getLong((i)+"setNo", 0);			
				V.WallpaperType[i] = prefs.getInt((i)+"WallpaperType",0);
				if(myWall.setNo[i]>0) {
					ClassWallpaperSet wset = new ClassWallpaperSet();
					wset.readFromFile(myWall.setNo[i]);
					wset.setWall(this,i,myWall);
				}
			}catch(NullPointerException k) {
				k.printStackTrace();
			}
		}
	}

	@Override
	void WriteWallPrefer() {
		try {
			// With bgColorType 0 nothing is written and a toast is shown instead.
			if(V.bgColorType!=0) {
				SharedPreferences prefs = getSharedPreferences("mywallpaper", MODE_MULTI_PROCESS);
				SharedPreferences.Editor editor = prefs.edit();
				// Flags all seven slots with "ischanged" = 1 and commits synchronously before
				// V.WallpaperUpdated is set.
				for(int i=7; i>=1; i--) {
					editor.putInt((i)+"ischanged",1);
				}	
				editor.commit();		
				V.WallpaperUpdated = 1;
			}	
			else {
				showToast(R.string.QuitwithoutsavingData);				
			}

		} catch(NullPointerException k) {
			k.printStackTrace();
		}
	}
	/**
	 * Static flag raised after a Done on the My List tab.
	 */
	public static boolean myListChanged = false;

	@Override
	public void onMyListUpdated(int selectedCount) {
		// A count above zero enters multi-delete mode, showing Done and hiding New and Search;
		// zero leaves it and also restores the title.
		if ( selectedCount > 0 ){
			multi_delete_mode = true;
			multi_delete_mode = true;
			doneMenuItem.setVisible(true);	
			newItem.setVisible(false);			
			searchItem.setVisible(false);	        
		}
		else {
			multi_delete_mode = false;
			doneMenuItem.setVisible(false);	
			newItem.setVisible(true);			
			searchItem.setVisible(true);

			getActionBar().setTitle(R.string.tab_myhome_title);
		}

	}



	/**
	 * One instance per tab; it keeps its own fragment across selections so the fragment is created
	 * only once.
	 */
	private class TabListener<T extends Fragment> implements ActionBar.TabListener {
		private Fragment mFragment;
		private final Activity mActivity;
		private final String mTag;
		private final Class<T> mClass;

		/**
		 * Constructor used each time a new tab is created.
		 * @param activity  The host Activity, used to instantiate the fragment
		 * @param tag       The identifier tag for the fragment
		 * @param clz       The fragment's Class, used to instantiate the fragment
		 */
		public TabListener(Activity activity, String tag, Class<T> clz) {
			mActivity = activity;
			mTag = tag;
			mClass = clz;
		}

		/* The following are each of the ActionBar.TabListener callbacks */
		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// First selection instantiates the fragment by class name and adds it under the tab's
			// tag; later selections reattach the same instance.
			if (mFragment == null) {
				mFragment = Fragment.instantiate(mActivity, mClass.getName());
				FrameLayout layout = (FrameLayout)mActivity.findViewById(R.id.frameLayout);
				ft.add(R.id.frameLayout, mFragment, mTag);
			}
			else
				ft.attach(mFragment);
			// For example the tag "4" gives 4, the value the Done handler and back logic check
			// for.
			selectedTab = Integer.valueOf(mTag);
			try {
				// Both branches hide Done and show New and Search; tab 4 also clears multi-delete
				// mode, while other tabs restore the title.
				if(selectedTab==4) {
					multi_delete_mode = false;
					doneMenuItem.setVisible(false); newItem.setVisible(true); searchItem.setVisible(true);
				}
				else if (selectedTab != 4)  {
					bar.setTitle(R.string.tab_myhome_title);
					doneMenuItem.setVisible(false); newItem.setVisible(true); searchItem.setVisible(true);
				}
			} catch(NullPointerException k) {
				k.printStackTrace();
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment != null) {
				// Detaching rather than removing keeps the fragment in the manager so
				// onTabSelected can reattach it.
				ft.detach(mFragment);
			}
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Reselecting a tab restores the normal menu, and on tab 4 also leaves multi-delete
			// mode.
			if(selectedTab==4) {
				multi_delete_mode = false;
				doneMenuItem.setVisible(false); newItem.setVisible(true); searchItem.setVisible(true);
			}
			else if ( selectedTab != 4 ) {
				doneMenuItem.setVisible(false); newItem.setVisible(true); searchItem.setVisible(true);
			}
		}
	}

	/**
	 * Last submitted search text; empty until a query is submitted.
	 */
	String qString="";

	/**
	 * On submit it collapses the search view, clears its focus, stores the query with null turned
	 * into "", and shows it as a toast; returning false from onQueryTextChange leaves each
	 * keystroke to the view's default handling.
	 */
	private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		@Override
		public boolean onQueryTextSubmit(String query) {
			searchItem.collapseActionView();
			SearchView searchView = (SearchView) searchItem.getActionView();
			searchView.clearFocus();
			qString = query;
			if(qString==null) qString = "";
			showToast(qString);	
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			return false;
		}

	};
}
