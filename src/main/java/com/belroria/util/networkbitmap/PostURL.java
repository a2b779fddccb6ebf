/*
 * Sends the key-value map to the URL on a background thread through V.HttpPostEncrypt. It logs the
 * response and keeps it in jString for subclasses, then returns it as the task result.
 */
package com.belroria.util.networkbitmap;

import android.os.AsyncTask;
import android.util.Log;

import com.belroria.mywallpaper.V;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostURL extends AsyncTask<Void, Void, String>{
	JSONArray jArray;
	JSONObject jObj;
	HashMap<String, String> hMap;
	HashMap<String, String> retMap;
	protected String jString;
	String url;
	

	public PostURL(String url,HashMap<String, String> hMap){
		this.url = url;
		this.hMap = hMap;
	}
	
	@Override
	protected String doInBackground(Void... param){

		jString = V.HttpPostEncrypt(url,hMap);
		Log.e("","---PostURL : "+jString);
		return jString;
	}
	
	
	
}
