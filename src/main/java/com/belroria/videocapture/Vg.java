/*
 * Holds process-wide state as public static fields that any class reads and writes: media type
 * codes, device and user info, download positions, volume, screen defaults, media player and view
 * references, storage paths, and call and SMS flags. It has no methods and no synchronization.
 * Values last as long as the class stays loaded and are shared by every screen.
 */
package com.belroria.videocapture;

import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;
import android.widget.VideoView;

public class Vg {	

	/**
	 * Distinct codes 1 to 5 for the media source kind, compared by value.
	 */
	public static final int 	LOCAL_AUDIO		= 1;
    public static final int 	STREAM_AUDIO	= 2;
    public static final int 	RESOURCES_AUDIO	= 3;
    public static final int 	LOCAL_VIDEO		= 4;
    public static final int 	STREAM_VIDEO	= 5;
    
    public static final String MEDIA = "media";    

	public static int mVideoWidth;
	public static int mVideoHeight;
	
	public static int arm_mode		= 7;		// arm7 = 7, arm5= 5
	
	public static Integer ANDROID_VERSION 	= 0;
	public static String uniqueUserId	 	= "";	//IMEI
	public static String country 			= "";	//국가: kr, us, sw, all, etc
	public static String locale 			= "";	//언어: ko, en, fi
	public static String myPhoneNo 			= "";	//인증받은 전화번호
	public static String myPhoneNoRaw 		= "";	//전화번호 
	public static String appVersion 		= "1.00"; //해당앱의 버전
	
	public static boolean isDefaultGifChanged = false;
	
	public static int getMyGifDownloadType	= 0;
	public static int myGifDownloadType		= 0;
	public static int freeGifDownloadType	= 0;
	public static int payGifDownloadType	= 0;
	public static int getMyGifDownloadPos	= 0;
	public static int myGifDownloadPos		= 0;
	public static int freeGifDownloadPos	= 0;
	public static int payGifDownloadPos		= 0;
	public static int quickActionType1		= 0;
	public static int quickActionType2		= 0;
	
	public static long startTime			= 0;
	public static long endTime				= 0;
	
	public static int volume 			= 3;	//현재 볼륨상태
	public static int org_volume 		= 3;	//원래의 볼륨상태
	
	public static String market = "tstore";

	public static boolean tubemate_installed = false;
	public static String tubemate_package = "";
	
	/**
	 * Fixed defaults. Nothing in this class measures the display.
	 */
	public static int screenW=720, screenH=1280;
	public static int statusbarHeight=50;
	
	public static int id;
	
	public static Sensor m_sensor;
	public static SensorManager m_sensor_manager;
	public static TelephonyManager tm;
	
	public static SoundPool sp;
	
	public static MediaPlayer mMediaPlayer = null;
	public static String mMediaPath="";
	public static VideoView mPreview = null;
	public static SurfaceHolder holder = null;

	public static TabHost mTabHost;
	public static View quickActionView1;
	public static View quickActionView2;

	public static Bundle extras = null;
	
	public static boolean mIsVideoSizeKnown = false;
	public static boolean mIsVideoReadyToBePlayed = false;
	public static String videoTrimPath = "";
	public static String videoPath = "";

	// storage 경로
	public static String path1 = Environment.getExternalStorageDirectory().getPath()+"/videocapture";
	/**
	 * Built once when the class initializes, from the external storage path. VideoTrimActivityARM5
	 * creates path1 before these two subfolders because mkdir does not create missing parents.
	 */
	public static String path1thumb = path1+"/thumb";
	public static String path1download = path1+"/temp";

	public static long videoStartTime = 0;
	public static long videoFinishTime = 0;
	public static int selectedPerson;
	public static Bitmap videoThumbnail = null;
	
	public static String gifPath = "";
	public static Bitmap gifThumbnail = null;
    
    public static Toast toast = null;
    
    // Config info
    public static boolean config_VideoRing = false;
    public static boolean config_AutoAnswer = false;
    public static boolean config_AutoShowSMS = false;
    public static boolean config_AutoDial = false;
    
    public static boolean config_EmulMode = false;
    public static boolean config_SMSEmulMode = false;

	public static boolean isPhoneUpsideDown = false;
	public static int countPhoneUpsideDown = 0;
	
    public static String lastCallName = "";
    public static String lastCallNumber = "";
    public static int isRing = 0;
    public static long startRingTime = 0;
    public static boolean isCallSensorOn = false;
    public static int readyToAnswer = 0;
    public static int ringValueMode = 2;
    
    public static int isSMSing = 0;
    public static long startSMSTime = 0;
    public static boolean isSMSSensorOn = false;
    public static int readyToSMSCall = 0;
    public static String lastSMSNumber = "";
    public static String lastSMSName = "";
    public static String lastSMSBody = "";
    
}
