/*
 * A WebViewClient that keeps every followed link in the same WebView and shows or hides an
 * optional progress bar.
 */
package com.belroria.online;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/** Keeps links in the toss's web view and shows its progress bar while a page loads. */
public class WebViewCallBack extends WebViewClient {
	private ProgressBar progressBar;

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true after loading the link here stops the system from handing it to another
		// app.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The bar is optional; without setProgressBar, page events change nothing.
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
	}
}
