/*
 * Records screen on/off and boot completion in static fields of MyWallpaperService6_1. diffOfDate
 * formats the time left until a given moment as a Korean day/hour/minute string.
 */
package com.belroria.mywallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReceiverPower extends BroadcastReceiver {

	private final String ACTION1 = "android.intent.action.SCREEN_ON";
	private final String ACTION2 = "android.intent.action.SCREEN_OFF";
	private final String ACTION_POWER = "android.intent.action.BOOT_COMPLETED";
	private final String ACTION_TIME_TICK = "android.intent.action.TIME_TICK";

	private Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// Time tick broadcasts match a branch but change nothing.
		if (intent.getAction().toString().equals(ACTION1)) {
			MyWallpaperService6_1.wasScreenOn = true;
		} else if (intent.getAction().toString().equals(ACTION2)) {
			MyWallpaperService6_1.wasScreenOn = false;
		} else if (intent.getAction().toString().equals(ACTION_POWER)) {
			
			MyWallpaperService6_1.boot_complete_reload=1;
		}else if(intent.getAction().toString().equals(ACTION_TIME_TICK)){
		}
	}
	
	/**
	 * Both dates use yyyyMMddHHmmss, and a parse failure is thrown to the caller. E.g. 1500
	 * minutes gives 1 day, 1 hour and 0 minutes; 30 minutes gives the minutes part only.
	 */
	public String diffOfDate(String begin, String end) throws Exception
	{
		long diffDays=0;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
					 
				long diff;
			long b;
			// An empty begin means the difference is measured from now.
			if (begin.equals("")){
				Date beginDate = new Date(System.currentTimeMillis());		       
		         b = beginDate.getTime();
			}else{
				Date beginDate = formatter.parse(begin);
				b = beginDate.getTime();
			}	// 주어진 날자(endDay)와 현재 날자를 가져와서 연산하는 경우.
		        Date endDate = formatter.parse(end);
	         	diff =endDate.getTime()-b;


			// The difference is whole minutes, despite the variable's name; zero or less gives the
			// "ended" message.
			diffDays = diff / (60 * 1000);
			String aDay="",aTime="",aMin="";
			if (diffDays>0){
				if (diffDays/1440>0)
					aDay=(diffDays/1440)+" 일 ";
				if (diffDays/1440>0 || (diffDays%1440)/60>0)
					aTime=((diffDays%1440)/60)+" 시간 ";
				if (diffDays/1440>0 || (diffDays%1440)/60>0 || diffDays%60>0)
					aMin=(diffDays%60)+" 분";
				return aDay+aTime+aMin+" 남았습니다.";
			}else
				return "종료되었습니다.";
	}

}
