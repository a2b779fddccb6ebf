/*
 * Records microphone audio as AAC in an MPEG-4 file under the mp3 folder, up to thirty seconds,
 * and plays the last recording back. One progress runnable on the handler updates both bars and
 * their time labels every 200 ms, and it ends a recording that reaches the cap. Recorder and
 * player are never live together, because starting a recording stops playback and playback refuses
 * to start while recording. Done and destroy release both before soundPath is handed back.
 */
package com.belroria.make;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice toss from the microphone into a file, plays it back, and returns its path as
 * soundPath on Done.
 */
public class VoiceRecorder extends Activity implements View.OnClickListener {
	/**
	 * Serves as both the recorder's maximum duration and the progress bar's maximum, so the bar
	 * and the cap agree.
	 */
	static final int MAX_RECORD_MS = 30000;

	MediaRecorder recorder;
	MediaPlayer player;
	String soundPath;
	long recordStart;
	final Handler handler = new Handler();
	ProgressBar recProgressBar, playProgressBar;

	/**
	 * Reposts itself only while a recording or playback is active, so the loop ends by itself and
	 * is posted again on the next start.
	 */
	final Runnable progress = new Runnable() {
		public void run() {
			if (recorder != null) {
				int ms = (int) (System.currentTimeMillis() - recordStart);
				recProgressBar.setProgress(ms);
				((TextView) findViewById(R.id.tvRecStartPoint)).setText(time(ms));
				// Stopping by wall-clock time also releases and nulls the recorder, which ends
				// this loop.
				if (ms >= MAX_RECORD_MS)
					stopRecording();
			}
			if (player != null && player.isPlaying()) {
				playProgressBar.setProgress(player.getCurrentPosition());
				((TextView) findViewById(R.id.tvPlayStartPoint)).setText(time(player.getCurrentPosition()));
			}
			if (recorder != null || (player != null && player.isPlaying()))
				handler.postDelayed(this, 200);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_mic);
		recProgressBar = (ProgressBar) findViewById(R.id.recProgressBar);
		playProgressBar = (ProgressBar) findViewById(R.id.playProgressBar);
		recProgressBar.setMax(MAX_RECORD_MS);
		((TextView) findViewById(R.id.tvRecMaxPoint)).setText(time(MAX_RECORD_MS));
		findViewById(R.id.btnStartRec).setOnClickListener(this);
		findViewById(R.id.btnStartPlay).setOnClickListener(this);
		findViewById(R.id.btnStopPlay).setOnClickListener(this);
	}

	/** "mm:ss". */
	static String time(int ms) {
		// For example, 65000 ms gives 01:05; minutes don't wrap at an hour.
		return String.format("%02d:%02d", ms / 60000, ms / 1000 % 60);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnStartRec:
			if (recorder == null)
				startRecording();
			else
				stopRecording();
			break;
		case R.id.btnStartPlay:
			startPlaying();
			break;
		case R.id.btnStopPlay:
			stopPlaying();
			break;
		}
	}

	void startRecording() {
		stopPlaying();
		new File(V.path1 + "/mp3").mkdirs();
		// Each recording gets a new timestamped name, so earlier files stay on disk and only the
		// newest path is returned.
		soundPath = V.path1 + "/mp3/voice_" + System.currentTimeMillis() + ".m4a";
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setMaxDuration(MAX_RECORD_MS);
			recorder.setOutputFile(soundPath);
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			recorder.release();
			recorder = null;
			soundPath = null;
			return;
		}
		recordStart = System.currentTimeMillis();
		handler.post(progress);
	}

	void stopRecording() {
		if (recorder == null)
			return;
		try {
			// stop throws if called too soon after start, and the recorder is released either way.
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
	}

	void startPlaying() {
		// Playback is refused during recording and before any recording exists.
		if (recorder != null || soundPath == null)
			return;
		stopPlaying();
		player = new MediaPlayer();
		try {
			player.setDataSource(soundPath);
			player.prepare();
			playProgressBar.setMax(player.getDuration());
			((TextView) findViewById(R.id.tvPlayMaxPoint)).setText(time(player.getDuration()));
			player.start();
			handler.post(progress);
		} catch (IOException e) {
			stopPlaying();
		}
	}

	void stopPlaying() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			stopRecording();
			stopPlaying();
			// Only an existing file is returned; otherwise the activity finishes without setting a
			// result.
			if (soundPath != null && new File(soundPath).exists())
				setResult(RESULT_OK, new Intent().putExtra("soundPath", soundPath));
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		stopRecording();
		stopPlaying();
		super.onDestroy();
	}
}
