/*
 * Shows a shared online item as a full-screen image slider with its title, tags, author, like
 * state and comment thread, and lets the viewer like, comment, report or delete it and pass it on
 * to other users. Launch data arrives as string extras, and a background post fetches the item's
 * details and comments. When that reply arrives it drives everything else: the pager pages, the
 * header text, the heart and the report label. Slide arrows are shown when paging stops and are
 * hidden again one second later by this activity acting as its own Runnable. Scrolling the page
 * toggles the comment input bar.
 */
package com.belroria.online;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.util.etc.RecycleUtils;
import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.interfaces.ScrollViewListener;
import com.belroria.util.networkbitmap.PostAsync;
import com.belroria.util.networkbitmap.VLib;
import com.belroria.util.view.ScrollViewWithScrollListener;
import com.lantalin.lib.gview.GView;
import com.lantalin.lib.gview.GViewFactory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as its own pager, scroll, click and delayed-task listener, so all callbacks share the
 * activity's inherited fields such as j, like, owner and the launch extras.
 */
public class OnlineKinoView3R_Slide extends BaseOnlineActivity implements
		ViewPager.OnPageChangeListener, ScrollViewListener, Runnable,
		View.OnClickListener {
	GViewFactory factory;
	GView heart;
	JSONPOST json;

	private ViewPager mPager1;

	boolean scrolling;

	/**
	 * Request code that ties the UserZapReturn result back to the pass-on branch in
	 * onActivityResult.
	 */
	private final int USER_ZAP_RETURN = 4001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, which is first called in onPreExecute.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		onCreateFunc();
		// setClick looks up views from the layout that onPreExecute sets, so it must run after
		// onCreateFunc.
		setClick();
	}

	private void onCreateFunc() {
		new PostAsync() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// Setting the layout here rather than in onCreate means the views exist before
				// setClick and the request both run.
				setContentView(R.layout.onlinekinoview3r_slide);

				Intent intentFrom = getIntent();

				// Sender fields are optional; if any is missing, all three fall back to empty
				// strings.
				try {
					senderId = intentFrom.getExtras().getString("senderId")
							.toString();
					senderNick = intentFrom.getExtras().getString("senderNick")
							.toString();
					senderBm = intentFrom.getExtras().getString("senderBm")
							.toString();
				} catch (NullPointerException e1) {
					senderId = "";
					senderNick = "";
					senderBm = "";
				}

				// These extras are required; if any one is missing, the activity finishes without
				// showing anything.
				try {
					thumb = intentFrom.getExtras().getString("thumb").toString();
					groupId = intentFrom.getExtras().getString("groupId").toString();
					title = intentFrom.getExtras().getString("title").toString();
					tag = intentFrom.getExtras().getString("tag").toString();
					otherid = intentFrom.getExtras().getString("otherid").toString();
					clipName = intentFrom.getExtras().getString("clipName")
							.toString();
					clip = intentFrom.getExtras().getString("clip").toString();
					dateTime = intentFrom.getExtras().getString("dateTime")
							.toString();
					userId = intentFrom.getExtras().getString("userId").toString();
					downCount = intentFrom.getExtras().getString("downCount")
							.toString();
					likeCount = intentFrom.getExtras().getString("likeCount")
							.toString();
					pangCount = intentFrom.getExtras().getString("pangCount")
							.toString();
				} catch (NullPointerException e) {
					finish();
					return;
				}

				try {
					((ProgressBar) findViewById(R.id.progressBar1))
							.setVisibility(View.VISIBLE);

					VLib.HttpBitmapToRoundedImageView(
							OnlineKinoView3R_Slide.this,
							"http://kinoapp.example/upload/profile_bm.php?userid=" + userId,
							(ImageView) findViewById(R.id.profileImageView1),
							false);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Builds the form fields for the detail request: the item's group id, a hash of
				// the local user id, the language and, when present, the encoded device id.
				HashMap<String, String> hMap = new HashMap<String, String>();
				
				hMap.put("translate", "de");
				hMap.put("g", groupId + "");
				hMap.put("from_id", V.md5(uniqueUserId));

				// The device id is sent only when it is non-null and non-empty; otherwise the key
				// is left out of the map.
				if (IMEI != null && !IMEI.equals("")) {
					String imei = V.Mcrypt_encode(IMEI);
					hMap.put("imei", imei);
				}

				hMap.put("lang", locale);

				// The raw reply is kept in the shared comments field so that onPostExecute can
				// parse it on the UI thread.
				comments = V.HttpPostEncrypt(
						"http://kinoapp.example/upload/share_view_reply3r2_translate.php", hMap);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				try {
					((ProgressBar) findViewById(R.id.progressBar1))
							.setVisibility(View.INVISIBLE);

					j = new JSONPOST(comments);

					// Creates the pager from the parsed reply, so loadSlide must run after j is
					// assigned.
					loadSlide();
					
					((TextView) findViewById(R.id.title)).setText(title);
					((TextView) findViewById(R.id.tag)).setText(tag);

					((TextView) findViewById(R.id.nickname)).setText(j
							.getString("nickname"));
					((TextView) findViewById(R.id.datetime))
							.setText(dateTime);

					// A value of "1" means the current user already likes the item; anything else
					// counts as not liked.
					like = j.getString("log_like").equals("1");
					
					setLike(like);
					
					// Owners see a delete action on the same report button, and onClick uses this
					// flag to choose between deleting and reporting.
					owner = j.getString("owner").equals("1");
					
					if (owner){
						((TextView) findViewById(R.id.report))
								.setText(R.string.dodelete);
					}else{
						((TextView) findViewById(R.id.report))
								.setText(R.string.doreport);
					}

					final int count = j.getInt("comment_count");

					for (int i = 0; i < count; i++) {
						// Each comment's nickname gets the localized suffix appended before it is
						// URL-decoded, so the decode covers the whole combined string.
						showTalk(
								OnlineKinoView3R_Slide.this,
								3,
								j.getString("comment_text", i),
								V.URLDecode(j.getString(
										"comment_nickname", i)
										+ " "
										+ getStr(R.string.nim)),
								j.getString("comment_datetime", i),
								j.getString("bm", i),
								j.getString("comment_user_id", i));
					}
				} catch (NullPointerException e) {
					// A NullPointerException at any step, for example a missing reply field before
					// equals, stops the rest of the UI setup while keeping whatever was already
					// filled in.
					e.printStackTrace();
				}
			}
		}.execute();
	}

	private void setClick() {
		((ScrollViewWithScrollListener)findViewById(R.id.scrollView1)).setScrollViewListener(this);

		findViewById(R.id.sendtome).setOnClickListener(this);

		findViewById(R.id.send_pang).setOnClickListener(this);

		findViewById(R.id.send_comment).setOnClickListener(this);
		findViewById(R.id.profileImageView1).setOnClickListener(this);
		findViewById(R.id.heart).setOnClickListener(this);
		findViewById(R.id.report).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendtome:
			sendKinoToMeFromWeb();
			// Called right after sending the item to the current user.
			saveBeforeFinish();
			break;
			
		case R.id.send_pang:
			START_ACTIVITY_FOR_RESULT(UserZapReturn.class,
					USER_ZAP_RETURN);
			break;

		case R.id.send_comment:
			EditText e = ((EditText) findViewById(R.id.commentEditText));
			String reply = e.getText().toString();

			// An empty input only shows a toast; otherwise the text is posted and the field is
			// cleared.
			if (reply != null && !reply.equals("")) {
				writeComment(OnlineKinoView3R_Slide.this, e, groupId, reply);
				((EditText) findViewById(R.id.commentEditText)).setText("");
			} else {
				showToast(R.string.entercomment);
			}
			break;

		case R.id.profileImageView1:
			START_ACTIVITY(TM_Profile_3R.class, "userId", userId);
			break;

		case R.id.heart:
			// Passes the opposite of the current like state, so each tap toggles it.
			httpSetLike(like ? false : true);
			break;

		case R.id.report:
			// Both animation stop flags are raised before the delete or report dialog starts.
			stop_ani = true;
			stop_ani_CopyThumbAni = true;
			if (owner){
				deleteOnlineKino(OnlineKinoView3R_Slide.this);
				// Flags the user's own upload list as changed after a delete.
				V.isMyKino_upload = true;
			}else{
				reportOnlineKino(OnlineKinoView3R_Slide.this);
			}
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case USER_ZAP_RETURN:
				String subject = data.getExtras().getString("subject");
				String userSelected = data.getExtras().getString("userSelected");
				
				showToast(R.string.tossupicon);

				// Packs every extra that onPreExecute reads, plus the package and activity name of
				// this screen, so the icon can reopen this same view with the same data for the
				// selected users.
				json = new JSONPOST("");
				
				json.putString("icontype", "thumb");
				json.putInt("iconcount", 1);
				json.putString("iconurl_0", thumb);
				json.putString("iconaction", "openactivity");
				json.putInt("icongravity", 3);
				json.putString("package","com.belroria.online");
				json.putString("activity",".OnlineKinoView3R_Slide");
				
				json.putString("senderId", senderId);
				json.putString("senderNick", senderNick);
				json.putString("senderBm", senderBm);
				
				json.putString("thumb", thumb);
				json.putString("groupId", groupId);
				json.putString("title", title);
				json.putString("tag", tag);
				json.putString("otherid", otherid);
				json.putString("clipName", clipName);
				json.putString("clip", clip);
				json.putString("dateTime", dateTime);
				json.putString("userId", userId);
				json.putString("downCount", downCount);
				json.putString("likeCount", likeCount);
				json.putString("pangCount", pangCount);
				
				json.putInt("sendingMode", 1);
				json.putString("subject", subject);
				json.putString("userSelected", userSelected);
				
				Intent intent = new Intent("com.lantalin.lib.gview.GViewService");
				// Limits the service intent to this app's own package.
				intent.setPackage(getPackageName());
				intent.putExtra("json", json.toString());
				intent.putExtra("action", "icon");
				startService(intent);
				break;
			}
		}
	}

	public void loadSlide() {
		mPager1 = (ViewPager) findViewById(R.id.pager1);
		mPager1.setAdapter(new PagerSlide(this, j));
		mPager1.setOnPageChangeListener(this);
	}

	/**
	 * Builds one image URL per clip as baseurl/otherid/clipName.ext. For example, clip_url "B",
	 * otherid "7", clipName "c" and clip extension "jpg" give "B/7/c.jpg".
	 */
	private ThemeData getSlideData(JSONPOST j) {
		ThemeData data = new ThemeData();

		String baseurl = j.getString("clip_url");
		int count = j.getInt("clip_count");

		for (int i = 0; i < count; i++) {
			data.icon.add(baseurl + "/" + otherid + "/" + clipName + "."
					+ j.getString("clip", i));
		}

		return data;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// ViewPager reports 0 when idle and 1 while dragging; settling (2) leaves scrolling
		// unchanged.
		if (state == 0) { // idle
			scrolling = false;
			showLeftRightImages();
		} else if (state == 1) { // dragging
			scrolling = true;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int no) {
	}

	/**
	 * Shows the left arrow unless on the first slide and the right arrow unless on the last. With
	 * three slides, item 0 shows only the right arrow and item 2 only the left; a single slide
	 * shows neither. Both arrows are hidden after 1000 ms by run().
	 */
	private void showLeftRightImages() {
		try {
			int group = mPager1.getCurrentItem();

			if (group > 0) {
				((ImageView) findViewById(R.id.leftSlide1))
						.setVisibility(View.VISIBLE);
			}

			// The adapter is reached through the pager, so this throws NullPointerException, which
			// is caught, if no adapter is set yet.
			if (group < ((PagerSlide) mPager1.getAdapter()).data.icon.size() - 1) {
				((ImageView) findViewById(R.id.rightSlide1))
						.setVisibility(View.VISIBLE);
			}

			new Handler().postDelayed(this, 1000);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		try {
			((ImageView) findViewById(R.id.leftSlide1))
					.setVisibility(View.INVISIBLE);
			((ImageView) findViewById(R.id.rightSlide1))
					.setVisibility(View.INVISIBLE);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pages over the clip URLs from getSlideData; both the page count and the URL list come from
	 * clip_count, so getCount matches the list size.
	 */
	private class PagerSlide extends PagerAdapter {

		Context context;
		JSONPOST j;

		private LayoutInflater mInflater;

		ThemeData data;
		int groupcount = 1;

		public PagerSlide(Context c, JSONPOST j) {
			context = c;
			this.j = j;

			mInflater = LayoutInflater.from(c);

			data = getSlideData(j);
			groupcount = j.getInt("clip_count");

			// Sizes the pager container to the full screen minus the status bar, the same size
			// used for each page image.
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.pager_layout_slide);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					screenW, screenH - statusbarHeight);

			rl.setLayoutParams(param);
		}

		@Override
		public int getCount() {
			return groupcount;
		}

		/**
		 * Create the page for the given position. The adapter is responsible
		 * for adding the view to the container given here, although it only
		 * must ensure this is done by the time it returns from finishUpdate().
		 */
		@Override
		public Object instantiateItem(View pager, int position) {
			View v = mInflater.inflate(R.layout.webpreviewkinoimage, null);

			ImageView iv = (ImageView) v
					.findViewById(R.id.webpreviewkinoimage);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					screenW, screenH - statusbarHeight);

			iv.setLayoutParams(params);

			VLib.HttpBitmapToImageView(OnlineKinoView3R_Slide.this,
					data.icon.get(position), iv, false);
			((ViewPager) pager).addView(v, 0);

			// Only the first page shows the arrows and fades in when it is created.
			if (position == 0) {
				showLeftRightImages();

				Animation fadeInAnimation = AnimationUtils.loadAnimation(
						OnlineKinoView3R_Slide.this, R.anim.fadein);

				iv.startAnimation(fadeInAnimation);
			}

			return v;
		}

		/**
		 * Remove a page for the given position. The adapter is responsible for
		 * removing the view from its container, although it only must ensure
		 * this is done by the time it returns from finishUpdate().
		 */
		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((View) view);
		}

		/**
		 * Determines whether a page View is associated with a specific key
		 * object as returned by instantiateItem(View, int). This method is
		 * required for a PagerAdapter to function properly.
		 */
		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			// The parameter named pager is the page view, and the key is that same view, so an
			// identity check is enough.
			return pager == obj;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is kept across restores.
			return null;
		}
	}

	/**
	 * getSlideData fills only icon; the other lists are never filled here.
	 */
	class ThemeData {
		ArrayList<String> icon = new ArrayList<String>();
		ArrayList<String> name = new ArrayList<String>();
		ArrayList<String> desc = new ArrayList<String>();
		ArrayList<String> url_tstore = new ArrayList<String>();
		ArrayList<String> url_market = new ArrayList<String>();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (isReplyRefresh){
			// The flag is cleared before refreshing, so one request triggers one refresh.
			isReplyRefresh = false;
			refreshReply(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		t_sendto_intent = null;
		t_sendtome = null;
		
		// Recycles the bitmaps held by the view tree once the screen is gone.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}

	@Override
	public void onScrollChanged(ScrollViewWithScrollListener scrollView, int x,
			int y, int oldx, int oldy) {
		// A 10-pixel dead zone ignores small jitter. For example, moving from oldy 100 to y 115
		// shows a hidden comment bar, while moving to y 85 hides a visible one.
		if (y > oldy + 10 &&
				findViewById(R.id.commentLayout).getVisibility() == View.GONE){
			findViewById(R.id.commentLayout).setVisibility(View.VISIBLE);
		}else{
			if (y < oldy - 10 &&
					findViewById(R.id.commentLayout).getVisibility() == View.VISIBLE){
				findViewById(R.id.commentLayout).setVisibility(View.GONE);
			}
		}
	}
}
