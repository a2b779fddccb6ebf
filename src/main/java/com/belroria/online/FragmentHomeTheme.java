/*
 * Fetches a theme catalogue from a server with a POST request and shows it in two swipeable
 * pagers: a banner pager of main images and a pager with one list of themes per group.
 * onCreateView inflates the layout and starts loadData. The reply is parsed into jtheme, and
 * loadTheme then builds both adapters from that one object. Tapping a banner or a list row opens
 * its url_market value as a link if it starts with "http". Otherwise that value goes to
 * START_ACTIVITY for TM_Theme3_Detail under the key "theme". A button opens a dialog of group
 * names for jumping straight to a group page.
 */
package com.belroria.online;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.oldkinoactivity.TM_Theme3_Detail;
import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.lazyadapter.LazyAdapterNet;
import com.belroria.util.networkbitmap.PostURL;
import com.belroria.util.networkbitmap.VLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentHomeTheme extends BaseFragment {

	View view;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG |
            Paint.FILTER_BITMAP_FLAG |
            Paint.DITHER_FLAG);
	private ViewPager mPager1, mPager2;
	/**
	 * Endpoint that loadData posts to; the reply text is either an "ERROR;" message or JSON read
	 * through JSONPOST.
	 */
	String url_theme = "https://themes.example/upload/store_sponsor/menu3_json_theme.php";
	
	/**
	 * Each PagerTheme page builds a new adapter and overwrites this field, so onDestroy clears the
	 * cache through whichever adapter was built last.
	 */
	LazyAdapterNetTheme themeAdapter = null;
	
	JSONPOST jgame = null;
	/**
	 * Set only by loadData's callback; loadTheme and the listeners it installs read it, so they
	 * must not run before a successful reply.
	 */
	JSONPOST jtheme = null;
	JSONPOST jplus = null;
	
	/**
	 * loadData does not wait for the reply, so the view is returned empty and loadTheme fills it
	 * in later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Relies on the inherited activity field that onAttach sets, since onAttach runs before
		// onCreateView.
		init_locale_all(activity.getApplicationContext());
		
		view = inflater.inflate(R.layout.fragment_home_theme, container,
				false);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		
		loadData(); 
		
		return view;
	}

	public void onAttach(Activity activity){
		super.onAttach(activity);
		this.activity = activity;
		init_locale_all(activity.getApplicationContext());
	}
	
	public void onDestroy(){
		super.onDestroy();
		// themeAdapter is still null if no group page was ever built, for example when the request
		// failed; the catch covers that case.
		try{
			themeAdapter.clearCache();
		} catch(NullPointerException ne){
			ne.printStackTrace();
		}
	}
	
	/**
	 * Sends market, version and locale, then routes the reply by its text: network error, other
	 * server error, or data.
	 */
	public void loadData(){
		
		
		
		HashMap<String, String> hMap = new HashMap<String,String>();
		hMap.put("market", "market");
		hMap.put("version", ""+V.AppVersion);
		hMap.put("locale", locale);
		PostURL phpPost = new PostURL(url_theme, hMap){
			@Override
			protected void onPostExecute(String _result) {				
				
				// This check must come before the general one, because "ERROR;NETWORK" also
				// contains "ERROR;" and would otherwise get the wrong message.
				if(_result.contains("ERROR;NETWORK")){
					showToast(R.string.Pleasetryagain);
				}
				else if(_result.contains("ERROR;")){
					showToast(R.string.LastrecordfromServer);
				}else{
					jtheme = new JSONPOST(_result);
					loadTheme();
				}
			}
		};
		// Returns at once; onPostExecute above handles the reply when it arrives.
		phpPost.execute();
	}
	
	/**
	 * Hides the banner area when main_count is 0 and builds PagerMain otherwise. The group pager
	 * is always shown, and its label starts at group 0's name.
	 */
	public void loadTheme(){
		if(jtheme.getInt("main_count") == 0)
			((RelativeLayout)view.findViewById(R.id.theme_main_layout)).setVisibility(View.GONE);
		else{
			((RelativeLayout)view.findViewById(R.id.theme_main_layout)).setVisibility(View.VISIBLE);
			mPager1 = (ViewPager) view.findViewById(R.id.pager1);
			mPager1.setAdapter(new PagerMain(activity.getApplicationContext(), jtheme));
		}
		
		((RelativeLayout)view.findViewById(R.id.theme_menu_layout)).setVisibility(View.VISIBLE);
		mPager2 = (ViewPager) view.findViewById(R.id.pager2);
		mPager2.setAdapter(new PagerTheme(activity.getApplicationContext(), jtheme));
		((TextView)view.findViewById(R.id.theme_group_name)).setText(jtheme.getString("theme_name", 0));

		mPager2.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Keeps the label in step with the pager; swiping to page 2 shows theme_name entry 2.
			public void onPageSelected(int pos) {
				((TextView)view.findViewById(R.id.theme_group_name)).setText(jtheme.getString("theme_name", pos));
			}
			
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		
		Button btnGroup = (Button)view.findViewById(R.id.theme_menu_button);
		btnGroup.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// groupname is in page order, so the index clicked in the dialog is also the page
				// index: the third item selects page 2.
				ArrayList<String> groupname = ((PagerTheme)mPager2.getAdapter()).groupname;
				String items[] = new String[groupname.size()];
				
				items = ((PagerTheme)mPager2.getAdapter()).groupname.toArray(items);
				new AlertDialog.Builder(activity)
			    .setTitle(getStr(R.string.Selectathemegroup))
			    .setItems(items, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int clickNo) {
			            mPager2.setCurrentItem(clickNo);
			            onResume();
			        }
			    })
			    .show();
			}
		});
	}
	
	/**
	 * One page per theme group; each page is a ListView over that group's ThemeData. All data is
	 * built in the constructor, so instantiateItem only reads it.
	 */
	private class PagerTheme extends PagerAdapter {

        ArrayList<ThemeData> data_list = new ArrayList<ThemeData>();
		
		public ArrayList<String> groupname = new ArrayList<String>();
		public int groupcount = 0;
		Context context;
		JSONPOST jsonData;
		private LayoutInflater mInflater;

        public PagerTheme(Context ctx, JSONPOST jsonData) {
            context = ctx;
            this.jsonData = jsonData;
            mInflater = LayoutInflater.from(ctx);
                        
            // theme_name
            for(int i=0; i<1000; i++){
            	// Looks up the value stored under the key named by group i and stops at the first
            	// group where that lookup gives an empty string, or after 1000 groups.
            	if(jsonData.getString(jsonData.getString("theme_name", i)).equals(""))
            		break;
            	
            	groupname.add(jsonData.getString("theme_name", i));
            	// groupcount always equals groupname.size() and is what getCount reports.
            	groupcount++;
            }
            

            for(int i=0; i<groupcount; i++){
            	
                data_list.add(getThemeData(jsonData, i));
            }

        }
        
        
        @Override
        public int getCount() {
            return groupcount;
        }
 
        
        

        @Override
        public Object instantiateItem(View pager, int pos) {

            ThemeData data = data_list.get(pos);
        	
            View v = mInflater.inflate(R.layout.fragment_home_theme_listview, null);
            // Each page gets a new adapter over its own group's data.
            themeAdapter = new LazyAdapterNetTheme(activity, null);
            themeAdapter.setData(data);
            
            // 리스트 클릭시 http 주소면 해당 링크를 열고, 아니면 테마 상세 화면으로 이동
            ListView listview = ((ListView) v.findViewById(R.id.listView1));
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        		
        		public void onItemClick(AdapterView<?> parent, View view,
        				int position, long id) {
        			// Takes the group from the pager's current page rather than from pos, and the
        			// row from position. A null url is not an http link, so it takes the
        			// detail-screen branch with a null value.
        			int group = mPager2.getCurrentItem();
        			String url = data_list.get(group).url_market.get(position);
        			if(url != null && url.startsWith("http")){
        				Uri uri = Uri.parse(url);
            			Intent marketLaunch = new Intent(Intent.ACTION_VIEW, uri);
            			startActivity(marketLaunch);	
        			} else{
        				HashMap<String, String> hm = new HashMap<String,String>();
        				hm.put("theme", url);
        				START_ACTIVITY(TM_Theme3_Detail.class, hm);
        			}
        			
        		}
        	});
            listview.setAdapter(themeAdapter);


            themeAdapter.notifyDataSetChanged();
            
            ((ViewPager) pager).addView(v, 0);
                       
            return v;
        }
        
        @Override
        public void destroyItem(View pager, int position, Object item) {
            ((ViewPager) pager).removeView((View) item);
        }
 
        @Override
        public boolean isViewFromObject(View pager, Object obj) {
            return pager == obj;
        }


        /**
         * No pager state is saved, so the selected page is not restored when the view is
         * recreated.
         */
        @Override public void restoreState(Parcelable state, ClassLoader loader) {}
        @Override public Parcelable saveState() {
            
        	return null;
        }
        @Override public void startUpdate(View container) {
        	
        }
        @Override public void finishUpdate(View container) {
        	
        }
        
    }
	
	// 메인 이미지를 보여주는 페이저
	private class PagerMain extends PagerAdapter {

		ArrayList<String> groupname = new ArrayList<String>();
		/**
		 * Replaced by main_count in the constructor; the 1 only holds until then.
		 */
		int groupcount = 1;
		Context context;
		JSONPOST jsonData;
		private LayoutInflater mInflater;
		ThemeData data;

		
		

        public PagerMain(Context ctx, JSONPOST jsonData) {
            context = ctx;
            this.jsonData = jsonData;
            mInflater = LayoutInflater.from(ctx);
                        
        	// getMainData reads main_count entries, the same count getCount returns, so every page
        	// position indexes data directly.
        	data = getMainData(jsonData);
        	groupcount = jsonData.getInt("main_count");
        	            

        }
        
        
        @Override
        public int getCount() {
            return groupcount;
        }

        
        

        @Override
        public Object instantiateItem(View pager, int position) {

        	View v = mInflater.inflate(R.layout.tm_theme3_mainimage, null);
            ImageView iv = (ImageView)v.findViewById(R.id.imageView1);
            
            // Loads this page's icon URL into the image; position runs from 0 to main_count minus
            // 1.
            VLib.HttpBitmapToImageView(activity, data.icon.get(position), iv, false);

            iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Uses the pager's current page, not the position this view was built for, to
					// pick the link.
					int group = mPager1.getCurrentItem();
					String url = data.url_market.get(group);
        			if(url != null && url.startsWith("http")){
        				Uri uri = Uri.parse(url);
            			Intent marketLaunch = new Intent(Intent.ACTION_VIEW, uri);
            			startActivity(marketLaunch);	
        			} else{
        				HashMap<String, String> hm = new HashMap<String,String>();
        				hm.put("theme", url);
        				START_ACTIVITY(TM_Theme3_Detail.class, hm);
        			}
					
				}
			});
            ((ViewPager) pager).addView(v, 0);
            
                       
            return v;
        }
        
       
        
        
        @Override
        public void destroyItem(View pager, int position, Object item) {
            ((ViewPager) pager).removeView((View) item);
        }
 
        @Override
        public boolean isViewFromObject(View pager, Object obj) {
            return pager == obj;
        }


        @Override public void restoreState(Parcelable state, ClassLoader loader) {}
        @Override public Parcelable saveState() {
            
        	return null;
        }
        @Override public void startUpdate(View container) {
        	
        }
        @Override public void finishUpdate(View container) {
        	
        }
        
    }
	
	/**
	 * Parallel lists: index i in every list describes the same item. url_tstore is filled but only
	 * url_market drives the click handling here.
	 */
	class ThemeData{
		ArrayList<String> icon = new ArrayList<String>();
	    ArrayList<String> name = new ArrayList<String>();
	    ArrayList<String> desc = new ArrayList<String>();
	    ArrayList<String> url_tstore = new ArrayList<String>();
	    ArrayList<String> url_market = new ArrayList<String>();
	}
	
	/**
	 * For group pos, the group's name is used as a key. theme_count[pos] items are read from under
	 * that key, and each icon is prefixed with theme_url and a slash. A theme_url of "u" and an
	 * icon of "a.png" give "u/a.png".
	 */
	private ThemeData getThemeData(JSONPOST jsonData, int pos){
		ThemeData data = new ThemeData();
		
		String baseurl = jsonData.getString("theme_url");
		
		// The bound and the group key are looked up again on every pass; both depend only on pos.
		for(int i=0; i<jsonData.getInt("theme_count", pos); i++){
			data.icon.add(baseurl+"/"+jsonData.getString(jsonData.getString("theme_name", pos), "icon", i));
			data.name.add(jsonData.getString(jsonData.getString("theme_name", pos), "name", i));
			data.desc.add(jsonData.getString(jsonData.getString("theme_name", pos), "desc", i));
			data.url_tstore.add(jsonData.getString(jsonData.getString("theme_name", pos), "url_tstore", i));
			data.url_market.add(jsonData.getString(jsonData.getString("theme_name", pos), "url_market", i));
		}
		return data;
	}
	
	/**
	 * Same shape as getThemeData, but it reads the "main" entries with main_url as the icon prefix
	 * and main_count as the item count.
	 */
	private ThemeData getMainData(JSONPOST jsonData){
		ThemeData data = new ThemeData();
		
		String baseurl = jsonData.getString("main_url");
		
		for(int i=0; i<jsonData.getInt("main_count"); i++){
			data.icon.add(baseurl+"/"+jsonData.getString("main", "icon", i));
			data.name.add(jsonData.getString("main", "name", i));
			data.desc.add(jsonData.getString("main", "desc", i));
			data.url_tstore.add(jsonData.getString("main", "url_tstore", i));
			data.url_market.add(jsonData.getString("main", "url_market", i));
		}
		return data;
	}
	
	/**
	 * Passes a null list to the superclass and serves rows from a ThemeData instead. setData must
	 * be called before the list asks for its count.
	 */
	class LazyAdapterNetTheme extends LazyAdapterNet {

		ThemeData theme;
		/**
		 * 0 means the default row layout; setLayout swaps in another layout for rows inflated
		 * after the call.
		 */
		int resId = 0;
	
		public LazyAdapterNetTheme(Activity act, List<String> data) {
			super(act, data);
		}
		
		public void setData(ThemeData webdata){
			theme = webdata;
		}
		
		public void setLayout(int resId){
			this.resId = resId;
		}
		
		@Override
		public int getCount() {
			// icon is never null once setData has run, because ThemeData creates its lists. If
			// setData was never called, theme itself is null and this line throws.
			return theme.icon == null ? 0 : theme.icon.size();
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi=convertView;
			// Inflates and looks up child views only for new rows; recycled rows reuse the holder
			// kept in the view's tag.
			if(convertView==null){
				if(this.resId == 0)
					vi = inflater.inflate(R.layout.fragment_home_theme_mylist, null);
				else
					vi = inflater.inflate(resId, null);
				
				ViewHolder holder = new ViewHolder();
				holder.logo = (ImageView)vi.findViewById(R.id.logo);
				holder.name = (TextView)vi.findViewById(R.id.title);
				holder.desc = (TextView)vi.findViewById(R.id.desc);
				
				vi.setTag(holder);
			}
			ViewHolder holder = (ViewHolder)vi.getTag();
			try{
				// A bitmap returned by getImage is shown at once. Otherwise DisplayImage is given
				// the URL and a fade-in animation plays on the logo.
				Bitmap bm = imageLoader.getImage(theme.icon.get(position));
				if(bm!=null){
					holder.logo.setImageBitmap(bm);
				} else{
					imageLoader.DisplayImage(theme.icon.get(position), holder.logo);
					Animation fadeInAnimation = AnimationUtils.loadAnimation(FragmentHomeTheme.this.activity.getApplicationContext(), R.anim.fadein);
					holder.logo.startAnimation(fadeInAnimation);
				}
				holder.name.setText(theme.name.get(position));
				holder.desc.setText(theme.desc.get(position));
				holder.url_tstore = theme.url_tstore.get(position);
				holder.url_market = theme.url_market.get(position);
				
			} catch(IndexOutOfBoundsException e){
				e.printStackTrace();
			}
			
			return vi;
			
		}
		
	}

	// image views
	class ViewHolder {
		/**
		 * Child views are found once per inflated row and then reused through the tag.
		 */
		ImageView logo;
		TextView name;
		TextView desc;
		ImageView installed;
		String url_tstore;
		String url_market;
	}
	
}
