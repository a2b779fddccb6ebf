/*
 * Fetches the stored URL on a background thread through V.HttpGetIMEI and returns the string as
 * the task result.
 */
package com.belroria.util.networkbitmap;

import android.os.AsyncTask;

import com.belroria.mywallpaper.V;

public abstract class PostGetURL extends AsyncTask<Void, Void, String>{
	String url;
	public PostGetURL(String url){
		this.url = url;
	}
	@Override
	protected String doInBackground(Void... param){
		String jstring =null;
		jstring = V.HttpGetIMEI(url);

		return jstring;
	}
}
