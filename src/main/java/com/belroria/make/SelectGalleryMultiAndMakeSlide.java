/*
 * Lets the user tap images in order to build a numbered multi-selection, then sends the ordered
 * thumbnails and image URLs to MakeSlide. g_bool and g_number hold each item's checked flag and
 * 1-based order, and lastNumber holds how many are picked; every select, deselect or back press
 * keeps these three in step. Gallery items are toggled at once on the UI thread. Search results
 * are toggled in an AsyncTask so an http URL can be checked for existence first. The done item
 * shows and search hides only while more than one image is picked.
 */
package com.belroria.make;

import android.app.ActionBar;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.util.networkbitmap.VLib;

import java.util.ArrayList;

public class SelectGalleryMultiAndMakeSlide extends SelectGalleryAndMakeJpg 
implements View.OnClickListener
{
	/**
	 * Set in onCreateOptionsMenu and shown or hidden by the selection handlers, so the menu must
	 * be created before the first tap is handled.
	 */
	MenuItem doneMenuItem;
	
@Override
	protected void setActionBar() {
		ActionBar bar = getActionBar();
		// 레이아웃 구성
		bar.setTitle(R.string.bar_selectimages);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setIcon(R.drawable.baricon);
        // The platform's own action bar title view is found by its resource name; the null check
        // skips recoloring when that lookup finds no view.
        int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		TextView yourTextView = (TextView)findViewById(titleId);
		if (yourTextView != null) yourTextView.setTextColor(getResources().getColor(R.color.actionbar_title));
	}

@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_done:
			ArrayList<String> thumbList = new ArrayList<String>();
			ArrayList<String> urlList = new ArrayList<String>();
			int i;
			// Pre-sizes both lists to lastNumber empty entries so that set() can place each item
			// at its selection slot in any order.
			for (i=0; i<lastNumber; i++)
			{
				thumbList.add("");
				urlList.add("");
			}
			// An item numbered k goes to index k-1; for example g_number [0,2,1] puts the third
			// item first and the second item second, and the unnumbered first item is left out.
			for (i=0; (i<g_number.size()); i++) 
			{
				if ( g_number.get(i) > 0 )
				{
					if ( isTypeGallery )
					{
						thumbList.set(g_number.get(i)-1, gal_thumb.get(i));
						urlList.set(g_number.get(i)-1, gal_url.get(i));
					}
					else
					{
						thumbList.set(g_number.get(i)-1, g_thumb.get(i));
						urlList.set(g_number.get(i)-1, g_url.get(i));
					}
				}
			}
			Intent intent = new Intent(this, MakeSlide.class);
			intent.putExtra("isTypeGallery", isTypeGallery);
			intent.putStringArrayListExtra("thumbList", thumbList);
			intent.putStringArrayListExtra("imageList", urlList);
			if (!isTypeGallery)
				intent.putExtra("searchText", qString);
			startActivity(intent);
			break;
		}
		return true;
	}

@Override
	protected void setClick() {
		
	}

@Override
	public void onClick(View v) {
		
	}

@Override
public void onBackPressed() {
	// With more than one image picked, back clears the whole selection and stays on screen; with
	// one or none it falls through to the normal back behavior.
	if ( lastNumber > 1 )
	{
		for (int i=0; i<g_number.size(); i++) 
		{
			g_bool.set(i, false);
			g_number.set(i, 0);
		}
		lastNumber = 0;
		doneMenuItem.setVisible(false);
		searchItem.setVisible(true);
		V.INVALIDATE(g);
	}
	else
		super.onBackPressed();
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	getMenuInflater().inflate(R.menu.google_done, menu);
	
	// The search view is wired only on SDK 13 and up; below that searchItem is not assigned here.
	if (Build.VERSION.SDK_INT >= 13) {
		searchItem = menu.findItem(R.id.action_google_search);
		SearchView mSearchView = (SearchView) searchItem.getActionView();
		mSearchView.setQueryHint(getResources().getText(R.string.action_google_search));
		mSearchView.setOnQueryTextListener(queryTextListener);
		mSearchView.setIconified(true);
		
        SearchManager searchManager =
               (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
             SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
             mSearchView.setSearchableInfo(info);
        } 

		mSearchView.setIconifiedByDefault(true);
	}
    
	doneMenuItem = menu.findItem(R.id.action_done);
	// Starts hidden because nothing is picked yet.
	doneMenuItem.setVisible(false);
        return true;
}

@Override
	protected void onItemClick_SelectImage(int no, View view) 
	{
		// 체크
		if ( isTypeGallery )
		{
				if ( g_bool.get(no).booleanValue() == true )
				{
					// Removing an item shifts every higher number down by one, keeping the numbers
					// 1..n with no gap; for example removing number 2 of 1,2,3 turns 3 into 2 and
					// lastNumber into 2.
					int curNumber = g_number.get(no).intValue(); 
					for (int i=0; i<g_number.size(); i++) 
					{
						if ( g_number.get(i) > curNumber )
							g_number.set(i, g_number.get(i)-1);
					}
					g_bool.set(no, false);
					g_number.set(no, 0);
					lastNumber--;
				}
				else
				{
					g_bool.set(no, true);
					// A new pick always takes the next number after the current count.
					g_number.set(no, ++lastNumber);
					
				}
				// Done needs at least two images, so one pick still shows search.
				if ( lastNumber > 1 )
				{
					doneMenuItem.setVisible(true);
					searchItem.setVisible(false);
				}
				else
				{
					doneMenuItem.setVisible(false);
					searchItem.setVisible(true);
				}
				
				V.INVALIDATE(g);
		}
		else
		{
			new AsyncTask<Void, Void, Void>() {
				
				// Set true at the start of the background work, so only a failed remote check on a
				// new pick leaves it false; deselects and non-http paths keep it true.
				boolean urlExists = false;
				protected Void doInBackground(Void... arg0) 
				{
					urlExists = true;
					
					if ( g_bool.get(no).booleanValue() == true )
					{
						int curNumber = g_number.get(no).intValue(); 
						for (int i=0; i<g_number.size(); i++) 
						{
							if ( g_number.get(i) > curNumber )
								g_number.set(i, g_number.get(i)-1);
						}
						g_bool.set(no, false);
						g_number.set(no, 0);
						lastNumber--;
					}
					else
					{
						// Only http URLs are probed over the network; other paths are selected
						// without a check.
						if ( g_url.get(no).startsWith("http") )
						{
							urlExists = isUrlExists(g_url.get(no));
							if ( urlExists == true )
							{
								g_bool.set(no, true);
								g_number.set(no, ++lastNumber);
							}
						}
						else
						{
							g_bool.set(no, true);
							g_number.set(no, ++lastNumber);
						}
					}

					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
			    	
			    	// When the probe fails, only a toast is shown, because the selection state was
			    	// left unchanged in the background step.
			    	if ( urlExists == false )
			    	{
			    		showToast("No file exists");
			    	}
			    	else
			    	{
						if ( lastNumber > 1 )
						{
							doneMenuItem.setVisible(true);
							searchItem.setVisible(false);
						}
						else
						{
							doneMenuItem.setVisible(false);
							searchItem.setVisible(true);
						}
						
						V.INVALIDATE(g);
			    	}
				}
			}.execute();
		}
	}
	
	private boolean isUrlExists(String url)
	{
		return VLib.isUrlExists(url);
	}
}
