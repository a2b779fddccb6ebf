/*
 * Shows a paged timeline of message rows fetched from a server, and lets the user view, reply to,
 * forward or delete a row from a popup menu. Each row is spread across fifteen parallel string
 * lists that share one index, so every list is filled, emptied and trimmed together.
 * loadAllListViewAndAdapter posts a page request, PostOnline appends the parsed rows, and
 * LazyAdapterOnlineKino draws each row by reading those lists at its position. When scrolling
 * stops near the last loaded row, the next page is requested. On rotation the counters and lists
 * go into the Bundle, and onCreateView rebuilds the list from them without a network call.
 */
package com.belroria.online;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.lazyadapter.LazyAdapterNet;
import com.belroria.util.networkbitmap.PostURL;
import com.belroria.util.view.RoundedDrawable;
import com.lantalin.lib.gview.GView;
import com.lantalin.lib.gview.GViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener so the four popup menu buttons can route their clicks to this
 * fragment's onClick.
 */
public class FragmentPangTimeLine extends BaseFragment implements OnClickListener{
	View view;
	
	public String userid;
	String baseurl;
	String profile_baseurl;
	
	/**
	 * Parallel per-row lists: index i in each of them describes the same timeline row. PostOnline
	 * appends to them and removeTimeline deletes from them in step, so they keep equal lengths.
	 */
	public ArrayList<String> fromto;
	public ArrayList<String> otherids;
	public ArrayList<String> thumbs;
	public ArrayList<String> tags;
	public ArrayList<String> titles;	
	public ArrayList<String> groupids;
	public ArrayList<String> clips;
	public ArrayList<String> clipName;
	public ArrayList<String> clipType;
	/**
	 * The adapter's own data list, built from thumbs; an absolute URL, a derived thumbnail URL, or
	 * "" when the server sent "null".
	 */
	public ArrayList<String> thumbList;
	public ArrayList<String> tolist;
	public ArrayList<String> fromlist;
	public ArrayList<String> datetime;
	public ArrayList<String> nickname;
	public ArrayList<String> tosstype;
	
    int oldY;
	JSONPOST j;
	LazyAdapterOnlineKino imageAdapter;
	/**
	 * Index of the row whose popup was opened last. The menu actions and onActivityResult act on
	 * this row, and it survives rotation through the Bundle.
	 */
	int selectedPosition=0;
	ListView l;
	boolean onScroll_DoNotGetBitmap=false;
	/**
	 * Set from the list's first visible position and child count whenever scrolling goes idle; the
	 * paging test in the scroll listeners adds them together.
	 */
	int firstVisibleNo=0;
	int firstVisibleCount=0;
	JSONPOST json;
	/**
	 * Hold the most recently built popup graphic so it stays referenced after it is shown.
	 */
	GViewFactory factory;
	GView heart;

	/**
	 * Endpoint that returns one timeline page; loadAllListViewAndAdapter posts to it with a
	 * "where" window.
	 */
	String URLView1="http://media.example/upload/kino_getpang_list318_timeline_json.php";
	/**
	 * limit1 is the offset of the next page, limitsize the page size, and deletesize the number of
	 * rows removed locally since the list was last cleared. The request sends "offset,size", the
	 * offset less deletesize.
	 */
	int limit1=0, limitsize=20, deletesize=0;
	
