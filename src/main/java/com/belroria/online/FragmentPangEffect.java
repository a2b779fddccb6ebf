/*
 * Builds an icon effect from content the user picks (a voice recording, music, a sticker, a
 * gallery image or a video), asks for recipients and a subject, then shows the effect as a GView.
 * On creation it posts to a menu URL; the reply fills menuJson, baseurl and the sender fields that
 * later steps read. Each click starts a fresh json and launches a picker with a request code, and
 * onActivityResult adds fields for that code and chains to the next activity, ending at
 * USER_ZAP_RETURN, where the json is rendered. The json survives fragment recreation as the
 * "jstring" entry of the saved state.
 */
package com.belroria.online;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.barobell.ChoiceMusicActivity;
import com.belroria.make.SelectGalleryAndReturnImagePath;
import com.belroria.make.SelectGalleryAndReturnVideoPath;
import com.belroria.make.VoiceRecorder;
import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.lazyadapter.ImageLoaderNet;
import com.belroria.util.networkbitmap.PostURL;
import com.belroria.util.networkbitmap.VLib;
import com.belroria.util.view.GalleryGridView;
import com.lantalin.lib.gview.GView;
import com.lantalin.lib.gview.GViewFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class FragmentPangEffect extends BaseFragment implements View.OnClickListener {

	View view;
	Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
	Activity activity;
	ImageLoaderNet imageLoader;
	GalleryGridView galleryGrid;
	/**
	 * Read once from the host activity in onAttach and passed as the "senderSelected" extra to
	 * UserZapReturn.
	 */
	String senderSelected = "";

	/**
	 * Effect description being built across several activity results; every click replaces it with
	 * an empty JSONPOST, so fields from an earlier effect never carry over.
	 */
	JSONPOST json;	
	GViewFactory factory;

	/**
	 * Stays null until the menu request succeeds; the music and voice clicks check it and show a
	 * retry toast instead of starting their activity.
	 */
	JSONPOST menuJson; 	
	String baseurl;

	/**
	 * Indexed by selectedPosition, and the same word is the key looked up in menuJson for the icon
	 * file. For example, a music click sets position 1, giving action "music". Stickers use index
	 * 2 and images index 3, so both send "image".
	 */
	String[] action_name = {
			"sound","music","image","image","video","callme"};

	int selectedPosition = 0;
	/**
	 * The three sender fields stay empty until the menu reply arrives; they are copied into json
	 * on every successful result, and senderBm is the fallback icon when no video thumbnail can be
	 * made.
	 */
	String senderId = "";
	String senderNick = "";
	String senderBm = "";
	/**
	 * Request codes in the 3000s return picked content, those in the 2000s return an icon image
	 * before a recording or music choice, and 4001 is the final recipient step.
	 */
	private final int EFFECT_RETURN = 3000;
	private final int SOUND_RETURN = 3001;
	private final int MUSIC_RETURN = 3002;
	private final int VIDEO_RETURN = 3003;
	private final int LINK_RETURN = 3004;
	private final int IMAGE_RETURN = 3005;
	private final int STICKER_RETURN = 3006;
	private final int SELECT_SOUND_RETURN = 2001;
	private final int SELECT_MUSIC_RETURN = 2002;
	private final int SELECT_CALLME_RETURN = 2003;
	private final int USER_ZAP_RETURN = 4001;
	
	GView heart;

	public FragmentPangEffect() {
	
	}

	/**
	 * onAttach runs before this, so activity is already set when onCreateFunc uses it. The view
	 * must be inflated before setClick looks up its buttons. A saved json is restored last, so a
	 * chain of picker activities can continue after the fragment is recreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_pang_effect_3r, container, false);		
		paint.setFilterBitmap(true);
		onCreateFunc();
		setClick();
		if ( savedInstanceState != null ) {
			String jstring = savedInstanceState.getString("jstring");
			// An empty string is what onSaveInstanceState writes when there was no json, so it is
			// treated like a missing value.
			if ( jstring != null && !jstring.equals("") ) {
				json = new JSONPOST(jstring);
			}
			LOG("onSaveInstanceState : json=" + jstring);
		}
		return view;
	}
	
	/**
	 * Writes an empty string rather than nothing when json is null; onCreateView reads that as
	 * nothing to restore.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);		
		if ( json != null ) {
			LOG("onSaveInstanceState : json=" + json.toString());
			outState.putString("jstring", json.toString());
		}
		else {
			outState.putString("jstring", "");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		try {
			mListener = (OnSendSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSenderSelectedListener");
		}
		//get senderStrings
		senderSelected = mListener.getSelected();
	}	


	/**
	 * from_id is the md5 of uniqueUserId, and imei is sent encoded only when IMEI is non-empty.
	 * The request runs asynchronously, and its reply is handled in PostOnline.onPostExecute, so
	 * menuJson may still be null when the first click arrives.
	 */
	protected void onCreateFunc () {
		selectedPosition = 0;
		imageLoader = new ImageLoaderNet(activity.getApplicationContext());
		init_locale_all(activity.getApplicationContext());
		String URL1 = "https://effects.example/effect/menu_3r.php";
		HashMap<String,String> hMap = new HashMap<String,String>();
		hMap.put("from_id", V.md5(uniqueUserId));
		if ( IMEI != null && !IMEI.equals("") ) {
			String imei = V.Mcrypt_encode(IMEI);
			hMap.put("imei", imei);				
		}
		new PostOnline(URL1,hMap).execute();
	}

	/**
	 * Each content type has an icon and a button that share one branch in onClick; the two select
	 * buttons lead to an icon picker first.
	 */
	private void setClick() {		
		view.findViewById(R.id.wallpaperIcon).setOnClickListener(this);
		view.findViewById(R.id.voiceIcon).setOnClickListener(this);
		view.findViewById(R.id.musicIcon).setOnClickListener(this);
		view.findViewById(R.id.stickerIcon).setOnClickListener(this);
		view.findViewById(R.id.imageIcon).setOnClickListener(this);
		view.findViewById(R.id.videoIcon).setOnClickListener(this);
		view.findViewById(R.id.wallpaperButton).setOnClickListener(this);
		view.findViewById(R.id.voiceButton).setOnClickListener(this);
		view.findViewById(R.id.musicButton).setOnClickListener(this);
		view.findViewById(R.id.stickerButton).setOnClickListener(this);
		view.findViewById(R.id.imageButton).setOnClickListener(this);
		view.findViewById(R.id.videoButton).setOnClickListener(this);
		view.findViewById(R.id.selectVoiceButton).setOnClickListener(this);
		view.findViewById(R.id.selectMusicButton).setOnClickListener(this);
	}


	//인터페이스 선언 
	public interface OnSendSelectedListener {
		/**
		 * Supplies the value stored in senderSelected.
		 */
		String getSelected();
	}
	OnSendSelectedListener mListener;  //변수선언
    @Override
	public void onClick(View v) {
		json = new JSONPOST("");
		String action;
		switch(v.getId()) {
		case R.id.wallpaperIcon :
		case R.id.wallpaperButton :
			START_ACTIVITY(TM_Home_3R.class);
			break;	
		case R.id.musicIcon : 
		case R.id.musicButton : 
			selectedPosition = 1;
			action = action_name[selectedPosition]; 
			json.putString("iconaction", action);
			if (menuJson == null) { showToast(R.string.Pleasetryagain); break; }
			json.putString("iconurl_0", baseurl + "/" + menuJson.getString(action_name[selectedPosition]));
			START_ACTIVITY_FOR_RESULT(ChoiceMusicActivity.class, MUSIC_RETURN);
			break;
		// Asks GeneralImageSelectorActivity for an icon image named "music"; SELECT_MUSIC_RETURN
		// then stores it as iconurl_0 and opens ChoiceMusicActivity.
		case R.id.selectMusicButton : 
			selectedPosition = 1;
			action = action_name[selectedPosition]; 
			json.putString("iconaction", action);
			HashMap<String,String> hm = new HashMap<String,String>();
			hm.put("name", "music");
			START_ACTIVITY_FOR_RESULT(GeneralImageSelectorActivity.class, hm, SELECT_MUSIC_RETURN);
			break;
		case R.id.imageIcon : 
		case R.id.imageButton : 
			selectedPosition = 3;
			action = action_name[selectedPosition]; 
			json.putString("iconaction", action);
			START_ACTIVITY_FOR_RESULT(SelectGalleryAndReturnImagePath.class, IMAGE_RETURN);
			break;
		case R.id.videoIcon : 
		case R.id.videoButton : 
			selectedPosition = 4;
			action = action_name[selectedPosition]; 
			json.putString("iconaction", action);
			START_ACTIVITY_FOR_RESULT(SelectGalleryAndReturnVideoPath.class, VIDEO_RETURN);
			break;
		case R.id.voiceIcon : 
		case R.id.voiceButton : 
			selectedPosition = 0;
			action = action_name[selectedPosition]; 
			json.putString("iconaction", action);
			if (menuJson == null) { showToast(R.string.Pleasetryagain); break; }
			json.putString("iconurl_0", baseurl + "/" + menuJson.getString(action_name[selectedPosition]));
			START_ACTIVITY_FOR_RESULT(VoiceRecorder.class, SOUND_RETURN);
			break;
		// Same two-step path as selectMusicButton, but the icon image comes first and
		// VoiceRecorder follows.
		case R.id.selectVoiceButton : 
			selectedPosition = 0;
			action = action_name[selectedPosition]; 
			json.putString("iconaction", action);
			HashMap<String,String> hm1 = new HashMap<String,String>();
			hm1.put("name", "voice");
			START_ACTIVITY_FOR_RESULT(GeneralImageSelectorActivity.class, hm1, SELECT_SOUND_RETURN);
			break;
		case R.id.stickerIcon : 
		case R.id.stickerButton : 
			selectedPosition = 2;
			action = action_name[selectedPosition]; 
			json.putString("iconaction", action);
			HashMap<String,String> hm2 = new HashMap<String,String>();
			hm2.put("name", "sticker");
			START_ACTIVITY_FOR_RESULT(GeneralImageSelectorActivity.class, hm2, STICKER_RETURN);
			break;

		}
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	if(resultCode == android.app.Activity.RESULT_OK){
    		if ( json == null ) {
    			showToast("json is null");
    			return;
    		}
    		json.putString("senderId", senderId);
    		json.putString("senderNick", senderNick);
    		json.putString("senderBm", senderBm);
    		switch(requestCode){
    		case SOUND_RETURN :
    			// Content branches set icontype, an iconcount of 1 and an icongravity of 3 before
    			// adding their own paths.
    			json.putString("icontype", "heart");
    			json.putInt("iconcount", 1);
    			json.putInt("icongravity", 3);
    			String soundPath = data.getExtras().getString("soundPath");	
    			json.putString("soundPath",soundPath);
    			HashMap<String,String> hm1 = new HashMap<String,String>();
    			hm1.put("senderSelected", senderSelected);
    			START_ACTIVITY_FOR_RESULT(UserZapReturn.class, hm1, this.USER_ZAP_RETURN);
    			break;
    		case MUSIC_RETURN :
    			json.putString("icontype", "heart");
    			json.putInt("iconcount", 1);
    			json.putInt("icongravity", 3);
    			json.putString("musicPath", data.getExtras().getString("musicPath"));
    			json.putString("musicTitle", data.getExtras().getString("musicTitle"));
    			json.putString("musicArtist", data.getExtras().getString("musicArtist"));
    			json.putString("musicAlbum", data.getExtras().getString("musicAlbum"));
    			json.putString("musicLid", data.getExtras().getString("musicLid"));
    			json.putString("musicIconUrl", data.getExtras().getString("musicIconUrl"));
    			HashMap<String,String> hm2 = new HashMap<String,String>();
    			hm2.put("senderSelected", senderSelected);
    			START_ACTIVITY_FOR_RESULT(UserZapReturn.class, hm2, USER_ZAP_RETURN);
    			break;
    		case VIDEO_RETURN :
    			json.putString("icontype", "video");
    			json.putInt("iconcount", 1);
    			json.putInt("icongravity", 3);
    			Bitmap bmThumbnail;
    			// A MINI_KIND thumbnail is written to TossDownload/videothumbnail.jpg in external
    			// storage. Each video overwrites the same file, and iconurl_0 points at that path
    			// even if the copy threw.
    			bmThumbnail = ThumbnailUtils.createVideoThumbnail(data.getExtras().getString("videoPath"), Thumbnails.MINI_KIND);
    			if ( bmThumbnail != null ) {				
    				File file = new File(Environment.getExternalStorageDirectory().getPath() + "/TossDownload");
					file.mkdir();
					try {
						VLib.copyBitmapToFile(bmThumbnail, Environment.getExternalStorageDirectory().getPath() + "/TossDownload/videothumbnail.jpg");
					} catch (IOException e) {
						e.printStackTrace();
					}
					json.putString("iconurl_0", Environment.getExternalStorageDirectory().getPath() + "/TossDownload/videothumbnail.jpg");
    			}
    			else {
    				// With no thumbnail, the sender's picture from the menu reply becomes the
    				// icon, drawn round because iconround is 1.
    				json.putString("iconurl_0", senderBm);
    				json.putInt("iconround", 1);
    			}
    			json.putString("videoPath",data.getExtras().getString("videoPath"));
    			json.putLong("videoSize", data.getExtras().getLong("videoSize"));
    			HashMap<String,String> hm3 = new HashMap<String,String>();
    			hm3.put("senderSelected", senderSelected);
    			START_ACTIVITY_FOR_RESULT(UserZapReturn.class, hm3, this.USER_ZAP_RETURN);
    			break;
    		case IMAGE_RETURN :
    			json.putString("icontype", "heart");
    			json.putInt("iconcount", 1);
    			json.putInt("icongravity", 3);
    			json.putString("iconurl_0",data.getExtras().getString("imagePath"));
    			json.putString("imagePath",data.getExtras().getString("imagePath"));
    			HashMap<String,String> hm4 = new HashMap<String,String>();
    			hm4.put("senderSelected", senderSelected);
    			START_ACTIVITY_FOR_RESULT(UserZapReturn.class, hm4, this.USER_ZAP_RETURN);
    			break;
    		// Stores the chosen image as the icon, then records voice; the recorder's SOUND_RETURN
    		// adds soundPath and moves on to recipient selection.
    		case SELECT_SOUND_RETURN :    				
    			json.putString("icontype", "heart");
    			json.putInt("iconcount", 1);
    			json.putInt("icongravity", 3);
    			json.putString("iconurl_0",data.getExtras().getString("imagePath"));
    			START_ACTIVITY_FOR_RESULT(VoiceRecorder.class, SOUND_RETURN);
    			break;
    		case SELECT_MUSIC_RETURN :    				
    			json.putString("icontype", "heart");
    			json.putInt("iconcount", 1);
    			json.putInt("icongravity", 3);
    			json.putString("iconurl_0",data.getExtras().getString("imagePath"));
    			START_ACTIVITY_FOR_RESULT(ChoiceMusicActivity.class, MUSIC_RETURN);
    			break;
    		case SELECT_CALLME_RETURN :    				
    			json.putString("icontype", "heart");
    			json.putInt("iconcount", 1);
    			json.putInt("icongravity", 3);
    			json.putString("iconurl_0",data.getExtras().getString("imagePath"));
    			// myPhoneNo is not set anywhere in this class.
    			json.putString("phoneNumber",myPhoneNo);
    			HashMap<String,String> hm5 = new HashMap<String,String>();
    			hm5.put("senderSelected", senderSelected);
    			START_ACTIVITY_FOR_RESULT(UserZapReturn.class, this.USER_ZAP_RETURN);
    			break;
			case STICKER_RETURN : 
				json.putString("icontype", "heart");
    			json.putInt("iconcount", 1);
    			json.putInt("icongravity", 3);
    			json.putString("iconurl_0",data.getExtras().getString("imagePath"));
    			json.putString("imagePath",data.getExtras().getString("imagePath"));
    			HashMap<String,String> hm6 = new HashMap<String,String>();
    			hm6.put("senderSelected", senderSelected);
    			START_ACTIVITY_FOR_RESULT(UserZapReturn.class, hm6, this.USER_ZAP_RETURN);
    			break;
    		case USER_ZAP_RETURN : 
    			// Both extras come from UserZapReturn and are copied into json before it is
    			// serialized for the GView.
    			String subject = data.getExtras().getString("subject");
    			String userSelected = data.getExtras().getString("userSelected");
    			showToast(R.string.tossupicon);
    			json.putInt("sendingMode", 1);
    			json.putString("subject", subject);
    			json.putString("userSelected", userSelected);
    			// The text is prefixed with the sender nick when one is known. For example, nick
    			// "Ann" and subject "Hi" give "[Ann] Hi"; an empty nick gives just "Hi".
    			String gViewText = "";
				if ( senderNick != null && !senderNick.equals("") ) {
					gViewText = "["+senderNick+"] ";
				}
				gViewText += subject;
				// A new factory is made for each effect, and the GView is built from the finished
				// json string with the type "icon".
				factory = new GViewFactory(activity);
				heart = factory.createGView(json.toString(), "icon");	
				heart.setGViewText(gViewText);
				heart.show();
    			break;
    		}

    	}

    }

	protected class PostOnline extends PostURL {

		public PostOnline(String url, HashMap<String, String> hMap) {
			super(url, hMap);
		}

		@Override
		synchronized protected void onPostExecute(String _result) {
			if ( _result.contains("ERROR;NETWORK") ) {
				showToast(R.string.Pleasetryagain);
			}
			else if ( _result.contains("ERROR;") ) {
				showToast(R.string.LastrecordfromServer);
			}
			else {
				menuJson = new JSONPOST(_result);
				baseurl = menuJson.getString("baseurl");	
				senderId = menuJson.getString("senderid");
				senderNick = menuJson.getString("sendernick");
				senderBm = menuJson.getString("senderbm");
			}	
		}
	}	

}
