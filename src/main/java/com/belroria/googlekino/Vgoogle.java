/*
 * Holds process-wide static values: integer type codes from 0 to 14, shared mutable lists and
 * counters, slide and grid settings, a package name and storage paths. Every member is static and
 * nothing synchronizes access, so all readers and writers see and change the same fields.
 */
package com.belroria.googlekino;

import android.os.Environment;

import java.util.ArrayList;

public class Vgoogle {
	//statics
	public final static int TYPE_KINO=0;
	static final int TYPE_ALBUM=1;
	static final int TYPE_KINORANDOM=2;
	static final int TYPE_CLOCK=3;
	static final int TYPE_MAP=4;
	static final int TYPE_MEMO=5;
	static final int TYPE_CANVAS=6;
	static final int TYPE_QUICKCAM=7;
	static final int TYPE_APPMENU=8;
	static final int TYPE_=9;
	static final int TYPE_JPG=10;
	static final int TYPE_JPGAD=11;
	static final int TYPE_COLOR=12;
	static final int TYPE_ALBUM_THEME=13;
	static final int TYPE_GIF=14;


	

	/**
	 * These three lists are public and mutable. Nothing in this class keeps their lengths in step
	 * or guards them against concurrent edits.
	 */
	public static ArrayList<String> g_thumb = new ArrayList<String>();
	public static ArrayList<String> g_url = new ArrayList<String>();
	public static ArrayList<Boolean> g_bool = new ArrayList<Boolean>();
	public static int photoslide_mode=0;
	
	public static int slideInterval=3000;
	public static long newclip=0L;
	public static int clipcounter=0;
	static int mediaScan=0;

	static int Sync_TM_online_kino_grid_limit1=0;
	static boolean loadFrameFlag=false;
	public static String qString="";
	static String AppPackageName="com.belroria.mywallpaper";
	/**
	 * Both paths are built once, when the class initializes. Because googlepath1 is final and
	 * concatenated at that moment, assigning a new pathInternal later leaves googlepath1
	 * unchanged.
	 */
	public static String pathInternal = Environment.getExternalStorageDirectory().getPath()+"/.framegrabber"+"/internal"; 
	public static final String googlepath1=pathInternal+"/google";
	
	
	public static int WebKinoGridNo;
	public static int WebKinoViewAllOption=3;
	public static long clipXYName=0L;
	public static int mAnimatedThumbDownFlag=0;
	public static boolean exitWithSave=false;
}
