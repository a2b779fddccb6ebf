/*
 * Receives push messages and registration callbacks from GCM and turns them into toasts, sound,
 * vibration or a service start. Each onMessage first refreshes screen, locale and telephony values
 * through init_locale_all, then parses the "msg" extra on a new thread via analyzeInReceiver and
 * AnalyzeMessages, which keep the split fields in instance fields. Network work runs in
 * AsyncTasks. Toasts go through the show Handler, so they are drawn on the looper of the thread
 * that built the service. Registration copies the ID into V, calls V.HttpPostLogin and saves the
 * ID to shared preferences.
 */
package com.belroria.mywallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.belroria.util.interfaces.JSONPOST;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.HashMap;
import java.util.Locale;

public class GCMIntentService extends GCMBaseIntentService { 
 
	private static final String TAG = "GCM";
	private static final String SENDER_ID ="691457171304";
	
	

	/**
	 * Filled by init_locale_all on every callback and mirrored into static fields of V.
	 */
	protected int ANDROID_VERSION;
	
	protected float scaleW, scaleH;
	protected int screenW, screenH;
	protected int statusbarHeight;

	
	protected String myPhoneNoRaw, myPhoneNo;
	protected String country;
	protected String locale;

	protected String IMEI="";
	protected String uniqueUserId;

	String c2dm_msg;
	Context context;
	Intent intent;
	final  int DOWNLOAD_BUFFERSIZE = 1024;



	public GCMIntentService() {
		super(SENDER_ID);
	}
	@Override
	protected void onMessage(Context context, Intent intent) {
		init_locale_all(context);
		
		// Only the RECEIVE action is handled; any other action leaves the message unread.
		if(intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			this.context = context;
			
			Bundle bundle = intent.getExtras();
			c2dm_msg 	= bundle.getString( "msg");
			LOG("onMessage c2dm_msg= "+c2dm_msg);
			checkPhoneNumberAndLogin(false);
			if (c2dm_msg!=null) {
				// The context is stored before the thread starts, so the worker thread and later
				// toasts use the context from this call.
				V.notiContext=this.context;
				Thread t1= new Thread(new Runnable() {
					@Override
					public void run() {
						analyzeInReceiver(GCMIntentService.this.context,GCMIntentService.this.intent);
					}
				});
				t1.start();
			}
		}
	}

	@Override
	protected void onError(Context context, String msg) {
		Log.w(TAG, "onError!! "+msg);
	}

	@Override
	protected void onRegistered(Context context, String regID) {
		this.context = context;
		init_locale_all(context);
		
		if (!regID.equals("")||regID!=null) {
			LOG("onRegistered!! " + regID);
			registration_id=regID;
			handleRegistration(context, intent);
			
		}
	}

	@Override
	protected void onUnregistered(Context context, String regID) {
		Log.w(TAG, "onUnregistered!! " + regID);
	}

	public void showToast(){
		Toast.makeText(this, "RegID 등록 완료", Toast.LENGTH_LONG).show();
	}
	
    private void analyzeInReceiver(Context context, Intent intent){
    	if (c2dm_msg!=null && !c2dm_msg.equals("null")){
    		AnalyzeMessages();
    	}
    }

    String[] tempmsg;
    /**
     * Hold the fields of the last parsed message; the BUDDYPANG task reads text when it runs, not
     * when it was created.
     */
    String msgtype="", title="", telphone="",text="",textlink="";
    
    private void handleRegistration(final Context context, Intent intent)  {
    		new AsyncTask<Void, Void, Void>(){
    			@Override
				protected Void doInBackground(Void... params) {
    				// Rejects null, the empty string and the literal text "null" before anything
    				// is stored or sent.
    				if (registration_id!=null && !registration_id.equals("") && !registration_id.equals("null")){
						V.registration_id=registration_id;
						checkPhoneNumberAndLogin(true);
	        			// commit writes synchronously, which is acceptable here because
	        			// doInBackground runs off the main thread.
	        			SharedPreferences sp= context.getSharedPreferences("mywallpaper", Context.MODE_MULTI_PROCESS|Context.MODE_PRIVATE);
	        			SharedPreferences.Editor editor=sp.edit();
	        			editor.putString("registration_id", registration_id);
	        			editor.commit();
					}
    				return null;
    			}
    	    	
    	    	@Override
    	    	protected void onPostExecute(Void result){
    	    		super.onPostExecute(result);
    	    	}
    		}.execute();
    }
    
