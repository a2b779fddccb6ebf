/*
 * Sets the action bar to tab mode and adds one tab per fragment through addTabs, which subclasses
 * override to change the tabs. Each tab's TabListener creates its fragment on the first selection
 * and afterwards only attaches and detaches it in frameLayout, so a fragment keeps its state while
 * its tab is hidden. getSelected answers FragmentPangEffect's question of which recipients start
 * ticked.
 */
package com.belroria.online;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.util.etc.RecycleUtils;

/**
 * The toss hub that the terms screens open: the Timeline of received and sent tosses and the
 * Effect tab that composes a toss.
 */
public class TM_MyPang_3R extends BaseOnlineActivity implements FragmentPangEffect.OnSendSelectedListener {
	ActionBar bar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tm_mypang_3r);
		bar = getActionBar();
		bar.setTitle(R.string.tab_mypang_title);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setIcon(R.drawable.baricon);
		// The platform's own title view is found by its resource name so it can be recoloured.
		// When the lookup fails the id is 0, findViewById returns null and the default colour
		// stays.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		TextView titleView = (TextView) findViewById(titleId);
		if (titleView != null) titleView.setTextColor(getResources().getColor(R.color.actionbar_title));
		// Tabs are added last, because addTab uses bar.
		addTabs();
	}

	protected void addTabs() {
		addTab(R.string.tab_mypang_timeline, "1", FragmentPangTimeLine.class);
		addTab(R.string.tab_mypang_effect, "2", FragmentPangEffect.class);
	}

	protected void addTab(int title, String tag, Class<? extends Fragment> fragment) {
		// The tag is the fragment's tag in the FragmentManager: "1" for the timeline, "2" for the
		// effect tab.
		bar.addTab(bar.newTab().setText(title).setTabListener(new TabListener(tag, fragment)));
	}

	/** The users ticked when the Effect tab opens: none here. */
	@Override
	public String getSelected() {
		// The empty string means that no recipient is ticked.
		return "";
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up acts like Back.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and clears the drawables of the whole window's view tree.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
	}

	private class TabListener implements ActionBar.TabListener {
		/**
		 * Null until the tab is first selected; after that the same fragment is kept for the life
		 * of the activity.
		 */
		private Fragment mFragment;
		private final String mTag;
		private final Class<? extends Fragment> mClass;

		TabListener(String tag, Class<? extends Fragment> clz) {
			mTag = tag;
			mClass = clz;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// The first selection instantiates the fragment and adds it under its tag; later
			// selections only reattach it.
			if (mFragment == null) {
				mFragment = Fragment.instantiate(TM_MyPang_3R.this, mClass.getName());
				ft.add(R.id.frameLayout, mFragment, mTag);
			} else
				ft.attach(mFragment);
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Detach keeps the fragment in the manager but destroys its view.
			if (mFragment != null)
				ft.detach(mFragment);
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
