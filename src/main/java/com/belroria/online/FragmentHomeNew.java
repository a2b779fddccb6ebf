/*
 * Shows remote items in a three-column grid and loads them a page at a time over POST, with All,
 * Image, Slide and Video buttons that filter by clip type. onCreateFunc wires the grid listeners
 * and starts the first load. loadAllListViewAndAdapter turns limit1, limitsize and sortType into
 * request parameters and starts a PostOnline. That request's onPostExecute parses the JSON reply
 * into parallel string lists, which the adapter's rows and the item click both read by the same
 * index. A limit1 of 0 marks a fresh load: the lists are emptied, generation goes up and a new
 * adapter binding is made. Any other offset appends to the lists and scrolls on.
 */
package com.belroria.online;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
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

public class FragmentHomeNew extends BaseFragment implements View.OnClickListener {

   View view;
   private LazyAdapterOnlineKino imageAdapter;
   private GridView           gridView;
   private int                NumColumns   = 3;
   Paint                      paint        = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
   private JSONPOST           jsonResponse;
   
   private static final int   RANK_DAY     = 1;
   private static final int   RANK_WEEK    = 2;
   private static final int   RANK_MONTH   = 3;
   private static final int   RANK_3MONTH  = 4;
   private static final int   RANK_YEAR    = 5;
   /**
    * Made visible while the finger drags downward on the grid and invisible while it drags upward;
    * the grid's touch listener does this.
    */
   LinearLayout               popup_option_sort_type;
   
   /**
    * firstVisibleNo and firstVisibleCount are captured only when scrolling comes to rest. They are
    * compared with limit1 + limitsize to decide whether the next page is needed.
    */
   private int                firstVisibleNo    = 0;
   private int                firstVisibleCount = 0;
   /**
    * Holds the y of the last ACTION_DOWN, so each ACTION_MOVE is measured from where the touch
    * began, not from the previous move.
    */
   private int                oldY;

   /**
    * The three sender values come from the top level of every reply and are overwritten on each
    * page. Every item click passes them to the viewer.
    */
   private String senderid;
   private String sendernick;
   private String senderbm;

   // Each tab's own lists: Hot and New are both alive in TM_Home_3R.
   private List<String> otherids, thumbs, titles, tags, groupids, clipType, clips, clipName, thumbList, downCount, likeCount, pangCount, userId, dateTime;
   
   String URLView1 = "http://media-host.example/upload/share_kino3_popnew_json_3r2.php";
   /**
    * Never reassigned in this class, so the hotdays parameter always goes out as this value.
    */
   String hotDays = "";
   
   /**
    * limit1 is the offset of the next page and limitsize its length. They are sent as where =
    * "limit1,limitsize", so the third page goes out as "40,20".
    */
   private int limit1     = 0, limitsize    = 20;
   /**
    * Empty for all items, otherwise the clip type that a filter button sets: "jpg", "slide" or
    * "video".
    */
   private String sortType = "";
   private int generation = 0;	// counts fresh loads; a reply to an earlier one is dropped

