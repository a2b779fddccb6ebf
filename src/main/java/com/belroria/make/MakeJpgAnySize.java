/*
 * Screen that frames an image at a requested width and height and returns the result to the
 * calling activity. The size comes from string extras. The bitmap is fetched on a background
 * thread and set on the view in onPostExecute. The done menu item captures the current framing
 * into a file in the temp directory and returns that file's path as the activity result.
 */
package com.belroria.make;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.online.BaseOnlineActivity;
import com.belroria.util.kinoclass.ClassWallpaperSet;
import com.belroria.util.networkbitmap.VLib;

import java.io.File;
import java.io.IOException;

public class MakeJpgAnySize extends BaseOnlineActivity implements View.OnClickListener {

	String imagePath;
	String searchText;
	int width, height;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_general_bitmap);
		
		setActionBar();
		setClick();
		
		Intent intent = getIntent();
		try {
			imagePath = intent.getExtras().getString("imagePath");
		} catch (NullPointerException e) {}
		
		// Both values arrive as strings; if either is missing or not a number, both fall back to
		// 600, so "800" and "abc" give 600x600.
		try {
			width = Integer.valueOf(intent.getExtras().getString("width"));
			height = Integer.valueOf(intent.getExtras().getString("height"));
		} catch (NullPointerException | NumberFormatException e) {
			width = 600;
			height = 600;
		}
		ImageViewMakeJpgAnySize iv = (ImageViewMakeJpgAnySize) findViewById(R.id.imageView);

		// The target size reaches the view before any bitmap does.
		iv.setOnMeasure(width, height);
		
		
		
		// Loading runs off the main thread; the view is touched only in onPostExecute, which runs
		// on the main thread.
		new AsyncTask<Void, Void, Void>() {

			Bitmap _bm;

			@Override
			protected Void doInBackground(Void... params) {

				if (imagePath != null) {
					_bm = VLib.HttpGetBitmapOfImageView(
							getApplicationContext(), imagePath, true);
				}

				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// Both branches pass the same bitmap to setBitmap, then the view is redrawn.
				if (imagePath != null ) {
					if (width == height) {
						((ImageViewMakeJpgAnySize) findViewById(R.id.imageView)).setBitmap(_bm);
					} else {
						((ImageViewMakeJpgAnySize) findViewById(R.id.imageView)).setBitmap(_bm);
					}
					((ImageViewMakeJpgAnySize) findViewById(R.id.imageView)).invalidate();
				}
				super.onPostExecute(result);
			}
		}.execute();		
	}
	
	protected void setActionBar() {
		ActionBar bar = this.getActionBar();
		bar.setTitle(R.string.bar_makeanysize);
		
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayShowTitleEnabled(true);

		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setIcon(R.drawable.baricon);
		int titleId = Resources.getSystem().getIdentifier("action_bar_title",
				"id", "android");
		View yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null) ((TextView) yourTextView).setTextColor(getResources().getColor(
				R.color.actionbar_title));		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.done, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.action_done:
			Intent intent = new Intent();
			// The millisecond timestamp is used as the file name inside V.path1's temp directory.
			final long outname = System.currentTimeMillis();
			Bitmap bm = ((ImageViewMakeJpgAnySize) findViewById(R.id.imageView)).
					getCurrentScreenBitmap();
			try {
				File tempDir = new File(V.path1 + "/temp");
				if (!tempDir.exists()) {
					// mkdir creates only the temp directory itself, so V.path1 must already exist.
					tempDir.mkdir();
				}
				VLib.copyBitmapToFile(bm, tempDir.getAbsolutePath() + "/" + outname);
				bm.recycle();
				// The caller reads the saved file's path from the imagePath extra.
				intent.putExtra("imagePath", tempDir.getAbsolutePath() + "/" + outname);	
				setResult(RESULT_OK, intent);
			} catch (IOException e) {

				e.printStackTrace();
			}
				

			// Finishes even when the write failed; setResult was then never called, so the caller
			// gets the default RESULT_CANCELED.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}	
	
	private void setClick() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		

		}
		
	}
	
	/**
	 * Saves the current framing as a JPG, a 135x216 thumbnail and a ClassWallpaperSet, all keyed
	 * by one timestamp. The timestamp is returned even when a write throws IOException.
	 */
	public long saveKino() {
		final long outname = System.currentTimeMillis();
		final int BTN_H = 216;
		try {
			Bitmap currentScreenBitmap = ((ImageViewMakeJpg) findViewById(R.id.imageView))
					.getCurrentScreenBitmap();
			VLib.copyBitmapToJPGFile(currentScreenBitmap, V.path1+ "/userjpg/" + outname);
			VLib.copyBitmapThumbToFile(currentScreenBitmap, 135, BTN_H, V.path1 + "/thumb/" + outname);
			currentScreenBitmap.recycle();
										
			final ClassWallpaperSet wset = new ClassWallpaperSet(
					outname, V.path1 + "/userjpg/"  + outname, 0, 0,
					0, 0, 0L, outname);
			wset.writeToFile(outname);
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return outname;
	}
	
}
