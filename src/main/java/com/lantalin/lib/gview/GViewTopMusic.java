/*
 * Shows a floating overlay card for a received music message and loops its track while the card is
 * up. initGView builds the overlay through initParameter, asks for transient audio focus, then
 * calls playContent, which drives the three-state machine in playMusic. Taps on the card, track
 * completion and focus changes all go through that machine or the start, pause and stop helpers,
 * and those helpers post to mProgressHandler2 to swap the play/pause icon. Closing or replying
 * stops and releases the player and gives up focus. Two extra buttons send the track id and phone
 * number to a remote HTTP endpoint on a background task.
 */
package com.lantalin.lib.gview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.barobell.VBaroBell;
import com.belroria.mywallpaper.R;
import com.belroria.online.TM_PangReply_3R;
import com.belroria.util.networkbitmap.VLib;
import com.belroria.util.view.RoundedDrawable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Acts as its own completion, prepared and audio-focus listener, so one instance owns one
 * MediaPlayer and receives all of its callbacks.
 */
public class GViewTopMusic extends GViewTop implements OnCompletionListener, OnPreparedListener, OnAudioFocusChangeListener {

	/**
	 * Values of mPlayerState. playMusic cycles STOP to PLAYING, PLAYING to PAUSE, and PAUSE back
	 * to PLAYING; nothing here sets the state back to STOP.
	 */
	private static final int PLAYING = 1;
	private static final int PLAY_PAUSE = 2;
	private static final int PLAY_STOP = 0;
	
	 /**
	  * Records whether the track was playing when focus was lost, so that AUDIOFOCUS_GAIN resumes
	  * only a track that was playing.
	  */
	 boolean mediaWasPlaying;
	 String musicLid;
	public GViewTopMusic(Context context, String name, String type) {
		super(context, name, type);
		// Starts in full-size mode; the minimize button sets this to 0 and the maximize button
		// sets it back to 1.
		this.stopFloating  = 1;
		layout_id = R.layout.gv_listitem_ringtone;
	}

	/**
	 * Touch-down coordinates within the card, stored by actionDown.
	 */
	int x,y;
	/**
	 * True while the card is shrunk to the album icon; touches go to the superclass for dragging
	 * only in that mode.
	 */
	boolean isMinimizeMode = false;
	private MediaPlayer mPlayer = null;
	private int mPlayerState = PLAY_STOP;
	
	@Override
	public void initGView() {
		iconPos = 0;
		
		 initParameter();
	     initAnimation();
	    
	     
	     iconPos = 0;
	    
	     // Focus is requested before playback, but the result is only logged: playContent runs
	     // whether or not focus was granted.
	     AudioManager am = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
			
		   // Request audio focus for playback
		  int result = am.requestAudioFocus(this,
		         // Use the music stream.
		         AudioManager.STREAM_MUSIC,
		         // Request transient focus.
		         AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		  
		  if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			  Log.d("gview","Successfull to request audioFocus listener");
		  }else{
			  Log.d("gview","Failure to request focus listener");
		  }
		  
		  
		  playContent();
	}
	
	
	
