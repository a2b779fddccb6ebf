/*
 * Shows a floating overlay window with a sender's nickname, subject and avatar, and plays one
 * sound file in it. initGView builds and attaches the window through initParameter, requests
 * transient audio focus, then calls playContent to start playback. Short taps on the window step a
 * three-state machine (stopped, playing, paused), and each step asks the handler to set the
 * play/pause icon from the player's real state. The close and reply buttons both stop and release
 * the player, remove the window and abandon audio focus, and reply then opens a reply screen with
 * the sender id.
 */
package com.lantalin.lib.gview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.online.TM_PangReply_3R;
import com.belroria.util.networkbitmap.VLib;
import com.belroria.util.view.RoundedDrawable;

import java.util.HashMap;

public class GViewTopSound extends GViewTop implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, OnAudioFocusChangeListener {

	private MediaPlayer mPlayer = null;
	/**
	 * Drives playSound's transitions; it changes only in playSound and onCompletion, not when
	 * focus changes pause or resume the player.
	 */
	private int mPlayerState = PLAY_STOP;
	/**
	 * Set by focus-loss callbacks so that a later AUDIOFOCUS_GAIN resumes playback only if it had
	 * been running.
	 */
	boolean mediaWasPlaying;
	
	private static final int PLAY_STOP = 0;
	private static final int PLAYING = 1;
	private static final int PLAY_PAUSE = 2;

	public GViewTopSound(Context context, String name, String type) {
		super(context, name, type);
		stopFloating = 1;
		layout_id = R.layout.gv_listitem_sound;
	}

