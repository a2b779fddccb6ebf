/*
 * Lets the user pick one of seven home screens and turns a GIF, whose path arrives in the
 * "gifpath" intent extra, into a clip for that screen. onCreate loads the saved wallpaper
 * preferences into V, draws a thumbnail on each screen button and starts a Handler that animates
 * the thumbnails every 100 ms. A button click runs convertGIF on an AsyncTask, which writes frame
 * files under a millisecond-timestamp directory, builds a static thumbnail and per-frame
 * thumbnails, then calls updateKino to save the set and the screen preference. Each conversion
 * outcome ends the activity.
 */
package com.belroria.mywallpaper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import com.belroria.util.etc.RecycleUtils;
import com.belroria.util.kinoclass.ClassWall;
import com.belroria.util.kinoclass.ClassWallpaperSet;
import com.belroria.util.networkbitmap.GIFDecode;
import com.belroria.util.networkbitmap.VLib;

import java.io.File;
import java.io.IOException;

public class GIFConvertFromGallery extends BaseActivity {

	/**
	 * Shared by onCreate and the animation Handler so that all thumbnail draws use filtering and
	 * dithering.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	private int m_nPreTouchPosX = 0;
	private int selectedBackground = 0;
	private BitmapFactory.Options options;
	private ViewFlipper m_viewFlipper;
	private ImageButton[] imgButton;
	private View.OnClickListener ocl;

	/**
	 * Button sizes in dp, turned into pixels in onCreate; the 320 height replaces BTN_H on screens
	 * narrower than 480 px.
	 */
	private int BTNDIP_W=90;
	private int BTNDIP_H=144;
	int BTNDIP320_H=135;
	private int BTN_W;
	int BTN_H,GAP_W,GAP_H;

	final int SELECT_SCREEN_NO = 20;
	final int SELECT_PERSON_NO = 21;
	final int EDIT_KINO = 22;
	/**
	 * Frame number shared by all seven buttons in the animation Handler; it runs from 1 and wraps
	 * after reaching 50.
	 */
	private int aniFrame=1;
	private Bitmap bm1=null, bm=null;
	/**
	 * Gate for the animation Handler: 1 lets a tick run, 0 makes it return at once; a click sets
	 * it to 0.
	 */
	private int mAnimatedThumbDownFlag=0;
	int listno;
	private static final int PROGRESS_DIALOG1_KEY = 1;
	private static final int PROGRESS_DIALOG2_KEY = 2;
	private String from;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Index 0 repeats imageButton1 so that the array can be indexed directly by screen numbers
		// 1 to 8.
		int[] ibtnmapping = {R.id.imageButton1,R.id.imageButton1,R.id.imageButton2,R.id.imageButton3,R.id.imageButton4
				,R.id.imageButton5,R.id.imageButton6,R.id.imageButton7,R.id.imageButton8};
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		options=new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inPurgeable = true;
		options.inScaled = false;

