/*
 * Activity that lists the users linked to a given profile and opens a profile when a row is
 * tapped. onCreate sets up the action bar, inflates the layout, reads the "userId" extra, wires
 * the list and posts a request. PostOnline then parses the reply into six parallel lists that
 * share one index per user, hands the thumbnail list to the adapter and attaches the adapter.
 * getView reads all six lists at the row's position, and a row click maps that position back to
 * userid. onDestroy empties the lists and the image cache.
 */
package com.belroria.online;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.util.etc.RecycleUtils;
import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.lazyadapter.LazyAdapterNet;
import com.belroria.util.networkbitmap.PostURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Follower extends BaseOnlineActivity implements View.OnClickListener {

	private LazyAdapterOnlineKino imageAdapter;
	private boolean isFlingListView;

	private ListView l;
	
	boolean isFollowingMode = false;
	String userId="";

	/**
	 * The six lists below are parallel: index i in each one describes the same user, in server
	 * order.
	 */
	private ArrayList<String> isphone = new ArrayList<String>();
	private ArrayList<String> blocked = new ArrayList<String>();
	private ArrayList<String> userid = new ArrayList<String>();
	private ArrayList<String> thumbList = new ArrayList<String>();
	private ArrayList<String> nickname = new ArrayList<String>();
	ArrayList<String> location = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBar();
		onCreateFunc();
		setClick();
	}
	
	protected void onCreateFunc(){
		setContentView(R.layout.follower);
		
		Intent intent = getIntent();
		// With no extras, getExtras returns null, and the catch falls back to an empty id.
		try{ userId = intent.getExtras().getString("userId");
		}catch (NullPointerException e) { userId = ""; }
		
		// The adapter is built only once, and its list is supplied later through setData.
		if(imageAdapter == null)	imageAdapter = new LazyAdapterOnlineKino(this, null);

		l = (ListView) findViewById(R.id.myList);
		l.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Records whether the list is flinging, and invalidates the list when scrolling stops
			// so the rows are redrawn.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					isFlingListView = false;
					V.INVALIDATE(l);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					isFlingListView = false;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					isFlingListView = true;
					break;
				}
			}
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3){}
		});
		l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int no,long id) {
				onItemClick_ShowProfile(no);
			}
		});
		
		// Must run last, after l is set, because the reply handler attaches the adapter to l.
		loadAllListViewAndAdapter();
	}
	
	/**
	 * The Up arrow enabled here is handled in onOptionsItemSelected, which calls onBackPressed.
	 */
	protected void setActionBar(){
		ActionBar bar = getActionBar();
		bar.setTitle(R.string.follower);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setIcon(R.drawable.baricon);
		Resources res = Resources.getSystem();
		int titleId = res.getIdentifier("action_bar_title","id", "android");
	}
	
	protected void setClick(){
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The lists and the image cache are cleared before the view tree is recycled.
		clearListViewAndAdapter();
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}
	

	private void onItemClick_ShowProfile(int no){
		// no is the row position, which also indexes userid because the rows follow the same
		// order.
		START_ACTIVITY(TM_Profile_3R.class,"userId",userid.get(no));
	}
	
	
	/**
	 * Each list is emptied and then replaced with a new one, and the adapter's image cache is
	 * dropped.
	 */
	protected void clearListViewAndAdapter(){
		
		V.clearStringList(isphone);	V.clearStringList(blocked);
		V.clearStringList(userid);		V.clearStringList(nickname);
		V.clearStringList(location);
		V.clearStringList(thumbList);
		
		System.gc();
		
		isphone = new ArrayList<String>();	blocked = new ArrayList<String>();
		userid = new ArrayList<String>();	nickname = new ArrayList<String>();
		location = new ArrayList<String>();
		thumbList = new ArrayList<String>();
		imageAdapter.clearCache();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}
	
	/**
	 * Sends the hashed uniqueUserId as from_id, the encoded IMEI only when one is known, and the
	 * profile id as user_id. The reply is handled in PostOnline.onPostExecute.
	 */
	protected void loadAllListViewAndAdapter(){
		isFollowingMode=false;
		HashMap<String, String> hMap = new HashMap<String, String>();
		hMap.put("from_id", V.md5(uniqueUserId));
		if(IMEI!=null && !IMEI.equals("")){
			String imei = V.Mcrypt_encode(IMEI);
			hMap.put("imei", imei);
		}
		hMap.put("user_id", userId);
		new PostOnline("http://app-server.example/upload/follower.php",hMap).execute();

	}
	
	protected class PostOnline extends PostURL{
		PostOnline(String url, HashMap<String, String> hMap) {
			super(url, hMap);
		}
		@Override
		protected void onPostExecute(final String _result) {
			super.onPostExecute(_result);
			
			// The network check must come first, because "ERROR;NETWORK" also contains "ERROR;".
			if(_result.contains("ERROR;NETWORK")){
				showToast(R.string.Pleasetryagain);
				V.INVALIDATE(l);
				
			}else if(_result.contains("ERROR;")){
				showToast(R.string.LastrecordfromServer);
				V.INVALIDATE(l);
			}else{
				j = new JSONPOST(_result);
				
				// follow_count rows are appended to the lists, not swapped in for existing ones. A
				// missing field throws NullPointerException partway through a row, so the lists
				// filled before it gain a value and the later ones do not, and the lists can then
				// differ in length; getView catches IndexOutOfBoundsException for such rows.
				for(int i=0 ; i<j.getInt("follow_count") ; i++){
					try{
						isphone.add(j.getString("isphone", i));
						blocked.add(j.getString("blocked", i));
						userid.add(j.getString("userid", i));
						nickname.add(V.URLDecode(j.getString("nickname", i)));
						location.add(V.URLDecode(j.getString("location", i)));
						thumbList.add(j.getString("bm", i));
					}catch (NullPointerException e) { e.printStackTrace(); }
				}


				// Only the thumbnail list goes to the adapter; getView reads the other lists from
				// the enclosing activity by position.
				imageAdapter.setData(thumbList);
				l.setAdapter(imageAdapter);
				
				imageAdapter.notifyDataSetChanged();
			}
		}
	}
	
	protected class LazyAdapterOnlineKino extends LazyAdapterNet {
		LazyAdapterOnlineKino(Activity activity, List<String> list) {
			
			super(activity, list);
			// Runs once when the adapter is built, before any row is bound.
			V.readKinoContactList206();
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Each row is inflated once, and its child views are cached in a ViewHolder stored as
			// the view's tag for reuse.
			if (convertView == null) {
				
				convertView = inflater.inflate(R.layout.follower_mylist, null);
		

				holder = new ViewHolder();
				holder.profileImageView1 = (ImageView) convertView.findViewById(R.id.profileImageView1);
				holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
				holder.location = (TextView) convertView.findViewById(R.id.location);
				holder.follow = (ImageView) convertView.findViewById(R.id.follow);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			
			try{
				imageLoader.DisplayRoundedImage(data.get(position), holder.profileImageView1, false);
				
				
				// A user found in V.C2DM_C2DM is shown by the matching V.C2DM_persons entry, with
				// the server nickname in brackets when it is not empty, e.g. "Ann (annie)". Any
				// other user is shown by nickname, or by user id when the nickname is empty.
				int no = V.C2DM_C2DM.indexOf(userid.get(position));
				if(no>=0){
					if(nickname.get(position).equals(""))
						holder.nickname.setText(V.C2DM_persons.get(no));
					else
						holder.nickname.setText(V.C2DM_persons.get(no) + " (" + nickname.get(position) + ")");
				}else{
					if(nickname.get(position).equals("") )
						holder.nickname.setText(userid.get(position));
					else
						holder.nickname.setText(nickname.get(position));
				}
				holder.location.setText(location.get(position));
				
				// The follow icon is hidden when isphone is "1" and shown for any other value.
				if(isphone.get(position).equals("1"))	holder.follow.setVisibility(View.INVISIBLE);
				else holder.follow.setVisibility(View.VISIBLE);
				
			}catch (IndexOutOfBoundsException e) { e.printStackTrace(); }
			return convertView;
		}
		private class ViewHolder{
			private ImageView profileImageView1;
			private TextView nickname;
			private TextView location;
			private ImageView follow;
		}
	}
	
}