	@Override
	public void initGView() {
		iconPos = 0;
		initParameter();
		initAnimation();
		iconPos = 0;
		AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		// Transient focus, with this object as listener, so focus changes are delivered to
		// onAudioFocusChange.
		int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		 if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
		 Log.d("gview", "Successfull to request audioFocus listener");
		 } else{
		 Log.d("gview", "Failure to request focus listener");
		 }		
			// mPlayerState starts at PLAY_STOP, so this call creates and prepares the player
			// rather than toggling it.
			playContent();
	}

	@Override
	protected void initParameter() {
		// A TYPE_PHONE overlay spanning the full width, with a translucent pixel format so the
		// layout's transparency shows.
		mParam = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE, 8,
				PixelFormat.TRANSLUCENT);

		mParam.gravity = gravity;
		mParam.x = pIconPos.x;
		mParam.y = pIconPos.y;

		if (inflater == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		mLayout = (RelativeLayout) inflater.inflate(layout_id, null);
		mLayout.setOnTouchListener(this);
		
		ImageView mImageView = (ImageView)mLayout.findViewById(R.id.iconItem);
		mImageView.setImageResource(R.drawable.a_social_person);
		
		TextView nickName = (TextView) mLayout.findViewById(R.id.nickName1);
		nickName.setText(j.getString("senderNick"));
		
		TextView subject = (TextView) mLayout.findViewById(R.id.subject1);
		subject.setText(j.getString("subject"));
		
		// Selecting the subject lets a marquee ellipsize, if the layout sets one, scroll long
		// text.
		subject.setSelected(true);
		
		mLayout.findViewById(R.id.closeButton1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stop comes before release, and release sets mPlayer to null. Focus is abandoned
				// last, so no focus callback arrives after the player is gone.
				stopPlay();
				releaseMediaPlayer();
				closeGView();
				AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.abandonAudioFocus(GViewTopSound.this);
			}
		});
		
		mLayout.findViewById(R.id.replyButton1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopPlay();
				releaseMediaPlayer();
				closeGView();
				AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.abandonAudioFocus(GViewTopSound.this);
				HashMap<String, String> hm = new HashMap<String, String>();
				// The value is the sender id followed by a semicolon, e.g. "42;".
				hm.put("sendUserId", j.getString("senderId")+";" );
				START_ACTIVITY(TM_PangReply_3R.class , hm);
			}
		});

		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(mLayout, mParam);

		// -1 in either coordinate means the bounds are not yet measured, so setMaxPosition runs
		// only when they are missing.
		if (pMax.x == -1 || pMax.y == -1) {
			setMaxPosition(mLayout, pMax, bm);
		}
		
		// The avatar is fetched off the main thread. onPostExecute runs on the UI thread and swaps
		// the placeholder icon for a rounded image only when a bitmap came back.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String url = j.getString("senderBm");
				bm = VLib.HttpGetQuickBitmapNoError(context, url, true);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(bm!=null){
					ImageView iconItem = (ImageView) mLayout.findViewById(R.id.iconItem);
					iconItem.setImageDrawable(new RoundedDrawable(bm));
				}
			}
			
		}.execute();
		
	
	}

	@Override
	protected void actionDown(MotionEvent event) {
		downtime = System.currentTimeMillis();
	}

	@Override
	protected void actionMove(MotionEvent event) {

	}

	@Override
	protected void actionUp(MotionEvent event) {
		isInTouch = false;

		// Press length is clamped to 20..500 ms, and only 20..199 counts as a tap. For example,
		// 150 ms toggles playback, 700 ms becomes 500 and is ignored, and a non-positive reading
		// becomes 20 and counts as a tap.
		long uptime = System.currentTimeMillis() - downtime;
		if (uptime > 500) {
			uptime = 500;
		} else if (uptime <= 0) {
			uptime = 20;
		}

		if (uptime >= 20 && uptime < 200) {
			playContent();
		}
	}
	
	@Override
	public void playContent() {
		playSound();
	}
	
	/**
	 * The STOP branch never calls start. Playback begins when onPrepared calls startPlay.
	 */
	public void playSound() {
		if (mPlayerState == PLAY_STOP) {
			mPlayerState = PLAYING;
			initMediaPlayer("sound");
			updateUI();
		} else if (mPlayerState == PLAYING) {
			mPlayerState = PLAY_PAUSE;
			pausePlay();
			updateUI();
		} else if (mPlayerState == PLAY_PAUSE) {
			mPlayerState = PLAYING;
			startPlay();
			updateUI();
		}
	}
	
	private void initMediaPlayer(String soundtype) {
	
		// reset returns a reused player to the idle state so setDataSource is allowed again.
		if (mPlayer == null)
			mPlayer = new MediaPlayer();
		else {
			mPlayer.reset();
		}
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnPreparedListener(this);

		 String fullFilePath = j.getString("soundPath");
		try {
			mPlayer.setDataSource(fullFilePath);
	
			mPlayer.prepare();
			// Duration is in milliseconds. For example, 125000 gives 2 minutes and 5 seconds
			// below.
			int point = mPlayer.getDuration();// ms

			int maxMinPoint = (point / 1000) / 60;
			int maxSecPoint = (point / 1000) % 60;

			if (maxMinPoint < 10) {
				String maxProgressTimePoint = "0" + maxMinPoint + ":";
			} else {
				String maxProgressTimePoint = maxMinPoint + ":";
			}

			if (maxSecPoint < 10) {
				String maxProgressTimePoint = "0" + maxSecPoint;
			} else {
				String maxProgressTimePoint = maxSecPoint + "";
			}

		} catch (Exception e) {
			// Failures from setDataSource or prepare are only logged.
			Log.v("ProgressRecorder", "미디어 플레이어 Prepare Error ==========> " + e);
		}
	}

	private void startPlay() {
		try {
			mPlayer.start();
			updateUI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * NullPointerException covers a released player, and IllegalStateException covers a call made
	 * in the wrong player state.
	 */
	void pausePlay() {
		try {
			mPlayer.pause();
			updateUI();
		} catch (NullPointerException | IllegalStateException e) {
			e.printStackTrace();
		}
	}

	void stopPlay() {
		try {
			mPlayer.stop();
			updateUI();
		} catch (NullPointerException | IllegalStateException e) {
			e.printStackTrace();
		}
	}

	void releaseMediaPlayer() {
		try {
			mPlayer.release();
			// Nulling the field makes the next initMediaPlayer build a new player instead of
			// resetting the released one.
			mPlayer = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads isPlaying rather than mPlayerState, so the icon matches the player even after focus
	 * changes.
	 */
	Handler mProgressHandler2 = new Handler() {
		public void handleMessage(Message msg) {
			
			if (mPlayer != null) {
				try {

					try {
						if (mPlayer.isPlaying()) {
							ImageView imageView = (ImageView) mLayout.findViewById(R.id.playstopImage);
							imageView.setImageResource(R.drawable.video_button_pause);
						} else {

							ImageView imageView = (ImageView) mLayout.findViewById(R.id.playstopImage);
							imageView.setImageResource(R.drawable.video_button_play);
						}
					} catch (IllegalStateException e) {

					}
				} catch (Exception e) {
				}
			}

		}
	};

	/**
	 * Restarting on completion keeps the sound looping until the user pauses or closes.
	 */
	public void onCompletion(MediaPlayer mp) {
		mPlayerState = PLAYING;
		updateUI();
		
		startPlay();
		
	}

	private void updateUI() {
		// A zero-delay message queues the icon refresh on the handler's thread instead of running
		// it inside the caller.
		mProgressHandler2.sendEmptyMessageDelayed(0, 0);
	}

	public void onPrepared(MediaPlayer mp) {
		startPlay();
	}

	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {

		case AudioManager.AUDIOFOCUS_GAIN:
			
			if (mPlayer == null)
				initMediaPlayer("sound");
			else if (!mPlayer.isPlaying() && mediaWasPlaying)
				startPlay();
			// Restores full volume after a ducking loss lowered it.
			mPlayer.setVolume(1.0f, 1.0f);
			break;

		case AudioManager.AUDIOFOCUS_LOSS: // LOSE
			if (mPlayer.isPlaying()) {
				pausePlay();
				mediaWasPlaying = true;
			} else {
				mediaWasPlaying = false;
			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:// LOST_CALL
			if (mPlayer.isPlaying()) {
				pausePlay();
				mediaWasPlaying = true;
			} else {
				mediaWasPlaying = false;
			}

			// Lost focus for a short time: pause playback without releasing the media player

			break;

		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

			// Ducking lowers volume to 10%; a later gain resumes playback only if it was playing.
			if (mPlayer.isPlaying()) {
				mPlayer.setVolume(0.1f, 0.1f);
				mediaWasPlaying = true;
			} else {
				mediaWasPlaying = false;
			}
			
			break;
		}

	}

}
