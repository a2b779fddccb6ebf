/*
 * Fetches a JSON catalogue by POST and shows it in two pagers: the first pages through game
 * images, and the second holds one list of extra entries. loadData posts market, version and
 * locale. On a reply without an error marker it stores the parsed result in jtheme, then calls
 * loadTheme and loadPlus, which read jtheme and the inflated view. getMainData and getPlusData
 * flatten the "game" and "plus" arrays into parallel ThemeData lists that the adapters index by
 * position. A tap opens the entry's URL, a store page or a detail screen.
 */
package com.belroria.online;

import android.app.Activity;
import android.content.Context;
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

public class FragmentHomeChannel extends BaseFragment {

	View view;
	Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG
			| Paint.DITHER_FLAG);

	private ViewPager mPager1;
	private ViewPager mPager2;

	String url_theme = "http://server.example/upload/store_sponsor/menu3_json_theme.php";


	/**
	 * Set by each PagerPlus page it builds, and still null until that page exists; onDestroy
	 * clears its cache.
	 */
	LazyAdapterNetChannel themeAdapter = null;

	JSONPOST jgame = null;
	/**
	 * Parsed server reply, shared by loadTheme, loadPlus and both pager adapters.
	 */
	JSONPOST jtheme = null;
	JSONPOST jplus = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home_theme, container, false);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		// The request is asynchronous, so the view is returned empty and the callback fills its
		// pagers later.
		loadData();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The stored activity is used by the adapters, image loads and clicks; the locale set up
		// here is sent by loadData.
		this.activity = activity;
		init_locale_all(activity.getApplicationContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// themeAdapter is still null if no plus page was built, for example after an error
			// reply, and the catch absorbs that case.
			themeAdapter.clearCache();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void loadData() {
		HashMap<String, String> hMap = new HashMap<String, String>();
		hMap.put("market", "market");
		hMap.put("version", "" + V.AppVersion);
		hMap.put("locale", locale);
		new PostURL(url_theme, hMap) {
			@Override
			protected void onPostExecute(String _result) {
				// "ERROR;NETWORK" is tested first because it also contains "ERROR;". Testing the
				// general marker first would show the last-record message for network failures.
				if (_result.contains("ERROR;NETWORK"))
					FragmentHomeChannel.this.showToast(R.string.Pleasetryagain);
				else if (_result.contains("ERROR;"))
					FragmentHomeChannel.this.showToast(R.string.LastrecordfromServer);
				else {
					jtheme = new JSONPOST(_result);
					// Both loaders read jtheme, which is assigned just above, so they must run
					// after it.
					loadTheme();
					loadPlus();
				}
			}
		}.execute();
	}

	public void loadTheme() {

		// With game_count 0 the main block is hidden, so no empty pager is shown; the menu layout
		// is made visible in either case.
		if (jtheme.getInt("game_count") == 0) {
			((RelativeLayout) view.findViewById(R.id.theme_main_layout))
					.setVisibility(View.GONE);
		} else {
			((RelativeLayout) view.findViewById(R.id.theme_main_layout))
					.setVisibility(View.VISIBLE);
			mPager1 = (ViewPager) view.findViewById(R.id.pager1);
			mPager1.setAdapter(new PagerMain(activity.getApplicationContext(),
					jtheme));
		}
		((RelativeLayout) view.findViewById(R.id.theme_menu_layout))
				.setVisibility(View.VISIBLE);

	}

	public void loadPlus() {
		mPager2 = (ViewPager) view.findViewById(R.id.pager2);
		mPager2.setAdapter(new PagerPlus(activity.getApplicationContext(),
				jtheme));
	}

	private ThemeData getPlusData(JSONPOST jsonPost) {
		ThemeData data = new ThemeData();
		// Each icon URL is the base plus "/" plus the icon name, e.g. base "b" and icon "x.png"
		// give "b/x.png". The five lists grow together, so index i is the same entry in each;
		// plus_count 0 leaves them all empty.
		String baseurl = jsonPost.getString("plus_url");
		for (int i = 0; i < jsonPost.getInt("plus_count"); i++) {
			data.icon.add(baseurl + "/" + jsonPost.getString("plus", "icon", i));
			data.name.add(jsonPost.getString("plus", "name", i));
			data.desc.add(jsonPost.getString("plus", "desc", i));
			data.url_tstore.add(jsonPost.getString("plus", "url_tstore", i));
			data.url_market.add(jsonPost.getString("plus", "url_market", i));
		}
		return data;
	}

	private ThemeData getMainData(JSONPOST jsonPost) {
		ThemeData data = new ThemeData();
		// Same flattening as getPlusData but for the "game" array, bounded by game_count.
		String baseurl = jsonPost.getString("game_url");
		for (int i = 0; i < jsonPost.getInt("game_count"); i++) {
			data.icon.add(baseurl + "/" + jsonPost.getString("game", "icon", i));
			data.name.add(jsonPost.getString("game", "name", i));
			data.desc.add(jsonPost.getString("game", "desc", i));
			data.url_tstore.add(jsonPost.getString("game", "url_tstore", i));
			data.url_market.add(jsonPost.getString("game", "url_market", i));
		}
		return data;
	}

	/**
	 * Row adapter fed by a ThemeData rather than the list given to its super constructor. setData
	 * must be called before the list asks for getCount, since theme is read there.
	 */
	class LazyAdapterNetChannel extends LazyAdapterNet {
		ThemeData theme;
		/**
		 * 0 means the default row layout; setLayout replaces it with another layout id.
		 */
		int resId = 0;

		public LazyAdapterNetChannel(Activity a, List<String> list) {
			super(a, list);
		}

		public void setData(ThemeData webdata) {
			this.theme = webdata;
		}

		public void setLayout(int resId) {
			this.resId = resId;
		}

		@Override
		public int getCount() {
			return theme.icon == null ? 0 : theme.icon.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			// Only new rows inflate and look up their views; recycled rows reuse the holder kept
			// in the tag.
			if (convertView == null) {
				if (resId == 0)
					vi = inflater.inflate(
							R.layout.fragment_home_theme_mylist, null);
				else
					vi = inflater.inflate(resId, null);

				holder = new ViewHolder();
				holder.logo = (ImageView) vi.findViewById(R.id.logo);
				holder.name = (TextView) vi.findViewById(R.id.title);
				holder.desc = (TextView) vi.findViewById(R.id.desc);

				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();

			}

			try {
				// A cached bitmap is shown at once. Otherwise the loader fetches it, and the
				// fade-in plays only for these fetched images.
				Bitmap bm = imageLoader.getImage(theme.icon.get(position));
				if (bm != null) {
					holder.logo.setImageBitmap(bm);
				} else {
					imageLoader.DisplayImage(theme.icon.get(position),
							holder.logo);
					Animation fadeInAnimation = AnimationUtils.loadAnimation(
							FragmentHomeChannel.this.activity.getApplicationContext(), R.anim.fadein);
					holder.logo.startAnimation(fadeInAnimation);
				}

				holder.name.setText(theme.name.get(position));

				holder.desc.setText(theme.desc.get(position));

				holder.url_tstore = theme.url_tstore.get(position);
				holder.url_market = theme.url_market.get(position);

			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			return vi;

		}
	}

	/**
	 * Kept in a row's tag so recycled rows skip the view lookups; it also holds that row's two
	 * URLs.
	 */
	class ViewHolder {
		ImageView logo, installed;
		TextView name, desc;

		String url_tstore, url_market;

	}

	/**
	 * Parallel lists in which the same index describes one entry.
	 */
	class ThemeData {
		ArrayList<String> icon = new ArrayList<String>();
		ArrayList<String> name = new ArrayList<String>();
		ArrayList<String> desc = new ArrayList<String>();

		ArrayList<String> url_tstore = new ArrayList<String>();
		ArrayList<String> url_market = new ArrayList<String>();
	}

	/**
	 * One page per game, each showing that game's image; a tap opens the entry.
	 */
	private class PagerMain extends PagerAdapter {

		ArrayList<String> groupname = new ArrayList<String>();
		int groupcount = 1;
		Context context;
		JSONPOST jsonPost;
		private LayoutInflater mInflater;
		ThemeData data;

		public PagerMain(Context context, JSONPOST jsonPost) {

			this.context = context;
			this.jsonPost = jsonPost;
			mInflater = LayoutInflater.from(context);

			data = getMainData(jsonPost);

			// The page count comes from game_count, the same bound getMainData loops to, so every
			// page position has data.
			groupcount = jsonPost.getInt("game_count");

		}

		@Override
		public int getCount() {
			return groupcount;
		}

		@Override
		public Object instantiateItem(View pager, final int position) {

			View v = mInflater.inflate(R.layout.tm_theme3_mainimage, null);
			ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
			// Hands the icon URL and target ImageView to VLib for loading over HTTP.
			VLib.HttpBitmapToImageView(activity, data.icon.get(position), iv,
					false);

			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The entry is chosen from the pager's current item, which is the page on
					// screen when its image is tapped.
					int group = mPager1.getCurrentItem();
					String url = null;
					if ("tstore".equals("market")) {
						url = data.url_tstore.get(group);
					} else {
						url = data.url_market.get(group);
					}

					// A null value, or one not starting with "http", is passed to TM_Theme3_Detail
					// under the key "theme"; an http URL is opened with ACTION_VIEW.
					if (url == null || !url.startsWith("http")) {

						HashMap<String, String> hm = new HashMap<String, String>();
						hm.put("theme", url);
						START_ACTIVITY(TM_Theme3_Detail.class, hm);

					} else {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}
			});

			((ViewPager) pager).addView(v, 0);

			// The returned view is the object that destroyItem later receives and removes.
			return v;
		}

		@Override
		public void destroyItem(View pager, int position, Object view) {

			((ViewPager) pager).removeView((View) view);

		}

		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			return pager == obj;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	/**
	 * Holds a single page (groupcount 1, one data_list entry) containing a ListView of the plus
	 * entries.
	 */
	private class PagerPlus extends PagerAdapter {
		ArrayList<ThemeData> data_list = new ArrayList<ThemeData>();

		ArrayList<String> groupname = new ArrayList<String>();
		int groupcount = 1;
		Context context;
		JSONPOST jsonPost;
		private LayoutInflater mInflater;

		public PagerPlus(Context context, JSONPOST jsonPost) {
			this.context = context;
			this.jsonPost = jsonPost;
			mInflater = LayoutInflater.from(context);

			data_list.add(getPlusData(jsonPost));
		}

		@Override
		public int getCount() {
			return groupcount;
		}

		@Override
		public Object instantiateItem(View pager, int position) {

			// Index 0 is the only valid position, matching groupcount 1.
			final ThemeData data = data_list.get(position);

			View v = mInflater.inflate(R.layout.fragment_home_plus_listview,
					null);

			// Each call replaces the shared field, so onDestroy clears only the most recently
			// built adapter.
			themeAdapter = new LazyAdapterNetChannel(activity, null);
			themeAdapter.setData(data);

			ListView listview = (ListView) v.findViewById(R.id.listView1);

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int pos,
						long arg3) {
					// The current page picks the data_list entry, and pos picks the row within it.
					int group = mPager2.getCurrentItem();
					String url = null;
					if ("tstore".equals("market")) {
						url = data_list.get(group).url_tstore.get(pos);
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} else {
						url = data_list.get(group).url_market.get(pos);
						Uri uri = Uri.parse("market://details?id=" + url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}

			});

			listview.setAdapter(themeAdapter);
			// Sets the data, then notifies the list so it reads the new count and draws rows.
			themeAdapter.notifyDataSetChanged();

			((ViewPager) pager).addView(v, 0);
			return v;
		}

		@Override
		public void destroyItem(View pager, int position, Object view) {

			((ViewPager) pager).removeView((View) view);

		}

		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			return pager == obj;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}
}