   /**
    * The layout must be inflated before onCreateFunc, because that method finds the grid inside
    * view. The popup is looked up first so that the touch listener can toggle it.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      view = inflater.inflate(R.layout.fragment_home_new, container, false);
      
      paint.setAntiAlias(true); // 是否使用抗鋸齒功能，會消耗較大資源，繪圖速度也會變慢。  
      paint.setFilterBitmap(true); // 是否使用過濾功能  
      paint.setDither(true); // 是否使用抖動功能  
      
      popup_option_sort_type = (LinearLayout) view.findViewById(R.id.popup_option_sort_type);
      
      onCreateFunc();
      setClick();
      
      getActivity().getActionBar();
      
      return view;
   }
   
   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   @Override
   public void onResume() {
      super.onResume();
      
         // A pending upload forces a fresh load from offset 0. The flag is cleared right away so
         // that later resumes don't reload again.
         if (V.isMyKino_upload) {	// 上傳後reload grid data
    		  reloadGridAndAdapter();
        	  V.isMyKino_upload = false;
    	  }
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // onAttach runs before onCreateView, so activity is already set when item clicks build their
      // intents.
      this.activity = activity;
      
      init_locale_all(activity.getApplicationContext());
   }

   protected void onCreateFunc() {
      // The adapter is created only once, with no data. The first fresh reply gives it thumbList
      // through setData.
      if (imageAdapter == null) imageAdapter = new LazyAdapterOnlineKino(getActivity(), null);
      gridView = (GridView) view.findViewById(R.id.myGrid);
      gridView.setNumColumns(NumColumns);
      // The listener returns false, so the grid still scrolls and handles item clicks after the
      // popup has been toggled.
      gridView.setOnTouchListener(new View.OnTouchListener() {
         public boolean onTouch(View arg0, MotionEvent event) {
            V.mAnimatedThumbDownFlag = 0;
            int action = event.getAction();
            switch (action) {
               case MotionEvent.ACTION_DOWN:
                  oldY = (int) event.getY();
                  break;
               case MotionEvent.ACTION_UP:
                  break;
               case MotionEvent.ACTION_MOVE:
                  int y = (int) event.getY();
                  // A positive gap means the finger has moved down from the press point. A press
                  // at y=300 that moves to 340 gives 40, so the popup shows; moving to 280 gives
                  // -20, so it hides.
                  int gap = y - oldY;
                  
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
            }
            return false;
         }
      });
      
      
      gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
         int   oldFirstVisibleItem   = 0;
         int   counter;
         int   fling_count;

         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

         }

         public void onScrollStateChanged(AbsListView view, int scrollState) {
        	 
        	 // While the upload flag is set, a scroll-state change goes to the reload path instead
        	 // of the paging check below.
        	 if (V.isMyKino_upload) {
        		 onResume();
        		 V.isMyKino_upload = false;
        	 } else {
	
	            switch (scrollState) {
	               case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
	                  fling_count = 0;
	                  firstVisibleNo = view.getFirstVisiblePosition();
	                  firstVisibleCount = view.getChildCount();
	                  
	                  // 接近list end => 請求更多資料
	                  if (((firstVisibleNo + firstVisibleCount) >= (limit1 + limitsize))) {
	                     // An example of the paging check: with limit1 0, limitsize 20, first
	                     // visible position 9 and 12 children on screen, 9 + 12 = 21 ≥ 20, so
	                     // limit1 becomes 20 and the request asks for "20,20".
	                     limit1 = limit1 + limitsize;
	                     loadAllListViewAndAdapter();
	                  }
	                  // The flag is 1 only while the grid is at rest. Touch, touch-scroll, fling
	                  // and item click all set it back to 0.
	                  V.mAnimatedThumbDownFlag = 1;
	                  break;
	               case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	                  V.mAnimatedThumbDownFlag = 0;
	                  break;
	               case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
	                  fling_count++;
	                  V.mAnimatedThumbDownFlag = 0;
	                  break;
	            }
	            
        	 }
         }
      });
      gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            V.mAnimatedThumbDownFlag = 0;
            
            // The grid position is used directly as an index into the parallel lists. That works
            // because rows are bound in the same order the lists were filled.
            onItemClick_ShowKino(position);
         }
      });
      
      limit1 = 0;
      loadAllListViewAndAdapter();
   }

   protected void setClick() {
      view.findViewById(R.id.imageButtonAll).setOnClickListener(this);
      view.findViewById(R.id.imageButtonImage).setOnClickListener(this);
      view.findViewById(R.id.imageButtonSlide).setOnClickListener(this);
      view.findViewById(R.id.imageButtonVideo).setOnClickListener(this);
   }
   
   /**
    * The target activity is picked by the item's clip type. An unknown type returns without
    * starting anything. Every extra is read at the same index no, so the lists must all have the
    * same length.
    */
   private void onItemClick_ShowKino(int no) {
      Intent intent = null;
      V.OnlineKinoNo = no;
      
      switch (clipType.get(no)) {
         case "jpg":
            intent = new Intent(activity.getApplicationContext(), OnlineKinoView3R_JPG.class);
            break;
         case "slide":
            intent = new Intent(activity.getApplicationContext(), OnlineKinoView3R_Slide.class);
            break;
         case "video":
            intent = new Intent(activity.getApplicationContext(), OnlineKinoView3R_Video.class);
            break;
         default:
            return;
      }
      
      intent.putExtra("senderId", senderid);
      intent.putExtra("senderNick", sendernick);
      intent.putExtra("senderBm", senderbm);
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

      startActivity(intent);
   }

