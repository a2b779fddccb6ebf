/*
 * Lets the user pick a picture, either from the device's images or from paged remote search
 * results, and then hands its path to MakeJpg. onCreate starts in gallery mode;
 * switchGalleryGoogle swaps the layout, reinstalls the action bar and rebuilds the grid wiring,
 * and submitting a search query switches to search mode and loads the first page. In gallery mode
 * a background task fills gal_thumb, gal_url and gal_size from a MediaStore query, and
 * GalleryThumbAdapter draws them. In search mode each PostURL request appends thumb and url pairs
 * to g_thumb and g_url, and idling at the end of the loaded items requests the next page. g_bool
 * and g_number are per-position badge lists that both adapters read, so they must be at least as
 * long as the list being shown.
 */
package com.belroria.make;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.belroria.googlekino.Vgoogle;
import com.belroria.mywallpaper.BaseActivity;
import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.util.etc.RecycleUtils;
import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.lazyadapter.LazyAdapterLocalThumb;
import com.belroria.util.lazyadapter.LazyAdapterNet;
import com.belroria.util.networkbitmap.PostURL;
import com.belroria.util.view.ImageViewThumbSquare;
import com.belroria.util.view.TextViewThumbSquare;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectGalleryAndMakeJpg extends BaseActivity  implements OnClickListener , OnTouchListener {

	/**
	 * True means device-image mode and false means search mode; onDestroy reads it to decide which
	 * lists and adapter to release.
	 */
	public boolean isTypeGallery = true;
	/**
	 * Passed to the GalleryThumbAdapter constructor; nothing in this class changes it from false.
	 */
	public boolean isTypeVideo = false;
	
	GridView g;

	//Gallery or Storage(ImageLoader)
	LazyAdapterLocalThumb imageAdapterThumb;
	LazyAdapterNet imageAdapterGoogle = null;
	
	/**
	 * These four lists are indexed by grid position: g_thumb is the search adapter's data, g_url
	 * holds the full image or ad entry, g_bool says whether a badge is shown, and g_number holds
	 * the badge text.
	 */
	ArrayList<String> g_thumb = new ArrayList<String>();
	ArrayList<String> g_url = new ArrayList<String>();
	ArrayList<Boolean> g_bool = new ArrayList<Boolean>();
	ArrayList<Integer> g_number = new ArrayList<Integer>();
	int lastNumber = 0;
	
	String googlepath1 = Vgoogle.googlepath1;
	// ad
	final String sGOOGLE_AD = "GOOGLE_AD";
	/**
	 * An entry in g_url that starts with the ad prefix is an ad; sGOOGLE_AD is stripped from it to
	 * get the link, and sGOOGLE_AD2 is the type tag logged when it is clicked.
	 */
	final String sGOOGLE_AD2 = "GOOGLE_AD2";
	String pathSearch1 = "http://search.example/snoopy";
	/**
	 * Endpoint that receives each search page request posted by loadAllListViewAndAdapterGoogle.
	 */
	String URLView1 = pathSearch1 + "/google_json.php";
	/**
	 * When set, this replaces the default grid background after a search that yields nothing.
	 */
	BitmapDrawable ad_image_kino = null;
	String adimage;
	/**
	 * Tapping the empty search grid opens this link; an empty string disables the tap action.
	 */
	String ad_image_link = "";
	MenuItem searchItem;
	String qString = "";
	/**
	 * Read from the "search_option" extra and appended unencoded after the encoded query text.
	 */
	String searchOption = "";  // submenu	
	int firstVisibleNo = 0;
	int firstVisibleCount = 0;
	/**
	 * Becomes false once a page returns fewer than 20 items, which blocks further paging until a
	 * new search resets it in onPreExecute.
	 */
	boolean VIEW_LIST_OK = true;
	/**
	 * Start offset of the latest requested page; it advances by limitsize each time the user idles
	 * at the end of the loaded items.
	 */
	int limit1 = 0;
	int limitsize = 20; // google search item count
	
	/**
	 * Only CAMERA_PIC_REQUEST is matched in onActivityResult.
	 */
	protected final int CAMERA_PIC_REQUEST = 10001;
	protected final int IMAGE_REQUEST = 10002;

	final int SELECT_SCREEN_NO = 20;
	final int SELECT_SCREEN_NO_GIF = 21;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Must run before setContentView, which switchGalleryGoogle calls next.
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    	switchGalleryGoogle(isTypeGallery);
    }
    
    /**
     * Called from onCreate and again on every search submit, so each call inflates a new grid and
     * re-binds its listeners from scratch.
     */
    protected void switchGalleryGoogle(boolean isTypeGallery) {
    	this.isTypeGallery = isTypeGallery;
    	if (isTypeGallery)
    		setContentView(R.layout.image_select_gallery_grid);
    	else
    		setContentView(R.layout.image_select_google_grid);
        setActionBar();
        setClick();	
        onCreateFunc();
    }
    
    /**
     * The lists are set to null so a gallery task still running can tell the screen is gone; its
     * onPostExecute returns early when gal_url is null.
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		g_bool.clear();
		g_number.clear();
    	g_bool = null;
    	g_number = null;

    	// clear cache, bitmap info
		if (isTypeGallery) {
			// The adapter stays null until the load task finishes, so a quick close raises a
			// NullPointerException that is only logged.
			try
			{
				imageAdapterThumb.clearMemoryCache();
			}
			catch(NullPointerException npe)
			{
				npe.printStackTrace();
			}
	    	g.setAdapter(null);
			gal_thumb.clear();
			gal_url.clear();
			gal_size.clear();
			gal_thumb = null;
			gal_url = null;
			gal_size = null;
		} else {
			try	{
				imageAdapterGoogle.clearCache();
			}
			catch(NullPointerException npe)	{
				npe.printStackTrace();
			}
			g.setAdapter(null);
			g_thumb.clear();
	    	g_url.clear();
	    	g_thumb = null;
	    	g_url = null;
		}

		try {
			RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
    
    protected void setActionBar() {
    	ActionBar bar = getActionBar();
    	bar.setTitle(R.string.bar_selectimage);
    	bar.setDisplayShowHomeEnabled(true);
    	bar.setDisplayShowTitleEnabled(true);
    	bar.setDisplayHomeAsUpEnabled(true);
    	bar.setHomeButtonEnabled(true);
    	bar.setIcon(R.drawable.baricon);

  		// Looks up the platform's own action bar title view by resource name; where no such id
  		// exists, findViewById returns null and the colour is left as it was.
  		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
  		TextView yourTextView = (TextView) findViewById(titleId);
  		if (yourTextView != null) yourTextView.setTextColor(getResources().getColor(R.color.actionbar_title));
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.make_camera:
			Intent intent;
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			try {
				// Creates, or truncates to empty, an app-private file named capture_camera.jpg
				// before the camera starts.
				FileOutputStream fos = openFileOutput("capture_camera.jpg", Context.MODE_PRIVATE);
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			// The camera writes here; onActivityResult rebuilds this same path, so both must
			// change together.
			String path = Environment.getExternalStorageDirectory().getPath() + "/.framegrabber/internal";
			File f = new File(path,  "capture_camera.jpg");
			Uri imageUri=Uri.fromFile(f);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);		
			
			startActivityForResult(intent, CAMERA_PIC_REQUEST);
			break;
		}
		// Returns true for every item, so items outside the switch also count as handled.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result that is not OK, for any request code, shows the cancel toast; OK results for
		// other request codes are ignored.
		if (resultCode != RESULT_OK) {
			showToast(R.string.make_cancelled);
		} else if (requestCode == CAMERA_PIC_REQUEST) {
			Intent intent = new Intent(this,  MakeJpg.class);
			File f = new File(Environment.getExternalStorageDirectory().getPath() +
					"/.framegrabber/internal",  "capture_camera.jpg");
			intent.putExtra("imagePath", f.getAbsolutePath());
			LOG("capture camera - " + f.getAbsolutePath());
			startActivity(intent);
			// Finishing here means Back from MakeJpg does not return to this picker.
			finish();
		}
	}

    protected void setClick() {
    }

    @Override
    public void onClick(View v) {
    	switch(v.getId()) {
		}
    }	
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.google_camera, menu);
		// SearchView is only set up from API 13; on older versions the menu offers no search.
		if (Build.VERSION.SDK_INT>=13) { 
			searchItem = menu.findItem(R.id.action_google_search);
			SearchView searchView = (SearchView) searchItem.getActionView();
			searchView.setQueryHint(getResources().getText(R.string.action_google_search));
			searchView.setOnQueryTextListener(queryTextListener);
			searchView.setIconified(true);

			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			if (null != searchManager) {
				searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			}
			searchView.setIconifiedByDefault(true);
		}
		return true;
	}
    
	protected void onCreateFunc() {
        // Gallery mode wires item clicks and starts the asynchronous MediaStore load; search mode
        // waits for a query before loading.
        if (isTypeGallery) {
			g = (GridView) findViewById(R.id.myGrid);
	        g.setOnItemClickListener(new GridView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int no,
						long id) {
					onItemClick_SelectImage(no, view);
				}
	        });

	        loadAllListViewAndAdapterThumb();
	        
        } else {
            onCreateFuncGoogle();
        }
    }
    
    protected void onCreateFuncGoogle() {
    	// Creates the working directories; mkdir results are ignored, so an existing directory is
    	// fine.
    	new File(Vgoogle.pathInternal).mkdir();
    	new File(googlepath1).mkdir();

    	Intent intentFrom = getIntent();

    	// Missing extras or a missing key both throw a NullPointerException, which falls back to
    	// no option.
    	try {
    		searchOption = intentFrom.getExtras().getString("search_option").toString();
    	} catch(NullPointerException npe) {
    		searchOption = "";
    	}

    	Vgoogle.WebKinoViewAllOption = 3;
    	Vgoogle.clipXYName = 0;

    	// Fresh lists replace the old ones; g_number keeps its instance and is cleared when the
    	// first page starts.
    	g_thumb = new ArrayList<String>();
    	g_url = new ArrayList<String>();
    	g_bool = new ArrayList<Boolean>();

    	// Empties googlepath1 of leftover files from earlier searches.
    	tempFileDelete();

    	g = (GridView) findViewById(R.id.myGrid);
    	g.setOnScrollListener(new OnScrollListener() {
    		int oldFirstVisibleItem = 0;

    		@Override
    		public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {
    		}

    		@Override
    		public void onScrollStateChanged(AbsListView view, int scrollState) {
    			switch (scrollState)
    			{
    			// SCROLL_STATE_TOUCH_SCROLL : 1. pause download
    			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
    				Vgoogle.mAnimatedThumbDownFlag = 0;
    				break;				
    				// SCROLL_STATE_FLING
    			case OnScrollListener.SCROLL_STATE_FLING:
    				Vgoogle.mAnimatedThumbDownFlag = 0;
    				break;
    				// SCROLL_STATE_IDLE
    			case OnScrollListener.SCROLL_STATE_IDLE:
    			{
    				// 2. resume download
    				int first = view.getFirstVisiblePosition();
    				int count = view.getChildCount();
    				firstVisibleNo = first;
    				firstVisibleCount = count;
    				Vgoogle.mAnimatedThumbDownFlag = 1;

    				// Example: limit1 = 0, limitsize = 20, first = 12, count = 8 gives 20 >= 20,
    				// so limit1 becomes 20 and the next request posts start=20. Once VIEW_LIST_OK
    				// is false, each idle at the end only shows the last-image toast.
    				if (first + count >= limit1 + limitsize) {
    					if (VIEW_LIST_OK) {
    						limit1 += limitsize;

    						loadAllListViewAndAdapterGoogle();
    					} else
    						showToast(R.string.Lastimage);
    				}
    			}
    			break;
    			}
    		}
    	});

    	g.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int no, long id) {
            	// The clicked position is stored in the static Vgoogle.WebKinoGridNo, and the
            	// lookups below read it from there.
            	Vgoogle.WebKinoGridNo = no;
                // For an ad entry, the click is logged on a background thread and the link opens
                // in onPostExecute on the UI thread. Because the logging exceptions are caught,
                // the link opens whether or not the log call succeeded.
                if (g_url.get(Vgoogle.WebKinoGridNo) != null &&	g_url.get(Vgoogle.WebKinoGridNo).startsWith("GOOGLE_AD")) {
        			String link_ad = g_url.get(Vgoogle.WebKinoGridNo).replace(sGOOGLE_AD, "");
        			if (link_ad != null && !link_ad.equals("")) {
        				new AsyncTask<Void, Void, Void>()
        				{
        					@Override
        					protected Void doInBackground(Void... params)
        					{
        						try {
        							V.HttpGetIMEI(V.logURL+"id="+ V.md5(V.uniqueUserId) + "&type="+ sGOOGLE_AD2 + "&msg=" + URLEncoder.encode(link_ad, "UTF-8"));
        						} catch(UnsupportedEncodingException uee) {
        							uee.printStackTrace();
        						} catch(NullPointerException npe) {
        							npe.printStackTrace();
        						}

        						return null;
        					}
        					@Override
        					protected void onPostExecute(Void result)
        					{
        						super.onPostExecute(result);
        						Uri uri = Uri.parse(link_ad);
        						Intent it = new Intent(Intent.ACTION_VIEW, uri);
        						startActivity(it);
        					}
        				}.execute();
        			}
                } else {
                    // A case-sensitive check for either spelling anywhere in the URL, so a
                    // mixed-case extension such as ".Gif" is let through.
                    if (g_url.get(Vgoogle.WebKinoGridNo).contains(".gif") || g_url.get(Vgoogle.WebKinoGridNo).contains(".GIF")) {
                    	showToast(R.string.make_giffile_notsupportedhere);
                    } else {
                		onItemClick_SelectImage(no, view);
                    }
                }
            }
        });

    	// This local shadows the field but finds the same grid by id, so the touch listener lands
    	// on the grid used above.
    	GridView g = (GridView) findViewById(R.id.myGrid);
    	g.setOnTouchListener(SelectGalleryAndMakeJpg.this);
	}

    
	/**
	 * Posts one page request: q is the URL-encoded query plus the raw option, and start is limit1.
	 * onPreExecute resets state for a new search, and onPostExecute appends the results and
	 * decides whether more pages exist.
	 */
	public void loadAllListViewAndAdapterGoogle()
	{	
		HashMap<String, String> hMap = new HashMap<String, String>();
		// The single-argument URLEncoder.encode encodes with the platform default charset.
		hMap.put("q", URLEncoder.encode(qString) + searchOption);
		hMap.put("start", "" + limit1);
		hMap.put("market", "market");
		hMap.put("type", "text");
		
	    new PostURL(URLView1, hMap) {
	    	@Override
	    	protected void onPreExecute() {
	    		super.onPreExecute();
	    		
		    	// A limit1 of 0 marks a new search, so the lists, the adapter cache and the temp
		    	// files are all reset.
		    	if (limit1 == 0) {
		    		try { 
		    			g_thumb.clear();
		    			g_url.clear();
		    			g_bool.clear();
		    			g_number.clear();
		    			lastNumber = 0;
		    		} catch(NullPointerException npe) {} 
		    		
		    		// switchGalleryGoogle inflated a fresh grid with no adapter, so an adapter
		    		// kept from an earlier search is reattached here with the now-empty list.
		    		if (imageAdapterGoogle != null) {
		    			imageAdapterGoogle.clearCache();
		    			imageAdapterGoogle.setData(g_thumb);
		    			g.setAdapter(imageAdapterGoogle);
		    		}
		    		VIEW_LIST_OK = true;
		    		System.gc();
		    		tempFileDelete();
		    	}
	    	}

	    	@Override
	    	protected void onPostExecute(String _result) {
	    		int ok1;
	    		// Order matters: "ERROR;NETWORK" also contains "ERROR;", so it must be tested
	    		// first. Any other text containing "ERROR" only shows a toast, without
	    		// invalidating the grid.
	    		if (_result.contains("ERROR;NETWORK")) {
	    			showToast(R.string.Pleasetryagain);
	    			V.INVALIDATE(g);
	    		} else if (_result.contains("ERROR;")) {
	    			showToast(R.string.LastrecordfromServer);
	    			V.INVALIDATE(g);
	    		} else if (_result.contains("ERROR")) {
	    			showToast(R.string.LastrecordfromServer);
	    		} else {
	    			JSONPOST j = new JSONPOST(_result);
	    			// A count of 0 or 1 is treated as no results. Items are read by 1-based index,
	    			// so a count of 20 reads items 1 to 20 and appends 20 entries to each list.
	    			if (j.getInt("count") >= 2 )
	    			{
	    				for (ok1 = 1; ok1 <= j.getInt("count"); ok1++) {
	    					try {
	    						g_thumb.add(V.URLDecode(j.getString("thumb", ""+ok1)));
	    						g_url.add(V.URLDecode(j.getString("url", ""+ok1)));	
	    						g_bool.add(false);	
	    						g_number.add(0);	
	    					} catch(NullPointerException npe) {
	    						npe.printStackTrace();
	    					} catch(ArrayIndexOutOfBoundsException aiobe) {
	    						aiobe.printStackTrace();
	    					}
	    				}
	    				// Uses a literal 20 rather than limitsize; a short page means the server
	    				// has no more results.
	    				if (j.getInt("count") < 20) {
	    					VIEW_LIST_OK = false;
	    				}
	    				// The first successful page creates the adapter over g_thumb. Later pages
	    				// reuse it, refresh the grid and scroll one past the last visible cell to
	    				// reveal the new rows.
	    				if (imageAdapterGoogle == null) {
	    					imageAdapterGoogle = new LazyAdapterGoogle(SelectGalleryAndMakeJpg.this, g_thumb);
	    					g.setAdapter(imageAdapterGoogle);
	    				} else {
	    					V.INVALIDATE(g);
	    					int index = g.getLastVisiblePosition();
	    					g.smoothScrollToPosition(index + 1);
	    				}
	    				try {
	    					ImageView googleCenter = (ImageView) findViewById(R.id.google_center_bg);
	    					googleCenter.setVisibility(View.INVISIBLE);
	    				} catch (NullPointerException npe) { 
	    					npe.printStackTrace();
	    				}
	    				
	                	// no item
	    			} else {
	    				// An empty list means the search found nothing, so the prompt and
	    				// background are shown; otherwise this is just the end of the results.
	    				if (g_thumb.size() == 0) {
	    					showToast (R.string.Pleaseinputsearchkeyword);
	    					if (ad_image_kino != null)
	    						((GridView) findViewById(R.id.myGrid)).setBackgroundDrawable(ad_image_kino);
	    					else
	    						((GridView) findViewById(R.id.myGrid)).setBackgroundResource(R.drawable.a_main_google_img);
	    				} else {
	    					showToast (R.string.Lastimage);
	    				}
	    				V.INVALIDATE(g);
	    			}
	    		}
	    	}
	    }.execute();
	}
	
    
    /**
     * File.list returns null when the directory is missing, which reaches the catch. Only direct
     * entries are deleted, and a non-empty subdirectory is left in place.
     */
    public void tempFileDelete() {
        String[] flist;
    	try {
    		flist = new File(googlepath1).list();
            for (String f:flist){
    			new File(googlepath1 + "/"+ f).delete();
            }
    		return;
    	} catch(NullPointerException npe) {
    		npe.printStackTrace();
    	}
    	return;
    }

    // onTouch for AdImage : adimage
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Always returns false, so the grid still scrolls and receives item clicks after this
		// handler runs.
		boolean handledHere = false;
		final int action = ev.getAction();
		
		if (action == MotionEvent.ACTION_DOWN) {
			switch(v.getId()) {
			case R.id.myGrid:
				// Acts only while the search grid is empty, when the background image is showing;
				// the press logs adimage and then opens ad_image_link.
				if (g_thumb.size() == 0) {
					inTouch = 1;
                	if (ad_image_link != null && !ad_image_link.equals("")) {
                		// log ad image
                		try {
                			String URLS = adimage;
							V.HttpGetIMEI(V.logURL+"id="+ V.md5(V.uniqueUserId) + "&type="+ sGOOGLE_AD + "&msg=" + URLEncoder.encode(URLS, "UTF-8"));

                			Uri uri = Uri.parse(ad_image_link);
                			Intent it = new Intent(Intent.ACTION_VIEW, uri);
                			startActivity(it);
						} catch(UnsupportedEncodingException uee) {
							uee.printStackTrace();
						} catch(NullPointerException npe) {
							npe.printStackTrace();
						}
                	}
				}
				break;
			}
		}
		return handledHere;
	}
	
	/**
	 * Gallery mode passes a file path from the MediaStore DATA column; search mode passes the
	 * remote URL together with the query text.
	 */
	protected void onItemClick_SelectImage(int no, View view) {
		if (isTypeGallery) {
			Intent intent = new Intent(this,  MakeJpg.class);
			intent.putExtra("imagePath", gal_url.get(no));
			startActivity(intent);
		} else {
			Intent intent = new Intent(this,  MakeJpg.class);
			intent.putExtra("imagePath", g_url.get(no));
			intent.putExtra("searchText", qString);
			startActivity(intent);
		}
	}

	/**
	 * These three lists are filled in step, newest first: gal_thumb holds MediaStore _ID values,
	 * gal_url the DATA paths and gal_size the SIZE values in bytes as text.
	 */
	ArrayList<String> gal_url = new ArrayList<String>();
	ArrayList<String> gal_thumb = new ArrayList<String>();
	ArrayList<String> gal_size = new ArrayList<String>();
	public void  loadAllListViewAndAdapterThumb() {
        new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) 
	    	{
				try {
					// Runs off the UI thread, then rebuilds g_bool and g_number with one false and
					// one 0 per image, so the adapter's badge lookups stay in range.
					getThumbInfo(gal_thumb, gal_url, gal_size);
					g_bool.clear();
					g_number.clear();
					for (int i = 0; i < gal_thumb.size(); i++) {
						g_bool.add(false);	
						g_number.add(0);					
					}
				} catch (NullPointerException npe) {
					// the screen was closed meanwhile and onDestroy dropped the lists
				}
	    	    return null;
	    	}
			
	        @Override
	        protected void onPostExecute(String result)
	        {
	        	if (gal_url == null) return;	// the screen is gone
	        	if (imageAdapterThumb == null) {
	        		// The adapter starts with null data and receives gal_thumb only when at least
	        		// one image exists; with none, the grid keeps an adapter with no data.
	        		imageAdapterThumb = new GalleryThumbAdapter(SelectGalleryAndMakeJpg.this, null, isTypeVideo);
	        		g.setAdapter(imageAdapterThumb);
	        	}	
	        	if (gal_url.size() > 0) {
	        		imageAdapterThumb.setData(gal_thumb);
	        		imageAdapterThumb.notifyDataSetChanged();
	        	}
	        }
		}.execute();
	}
	
	/**
	 * Appends rows in date_added descending order and skips rows whose DISPLAY_NAME is null. All
	 * three lists are appended together, so their indices stay aligned.
	 */
	protected void getThumbInfo(ArrayList<String> thumbsIDs, ArrayList<String> thumbsDatas, ArrayList<String> thumbsSize) {
		String[] proj = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.SIZE };
		Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null,	null, "date_added  DESC");

		if (imageCursor != null && imageCursor.moveToFirst()) {

			int thumbsIDCol = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
			int thumbsDataCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
			int thumbsImageIDCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
			int thumbsSizeCol = imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE);
			int num = 0;

			do {
				String thumbsID = imageCursor.getString(thumbsIDCol);
				String thumbsData = imageCursor.getString(thumbsDataCol);
				String thumbsImageID = imageCursor.getString(thumbsImageIDCol);

				String imgSize = imageCursor.getString(thumbsSizeCol);
				num++;
				if (thumbsImageID != null) {
					thumbsIDs.add(thumbsID);
					thumbsDatas.add(thumbsData);
					thumbsSize.add(imgSize);
				}
			} while (imageCursor.moveToNext());
		}
		if (imageCursor != null)
			imageCursor.close();
	}

	/**
	 * Caches a cell's child views in the cell's tag so recycled cells skip findViewById. fileSize
	 * is used only by the gallery adapter, and parentView only by the search adapter.
	 */
	class ViewHolder {
		TextViewThumbSquare imageCheck;
		ImageViewThumbSquare logo;
		TextView fileSize;
		View parentView;
	}

	int inTouch = 0; // set when the ad image is touched

	// Google Image Search
	protected class LazyAdapterGoogle extends LazyAdapterNet {
		public LazyAdapterGoogle(Activity a, List<String> d) {
			super(a, d);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Inflates a layout only for a new cell; a recycled cell reuses the holder stored in
			// its tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.image_select_gallery_grid_mylist, null);

				holder = new ViewHolder();
				// parentView and logo both point to the same R.id.logo view.
				holder.parentView = (ImageViewThumbSquare) convertView.findViewById(R.id.logo);
				holder.logo = (ImageViewThumbSquare) convertView.findViewById(R.id.logo);
				holder.imageCheck = (TextViewThumbSquare) convertView.findViewById(R.id.imageCheck);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			try {
				// An index past the end of g_bool or g_number is caught below, and the cell is
				// returned with whatever it showed before.
				if (g_bool.get(position)) {
					holder.imageCheck.setText("" + String.valueOf(g_number.get(position)));
					holder.imageCheck.setVisibility(View.VISIBLE);
				} else {
					holder.imageCheck.setVisibility(View.INVISIBLE);
				}

				imageLoader.DisplayImage(data.get(position), holder.logo, holder.parentView);

			} catch (NullPointerException npe) {
				npe.printStackTrace();
			} catch (IndexOutOfBoundsException oobe) {
				oobe.printStackTrace();
			}
			return convertView;
		}
	}

	// Gallery Image List
	protected class GalleryThumbAdapter extends LazyAdapterLocalThumb {
		public GalleryThumbAdapter(Activity a, List<String> d) {
			super(a, d);
		}
		public GalleryThumbAdapter(Activity a, List<String> d, boolean _isTypeVideo) {
			super(a, d, _isTypeVideo);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.image_select_gallery_grid_mylist, null);

				holder = new ViewHolder();
				holder.logo = (ImageViewThumbSquare) convertView.findViewById(R.id.logo);
				holder.fileSize = (TextView) convertView.findViewById(R.id.fileSize);
				holder.imageCheck = (TextViewThumbSquare) convertView.findViewById(R.id.imageCheck);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			try {
				if (g_bool.get(position)) {
					holder.imageCheck.setText("" + String.valueOf(g_number.get(position)));
					holder.imageCheck.setVisibility(View.VISIBLE);
				} else {
					holder.imageCheck.setVisibility(View.INVISIBLE);
				}
				// Sizes are shortened by dropping digits, in units of 1000 and truncated rather
				// than rounded: "2345678" becomes "2 Mb", "45678" becomes "45 kb", and "512" is
				// shown with no unit.
				int length = gal_size.get(position).length(); 
				if (length > 6)
					holder.fileSize.setText(gal_size.get(position).substring(0, gal_size.get(position).length()-6)+" Mb");
				else if (length > 3)
					holder.fileSize.setText(gal_size.get(position).substring(0, gal_size.get(position).length()-3)+" kb");
				else
					holder.fileSize.setText(gal_size.get(position));
				imageLoader.DisplayImage(data.get(position), holder.logo);
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			} catch (IndexOutOfBoundsException oobe) {
				oobe.printStackTrace();
			}
			
			return convertView;
		}
	}

	/**
	 * A submit switches to the search layout, collapses the search view and stores the query both
	 * locally and in Vgoogle.qString. It then resets limit1 to 0 so the load runs as a new search;
	 * a null query becomes "".
	 */
	protected SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		@Override
		public boolean onQueryTextSubmit(String query) {
			switchGalleryGoogle(false);

	        SearchView searchView = (SearchView) searchItem.getActionView();
		    searchView.onActionViewCollapsed();
			searchView.clearFocus();

			qString = query;
			if (qString == null) 
				qString = "";
			Vgoogle.qString = qString;
			limit1 = 0;
			loadAllListViewAndAdapterGoogle();
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// Returning false leaves text changes to the SearchView's default handling.
			return false;
		}
	};

	// android log
	@Override
	public void LOG(String message)
	{ 
		// Logs at error level under the class name; used here for the captured image path.
		Log.e("SelectGalleryAndMakeJpg", message);
	}
	

}