	/**
	 * Rebuilt on each row tap by initiatePopupWindow and dismissed by onClick once an action has
	 * started.
	 */
	private PopupWindow pwindo;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_pang_timeline, container, false);

		// The inflated view is new even when state is restored, so the adapter and both listeners
		// must be attached again here.
		if(savedInstanceState != null) {
			LOG("restore savedInstanceState");
			selectedPosition=savedInstanceState.getInt("selectedPosition");
			limit1=savedInstanceState.getInt("limit1");
			limitsize=savedInstanceState.getInt("limitsize");
			deletesize=savedInstanceState.getInt("deletesize");
			// onSaveInstanceState writes "{}" when no response was parsed, so this constructor
			// always receives JSON text.
			j=new JSONPOST(savedInstanceState.getString("j"));
			userid=savedInstanceState.getString("userid");
			baseurl=savedInstanceState.getString("baseurl");
			profile_baseurl=savedInstanceState.getString("profile_baseurl");
			
			fromto       =savedInstanceState.getStringArrayList("fromto"       );

			otherids     =savedInstanceState.getStringArrayList("otherids"     );

			thumbs       =savedInstanceState.getStringArrayList("thumbs"       );	
			titles       =savedInstanceState.getStringArrayList("titles"       );
			tags         =savedInstanceState.getStringArrayList("tags"         );
			groupids     =savedInstanceState.getStringArrayList("groupids"     );
			clips        =savedInstanceState.getStringArrayList("clips"        );
			clipName     =savedInstanceState.getStringArrayList("clipName"     );
			clipType     =savedInstanceState.getStringArrayList("clipType"     );
			thumbList    =savedInstanceState.getStringArrayList("thumbList"    );
			tolist       =savedInstanceState.getStringArrayList("tolist"       );
			fromlist     =savedInstanceState.getStringArrayList("fromlist"     );
			datetime     =savedInstanceState.getStringArrayList("datetime"     );
			nickname     =savedInstanceState.getStringArrayList("nickname"     );
			tosstype     =savedInstanceState.getStringArrayList("tosstype"     );

			// The adapter is reused if this fragment object survived and is otherwise created
			// fresh; either way it is pointed at the restored thumbList.
			if(imageAdapter==null){imageAdapter=new LazyAdapterOnlineKino(activity, null);}
			imageAdapter.setData(thumbList);
			imageAdapter.notifyDataSetChanged();		
			l=(ListView)view.findViewById(R.id.listView1);
			l.setAdapter(imageAdapter);
			// Same paging logic as the listener in onCreateFunc; both read and advance the shared
			// limit1 and deletesize.
			l.setOnScrollListener(new OnScrollListener(){
				int counter;
				int oldFirstVisibleItem=0;
				int fling_count;
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
	
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState){
					case OnScrollListener.SCROLL_STATE_FLING:
						fling_count++;
						V.mAnimatedThumbDownFlag=0;
						break;
					case OnScrollListener.SCROLL_STATE_IDLE:
						fling_count=0;
						onScroll_DoNotGetBitmap=false;
						firstVisibleNo=view.getFirstVisiblePosition();
						firstVisibleCount=view.getChildCount();
						// load the next page once the end of the loaded items is visible
						if(firstVisibleNo+firstVisibleCount>=limit1+limitsize-deletesize){
							// Example: limit1=0, limitsize=20, deletesize=0, first visible 12 with
							// 8 children: 12+8=20 >= 20, so limit1 becomes 20 and the request asks
							// for "20,20". After two local deletions the threshold drops to 18.
							limit1+=limitsize;
							loadAllListViewAndAdapter();
						}
						V.mAnimatedThumbDownFlag=1;
						break;
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						onScroll_DoNotGetBitmap=false;
						V.mAnimatedThumbDownFlag=0;
						break;
					}
				}
			});			
			l.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapter, final View v, int no, long id) {
					V.mAnimatedThumbDownFlag=0;
					// Recorded before the popup opens, because the popup's buttons do not carry
					// the row index.
					selectedPosition=no;
					initiatePopupWindow(v);
				}
			});
		}else{
		onCreateFunc();
		setClick();
		}
		return view;
	}
    @Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {	//Called when screen rotates
		super.onSaveInstanceState(outState);
		LOG("onSaveInstanceState");
		outState.putInt("selectedPosition",selectedPosition);
		outState.putInt("limit1",limit1);
		outState.putInt("limitsize",limitsize);
		outState.putInt("deletesize",deletesize);
		outState.putString("j",(j == null || j.toString() == null) ? "{}" : j.toString());
		outState.putString("userid",userid);
		outState.putString("baseurl",baseurl);
		outState.putString("profile_baseurl",profile_baseurl);

		outState.putStringArrayList("fromto", fromto);
		
		outState.putStringArrayList("otherids", otherids);
		
		outState.putStringArrayList("thumbs", thumbs);	
		outState.putStringArrayList("titles", titles);
		outState.putStringArrayList("tags", tags);
		outState.putStringArrayList("groupids", groupids);
		outState.putStringArrayList("clips", clips);
		outState.putStringArrayList("clipName", clipName);
		outState.putStringArrayList("clipType", clipType);
		outState.putStringArrayList("thumbList", thumbList);
		outState.putStringArrayList("tolist", tolist);
		outState.putStringArrayList("fromlist", fromlist);
		outState.putStringArrayList("datetime", datetime);
		outState.putStringArrayList("nickname", nickname);
		outState.putStringArrayList("tosstype", tosstype);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
        try{
        	// If no adapter was ever built, the NullPointerException is caught and logged so that
        	// destruction still completes.
        	imageAdapter.imageLoader.clearCache(259200000L);
        }catch (NullPointerException e){e.printStackTrace();}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored because onCreateFunc hands it to the adapter and onActivityResult compares
		// against its RESULT_OK.
		this.activity = activity;
		init_locale_all(activity.getApplicationContext());
	}
	/**
	 * Fresh start: deletesize and limit1 are zeroed so the first request clears all lists and asks
	 * for offset 0.
	 */
	protected void onCreateFunc() {
		deletesize=0;
		if(imageAdapter==null){imageAdapter=new LazyAdapterOnlineKino(activity, null);}
		l=(ListView)view.findViewById(R.id.listView1);
		l.setOnScrollListener(new OnScrollListener() {		
			int counter;
			int oldFirstVisibleItem=0;
			int fling_count;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState){
				case OnScrollListener.SCROLL_STATE_FLING:
					fling_count++;
					V.mAnimatedThumbDownFlag=0;
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					fling_count=0;
					onScroll_DoNotGetBitmap=false;
					firstVisibleNo=view.getFirstVisiblePosition();
					firstVisibleCount=view.getChildCount();
					// load the next page once the end of the loaded items is visible
					if(firstVisibleNo+firstVisibleCount>=limit1+limitsize-deletesize){
						limit1+=limitsize;
						loadAllListViewAndAdapter();
					}
					V.mAnimatedThumbDownFlag=1;
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					onScroll_DoNotGetBitmap=false;
					V.mAnimatedThumbDownFlag=0;
					break;
				}
			}
		});			
		l.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, final View v, int no, long id) {
				V.mAnimatedThumbDownFlag=0;
				selectedPosition=no;
				initiatePopupWindow(v);
			}
		});
		// limit1 must be 0 at this call: loadAllListViewAndAdapter then clears the lists, and
		// PostOnline binds the adapter instead of just notifying it.
		limit1=0;
		loadAllListViewAndAdapter();
	}
	protected void setClick() {}
	/**
	 * Posts the row's group id (and the IMEI only when it is non-empty). On a good reply it builds
	 * a graphic from the reply's "json" field with the "icon" type and plays it at once. A
	 * NullPointerException while building shows a toast.
	 */
	protected void showToss(final int no){
		String groupid=groupids.get(no);
		HashMap<String,String> hMap=new HashMap<String,String>();
		if(IMEI!=null&&!IMEI.equals("")){
		String imei = V.Mcrypt_encode(IMEI);
		hMap.put("imei",imei);}
		hMap.put("lang", locale);
		hMap.put("groupid",V.Mcrypt_encode(groupid));
		new PostURL("http://media.example/upload/get_msggroup_json318.php",hMap){
			@Override
			protected void onPostExecute(String _result) {
	    		super.onPostExecute(_result);
	    		// The network error is tested first because it also contains "ERROR;" and would
	    		// otherwise get the generic message.
	    		if(_result.contains("ERROR;NETWORK")){
	    			showToast(R.string.Pleasetryagain);
	    			V.INVALIDATE(l);
	    		}else if(_result.contains("ERROR;")){
	    			showToast(R.string.LastrecordfromServer);
	    			V.INVALIDATE(l);
	    		}else{
	    			j=new JSONPOST(_result);
		    		try {
						factory = new GViewFactory(getActivity());
						heart = factory.createGView(j.getString("json"),"icon");
						heart.gViewActionNow();
		    		}catch (NullPointerException e){
						showToast("THIS IS NOT TOSS");
					} 
	    		}
			}
	    }.execute();
	}
	/**
	 * Asks the server to delete the row's group, sending which side of it the row is on. The local
	 * row is only removed when the reply's status is "OK"; otherwise the reply's message is shown.
	 */
	protected void deleteToss(final int no){
		String groupid=groupids.get(no);
		HashMap<String,String> hMap=new HashMap<String,String>();
		if(IMEI!=null&&!IMEI.equals("")){
			String imei = V.Mcrypt_encode(IMEI);
			hMap.put("imei",imei);
		}
		hMap.put("groupid",V.Mcrypt_encode(groupid));
		hMap.put("fromto",fromto.get(no));
		new PostURL("http://media.example/upload/delete_msggroup_json318.php",hMap){
			@Override
			protected void onPostExecute(String _result) {
	    		super.onPostExecute(_result);
	    		if(_result.contains("ERROR;NETWORK")){
	    			showToast(R.string.Pleasetryagain);
	    			V.INVALIDATE(l);
	    		}else if(_result.contains("ERROR;")){
	    			showToast(R.string.LastrecordfromServer);
	    			V.INVALIDATE(l);
	    		}else{
	    			j=new JSONPOST(_result);
		    		if (j.getString("status").equals("OK")) {
		    			showToast(j.getString("msg"));
		    			removeTimeline(no);
		    			// Counting the removal moves later page offsets back by one. Example: 40
		    			// rows loaded and one deleted, so the next request starts at 40-1=39 and
		    			// skips no server row.
		    			deletesize++;
		    			imageAdapter.notifyDataSetChanged();
		    		}else
		    			showToast(j.getString("msg"));
	    		}
			}
		}.execute();
	}
	/**
	 * Removes index no from every parallel list, or returns false and leaves them all unchanged
	 * when no is at or past the current row count.
	 */
	protected boolean removeTimeline(int no) {
		boolean ok;
		if (no<fromto.size()) {
			fromto.remove(no);
			otherids.remove(no);
			thumbs.remove(no);
			titles.remove(no);
			tags.remove(no);
			groupids.remove(no);
			clips.remove(no);
			clipName.remove(no);
			clipType.remove(no);
			thumbList.remove(no);
			tolist.remove(no);
			fromlist.remove(no);
			datetime.remove(no);
			nickname.remove(no);
			tosstype.remove(no);
			ok = true;
		} else ok = false;
		return ok;
	}
	/**
	 * Chooses whom to reply to: the sender from fromlist on "from" rows, or the second tolist
	 * field on other rows. A ";" is appended in both cases. Example: tolist "x;y" sends "y;".
	 */
	protected void replyToss(final int no){
		HashMap<String, String> hm=new HashMap<String, String>();
		if(fromto.get(no).equals("from"))
			hm.put("sendUserId", fromlist.get(no)+";");
		else {
			// The recipient is the second field of tolist, as the rows show it.
			String[] to = tolist.get(no).split(";");
			hm.put("sendUserId", (to.length >= 2 ? to[1] : "") + ";");
		}
		START_ACTIVITY(TM_PangReply_3R.class,hm);
	}
	
	/**
	 * Request code for the recipient picker; onActivityResult matches on it.
	 */
	private final int USER_ZAP_RETURN=4001;
	/**
	 * The argument is not read here. onActivityResult later uses selectedPosition to find the row,
	 * so that field must still name the same row when the picker returns.
	 */
	protected void forwardToss(final int no){
		HashMap<String, String> hm=new HashMap<String, String>();
		hm.put("senderSelected", "");
		START_ACTIVITY_FOR_RESULT(UserZapReturn.class, hm,USER_ZAP_RETURN);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful returns are handled; a cancelled picker does nothing.
		if (resultCode == activity.RESULT_OK) {
			switch (requestCode) {
				case USER_ZAP_RETURN:
					String subject  = data.getExtras().getString("subject");
					String userSelected = data.getExtras().getString("userSelected");
					// The row is taken from selectedPosition, which is the last row tapped, or the
					// one restored from the Bundle after rotation.
					final int no = selectedPosition;
							LOG("selectedPosition=" + selectedPosition);
							String groupid = groupids.get(no);
							HashMap<String, String> hMap = new HashMap<String, String>();
							if (IMEI != null && !IMEI.equals("")) {
								String imei = V.Mcrypt_encode(IMEI);
								hMap.put("imei", imei);
							}
							hMap.put("lang", locale);
							hMap.put("groupid", V.Mcrypt_encode(groupid));
							new PostURL("http://media.example/upload/get_msggroup_json318.php", hMap) {
								@Override
								protected void onPostExecute(String _result) {
									super.onPostExecute(_result);
									if (_result.contains("ERROR;NETWORK")) {
										showToast(R.string.Pleasetryagain);
										V.INVALIDATE(l);
									} else if (_result.contains("ERROR;")) {
										showToast(R.string.LastrecordfromServer);
										V.INVALIDATE(l);
									} else {
										showToast(R.string.tossupicon);
										// The reply wraps the message graphic as a string under
										// "json" alongside sender fields. These are merged into
										// the inner object, together with the picked subject and
										// recipients, before the graphic is built. Example:
										// senderNick "N" and subject "S" give the text "[N] S";
										// with an empty nick it is just "S".
										JSONPOST jtemp = new JSONPOST(_result);
										String jstring = jtemp.getString("json");
										JSONPOST json = new JSONPOST(jstring);
										String senderId = jtemp.getString("senderid");
										String senderNick = jtemp.getString("sendernick");
										String senderBm = jtemp.getString("senderbm");
										json.putString("senderId",	senderId);
										json.putString("senderNick", senderNick);
										json.putString("senderBm", senderBm);
										json.putString("iconurl_0", senderBm);
										json.putInt("iconround", 1);
										json.putInt("sendingMode", 1);
										json.putString("subject",	subject);
										json.putString("userSelected", userSelected);
										String gViewText = "";
										if(senderNick!=null && !senderNick.equals(""))gViewText = "["+senderNick+"] ";
										gViewText += subject;
										factory = new GViewFactory(getActivity());
										heart = factory.createGView(json.toString(), "icon");
										heart.setGViewText(gViewText);
										heart.show();
									}
								}
							}.execute();
					break;
							
				default:
					break;
			}
			
		}
	}
	/**
	 * The lists are cleared and then replaced by new ones, so the adapter still holds the old
	 * thumbList until PostOnline passes it the new one on the first page.
	 */
	private void clearListViewAndAdapter(){
		V.clearStringList(fromto);

		V.clearStringList(otherids);

		V.clearStringList(thumbs);
		V.clearStringList(titles);
		V.clearStringList(tags);
		V.clearStringList(groupids);
		V.clearStringList(clips);
		V.clearStringList(clipName);
		V.clearStringList(clipType);
		V.clearStringList(thumbList);
		V.clearStringList(tolist);
		V.clearStringList(fromlist);
		V.clearStringList(datetime);
		V.clearStringList(nickname);
		V.clearStringList(tosstype);
		
		fromto = new ArrayList<String>();

		otherids = new ArrayList<String>();

		thumbs = new ArrayList<String>();
		titles = new ArrayList<String>();
		tags = new ArrayList<String>();
		groupids = new ArrayList<String>();
		clips = new ArrayList<String>();
		clipName = new ArrayList<String>();
		clipType = new ArrayList<String>();
		thumbList = new ArrayList<String>();
		tolist = new ArrayList<String>();
		fromlist = new ArrayList<String>();
		datetime = new ArrayList<String>();
		nickname = new ArrayList<String>();
		tosstype = new ArrayList<String>();
	}
	public void loadAllListViewAndAdapter(){		
		// Only a first-page load starts from empty lists; later pages append to what is already
		// loaded.
		if(limit1==0) clearListViewAndAdapter();
		HashMap<String,String> hMap=new HashMap<String,String>();
		if(IMEI!=null&&!IMEI.equals("")){
		String imei = V.Mcrypt_encode(IMEI);
		hMap.put("imei",imei);}
		hMap.put("lang", locale);
		// the server's rows moved up by the ones deleted here, so the next page starts that much earlier
		hMap.put("where", (limit1-deletesize)+","+limitsize);
		// The response is handled on the main thread in PostOnline.onPostExecute, which appends
		// the rows and refreshes the list.
		new PostOnline(URLView1,hMap).execute();
	}	
	/**
	 * Parses one page. userid and both base URLs are overwritten on every page, and each of the
	 * "count" rows adds one entry to every parallel list.
	 */
	class PostOnline extends PostURL{

		public PostOnline(String url, HashMap<String, String> hMap) {
			super(url, hMap);
		}
		@Override
		protected void onPostExecute(String _result) {
			// The network error is checked before the generic "ERROR;" marker, because the marker
			// also matches it.
			if(_result.contains("ERROR;NETWORK")){
				showToast(R.string.Pleasetryagain);
				V.INVALIDATE(l);
			}else{ if(_result.contains("ERROR;")){
				showToast(R.string.LastrecordfromServer);
				V.INVALIDATE(l);		
			}else{
				j=new JSONPOST(_result);
				userid=j.getString("userid");
				baseurl=j.getString("baseurl");
				profile_baseurl=j.getString("profile_baseurl");

				for(int i = 0; i < j.getInt("count");i++){
					try {
						fromto.add(j.getString("fromto",i));
						tosstype.add(j.getString("tosstype",i));
						tolist.add(j.getString("tolist",i));
						fromlist.add(j.getString("fromlist",i));

						otherids.add(V.URLDecode(j.getString("otherid",i)));

						thumbs.add(j.getString("thumb", i));
						
						// Example: otherid "u1" with thumb "abc" yields the upload files base
						// followed by "u1/abc.thumb", while a thumb beginning with "http" is used
						// unchanged.
						if(j.getString("thumb", i).equals("null"))
							thumbList.add("");
						else if(j.getString("thumb", i).startsWith("http"))
								thumbList.add(j.getString("thumb", i));
							else
								thumbList.add(
									"http://media.example/upload/files/"
								+V.URLDecode(j.getString("otherid",i))
								+"/"
								+j.getString("thumb", i)
								+".thumb");
						
						// Real newlines become spaces first, and then literal backslash-n pairs
						// become newlines. In the reverse order, the newlines just created would
						// also turn into spaces.
						titles.add(V.URLDecode(j.getString("title", i)).replace("\n", " ").replace("\\n", "\n"));
						tags.add(V.URLDecode(j.getString("tag", i)).replace("\n", " "));
						groupids.add(j.getString("groupid", i));
						clips.add(j.getString("clip", i));
						clipName.add(j.getString("clipname",i));
						clipType.add(j.getString("cliptype",i));
						datetime.add(j.getString("datetime",i));
						nickname.add(j.getString("nickname",i));
					} catch (NullPointerException e) {	e.printStackTrace();}
				}
				// After a clear the lists are new objects, so the adapter must be handed thumbList
				// and reattached. Later pages append to the lists it already holds, so a notify is
				// enough.
				if(limit1==0)
				{
					imageAdapter.setData(thumbList);
					l.setAdapter(imageAdapter);
				}
				else{
					imageAdapter.notifyDataSetChanged();
					V.INVALIDATE(l);
				}
			}}
		}
	}

	/**
	 * The argument is a user id, which the profile screen receives under "userId".
	 */
	private void onItemClick_ShowProfile(String fromto){
		START_ACTIVITY(TM_Profile_3R.class,"userId",fromto);					    
	}
	/**
	 * Draws each row on either the sender side or the recipient side, reading the fragment's
	 * parallel lists at the row's position.
	 */
	class LazyAdapterOnlineKino extends LazyAdapterNet {        
	    public LazyAdapterOnlineKino( Activity act, List<String> d ) {
	        super(act, d);
	    }
	    class ViewHolder{
	    	ImageView from1,to1, logo, playButton;
	    	TextView list,title,datetime;
			LinearLayout from,to;
	    }
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Only the two side containers are cached when the view is inflated. The inner views
			// are looked up on every call, because which side they come from depends on the row.
			if(convertView == null){
	            convertView = inflater.inflate(R.layout.fragment_pang_timeline_layout, null);	            
	            holder=new ViewHolder();
	            holder.from=(LinearLayout)convertView.findViewById(R.id.from);
	            holder.to=(LinearLayout)convertView.findViewById(R.id.to);
	            convertView.setTag(holder);
	        }
	        else 
	        holder=(ViewHolder)convertView.getTag();
	        
			if(fromto.get(position).equals("from")){
				holder.from.setVisibility(View.VISIBLE);
				holder.to.setVisibility(View.GONE);
				
				holder.from1=(ImageView)convertView.findViewById(R.id.from1);
				holder.logo=(ImageView)convertView.findViewById(R.id.logoFrom);
				holder.list=(TextView)convertView.findViewById(R.id.listFrom);
				holder.datetime=(TextView)convertView.findViewById(R.id.datetimeFrom);
				holder.title=(TextView)convertView.findViewById(R.id.titleFrom);
				holder.playButton=(ImageView)convertView.findViewById(R.id.playButton1From);
				holder.list.setText(nickname.get(position));
				holder.datetime.setText(datetime.get(position));
				holder.title.setText(titles.get(position));
				final String from1=fromlist.get(position);		
				if(from1!=null&&!from1.equals("")){
					// A cached bitmap is wrapped and shown at once; otherwise a placeholder person
					// icon stays up while the rounded image loads.
					final Bitmap bm=imageLoader.getImage(profile_baseurl+"/bm_"+from1);		
					if(bm!=null){
						holder.from1.setImageDrawable(new RoundedDrawable(bm));
					}else{						
						holder.from1.setImageResource(R.drawable.a_social_person);
						imageLoader.DisplayRoundedImage(profile_baseurl+"/bm_"+from1, holder.from1,true);
					}
				}
				
				holder.from1.setOnClickListener(
					new OnClickListener() {												
						@Override
						public void onClick(View v) {
							onItemClick_ShowProfile(from1);
					}
				});
			}else{
				holder.from.setVisibility(View.GONE);
				holder.to.setVisibility(View.VISIBLE);

				holder.to1=(ImageView)convertView.findViewById(R.id.to1);
				holder.logo=(ImageView)convertView.findViewById(R.id.logoTo);
				holder.list=(TextView)convertView.findViewById(R.id.listTo);
				holder.datetime=(TextView)convertView.findViewById(R.id.datetimeTo);
				holder.title=(TextView)convertView.findViewById(R.id.titleTo);
				holder.playButton=(ImageView)convertView.findViewById(R.id.playButton1To);
				holder.list.setText(nickname.get(position));
				holder.datetime.setText(datetime.get(position));
				holder.title.setText(titles.get(position));
				// Final so the click listener below can read the same split fields. A value with
				// fewer than two fields leaves the placeholder image and a click that does
				// nothing.
				final String[] to1=tolist.get(position).split(";");
				if(to1.length>=2){
					try{						
						Bitmap bm=imageLoader.getImage(profile_baseurl+"/bm_"+to1[1]);
						if(bm!=null){
							holder.to1.setImageDrawable(new RoundedDrawable(bm));
						}else{						
							holder.to1.setImageResource(R.drawable.a_social_person);
							imageLoader.DisplayRoundedImage(profile_baseurl+"/bm_"+to1[1], holder.to1,true);
						}
					}catch (ArrayIndexOutOfBoundsException e){
						e.printStackTrace();
					}
				}
				
				holder.to1.setOnClickListener(
					new OnClickListener() {												
						@Override
						public void onClick(View v) {
							if(to1.length>=2)
								onItemClick_ShowProfile(to1[1]);
						}
					});
			}
			
	        try{      
	        	// data is the list given through setData, which is thumbList. Any index error
	        	// while drawing the thumbnail or icon is caught and logged, and the view is still
	        	// returned.
	        	final Bitmap bm=imageLoader.getImage(data.get(position));
		        if(bm!=null){
		            holder.logo.setImageBitmap(bm);
		        }
		        else{
		        	holder.logo.setImageResource(R.drawable.loading_trans);
		        	imageLoader.DisplayImage(data.get(position), holder.logo);
		        }	
	        	holder.title.setText(titles.get(position));
	        	// "video" and "slide" get their own overlay icons. Any other type hides the button
	        	// with INVISIBLE, which keeps its space in the layout.
	        	if(clipType.get(position).equals("video")){
	        		holder.playButton.setVisibility(View.VISIBLE);
	        		holder.playButton.setImageResource(R.drawable.a_av_play_over_video_light);
	        	}else{
	        		if(clipType.get(position).equals("slide")){
	        			holder.playButton.setVisibility(View.VISIBLE);
	        			holder.playButton.setImageResource(R.drawable.a_images_slideshow_light);
	        		}else{
	        			holder.playButton.setVisibility(View.INVISIBLE);
	        		}
	        	}
	        }catch (IndexOutOfBoundsException e){e.printStackTrace();}
			return convertView;
		}  
	}
	private void initiatePopupWindow(View v) {
		try {
			getActivity().getActionBar();
			// LayoutInflater:instantiates a layout XML file into its corresponding View objects
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// inflate: Inflate a new view hierarchy from the specified xml resource. 
			View layout = inflater.inflate(R.layout.popup_timeline_menu,null);
			pwindo = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true); 
			pwindo.setBackgroundDrawable(new BitmapDrawable());
			
			// The row's on-screen y and the popup's measured natural height decide where the popup
			// goes. Example: screenH=1000 gives a threshold of 400, so a row at y=300 shows the
			// popup at 300 plus the row's height, and a row at y=700 shows it at 700 minus the
			// popup's height. The x offset is one fifth of the row's width.
			int loc[]=new int[2];
			v.getLocationOnScreen(loc);
			int y=loc[1];
			int popupHeight=0;
			int popupWidth=0;
			layout.measure(MeasureSpec.makeMeasureSpec(popupHeight,MeasureSpec.UNSPECIFIED),
			        MeasureSpec.makeMeasureSpec(popupWidth,MeasureSpec.UNSPECIFIED));
			// show below the item in the upper part of the screen, above it otherwise
			if(y < screenH*2/5){
				pwindo.showAtLocation(layout, Gravity.TOP | Gravity.LEFT, v.getWidth()/5, y+v.getMeasuredHeight());
			}else{
				pwindo.showAtLocation(layout, Gravity.TOP | Gravity.LEFT, v.getWidth()/5, y - layout.getMeasuredHeight());
			}
			pwindo.setFocusable(true);
			pwindo.setOutsideTouchable(true);
			pwindo.setOnDismissListener(new OnDismissListener(){
				@Override
				public void onDismiss() {
				}
			});
			
			// All four buttons send their clicks to this fragment's onClick, which tells them
			// apart by view id.
			layout.findViewById(R.id.viewButton).setOnClickListener(this);
			layout.findViewById(R.id.replyButton).setOnClickListener(this);
			layout.findViewById(R.id.forwardButton).setOnClickListener(this);
			layout.findViewById(R.id.deleteButton).setOnClickListener(this);					
		} catch (Exception e) {	e.printStackTrace();}		
	}
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
	        case R.id.deleteButton: {
	        	deleteToss(selectedPosition);
	    		pwindo.dismiss();
	            break;
	        }
	        case R.id.viewButton: {
    			showToss(selectedPosition);
    			pwindo.dismiss();
	            break;
	        }
	        case R.id.replyButton: {
    			replyToss(selectedPosition);
    			pwindo.dismiss();
	            break;
	        }
	        case R.id.forwardButton: {
    			forwardToss(selectedPosition);
    			pwindo.dismiss();
	            break;
	        }
        }
	}

}