		BTN_W=dipToInt(BTNDIP_W);
		BTN_H=dipToInt(BTNDIP_H);
		GAP_W=dipToInt(10.0f);
		GAP_H=dipToInt(8.0f);
		// Narrow screens get the shorter button height and the 320 layout, so the layout matches
		// the pixel sizes computed here.
		if (screenW<480){
			BTN_H=dipToInt(BTNDIP320_H);
		}
		if (screenW>=480){
			setContentView(R.layout.selectscreenno);			
		}
		else if (screenW<480){
			setContentView(R.layout.selectscreenno_320);			
		}
		Intent intentFrom = getIntent();
		// getExtras() returns null when the intent carries no extras, and the resulting
		// NullPointerException returns early, leaving the screen without thumbnails or listeners.
		try {
			V.imageCropPath=intentFrom.getExtras().getString("gifpath");
		} catch (NullPointerException e) {
			return;
		}
		// Fills V.myWall.setNo and V.WallpaperType, which the thumbnail loop below and the
		// animation Handler read.
		ReadWallPrefer(V.myWall);
		imgButton=new ImageButton[10];
		ocl = new View.OnClickListener() {
			public void onClick(View v) {		
				mAnimatedThumbDownFlag=0;

				selectedBackground=0;
				if (v instanceof ImageButton)
				{
					switch(v.getId()) { 
					case R.id.imageButton1: 
						selectedBackground=1;
						break;						
					case R.id.imageButton2:
						selectedBackground=2;
						break;
					case R.id.imageButton3:
						selectedBackground=3;
						break;
					case R.id.imageButton4:
						selectedBackground=4;
						break;
					case R.id.imageButton5:
						selectedBackground=5;
						break;
					case R.id.imageButton6:
						selectedBackground=6;
						break;
					case R.id.imageButton7:
						selectedBackground=7;
						break;
					case R.id.imageButton8:
						selectedBackground=8;
						break;
					}
				}
				// Only screen numbers 1 through 7 start a conversion; any other view leaves
				// selectedBackground at 0 and nothing happens.
				if (selectedBackground>=1 && selectedBackground<8){
					convertGIF(selectedBackground,V.imageCropPath);
				}				
			}
		};
		options.inSampleSize = 1;
		options.inScaled = false;
		Bitmap bmBtn=null;
		Bitmap bmTmp=null;
		SharedPreferences settings = getSharedPreferences("mywallpaper", MODE_MULTI_PROCESS);				
		// For each screen 1 to 7, draws a BTN_W by BTN_H thumbnail, attaches it to its button and
		// sets the click listener.
		for (int i=1;i<8;i++){
			if (bmTmp!=null)	bmTmp.recycle();
			bmTmp=null;
			imgButton[i]=(ImageButton)findViewById(ibtnmapping[i]);
			try {
				V.WallpaperType[i]=settings.getInt(""+i+"WallpaperType", 0);
				bmBtn=Bitmap.createBitmap(BTN_W,BTN_H,Bitmap.Config.RGB_565);
				Canvas c=new Canvas(bmBtn);
				// Only type 0 screens get a picture; other types keep the blank bitmap created
				// above.
				if (V.WallpaperType[i]==0){
					File file1=new File(V.path1+"/thumb/"+V.myWall.setNo[i]);
					File file2=new File(V.path1+"/set/"+V.myWall.setNo[i]);
					// A non-empty saved thumbnail is used when the set file exists; with the set
					// file alone, the thumbnail is built from the JPG plus the first clip frame.
					if (file2.exists() && file1.exists() && file1.length()>0){
						try {
							bmTmp=BitmapFactory.decodeFile(V.path1+"/thumb/"+V.myWall.setNo[i], options);
							// The height includes the status bar's share of the button, e.g. BTN_H
							// 288, status bar 48, screen 1920: 288 + 7 + 1 = 296, and rows below
							// 288 fall off the canvas.
							bmTmp=Bitmap.createScaledBitmap(bmTmp,BTN_W,BTN_H+BTN_H*statusbarHeight/screenH+1, true);			
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							showToast(R.string.OutOfmemory);
						}
						if (bmBtn!=null && bmTmp!=null){
							c.drawBitmap(bmTmp,0,0,paint);//for background bitmap
						}
					}
					else if (file2.exists()){
						// Reloads the directory when the JPG name is missing before decoding it.
						if (V.myWall==null || V.myWall.JPGName[i]==null){
							showToast(R.string.Reloadingimagefiles);
							V.LoadDirectory();
						}
						try {
							bmTmp=BitmapFactory.decodeFile(V.myWall.JPGName[i], options);
						} catch (OutOfMemoryError e) {
						}
						if (bmTmp!=null){
							try {
								bmTmp=Bitmap.createScaledBitmap(bmTmp,BTN_W,BTN_H+BTN_H*statusbarHeight/screenH+1, true);								
							} catch (OutOfMemoryError e) {
								showToast(R.string.OutOfmemory);
							}
						}
						if (bmBtn!=null){
							if (bmTmp!=null) c.drawBitmap(bmTmp,0,0,paint);//for background bitmap
							try {
								if (V.myWall.clipList.screenNoToClipListBitmap(i)!=null)
								{
									// The overlay is the first frame of the screen's clip, scaled
									// by the button-to-screen ratio and placed at the clip
									// position scaled the same way.
									int realpath=V.myWall.clipList.screenNoToClipList(i);
									long tempDir=V.myWall.clipList.frame.get(realpath).getDir(0);
									int name=V.myWall.clipList.frame.get(realpath).getNo(0);
									if (name>=0 && tempDir>0){
										Bitmap aTemp,aCopyTemp;
										try {
											aCopyTemp=BitmapFactory.decodeFile(V.path1+"/clip/"+tempDir+"/"+name);									
											aTemp=Bitmap.createScaledBitmap(aCopyTemp,(int)(aCopyTemp.getWidth()*BTN_W*scaleW/screenW),
													(int)(aCopyTemp.getHeight()*BTN_H*scaleH/screenH),true);
											c.drawBitmap(aTemp,V.myWall.bPNGx[i]*BTN_W/screenW,
													V.myWall.bPNGy[i]*BTN_H/screenH,paint);//for front png clip
											aTemp.recycle();
											aCopyTemp.recycle();
										} catch (OutOfMemoryError e) {
											showToast(R.string.OutOfmemory);
										}

									}
								}
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						}
					}					
				}
			} catch (OutOfMemoryError e) {
				showToast(R.string.OutOfmemory);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally{
				// Runs even after an error, so each button gets whatever has been drawn, and the
				// scaled temporary bitmap is always released.
				if (bmBtn!=null && !bmBtn.isRecycled()) imgButton[i].setImageBitmap(bmBtn);		//main screen		
				if (bmTmp!=null)	bmTmp.recycle();
				bmTmp=null;
			}
			if (imgButton[i]!=null) imgButton[i].setOnClickListener(ocl);
		}
		// Animation starts only after every button exists, because the Handler writes into
		// imgButton.
		mAnimatedThumbDownFlag=1;
		mAnimatedThumbDown.sendEmptyMessage(0);		
	}

	/**
	 * Shows the progress dialog, decodes the GIF off the UI thread, then branches on the returned
	 * frame count on the UI thread.
	 */
	protected void convertGIF( final int screenno, final String gifpath){
		new AsyncTask<Void, Void, Integer>(){ 
			long clippath = 0;
			@Override
			protected Integer doInBackground(Void... params) {
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
				int aniframe = 0;
				int temph;
				// The timestamp names the clip directory, the static thumbnail, the thumbani
				// directory and the saved set, and it is handed to updateKino.
				clippath = System.currentTimeMillis() ;
				GIFDecode gd = new GIFDecode( GIFConvertFromGallery.this );
				gd.readAndwriteToGifClip(gifpath);
				// The frame count returned here is the task result that onPostExecute branches on.
				aniframe = gd.readAndwriteToKinoClip( gifpath, clippath );
				Bitmap bm = null;

				// Walks the frame files 1 to 49 and stops at the first missing number.
				for (int i=1; i<50; i++){
					if (!new File(V.path1+"/clip/"+clippath+"/"+i).exists()) break;
					bm = BitmapFactory.decodeFile(V.path1+"/clip/"+clippath+"/"+i);
					int DOWNLOAD_BUFFERSIZE=216;
					Bitmap thumb = Bitmap.createBitmap( 135, DOWNLOAD_BUFFERSIZE,
							Bitmap.Config.RGB_565);
					Canvas c= new Canvas(thumb);
					// Fits the frame to width 135 and centres it vertically in 216; e.g. a 200x100
					// frame gives temph 67 and is drawn from y 74 to 141.
					temph=bm.getHeight()*135/bm.getWidth();
					c.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()),new Rect(0, (DOWNLOAD_BUFFERSIZE-temph)/2, 135, (DOWNLOAD_BUFFERSIZE+temph)/2), paint);

					try { 
						// Frame 1 also becomes the static thumbnail, and the thumbani directory
						// must exist before the first per-frame write.
						if (i==1) {
							VLib.copyBitmapToJPGFile(thumb, V.path1+"/thumb/" + clippath);	//copy to thumb
							File aniPath = new File(V.path1+"/thumbani/" + clippath);
							aniPath.mkdir();
						}	
						
						if (i<50) VLib.copyBitmapToJPGFile(thumb, V.path1+"/thumbani/" + clippath+"/"+i);	//copy to thumb
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					
					if (thumb!=null && !thumb.isRecycled()) thumb.recycle();
					if (bm!=null && !bm.isRecycled()) bm.recycle();
				}
				return aniframe;
			}
			@Override 
			protected void onPreExecute() { 
				super.onPreExecute(); 

				showDialog(PROGRESS_DIALOG1_KEY); 
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);

				removeDialog(PROGRESS_DIALOG1_KEY); 

				// More than one frame counts as an animated clip and exactly one as a still
				// picture; both are saved to the screen, while zero or less only shows the failure
				// toast.
				if(result > 1){
					updateKino( clippath, screenno );
					showToast(R.string.gifConvertedOK);
					showToast(R.string.Thisimageiscopiedtohomescreen);
				}else if(result == 1){
					updateKino( clippath, screenno );
					showToast(R.string.gifConvertedToJpg);
					showToast(R.string.Thisimageiscopiedtohomescreen);
				}else{
					showToast(R.string.gifConvertedNogood);
				}
				finish();
			} 
		}.execute();
		
	}
	/**
	 * Saves a new set with a default clip position and option 1 under the clip timestamp, then
	 * points screen screenno at it.
	 */
	public void updateKino(long clippath, int screenno){
		ClassWallpaperSet wset=new ClassWallpaperSet();
		V.clipXYPosX=80;
		// Vertical position is half of 560 minus the status bar, e.g. a 40 px bar gives 260.
		V.clipXYPosY=(560-statusbarHeight)/2;

		wset.bPNGx=V.clipXYPosX;
		wset.bPNGy=V.clipXYPosY;
		wset.bPNGrotate=0;
		wset.bPNGoption=1;
		wset.clipPath=clippath;
		wset.writeToFile(clippath);		
		VNet.writeWallpreferAsKino(this, screenno, clippath);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null; 
		switch (id) {
		case PROGRESS_DIALOG1_KEY:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage("Converting GIF to Kino");
			((ProgressDialog)dialog).setIndeterminate(true);
			((ProgressDialog)dialog).setCancelable(true);
			break;
		case PROGRESS_DIALOG2_KEY:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage("Saving GIF to home screen");
			((ProgressDialog)dialog).setIndeterminate(true);
			((ProgressDialog)dialog).setCancelable(true);
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle extra;
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
			case SELECT_SCREEN_NO:
				extra = data.getExtras();
				extra.getInt("selectscreenno");
			case SELECT_PERSON_NO:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle extra = new Bundle();
			Intent intent = new Intent();
			extra.putInt("selectscreenno", 8);
			intent.putExtras(extra);
			setResult(RESULT_OK, intent);
			finish();

			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		imgButton=null;
		System.gc();
	}
	
	/**
	 * Each tick draws frame aniFrame from thumbani/setNo into every type 0 button that has that
	 * file. It queues the next tick after 100 ms only when at least one frame was drawn, so the
	 * loop stops on a tick that draws nothing.
	 */
	private final Handler mAnimatedThumbDown = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (mAnimatedThumbDownFlag==0) return true;
			File file;
			boolean changeflag=false;
			for (int i=1;i<8;i++){
				try {
					if (V.WallpaperType[i]==0 && aniFrame<50){
						file=new File(V.path1+"/thumbani/" + V.myWall.setNo[i]+"/"+aniFrame);
						if (file.exists()){									
							if (bm!=null)bm.recycle();
							bm=null;
							try {
								// Each drawn frame gets a new button bitmap; the scaled source is
								// recycled once it has been assigned.
								bm1=Bitmap.createBitmap(BTN_W,BTN_H,Bitmap.Config.RGB_565);
								bm=BitmapFactory.decodeFile(file.getPath());
								bm=Bitmap.createScaledBitmap(bm,BTN_W,BTN_H+BTN_H*statusbarHeight/screenH+1, true);
							} catch (OutOfMemoryError e) {
								bm=null;
							}
							if (bm!=null){
								changeflag=true;
								Canvas canvas = new Canvas(bm1);
								if(canvas!=null){
									canvas.drawBitmap(bm, 0, 0, paint);
								}
								try {
									imgButton[i].setImageBitmap(bm1);
									bm.recycle();
									bm=null;
								} catch (NullPointerException e) {
									changeflag=false;
									mAnimatedThumbDownFlag=0;
								}
							}
						}						
					}else{
						// Once the frame reaches 50, it is reset to 1 here and then incremented
						// below, so the next tick shows frame 2.
						if (aniFrame>=50) aniFrame=1;
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}		
			}
			aniFrame++;
			if (changeflag==true){
				mAnimatedThumbDown.sendEmptyMessageDelayed(0, 100);
			}
			return true;
		}
	});
	/**
	 * Reads the "<i>setNo" and "<i>WallpaperType" keys for screens 1 to 7; a positive set number
	 * loads that set file and applies it to myWall.
	 */
	private void ReadWallPrefer(ClassWall myWall){
		SharedPreferences settings = getSharedPreferences("mywallpaper", MODE_MULTI_PROCESS);
		ClassWallpaperSet wset;
		for (int i=1; i<8; i++){	
			try {
				myWall.setNo[i] = settings.getLong(""+i+"setNo", 0);
				V.WallpaperType[i] = settings.getInt(""+i+"WallpaperType", 0);
				if (myWall.setNo[i]>0){
					wset=new ClassWallpaperSet();
					wset.readFromFile(myWall.setNo[i]);
					wset.setWall(this, i, myWall);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