	String registration_id=null;
	/**
	 * On any message, reloads settings and redraws through MyWallpaperService6_1.engine when it
	 * exists; a NullPointerException is caught so the handler still returns true.
	 */
	Handler frameEngineHandler=new android.os.Handler(new  android.os.Handler.Callback(){
        @Override
        	public boolean handleMessage(Message msg) {
        try{
    	if(MyWallpaperService6_1.engine!=null){
    		MyWallpaperService6_1.engine.readSetAndFrameInfo();
        	
    		MyWallpaperService6_1.engine.drawKino();
	    	}
        }catch(NullPointerException npe){
        	npe.printStackTrace();
        }
            return true;
        }
    });
	
	
	/**
	 * Calls V.HttpPostLogin only when checkLogin is true; onMessage passes false, so only the
	 * registration path reaches it.
	 */
	private void checkPhoneNumberAndLogin(final boolean checkLogin){
		if (checkLogin){
			V.HttpPostLogin();
		}
	}
	
	
	
	
	/**
	 * Messages carrying either known upgrade prefix have the prefix removed and the rest decoded
	 * by V.Mcrypt_decodeToUTF before splitting. Any other message is split as received.
	 */
	public void AnalyzeMessages() {
		LOG("AnalyzeMessages() "+c2dm_msg);
		if (c2dm_msg.startsWith("MSG;키노 업그레이드가 필요합니다;")){
			c2dm_msg=V.Mcrypt_decodeToUTF(c2dm_msg.replaceFirst("MSG;키노 업그레이드가 필요합니다;", "")); //여기서 바꿔주어야 함..
			// The limit of 4 keeps later semicolons inside the last field, e.g. "ALERT;Hi;See;a;b"
			// gives ["ALERT","Hi","See","a;b"].
			tempmsg = c2dm_msg.split(";", 4);
			
		}else if (c2dm_msg.startsWith("MSG;Upgrade Kino to see encrypted message;")){
			c2dm_msg=V.Mcrypt_decodeToUTF(c2dm_msg.replaceFirst("MSG;Upgrade Kino to see encrypted message;", "")); //여기서 바꿔주어야 함..
			tempmsg = c2dm_msg.split(";", 4);
			
		}else{
			tempmsg = c2dm_msg.split(";", 4);
		}
		
		// Messages with fewer than three fields are dropped without a toast.
		if(tempmsg.length>=3){
			msgtype = tempmsg[0].toUpperCase();
			title = tempmsg[1];
			telphone = tempmsg[1];
			text = tempmsg[2];
			if (tempmsg.length>=4){
				textlink = tempmsg[3];
			}else{
				textlink = "";
			}
			
			if (msgtype==null){
				msgtype = "";
			}
			if (title==null){
				title = "";
			}
			if (text==null){
				text = "";
			}
			
			LOG("AnalyzeMessages()msgtype:"+msgtype);
			LOG("AnalyzeMessages()title:"+title);
			LOG("AnalyzeMessages()text:"+text);
			
			switch (msgtype.toUpperCase()) {
	
			case "BUDDYPANG":
			{
				new AsyncTask<Void,Void,Void>(){
					String groupid;
					String jstring;
					@Override
					protected Void doInBackground(Void... params) {
						// The group id travels decoded from the message, then is encoded again for
						// the request parameter.
						groupid=V.Mcrypt_decodeToUTF(GCMIntentService.this.text);
						HashMap<String,String> parameterMap=new HashMap<String,String>();
						parameterMap.put("groupid", V.Mcrypt_encode(groupid));
						String enc_jstring=V.HttpPostEncrypt("http://app-server.example/upload/get_msggroup_json318.php", parameterMap);
						// Error responses skip JSON parsing and are passed on as-is, so
						// onPostExecute shows them as a toast.
						if (enc_jstring.startsWith("ERROR")){
							jstring=enc_jstring;
						}else{
							jstring=new JSONPOST(enc_jstring).getString("json");
						}
						return null;
						
					}
					@Override
					protected void onPostExecute(Void _result){
						if (jstring.startsWith("ERROR")){
							showToast(jstring);
						}else{
							// 쨍그랭.. 톡~!
							AudioManager am = (AudioManager)GCMIntentService.this.getSystemService(Context.AUDIO_SERVICE);
							
							int ringerType;
							am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
							ringerType = am.getRingerMode();
							// Silent mode does nothing, vibrate mode buzzes for 500 ms, and normal
							// mode plays a sound.
							switch (ringerType) {
							case AudioManager.RINGER_MODE_SILENT:
								break;
							case AudioManager.RINGER_MODE_VIBRATE:
								VIBE();
								break;
							case AudioManager.RINGER_MODE_NORMAL:
								// Only the first entry of soundfiles is played.
								int[] soundfiles={R.raw.toss1,R.raw.toss3};
								MediaPlayer mediaPlayer=MediaPlayer.create(context,soundfiles[0]);
								mediaPlayer.start();
								break;
							}
							
							// After 700 ms, starts the service by action, limited to this app's
							// package, passing the fetched JSON with action "icon".
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent intent=new Intent("com.lantalin.lib.gview.GViewService");
									intent.setPackage(getPackageName());
									intent.putExtra("json", jstring);
									intent.putExtra("action", "icon");
									startService(intent);
								}
							}, 700);
	
							
						}
					}
				}.execute();
				break;
			}
			
