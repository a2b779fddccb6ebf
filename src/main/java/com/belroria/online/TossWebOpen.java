/*
 * Shows a received item: the sender's rounded avatar, nickname and subject from the JSON in the
 * json extra, an optional web page from url and optional HTML text from text. Close blanks the
 * WebView and finishes. Reply does the same and then opens TM_PangReply_3R addressed to the
 * sender. The back key walks the WebView's history before leaving.
 */
package com.belroria.online;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroria.mywallpaper.BaseActivity;
import com.belroria.mywallpaper.R;
import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.networkbitmap.VLib;

import java.util.HashMap;

public class TossWebOpen extends BaseActivity {

	WebView	mWebView;
	ProgressBar	mProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tosswebopen);

		String url="";
		String text="";
		String jstring = "";
		Intent intentFrom = getIntent();
		try {
			// The url and text reads sit inside the json read. When extras are missing, the outer
			// catch runs and all three stay at their empty defaults.
			jstring = intentFrom.getExtras().getString("json");

			try {
			url = intentFrom.getExtras().getString("url");
			} catch (NullPointerException npe) {
			}

			try {
			text = intentFrom.getExtras().getString("text");
			} catch (NullPointerException npe) {
			}
		} catch (NullPointerException npe) {
			finish();
		}

		JSONPOST jsonPoster = new JSONPOST(jstring);
		
		// get json;
		String bmurl = jsonPoster.getString("senderBm"); 
		// Loads the avatar from the senderBm address in the JSON into iconItem.
		VLib.HttpBitmapToRoundedImageView(this, bmurl, (ImageView) findViewById(R.id.iconItem), true);
		
		((TextView) findViewById(R.id.nickName1)).setText(jsonPoster.getString("senderNick"));
		((TextView) findViewById(R.id.nickName1)).setSelected(true);
		
		((TextView) findViewById(R.id.subject1)).setText(jsonPoster.getString("subject"));
		((TextView) findViewById(R.id.subject1)).setSelected(true);
		
		findViewById(R.id.closeButton1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Loading a blank page drops the current page before the activity closes.
						mWebView.loadUrl("about:blank");
						finish();
					}
		});
		
		findViewById(R.id.replyButton1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mWebView.loadUrl("about:blank");
						finish();
						HashMap<String,String> hm=new HashMap<String,String>();
						// The recipient id gets a trailing semicolon, the id-plus-';' form that
						// UserZapReturn's senderSelected parsing looks for.
						hm.put("sendUserId", jsonPoster.getString("senderId")+";");
						START_ACTIVITY(TM_PangReply_3R.class, hm);
					}
		});		
		
		
		mProgress = (ProgressBar) findViewById(R.id.progress_horizontal);
		
		// The client is handed the progress bar so page loading can drive it.
		WebViewCallBack webViewCallBack = new WebViewCallBack(); 
		webViewCallBack.setProgressBar(mProgress);

		mWebView = (WebView) findViewById(R.id.webView1);
		WebSettings ws = mWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.setWebViewClient(webViewCallBack);
		
		TextView textView = (TextView) findViewById(R.id.textView1);
		
		// Only values starting with http are loaded. A value holding two addresses separated by a
		// newline splits on whitespace, and only the first address is loaded.
		if(url != null && url.startsWith("http")) {
			// 만약 하나 이상의 URL이 들어왔는 경우, split해서 하나만 사용 
			String[] url1 = url.split("[\\r\\n\\s]+");
			LOG("url='"+url1[0]+"'");
			mWebView.loadUrl(url1[0]);
		} 
		if(text!=null && !text.equals("")) {
			textView.setVisibility(View.VISIBLE);
			// Newlines become <br> before HTML parsing, because Html.fromHtml would otherwise
			// collapse them into spaces.
			textView.setText(Html.fromHtml(text.replace("\n", "<br>")));
			// make links in the text clickable
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			getWindow().addFlags(16777216);
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		// 크롬창의 이벤트를 감지할 클래스
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// 진행률을 알려줍니다.
			mProgress.setProgress(newProgress);
		}

		public void stopMediaPlayer() {
			MediaPlayer mMediaPlayer = new MediaPlayer();
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page history. Only when there is none left does it blank
		// the page and finish.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			mWebView.loadUrl("about:blank");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