	@Override
    protected void initParameter(){
		// A full-width, content-high overlay window; FLAG_NOT_FOCUSABLE leaves key input to
		// whatever is beneath it.
		mParam = new WindowManager.LayoutParams(
														WindowManager.LayoutParams.MATCH_PARENT, 
														WindowManager.LayoutParams.WRAP_CONTENT, 
														WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 
														WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
														PixelFormat.TRANSLUCENT);
		
		mParam.gravity = gravity;
		mParam.x = pIconPos.x;
		mParam.y = pIconPos.y;

		if(inflater == null)
        	inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        // Inflated with no parent because the window manager holds the view; the text fields are
        // then filled from j.
        mLayout = (RelativeLayout)inflater.inflate(layout_id, null);
        
        ((TextView)mLayout.findViewById(R.id.nickName1)).setText(j.getString("senderNick"));
        ((TextView)mLayout.findViewById(R.id.subject1)).setText(j.getString("subject"));
		((TextView)mLayout.findViewById(R.id.subject1)).setSelected(true);
		
		((TextView)mLayout.findViewById(R.id.dataItem01)).setText(j.getString("musicTitle"));
		((TextView)mLayout.findViewById(R.id.dataItem02)).setText(j.getString("musicArtist"));
		((TextView)mLayout.findViewById(R.id.dataItem03)).setText(j.getString("musicAlbum"));
		mLayout.setOnTouchListener(this);
		
		// Stops before releasing, because releaseMediaPlayer nulls mPlayer and a later stop would
		// have no player to act on; focus is given up after the view closes.
		mLayout.findViewById(R.id.closeButton1).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view){
				
				stopPlay();
				releaseMediaPlayer();
				
				closeGView();
				
				
				AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.abandonAudioFocus(GViewTopMusic.this);
			}
		});

		mLayout.findViewById(R.id.replyButton1).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view){
				
				stopPlay();
				releaseMediaPlayer();
				
				closeGView();
				
				
				AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.abandonAudioFocus(GViewTopMusic.this);
				
				HashMap<String, String> hm = new HashMap<String, String>(); 
				// The sender id is passed under the key sendUserId with a trailing semicolon, so
				// an id of 42 becomes 42;.
				hm.put("sendUserId",j.getString("senderId")+";");
				START_ACTIVITY(TM_PangReply_3R.class, hm);
			}
		});	
		
		mLayout.findViewById(R.id.minButton1).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view){
				
				((ImageView)mLayout.findViewById(R.id.maxButton1)).setVisibility(View.VISIBLE);
				mLayout.findViewById(R.id.userLayout).setVisibility(View.GONE);
				isMinimizeMode = true;
				// The window becomes a square as wide as the album icon, placed at screen size
				// minus that width; a 120-pixel icon on a 1080 by 1920 screen gives x 960 and y
				// 1800.
				mParam.width  = ((ImageView)mLayout.findViewById(R.id.iconItem01)).getWidth();
				mParam.height = mParam.width;
				mParam.x = screenW-mParam.width;
				mParam.y = screenH-mParam.height;
				
				stopFloating = 0;
				updateGView();
				
			}
		});	

		mLayout.findViewById(R.id.maxButton1).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view){

				((ImageView)mLayout.findViewById(R.id.maxButton1)).setVisibility(View.GONE);
				mLayout.findViewById(R.id.userLayout).setVisibility(View.VISIBLE);
				isMinimizeMode = false;
				// Restores full width and content height at x 0, y 0; updateGView then applies
				// these params to the window.
				mParam.x = 0;
				mParam.y = 0;
				mParam.width  = WindowManager.LayoutParams.MATCH_PARENT;
				mParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
				
				stopFloating = 1;
				updateGView();
				
			}
		});	
		
		
		mLayout.findViewById(R.id.ktMp3).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view){

				onClick_make_asp_bell();
			}
		});	
		
		mLayout.findViewById(R.id.ktRingToYou).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view){
				
				onClick_make_asp_ring();
			}
		});	
		
		
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(mLayout, mParam);
        
        // A -1 in either coordinate marks pMax as unset, so setMaxPosition fills it only while it
        // is still unset.
        if(pMax.x == -1 || pMax.y == -1)
        	setMaxPosition(mLayout, pMax, bm);
       
        // Both images are fetched off the main thread and set in onPostExecute. A null bitmap
        // leaves the layout image unchanged. The sender image is stored in the shared field bm and
        // shown rounded, while the album art stays local to the task.
        new AsyncTask<Void, Void, Void>() {
			Bitmap bm_album ;

			@Override
			protected Void doInBackground(Void... params) {
				
				String senderurl = j.getString("senderBm");
				
				bm = VLib.HttpGetQuickBitmapNoError(context, senderurl, true);
				
				
				String url = j.getString("musicIconUrl");
				
				bm_album = VLib.HttpGetQuickBitmapNoError(context, url, true);
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(bm != null){
					((ImageView)mLayout.findViewById(R.id.iconItem)).setImageDrawable(new RoundedDrawable(bm));	
				}
				if(bm_album != null){
					((ImageView)mLayout.findViewById(R.id.iconItem01)).setImageBitmap(bm_album);	
				}
			}
			
		}.execute();
	}
	
	@Override
	public void playContent(){
		playMusic();
	}
	
	
	/**
	 * Resets and reuses an existing player or creates a new one, then loads musicPath and prepares
	 * it synchronously; this method does not call start. Any loading error is only logged, which
	 * leaves the player unprepared.
	 */
	private void initMediaPlayer(String soundtype) {
		if(mPlayer == null) {
			mPlayer = new MediaPlayer();		
		} else {
			mPlayer.reset();
		}
		
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnPreparedListener(this);
	
			String fullFilePath = j.getString("musicPath");
			try {
				mPlayer.setDataSource(fullFilePath);
				mPlayer.prepare();
				
				// Converts the duration from milliseconds to mm:ss. For 125000 ms, minutes are 2
				// and seconds are 5, giving 02:05. Minutes are not capped, so 75 minutes gives
				// 75:00.
				int point = mPlayer.getDuration();
				String totalTime;

				int maxMinPoint = (point / 1000) / 60;
				int maxSecPoint = (point / 1000) % 60;

				if (maxMinPoint < 10) {
				totalTime = "0" + maxMinPoint + ":";
				} else {
				totalTime = maxMinPoint + ":";
				}

				if (maxSecPoint < 10) {
				totalTime += "0" + maxSecPoint;
				} else {
				totalTime += maxSecPoint;
				}
			} catch (Exception e) {
				
				Log.v("ProgressRecorder", "미디어 플레이어 Prepare Error ==========> " + e);
				
			}
				
	}
	
	
	/**
	 * Any exception from start, such as one from a null or unprepared player, is printed and
	 * swallowed.
	 */
	private void startPlay() {
		try {
		
			mPlayer.start();
		
			updateUI();
			
        } catch (Exception e) { e.printStackTrace(); }
	}
	
	void pausePlay() {
		try {
			mPlayer.pause();
			updateUI();
		} catch (NullPointerException | IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	
		
	/**
	 * Leaves mPlayerState unchanged; both callers here release the player straight afterwards.
	 */
	void stopPlay() {
		try {
			mPlayer.stop();
			updateUI();
		} catch (NullPointerException | IllegalStateException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Nulls mPlayer after release so that initMediaPlayer builds a new one next time; a second
	 * call only prints the NullPointerException.
	 */
	void releaseMediaPlayer() {
		try {
			mPlayer.release();
			mPlayer = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Setting PLAYING keeps the state machine in step with the restart, so the next tap pauses the
	 * track.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Loop: start playing the track again
		mPlayerState = PLAYING;
		updateUI();
		
		startPlay();
		
	}
	
	
	
	/**
	 * Reads isPlaying when the message is delivered, not when it is posted, so the icon follows
	 * the player's actual state. A null player leaves the icon unchanged, and exceptions are
	 * ignored.
	 */
	Handler mProgressHandler2 = new Handler() {

		public void handleMessage(Message msg) {

			if (mPlayer != null) {
				try {
					if(mPlayer.isPlaying()){
						((ImageView)mLayout.findViewById(R.id.playstopImage)).setImageResource(R.drawable.video_button_pause);
					}else{
						((ImageView)mLayout.findViewById(R.id.playstopImage)).setImageResource(R.drawable.video_button_play);
					}
				} catch (IllegalStateException e) {
				} catch (Exception e) {
				}
			}
		}
	};
	
	
	
	
	/**
	 * Posts an empty message with zero delay instead of changing the view directly, so the icon
	 * update runs through the handler's queue.
	 */
	private void updateUI(){
		mProgressHandler2.sendEmptyMessageDelayed(0, 0);
	}
	
	
	/**
	 * Each call advances one step. From STOP it prepares the player, and the start comes from
	 * onPrepared. From PLAYING it pauses. From PAUSE it resumes.
	 */
	public void playMusic(){
		if(mPlayerState == PLAY_STOP){
			mPlayerState = PLAYING;
			initMediaPlayer("music");
			updateUI();
		}
		else if(mPlayerState == PLAYING){
			mPlayerState = PLAY_PAUSE;
			pausePlay();
			updateUI();
		}
		else if(mPlayerState == PLAY_PAUSE){
			mPlayerState = PLAYING;
			startPlay();
			updateUI();
		}

	}


	String URL_RING_BELL1 = "http://api.bellstore.co.kr/openapi/TB_Bell_Billing.asp";
	String ret_bell1 = "";

	/**
	 * Percent-encodes the value as UTF-8 for the query string. A null input returns null, and if
	 * UTF-8 is unsupported the raw value is returned.
	 */
	private static String encodeParam(String value) {
		if (value == null) return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * Both remote buttons build the same query from musicLid and myPhoneNo and differ only in the
	 * endpoint. The reply is only logged, and the toast appears whatever the response.
	 */
	private void onClick_make_asp_bell(){
		
		new AsyncTask<Void, Void, Void>(){

			String q;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				
				String Mpid = "123456";
				String Phone = myPhoneNo;
				String lid = j.getString("musicLid");
				String Subno = "1";
				String Encgbn = "N";
				String Telecom = "1";

				// Only Phone and lid are encoded, and the fixed fields are added as they are; for
				// example, a lid of a b becomes lid=a+b.
				q = "Mpid=" + Mpid 
						+ "&Phone=" + encodeParam(Phone)
						+ "&lid=" + encodeParam(lid)
						+ "&Subno=" + Subno
						+"&Encgbn="+Encgbn
						+ "&Telecom=" +Telecom;

				
				// The blocking HTTP call runs inside doInBackground, and its result is kept in
				// ret_bell1.
				ret_bell1 = VBaroBell.HttpGet(URL_RING_BELL1+"?"+q);
				
				Log.e("ret1=", "q="+q+"  ret_bell1= "+VBaroBell.URLDecode(ret_bell1));
				
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				
				showToast("서비스 예정입니다");
				super.onPostExecute(result);
			}
			
		}.execute();
	}
	

	String URL_RING_BELL2 = "http://api.bellstore.co.kr/openapi/TB_Bell_download.asp";
	String ret_bell2 = "";

	
	String URL_RING_SETTING = "http://api.bellstore.co.kr/openapi/TB_Ring_Setting.asp";
	String ret_ring = "";
	
	private void onClick_make_asp_ring(){
		
		new AsyncTask<Void, Void, Void>(){

			String q;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				
				String Mpid = "123456";
				String Phone = myPhoneNo;
				String lid = j.getString("musicLid");
				String Subno = "1";
				String Encgbn = "N";
				String Telecom = "1";

				q = "Mpid=" + Mpid 
						+ "&Phone=" + encodeParam(Phone)
						+ "&lid=" + encodeParam(lid)
						+ "&Subno=" + Subno
						+"&Encgbn="+Encgbn
						+ "&Telecom=" +Telecom;

				
				ret_ring = VBaroBell.HttpGet(URL_RING_SETTING+"?"+q);
				
				Log.e("ret=", "q="+q+"  ret_ring= "+VBaroBell.URLDecode(ret_ring));
				
				
				return null;
			}
			
			
			@Override
			protected void onPostExecute(Void result) {
				
				showToast("서비스 예정입니다");
				super.onPostExecute(result);
			}

			
		}.execute();
	}

	
	
	
	
	/**
	 * Playback starts here once the player reports that it is prepared.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		startPlay();
		
	}

	
	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
        // A null player is rebuilt. Otherwise a paused track resumes only when mediaWasPlaying is
        // set, and the volume returns to full, undoing the 0.1 set while ducked.
        case AudioManager.AUDIOFOCUS_GAIN:
        	// resume playback
            if (mPlayer == null) initMediaPlayer("music");
            else if (!mPlayer.isPlaying() && mediaWasPlaying) startPlay();
            mPlayer.setVolume(1.0f, 1.0f);
            break;

        // Both loss cases pause playback and record whether anything was playing; the player is
        // kept so that GAIN can resume it.
        case AudioManager.AUDIOFOCUS_LOSS:
            // Lost focus for an unbounded amount of time: pause playback
        	if(mPlayer.isPlaying()){ 
        		pausePlay();
        		mediaWasPlaying = true;
        	}
        	else mediaWasPlaying = false;
            break;

        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // Lost focus for a short time, but we have to stop
            // playback. We don't release the media player because playback
            // is likely to resume
        	if(mPlayer.isPlaying()){ 
        		pausePlay();
        		mediaWasPlaying = true;
        	}
        	else mediaWasPlaying = false;
            break;

        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            // Lost focus for a short time, but it's ok to keep playing
            // at an attenuated level
            if (mPlayer.isPlaying()) mPlayer.setVolume(0.1f, 0.1f);
            // Marked as playing only when it was, so a later GAIN resumes no paused track.
            mediaWasPlaying = mPlayer.isPlaying();
            break;
		}
	}
	
	

     /**
      * Stores the down time for actionUp's tap test; the superclass sees the touch only in
      * minimized mode.
      */
     protected void actionDown(MotionEvent event) {
    	if(isMinimizeMode) super.actionDown(event); 
    	
 		downtime = System.currentTimeMillis();

 		x = (int)event.getX();
 		y = (int)event.getY();
 	}
     
     
     /**
      * Dragging works only in minimized mode; in full mode, moves are ignored.
      */
     protected void actionMove(MotionEvent event) {
    	 if(isMinimizeMode) super.actionMove(event);
   		
     }
     
     protected void actionUp(MotionEvent event) {
 		isInTouch = false;
 		
 		// A short tap toggles play/pause
 		long uptime = System.currentTimeMillis() - downtime;
     	// The duration is clamped to 20 to 500 ms, and a tap counts when it is at least 20 and
     	// below 200. A 150 ms press toggles playback. A zero or negative value becomes 20 and also
     	// toggles. A 900 ms press becomes 500 and does nothing.
     	if(uptime > 500) uptime = 500;
     	else if(uptime <=0) uptime = 20;
 		
     	if(uptime >= 20 && uptime < 200){
     		
     		playContent();
     	}	
     	
 	}

}