   private void reloadGridAndAdapter() {
      // Resetting the offset makes loadAllListViewAndAdapter empty the lists and bump generation.
      // The scroll marks are reset so the paging check starts over.
      limit1 = 0;
      firstVisibleNo = 0;
      firstVisibleCount = 0;
      loadAllListViewAndAdapter();
   }

   /**
    * Each list is cleared through the helper and then replaced with a new ArrayList. The adapter
    * keeps its earlier thumbList reference until the next fresh reply calls setData with the new
    * one.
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
      // clear
      if (limit1 == 0) { clearListViewAndAdapter(); generation++; }
      
      // POST METHOD
      HashMap<String,String> hMap = new HashMap<String,String>();
      hMap.put("from_id", V.md5(uniqueUserId));
      // The imei parameter is added only when IMEI is non-null and non-empty. Otherwise the
      // request goes out without it.
      if (IMEI != null && !IMEI.equals("")) {
         String imei = V.Mcrypt_encode(IMEI);
         hMap.put("imei", imei);
      }
      hMap.put("lang", locale);
      hMap.put("sortType", sortType);
      hMap.put("msgAddr", "");
      hMap.put("where", limit1 + "," + limitsize);
      hMap.put("hotdays", hotDays);
       
      // The request runs asynchronously. The lists change only later, in onPostExecute.
      new PostOnline(URLView1, hMap).execute();
      
   }
   
   private class PostOnline extends PostURL {

      /**
       * Captured when the request is built, which is after loadAllListViewAndAdapter may have
       * bumped generation. A fresh load started later makes this value stale.
       */
      final int asked = generation;

      private PostOnline(String URL2, HashMap<String, String> hMap) {
         super(URL2, hMap);
      }

