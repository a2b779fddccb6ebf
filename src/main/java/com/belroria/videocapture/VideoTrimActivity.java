/*
 * Lets the user pick a start point in a local video and turns the following stretch of it into a
 * folder of numbered JPG frames, thumbnails and a wallpaper set, then applies that set to a chosen
 * home screen. A MediaPlayer on the VideoView surface gives the preview, while a draggable button
 * and the refreshButtons polling loop keep trim_startTime in milliseconds. The preview button
 * opens a popup of five layouts and then SelectScreenNo, whose result starts extraction through
 * the native library loaded in the static block. A worker thread decodes frames with renderFrame
 * into mBitmap and writes files under V.path1. It reports progress to the UI thread through
 * handlers and runOnUiThread, and finishes the activity when done. The player, holder and trim
 * positions are static or shared fields, read by both the UI thread and the worker.
 */
package com.belroria.videocapture;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.belroria.mywallpaper.MyApplication;
import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.oldkinoactivity.SelectScreenNo;
import com.belroria.online.BaseOnlineActivity;
import com.belroria.util.etc.RecycleUtils;
import com.belroria.util.kinoclass.ClassFrame;
import com.belroria.util.kinoclass.ClassWallpaperSet;
import com.belroria.util.networkbitmap.VLib;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

public class VideoTrimActivity extends BaseOnlineActivity implements
	SurfaceHolder.Callback, MediaPlayer.OnBufferingUpdateListener,
	MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener,
	MediaPlayer.OnPreparedListener, View.OnTouchListener, MediaPlayer.OnSeekCompleteListener,
	MediaPlayer.OnErrorListener, View.OnClickListener
{
	static String myroot, file5, file7;
	static boolean libraryLoaded;	// without it, a native call throws; handleStart falls back

	/**
	 * Runs once when the class loads, before any instance exists, so the paths come from the
	 * application context; only the arm7 library is loaded here, and a failed load leaves
	 * libraryLoaded false.
	 */
	static
	{
		try
		{
			// LIBRARY ARM7 LOAD
			myroot = MyApplication.getAppContext().getFilesDir().getParent()
			.toString();
			file5 = myroot + "/libbasicplayer_arm5.so";
			file7 = myroot + "/libbasicplayer_arm7.so";
			// System.load needs an absolute path and throws UnsatisfiedLinkError when the file is
			// missing or built for another ABI; that error is caught below.
			System.load(file7);
			libraryLoaded = true;
		} catch (UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * True while a worker thread is extracting frames; surfaceCreated and onPrepared check it so
	 * the preview player is not reloaded or restarted during extraction.
	 */
	boolean is_extracting = false;
	/**
	 * Static, so it outlives a single instance; releaseMediaPlayer releases it and sets it back to
	 * null, and every user checks for null first.
	 */
	public static MediaPlayer mMediaPlayer = null;
	public static String mMediaPath = "";
	public static VideoView mPreview = null;
	public static SurfaceHolder mHolder = null;
	/**
	 * Filled from the "videoPath" intent extra; an empty string means there is no video, and
	 * surfaceCreated then never calls setVideo.
	 */
	public static String mVideoTrimPath = "";
	private PopupWindow pwindo;
	/**
	 * leftx is the trim button's pixel position, written by onTouch while dragging; drawButtons
	 * computes its own local copy and does not read this field.
	 */
	static int leftx, rightx;
	/**
	 * startTimeX holds the finger x from ACTION_DOWN on the start button, the origin every later
	 * drag offset is measured from.
	 */
	static int startTimeX = 0, endTimeX = 0, videoX = 0;
	protected int mSurfaceWidth, mSurfaceHeight;
	/**
	 * Chosen start of the clip in milliseconds; the buttons, seeks and refreshButtons (which
	 * overwrites it with the playback position) all change it, and the worker threads read it.
	 */
	protected long trim_startTime;
	/*
	 * BITMAP SETTINGS
	 */
	protected final Paint filterPaint = new Paint(
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
			| Paint.DITHER_FLAG);
	/**
	 * BTN_W by BTN_H, 135 by 216 pixels, is the thumbnail size; each is 1.5 times its BTNDIP
	 * counterpart.
	 */
	final int BTNDIP_W = 90;
	final int BTN_W = 135;
	final int BTNDIP_H = 144;
	int BTN_H = 216;

	/**
	 * Millisecond timestamp taken when extraction starts; it names the clip folder, the thumb file
	 * and the thumbani folder, and becomes the set number stored for the wallpaper.
	 */
	long clipPath = 0;
	/*
	 * END BITMAP SETTINGS
	 */
	final int max_second = 20;
	/**
	 * With skip_frame 1, saved frames are at least 125 ms apart, about eight per second, so a 20
	 * second pass writes roughly 160 files.
	 */
	final int skip_frame = 1;
	/**
	 * Tracks whether the native movie is open, so the worker closes it only once.
	 */
	boolean movieOpen = false;
	Button playButton, previewButton, startButton;
	/**
	 * Decode target for renderFrame, sized to the movie in onClick_makeKinoVideo; RGB_565 uses two
	 * bytes per pixel.
	 */
	Bitmap mBitmap;
	/**
	 * Duration in milliseconds from MediaPlayer; it stays 0 until setVideo runs, and drawButtons
	 * skips positioning while it is 0.
	 */
	protected long totalTime = 0;
	protected long firstDisplayTime = 0;

	protected String info;
	final int PICK_VIDEO = 20;
	final int PICK_GIF = 21;

	/**
	 * Parallel arrays indexed 0 to 4, one entry per layout choice VIDEO1 to VIDEO5.
	 */
	int[] video_id = { 1, 2, 3, 4, 5 };
	int[] video_title = { R.string.video_title1, R.string.video_title2, R.string.video_title3,
			R.string.video_title4, R.string.video_title5 };
	int[] video_resource_bm = { R.drawable.video_extract_org, R.drawable.video_extract_center,
			R.drawable.video_extract_center_stretch, R.drawable.video_extract_rotate,
			R.drawable.video_extract_coll_3view };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on through the preview and the long extraction, and lets the volume
		// keys control media volume.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		myroot = getApplicationContext().getFilesDir().getParent().toString();
		file5 = myroot + "/libbasicplayer_arm5.so";
		file7 = myroot + "/libbasicplayer_arm7.so";
		FlurryAgent.setUserId(uniqueUserId + "");
		// Starts the analytics session that onDestroy ends.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		firstDisplayTime = 0;
		movieOpen = false;
		setActionBar();
		handleStart();
	}
	/**
	 * Picks one of three paths: on armeabi a missing or failed library ends the activity; on
	 * armeabi-v7a it downloads the arm5 library and restarts in VideoTrimActivityARM5; otherwise
	 * it builds the trim UI.
	 */
	void handleStart(){
		Intent intentFrom = getIntent();
		try{
			// A missing extras bundle or key throws NullPointerException, which leaves the path
			// empty.
			mVideoTrimPath = intentFrom.getExtras().getString("videoPath")
				.toString();
		}catch(NullPointerException e){
			mVideoTrimPath = "";
		}
		// Because of short-circuit evaluation, initBasicPlayer is called only when the library
		// loaded; a negative return counts as an init failure.
		if (Build.CPU_ABI.equals("armeabi") && (!libraryLoaded || initBasicPlayer() < 0)) {
			showToast(R.string.YourCPUnosupport);
			finish();
		} else if (Build.CPU_ABI.equals("armeabi-v7a") && (!libraryLoaded || initBasicPlayer() < 0)) {
			// Fall back to the arm5 library and restart in the ARM5 activity
			downloadLibraryHandler.sendEmptyMessage(1);
			// The download blocks, so it runs on its own thread; the relaunch intent carries the
			// same videoPath so the ARM5 activity opens the same video.
			new Thread(new Runnable() {

				public void run() {
					downloadArmLibrary(
							"https://library-host.example/test1/libbasicplayer_arm5.so",
							file5);
					downloadLibraryHandler.sendEmptyMessage(0);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast("Re-start Kino to copy normal arm5 library.");
						}
					});
					Intent in = new Intent(getApplicationContext(), VideoTrimActivityARM5.class);
					in.putExtra("videoPath", mVideoTrimPath);
					startActivity(in);
					finish();
					System.gc();
				}
			}).start();
		} else {
			// mkdir creates only the last path segment, so these directories need existing
			// parents; they must exist before extraction writes into them.
			new File(Vg.path1).mkdir();
			new File(Vg.path1thumb).mkdir();
			new File(Vg.path1download).mkdir();
			setContentView(R.layout.video_trim_3r);
			setActionBar();
			setClick();
			startButton = (Button) findViewById(R.id.starttimebutton1);
			startButton.setOnTouchListener(this);
			// Null makes setVideo build a new player instead of resetting an old one.
			mMediaPlayer = null;
			is_extracting = false;
			// Registers the surface callback; the video loads only later, in surfaceCreated.
			setSurfaceView();
		}
	}
	/**
	 * Runs both before and after setContentView; the title colour is set by finding the platform's
	 * action bar title view by id, and the lookup may return null, which is skipped.
	 */
	protected void setActionBar() {
		ActionBar bar = getActionBar();
		bar.setTitle(R.string.bar_makevideo);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setIcon(R.drawable.baricon);
		int titleId = Resources.getSystem().getIdentifier("action_bar_title",
				"id", "android");
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null) yourTextView.setTextColor(getResources().getColor(R.color.actionbar_title));
	}
	protected void setClick() {
		findViewById(R.id.videocallsurface).setOnClickListener(this); 
		findViewById(R.id.playbutton1).setOnClickListener(this);
		findViewById(R.id.previewbutton1).setOnClickListener(this);
	}

	/**
	 * The video1 to video5 buttons live in the popup; each stores its layout number in
	 * videoChoice, opens SelectScreenNo for a result and closes the popup, and onActivityResult
	 * then uses videoChoice as the layout.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video1:
		    videoChoice = 1;
		    Intent iapp = new Intent(getApplicationContext(), SelectScreenNo.class);
		    iapp.putExtra("callfrom", "selectscreenno");
		    startActivityForResult(iapp, SELECT_SCREEN_NO);
		    pwindo.dismiss();
		    break;
		case R.id.video2:
		    videoChoice = 2;
		    Intent iapp2 = new Intent(getApplicationContext(), SelectScreenNo.class);
		    iapp2.putExtra("callfrom", "selectscreenno");
		    startActivityForResult(iapp2, SELECT_SCREEN_NO);
		    pwindo.dismiss();
		    break;
		case R.id.video3:
		    videoChoice = 3;
		    Intent iapp3 = new Intent(getApplicationContext(), SelectScreenNo.class);
		    iapp3.putExtra("callfrom", "selectscreenno");
		    startActivityForResult(iapp3, SELECT_SCREEN_NO);

		    pwindo.dismiss();
		    break;
		case R.id.video4:
		    videoChoice = 4;
		    Intent iapp4 = new Intent(getApplicationContext(), SelectScreenNo.class);
		    iapp4.putExtra("callfrom", "selectscreenno");
		    startActivityForResult(iapp4, SELECT_SCREEN_NO);
		    pwindo.dismiss();
			break;
		case R.id.video5:
		    videoChoice = 5;
		    Intent iapp5 = new Intent(getApplicationContext(), SelectScreenNo.class);
		    iapp5.putExtra("callfrom", "selectscreenno");
		    startActivityForResult(iapp5, SELECT_SCREEN_NO);
		    pwindo.dismiss();
			break;
		case R.id.videocallsurface:
			onClick_videocallsurface();
			break;
		case R.id.playbutton1:
			onClick_playbutton();
			break;
		case R.id.previewbutton1:
			onClick_previewbutton();
			break;
		}
		
	}

	/**
	 * Returns true without inflating anything, so the menu stays empty, but the home button still
	 * reaches onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		// The action bar home or up button behaves like the back key.
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * On armeabi-v7a it asks before deleting the arm7 library and downloading the arm5 one on a
	 * background thread, then ends the whole process with System.exit; on other ABIs it shows a
	 * toast and closes.
	 */
	protected void loadArmLibrary() {
		if (Build.CPU_ABI.equals("armeabi-v7a")) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getStr(R.string.librarydownload));
			alert.setMessage(getStr(R.string.supportarm5));
			alert.setPositiveButton(
					getStr(R.string.download),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							downloadLibraryHandler.sendEmptyMessage(1);
							new Thread(new Runnable() {

								public void run() {
									if (new File(file7).exists()) {
										new File(file7).delete();
									}
									downloadArmLibrary(
											"https://library-host.example/test1/libbasicplayer_arm5.so",
											file5);
									downloadLibraryHandler.sendEmptyMessage(0);
									finish();
									System.exit(0);
								}
							}).start();
						}
					});
			alert.show();
		} else {
			showToast(R.string.YourCPUnosupport);
			finish();
		}
	}

	/**
	 * Blocks the calling thread until VLib returns, so callers run it off the UI thread; the toast
	 * is posted whatever the download's outcome.
	 */
	protected void downloadArmLibrary(String path, String localpath) {
		VLib.HttpGetQuickBitmapNoErrorToFile(path, localpath);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast(R.string.Librarydownloaded);
			}
		});
	}

	/**
	 * Holds whichever progress dialog was created last, by either handler; the worker's progress
	 * runnables update it.
	 */
	ProgressDialog mProgress3;

	/**
	 * Adding this activity as holder callback is what leads to surfaceCreated calling setVideo;
	 * the push-buffer type is for older platforms, where MediaPlayer needs it to draw into the
	 * surface.
	 */
	protected void setSurfaceView() {
		mPreview = (VideoView) findViewById(R.id.videocallsurface);
		mHolder = mPreview.getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mPreview.setOnTouchListener(this);
	}

	/**
	 * fileNo counts the frames saved in the current pass and doubles as the file name (1, 2, 3 and
	 * so on); the UI-thread progress runnables also read it.
	 */
	int fileNo = 0;
	int frame_count = 0;

	/**
	 * Reuses the player after reset, which returns it to the idle state, so a new data source can
	 * be set. prepare() is synchronous, so the duration is known right after it. A trim start past
	 * the end is reset to 0. Any failure is only logged, which leaves totalTime as it was.
	 */
	protected void setVideo() {
		if (mMediaPlayer == null)
			mMediaPlayer = new MediaPlayer();
		else
			mMediaPlayer.reset();
		try {
			mMediaPath = mVideoTrimPath;
			mMediaPlayer.setDataSource(mMediaPath);
			mMediaPlayer.setDisplay(mHolder);
			mMediaPlayer.prepare();
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setVolume(1.0f, 1.0f);
			mMediaPlayer.setLooping(false);
			totalTime = mMediaPlayer.getDuration();
			if (trim_startTime > totalTime)
				trim_startTime = 0;

			drawButtons();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts from trim_startTime when it is non-zero and begins the refreshButtons loop, which
	 * from then on copies the playback position into trim_startTime every 100 ms.
	 */
	protected void playVideo() {
		try {
			if (mMediaPlayer != null) {
				if (!mMediaPlayer.isPlaying()) {
					if (trim_startTime > 0)
						mMediaPlayer.seekTo((int) trim_startTime);
					mMediaPlayer.start();
					refreshButtons.sendEmptyMessage(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pauses only when the player is playing; the refreshButtons loop then stops by itself because
	 * it reschedules only while playing.
	 */
	protected void pauseVideo() {
		try {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void stopVideo() {
		try {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Intentionally empty; the file is local, so buffering progress is not shown.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	protected void onResume() {
		FlurryAgent.onPageView();
		super.onResume();
	}

	/**
	 * Layout number 1 to 5 picked in the popup, kept until SelectScreenNo returns.
	 */
	int videoChoice;
	final int SELECT_SCREEN_NO = 20;

	/**
	 * Built on the UI thread as a field, so its callback runs on the main looper, and background
	 * threads can show or hide the dialog just by sending what 1 or 0.
	 */
	protected Handler downloadLibraryHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {

				try {
					mProgress3 = new ProgressDialog(VideoTrimActivity.this);
					mProgress3.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgress3.setMessage("Downloading library. Wait a moment, please.");
					mProgress3.setCancelable(false);
					mProgress3.show();
				} catch (WindowManager.BadTokenException e) {
				}
			}

			else if (msg.what == 0) {
				mProgress3.dismiss();
			}
			return true;
		}
	});
	  /**
	   * Same as the popup branches in onClick, but with the layout number passed in and no popup
	   * to dismiss.
	   */
	  public void videoRun(int no){
		    videoChoice = no;
		    Intent iapp = new Intent(getApplicationContext(),
		          SelectScreenNo.class);
		    iapp.putExtra("callfrom", "selectscreenno");
		    startActivityForResult(iapp, SELECT_SCREEN_NO);
		  }
	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Chooses Korean or English labels from the inherited locale string; both variants place the
	 * button the same way.
	 */
	protected void drawButtons() {
		if(locale.startsWith("ko")){
			drawButtons_Kr();
		}
		else{
			drawButtons_En();
		}
	}
	/**
	 * Centres the start button on the trim position: margin = trim_startTime * screenW / totalTime
	 * minus half the button width. For example, screenW 720, totalTime 60000 and trim 15000 give
	 * 180, and a 90 pixel button gives a margin of 135. The play button shows a pause or play icon
	 * with the formatted time.
	 */
	protected void drawButtons_Kr() {
		long totalTime = this.totalTime;
		try {
			if (totalTime > 0) {
				int leftx = (int) (trim_startTime * screenW / totalTime);
				ViewGroup.MarginLayoutParams margin1 = new ViewGroup.MarginLayoutParams(
						startButton.getLayoutParams());
				margin1.setMargins(leftx
						- startButton.getLayoutParams().width / 2,
						margin1.topMargin, 0, 0);
				startButton
				.setLayoutParams(new LinearLayout.LayoutParams(margin1));

				if (mMediaPlayer != null && mMediaPlayer.isPlaying()){
					((Button)findViewById(R.id.playbutton1)).setText("정지\n" + showTime(trim_startTime));
					Drawable d = getResources().getDrawable(R.drawable.video_button_pause);
					((Button)findViewById(R.id.playbutton1)).setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
				}
				else if (mMediaPlayer != null && mMediaPlayer.isPlaying() == false){
					((Button)findViewById(R.id.playbutton1)).setText("재생\n" + showTime(trim_startTime));
					Drawable d = getResources().getDrawable(R.drawable.video_button_play);
					((Button)findViewById(R.id.playbutton1)).setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
				}
				((Button)findViewById(R.id.previewbutton1)).setText("동영상 배경\n만들기(20초)");
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * English twin of drawButtons_Kr with the same margin arithmetic; only the label text differs.
	 */
	protected void drawButtons_En() {
		long totalTime = this.totalTime;
		try {
			if (totalTime > 0) {
				int leftx = (int) (trim_startTime * screenW / totalTime);
				ViewGroup.MarginLayoutParams margin1 = new ViewGroup.MarginLayoutParams(
						startButton.getLayoutParams());
				margin1.setMargins(leftx
						- startButton.getLayoutParams().width / 2,
						margin1.topMargin, 0, 0);
				startButton
				.setLayoutParams(new LinearLayout.LayoutParams(margin1));

				if (mMediaPlayer != null && mMediaPlayer.isPlaying()){
					((Button)findViewById(R.id.playbutton1)).setText("Stop\n" + showTime(trim_startTime));
					Drawable d = getResources().getDrawable(R.drawable.video_button_pause);
					((Button)findViewById(R.id.playbutton1)).setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
				}
				else if (mMediaPlayer != null && mMediaPlayer.isPlaying() == false){
					((Button)findViewById(R.id.playbutton1)).setText("Play\n" + showTime(trim_startTime));
					Drawable d = getResources().getDrawable(R.drawable.video_button_play);
					((Button)findViewById(R.id.playbutton1)).setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
				}
				((Button)findViewById(R.id.previewbutton1)).setText("Make Video\n(20 sec.)");
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignores its argument and returns the current wall-clock time as H:M:S without zero padding,
	 * for example 9:5:3.
	 */
	protected String showHourAndMinute(long time) {
		Calendar c = Calendar.getInstance();
		String ret = "" + c.get(Calendar.HOUR_OF_DAY);
		ret += ":" + c.get(Calendar.MINUTE);
		ret += ":" + c.get(Calendar.SECOND);
		return ret;
	}

	/**
	 * Formats milliseconds as h:mm:ss plus hundredths, since milli is (time % 1000) / 10. For
	 * example, 83456 gives milli 45, s 23, m 1, h 0, which is "0:01:23.45". A value of 5
	 * hundredths gives ".05", and 0 gives ".0".
	 */
	protected String showTime(long time) {
		String ret = "";
		int milli = (int) ((time % 1000) / 10);
		int s = (int) (time / 1000) % 60;
		int m = (int) (time / 60000) % 60;
		int h = (int) (time / 1000 / 60) / 60;
		ret += h;
		if (m < 10)
			ret += ":0" + m;
		else {
			ret += ":" + m;
		}
		if (s < 10)
			ret += ":0" + s;
		else {
			ret += ":" + s;
		}
		if (milli < 10 && milli > 0)
			ret += ".0" + milli;
		else if (milli < 100)
			ret += "." + milli;
		else if (milli < 0)
			ret += ".0";
		else {
			ret += "." + milli;
		}
		return ret;
	}

	/**
	 * Pauses first, so the isPlaying check that follows is true and the seek always runs on a
	 * non-null player; seeking never resumes playback.
	 */
	protected void seekTo(long time) {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying())
			mMediaPlayer.pause();
		if (mMediaPlayer != null && mMediaPlayer.isPlaying() == false) {
			mMediaPlayer.seekTo((int) time);
		}
	}
	
	/**
	 * After the end of playback, the next play starts from the beginning.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		trim_startTime = 0;
		drawButtons();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// MediaPlayer reports 0 by 0 while the size is unknown, so that call is ignored and the Vg
		// flags stay as they were.
		if (width == 0 || height == 0) {
			return;
		}
		Vg.mIsVideoSizeKnown = true;
		Vg.mVideoWidth = width;
		Vg.mVideoHeight = height;
	}

	/**
	 * Marks the shared ready flag, re-reads the duration, clamps the trim start and starts the
	 * preview, except while extraction owns the activity.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		Vg.mIsVideoReadyToBePlayed = true;
		totalTime = mMediaPlayer.getDuration();
		if (trim_startTime > totalTime)
			trim_startTime = 0;
		if (!is_extracting)
			playVideo();
	}
	/**
	 * Stores the surface size; nothing in this class reads it.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mSurfaceWidth = width;
		mSurfaceHeight = height;
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	/**
	 * Fires each time the surface is created again, for example on return to the activity, and so
	 * reloads the video; it is skipped during extraction.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!is_extracting) {
			if (mVideoTrimPath != null && !mVideoTrimPath.equals("")) {
				setVideo();
			}
		}
	}
	/**
	 * Resets the shared Vg video flags, releases the player and recycles bitmaps held by the view
	 * tree.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		FlurryAgent.onEndSession(this);
		doCleanUp();
		releaseMediaPlayer();
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}
	/**
	 * Removes the callback before releasing, so a later surface event cannot call setVideo on this
	 * destroyed activity; the static field is cleared so other code sees no player.
	 */
	protected void releaseMediaPlayer() {
		if (mHolder != null)
			mHolder.removeCallback(this);
		if (mMediaPlayer != null)
			mMediaPlayer.release();
		mMediaPlayer = null;
	}
	/**
	 * These Vg fields are static and shared, so they are reset here; otherwise the next screen
	 * would see stale size and ready flags.
	 */
	protected void doCleanUp() {
		Vg.mVideoWidth = 0;
		Vg.mVideoHeight = 0;
		Vg.mIsVideoReadyToBePlayed = false;
		Vg.mIsVideoSizeKnown = false;
	}

	/**
	 * Toggles playback: resuming seeks to trim_startTime first, so playback restarts from the
	 * chosen start.
	 */
	public void onClick_playbutton() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				pauseVideo();
			} else {
				seekTo(trim_startTime);
				playVideo();
			}
			drawButtons();
		}
	}

	/**
	 * Anchors the popup to the action bar's custom view.
	 */
	private void initiatePopupWindow() {
		ActionBar bar = getActionBar();
		initiatePopupWindow((ViewGroup)bar.getCustomView());
	}

	/**
	 * Measures the popup with UNSPECIFIED specs so its height is known before it is shown, then
	 * places it below the anchor if the anchor is in the top two fifths of the screen, otherwise
	 * above it. For example, with screenH 1280 the limit is 512, so an anchor at y 1100 puts the
	 * popup at 1100 minus the popup height.
	 */
	private void initiatePopupWindow(View view) {
		try {
			ActionBar bar = getActionBar();

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			View layout = inflater.inflate(R.layout.popup_video_collage, null);

			pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// PopupWindow needs a background drawable before outside touches and the back key
			// dismiss it.
			pwindo.setBackgroundDrawable(new BitmapDrawable());
			
			int[] location = new int[2] ;
			view.getLocationOnScreen( location ) ;

			// Show the popup below the anchor view, or above it when the anchor is low on the screen
			int y = location[1] ;
			
			layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
	                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			if(y < screenH * 2 / 5){
				pwindo.showAtLocation(layout, Gravity.TOP | Gravity.LEFT, view.getWidth() / 5, y + view.getMeasuredHeight());
			}else{
				pwindo.showAtLocation(layout, Gravity.TOP | Gravity.LEFT, view.getWidth() / 5, y - layout.getMeasuredHeight());
			}
			

			pwindo.setFocusable(true);
			pwindo.setOutsideTouchable(true);
		    // Any way of closing the popup also pauses the preview.
		    pwindo.setOnDismissListener(new PopupWindow.OnDismissListener() {
		        @Override
		        public void onDismiss() {
		            if(mMediaPlayer.isPlaying()){
		        		pauseVideo();	
		        	}
		        }
		    });	
			// Sends the five layout buttons to this activity's onClick, which handles video1 to
			// video5.
			layout.findViewById(R.id.video1).setOnClickListener(this);
			layout.findViewById(R.id.video2).setOnClickListener(this);
			layout.findViewById(R.id.video3).setOnClickListener(this);
			layout.findViewById(R.id.video4).setOnClickListener(this);
			layout.findViewById(R.id.video5).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Pauses the preview and resets the progress counter before offering the layout choices;
	 * nothing happens while there is no player.
	 */
	public void onClick_previewbutton() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying())
				pauseVideo();
			drawButtons();
			progressNumber = 0;
			initiatePopupWindow(findViewById(R.id.previewbutton1));
			
		}
	}
	/**
	 * Reacts only to an OK result from SelectScreenNo; screen numbers of 8 or more are ignored,
	 * and anything smaller starts extraction with the saved layout choice.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case SELECT_SCREEN_NO:
				selectscreenno = data.getExtras().getInt(
						"selectscreenno");
				if (selectscreenno < 8) {
					onClick_makeKinoVideo(videoChoice, selectscreenno);
				}
				break;
			}
		}
	}

	/**
	 * Native entry points in the loaded library; getCurPos and seekFrames take and return values
	 * that are compared directly with millisecond fields such as trim_startTime.
	 */
	public static native void closeMovie();
	public static native void closeMovie1();
	public static native void closeMovie2();
	public static native void closeMovie3();
	public static native void closeMovie4();
	public static native void closeMovie5();
	public static native long getCurPos();
	public static native double getDuration();
	public static native double getFPS();
	public static native int getMovieHeight();
	public static native int getMovieWidth();
	public static native double getRealDuration();
	public static native double getTimebase();
	public static native int initBasicPlayer();
	public static native int openMovie(String location);
	public static native int renderFrame(Bitmap buffer);
	public static native int seekFrames(long timestamp);
	public static native int skipFrames(long timestamp);
	/**
	 * Layout chosen for extraction. VIDEO1 keeps the frame, scaled to the screen width. VIDEO2
	 * crops the centre square to a screenW square. VIDEO3 stretches that square to the full screen
	 * minus the status bar. VIDEO4 rotates by 90 degrees. VIDEO5 builds a three-band collage.
	 */
	protected int video_rotate_type = VIDEO1;
	protected static final int VIDEO1 = 1;
	protected static final int VIDEO2 = 2;
	protected static final int VIDEO3 = 3;
	protected static final int VIDEO4 = 4;
	protected static final int VIDEO5 = 5;


	/**
	 * Opens the movie natively from mMediaPath (set in setVideo). On failure it closes the movie
	 * and finishes. On success it records the choices, sizes mBitmap to the movie, shows the
	 * horizontal progress dialog and starts one thread field. A Thread can be started only once,
	 * so each activity instance runs one extraction and the worker then finishes the activity.
	 */
	protected void onClick_makeKinoVideo(final int rotate_type,
			final int _selectscreenno) {

		final String fname = mMediaPath;
		int openResult = openMovie(fname);
		if (openResult < 0) {
			showToast("Open Movie Error: " + openResult);
			closeMovieTest();
			movieOpen = false;
			finish();
		} else {
			movieOpen = true;
			is_extracting = true;
			video_rotate_type = rotate_type;
			selectscreenno = _selectscreenno;
			mBitmap = Bitmap.createBitmap(getMovieWidth(), getMovieHeight(),
					Bitmap.Config.RGB_565);
			extractJPG.sendEmptyMessage(1);
			// Layouts 1 to 4 share one worker, which branches on video_rotate_type for every saved
			// frame.
			if (rotate_type >= VIDEO1 && rotate_type <= VIDEO4) {
				Video1Thread.start();
			} else if (rotate_type == VIDEO5) {
				Video5Thread.start();
			} 

		}
	}

	// Extracts frames from the trim start into JPG files, laid out by video_rotate_type
	Thread Video1Thread = new Thread(new Runnable() {
		// Seeks to 10 seconds before the trim start, clamped at 0, then decodes forward until
		// getCurPos reaches trim_startTime, so the first saved frame is at or after the chosen
		// start. For example, trim 25000 seeks to 15000, and trim 4000 seeks to 0. A negative
		// renderFrame ends the pre-roll early.
		public synchronized void run() {
			clipPath = System.currentTimeMillis();
			new File(V.path1 + "/clip/" + clipPath).mkdir();
			long tmp_startpos = Math.max(0, trim_startTime * skip_frame - 10000);
			seekFrames(tmp_startpos);
			long time = getCurPos();
			long lastGetCurPos = time;
			long oldtime = 0;
			while (getCurPos() < trim_startTime) {
				if (renderFrame(mBitmap) < 0) break;	// the stream ended before the trim start
			}
			ClassFrame frames = new ClassFrame();
			fileNo = 0;
			frame_count = 0;
			long total_length = totalTime;
			Log.e("", "totalTime=" + total_length);
			// Saves frames until trim_startTime + 20000 ms. It stops if the position stops rising,
			// if it comes within 250 ms of total_length, or if it repeats the last skipped time. A
			// frame less than 125 ms after the last saved one is skipped. For example, after a
			// save at 10000, frames at 10040, 10080 and 10120 are skipped and 10160 is saved.
			while (time < trim_startTime + max_second * 1000) {
				renderFrame(mBitmap);
				time = getCurPos();
				Log.e("","time="+time + " , lastGetCurPos="+lastGetCurPos + " , time + (125) =" + (time + (skip_frame * 125)) + "  , total_length =" + total_length);
				if ((time <= lastGetCurPos)
						|| (time + (skip_frame * 250)) >= total_length
						|| oldtime == time) {
					break;
				}
				if (time < lastGetCurPos + (skip_frame * 125)) {
					oldtime = time; 
					continue;
				}
				lastGetCurPos = time;
				try {
					time = getCurPos();
					if (mBitmap != null) {

						// A frame no wider than screenW is saved as is; a wider one is scaled to
						// screenW keeping its aspect. For example, 1280 by 720 on a 720 pixel
						// screen becomes 720 by 405.
						if (video_rotate_type ==  VIDEO1) {
							if (mBitmap.getWidth() <= screenW) {
								VLib.copyBitmapToJPGFile(mBitmap, V.path1
										+ "/clip/" + clipPath + "/" + (++fileNo));
							} else {
								Bitmap bm;
								bm = Bitmap
										.createBitmap(
												screenW,
												screenW * mBitmap.getHeight()
												/ mBitmap.getWidth(),
												Bitmap.Config.RGB_565);

								Canvas c = new Canvas(bm);

								Rect src = new Rect(0, 0, mBitmap.getWidth(),
										mBitmap.getHeight());

								Rect dst = new Rect(0, 0, bm.getWidth(), bm
										.getHeight());
								c.drawBitmap(mBitmap, src, dst, filterPaint);

								VLib.copyBitmapToJPGFile(bm, V.path1
										+ "/clip/" + clipPath + "/" + (++fileNo));
								bm.recycle();
							}
							// Letterboxes the whole frame into a 135 by 216 thumbnail; a 1280 by
							// 720 frame gives temph 75 and is drawn between y 70 and 145.
							int	 temph = mBitmap.getHeight() * BTN_W / mBitmap.getWidth();

							Bitmap thumb = Bitmap.createBitmap(BTN_W, BTN_H,
									Bitmap.Config.RGB_565);
							Canvas c = new Canvas(thumb);

							c.drawBitmap(mBitmap, new Rect(0, 0, mBitmap
									.getWidth(), mBitmap.getHeight()),
									new Rect(0, (BTN_H - temph) / 2, BTN_W,
											(BTN_H + temph) / 2), filterPaint);

							// The first saved frame also becomes the static thumbnail, and the
							// thumbani folder is created before any animated thumbnail is written
							// into it.
							if (fileNo == 1) {
								VLib.copyBitmapToJPGFile(thumb, V.path1 + "/thumb/" + clipPath);
								new File(V.path1 + "/thumbani/" + clipPath)
								.mkdir();
							}
							// Animated thumbnails are kept only for frames 1 to 49.
							if (fileNo < 50)
								VLib.copyBitmapToJPGFile(thumb, V.path1 + "/thumbani/" + clipPath + "/" + fileNo);
							if (thumb != null && !thumb.isRecycled())
								thumb.recycle();
						}
						else if (video_rotate_type == VIDEO2) {
							Bitmap bm;
							bm = Bitmap
									.createBitmap(
											screenW,
											screenW,
											Bitmap.Config.RGB_565);

							Canvas c = new Canvas(bm);

							Rect src = new Rect((mBitmap.getWidth() - mBitmap.getHeight()) / 2, 0, (mBitmap.getWidth() + mBitmap.getHeight()) / 2, mBitmap.getHeight());
							

							Rect dst = new Rect(0, 0, screenW, screenW);

							c.drawBitmap(mBitmap, src, dst, filterPaint);

							VLib.copyBitmapToJPGFile(bm, V.path1
									+ "/clip/" + clipPath + "/" + (++fileNo));


							Bitmap thumb = Bitmap.createBitmap(BTN_W, BTN_H,
									Bitmap.Config.RGB_565);
							Canvas c2 = new Canvas(thumb);

							Rect dst2 = new Rect(0, (BTN_H - BTN_W) / 2, BTN_W,
									(BTN_H + BTN_W) / 2);
							c2.drawBitmap(mBitmap, src, dst2, filterPaint);

							if (fileNo == 1) {
								VLib.copyBitmapToJPGFile(thumb, V.path1 + "/thumb/" + clipPath);
								new File(V.path1 + "/thumbani/" + clipPath)
								.mkdir();
							}
							if (fileNo < 50)
								VLib.copyBitmapToJPGFile(thumb, V.path1 + "/thumbani/" + clipPath + "/" + fileNo);
							if (thumb != null && !thumb.isRecycled())
								thumb.recycle();
							if (bm != null && !bm.isRecycled())
								bm.recycle();
						}
						else if (video_rotate_type == VIDEO3) {
							Bitmap bm;
							bm = Bitmap
									.createBitmap(
											screenW,
											screenH - statusbarHeight,
											Bitmap.Config.RGB_565);

							Canvas c = new Canvas(bm);

							Rect src = new Rect((mBitmap.getWidth() - mBitmap.getHeight()) / 2, 0, (mBitmap.getWidth() + mBitmap.getHeight()) / 2, mBitmap.getHeight());
							

							Rect dst = new Rect(0, 0, screenW, screenH - statusbarHeight);

							c.drawBitmap(mBitmap, src, dst, filterPaint);

							VLib.copyBitmapToJPGFile(bm, V.path1
									+ "/clip/" + clipPath + "/" + (++fileNo));


							if (fileNo == 1) {
								copyBitmapThumbToFile(bm, BTN_W, BTN_H, V.path1 + "/thumb/" + clipPath);
								new File(V.path1 + "/thumbani/" + clipPath)
								.mkdir();
							}
							if (fileNo < 50)
								copyBitmapThumbToFile(bm, BTN_W, BTN_H, V.path1 + "/thumbani/" + clipPath  + "/" + fileNo);
							if (bm != null && !bm.isRecycled())
								bm.recycle();
						}
						else if (video_rotate_type == VIDEO4) {
							Bitmap bm90 = VLib.rotate(mBitmap, 90);
							if(bm90.getWidth() <= screenW){
								VLib.copyBitmapToJPGFile(bm90, V.path1
										+ "/clip/" + clipPath + "/" + (++fileNo));
							}else{
								Bitmap bm;
								bm = Bitmap
										.createBitmap(
												screenW,
												bm90.getHeight() * screenW / bm90.getWidth(),
												Bitmap.Config.RGB_565);

								Canvas c = new Canvas(bm);

								Rect src = new Rect(0, 0, bm90.getWidth(),
										bm90.getHeight());

								Rect dst = new Rect(0, 0, bm.getWidth(), bm
										.getHeight());
								c.drawBitmap(bm90, src, dst, filterPaint);

								VLib.copyBitmapToJPGFile(bm, V.path1
										+ "/clip/" + clipPath + "/" + (++fileNo));
								bm.recycle();
							}
							if (fileNo == 1) {
								copyBitmapThumbToFile(bm90, BTN_W, BTN_H, V.path1 + "/thumb/" + clipPath);
								new File(V.path1 + "/thumbani/" + clipPath)
								.mkdir();
							}
							if (fileNo < 50)
								copyBitmapThumbToFile(bm90, BTN_W, BTN_H, V.path1 + "/thumbani/" + clipPath + "/" + fileNo);
							if (bm90 != null && !bm90.isRecycled())
								bm90.recycle();
						} 
						// Adds each saved frame number to the frame list written to file after the
						// loop.
						frames.add(clipPath, fileNo, 25);
						// Progress is posted to the UI thread; the bar ends up showing fileNo out
						// of 240, and a full 20 second pass reaches about 160.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressNumber = (int) ((getCurPos() - trim_startTime) / 100);
								progressNumber = fileNo;
								mProgress3.setMax(10 * 24);
								mProgress3.setProgress(progressNumber);
								mProgress3.setMessage("Wait a moment, please");
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Closes the native movie before the files are finalised, so the later UI work does
			// not hold it.
			if(movieOpen){
				closeMovieTest();
				movieOpen = false;
			}
			// The frame list and wallpaper set descriptor are written only if at least one frame
			// was saved.
			if(fileNo > 0){
				frames.writeToFile(clipPath);
				ClassWallpaperSet wset = new ClassWallpaperSet();
				wset.bPNGx = 80;
				wset.bPNGy = (560 - statusbarHeight)/ 2;
				wset.bPNGrotate = 0;
				wset.bPNGoption = 1;
				wset.clipPath = clipPath;
				wset.setClipPath(clipPath);
				wset.setThisFile(clipPath);
				wset.setThumb(clipPath);
				wset.writeToFile(clipPath);
				
			}
			// Dismisses the dialog through the handler, then on the UI thread clears the
			// extraction flag, installs the set on the chosen screen, sends a log request with
			// uniqueUserId passed through V.md5, and closes the activity.
			extractJPG.sendEmptyMessage(0);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					is_extracting = false;
					set_kino_wallpaper(selectscreenno, clipPath);	
					V.HttpGetIMEI(V.logURL + "id="
							+ V.md5(uniqueUserId)
							+ "&type=VIDEO_CAPTURE&g=0&page=" + selectscreenno + "&msg="
							+ V.URLEncode("video"));
					finish();
				}

			});

		}
	});
	

	// Collage of three consecutive 20 second segments stacked into one frame set
	Thread Video5Thread = new Thread(new Runnable() {
		// Builds a collage in three passes over consecutive 20 second stretches. The first pass
		// draws each frame into the top band of a black full-screen canvas and saves it as files 1
		// to n. The second pass reopens file k, adds the next stretch's frame k in the bottom band
		// and rewrites it. The third pass does the same in the middle band and writes the
		// thumbnails. Each pass resets fileNo, so file k holds frames from the start, +20 s and
		// +40 s.
		public synchronized void run() {
			clipPath = System.currentTimeMillis();
			new File(V.path1 + "/clip/" + clipPath).mkdir();
			long tmp_startpos = Math.max(0, trim_startTime * skip_frame - 10000);
			seekFrames(tmp_startpos);
			long time = getCurPos();
			long lastGetCurPos = time;
			long oldtime = 0;
			while (getCurPos() < trim_startTime) {
				if (renderFrame(mBitmap) < 0) break;	// the stream ended before the trim start
			}

			ClassFrame frames = new ClassFrame();
			fileNo = 0;
			frame_count = 0;
			long total_length = totalTime;
			// One full-screen canvas is reused through the first pass, and the later passes
			// retarget it.
			Bitmap bm = Bitmap.createBitmap(screenW,
					screenH - statusbarHeight,
					Bitmap.Config.RGB_565);

			Canvas c = new Canvas(bm);
			Rect src = null;
			Rect dst = null;
			Rect dst2 = null;
			Rect dst3 = null;
			Bitmap bm_second;
			Log.e("", "totalTime=" + total_length);
			while (time < trim_startTime + max_second * 1000) {
				renderFrame(mBitmap);

				// The band rectangles are computed once, on the first frame. For example, with
				// screenW 720, a 1280 by 720 frame, and screenH minus the status bar equal to
				// 1230: h is 393, so the top is 10,10 to 710,393, the bottom spans y 837 to 1230,
				// and the middle spans 418 to 811.
				if(fileNo == 0){
					src = new Rect(0, 0, mBitmap.getWidth(),
							mBitmap.getHeight())
					;
					int m = 10;
					int w = screenW - m;
					int h = (screenW - m * 2) * mBitmap.getHeight() / mBitmap.getWidth();
					dst = new Rect(m, m, w, h);
					
					dst2 = new Rect(m, screenH - statusbarHeight - h, w, screenH - statusbarHeight);

					int w2 = screenW - m;
					int h2 = (screenW - m * 2) * mBitmap.getHeight() / mBitmap.getWidth();
					Log.e("", "w=" + w + " h=" + h + " w2=" + w2 + " h2=" + h2);
					dst3 = new Rect(m, ((screenH - statusbarHeight - h2)/ 2), w2, (screenH - statusbarHeight + h2)/2);

				}
				time = getCurPos();
				// The same stop rules as the single-layout worker, but with a 125 ms end margin;
				// each break reason is logged separately.
				if ((time <= lastGetCurPos)){
					Log.e("", "time <= lastGetCurPos  BREAK: time=" + time + " lastGetCurPos="+lastGetCurPos);
					break;
				}
				if((time + (skip_frame * 125)) >= total_length){
					Log.e("", "time + (125) >= total_length  BREAK: time=" + time + " total_length="+total_length);
					break;
					
				}
				if(oldtime == time)
					break;
				if (time < lastGetCurPos + (skip_frame * 125)) {
					oldtime = time; 
					continue;
				}
				lastGetCurPos = time;
				try {
					time = getCurPos();
					if (mBitmap != null) {
						// Cleared to black on every frame because the canvas and bitmap are
						// reused.
						c.drawColor(Color.BLACK);
						c.drawBitmap(mBitmap, src, dst, filterPaint);
						VLib.copyBitmapToJPGFile(bm, V.path1
								+ "/clip/" + clipPath + "/" + (++fileNo));
						frames.add(clipPath, fileNo, 25);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressNumber = (int) ((getCurPos() - trim_startTime) / 100);
								progressNumber = fileNo;
								mProgress3.setMax(10 * 24);
								mProgress3.setProgress(progressNumber);
								mProgress3.setMessage("Wait a moment, please");
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The second pass continues decoding from where the first stopped; its loop ends at
			// trim_startTime + 40000 ms.
			fileNo = 0;
			frame_count = 0;
			while (time < trim_startTime + max_second * 2000) {
				renderFrame(mBitmap);
				time = getCurPos();
				if ((time <= lastGetCurPos)){
					Log.e("", "time <= lastGetCurPos  BREAK: time=" + time + " lastGetCurPos="+lastGetCurPos);
					break;
				}
				if((time + (skip_frame * 125)) >= total_length){
					Log.e("", "time + (125) >= total_length  BREAK: time=" + time + " total_length="+total_length);
					break;
					
				}
				if(oldtime == time)
					break;
				if (time < lastGetCurPos + (skip_frame * 125)) {
					oldtime = time; 
					continue;
				}
				lastGetCurPos = time;
				
				try {
					time = getCurPos();
					if (mBitmap != null) {
						// Decoded bitmaps are not guaranteed mutable, so a mutable RGB_565 copy is
						// taken before the canvas draws into it.
						bm_second = VLib
								.decodeFile(V.path1 + "/clip/" + clipPath + "/" + (++fileNo));
						bm = bm_second
								.copy(Bitmap.Config.RGB_565, true);

						c.setBitmap(bm);
						c.drawBitmap(mBitmap, src, dst2, filterPaint);

						VLib.copyBitmapToJPGFile(bm, V.path1
								+ "/clip/" + clipPath + "/" + fileNo);
						if (bm != null && !bm.isRecycled())
							bm.recycle();
						if (bm_second != null && !bm_second.isRecycled())
							bm_second.recycle();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressNumber = (int) ((getCurPos() - trim_startTime) / 100);
								progressNumber = fileNo;
								mProgress3.setMax(10 * 24);
								mProgress3.setProgress(progressNumber);
								mProgress3.setMessage("Add 2nd video. Wait a moment, please");
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The third pass ends at trim_startTime + 60000 ms and is the only pass that writes
			// thumbnails.
			fileNo = 0;
			frame_count = 0;
			while (time < trim_startTime + max_second * 3000) {
				renderFrame(mBitmap);
				time = getCurPos();
				if ((time <= lastGetCurPos)){
					Log.e("", "time <= lastGetCurPos  BREAK: time=" + time + " lastGetCurPos="+lastGetCurPos);
					break;
				}
				if((time + (skip_frame * 125)) >= total_length){
					Log.e("", "time + (125) >= total_length  BREAK: time=" + time + " total_length="+total_length);
					break;
					
				}
				if(oldtime == time)
					break;
				if (time < lastGetCurPos + (skip_frame * 125)) {
					oldtime = time; 
					continue;
				}
				lastGetCurPos = time;
				
				try {
					time = getCurPos();
					if (mBitmap != null) {

						bm_second = VLib
								.decodeFile(V.path1 + "/clip/" + clipPath + "/" + (++fileNo));
						bm = bm_second
								.copy(Bitmap.Config.RGB_565, true);

						c.setBitmap(bm);
						filterPaint.setColor(Color.CYAN);
						c.drawBitmap(mBitmap, src, dst3, filterPaint);

						VLib.copyBitmapToJPGFile(bm, V.path1
								+ "/clip/" + clipPath + "/" + fileNo);

						if (fileNo == 1) {
							copyBitmapThumbToFile(bm, BTN_W, BTN_H, V.path1 + "/thumb/" + clipPath);
							new File(V.path1 + "/thumbani/" + clipPath)
							.mkdir();
						}
						if (fileNo < 50)
							copyBitmapThumbToFile(bm, BTN_W, BTN_H, V.path1 + "/thumbani/" + clipPath + "/" + fileNo);
						if (bm != null && !bm.isRecycled())
							bm.recycle();
						if (bm_second != null && !bm_second.isRecycled())
							bm_second.recycle();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressNumber = (int) ((getCurPos() - trim_startTime) / 100);
								progressNumber = fileNo;
								mProgress3.setMax(10 * 24);
								mProgress3.setProgress(progressNumber);
								mProgress3.setMessage("Add 3rd video. Wait a moment, please");
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (movieOpen) {
				closeMovieTest();
				movieOpen = false;
			}
			if (frames.length > 0) {	// the first pass's frames, though a short clip has no third pass
				frames.writeToFile(clipPath);
				try {
					// If the third pass wrote no thumbnail, it is made from frame file 1 instead.
					if (!new File(V.path1 + "/thumb/" + clipPath).exists())
						copyBitmapThumbToFile(VLib.decodeFile(V.path1 + "/clip/" + clipPath + "/1"), BTN_W, BTN_H, V.path1 + "/thumb/" + clipPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				ClassWallpaperSet wset = new ClassWallpaperSet();
				wset.bPNGx = 80;
				wset.bPNGy = (560 - statusbarHeight)/ 2;
				wset.bPNGrotate = 0;
				wset.bPNGoption = 1;
				wset.clipPath = clipPath;
				wset.setClipPath(clipPath);
				wset.setThisFile(clipPath);
				wset.setThumb(clipPath);
				wset.writeToFile(clipPath);

			}
			extractJPG.sendEmptyMessage(0);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					is_extracting = false;
					set_kino_wallpaper(selectscreenno, clipPath);
					V.HttpGetIMEI(V.logURL + "id="
							+ V.md5(uniqueUserId)
							+ "&type=VIDEO_CAPTURE&g=0&page=" + selectscreenno + "&msg="
							+ V.URLEncode("video"));
					finish();
				}
			});
		}
	}); 
	int progressNumber = 0;

	/**
	 * Calls three of the native close entry points; used both after a failed open and at the end
	 * of extraction.
	 */
	public void closeMovieTest(){
		closeMovie1();
		closeMovie4();
		closeMovie5();
	}

	/**
	 * Message 1, sent from the UI thread, creates the horizontal progress dialog; message 0 from
	 * the worker is delivered on the main looper, so the dismissal runs on the UI thread.
	 */
	protected Handler extractJPG = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {

				try {
					mProgress3 = new ProgressDialog(VideoTrimActivity.this);
					mProgress3.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mProgress3.setMessage("Searching index frame...");
					mProgress3.setCancelable(false);
					mProgress3.show();
				} catch (WindowManager.BadTokenException e) {
				}
			} else if (msg.what == 0) {
				mProgress3.dismiss();
			}
			return true;
		}
	});
	 
	/**
	 * Polls while playing. Each message copies the playback position into trim_startTime, redraws,
	 * and reschedules itself 100 ms later only while the player is still playing; for example, one
	 * second after playing from 5000 the trim start reads about 6000.
	 */
	Handler refreshButtons = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			try {
				if (mMediaPlayer != null) {
					int currentposition = mMediaPlayer.getCurrentPosition();
					trim_startTime = currentposition;
					drawButtons();
					if (mMediaPlayer.isPlaying())
						refreshButtons.sendEmptyMessageDelayed(1, 100);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return true;
		}
	});
	/**
	 * Stores the clip timestamp as the screen's set number; if V.myWall is null the
	 * NullPointerException becomes a toast and nothing else happens. It then applies the set and
	 * saves it in the "mywallpaper" preferences under keys prefixed with the screen number, for
	 * example "2setNo" for screen 2.
	 */
	protected void set_kino_wallpaper(int screenno, long set){
		try{
			V.myWall.setNo[screenno] = set;
		}catch(NullPointerException e){
			showToast(R.string.Kinofileisnull);
			return;
		}
		showToast(R.string.Kinoiscopiedtohomescreen);
		ClassWallpaperSet wset = new ClassWallpaperSet();
		wset.readFromFile(V.myWall.setNo[screenno]);
		wset.setWall(this, screenno);
		SharedPreferences prefs = getSharedPreferences("mywallpaper",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(screenno + "ischanged", 1);
		V.WallpaperType[screenno] = 0;
		editor.putLong(screenno + "setNo", V.myWall.setNo[screenno]);
		editor.putInt(screenno + "WallpaperType", 0);
		editor.putInt("lastBGWallpaper", screenno);
		// commit writes synchronously, so the values are on disk before the activity finishes.
		editor.commit();
	}	

	/**
	 * Screen number returned by SelectScreenNo, read by the worker thread when it installs the
	 * set.
	 */
	int selectscreenno = 0;

	public void onClick_startbutton_minus(View v) {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying())
				pauseVideo();
			// Steps back 100 ms and never below 0.
			trim_startTime = Math.max(0, trim_startTime - 100);
			drawButtons();
		}
	}

	public void onClick_startbutton_plus(View v) {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying())
				pauseVideo();

			// Steps forward 100 ms only while at least 100 ms below totalTime; with totalTime
			// 10000, a trim of 9950 stays put.
			if (trim_startTime < totalTime - 100)
				trim_startTime += 100;
			drawButtons();
		}
	}

	/**
	 * Same toggle as the play button; it resumes from trim_startTime.
	 */
	public void onClick_videocallsurface() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				pauseVideo();
			} else {
				seekTo(trim_startTime);
				playVideo();
			}
			drawButtons();
		}
	}

	/**
	 * Scales to exactly width by height, ignoring the aspect ratio, and writes a PNG to the given
	 * name without an extension; the quality value has no effect on PNG. A null bitmap writes
	 * nothing, and memory or I/O failures are handled here instead of being thrown.
	 */
	protected void copyBitmapThumbToFile(Bitmap photo, int width, int height, String outfilename) throws IOException{
		if (photo != null) 
		{
			File copyFile = new File(outfilename);
			try {   
				copyFile.createNewFile();       
				OutputStream out;  
				out = new FileOutputStream(copyFile);  
				Bitmap photo2 = Bitmap.createScaledBitmap(photo, width, height, true);
				photo2.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();       
				out.close(); 
				photo2.recycle();
			} catch(OutOfMemoryError e){
				showToast("Out Of Memory");
			}catch (Exception e) {
				e.printStackTrace();   
			}

		}   
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (v.getId()) {
		case R.id.videocallsurface:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						pauseVideo();
					} else {
						playVideo();
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				break;

			case MotionEvent.ACTION_MOVE:
				break;
			}
			return true;	// the tap is handled here; a click would toggle it back
		case R.id.starttimebutton1: // START TIME BUTTON
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				pauseVideo();
				startTimeX = x;
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
				try {
					int diff = x - startTimeX;
					leftx = (int) (trim_startTime * screenW / totalTime
							+ diff + 0);
					if (leftx < 0)
						leftx = 0;
					if (leftx > screenW){
						leftx = screenW;
					}
					trim_startTime = totalTime * leftx / screenW;
					drawButtons();
					seekTo(trim_startTime);
				} catch (ArithmeticException e) {
					e.printStackTrace();
				}
				break;
			}
			break;
		}
		// The start button's events are not consumed, so the view's own touch handling still runs.
		return false;
	}

	@Override
	public void LOG(String message) {
		Log.e(getClass().getName(), message);
	}


	/**
	 * Dispatches a synthetic down and up at 0,0 to the view.
	 */
	public void forceTouchEvent(View v) {
		final long downTime = SystemClock.uptimeMillis();
		final long eventTime = SystemClock.uptimeMillis();
		MotionEvent down_event = MotionEvent.obtain(downTime, eventTime,
				MotionEvent.ACTION_DOWN, 0, 0, 0);
		MotionEvent up_event = MotionEvent.obtain(downTime, eventTime,
				MotionEvent.ACTION_UP, 0, 0, 0);

		v.dispatchTouchEvent(down_event);
		v.dispatchTouchEvent(up_event);

	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	/**
	 * Only logs the error codes; returning false makes MediaPlayer call onCompletion next, which
	 * resets the trim start.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int arg1, int arg2) {
		LOG("media error = 1)" + arg1 + "  2)" + arg2);
		return false;
	}

}
