/*
 * Shows a video in an overlay window drawn above other apps, with the sender's icon, nick and
 * subject and close, reply and resize buttons. initGView builds the window parameters, inflates
 * and adds the layout, loads the sender image in the background and hooks the SurfaceView. Once
 * the surface exists, playVideo steps a three-state machine of stopped, playing and paused. From
 * stopped, a background task resolves the video path, caching remote files, and the MediaPlayer is
 * then set up on the UI thread. Audio focus is requested at init, drives pause, ducking and
 * resume, and is abandoned on close or reply.
 */
package com.lantalin.lib.gview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.online.TM_PangReply_3R;
import com.belroria.util.networkbitmap.VLib;
import com.belroria.util.view.RoundedDrawable;

import java.io.File;
import java.util.HashMap;

public class GViewTopVideo extends GViewTop implements MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, AudioManager.OnAudioFocusChangeListener {
    /**
     * True while the window is shrunk to a third of the screen; only then are touch-down and move
     * passed to the superclass handlers.
     */
    boolean isMinimizeMode = false;
    /**
     * Shrink factor for minimized mode: with screenW 1080 the window is 1080 / 3 = 360 wide.
     */
    final int DIVIDE = 3;
    private SurfaceView mPreview;
    private SurfaceHolder holder;
    private MediaPlayer mPlayer = null;
    /**
     * Holds PLAY_STOP, PLAYING or PLAY_PAUSE and decides what playVideo does next; it starts at
     * PLAY_STOP, so the first call builds the player.
     */
    private int mPlayerState = PLAY_STOP;
    private static final int PLAYING = 1;
    private static final int PLAY_PAUSE = 2;
    private static final int PLAY_STOP = 0;
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Each of these two flags is set only by its own player callback, and whichever callback
     * completes the pair calls startVideoPlayback.
     */
    private boolean mIsVideoSizeKnown = false;
    private boolean mIsVideoReadyToBePlayed = false;
    /**
     * Records whether playback was running when focus was lost, so that regaining focus resumes
     * only what was playing.
     */
    boolean mediaWasPlaying;

    /**
     * Touch-down coordinates within the view, stored by actionDown.
     */
    int x, y;

    public GViewTopVideo(Context context, String name, String type) {
        super(context, name, type);
        // Starts at 1 for the full-width window; the resize button sets it to 0 when minimized and
        // back to 1 when restored.
        this.stopFloating = 1;
        this.layout_id = R.layout.gv_simple_video;
    }

