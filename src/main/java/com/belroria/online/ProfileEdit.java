/*
 * Lets the user edit their profile image, background image, nickname, location and memo.
 * onCreateFunc loads the current values from the launching intent into the views. Tapping either
 * image starts a gallery picker sized to that view, and onActivityResult stores and previews the
 * picked local file. The done action posts the text fields, then uploads any newly picked images
 * in a background task. When that task ends, all values go back to the caller as result extras and
 * the activity finishes.
 */
package com.belroria.online;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.make.SelectGalleryAndMakeJpgAnySize;
import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.util.networkbitmap.PostURL;
import com.belroria.util.networkbitmap.VLib;

import java.util.HashMap;

public class ProfileEdit extends BaseOnlineActivity implements View.OnClickListener {
	/**
	 * Local paths of newly picked files; an empty string means nothing was picked, and the
	 * background task uses that to skip the upload for that slot.
	 */
	String imagePath = "";
	String bgPath = "";
	/**
	 * Values shown and returned to the caller: seeded from the launching intent, replaced by
	 * edited text on done and by upload responses for images.
	 */
	String profileImagePath = "";
	String profileBgPath = "";
	String profileNickName = "";
	String profileLocation = "";
	String profileMemo = "";
	/**
	 * Request codes that tell onActivityResult which image view the picker result belongs to.
	 */
	final int PROFILE_IMAGE = 10001;
	final int PROFILE_BACKGROUND_IMAGE = 10002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_edit);
		// Show the Up button in the action bar.
		setActionBar();
		// Must run after setContentView, because it looks up views in the inflated layout.
		onCreateFunc();
		setClick();
	}

	protected void setActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.bar_profileedit);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.baricon);
		// Looks up the platform's own action bar title view by resource name so it can be
		// recolored; the lookup can find no view, so the null check guards it.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title",
				"id", "android");
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null) yourTextView.setTextColor(getResources().getColor(R.color.actionbar_title));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.done, menu);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up button behaves like Back.
			onBackPressed();
			return true;
		// Reads the text fields first so both the update request and the result intent carry the
		// edited values.
		case R.id.action_done:
			// 버튼 클릭
			profileNickName = ((TextView) findViewById(R.id.nickname))
					.getText().toString();
			profileLocation = ((TextView) findViewById(R.id.location))
					.getText().toString();
			profileMemo = ((TextView) findViewById(R.id.memo)).getText()
					.toString();
			HashMap<String, String> hMap = new HashMap<String, String>();
			hMap.put("from_id", V.md5(uniqueUserId));
			// The imei field is only sent when an IMEI is known and non-empty.
			if (IMEI != null && !IMEI.equals("")) {
				String imei = V.Mcrypt_encode(IMEI);
				hMap.put("imei", imei);
			}
			hMap.put("nickname", profileNickName);
			hMap.put("location", profileLocation);
			hMap.put("memo", profileMemo);

			PostURL postURL = new PostURL(
					"https://app-server.example/upload/profile_update.php", hMap);
			// The text update runs on its own; the uploads and finish below do not wait for its
			// response.
			postURL.execute();

			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					// The same upload endpoint serves both images, and the type field ("bm" or
					// "bg") selects the slot. The returned message becomes the path reported back
					// to the caller.
					if (!imagePath.equals("")) {
						HashMap<String, String> hMap = new HashMap<String, String>();
						hMap.put("from_id", V.md5(uniqueUserId));
						if (IMEI != null && !IMEI.equals("")) {
							String imei = V.Mcrypt_encode(IMEI);
							hMap.put("imei", imei);
						}
						hMap.put("type", "bm");
						String msg = VLib.HttpPostFileUpload(
								"https://app-server.example/upload/profile_uploadfile.php",
								hMap, imagePath);
						LOG("VLib.HttpPostFileUpload msg=" + msg);
						profileImagePath = msg;

					}
					if (!bgPath.equals("")) {
						HashMap<String, String> hMap = new HashMap<String, String>();
						hMap.put("from_id", V.md5(uniqueUserId));
						if (IMEI != null && !IMEI.equals("")) {
							String imei = V.Mcrypt_encode(IMEI);
							hMap.put("imei", imei);
						}
						hMap.put("type", "bg");
						String msg = VLib.HttpPostFileUpload(
								"https://app-server.example/upload/profile_uploadfile.php",
								hMap, bgPath);
						LOG("VLib.HttpPostFileUpload msg=" + msg);
						profileBgPath = msg;
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Runs on the UI thread after both uploads. An image that was not re-picked
					// keeps the path that came from the launching intent.
					Intent intent = new Intent();
					intent.putExtra("bm", profileImagePath);
					intent.putExtra("bg", profileBgPath);
					intent.putExtra("nickname", profileNickName);
					intent.putExtra("location", profileLocation);
					intent.putExtra("memo", profileMemo);

					setResult(RESULT_OK, intent);
					super.onPostExecute(result);
					// finish comes after setResult so the caller's onActivityResult receives these
					// extras.
					finish();
				}
			}.execute();

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void setClick() {
		findViewById(R.id.profileImageView1).setOnClickListener(this);
		findViewById(R.id.profileBackgroundImageView1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profileImageView1: {
			ImageView imageView = (ImageView) findViewById(R.id.profileImageView1);
			Intent intent = new Intent(getApplicationContext(),
					SelectGalleryAndMakeJpgAnySize.class);
			// Passes the view's measured size so the picker produces an image of matching
			// dimensions; this is 0 if the view has not been laid out yet.
			intent.putExtra("width", imageView.getMeasuredWidth());
			intent.putExtra("height", imageView.getMeasuredHeight());

			startActivityForResult(intent, PROFILE_IMAGE);
		}
			break;
		case R.id.profileBackgroundImageView1: {
			ImageView imageView = (ImageView) findViewById(R.id.profileBackgroundImageView1);
			Intent intent = new Intent(getApplicationContext(),
					SelectGalleryAndMakeJpgAnySize.class);
			intent.putExtra("width", imageView.getMeasuredWidth());
			intent.putExtra("height", imageView.getMeasuredHeight());

			startActivityForResult(intent, PROFILE_BACKGROUND_IMAGE);
		}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// A cancelled pick leaves the stored path and preview unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == PROFILE_IMAGE) {
				imagePath = intent.getExtras().getString("imagePath");
				VLib.HttpBitmapToRoundedImageView(this, imagePath,
						(ImageView) findViewById(R.id.profileImageView1), true);
			} else if (requestCode == PROFILE_BACKGROUND_IMAGE) {
				bgPath = intent.getExtras().getString("imagePath");
				VLib.HttpBitmapToImageView(this, bgPath,
						(ImageView) findViewById(R.id.profileBackgroundImageView1), true);
			}
		}
	}

	private void onCreateFunc() {
		Intent intent = getIntent();
		// The default "" turns a missing extra into an empty string, so the fields are never null.
		// getExtras itself must not be null.
		profileImagePath = intent.getExtras().getString("profileImagePath", "");
		profileBgPath = intent.getExtras().getString("profileBgPath", "");
		profileNickName = intent.getExtras().getString("profileNickName", "");
		profileLocation = intent.getExtras().getString("profileLocation", "");
		profileMemo = intent.getExtras().getString("profileMemo", "");

		VLib.HttpBitmapToRoundedImageView(this, profileImagePath,
				(ImageView) findViewById(R.id.profileImageView1), true);
		VLib.HttpBitmapToImageView(this, profileBgPath,
				(ImageView) findViewById(R.id.profileBackgroundImageView1), true);
		((TextView) findViewById(R.id.nickname)).setText(profileNickName);
		((TextView) findViewById(R.id.location)).setText(profileLocation);
		((TextView) findViewById(R.id.memo)).setText(profileMemo);
	}

}
