/*
 * Shows a user's profile header above a paged grid of either that user's uploads or liked items,
 * and keeps the header in step with what the grid loader reports. Startup and each tab switch
 * build a loader for the grid from a URL carrying the "userId" intent extra and register this
 * activity as its ProfileListener. The loader then pushes profile fields back through the
 * onChanged callbacks, which store the values and update the header views. Touch and scroll
 * listeners on the grid shrink or restore the header height. The edit button either opens
 * ProfileEdit or posts a follow change, and the server reply sets the button state again.
 */
package com.belroria.online;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.mywallpaper.VNet;
import com.belroria.util.etc.FileCounter;
import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.interfaces.ProfileListener;
import com.belroria.util.networkbitmap.PostURL;
import com.belroria.util.networkbitmap.VLib;

import java.util.HashMap;

public class TM_Profile_3R extends BaseOnlineActivity implements View.OnClickListener, ProfileListener {
	static int setlistno=0;
	long set;
	
	String copySetFileName;
	String deleteFileName;
	
	VNet.DoSetUpload uploadSetThread;
	
	RelativeLayout.LayoutParams params; 
	
	GridView gridView;
	LinearLayout profile_head;
	/**
	 * First visible grid position, recorded when scrolling stops or flings; the touch handler only
	 * lets the header grow while this is 0.
	 */
	int firstVisibleNo=0;
	int firstVisibleCount=0;
	private	AlertDialog.Builder 	alert = null;
	
	FileCounter fc=new FileCounter();
	
	boolean[] categoryTag_isSelected=new boolean[12];
	
	String userId="";

	ProfileMyUpload profileMyUpload=null;
	ProfileMyUpload profileMyLike=null;

	boolean onScroll_DoNotGetBitmap=false;

	/**
	 * Set only by onChangedIsMyProfile; decides whether the edit button opens ProfileEdit or
	 * toggles following.
	 */
	public boolean isMyProfile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView (R.layout.profile);
		setActionBar();
		
		// The loader is built before setClick assigns profile_head, which is fine because the
		// header is only read later inside touch and scroll callbacks.
		onCreateProfileMyUpload();
		setClick();