    @Override
    public void initGView() {
        this.iconPos = 0;

        initParameter();
        initAnimation();
        this.iconPos = 0;

        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Asks for transient focus on the music stream with this object as listener, so later
        // changes arrive in onAudioFocusChange; the result is only logged and setup goes on either
        // way.
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            //could not get audio focus.
            Log.d("gview", "Failure to request focus listener");
        } else {
            Log.d("gview", "Successfull to request audioFocus listener");
        }
    }

    @Override
    protected void initParameter() {
        // Full-width, content-high system-alert window; FLAG_NOT_FOCUSABLE leaves key input with
        // whatever is underneath.
        mParam = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mParam.gravity = gravity;
        mParam.x = pIconPos.x;
        mParam.y = pIconPos.y;
        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Inflated with a null parent, so the window's size comes from mParam when the view is
        // added.
        mLayout = (RelativeLayout) inflater.inflate(layout_id, null);
        mLayout.setOnTouchListener(this);

        ((ImageView) mLayout.findViewById(R.id.iconItem)).setImageBitmap(bm);
        ((TextView) mLayout.findViewById(R.id.nickName1)).setText(j.getString("senderNick"));
        ((TextView) mLayout.findViewById(R.id.subject1)).setText(j.getString("subject"));

        ((TextView) mLayout.findViewById(R.id.subject1)).setSelected(true);

        mLayout.findViewById(R.id.closeButton1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped and the player released, which nulls mPlayer, before the
                // window closes and focus is given up, so later focus callbacks find no player.
                stopPlay();
                releaseMediaPlayer();
                closeGView();

                AudioManager mAudioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
                mAudioManager.abandonAudioFocus(GViewTopVideo.this);
            }
        });

        mLayout.findViewById(R.id.replyButton1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlay();
                releaseMediaPlayer();
                closeGView();
                AudioManager mAudioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
                mAudioManager.abandonAudioFocus(GViewTopVideo.this);

                HashMap<String, String> hm = new HashMap<String, String>();
                // The sender id goes to the reply screen with a trailing semicolon under the key
                // sendUserId.
                hm.put("sendUserId", j.getString("senderId") + ";");
                START_ACTIVITY(TM_PangReply_3R.class, hm);
            }
        });


        mLayout.findViewById(R.id.maxButton1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press flips between minimized and full-width; the icon shown offers the
                // opposite mode.
                isMinimizeMode = !isMinimizeMode;
                if (isMinimizeMode) {
                    ((ImageView) mLayout.findViewById(R.id.maxButton1)).setImageResource(R.drawable.a_av_full_screen_light);
                    mLayout.findViewById(R.id.userLayout).setVisibility(View.GONE);
                    // Keeps the video's aspect ratio at a third of screen width: screenW 1080 and
                    // video 1920x1080 give (int)(1080*1080/1920) = 607, and 607 / 3 = 202 high by
                    // 360 wide.
                    holder.setFixedSize(screenW / DIVIDE, (int) (((float) screenW * mVideoHeight) / mVideoWidth) / DIVIDE);
                    mParam.width = screenW / DIVIDE;
                    mParam.height = (int) (((float) screenW * mVideoHeight) / mVideoWidth) / DIVIDE;
                    // Offsets equal to screen size minus window size, so in that example x = 1080
                    // - 360 = 720.
                    mParam.x = screenW - mParam.width;
                    mParam.y = screenH - mParam.height;
                    stopFloating = 0;
                    updateGView();
                } else {
                    ((ImageView) mLayout.findViewById(R.id.maxButton1)).setImageResource(R.drawable.a_av_return_from_full_screen_light);
                    mLayout.findViewById(R.id.userLayout).setVisibility(View.VISIBLE);
                    // Restores the surface to full screen width, 1080x607 in the example above,
                    // while the window returns to full width and content height.
                    holder.setFixedSize(screenW, (int) (((float) screenW * mVideoHeight) / mVideoWidth));
                    stopFloating = 1;
                    mParam.x = 0;
                    mParam.y = 0;
                    mParam.width = WindowManager.LayoutParams.MATCH_PARENT;
                    mParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    updateGView();
                }
            }
        });

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The view must be attached here before updateGView can call updateViewLayout on it.
        mWindowManager.addView(mLayout, mParam);

        // A value of -1 in pMax means the maximum position has not been computed yet.
        if (pMax.x == -1 || pMax.y == -1) {
            setMaxPosition(mLayout, pMax, bm);
        }

        // Fetches the sender image off the UI thread; onPostExecute runs on the UI thread, so the
        // icon swap is done there, and only when a bitmap came back.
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
                if (bm != null) {
                    ((ImageView) mLayout.findViewById(R.id.iconItem)).setImageDrawable(new RoundedDrawable(bm));
                }

            }
        }.execute();

        // Done last: registering the callback leads to surfaceCreated, which starts playback.
        initSurfaceView();
    }

    @Override
    protected void actionDown(MotionEvent event) {

        // In full-width mode the window is not dragged; only the press time and point are recorded
        // for tap detection in actionUp.
        if (isMinimizeMode) {
            super.actionDown(event);
        }

        downtime = System.currentTimeMillis();
        x = (int) event.getX();
        y = (int) event.getY();
    }

    @Override
    protected void actionMove(MotionEvent event) {

        if (isMinimizeMode) {
            super.actionMove(event);
        }


    }

    @Override
    protected void actionUp(MotionEvent event) {
        isInTouch = false;
        // The press time is clamped to 20..500 ms, with 0 or negative becoming 20; a press of
        // 20..199 ms counts as a tap, so 150 ms toggles playback and 300 ms does nothing.
        long uptime = System.currentTimeMillis() - downtime;
        if (uptime > 500)
            uptime = 500;
        if (uptime <= 0) {
            uptime = 20;
        }
        if (uptime >= 20) {
            if (uptime < 200) {
                playContent();
            }
        }
    }

    @Override
    protected void updateGView() {
        try {
            // A NullPointerException or IllegalArgumentException (updateViewLayout throws the
            // latter for a view not attached) is printed and ends the update early, skipping the
            // max-position step.
            mParam = optimizePosition(mParam, pMax);
            mWindowManager.updateViewLayout(mLayout, mParam);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }
        if (pMax.x == -1) {
            setMaxPosition(mLayout, pMax);
        }
    }


    @Override
    public void playContent() {
        playVideo();
    }

    public void playVideo() {

        // Stopped builds and starts the player, playing pauses it, and paused resumes it.
        if (mPlayerState == PLAY_STOP) {
            mPlayerState = PLAYING;
            // initMediaPlayer returns before its background task has made the player, so this
            // startPlay may meet a null or unprepared player; startPlay's catch absorbs that.
            initMediaPlayer("video");
            startPlay();
        } else if (mPlayerState == PLAYING) {
            mPlayerState = PLAY_PAUSE;
            pausePlay();
        } else if (mPlayerState == PLAY_PAUSE) {
            mPlayerState = PLAYING;
            startPlay();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // On completion the state stays PLAYING and playback starts again, so the video loops.
        this.mPlayerState = PLAYING;
        this.updateUI();
        startPlay();
    }

    private void updateUI() {
        // A zero delay posts at once; the handler refreshes the icon on its own thread after the
        // player state has changed.
        this.mProgressHandler2.sendEmptyMessageDelayed(0, 0);
    }

    // Switches the play/pause icon to match the player state.
    Handler mProgressHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Nothing to reflect after release, when mPlayer is null.
            if (mPlayer == null) {
                return;
            }
            try {
                if (mPlayer.isPlaying()) {
                    ((ImageView) mLayout.findViewById(R.id.playstopImage))
                            .setImageResource(R.drawable.video_button_pause);
                } else {
                    ((ImageView) mLayout.findViewById(R.id.playstopImage))
                            .setImageResource(R.drawable.video_button_play);
                }
            } catch (IllegalStateException e) {
            } catch (Exception e) {
            }
        }
    };

    private void initSurfaceView(){
        mPreview = (SurfaceView) mLayout.findViewById(R.id.videoView1);
        holder = mPreview.getHolder();
        holder.addCallback(this);
        // Push-buffer type was required by old platform versions for video surfaces and is ignored
        // on newer ones.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void initMediaPlayer(String contentType) {
        switch (contentType) {
            case "video":

                new AsyncTask<Void, Void, Void>() {
                    // These fields carry the resolved path from the background step to
                    // onPostExecute.
                    String fullFilePath = "", cachePath = "";

                    @Override
                    protected Void doInBackground(Void... params) {
                        fullFilePath = j.getString("videoPath");
                        // The cache file lives in the external cache dir, named by V.md5 of the
                        // original path.
                        cachePath = context.getExternalCacheDir().getAbsolutePath() + "/" + V.md5(fullFilePath);
                        // Only paths starting with http are cached; any other path is handed to
                        // the player as is.
                        if (fullFilePath.startsWith("http")) {
                            if (new File(cachePath).exists()) {
                                fullFilePath = cachePath;
                            } else {
                                // Downloads to the cache file, then points the player at that
                                // file.
                                VLib.saveUrlToFile(fullFilePath, context.getExternalCacheDir().getAbsolutePath() + "/" + V.md5(fullFilePath));
                                fullFilePath = cachePath;
                                Log.e("", "-------fullFilePath =" + fullFilePath);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);

                        try {
                            // The first run creates the player; later runs call reset(), which
                            // returns it to idle so setDataSource is allowed again.
                            if (mPlayer == null) {
                                mPlayer = new MediaPlayer();
                            } else {
                                mPlayer.reset();
                            }
                            mPlayer.setDataSource(fullFilePath);
                            mPlayer.setDisplay(holder);
                            // prepare() blocks the UI thread until the source is ready; any
                            // failure in this block is printed and the player stays as it was
                            // left.
                            mPlayer.prepare();
                            mPlayer.setOnCompletionListener(GViewTopVideo.this);
                            mPlayer.setOnBufferingUpdateListener(GViewTopVideo.this);
                            mPlayer.setOnPreparedListener(GViewTopVideo.this);
                            mPlayer.setOnVideoSizeChangedListener(GViewTopVideo.this);
                            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.execute();
                break;
        }
    }

    void startPlay() {
        try {
            // A null player or an illegal state is caught and printed here, so callers need no
            // check first.
            mPlayer.start();
            updateUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing player, or one in a state that cannot pause, is absorbed here.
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
            // mPlayerState is not changed here.
            updateUI();
        } catch (NullPointerException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    void releaseMediaPlayer() {
        try {
            // Nulling after release makes the next initMediaPlayer build a new player; with no
            // player, the NullPointerException is caught.
            mPlayer.release();
            mPlayer = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Zero width or height means the size is not known yet; ignoring it keeps the flags unset
        // and avoids scaling by zero.
        if (width == 0 || height == 0) {
            return;
        }
        mIsVideoSizeKnown = true;
        mVideoWidth = width;
        mVideoHeight = height;
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mIsVideoReadyToBePlayed = true;
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }
    }

    private void startVideoPlayback() {

        // Sizes the surface to screen width, or a third of it when minimized, keeping the video's
        // aspect ratio.
        if (isMinimizeMode) {
            holder.setFixedSize(screenW / DIVIDE, (int) (((float) screenW * mVideoHeight) / mVideoWidth) / DIVIDE);
        } else {
            holder.setFixedSize(screenW, (int) (((float) screenW * mVideoHeight) / mVideoWidth));
        }
        startPlay();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The first surface creation finds the state stopped and starts playback; while playing, a
        // recreated surface would pause it instead.
        playVideo();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Regaining focus rebuilds a missing player, otherwise resumes only if playback
                // was running at the loss, then restores full volume after any ducking.
                if (mPlayer == null) initMediaPlayer("video");
                else if (!mPlayer.isPlaying() && mediaWasPlaying) {
                    startPlay();
                }
                if (mPlayer != null) {
                    mPlayer.setVolume(1.0f, 1.0f);
                }
                break;

            // Both permanent and transient loss pause a running player and remember it for
            // resumption on gain.
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mPlayer != null && mPlayer.isPlaying()) {
                    pausePlay();
                    mediaWasPlaying = true;
                } else {
                    mediaWasPlaying = false;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mPlayer != null && mPlayer.isPlaying()) {
                    pausePlay();
                    mediaWasPlaying = true;
                } else {
                    mediaWasPlaying = false;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mPlayer != null && mPlayer.isPlaying()) {
                    // Ducking lowers both channels to 10% volume and keeps playing; the next gain
                    // restores 1.0.
                    mPlayer.setVolume(0.1f, 0.1f);
                    mediaWasPlaying = true;
                } else {
                    mediaWasPlaying = false;
                }
                break;
        }
    }

}
