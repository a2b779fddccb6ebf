/*
 * Shows one shared clip as a sequence of numbered still frames. onCreateFunc reads the clip's
 * intent extras and posts to the server, then fills in the title, like state, report or delete
 * label and comment list, and shows frame 0. Pressing play starts a background loop that reads
 * frames from a per-group cache folder, downloads any that are missing, and posts each frame to
 * the screen through handler and showAni. The shared stop_ani flag decides whether a tap starts or
 * stops playback, and onPause and onDestroy also set it. playVideo and imageLoad read frame counts
 * and file suffixes from j, so j must be parsed first.
 */
package com.belroria.online;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import java.io.File;
import java.util.HashMap;

public class OnlineKinoView3R_Video extends BaseOnlineActivity implements ScrollViewListener,View.OnClickListener {
	/**
	 * Request code passed to the recipient picker and matched again in onActivityResult.
	 */
	private final int USER_ZAP_RETURN =4001;
	GView heart;
	GViewFactory factory;
	JSONPOST json;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content view is set, and setContentView happens
		// inside onCreateFunc. setClick comes after onCreateFunc because its findViewById lookups
		// need that layout.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		onCreateFunc();
		setClick();
	}
	

	private void onCreateFunc() {
		new PostAsync(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				setContentView(R.layout.onlinekinoview3r_video);
				Intent intentFrom=getIntent();
				// The sender extras are optional. If extras are absent or any key is missing, a
				// null reaches toString and throws, and all three sender fields become empty
				// strings.
				try
				{
					senderId=intentFrom.getExtras().getString("senderId").toString();
					senderNick=intentFrom.getExtras().getString("senderNick").toString();
					senderBm= intentFrom.getExtras().getString("senderBm").toString();
				}
				catch (NullPointerException e)
				{
					senderId="";
					senderNick="";
					senderBm="";				
				}
				// The clip extras are required. If any of them is missing, the
				// NullPointerException finishes the activity and skips the view setup below.
				try
				{
					thumb=intentFrom.getExtras().getString("thumb").toString();
					groupId=intentFrom.getExtras().getString("groupId").toString();
					title=intentFrom.getExtras().getString("title").toString();
					tag=intentFrom.getExtras().getString("tag").toString();
					otherid=intentFrom.getExtras().getString("otherid").toString();
					clipName=intentFrom.getExtras().getString("clipName").toString();
					clip=intentFrom.getExtras().getString("clip").toString();
					dateTime=intentFrom.getExtras().getString("dateTime").toString();
					userId=intentFrom.getExtras().getString("userId").toString();
					downCount=intentFrom.getExtras().getString("downCount").toString();
					likeCount=intentFrom.getExtras().getString("likeCount").toString();
					pangCount=intentFrom.getExtras().getString("pangCount").toString();
				}
				catch (NullPointerException e)
				{
					finish();
					return;
				}
				try
				{
					// The preview image takes the full screen width and the screen height minus
					// the status bar.
					LinearLayout.LayoutParams layoutImageView=new LinearLayout.LayoutParams(screenW, screenH-statusbarHeight);
					ImageView iv1 =(ImageView) findViewById(R.id.webpreviewkinoimage);
					iv1.setLayoutParams(layoutImageView);
					((ProgressBar) findViewById(R.id.progressBar1)).setVisibility(View.VISIBLE);
					VLib.HttpBitmapToRoundedImageView(OnlineKinoView3R_Video.this, "http://video-share.example/upload/profile_bm.php?userid="+userId, (ImageView)findViewById(R.id.profileImageView1), false);
				}
				catch (NullPointerException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				// The request carries the group id, an md5 hash of uniqueUserId, the locale and,
				// when present, the encrypted IMEI. The raw response is kept in comments and
				// parsed in onPostExecute.
				HashMap<String, String> hMap = new HashMap<String, String>();
				hMap.put("translate", "de");
				hMap.put("g", ""+groupId);
				hMap.put("from_id", V.md5(uniqueUserId));
				// The empty branch leaves the imei key out of the request when IMEI is null or
				// empty.
				if (IMEI==null || IMEI.equals("")==true)
					;
				else
					hMap.put("imei", V.Mcrypt_encode(IMEI));
				hMap.put("lang", locale);
				comments = V.HttpPostEncrypt("http://video-share.example/upload/share_view_reply3r2_translate.php", hMap);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try
				{
					((ProgressBar) findViewById(R.id.progressBar1)).setVisibility(View.INVISIBLE);
					// j is parsed once here, and playVideo and imageLoad later read clip_count and
					// the per-frame clip suffixes from it.
					j = new JSONPOST(comments);
					((TextView)findViewById(R.id.title)).setText(title);
					((TextView)findViewById(R.id.tag)).setText(tag);
					((TextView)findViewById(R.id.nickname)).setText(j.getString("nickname"));
					((TextView)findViewById(R.id.datetime)).setText(dateTime);

					 // Only the exact string "1" counts as liked; any other value clears the flag.
					 like=j.getString("log_like").equals("1");
					setLike(like);
					
					// owner also decides, in onClick, whether the report button deletes the clip
					// or reports it.
					owner=j.getString("owner").equals("1");
					if (owner)
						((TextView)findViewById(R.id.report)).setText(R.string.dodelete);
					else
						((TextView)findViewById(R.id.report)).setText(R.string.doreport);
					
					// Comments are read at indexes 0 to comment_count-1. Each nickname is
					// URL-decoded and the R.string.nim text is appended after a space.
					int commentCount=j.getInt("comment_count");
					for (int i=0; i<commentCount;i++)
					{
						showTalk(OnlineKinoView3R_Video.this,3, 
								 j.getString("comment_text",i), 
								 V.URLDecode(j.getString("comment_nickname",i)+" "+getStr(R.string.nim)), 
								 j.getString("comment_datetime",i), 
								 j.getString("bm",i),
								 j.getString("comment_user_id",i) 
								);
					}
					iv =(ImageView) findViewById(R.id.webpreviewkinoimage);

					jpgno = 0; // this no= image index
					// Idle, so that the first tap on the play button plays.
					stop_ani=true;
					// Frame 0 is shown as a still. Playback itself starts reading from frame 1.
					imageLoad(jpgno);
				}
				catch (NullPointerException e)
				{
					e.printStackTrace();
				}
			}
			
		}.execute();
	}


	private void setClick() {
		findViewById(R.id.sendtome).setOnClickListener(this);
		findViewById(R.id.send_pang).setOnClickListener(this);
		findViewById(R.id.send_comment).setOnClickListener(this);
		findViewById(R.id.profileImageView1).setOnClickListener(this);

		findViewById(R.id.heart).setOnClickListener(this);
		findViewById(R.id.report).setOnClickListener(this);
		findViewById(R.id.playButton1).setOnClickListener(this);
		((ScrollViewWithScrollListener)findViewById(R.id.scrollView1)).setScrollViewListener(this);
		
	}


	@Override
	public void onClick(View v) {
		// Each handled view id maps to a single action.
		switch (v.getId()) {

		case R.id.scrollView1:
		// The play button toggles playback, because playVideo starts the loop when stopped and
		// stops it otherwise.
		case R.id.playButton1:
		{
			// play !
			playVideo();
			break;
		}
		case R.id.send_comment:
		{
			EditText editText =(EditText) findViewById(R.id.commentEditText);
			String reply = editText.getText().toString();
			// An empty comment only shows a toast. Otherwise the comment is written and the input
			// box is cleared.
			if (reply==null||reply.equals(""))
				showToast(R.string.entercomment);
			else
			{
				writeComment(OnlineKinoView3R_Video.this, editText, groupId, reply);
				((EditText)findViewById(R.id.commentEditText)).setText("");
			}
			break;
		}
		case R.id.profileImageView1:
		{
			START_ACTIVITY(TM_Profile_3R.class, "userId", userId);
			break;
		}
		case R.id.sendtome:
		{
			sendKinoToMeFromWeb();
			saveBeforeFinish();
			break;
		}
		case R.id.send_pang:
		{
			START_ACTIVITY_FOR_RESULT(UserZapReturn.class, USER_ZAP_RETURN);
			break;
		}
		case R.id.heart:
		{
			// The heart sends the opposite of the current like state.
			httpSetLike(!like);
			break;
		}
		case R.id.report:
		{
			// Playback is stopped before the delete or report dialog work begins.
			stop_ani=true;
			stop_ani_CopyThumbAni=true;
			if (owner==true)
			{
				deleteOnlineKino(OnlineKinoView3R_Video.this);
				// V.isMyKino_upload is set only on the owner's delete path.
				V.isMyKino_upload=true;
			}
			else
			{
				reportOnlineKino(OnlineKinoView3R_Video.this);
			}
			break;
		}
		}		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled pick sends nothing.
		if (resultCode==Activity.RESULT_OK)
		{
			switch(requestCode)
			{
			case USER_ZAP_RETURN:
				String subject=data.getExtras().getString("subject");
				String userSelected=data.getExtras().getString("userSelected");
				showToast(R.string.tossupicon);
	    		// The payload names this package and activity. The remaining keys mirror every
	    		// extra that onCreateFunc reads, under the same names, plus sendingMode and the
	    		// picker's subject and userSelected.
	    		json = new JSONPOST("");
	    		json.putString("icontype", "thumb");
	    		json.putInt("iconcount", 1);
	    		json.putString("iconurl_0", thumb);
	    		json.putString("iconaction", "openactivity");
	    		json.putInt("icongravity", 3);
				json.putString("package", "com.belroria.online");
				json.putString("activity", ".OnlineKinoView3R_Video");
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
				json.putInt("sendingMode",1);
				json.putString("subject", subject);
				json.putString("userSelected", userSelected);
				// start service
				Intent toService = new Intent("com.lantalin.lib.gview.GViewService");
				// setPackage restricts the service intent to this app's own package.
				toService.setPackage(getPackageName());
				toService.putExtra("json", json.toString());
				toService.putExtra("action", "icon");	    	
				startService(toService);

				break;
			}
		}
	}
	public void playVideo() {
		if (stop_ani==true)
		{
			// play !
			new AsyncTask<Void,Void,Void>(){
				@Override
				protected void onPreExecute() {
					// The flags are cleared before the loop starts so that its stop check does not
					// end it at once. Passing false shows the pause icon and hides the menus.
					stop_ani=false;
					stop_ani_CopyThumbAni=false;
					setTitleAndButtonVisible(false);
					// mkdir creates only the last path level, so the three folders are created one
					// level at a time.
					if (new File(V.pathInternal).exists()==false)
						new File(V.pathInternal).mkdir();
					if (new File(V.pathInternal+"/thumborg").exists()==false)
						new File(V.pathInternal+"/thumborg").mkdir();
					if (new File(V.pathInternal+"/thumborg/"+groupId).exists()==false)
						new File(V.pathInternal+"/thumborg/"+groupId).mkdir();
					super.onPreExecute();
				}

				File afile=null;
				String url;
				@Override
				protected Void doInBackground(Void... params) {
					// jpgno runs from 1 while it is below min(clip_count, totalno). For example,
					// clip_count 10 and totalno 8 give frames 1 through 7.
					int clipcount=j.getInt("clip_count");
					// frames are numbered from 1
					jpgno=1;
					// The label lets the stop check inside the try block leave the whole loop.
					OutofMemory:
					while (jpgno<Math.min(clipcount, totalno))
					{
					try
					{
						afile=new File(V.pathInternal+"/thumborg/"+groupId+"/"+jpgno);
						// A cached frame is decoded from disk and followed by a 50 ms pause. A
						// downloaded frame sets the interval to 0, so no pause follows it.
						if (afile.exists()==true)
						{
							bmtemp = BitmapFactory.decodeFile(afile.getAbsolutePath());
							timer_interval=50;
						}
						else
						{
							bmtemp=null;						
						}
	
						if (bmtemp==null)
							if (clip!=null && !clip.equals("0") )
							{
								if (j!=null)
								{
									// Example: otherid "7", clipName "c" and suffix "jpg" give
									// URLS + "7/c.jpg". The download is also saved to the cache
									// path for later runs.
									url=URLS+otherid+"/"+clipName+"."+j.getString("clip",jpgno);
									try
									{
										bmtemp=VLib.HttpGetQuickBitmapNoErrorToFileAndBitmap(url, V.pathInternal+"/thumborg/"+groupId+"/"+jpgno);
									}catch(IndexOutOfBoundsException e)
									{
										e.printStackTrace();
									}
									timer_interval=0;
								}
							}
						if (bmtemp!=null && !bmtemp.isRecycled() )
						{
							// showAni runs on the main thread and reads the bmtemp field at the
							// moment it runs.
							handler.post(showAni);
							if (timer_interval==50)
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
						}
						else
							if (bmtemp==null)
							{
								// A missing frame stops playback, and setting jpgno to totalno
								// also exhausts the loop bound.
								stop_ani=true;
								jpgno=totalno;
							}
					 	
						// This check, reached once per frame, is also where stop_ani set by
						// onClick, onPause or onDestroy takes effect.
						if (stop_ani==true)
							break OutofMemory;
					}
					catch (ArrayIndexOutOfBoundsException e)
					{
						// An exception clears bmtemp, and the loop moves on to the next frame.
						e.printStackTrace();
						bmtemp=null;
					}
					catch (RuntimeException e)
					{
						e.printStackTrace();
						bmtemp=null;
					}
						jpgno++;
					}
					afile=null;
				return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// When the loop ends, the last frame stays on screen and the play icon and
					// menus return.
					stop_ani=true;
					stop_ani_CopyThumbAni=true;
					try
					{
					setImageViewWithVideoScale(iv, bmtemp);
					}catch(RuntimeException e)
					{
						e.printStackTrace();
					}
					setTitleAndButtonVisible(true);
					super.onPostExecute(result);
				}}.execute();		
		}else
		{
			// Stopping only sets the flags; the running loop sees them at its next per-frame
			// check.
			stop_ani=true;
			stop_ani_CopyThumbAni=true;
			setTitleAndButtonVisible(true);
		}
	}


	/**
	 * Written by playVideo's loop and read by showAni.
	 */
	Bitmap bmtemp=null;
	Handler handler=new Handler();
	Runnable showAni=new Runnable()
	{
		@Override
		public void run() {
				setImageViewWithVideoScale(iv, bmtemp);
			}
	};

	
	/**
	 * Wider-than-tall frames use FIT_CENTER, and portrait or square frames use FIT_XY. For
	 * example, 640x360 is fitted and 360x360 is stretched. A null or recycled bitmap leaves the
	 * view unchanged.
	 */
	protected void setImageViewWithVideoScale(ImageView imageViewWithMyVideoScale, Bitmap bm) {
		if (bm!=null && !bm.isRecycled())
			{
				LOG("bmtemp.height="+bm.getHeight()+" , width="+bm.getWidth());
				if ((bm.getWidth()>bm.getHeight())) // landscape
					imageViewWithMyVideoScale.setScaleType(ImageView.ScaleType.FIT_CENTER);
				else	// portrait
					imageViewWithMyVideoScale.setScaleType(ImageView.ScaleType.FIT_XY);
				imageViewWithMyVideoScale.setImageBitmap(bm);
			}
	}

	/**
	 * true shows the play icon and the menu and profile bars; false shows the pause icon and hides
	 * both bars.
	 */
	protected void setTitleAndButtonVisible(boolean b) {
		try
		{
		if (b==true)
		{
			((ImageButton)findViewById(R.id.playButton1)).setBackgroundResource(R.drawable.a_av_play_over_video_light);
			((LinearLayout)findViewById(R.id.theme_menu_layout)).setVisibility(View.VISIBLE);				
			((LinearLayout)findViewById(R.id.profile_layout)).setVisibility(View.VISIBLE);
		}
		else
		{
			((ImageButton)findViewById(R.id.playButton1)).setBackgroundResource(R.drawable.a_av_pause_over_video);
			((LinearLayout)findViewById(R.id.theme_menu_layout)).setVisibility(View.INVISIBLE);
			((LinearLayout)findViewById(R.id.profile_layout)).setVisibility(View.INVISIBLE);
		}
		}catch(NullPointerException e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Base URL that frame file names are appended to after otherid.
	 */
	private String URLS="http://video-share.example/upload/share_files/";
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the refresh, so each request refreshes the replies only once.
		if (isReplyRefresh==true)
		{
			isReplyRefresh=false;
			refreshReply(OnlineKinoView3R_Video.this);
		}
	}
	private void imageLoad(int jpgno) {
		// The parameter shadows the field. Only indexes 0 to totalno-1 load anything.
		if (jpgno<0 || jpgno>=totalno) return;
		new AsyncTask<Void,Void,Void>(){
			@Override
			protected void onPreExecute() {
				if (new File(V.pathInternal).exists()==false)
					new File(V.pathInternal).mkdir();
				if (new File(V.pathInternal+"/thumborg").exists()==false)
					new File(V.pathInternal+"/thumborg").mkdir();
				if (new File(V.pathInternal+"/thumborg/"+groupId).exists()==false)
					new File(V.pathInternal+"/thumborg/"+groupId).mkdir();
					// The file is chosen on the main thread before the background read starts.
					afile=new File(V.pathInternal+"/thumborg/"+groupId+"/"+jpgno);
				super.onPreExecute();
			}

			File afile=null;
			// This local bmtemp shadows the activity field, so loading a still does not change
			// what showAni displays.
			Bitmap bmtemp=null;
			String url;
			@Override
			protected Void doInBackground(Void... params) {
				try
				{
					if (afile.exists()==true)
					{
						bmtemp = BitmapFactory.decodeFile(afile.getAbsolutePath());
						timer_interval=50;
					}
					else
					{
						bmtemp=null;						
					}

					if (bmtemp==null)
						if (clip!=null && !clip.equals("0") )
						{
							if (j!=null)
							{
								url=URLS+otherid+"/"+clipName+"."+j.getString("clip",jpgno);
								bmtemp=VLib.HttpGetQuickBitmapNoErrorToFileAndBitmap(url, V.pathInternal+"/thumborg/"+groupId+"/"+jpgno);
								timer_interval=0;
								// A failed download also stops any playback in progress.
								if (bmtemp==null) stop_ani=true;
							}
						}

				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					e.printStackTrace();
					bmtemp=null;
				}
				catch (RuntimeException e)
				{
					e.printStackTrace();
					bmtemp=null;
				}
				afile=null;
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				try
				{
				setImageViewWithVideoScale(iv, bmtemp);
				}catch(RuntimeException e)
				{
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}}.execute();		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends the frame loop at its next check.
		stop_ani=true;
		stop_ani_CopyThumbAni=true;
		System.gc();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		t_sendto_intent=null;
		t_sendtome=null;
		stop_ani=true;
		stop_ani_CopyThumbAni=true;
		// Recycles the bitmaps held by the view tree once the activity is destroyed.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}


	@Override
	public void onScrollChanged(ScrollViewWithScrollListener scrollView,
			int x, int y, int oldx, int oldy) {
		// Scrolling down more than 10 pixels shows the comment bar, and scrolling up more than 10
		// hides it. For example, oldy 100 and y 115 show the bar, while y 105 changes nothing.
		if (y>oldy+10 && findViewById(R.id.commentLayout).getVisibility()==View.GONE)
			findViewById(R.id.commentLayout).setVisibility(View.VISIBLE);
		else
			if (y<oldy-10 && findViewById(R.id.commentLayout).getVisibility()==View.VISIBLE)
				findViewById(R.id.commentLayout).setVisibility(View.GONE);
	}
}