		V.isMyKino_upload = false;
	}
	
  protected void setActionBar(){
    ActionBar bar = getActionBar();
    bar.setTitle(R.string.bar_profile);
    bar.setDisplayShowHomeEnabled(true);
    bar.setDisplayShowTitleEnabled(true);
    bar.setDisplayHomeAsUpEnabled(true);   
		bar.setHomeButtonEnabled(true);
    bar.setIcon(R.drawable.baricon);
    
    // Looks up the platform's action bar title view by resource name and recolors it only if that
    // view is found.
    int titleId = Resources.getSystem().getIdentifier("action_bar_title",           "id",  "android");
    TextView yourTextView = (TextView) findViewById(titleId);
    if (yourTextView != null) yourTextView.setTextColor( getResources().getColor(R.color.actionbar_title) );
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) { 
    switch (item.getItemId()) {
      // The up arrow behaves exactly like the back button.
      case android.R.id.home:
      	onBackPressed();
      	return true;
      default: 
  	    return super.onOptionsItemSelected(item);
    }
  }
  
	private void setClick() {
		findViewById(R.id.upload).setOnClickListener(this);
		findViewById(R.id.heart).setOnClickListener(this);
		// Starts with the upload tab highlighted, matching the loader created in onCreate.
		findViewById(R.id.upload).setBackgroundResource(R.color.white);
		findViewById(R.id.heart).setBackgroundResource(R.color.card_background);
		findViewById(R.id.profile_edit).setOnClickListener(this);	
		findViewById(R.id.following).setOnClickListener(this);	
		findViewById(R.id.follower).setOnClickListener(this);	
				
		profile_head=(LinearLayout)findViewById(R.id.profile_head);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.upload: {
				// Each tab press discards the current loader and builds a new one, so the grid
				// reloads from the start.
				onCreateProfileMyUpload();
				findViewById(R.id.upload).setBackgroundResource(R.color.white);
				findViewById(R.id.heart).setBackgroundResource(R.color.card_background);
				((ImageButton)findViewById(R.id.upload)).setImageResource(R.drawable.a_av_upload_selected);
				((ImageButton)findViewById(R.id.heart)).setImageResource(R.drawable.a_rating_favorite_light);
				break;
				}
			case R.id.heart: {
				onCreateProfileMyLike();
				findViewById(R.id.upload).setBackgroundResource(R.color.card_background);
				findViewById(R.id.heart).setBackgroundResource(R.color.white);
				((ImageButton)findViewById(R.id.upload)).setImageResource(R.drawable.a_av_upload);
				((ImageButton)findViewById(R.id.heart)).setImageResource(R.drawable.a_rating_favorite_light_selected);
				break;
				}
			case R.id.profile_edit: {
				if (isMyProfile) {
					HashMap <String,String> hMap=new HashMap <String,String>();
					hMap.put("profileImagePath", profileImagePath);					//프로파일 사진
					hMap.put("profileBgPath", profileBgPath);										//프로파일 배경
					hMap.put("profileNickName", profileNickName);												//닉네임
					hMap.put("profileLocation", profileLocation);												//장소
					hMap.put("profileMemo", profileMemo);								//메모
					// Hands the current header values to the editor under request code
					// PROFILE_EDIT, which onActivityResult checks.
					START_ACTIVITY_FOR_RESULT(ProfileEdit.class, hMap, PROFILE_EDIT);
				}
				else {
					// The button flips at once; when the server replies, PostOnline calls
					// onChangedProfileIsFollowing, which sets it again to the returned state.
					if (isFollowing) {
						follow(userId, false);
						((Button)findViewById(R.id.profile_edit)).setBackgroundColor(getResources().getColor(R.color.profile_follow));	
						((Button)findViewById(R.id.profile_edit)).setText(R.string.dofollow);
						((Button)findViewById(R.id.profile_edit)).setTextColor(0xff0000ff);
					}
					else {
						follow(userId, true);
						((Button)findViewById(R.id.profile_edit)).setBackgroundColor(getResources().getColor(R.color.profile_following));	
						((Button)findViewById(R.id.profile_edit)).setText(R.string.following);
						((Button)findViewById(R.id.profile_edit)).setTextColor(0xffffffff);
					}
				}
				break;
				}
			case R.id.following: {
					START_ACTIVITY(Following.class, "userId", userId);
				break;
				}
			case R.id.follower: {
					START_ACTIVITY(Follower.class, "userId", userId);
				break;
				}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful edit rebuilds the screen, repeating onCreate's steps so a fresh loader
		// fetches the updated profile; the tab resets to uploads.
		if (resultCode == RESULT_OK && requestCode == PROFILE_EDIT) {
			setContentView (R.layout.profile);
			setActionBar();
			
			onCreateProfileMyUpload();
			setClick();

			V.isMyKino_upload = false;
		}
	}

	/**
	 * gap is the vertical distance from the ACTION_DOWN point to the latest move, positive when
	 * the finger moves down; the fling handler reads it to pick a direction.
	 */
	int gap; int oldy; 
	int mAnimatedThumbDownFlag = 0;
	
	/**
	 * Full header height, measured once and used as the cap when the header expands again.
	 */
	int realProfileLayoutHeight=0;
	
	private void setProfileTouch(GridView gridView) {
		gridView.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			mAnimatedThumbDownFlag = 0;
			switch(event.getAction()) { 
				case MotionEvent.ACTION_DOWN:
					oldy = (int)event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					gap = (int)event.getY() - oldy; //아래로 내려갔으면 + ,위로 올라갔으면 -

					if (realProfileLayoutHeight == 0) {
						// Measures with unspecified specs; if that still gives 0, this move is
						// skipped and measuring is retried on the next one.
						profile_head.measure(0, 0);
						
  					if (profile_head.getMeasuredHeight() <= 0) break;
  					else if (profile_head.getMeasuredHeight() > 0) {
  						realProfileLayoutHeight=profile_head.getMeasuredHeight();
  						}
  				}

  				params = (RelativeLayout.LayoutParams)profile_head.getLayoutParams();
  				// A negative height is a WRAP_CONTENT or MATCH_PARENT constant, so it is replaced
  				// by measured pixels before any arithmetic.
  				if (params.height < 0) params.height = profile_head.getMeasuredHeight();
  				if (params.height >= 0 && gap < 0) { //스크롤 다운 : 즉 위로 올라감.
  					// Dragging up shrinks the header, floored at 0: height 300 with gap -40
  					// becomes 260.
  					params.height = Math.max(0, params.height + gap);
  					profile_head.setLayoutParams(params);
  				}
  				else {
				  	if (firstVisibleNo == 0 && params.height >= 0 && gap > 0) { //스크롤 업: 즉 아래로 내려감
					    // Grows only when the grid shows its first item, capped at full height:
					    // with a full height of 300, height 280 and gap 50 gives 300, not 330.
					    params.height = Math.min(realProfileLayoutHeight, params.height + gap);
					    profile_head.setLayoutParams(params);
				  	}
					}
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
			// Returning false leaves the event unconsumed, so the grid still scrolls while the
			// header resizes.
			return false;
			}
		});
	}

  @Override
  protected void onResume() {
    super.onResume();
  }
	
	@Override
	protected void onPause() {
		super.onPause();
		mAnimatedThumbDownFlag = 0;
	}
	
	private void onCreateProfileMyUpload() {
		String URLView1=null;
		try {
			Intent intentFrom=getIntent();
			// A missing extras bundle or key throws NullPointerException, which is caught and
			// leaves userId empty.
			userId = intentFrom.getExtras().getString("userId").toString();
		}
		catch(NullPointerException e) {
			userId = "";
		}
		URLView1="http://share-server.example/upload/share_kino3_myupload_json_3r2.php?userid="+userId;
		gridView = (GridView)findViewById(R.id.myGrid);

		// The old loader is destroyed before being replaced, so only one loader feeds the grid at
		// a time.
		if (profileMyUpload != null) {
			profileMyUpload.onDestroy(); profileMyUpload = null;
		}
		profileMyUpload = new ProfileMyUpload(TM_Profile_3R.this, gridView, URLView1);
		profileMyUpload.setOnProfileListener(this);
		// Listeners are attached again on every rebuild because the grid view is looked up again.
		setProfileTouch(gridView);
		setProfileScrollMyUpload(gridView);
	}


	private void onCreateProfileMyLike() {
		String URLView1=null;
		try {
			Intent intentFrom=getIntent();
			userId = intentFrom.getExtras().getString("userId").toString();
		}
		catch(NullPointerException e) {
			userId = "";
		}
		URLView1="http://share-server.example/upload/share_kino3_mylike_json_3r2.php?userid="+userId;
		gridView = (GridView)findViewById(R.id.myGrid);

		if (profileMyUpload != null) {
			profileMyUpload.onDestroy(); profileMyUpload = null;
		}
		// The liked list is kept in the same profileMyUpload field, so paging and teardown work on
		// whichever tab is showing.
		profileMyUpload = new ProfileMyLike(TM_Profile_3R.this, gridView, URLView1);
		profileMyUpload.setOnProfileListener(this);
		setProfileTouch(gridView);
		setProfileScrollMyUpload(gridView);
	}

	private void setProfileScrollMyUpload(GridView gridView) {
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
		  			
			  @Override
			  public void onScroll(AbsListView view, int _firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			 
			  @Override
			  public void onScrollStateChanged(AbsListView view, int scrollState) {
			  switch(scrollState){

			  case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			  	onScroll_DoNotGetBitmap = false;
			  	firstVisibleNo = view.getFirstVisiblePosition();
			  	firstVisibleCount = view.getChildCount();
			  	// load the next page once the end of the loaded items is visible
			  	if (firstVisibleNo + firstVisibleCount >= profileMyUpload.limit1 + profileMyUpload.limitsize) {
			  		profileMyUpload.limit1 = profileMyUpload.limit1 + profileMyUpload.limitsize;
			  		profileMyUpload.loadAllListViewAndAdapter();
			  	}
			  	V.mAnimatedThumbDownFlag = 1;
			  	break;

			  case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			  	break; 

			  case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			  	firstVisibleNo = view.getFirstVisiblePosition();
			  	firstVisibleCount = view.getChildCount();
			  	
			  	// When a fling starts, the header snaps fully open if the last drag was downward
			  	// and the grid is at its top, or fully closed if it was upward.
			  	if (gap > 0 && firstVisibleNo == 0) {
			  		params = (RelativeLayout.LayoutParams)profile_head.getLayoutParams();
  					if (params.height < 0) params.height = profile_head.getMeasuredHeight();
			  		params.height = realProfileLayoutHeight;
			  		profile_head.setLayoutParams(params);
				  	}
				  else if (gap < 0) {
  					params = (RelativeLayout.LayoutParams)profile_head.getLayoutParams();
  					if (params.height < 0) params.height = profile_head.getMeasuredHeight();
	  				params.height = 0;
	  				profile_head.setLayoutParams(params);
  				}
			  	break;
			  }
			}
		});
	}
	
	/**
	 * Latest header values reported by the loader; kept so they can be passed to ProfileEdit.
	 */
	String profileImagePath="";
	String profileBgPath="";
	String profileNickName="";
	String profileLocation="";
	String profileMemo="";

	private final static int PROFILE_EDIT=100;

	@Override
	public void onChangedIsMyProfile(boolean _isMyProfile) {
		isMyProfile = _isMyProfile;
		if (isMyProfile) {
			((Button)findViewById(R.id.profile_edit)).setBackgroundColor(getResources().getColor(R.color.profile_edit));	
			((Button)findViewById(R.id.profile_edit)).setText(R.string.editprofile);
		}
		else {
			((Button)findViewById(R.id.profile_edit)).setBackgroundColor(getResources().getColor(R.color.profile_follow));
			((Button)findViewById(R.id.profile_edit)).setText(R.string.dofollow);
		}
	}

	@Override
	public void onChangedProfileImage(String _profileImagePath) {
		profileImagePath = _profileImagePath;
		VLib.HttpBitmapToRoundedImageView(this, profileImagePath, (ImageView)findViewById(R.id.profileImageView1), true);
	}

	@Override
	public void onChangedProfileBg(String _profileBgPath) {
		profileBgPath = _profileBgPath;
		VLib.HttpBitmapToImageView(this, profileBgPath, (ImageView)findViewById(R.id.profileBgImageView1), true);
	}

	@Override
	public void onChangedProfileNickname(String _profileNickName) {
		profileNickName = _profileNickName;
		((TextView)findViewById(R.id.nickname)).setText(_profileNickName);
	}

	@Override
	public void onChangedProfileLocation(String _profileLocation) {
		profileLocation = _profileLocation;
		((TextView)findViewById(R.id.location)).setText(_profileLocation);
	}

	@Override
	public void onChangedProfileMemo(String _profileMemo) {
		profileMemo = _profileMemo;
	}

	public boolean isFollowing;
	
	@Override
	public void onChangedProfileIsFollowing(boolean _isFollowing) {
		// Ignored on one's own profile so the edit label is not replaced by follow text.
		if (!isMyProfile) {
			isFollowing = _isFollowing;
			if (_isFollowing) {
				((Button)findViewById(R.id.profile_edit)).setBackgroundColor(getResources().getColor(R.color.profile_following));	
				((Button)findViewById(R.id.profile_edit)).setText(R.string.following);
				((Button)findViewById(R.id.profile_edit)).setTextColor(0xffffffff);
			}
			else {
				((Button)findViewById(R.id.profile_edit)).setBackgroundColor(getResources().getColor(R.color.profile_follow));	
				((Button)findViewById(R.id.profile_edit)).setText(R.string.dofollow);
				((Button)findViewById(R.id.profile_edit)).setTextColor(0xff0000ff);
			}
		}
	}

	/**
	 * Counts are stored and shown as the strings the loader delivers, on a second line under the
	 * button label.
	 */
	String followingCount;
	
	@Override
	public void onChangedProfileFollowingCount(String _followingCount) {
		followingCount = _followingCount;
		((Button)findViewById(R.id.following)).setText(getString(R.string.following) + "\n" + _followingCount);
	}

	String followerCount;
	
	@Override
	public void onChangedProfileFollowerCount(String _followerCount) {
		followerCount = _followerCount;
		((Button)findViewById(R.id.follower)).setText(getString(R.string.follower) + "\n" + _followerCount);
	}
	
	/**
	 * Posts a follow change: from_id is the md5 of the inherited uniqueUserId, imei is added in
	 * encoded form only when IMEI is non-empty, and follow is "1" to follow or "0" to unfollow.
	 */
	protected void follow(String userId, boolean follow) {
		HashMap <String,String> hMap=new HashMap <String,String>();
		hMap.put("from_id", 	V.md5(uniqueUserId));
		if (IMEI != null && !IMEI.equals("")) {
			String imei=V.Mcrypt_encode(IMEI);
			hMap.put("imei", 	imei);
		}
		hMap.put("user_id", userId);
		hMap.put("follow", follow ? "1" : "0");

		PostOnline 	poSetReport;
		poSetReport = new PostOnline("https://share-server.example/upload/follow_save.php", hMap);
    poSetReport.execute();
	}

	/**
	 * Network post whose result callback parses the server's JSON reply.
	 */
	protected class PostOnline extends PostURL {
		public PostOnline(String url, HashMap <String,String> hMap) {
			super(url, hMap);
		}

		@Override
		protected void onPostExecute(String _result) {
			
			JSONPOST jsonPost = new JSONPOST(_result);
	  	// Following is true only when "isfollowing" equals "1"; the server's "msg" is shown as a
	  	// toast and the button is set to the returned state.
	  	boolean _isFollowing = jsonPost.getString("isfollowing").equals("1");
	  	showToast(jsonPost.getString("msg"));
	  	onChangedProfileIsFollowing(_isFollowing);
		}
	}
	
}