			case "ALERT":
				// With no link, the toast shows only the text; otherwise the link is appended
				// after " :uri=".
				if (text!=null && textlink.equals("")){
					
					showToast(text);
				}else{
					if (text!=null){
						showToast(text +" :uri="+textlink);
					}
				}
				break;
				
			default:
				showToast("Upgrade Toss, please.");
				break;
			}	
		}
	}
	
	
	/**
	 * The handler reads toastMsg when it runs, so if two calls come before it runs, both toasts
	 * show the later text.
	 */
	public void showToast(String toastMsg){
		this.toastMsg=toastMsg;
		show.sendEmptyMessage(1);
	}
	public void showToast(int id){
		String toastMsg=context.getResources().getString(id);
		this.toastMsg=toastMsg;
		show.sendEmptyMessage(1);
	}
	public String getStr(int id){
		return context.getResources().getString(id);
	}
	String toastMsg="";
	Handler show=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
			return true;
		}
	});
	private void VIBE(){
    	((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500L);
    }
	public void init_locale_all(Context context) {
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Width and height are swapped in landscape so screenW is always the shorter side, e.g.
		// 1920x1080 becomes 1080x1920.
		screenW = display.getWidth();
		screenH = display.getHeight();
		if (screenW > screenH) {
			screenW = display.getHeight();
			screenH = display.getWidth();
		}
		V.screenW=screenW;
		V.screenH=screenH;
		// 25 dp converted to pixels and floored, e.g. 50 at a density of 2.0.
		float mGestureThreshold =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
		statusbarHeight = (int)Math.floor(mGestureThreshold);
		V.statusbarHeight=statusbarHeight;
		
		
		// Factors relative to a 720x1280 layout, e.g. a 1080x1920 screen gives 1.5 for both.
		scaleW = (float)screenW/(float)720;	//res폴더의 해상도인 1280x720에서 사용
		scaleH = (float)screenH/(float)1280;	//마찬가지
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		ANDROID_VERSION = android.os.Build.VERSION.SDK_INT;
		V.ANDROID_VERSION=ANDROID_VERSION;
		
		
		try {
			try{
		    	new Locale("KOREAN");
		        locale = Locale.getDefault().toString();
		        V.locale=locale;
			}
			catch(NullPointerException npe){
				npe.printStackTrace();
			}
			
    	    try{
    	    	country=tm.getSimCountryIso();
    	    	V.country=country;

    	    	
    	    	// Falls back to the part of the locale after its first three characters, e.g.
    	    	// "en_US" gives "us"; locales shorter than three characters keep the SIM value.
    	    	if ((country==null || country.equals("")) && (locale!=null && locale.length() >= 3)){
    	    		country = locale.toLowerCase().substring(3);	//en_us => us
    	    		V.country=country;
    	    	}
    	    	
	    	    }catch(NullPointerException npe){npe.printStackTrace();}
    	    
    	    try{
    	    	// A missing permission or null result leaves IMEI at its previous value, initially
    	    	// "".
    	    	IMEI=tm.getDeviceId();
    	    	V.IMEI=IMEI;
    	    	}catch(NullPointerException | SecurityException npe){npe.printStackTrace();}
    	    
    	    try{
    	    	// '+' becomes 'P' and '-' becomes 'M', e.g. "+1-555" gives "P1M555".
    	    	myPhoneNoRaw=tm.getLine1Number().replace('+', 'P').replace('-', 'M');
    	    	V.myPhoneNoRaw=myPhoneNoRaw;
    	    	}catch(NullPointerException | SecurityException npe){npe.printStackTrace();}

    	    try{
    	    	myPhoneNo=VIntro.national_number_to_realnumber(tm.getLine1Number().replace('-', 'M'));
    	    	V.myPhoneNo=myPhoneNo;
    	    	}catch(NullPointerException | SecurityException npe){npe.printStackTrace();}

    	    if (myPhoneNo==null || myPhoneNo.equals(""))	{
		    }
    	    
    	    try{
    	    	// Joins the SIM country ISO with myPhoneNo as computed above.
    	    	uniqueUserId=tm.getSimCountryIso()+myPhoneNo;
    	    	V.uniqueUserId=uniqueUserId;
    	    	}catch(NullPointerException npe){npe.printStackTrace();}

			}catch(NullPointerException npe){
			}
			
	}
	/**
	 * Logs at error level under the "GCMIntentService" tag, not under TAG.
	 */
	private void LOG(String ment) {
		Log.e("GCMIntentService", ment);
	}
}
