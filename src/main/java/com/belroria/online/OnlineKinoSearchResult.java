/*
 * Shows search results as a three-column thumbnail grid, fetched one page at a time from a server.
 * onCreateFunc reads subject, tag and category from the launching intent and posts the first
 * request. PostOnline parses each JSON reply and appends one entry per item to fourteen parallel
 * static lists; the grid adapter and the item-click handler index these lists by grid position.
 * When scrolling stops with the end of the loaded items visible, limit1 advances by limitsize and
 * the next page is requested. A limit1 of zero instead clears the lists and reattaches the
 * adapter. Tapping an item opens a viewer chosen by its clip type, passing that item's fields as
 * extras.
 */
package com.belroria.online;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.lazyadapter.LazyAdapterNet;
import com.belroria.util.networkbitmap.PostURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnlineKinoSearchResult extends BaseOnlineActivity implements
		View.OnClickListener {

	private static final int RANK_DAY = 1;
	private static final int RANK_WEEK = 2;
	private static final int RANK_MONTH = 3;
	private static final int RANK_3MONTH = 4;
	private static final int RANK_YEAR = 5;
	private int NumColumns = 3;
	/**
	 * Index i in every one of these lists describes the same result item. The adapter and
	 * onItemClick_ShowKino read them by grid position.
	 */
	private static List<String> thumbs;
	private static List<String> titles;
	private static List<String> tags;
	private static List<String> groupids;
	private static List<String> clips;
	private static List<String> clipName;
	private static List<String> clipType;
	private static List<String> thumbList;
	private static List<String> otherids;
	private static List<String> downCount;
	private static List<String> likeCount;
	private static List<String> pangCount;
	private static List<String> userId;
	private static List<String> dateTime;
	private GridView gridView;
	private LazyAdapterOnlineKino imageAdapter;

	private JSONPOST jsonResponse;
	private String senderid = "", sendernick = "", senderbm = "";
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	private int firstVisibleNo = 0;
	private int firstVisibleCount = 0;
	String URLView1 = "http://media-host.example/upload/share_kino3_search_json_3r.php";
	String hotDays = "";
	/**
	 * Offset of the page being requested, sent as the first half of the where parameter; zero
	 * means a fresh search that starts from empty lists.
	 */
	private int limit1 = 0;
	private int limitsize = 20;
	private String sortType = "";
	/**
	 * Y position of the last ACTION_DOWN on the grid, compared with later move events to tell the
	 * drag direction.
	 */
	private int oldY;
	LinearLayout popup_option_sort_type;
	String subject = "";
	String tag = "";
	String category = "";
	String errorMessage = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateFunc();
		setActionBar();
		setClick();
	}

	@SuppressWarnings("deprecation")
	private void setActionBar() {
		ActionBar bar = getActionBar();
		bar.setTitle(R.string.bar_search_result);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setIcon(R.drawable.baricon);
		int titleId = android.content.res.Resources.getSystem().getIdentifier(
				"action_bar_title", "id", "android");
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null) yourTextView.setTextColor(getResources().getColor(
				R.color.actionbar_title));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// imageAdapter is created only after the first successful reply, so it can still be
			// null here; the catch covers that case.
			imageAdapter.clearCache();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	protected void onCreateFunc() {
		setContentView(R.layout.onlinekinosearchresult);
		Intent intentFrom = getIntent();
		try {
			// A missing extra makes the chained toString call throw. The screen then closes
			// instead of searching without criteria.
			subject = intentFrom.getExtras().getString("subject").toString();
			tag = intentFrom.getExtras().getString("tag").toString();
			category = intentFrom.getExtras().getString("category").toString();
		} catch (NullPointerException e) {
			e.printStackTrace();
			finish();
			return;
		}
		gridView = (GridView) findViewById(R.id.myGrid);
		gridView.setNumColumns(NumColumns);
		// Dragging downward shows the sort option panel and dragging upward hides it. Returning
		// false lets the grid still handle the touch and scroll. The catch covers a null
		// popup_option_sort_type.
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Set to 0 on any touch, tap or active scroll, and back to 1 only when scrolling
				// goes idle.
				V.mAnimatedThumbDownFlag = 0;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					oldY = (int) event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					int gap = (int) event.getY() - oldY;
					try {
						if (gap > 0) {
							popup_option_sort_type.setVisibility(View.VISIBLE);
						} else {
							popup_option_sort_type.setVisibility(View.INVISIBLE);
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			int fling_count;
			int counter;
			int oldFirstVisibleItem = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// While V.isMyKino_upload is set, the next scroll-state change restarts from the
				// first page and clears the flag instead of paging.
				if (V.isMyKino_upload) {
					reloadGridAndAdapter();
					V.isMyKino_upload = false;
				} else {
					switch (scrollState) {
					case SCROLL_STATE_IDLE:
						fling_count = 0;
						firstVisibleNo = view.getFirstVisiblePosition();
						firstVisibleCount = view.getChildCount();
						// load the next page once the end of the loaded items is visible
						if ((firstVisibleNo + firstVisibleCount) >= (limit1 + limitsize)) {
							// Example: with limit1 0 and limitsize 20, a first visible position of
							// 12 with 9 children visible gives 21, which is at least 20. limit1
							// becomes 20, and the request asks for where 20,20.
							limit1 += limitsize;
							loadAllListViewAndAdapter();
						}
						V.mAnimatedThumbDownFlag = 1;
						break;
					case SCROLL_STATE_TOUCH_SCROLL:
						V.mAnimatedThumbDownFlag = 0;
						break;
					case SCROLL_STATE_FLING:
						fling_count++;
						V.mAnimatedThumbDownFlag = 0;
						break;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int no,
					long id) {
				V.mAnimatedThumbDownFlag = 0;
				// The click position doubles as the index into the parallel lists.
				onItemClick_ShowKino(no);
			}
		});
		limit1 = 0;
		loadAllListViewAndAdapter();
	}

	private void setClick() {
		
		
	}

	/**
	 * The viewer is chosen by the clicked item's clipType, and any other type returns without
	 * opening anything. V.OnlineKinoNo is set before the switch, so it changes even in that case.
	 */
	private void onItemClick_ShowKino(int no) {
		Intent intent;
		V.OnlineKinoNo = no;
		switch (clipType.get(no)) {
		case "video":
			intent = new Intent(getApplicationContext(),
					OnlineKinoView3R_Video.class);
			break;
		case "slide":
			intent = new Intent(getApplicationContext(),
					OnlineKinoView3R_Slide.class);
			break;
		case "jpg":
			intent = new Intent(getApplicationContext(),
					OnlineKinoView3R_JPG.class);
			break;
		default:
			return;
		}
		// thumb is the full thumbnail URL from thumbList, not the bare name in thumbs. The sender
		// fields come from the most recent reply.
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
		intent.putExtra("senderId", senderid);
		intent.putExtra("senderNick", sendernick);
		intent.putExtra("senderBm", senderbm);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Resetting limit1 to zero makes loadAllListViewAndAdapter clear the lists, and makes
	 * PostOnline reattach the adapter to the new ones.
	 */
	private void reloadGridAndAdapter() {
		limit1 = 0;
		firstVisibleNo = 0;
		firstVisibleCount = 0;
		loadAllListViewAndAdapter();
	}

	/**
	 * The lists are emptied and then replaced by new ArrayList objects. The adapter must therefore
	 * receive the new thumbList again, which PostOnline does whenever limit1 is zero.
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

	private void loadAllListViewAndAdapter() {
		// Only the first page starts from empty lists; later pages append to what is already
		// loaded.
		if (limit1 == 0) {
			clearListViewAndAdapter();
		}
		HashMap<String, String> hMap = new HashMap<String, String>();
		// The user id is sent after passing through V.md5, and the IMEI only when known and after
		// V.Mcrypt_encode.
		hMap.put("from_id", V.md5(uniqueUserId));
		if (IMEI != null && !IMEI.equals("")) {
			String imei = V.Mcrypt_encode(IMEI);
			hMap.put("imei", imei);
		}
		hMap.put("lang", locale);
		hMap.put("subject", V.URLEncode(subject));
		hMap.put("tag", V.URLEncode(tag));
		hMap.put("category", V.URLEncode(category));
		// Offset and page size joined as offset,size; for example, 40,20 asks for the third page
		// of 20.
		hMap.put("where", limit1 + "," + limitsize);
		// The request runs asynchronously, and its reply is handled in PostOnline.onPostExecute.
		new PostOnline(URLView1, hMap).execute();
	}

	private class PostOnline extends PostURL {
		private PostOnline(String url, HashMap<String, String> hMap) {
			super(url, hMap);
		}

		@Override
		protected void onPostExecute(String _result) {

			LOG(_result);
			// A network failure shows a retry toast. Any other reply containing ERROR; is treated
			// as the end of the records.
			if (_result.contains("ERROR;NETWORK")) {
				showToast(R.string.Pleasetryagain);
				V.INVALIDATE(gridView);
			} else {
				if (!_result.contains("ERROR;")) {
					jsonResponse = new JSONPOST(_result);
					senderid = jsonResponse.getString("senderid");
					sendernick = jsonResponse.getString("sendernick");
					senderbm = jsonResponse.getString("senderbm");
					// The count from the reply bounds the loop, and each item appends one value to
					// every parallel list in the same order.
					for (int i = 0; i < jsonResponse.getInt("count"); i++) {
						try {
							otherids.add(V.URLDecode(jsonResponse.getString(
									"otherid", i)));
							thumbs.add(jsonResponse.getString("thumb", i));
							// The full thumbnail URL is built from the decoded otherid and the
							// thumb name with a .thumb suffix.
							thumbList.add("http://media-host.example/upload/share_files/"
									+ V.URLDecode(jsonResponse.getString("otherid", i)) + "/"
									+ jsonResponse.getString("thumb", i) + ".thumb");
							// Literal newline characters become spaces first. Then each backslash
							// followed by n becomes a newline, so only the escaped sequences break
							// lines.
							titles.add(V.URLDecode(jsonResponse.getString("title", i))
									.replace("\n", " ").replace("\\n", "\n"));
							tags.add(V.URLDecode(jsonResponse.getString("tag", i)).replace("\n",
									" "));
							groupids.add(jsonResponse.getString("groupid", i));
							clips.add(jsonResponse.getString("clip", i));
							clipName.add(jsonResponse.getString("clipname", i));
							clipType.add(jsonResponse.getString("cliptype", i));
							downCount.add(jsonResponse.getString("downcount", i));
							likeCount.add(jsonResponse.getString("likecount", i));
							pangCount.add(jsonResponse.getString("pangcount", i));
							userId.add(jsonResponse.getString("userid", i));
							dateTime.add(jsonResponse.getString("datetime", i));

						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
					// Created once, with null data; the thumbnail list is supplied through setData
					// on the first page.
					if (imageAdapter == null) {
						imageAdapter = new LazyAdapterOnlineKino(OnlineKinoSearchResult.this, null);
					}
					// On the first page the new thumbList goes to the adapter and the adapter is
					// attached. Later pages appended to the same lists, so a redraw is enough, and
					// scrolling one row past the last visible position reveals the new items.
					if (limit1 == 0) {
						imageAdapter.setData(thumbList);
						gridView.setAdapter(imageAdapter);
					} else {
						V.INVALIDATE(gridView);
						int index = gridView.getLastVisiblePosition();
						gridView.smoothScrollToPosition(index + 1);
					}
				} else {
					showToast(R.string.LastrecordfromServer);
					V.INVALIDATE(gridView);
				}
			}
		}
	}

	private class LazyAdapterOnlineKino extends LazyAdapterNet {

		private LazyAdapterOnlineKino(Activity a, List<String> d) {
			super(a, d);
		}

		/**
		 * Holds a cell's child views so findViewById runs only when the cell is first inflated,
		 * not on every recycle.
		 */
		private class ViewHolder {
			private ImageView logo;
			private TextView title;
			private ImageView playButton;
			private TextView downCount;
			private TextView likeCount;
			private TextView pangCount;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.fragment_home_new_mylist,
						null);
				holder = new ViewHolder();
				holder.logo = (ImageView) view.findViewById(R.id.logo);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.playButton = (ImageView) view
						.findViewById(R.id.playButton1);
				holder.downCount = (TextView) view
						.findViewById(R.id.downcount);
				holder.likeCount = (TextView) view
						.findViewById(R.id.likecount);
				holder.pangCount = (TextView) view
						.findViewById(R.id.pangcount);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			try {
				// data is the thumbList passed to setData. A cached bitmap is shown at once;
				// otherwise a placeholder stays until DisplayImage loads the image into the view.
				Bitmap bm = imageLoader.getImage(data.get(position));
				if (bm != null) {
					holder.logo.setImageBitmap(bm);
				} else {
					holder.logo.setImageResource(R.drawable.loading_trans);
					imageLoader.DisplayImage(data.get(position), holder.logo);
				}
				holder.title.setText(titles.get(position));
				// video and slide items each get their own overlay icon; jpg and any other type
				// hide the overlay.
				if (clipType.get(position).equals("video")) {
					holder.playButton.setVisibility(View.VISIBLE);
					holder.playButton
							.setImageResource(R.drawable.a_av_play_over_video_light);
				} else if (clipType.get(position).equals("slide")) {
					holder.playButton.setVisibility(View.VISIBLE);
					holder.playButton
							.setImageResource(R.drawable.a_images_slideshow_light);
				} else {
					holder.playButton.setVisibility(View.INVISIBLE);
				}
				holder.downCount.setText((downCount.get(position)));
				holder.likeCount.setText(likeCount.get(position));
				holder.pangCount.setText(pangCount.get(position));
			} catch (IndexOutOfBoundsException e) {
				// A position past the end of the parallel lists leaves the cell showing its
				// recycled content instead of crashing.
				e.printStackTrace();
			}
			return view;
		}
	}
}
