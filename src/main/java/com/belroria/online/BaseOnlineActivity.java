/*
 * Backs screens that show one shared online item, keyed by groupId. onCreate first runs
 * init_locale_all, which fills static screen, locale and phone identity fields; every later
 * request signs itself with V.md5(uniqueUserId) and, when present, an encoded IMEI. Clicks on the
 * comment, heart, report and send views start background requests, and their results come back on
 * the UI thread to update the heart icon, the report label or the editor2 comment list. The owner
 * flag set by setReport decides whether the report control reports the item or deletes it. The
 * class also launches other activities with string extras and, before leaving, asks the user to
 * make this app the live wallpaper.
 */
package com.belroria.online;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.mywallpaper.VIntro;
import com.belroria.mywallpaper.VNet;
import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.networkbitmap.PostAsync;
import com.belroria.util.networkbitmap.PostURL;
import com.belroria.util.networkbitmap.VLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class BaseOnlineActivity extends Activity implements View.OnClickListener {
	/**
	 * SIM country ISO code, or when the SIM gives none, the part of the locale string after its
	 * fourth character.
	 */
	protected static String country;
	protected static String locale;
	private final String	TAG			= "TOSS-BaseOnlineActivity";
	/**
	 * Portrait defaults that init_locale_all overwrites, with width always the shorter side.
	 */
	protected static int screenW = 720;
	protected static int screenH = 1280;
	/**
	 * Ratio of the real width to a 720-pixel reference width, so a 1080-wide screen gives 1.5;
	 * scaleH does the same against 1280.
	 */
	protected static float scaleW;
	protected static float scaleH;
	/**
	 * Replaced in init_locale_all by 25dp converted to whole pixels.
	 */
	protected static int statusbarHeight = 50;
	protected boolean isReplyRefresh = false;
	protected int jpgno = 1;
	protected int jpgnoCopyThumbAni = 0;
	protected String CopyThumbAniDir = "";
	protected int totalno = 50;
	protected final int INTERVAL_50 = 50;
	protected final int INTERVAL_0 = 0;
	protected int timer_interval = 100;
	protected int timer_intervalCopyThumbAni = 10;
	
	protected static String myPhoneNoRaw;	
	protected static String myPhoneNo;	
	/**
	 * SIM country ISO followed by myPhoneNo; it is only sent hashed through V.md5, as from_id.
	 */
	protected static String uniqueUserId;
	/**
	 * Stays empty when the device id can't be read, and requests add the "imei" field only when it
	 * is non-empty.
	 */
	protected static String IMEI = "";
	public JSONPOST j;
	/**
	 * Raw response text shared by refreshReply and httpSetLike, so whichever finishes last
	 * overwrites it.
	 */
	public String comments;
	protected Button t_sendtome, t_sendto_intent;
	Button t_sendreport, t_writecomment;
	
	protected static int ANDROID_VERSION;
	protected  ImageView iv = null;
	
	/**
	 * Details of the displayed item; groupId is the key every request sends as "g".
	 */
	protected String senderId="", senderNick = "", senderBm="", title = "", tag = "",  thumb = "";
	protected String groupId = "", clip="", clipName="", otherid = "", dateTime="", userId="";
	protected String downCount = "", likeCount = "", pangCount = "", heartOnOff="";
	protected AlertDialog.Builder deleteWebAlert = null;
	protected AlertDialog.Builder reportWebAlert = null;
	/**
	 * Current heart state; onClick asks the server for the opposite value.
	 */
	protected boolean like = false;
	/**
	 * True makes the report control delete the item instead of reporting it.
	 */
	protected boolean owner = false;
	protected String msgAddr = "";
	protected String titleText1;
	protected boolean stop_ani = true;
	protected boolean stop_ani_CopyThumbAni = true;
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Must run before any click handler, since the requests read the static identity fields it
		// sets.
		init_locale_all(this);
	}
	
	public void init_locale_all(Context context) {
		Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
		screenW = display.getWidth();
		screenH= display.getHeight();
		
		// Swaps width and height without a temporary when the display is landscape: 1280x720 gives
		// W=2000, H=2000-720=1280, then W=2000-1280=720.
		if(screenW > screenH) {
			screenW += screenH;
			screenH = screenW - screenH;
			screenW = screenW - screenH;
		}
		// 25dp in pixels for the current density, e.g. 75.0 at density 3.0, floored on the next
		// line.
		float mGestureThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,25, context.getResources().getDisplayMetrics());
		statusbarHeight = (int) Math.floor(mGestureThreshold);
		scaleW = ((float) screenW)/720.0f;
		scaleH = ((float) screenH)/1280.0f;
		
		// locale country
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// set ANDROID_VERSION
			ANDROID_VERSION = android.os.Build.VERSION.SDK_INT;

		// set locale
			try {
				final Locale KOREAN = new Locale("KOREAN");
				// Locale.toString gives forms such as "en_US", which the country fallback below
				// slices.
				locale = Locale.getDefault().toString();
			}catch(NullPointerException e) {
				// If printing the trace also throws, the method returns here and the country and
				// phone fields keep their earlier values.
				try{
					e.printStackTrace();
				}catch(NullPointerException e2) {
					return;
				}
			}
		
			// set country
			try {
				country = tm.getSimCountryIso();
				// The length check keeps substring(3) from throwing: "en_US" lowercases to "en_us"
				// and yields "us", while a three-character locale yields "".
				if((country == null || country.equals("")) && (locale!=null && !locale.equals("") && locale.length() >= 3)) {
					country = locale.toLowerCase().substring(3);
				}
			}catch(NullPointerException e) {
				e.printStackTrace();
			}
			
			try {
				// getDeviceId throws SecurityException without the phone permission; IMEI then
				// keeps its previous value.
				IMEI = tm.getDeviceId();
			}catch(NullPointerException | SecurityException e) {
				e.printStackTrace();
			}
			
			// set myPhoneNoRaw
			try {
				// Replaces '+' with 'P' and '-' with 'M', so "+82-10" becomes "P82M10".
				myPhoneNoRaw = tm.getLine1Number().replace('+', 'P').replace('-', 'M');
			}catch(NullPointerException | SecurityException e) {
				e.printStackTrace();
			}
			
			// set myPhoneNo
			try {
				// Only '-' is replaced here before VIntro converts the national number; a missing
				// line number throws NullPointerException and leaves myPhoneNo unchanged.
				myPhoneNo = VIntro.national_number_to_realnumber(tm.getLine1Number().replace('-', 'M'));
			}catch(NullPointerException | SecurityException e) {
				e.printStackTrace();
			}
			
			// set uniqueUserId
			try {
				// String concatenation turns a null myPhoneNo into the text "null", so "kr" with
				// no number gives "krnull".
				uniqueUserId = tm.getSimCountryIso() + myPhoneNo;
			}catch(NullPointerException e) {
				e.printStackTrace();
			}
			
	}	
	
	/**
	 * Shows a single-choice reason dialog, with the choice held in the selected field because the
	 * anonymous listeners must write it; OK then posts the report on a background task.
	 */
	protected void reportOnlineKino(Context context) {		
		// No reason is chosen yet in this dialog.
		selected = -1;
		AlertDialog.Builder builder = new AlertDialog.Builder(context) ;
		String[] items = getResources().getStringArray(R.array.report_items);	
		// Matched to R.array.report_items by index, so the position picked in the dialog chooses
		// the text sent as "msg"; both arrays need the same order and length.
		final String[] reportmsg = new String[] {"음란물","폭력물 또는 혐오감을 주는 콘텐츠", "공격적이거나 가학적인 콘텐츠", "유해하거나 위험한 행위에 대한 콘텐츠", "아동학대", "스팸", "권리침해"};
		// Checked item -1 opens the list with nothing preselected.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int which) { 
	            selected = which;
	         } } );
		builder.setPositiveButton(R.string.OkText, new DialogInterface.OnClickListener() { 
         public void onClick(DialogInterface dialog, int no) { 
         	
         	new AsyncTask<Void, Void, Void>() {
         		protected void onPreExecute() {
         			// Runs on the UI thread; with no choice the task still executes, but both
         			// later steps skip their work.
         			if(selected<0) {
         				showToast(R.string.reportselect);
         			}
         			super.onPreExecute();
        		}
         		@Override
         		protected Void doInBackground(Void... params) {
         			if(selected>=0) {
	         			HashMap<String, String> hMap = new HashMap<String, String>();
	         			hMap.put("from_id", V.md5(uniqueUserId));
	     	    	    if(IMEI!=null && !IMEI.equals("")) {
	     	    	    	String imei = V.Mcrypt_encode(IMEI);
	     	    	    	hMap.put("imei", imei);
	     	    	    }
	         			hMap.put("g", groupId);
	     	    	    hMap.put("msg", reportmsg[selected]);
	     	    	    // The response is not read, so the success toast below shows whatever the
	     	    	    // server answered.
	     	    	    new PostURL("http://app.example/log/report_to_admin318.php", hMap).execute();
         			}
         			return null;
	    	    }
	    	    protected void onPostExecute(Void result) {
	    	    	if(selected>=0) {
	    	    		showToast(R.string.reportedok);    	    	    		
	    	    	}
	    	    	super.onPostExecute(result);
	    	    }
	    	    }.execute();
         }
     } ).setNegativeButton(R.string.cancelText, new DialogInterface.OnClickListener() { 
         @Override 
         public void onClick(DialogInterface dialog, int which) { 
            // Cancel only closes the dialog; nothing is sent.
            return; 
         } }); 

       AlertDialog alert = builder.create(); 
       alert.show(); 	
	}
	
	/**
	 * Asks for confirmation, then on OK logs an ADMIN_DELETE event and asks the server to delete
	 * the group, all off the UI thread.
	 */
	protected void deleteOnlineKino(Context context) {
		getResources();
		deleteWebAlert = new AlertDialog.Builder(context)
        .setMessage(R.string.DeletethisKino)
        .setPositiveButton(R.string.OkText, new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int no) { 
            	new AsyncTask<Void, Void, Void>() {
            		String response;
            		protected void onPreExecute() {
            			super.onPreExecute();
           		}
            		@Override
            		protected Void doInBackground(Void... params) {            			
            			// The log line carries the hashed user id, the group and the URL-encoded
            			// phone number, where ""+myPhoneNo turns null into "null".
            			V.HttpGetIMEI(V.logURL +"id="+ V.md5(uniqueUserId)+ "&type=ADMIN_DELETE&g=" + groupId+"&msg="+V.URLEncode(""+myPhoneNo));
            			// Any response that is null or contains "ERROR" counts as a failed delete.
            			response= VNet.HttpDeleteGroupId("http://app.example/upload/share_deletegroupid_admin318.php","delete", "", "", groupId);
   	    	    		if(response!=null && !response.contains("ERROR")) {
   	    	    			// Set only on success, so code that reads V.isMyKino_upload sees a
   	    	    			// change.
   	    	    			V.isMyKino_upload = true;
   	    	    		}
   	    	    		
   	    	    	return null;
   	    	    }
   	    	    protected void onPostExecute(Void result) {
   	    	    	if(response!=null && !response.contains("ERROR")) {
   	    	    		// successfully deleted
   	    	    		showToast(response);
   	    	    	}
   	    	    	super.onPostExecute(result);
   	    	    	// The screen closes whether or not the delete succeeded.
   	    	    	finish();
   	    	    }
   	    	    }.execute();            	
            }
        })
        .setNegativeButton(R.string.cancelText, new DialogInterface.OnClickListener() { 
            @Override 
            public void onClick(DialogInterface dialog, int which) { 
               return;
            }
        }); 
		deleteWebAlert.show();
	}
	
	public void sendKinoToMeFromWeb() {
		// Opens OnlineKinoSelectScreenNo with the current groupId as the "groupId" extra.
		START_ACTIVITY(OnlineKinoSelectScreenNo.class,"groupId",groupId);
	}
	
	/**
	 * Fetches the item's comments in the background into comments, then on the UI thread hides the
	 * progress bar and rebuilds the editor2 list from the parsed reply.
	 */
	protected void refreshReply(final Activity activity){
		new PostAsync() {
    	    @Override
    	    protected Void doInBackground(Void... param) {
    	    	
        		HashMap<String, String> hm = new HashMap<String, String>();
        		// Same request fields as httpSetLike: translate flag, group, hashed user and, when
        		// known, the encoded IMEI.
        		hm.put("translate","de");
        		hm.put("g",""+groupId);
        		hm.put("from_id", V.md5(uniqueUserId));
        		if(IMEI!=null && !IMEI.equals("")) {
        			String encodedImei = V.Mcrypt_encode(IMEI);
        			hm.put("imei", encodedImei);
        		}
    	    	comments = V.HttpPostEncrypt("http://app.example/upload/share_view_reply3r2_translate.php", hm);

    	        return null;
    	    }

    	    @Override
    	    protected void onPostExecute(Void result) {

    	        super.onPostExecute(result);
            	try {
            		((ProgressBar)findViewById(R.id.progressBar1)).setVisibility(View.INVISIBLE);
            		j = new JSONPOST(comments);
            		// comment_count bounds the loop, and each field is read at index i from
            		// parallel arrays in the reply.
            		final int count1 = j.getInt("comment_count");
            		// Clearing first makes a refresh replace the list instead of appending to it.
            		showTalkClear(activity);
            		for(int i=0; i< count1; i++) {
            			// Every row is left-aligned; the nickname is URL-decoded and followed by a
            			// space and R.string.nim.
            			showTalk(activity, Gravity.LEFT, j.getString("comment_text",i),
                   			 V.URLDecode(j.getString("comment_nickname",i)+" "+getStr(R.string.nim)),
                   			 j.getString("comment_datetime",i), j.getString("bm", i), j.getString("comment_user_id",i));
            		}
            	} catch(NullPointerException e) {
            		// Rendering stops at the first NullPointerException, and rows already added
            		// stay on screen.
            		e.printStackTrace();
            	}
    	    }
    	}.execute();
	}
	
	/**
	 * Empties the activity's editor2 container; a missing container only prints a trace.
	 */
	protected void showTalkClear(Activity activity){
		LinearLayout layout = (LinearLayout)activity.findViewById(R.id.editor2);
        try{
    		layout.removeAllViews();
    	} catch(NullPointerException e) {
    		e.printStackTrace();
    	}
	}
	
	/**
	 * Inflates one profile_mini_comment row, fills nickname, time and text, loads bm into the
	 * rounded avatar, and appends the row to editor2.
	 */
	protected void showTalk(Activity activity, int gravity, final String aMsg,
	    			String nickName, String timeString, String bm, final String userId) {
        LinearLayout layout = (LinearLayout)activity.findViewById(R.id.editor2);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        View talkLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.profile_mini_comment, null);
        
        TextView nicknameView = (TextView) talkLayout.findViewById(R.id.nickname);
      
        TextView timeView = (TextView) talkLayout.findViewById(R.id.time);
        ImageView profile_image = (ImageView) talkLayout.findViewById(R.id.profile_image);
        // The avatar load starts before the row is attached to the list.
        VLib.HttpBitmapToRoundedImageView(this, bm, profile_image, false);
        if (gravity == Gravity.LEFT) {
        	nicknameView.setGravity(Gravity.LEFT);
            // Only LEFT gets a 6-pixel left margin; RIGHT and CENTER only align the nickname text.
            p.leftMargin = 6;
        }
        else if (gravity == Gravity.RIGHT) {
        	nicknameView.setGravity(Gravity.RIGHT);
        }
        else if (gravity == Gravity.CENTER) {
        	nicknameView.setGravity(Gravity.CENTER);
        }

        nicknameView.setText(nickName);
        timeView.setText(timeString);

        // The same params object is used for the nickname and for the whole row passed to addView.
        nicknameView.setLayoutParams(p);
        TextView MsgView = (TextView) talkLayout.findViewById(R.id.comment);
        MsgView.setText(aMsg);

        try{
        layout.addView(talkLayout, p);
        } catch(NullPointerException e) {
        	e.printStackTrace();
        	// Without editor2 the row is dropped and no click listeners are attached.
        	return;
        }
        profile_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the profile of the comment's author from the captured userId parameter,
				// not the userId field.
				START_ACTIVITY(TM_Profile_3R.class, "userId", userId);
			}
        });
        nicknameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
        });
    }
	
	/**
	 * Builds the same comment row as showTalk, but with no avatar image and no click handling.
	 */
	protected void showTalk_Old(Activity activity, int gravity, String aMsg,
    			float rate, String nickName, String timeString) {
        LinearLayout layout = (LinearLayout)activity.findViewById(R.id.editor2);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        View talkLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.profile_mini_comment, null);
        
        TextView nicknameView = (TextView) talkLayout.findViewById(R.id.nickname);
      
        TextView timeView = (TextView) talkLayout.findViewById(R.id.time);
        
        if (gravity == Gravity.LEFT) {
        	nicknameView.setGravity(Gravity.LEFT);
            p.leftMargin = 6;
        }
        else if (gravity == Gravity.RIGHT) {
        	nicknameView.setGravity(Gravity.RIGHT);
        }
        else if (gravity == Gravity.CENTER) {
        	nicknameView.setGravity(Gravity.CENTER);
        }

        nicknameView.setText(nickName);
        timeView.setText(timeString);

        nicknameView.setLayoutParams(p);
        TextView MsgView = (TextView) talkLayout.findViewById(R.id.comment);
        MsgView.setText(aMsg);

        try{
        layout.addView(talkLayout, p);
        } catch(NullPointerException e) {
        	e.printStackTrace();
        }
    }
	
	/**
	 * The groupId parameter shadows the field of the same name. Posts the reply, and when it
	 * completes sets isReplyRefresh, hides the keyboard and calls onResume() directly so the
	 * resume logic runs again.
	 */
	protected void writeComment(Context context, final EditText editText, final String groupId, String reply) {
		HashMap<String, String> hMap = new HashMap<String, String>();
		hMap.put("from_id", V.md5(uniqueUserId));
	    if(IMEI!=null && !IMEI.equals("")) {
	    	String imei = V.Mcrypt_encode(IMEI);
	    	hMap.put("imei", imei);
	    }
		hMap.put("g", groupId);
	    hMap.put("reply", reply);
	    new PostURL("http://app.example/upload/share_reply318.php", hMap) {
	    	@Override
	    	protected void onPostExecute(String result) {
	    		super.onPostExecute(result);
	    		JSONPOST json = new JSONPOST(jString);
		    	isReplyRefresh = true;	    		
		    	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		    	// Uses the edit box's window token, so the field passed in must still be attached.
		    	imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		    	onResume();
	    }
	    }.execute();
	    return;		
	}
	
	/**
	 * Sends the requested state as "1" or "0"; the icon then follows the server's log_like value,
	 * not the value requested.
	 */
	protected void httpSetLike(final boolean like) {
    	new PostAsync() {
    	    @Override
    	    protected Void doInBackground(Void... param) {
    	    	
        		HashMap<String, String> hm = new HashMap<String, String>();
        		hm.put("translate","de");
        		hm.put("g",""+groupId);
        		hm.put("from_id", V.md5(uniqueUserId));
        		if(IMEI!=null && !IMEI.equals("")) {
        			String encodedImei = V.Mcrypt_encode(IMEI);
        			hm.put("imei", encodedImei);
        		}
        		hm.put("like",like==true?"1":"0");
    	    	comments = V.HttpPostEncrypt("http://app.example/upload/log_like.php", hm);

    	        return null;
    	    }

    	    @Override
    	    protected void onPostExecute(Void result) {

    	        super.onPostExecute(result);
            	try {
            		final JSONPOST json = new JSONPOST(comments);
            		// Any value other than "1" turns the heart off.
            		boolean like = json.getString("log_like").equals("1")?true:false;
            		setLike(like);
            		
            	} catch(NullPointerException e) {
            		e.printStackTrace();
            	}
    	    }
    	}.execute();
    }
	
	/**
	 * Stores the state and swaps the heart drawable; onClick reads like to request the opposite.
	 */
	protected void setLike(boolean _like) {
		like = _like;
		if(like)
		 ((ImageView)findViewById(R.id.heart)).setImageResource(R.drawable.heart_on);
		else
		 ((ImageView)findViewById(R.id.heart)).setImageResource(R.drawable.heart_off);
	}
	
	/**
	 * Labels the report view "delete" for the owner and "report" otherwise, matching the dialog
	 * that onClick opens.
	 */
	protected void setReport(boolean _owner) {
		owner = _owner;
		if(owner)
		 ((TextView)findViewById(R.id.report)).setText(R.string.dodelete);
		else
		 ((TextView)findViewById(R.id.report)).setText(R.string.doreport);
	}
	
	
	@Override
	public void onClick(View v) {
		// Routes clicks by view id; ids not listed do nothing.
		switch(v.getId()) {
			case R.id.send_comment:
				{
			  	    final EditText editText = (EditText)findViewById(R.id.commentEditText);
			  	    String reply = editText.getText().toString();
			  	    // Empty text only shows a prompt; nothing is posted.
			  	    if(reply!=null && !reply.equals("")) {
			  	    	// The box is cleared as soon as the request starts, not when it finishes.
			  	    	writeComment(this, editText, groupId, reply);
			  	  	    ((EditText)findViewById(R.id.commentEditText)).setText("");
			  	    }
			  	    else
			  	    	showToast(R.string.entercomment);
			  	    break;
			  	    }
			case R.id.profileImageView1:
				START_ACTIVITY(TM_Profile_3R.class, "userId", userId);
		  	    break;			
            case R.id.heart:
                // For example like false sends true, and the reply then sets the final icon.
                httpSetLike(like==true?false:true);
                break;
            case R.id.report: 
            { 
				// Both stop flags are set true before either dialog opens.
				stop_ani = true;
				stop_ani_CopyThumbAni = true;            	
				if(owner) {
					deleteOnlineKino(this);
				}
				else {
            		reportOnlineKino(this);
				}
				break;
            }           
            case R.id.sendtome: {
				sendKinoToMeFromWeb();
	        	break;
            }
		}
	}
	
	/** Keeps the chosen recipients ("id1;id2;") first among the five recent ones that the pickers show. */
	protected void saveRecentPang(String userSelected) {
		SharedPreferences prefs = getSharedPreferences("mywallpaper", MODE_MULTI_PROCESS);
		java.util.LinkedHashSet<String> recent = new java.util.LinkedHashSet<String>();
		// New ids come before the stored ones; LinkedHashSet drops repeats, keeps first positions
		// and stops at five. "b;c" with stored "a;b;d;e;f;" splits into b,c,a,b,d,e,f and saves
		// "b;c;a;d;e;". The isEmpty check drops the blank produced by ";;".
		for (String id : (userSelected + ";" + prefs.getString("recentPang", "")).split(";"))
			if (!id.isEmpty() && recent.size() < 5)
				recent.add(id);
		StringBuilder ids = new StringBuilder();
		for (String id : recent)
			ids.append(id).append(';');
		// commit writes synchronously, so the list is stored before this method returns.
		prefs.edit().putString("recentPang", ids.toString()).commit();
	}

    /**
     * Posts to the UI thread, so background tasks can call it.
     */
    public void showToast(final String message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	 Toast.makeText(getApplicationContext(),
                         message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToast(final int rid) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// The resource is resolved inside run, on the UI thread.
            	String a = BaseOnlineActivity.this.getResources().getString(rid);
                Toast.makeText(getApplicationContext(),
                		a, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    public String getStr(int rid) {
        return getResources().getString(rid);
    }
    
    /**
     * The pixel value is truncated, so 10dp at density 2.75 gives 27.
     */
    protected int dipToInt(final float number)
    {
    	return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
    			  number, getBaseContext().getResources().getDisplayMetrics());
    }
    public void START_ACTIVITY(final Class<?> cls) {
    	// Intents are built on the application context.
    	Intent intent = new Intent(getApplicationContext(), cls);
        startActivity(intent);
    }
    
    public void START_ACTIVITY(final Class<?> cls, final String key, final String value) {
    	Intent intent = new Intent(getApplicationContext(), cls);
    	intent.putExtra(key, value);
        startActivity(intent);
    }
    
    /**
     * Copies every map entry into a string extra; an empty map starts the activity with no extras.
     */
    public void START_ACTIVITY(final Class<?> cls, final HashMap<String, String> hm) {
        Intent intent = new Intent(getApplicationContext(), cls);
        Set<String> hmSet = hm.keySet();
    	Iterator<String> iter = hmSet.iterator();
    	while ( iter.hasNext() ) {
    	    String key = iter.next();
    	    String value = hm.get(key);
    	    intent.putExtra(key, value);
        }
        startActivity(intent);
    }

    /**
     * Same extra copying as START_ACTIVITY, but the result returns to onActivityResult under
     * requestCode.
     */
    public void START_ACTIVITY_FOR_RESULT(final Class<?> cls, final HashMap<String, String> hm,final int requestCode) {
        Intent intent = new Intent(getApplicationContext(), cls);
        Set<String> hmSet = hm.keySet();
    	Iterator<String> iter = hmSet.iterator();
    	while ( iter.hasNext() ) {
    	    String key = iter.next();
    	    String value = hm.get(key);
    	    intent.putExtra(key, value);
        }
        startActivityForResult(intent, requestCode);
    }

    public void START_ACTIVITY_FOR_RESULT(final Class<?> cls,final int requestCode) {
        Intent intent = new Intent(getApplicationContext(), cls);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Request code constant for the screen-number picker.
     */
    final int SELECT_SCREEN_NO = 20;
    /**
     * Index of the chosen report reason; -1 means none.
     */
    int selected = -1;
	/**
	 * Empty body, so results such as request 101 from the wallpaper preview are dropped unless a
	 * subclass overrides this.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * Vibrates for time milliseconds.
	 */
	public void VIBE(long time) {
    	Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibe.vibrate(time);
    }
	
	public void LOG(String log) {
    	// Logs at error level under TAG.
    	Log.e(TAG, log);
    }

    /**
     * Order matters: "&" becomes "%26" before "%" is escaped, so "a&b" ends as "a\%26b". Backslash
     * itself is never escaped, so escapes added by earlier steps stay as they are.
     */
    public String replaceJsonQuotes(String str) {
        return str
        		.replace("\"", "\\\"")
        		.replace("'", "\\'")
        		.replace("}", "\\}")
        		.replace("&", "%26")
        		.replace("*", "\\*")
        		.replace(";", "\\;")
        		.replace(",", "\\,")
        		.replace("?", "\\?")
        		.replace("+", "\\+")
        		.replace("%", "\\%")
        		.replace("(", "\\(")
        		.replace(")", "\\)")
        		.replace("[", "\\[")
        		.replace("]", "\\]")
        		.replace("`", "\\`");
    }

	@SuppressLint("ServiceCast")
	private boolean foundKinoIsLiveWallpaper() {
    	WallpaperManager wp = (WallpaperManager)getApplicationContext().getSystemService(Context.WALLPAPER_SERVICE);
    	WallpaperInfo winfo = wp.getWallpaperInfo();
    	String pack="";
    	if(winfo!=null)
    		pack = winfo.getPackageName();
    	
    	// whether the current live wallpaper is this app's
    	if(pack.equals(V.AppPackageName)) 		
    		return true;
    	else
    		return false;
    }

	@SuppressLint("ServiceCast")
	protected void saveBeforeFinish() {
		if(ANDROID_VERSION >= 16) {
			saveBeforeFinish_API16();
		}else {
				saveBeforeFinish_API8();			
		}
	}
	
	@SuppressLint("ServiceCast")
	protected void saveBeforeFinish_API8() {

		WriteWallPrefer(); 

		V.mAnimatedThumbDownFlag = 0;
		V.lowBattery = false;
    	
    	WallpaperManager wp = (WallpaperManager)getSystemService(Context.WALLPAPER_SERVICE);
    	WallpaperInfo winfo = wp.getWallpaperInfo();
    	String pack="";
    	if(winfo!=null)
    		pack = winfo.getPackageName();
    	
    	if(pack == null || pack.equals("") ) {
        	Intent intent2 = new Intent();
        	intent2.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        	startActivity(intent2);
        	
    	    showToast(R.string.PleaseselectToss8);
    	    // Returns early so the chooser and toast are not shown twice.
    	    return;
    	}
    	
    	// found right MyWallpaper or not
		if(!pack.equals(V.AppPackageName)) {
	    	Intent intent2 = new Intent();
	    	  intent2.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
	    	  startActivity(intent2);
	    	  showToast(R.string.PleaseselectToss8);
	    	}
    }
	
	@SuppressLint("ServiceCast")
	protected void saveBeforeFinish_API16() {
		WriteWallPrefer(); 
		
		V.mAnimatedThumbDownFlag = 0;
		V.lowBattery = false;
  	
	  	WallpaperManager wp = (WallpaperManager)getSystemService(Context.WALLPAPER_SERVICE);
	  	WallpaperInfo winfo = wp.getWallpaperInfo();
	  	String pack="";
	  	if(winfo!=null)
	  		pack = winfo.getPackageName();

	  	if(pack == null || pack.equals("") ) {
		  	// The service class name is built from the runtime package name plus
		  	// ".MyWallpaperService6_1".
		  	ComponentName component = new ComponentName(getPackageName(), getPackageName()+".MyWallpaperService6_1");
		  	Intent intent2 = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent2.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
			startActivityForResult(intent2,101);
	    	
		  	showToast(R.string.PleaseselectToss16);		
	  		return;
	  	}
	  	
	  	// found right MyWallpaper or not
		if(!pack.equals(V.AppPackageName) ) {
		  	ComponentName component = new ComponentName(getPackageName(), getPackageName()+".MyWallpaperService6_1");
		  	Intent intent2 = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent2.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
			startActivityForResult(intent2,101);
		  	showToast(R.string.PleaseselectToss16);		
		}		
	}

	/**
	 * Runs only when V.bgColorType is non-zero; otherwise it only shows a quit-without-saving
	 * toast.
	 */
	void WriteWallPrefer() {
	    try {
	    	if (V.bgColorType != 0) { 		   
	    	
		    	SharedPreferences prefs = this.getSharedPreferences("mywallpaper", MODE_MULTI_PROCESS);
			    SharedPreferences.Editor editor = prefs.edit();
			    
			    // Keys are the number followed by "ischanged", from "7ischanged" down to
			    // "1ischanged", all set to 1 in one commit.
			    for(int i=7;i>=1;i--) {
				    // set ischanged flag = 1
				    editor.putInt(i+"ischanged",1);
				    LOG("TM_Home_3R , WriteWallPrefer() , ischanged=1");
			    }
			    
			    // Apply the edits!
			    editor.commit();			    
			    // Set only after the commit, so the flag never runs ahead of the stored
			    // preferences.
			    V.WallpaperUpdated = 1;
	    	}
	    	else {
	    		// just finish without saving data
	    		showToast(R.string.QuitwithoutsavingData);
	    	}
	    	
	    }catch(NullPointerException e) {
	    	e.printStackTrace();
	    }
	}

}