      @Override
      protected void onPostExecute(String _result) {
         if (asked != generation) return;
         // The network error is checked first because "ERROR;NETWORK" also contains "ERROR;". In
         // the other order it would show the wrong message.
         if (_result.contains("ERROR;NETWORK")) {
        	 showToast(R.string.Pleasetryagain); 
        	 V.INVALIDATE(gridView);
        	 return;
         }         
         else if (_result.contains("ERROR;")) {
        	 showToast(R.string.LastrecordfromServer); 
        	 V.INVALIDATE(gridView);
        	 return;
         }         
         
         jsonResponse = new JSONPOST(_result);
         senderid = jsonResponse.getString("senderid");
         sendernick = jsonResponse.getString("sendernick");
         senderbm = jsonResponse.getString("senderbm");
         
         // Each item appends one entry to each of the fourteen lists. Catching per item lets the
         // loop go on with the next item.
         for (int i = 0; i < jsonResponse.getInt("count"); i++) {
           try {
              otherids.add(V.URLDecode(jsonResponse.getString("otherid", i)));
              thumbs.add(jsonResponse.getString("thumb", i));
              // The thumbnail address joins the decoded otherid with the raw thumb name and adds
              // ".thumb".
              thumbList.add("http://media-host.example/upload/share_files/" + V.URLDecode(jsonResponse.getString("otherid", i)) + "/" + jsonResponse.getString("thumb", i) + ".thumb");
              // Real line breaks become spaces first. After that, the two-character sequence
              // backslash-n becomes a line break, so a title sent as A\nB shows on two lines.
              titles.add(V.URLDecode(jsonResponse.getString("title", i)).replace("\n", " ").replace("\\n", "\n"));
              tags.add(V.URLDecode(jsonResponse.getString("tag", i)).replace("\n", " "));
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
         // On a fresh page the adapter gets the new thumbList and is set on the grid again. On
         // later pages the appended items are redrawn, and the grid scrolls one row past the last
         // visible position.
         if (limit1 == 0) {
        	 imageAdapter.setData(thumbList);
        	 gridView.setAdapter(imageAdapter);	// 重settings建新adapter for grid
         } else {
         
	         // notify dataset changed or re-attach
	         V.INVALIDATE(gridView);
	         int index = gridView.getLastVisiblePosition();
	         gridView.smoothScrollToPosition(index+1);
         }
      }
   }
   
   @Override
   public void onClick(View v) {
	      // Each filter button sets the clip-type filter and restarts from offset 0, which
	      // replaces everything already shown.
	      switch (v.getId()) {
	         case R.id.imageButtonAll:
	        	sortType = "";
	        	limit1 = 0;
	            loadAllListViewAndAdapter();
	            break;
	         case R.id.imageButtonImage:
	        	sortType = "jpg";
	        	limit1 = 0;
	            loadAllListViewAndAdapter();
	            break;
	         case R.id.imageButtonSlide:
	        	sortType = "slide";
	        	limit1 = 0;
	            loadAllListViewAndAdapter();
	            break;
	         case R.id.imageButtonVideo:
	        	sortType = "video";
	        	limit1 = 0;
	            loadAllListViewAndAdapter();
	            break;
	      }
	   }	  
   
   /**
    * Each row takes its thumbnail address from data and its title, clip type and counters from the
    * outer lists at the same position.
    */
   private class LazyAdapterOnlineKino extends LazyAdapterNet {
      private class ViewHolder {
         private ImageView logo, playButton;
         private TextView   title, downCount, likeCount, pangCount;
      }
      
      private LazyAdapterOnlineKino(Activity a, List<String> d) {
         super(a, d);
      }
      
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         ViewHolder holder;
         // A new row is inflated and its views are looked up only once. Recycled rows reuse the
         // holder stored in the row's tag.
         if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_home_new_mylist, null);
            holder = new ViewHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.logo);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.playButton = (ImageView) convertView.findViewById(R.id.playButton1);
            holder.downCount = (TextView) convertView.findViewById(R.id.downcount);
            holder.likeCount = (TextView) convertView.findViewById(R.id.likecount);
            holder.pangCount = (TextView) convertView.findViewById(R.id.pangcount);
            convertView.setTag(holder);
         } else {
            holder = (ViewHolder) convertView.getTag();
         }         
         
         try {
        	// A cached bitmap is shown at once. Otherwise a placeholder is set and a load is
        	// queued, so a recycled row doesn't keep showing an earlier item's image.
        	Bitmap bm = imageLoader.getImage(data.get(position));
			if (bm != null)
				holder.logo.setImageBitmap(bm); 
			else {
				holder.logo.setImageResource(R.drawable.loading_trans);	//重settings圖, 再上新queue
				imageLoader.DisplayImage(data.get(position), holder.logo);
			}

            holder.title.setText(titles.get(position));
            
            // Video and slide items get their own overlay icon. Every other type hides it, which
            // has to be done explicitly because a recycled row may still show one.
            if (clipType.get(position).equals("video")) {
               holder.playButton.setVisibility(View.VISIBLE);
               holder.playButton.setImageResource(R.drawable.a_av_play_over_video_light);
               
            } else if (clipType.get(position).equals("slide")) {
               holder.playButton.setVisibility(View.VISIBLE);
               holder.playButton.setImageResource(R.drawable.a_images_slideshow_light);
            } else { 
               holder.playButton.setVisibility(View.INVISIBLE);
            }
            
            holder.downCount.setText(downCount.get(position));
            holder.likeCount.setText(likeCount.get(position));
            holder.pangCount.setText(pangCount.get(position));
         } catch (IndexOutOfBoundsException e){
            e.printStackTrace();
         } 
         return convertView;
      }
   }

}
