/*
 * Turns each start intent carrying "json" and "action" extras into a GView built by GViewFactory
 * and shows it. It then polls GView.gvlist once a second through handler and stops itself when
 * that list is null or empty. isHandlerRunning lets repeated starts share one polling chain.
 */
package com.lantalin.lib.gview;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

public class GViewService extends Service {
	Context context;
	boolean isHandlerRunning = false;

	// Polls every second; stops the service once no views remain.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(GView.gvlist != null && GView.gvlist.size()>0) {
				if(isHandlerRunning) {
					handler.sendEmptyMessageDelayed(1, 1000);
				}
			}else {
				isHandlerRunning = false;
				stopSelf();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}



	@Override
	public void onCreate() {
		super.onCreate();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = getApplicationContext();
		// A null intent, for example on a sticky restart, or missing extras, throws
		// NullPointerException, which is caught here. No view is shown, but polling still starts
		// below.
		try {
			String json = intent.getExtras().getString("json");
			String action = intent.getExtras().getString("action");

			GViewFactory factory = new GViewFactory(context);
			GView gView = factory.createGView(json, action);
			gView.setGcm(json);
			gView.show();
		} catch(NullPointerException e) {}
		
		// Polling starts only when no chain is active, so repeated starts do not queue extra
		// one-second message loops.
		if(!isHandlerRunning) {
			isHandlerRunning = true;
			handler.sendEmptyMessageDelayed(1, 1000);
		}
		
		return START_STICKY;
	}



	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}


	private void showToast(String msg)
	{
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
