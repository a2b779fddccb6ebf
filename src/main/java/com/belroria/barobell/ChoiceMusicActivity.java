/*
 * Shows a ringtone picker that turns either typed search text or a fixed category choice into a
 * listing URL, opens ListBellActivity for a result, and passes the chosen track back to its own
 * caller. The url field is shared state: each click handler writes it, and startListBellActivity
 * then reads it. onCreate registers a media button receiver, and onDestroy removes the same
 * receiver. When a track comes back, its six extras are copied into a new result and this screen
 * finishes.
 */
package com.belroria.barobell;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.online.BaseOnlineActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class ChoiceMusicActivity extends BaseOnlineActivity implements OnKeyListener {
	
	
	/**
	 * Base address for keyword search; onclick_search appends the encoded query to it.
	 */
	String url2 = "http://api.bellstore.co.kr/openapi/TB_content_search.asp";
	    
	/**
	 * Base address for the new, best and numbered-category listings.
	 */
	String url1 = "http://ringlist.example/openapi/list.php";
	
	/**
	 * Last listing address built by a click handler, read by startListBellActivity.
	 */
	String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_music_activity);
		setActionBar();	
		setClick();

		((EditText)findViewById(R.id.editText1)).setOnKeyListener(this);		
		// Keeps the soft keyboard from opening on its own when the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		setVolumnKeyListener();
	}

	@Override
	protected void onDestroy() {
		// The media button registration made in onCreate ends with the screen.
		((AudioManager) getSystemService(AUDIO_SERVICE)).unregisterMediaButtonEventReceiver(
				new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName()));
		super.onDestroy();
	}

	protected void setActionBar() { 
		ActionBar bar = getActionBar();
		bar.setTitle(R.string.bar_music_menu);
	    bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		
		bar.setIcon(R.drawable.baricon);	
		
		// Looks up the platform's action bar title view by name; the lookup may find nothing, so
		// the colour is only applied when a view comes back.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null) yourTextView.setTextColor(getResources().getColor(R.color.actionbar_title));
	}
	// Menu event **********************************************
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { // bar 객체...
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { // bar 객체 클릭...android.R.id.home
		switch (item.getItemId()) {
		
		// The up arrow enabled in setActionBar behaves like the back key.
		case android.R.id.home: // home(histroy back)
			onBackPressed();
			break;
		
		}
		return true;
	}

	private void setClick() {

	}
	
	private void setVolumnKeyListener() {
		// 리시버 등록 **********************************************
		AudioManager mAudioManager;
		ComponentName mRemoteControlResponder;
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mRemoteControlResponder = new ComponentName(getPackageName(),
				MediaButtonIntentReceiver.class.getName());
		mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);
	}
	
	
	/**
	 * Request code that onActivityResult matches to recognise a result from ListBellActivity.
	 */
	final int MUSIC_RETURN = 3001;


	private void startListBellActivity(String url) {
		
		HashMap<String, String> hm = new HashMap<String, String>();
		// The map carries the field url, which every caller assigns just before calling here.
		hm.put("url", this.url);
		
		START_ACTIVITY_FOR_RESULT(ListBellActivity.class, hm, MUSIC_RETURN);
		
	}
	
	/**
	 * Only a RESULT_OK reply to MUSIC_RETURN is handled; any other reply is ignored and this
	 * screen stays open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) { // 성공
			switch (requestCode) {
			case MUSIC_RETURN:				
				
				Intent data1 = new Intent();
				// Copies each of the six track fields under the same key, so this screen's caller
				// reads the same extras that ListBellActivity returned.
				data1.putExtra("musicPath", data.getExtras().getString("musicPath")); 
				data1.putExtra("musicTitle", data.getExtras().getString("musicTitle"));
				data1.putExtra("musicArtist", data.getExtras().getString("musicArtist"));
				data1.putExtra("musicAlbum", data.getExtras().getString("musicAlbum"));
				data1.putExtra("musicLid", data.getExtras().getString("musicLid"));
				data1.putExtra("musicIconUrl", data.getExtras().getString("musicIconUrl"));
					
				setResult(Activity.RESULT_OK, data1);
	
				finish();
					
				break;			
			}
		}
	}	
	

	/*
	 * 음악 화면
	 */

	public void onclick_search(View v) {
		String query = ((EditText)findViewById(R.id.editText1)).getText().toString();
		// An empty box starts nothing, so no listing opens for a blank search.
		if (query != null && !query.equals("")) {
			try {
				// URLEncoder uses form encoding, so a query such as "a b" is sent as "query=a+b"
				// after the fixed "keyword=A" parameter.
				url = this.url2 + "?keyword=A&query=" + URLEncoder.encode(query, "UTF-8");
				startListBellActivity(url);
			} catch (UnsupportedEncodingException e) {				
				e.printStackTrace();
			}
		}
	}

	public void onclick_new(View v) {
		String query = "";
		// With an empty subcategory this builds url1 + "?Category=A&Subcategory=", which lists new
		// items.
		url = this.url1 + "?Category=A&Subcategory="+query;
		startListBellActivity(url);
	}

	public void onclick_best(View v) {
		String query = "";
		// Same as onclick_new but with Category=B, which lists the best items.
		url = this.url1 + "?Category=B&Subcategory="+query;
		startListBellActivity(url);
	}

	public void onclick_cat01(View v) {
		String query = "01";
		// The numbered handlers differ only in the two-digit subcategory, for example url1 +
		// "?Category=C&Subcategory=05" for onclick_cat05.
		url = this.url1 + "?Category=C&Subcategory="+query;
		startListBellActivity(url);
	}

	public void onclick_cat02(View v) {
		String query = "02";
		url = this.url1 + "?Category=C&Subcategory="+query;
		startListBellActivity(url);
	}

	public void onclick_cat03(View v) {
		String query = "03";
		url = this.url1 + "?Category=C&Subcategory="+query;
		startListBellActivity(url);
	}

	public void onclick_cat04(View v) {
		String query = "04";
		url = this.url1 + "?Category=C&Subcategory="+query;
		startListBellActivity(url);
	}

	public void onclick_cat05(View v) {
		String query = "05";
		url = this.url1 + "?Category=C&Subcategory="+query;
		startListBellActivity(url);
	}

	public void onclick_cat06(View v) {
		String query = "06";
		url = this.url1 + "?Category=C&Subcategory="+query;
		startListBellActivity(url);
	}

	public void onclick_cat07(View v) {
		String query = "07";
		url = this.url1 + "?Category=C&Subcategory="+query;
		startListBellActivity(url);
	}

	public void onclick_cat08(View v) {
		String query = "08";
		url = this.url1 + "?Category=C&Subcategory="+query;
		startListBellActivity(url);
	}

	public void onclick_cat09(View v) {
		String query = "09";
		url = this.url1 + "?Category=C&Subcategory="+query;
		startListBellActivity(url);
	}

	public void onclick_cat10(View v) {
		String query = "10";
		url = this.url1 + "?Category=C&Subcategory="+query;
		startListBellActivity(url);
	}
	
	public void onclick_cat11(View v) {
		String query = "11";
		url = this.url1 + "?Category=C&Subcategory="+query;
		startListBellActivity(url);
	}
	
	public void onclick_cat12(View v) {
		String query = "12";
		url = this.url1 + "?Category=C&Subcategory="+query;
		startListBellActivity(url);
	}
	
	public void onclick_cat13(View v) {
		String query = "13";
		url = this.url1 + "?Category=C&Subcategory="+query;
		startListBellActivity(url);
	}
	
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		LOG("onKey  KeyEvent="+event);
		// Only the key-down of Enter starts a search, so the matching key-up does not run it a
		// second time.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			onclick_search(v);
		    // Returning false in both branches lets the EditText handle the key as usual.
		    return false;
		}
		return false;
	}
}
