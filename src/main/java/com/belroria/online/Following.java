/*
 * Same screen as Follower but with its own title and endpoint; reply parsing, the row layout and
 * clicks all come from Follower.
 */
package com.belroria.online;

import android.app.ActionBar;
import android.content.res.Resources;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;

import java.util.HashMap;

public class Following extends Follower {

	/**
	 * Only the title differs from Follower's version.
	 */
	@Override
	protected void setActionBar() {
		ActionBar bar = getActionBar();
		bar.setTitle(R.string.following);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setIcon(R.drawable.baricon);
		Resources res = Resources.getSystem();
		int titleId = res.getIdentifier("action_bar_title","id", "android");
	}

	@Override
	protected void loadAllListViewAndAdapter(){
		isFollowingMode=true;
		HashMap<String, String> hMap = new HashMap<String, String>();
		hMap.put("from_id", V.md5(uniqueUserId));
		if(IMEI!=null && !IMEI.equals("")){
			String imei = V.Mcrypt_encode(IMEI);
			hMap.put("imei", imei);
		}
		hMap.put("user_id", userId);
		new PostOnline("http://app-server.example/upload/following.php",hMap).execute();
	}

}
