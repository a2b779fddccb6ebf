/*
 * Activity holding fields for notification text, a link, a phone number, a bitmap, a vibrator and
 * a notification manager; onCreate does nothing beyond the superclass call.
 */
package com.belroria.mywallpaper;

import android.app.Activity;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;

public class Noti_Host extends Activity {
	
	final int DOWNLOAD_BUFFERSIZE=512;
	
	private NotificationManager nm;
	Bitmap bm;
	String replyC2DM;
	String[] files; 
	String rootDirectory;
	
	String ticker="";
	String msgtype="";
	String title="";
	String telphone="";
	String text="";
	String textlink="";		

	String[] tempmsg;
	long receiveTime;
	Vibrator vibe;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
