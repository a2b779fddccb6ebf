/*
 * Shows one profile's uploaded clips as a three-column thumbnail grid, fetched page by page with
 * an HTTP POST and opened in a type-specific viewer when tapped. The constructor first reads
 * screen, locale and telephony data, and that data feeds the request fields built in
 * loadAllListViewAndAdapter. PostOnline parses the reply into fourteen parallel string lists that
 * share one index per clip, passes profile fields to an optional ProfileListener, and binds
 * thumbList to LazyAdapterOnlineKino. The tap handler and getView both read those lists by grid
 * position, so the lists must stay in step with the adapter's data.
 */
package com.belroria.online;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.mywallpaper.VIntro;
import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.interfaces.ProfileListener;
import com.belroria.util.lazyadapter.LazyAdapterNet;
import com.belroria.util.networkbitmap.PostURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ProfileMyUpload {

	/**
	 * Set in init_locale_all as SIM country ISO plus myPhoneNo; sent to the server only as an MD5
	 * digest in from_id.
	 */
	protected String uniqueUserId;
	/**
	 * Filled from TelephonyManager.getDeviceId; the request carries it only when it is non-null
	 * and non-empty.
	 */
	protected String IMEI = "";
	protected String locale;
	protected String country;
	int NumColumns = 3;
	LazyAdapterOnlineKino imageAdapter;
	protected int ANDROID_VERSION;

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
			| Paint.DITHER_FLAG);
	View view;
	List<String> otherids;
	List<String> userId;
	List<String> thumbs;
	List<String> titles;
	List<String> tags;
	List<String> groupids;
	List<String> clips;
	List<String> clipName;
	List<String> clipType;
	List<String> thumbList;
	List<String> downCount;
	List<String> likeCount;
	List<String> pangCount;
	List<String> dateTime;

	GridView gridView;
	Activity activity;
	Context context;

	int firstVisibleNo = 0;
	int firstVisibleCount = 0;
	String URLView1 = "";
	/**
	 * Row offset of the requested page; 0 means first page, which resets the lists and attaches
	 * the adapter.
	 */
	int limit1 = 0;
	/**
	 * Page size sent with limit1 in the "where" field, e.g. limit1 0 gives "0,20".
	 */
	int limitsize = 20;
	String sortType = "";
	/**
	 * Most recent parsed server reply; the tap handler reads the sender fields from it, so it must
	 * be set before any grid item can be clicked.
	 */
	JSONPOST jsonPost;

	protected int screenW = 720;
	protected int screenH = 1280;
	protected int statusbarHeight = 50;
	protected float scaleW, scaleH;
	final int SEARCH = 1;

	protected String myPhoneNoRaw;
	protected String myPhoneNo;

	ProfileListener profileListener = null;

	/**
	 * init_locale_all runs before onCreate because the first request needs uniqueUserId, locale
	 * and IMEI.
	 */
	ProfileMyUpload(Activity _activity, GridView _gridView, String _URLView1) {
		activity = _activity;
		context = activity.getApplicationContext();
		init_locale_all(context);

		gridView = _gridView;
		URLView1 = _URLView1;

		onCreate();
	}

	protected void onCreate() {
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		onCreateFunc();
	}

	/**
	 * imageAdapter is still null until the first successful reply arrives, so the catch covers
	 * teardown before any data loaded.
	 */
	protected void onDestroy() {
		try {
			imageAdapter.clearCache();
			clearListViewAndAdapter();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	protected void onCreateFunc() {
		gridView.setNumColumns(NumColumns);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,
					int no, long id) {
				V.mAnimatedThumbDownFlag = 0;
				onItemClick_ShowKino(no);
			}
		});

		limit1 = 0;
		loadAllListViewAndAdapter();
	}

	/**
	 * no is the grid position and indexes every parallel list; an unknown clip type returns
	 * without starting any viewer.
	 */
	private void onItemClick_ShowKino(int no) {
		Intent intent;

		V.OnlineKinoNo = no;

		switch (clipType.get(no)) {
		case "video":
			intent = new Intent(activity.getApplicationContext(),
					OnlineKinoView3R_Video.class);
			break;
		case "slide":
			intent = new Intent(activity.getApplicationContext(),
					OnlineKinoView3R_Slide.class);
			break;
		case "jpg":
			intent = new Intent(activity.getApplicationContext(),
					OnlineKinoView3R_JPG.class);
			break;
		default:
			return;
		}

		intent.putExtra("senderId", jsonPost.getString("senderid"));
		intent.putExtra("senderNick", jsonPost.getString("sendernick"));
		intent.putExtra("senderBm", jsonPost.getString("senderbm"));
		intent.putExtra("thumb", thumbList.get(no));
		intent.putExtra("groupId", groupids.get(no));
		intent.putExtra("title", titles.get(no));
		intent.putExtra("tag", tags.get(no));
		intent.putExtra("otherid", otherids.get(no));
		intent.putExtra("clipName", clipName.get(no));
		intent.putExtra("clip", clips.get(no));
		intent.putExtra("dateTime", dateTime.get(no));
		intent.putExtra("userId", userId.get(no));
		intent.putExtra("downCount", downCount.get(no));
		intent.putExtra("likeCount", likeCount.get(no));
		intent.putExtra("pangCount", pangCount.get(no));
		// The activity is started from the application context, and Android requires
		// FLAG_ACTIVITY_NEW_TASK for a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.getApplicationContext().startActivity(intent);
	}

	/**
	 * Its data list holds the thumbnail URLs (thumbList), while titles, types and counts are read
	 * from the outer class's lists at the same position.
	 */
	public class LazyAdapterOnlineKino extends LazyAdapterNet {
		public LazyAdapterOnlineKino(Activity a, List<String> d) {
			super(a, d);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = convertView;
			ViewHolder holder;

			// A recycled convertView already carries its ViewHolder in its tag, so the inflate and
			// findViewById calls run only for new cells.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.fragment_home_new_mylist, null);

				holder = new ViewHolder();
				holder.logo = (ImageView) vi.findViewById(R.id.logo);
				holder.title = (TextView) vi.findViewById(R.id.title);
				holder.playButton = (ImageView) vi.findViewById(R.id.playButton1);

				holder.downCount = (TextView) vi.findViewById(R.id.downcount);
				holder.likeCount = (TextView) vi.findViewById(R.id.likecount);
				holder.pangCount = (TextView) vi.findViewById(R.id.pangcount);

				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			try {

				// A cached bitmap is shown at once; otherwise a placeholder is set and the loader
				// fetches the image into this ImageView.
				Bitmap bm = this.imageLoader.getImage(data.get(position));
				if (bm != null) {
					holder.logo.setImageBitmap(bm);
				} else {
					holder.logo.setImageResource(R.drawable.loading_trans);
					this.imageLoader.DisplayImage(data.get(position),
							holder.logo);
				}

				holder.title.setText(titles.get(position));

				// Video and slide clips get a play or slideshow badge; any other type hides it
				// while keeping its space (INVISIBLE, not GONE).
				if (clipType.get(position).equals("video")) {
					holder.playButton.setVisibility(ImageView.VISIBLE);
					holder.playButton
							.setImageResource(R.drawable.a_av_play_over_video_light);
				} else if (clipType.get(position).equals("slide")) {
					holder.playButton.setVisibility(ImageView.VISIBLE);
					holder.playButton
							.setImageResource(R.drawable.a_images_slideshow_light);
				} else {
					holder.playButton.setVisibility(ImageView.INVISIBLE);
				}

				holder.downCount.setText(downCount.get(position));
				holder.likeCount.setText(likeCount.get(position));
				holder.pangCount.setText(pangCount.get(position));

			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			return vi;
		}

		class ViewHolder {
			ImageView logo;
			TextView title;
			ImageView playButton;
			TextView downCount;
			TextView likeCount;
			TextView pangCount;

		}
	}

	/**
	 * Replacing the lists with new ArrayList objects means the adapter still points at the old
	 * thumbList until setData is called again on the next first-page reply.
	 */
	private void clearListViewAndAdapter() {
		V.clearStringList(otherids);
		V.clearStringList(thumbs);
		V.clearStringList(titles);
		V.clearStringList(tags);
		V.clearStringList(groupids);
		V.clearStringList(clips);
		V.clearStringList(clipName);
		V.clearStringList(clipType);
		V.clearStringList(thumbList);
		V.clearStringList(downCount);
		V.clearStringList(likeCount);
		V.clearStringList(pangCount);
		V.clearStringList(userId);
		V.clearStringList(dateTime);

		System.gc();

		otherids = new ArrayList<String>();
		thumbs = new ArrayList<String>();
		titles = new ArrayList<String>();
		tags = new ArrayList<String>();
		groupids = new ArrayList<String>();
		clips = new ArrayList<String>();
		clipName = new ArrayList<String>();
		clipType = new ArrayList<String>();
		thumbList = new ArrayList<String>();
		downCount = new ArrayList<String>();
		likeCount = new ArrayList<String>();
		pangCount = new ArrayList<String>();
		userId = new ArrayList<String>();
		dateTime = new ArrayList<String>();
	}

	/**
	 * Only a first page (limit1 == 0) empties the lists; any other offset appends to them in
	 * PostOnline.
	 */
	public void loadAllListViewAndAdapter() {

		if (limit1 == 0) {
			clearListViewAndAdapter();
		}

		HashMap<String, String> hMap = new HashMap<String, String>();
		// The user id is sent hashed, never as the raw country-plus-number string.
		hMap.put("from_id", V.md5(uniqueUserId));

		if ((IMEI != null) && !(IMEI.equals(""))) {
			String imei;
			imei = V.Mcrypt_encode(IMEI);
			hMap.put("imei", imei);
		}

		hMap.put("lang", locale);
		hMap.put("sortType", sortType);
		hMap.put("msgAddr", "");
		// Offset and page size form a "start,count" pair, e.g. "40,20" for the third page.
		hMap.put("where", "" + limit1 + "," + limitsize);

		new PostOnline(URLView1, hMap).execute();
	}

	public void showToast(String message) {
		Toast.makeText(activity.getApplicationContext(), message,
				Toast.LENGTH_SHORT).show();
	}

	public void showToast(int rid) {
		String message = activity.getResources().getString(rid);

		Toast.makeText(activity.getApplicationContext(), message,
				Toast.LENGTH_SHORT).show();
	}

	public String getStr(int rid) {
		return activity.getResources().getString(rid);
	}

	/**
	 * Runs the POST through PostURL and handles the reply in onPostExecute.
	 */
	class PostOnline extends PostURL {
		public PostOnline(String url, HashMap<String, String> hMap) {
			super(url, hMap);
		}

		protected void onPostExecute(String _result) {
			// "ERROR;NETWORK" is checked first because the broader "ERROR;" test would also match
			// it; both paths leave the lists unchanged.
			if (_result.contains("ERROR;NETWORK")) {
				showToast(R.string.Pleasetryagain);
				V.INVALIDATE(gridView);
			} else if (_result.contains("ERROR;")) {
				showToast(R.string.LastrecordfromServer);
				V.INVALIDATE(gridView);
			} else {
				jsonPost = new JSONPOST(_result);

				if (profileListener != null) {
					// The two yes/no flags are always reported, true only for "1"; the text fields
					// are forwarded only when non-empty.
					if (jsonPost.getString("isprofilemine").equals("1")) {
						profileListener.onChangedIsMyProfile(true);
					} else {
						profileListener.onChangedIsMyProfile(false);
					}

					if (!jsonPost.getString("profileimagepath").equals("")) {
						profileListener
								.onChangedProfileImage(jsonPost
										.getString("profileimagepath"));
					}

					if (!jsonPost.getString("profilebgpath").equals("")) {
						profileListener.onChangedProfileBg(jsonPost
								.getString("profilebgpath"));
					}

					if (!jsonPost.getString("nickname").equals("")) {
						profileListener.onChangedProfileNickname(jsonPost
								.getString("nickname"));
					}

					if (!jsonPost.getString("location").equals("")) {
						profileListener.onChangedProfileLocation(jsonPost
								.getString("location"));
					}

					if (!jsonPost.getString("memo").equals("")) {
						profileListener.onChangedProfileMemo(jsonPost
								.getString("memo"));
					}

					if (!jsonPost.getString("followingcount").equals("")) {
						profileListener
								.onChangedProfileFollowingCount(jsonPost
										.getString("followingcount"));
					}

					if (!jsonPost.getString("followercount").equals("")) {
						profileListener
								.onChangedProfileFollowerCount(jsonPost
										.getString("followercount"));
					}

					if (jsonPost.getString("isfollowing").equals("1")) {
						profileListener.onChangedProfileIsFollowing(true);
					} else {
						profileListener.onChangedProfileIsFollowing(false);
					}

				}

				// The count field sets how many records to read; each index fills one entry in
				// every list.
				for (int i = 0; i < jsonPost.getInt("count"); i++) {
					try {
						otherids.add(V.URLDecode(jsonPost
								.getString("otherid", i)));
						thumbs.add(jsonPost.getString("thumb", i));

						// Thumbnail URL is built from the decoded owner id and the thumb name with
						// ".thumb" appended; the raw thumb name also goes into thumbs.
						thumbList.add("http://media-host.example/upload/share_files/"
								+ V.URLDecode(jsonPost
										.getString("otherid", i))
								+ "/"
								+ jsonPost.getString("thumb", i) + ".thumb");

						// Real line breaks become spaces first, then escaped "\n" sequences become
						// real line breaks, so only the escaped ones survive.
						titles.add(V
								.URLDecode(jsonPost.getString("title", i))
								.replace("\n", " ").replace("\\n", "\n"));
						tags.add(V
								.URLDecode(jsonPost.getString("tag", i))
								.replace("\n", " "));

						groupids.add(jsonPost.getString("groupid", i));
						clips.add(jsonPost.getString("clip", i));
						clipName.add(jsonPost.getString("clipname", i));
						clipType.add(jsonPost.getString("cliptype", i));
						downCount.add(jsonPost.getString("downcount", i));
						likeCount.add(jsonPost.getString("likecount", i));
						pangCount.add(jsonPost.getString("pangcount", i));
						userId.add(jsonPost.getString("userid", i));
						dateTime.add(jsonPost.getString("datetime", i));

					} catch (NullPointerException e) {
						e.printStackTrace();
					}

				}

				// The adapter is created once with no data and reused for later pages.
				if (imageAdapter == null) {
					imageAdapter = new LazyAdapterOnlineKino(activity, null);
				}

				// The first page binds the refilled thumbList; later pages already share the same
				// list object, so a redraw is enough.
				if (limit1 == 0) {
					imageAdapter.setData(thumbList);
					gridView.setAdapter(imageAdapter);
				} else {
					// Next page appended: refresh and scroll past the last visible item
					V.INVALIDATE(gridView);
					int index = gridView.getLastVisiblePosition();
					gridView.smoothScrollToPosition(index + 1);
				}

			}

		}
	}

	public void setOnProfileListener(ProfileListener _profileListener) {
		profileListener = _profileListener;
	}

	/**
	 * Reads screen size, locale, country and telephony ids into fields; each step catches its own
	 * failure so the later steps still run.
	 */
	@SuppressWarnings("deprecation")
	public void init_locale_all(Context context) {

		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		screenW = display.getWidth();
		screenH = display.getHeight();
		// Swaps so that screenW is always the shorter side, giving portrait values even in
		// landscape.
		if (screenW > screenH) {
			int temp = screenW;
			screenW = screenH;
			screenH = temp;
		}

		float mGestureThreshold = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources()
						.getDisplayMetrics());

		// 25dp converted to pixels and floored, e.g. 25 × 2.0 density gives 50.
		statusbarHeight = (int) Math.floor(mGestureThreshold);

		// Scale is relative to a 720×1280 reference, e.g. a 1080-wide screen gives scaleW 1.5.
		scaleW = screenW / 720.0F;
		scaleH = screenH / 1280.0F;

		TelephonyManager tm;
		tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		ANDROID_VERSION = android.os.Build.VERSION.SDK_INT;

		try {
			new Locale("KOREAN");
			// locale takes the default's toString form, such as "ko_KR".
			locale = Locale.getDefault().toString();
		} catch (NullPointerException e) {
			try {
				e.printStackTrace();
			} catch (NullPointerException e1) {
				return;
			}
		}

		try {
			country = tm.getSimCountryIso();
			if ((country == null) || (country.equals(""))) {
				// Fall back to the country part of a locale such as "ko_KR"
				if ((locale != null) && !(locale.equals(""))
						&& locale.length() > 3) {
					country = locale.toLowerCase().substring(3);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		try {
			IMEI = tm.getDeviceId();
		} catch (NullPointerException | SecurityException e) {
			e.printStackTrace();
		}

		try {
			// '+' and '-' are swapped for 'P' and 'M', e.g. "+82-10" becomes "P82M10".
			myPhoneNoRaw = tm.getLine1Number().replace('+', 'P')
					.replace('-', 'M');
		} catch (NullPointerException | SecurityException e) {
			e.printStackTrace();
		}
		try {
			myPhoneNo = VIntro.national_number_to_realnumber(tm
					.getLine1Number().replace('-', 'M'));
		} catch (NullPointerException | SecurityException e) {
			e.printStackTrace();
		}

		try {
			// Java string concatenation turns a null myPhoneNo into the text "null" rather than
			// throwing; only a null tm reaches the catch.
			uniqueUserId = tm.getSimCountryIso() + myPhoneNo;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
