/*
 * Lets the user pick one of seven wallpaper screens and returns the pick, or 8 on back, to the
 * caller as the int extra "selectscreenno". onCreate sizes the buttons from dips, reads the caller
 * tag, loads each screen's saved set through ReadWallPrefer, and drawButton paints still
 * thumbnails. A Handler then swaps in animation frames from disk every 100 ms until a click or a
 * failure clears mAnimatedThumbDownFlag, or until no screen has the next frame.
 */
package com.belroria.oldkinoactivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import com.belroria.mywallpaper.BaseActivity;
import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.util.etc.RecycleUtils;
import com.belroria.util.kinoclass.ClassWall;
import com.belroria.util.kinoclass.ClassWallpaperSet;

import java.io.File;

public class SelectScreenNo extends BaseActivity {
	private View.OnClickListener ocl;
	private ImageButton[] imgButton;
	private ViewFlipper m_viewFlipper;
	private BitmapFactory.Options options;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	private int m_nPreTouchPosX = 0;
	private int selectedBackground = 0;
	private int BTN_W;
	int BTN_H;
	int GAP_W;
	int GAP_H;
	private int BTNDIP_W = 90;
	private int BTNDIP_H = 144;
	int BTNDIP320_H = 135;
	
	private String from;
	int listno;
	
	final int SELECT_SCREEN_NO = 20;
	final int SELECT_PERSON_NO = 21;
	final int EDIT_KINO = 22;
	/**
	 * Frame file number; it runs from 1 to 49 and then resets.
	 */
	private int aniFrame=1;
	/**
	 * Index 0 repeats button 1 so that indexes 1 to 8 match the screen numbers used by the loops.
	 */
	int[] Rs = {R.id.imageButton1, R.id.imageButton1, R.id.imageButton2,
			R.id.imageButton3, R.id.imageButton4, R.id.imageButton5,
			R.id.imageButton6, R.id.imageButton7, R.id.imageButton8};
	
	private int[] noTemp = {0, R.drawable.no1, R.drawable.no2, R.drawable.no3, R.drawable.no4, R.drawable.no5, R.drawable.no6, R.drawable.no7, R.drawable.no7};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		
		options.inPurgeable = true;
		// No density scaling on decode, since each image is scaled to the button size afterwards
		// anyway.
		options.inScaled = false;
		
		BTN_W = dipToInt(BTNDIP_W);
		BTN_H = dipToInt(BTNDIP_H);
		GAP_W = dipToInt(10.0F);
		GAP_H = dipToInt(8.0F);
		// Screens narrower than 480 px get the shorter 135-dip button height and, below, the 320
		// layout.
		if(screenW<480) {
			BTN_H = dipToInt(BTNDIP320_H);
		}
		
		
		if (screenW >= 480) {
			setContentView(R.layout.selectscreenno);		
		} else if (screenW < 480) {
			setContentView(R.layout.selectscreenno_320);		
		}
		
		
		Intent intentFrom = getIntent();
		// A missing extras bundle throws here, so the caller tag becomes empty; clicks then return
		// nothing and button 8 is drawn.
		try {
			from = intentFrom.getExtras().getString("callfrom").toString();
		} catch (NullPointerException e) {
			from = "";
		}
		try {
			listno = intentFrom.getExtras().getInt("listno");
		} catch (NullPointerException e) {
			listno = 0;
		}

		// Must run before drawButton, which reads the setNo values this stores in V.myWall.
		ReadWallPrefer(V.myWall);

		imgButton = new ImageButton[10];
		ocl = new View.OnClickListener() {
			public void onClick(View v) {
				// Any click stops the frame animation, because the next Handler message returns
				// without rescheduling.
				mAnimatedThumbDownFlag = 0;
				selectedBackground = 0;
				if (v instanceof ImageButton) {
					switch (v.getId()) {
					case R.id.imageButton1:
						selectedBackground = 1;
						break;
					case R.id.imageButton2:
						selectedBackground = 2;
						break;
					case R.id.imageButton3:
						selectedBackground = 3;
						break;
					case R.id.imageButton4:
						selectedBackground = 4;
						break;
					case R.id.imageButton5:
						selectedBackground = 5;
						break;
					case R.id.imageButton6:
						selectedBackground = 6;
						break;
					case R.id.imageButton7:
						selectedBackground = 7;
						break;
					case R.id.imageButton8:
						selectedBackground = 8;
						break;
					}
				}

				// Only a caller tagged selectscreenno gets the number back; for any other tag the
				// click only changes the field and the screen stays open.
				if (from.equals("selectscreenno")) {
					Bundle extra = new Bundle();
					Intent intent = new Intent();

					extra.putInt("selectscreenno", selectedBackground);
					intent.putExtras(extra);

					setResult(RESULT_OK, intent);

					finish();
				}
			}
		};
		
		drawButton();
		mAnimatedThumbDownFlag = 1;
		mAnimatedThumbDown.sendEmptyMessage(0);

	}


	/**
	 * Paints buttons 1 to 7 from each screen's saved images, then sets up button 8.
	 */
	private void drawButton() {
		options.inSampleSize = 1;
		options.inScaled = false;

		Bitmap bm1 = null;
		Bitmap bm = null;
		SharedPreferences prefs = getSharedPreferences("mywallpaper", Context.MODE_MULTI_PROCESS);
		for (int i = 1; i < 8; i++) {
			if (bm != null) {
				bm.recycle();
				bm = null;
			}

			imgButton[i] = (ImageButton) findViewById(Rs[i]);
			
			try{
				try {
					// Only type 0 screens get a picture; for any other type the blank bitmap
					// created next is still set on the button in finally.
					V.WallpaperType[i] = prefs.getInt(i + "WallpaperType",  0);
						bm1 = Bitmap.createBitmap(BTN_W,
								BTN_H, Bitmap.Config.RGB_565);
						Canvas c = new Canvas(bm1);
						
						if (V.WallpaperType[i] == 0) {
							final File myfile_thumb = new File(V.path1
									+ "/thumb/" + V.myWall.setNo[i]);
							final File fiImg = new File(V.path1
									+ "/set/" + V.myWall.setNo[i]);
							// The first choice is a non-empty prebuilt thumbnail under /thumb/,
							// used only when the full set file also exists under /set/.
							if (fiImg.exists() && myfile_thumb.exists()
									&& myfile_thumb.length() > 0) { 
	
								// 비트맵
								try {
									bm = BitmapFactory.decodeFile(V.path1
											+ "/thumb/" + V.myWall.setNo[i],
											options);
									// Scaled taller than the button by the status bar's share of
									// the screen plus one pixel and drawn from the top, so the
									// extra rows fall off the bottom; e.g. BTN_H 216,
									// statusbarHeight 38 and screenH 800 give 216 + 8208 / 800 + 1
									// = 227.
									bm = Bitmap.createScaledBitmap(bm, BTN_W,
											BTN_H + BTN_H * statusbarHeight
													/ screenH + 1, true);
								} catch (NullPointerException e) {
									e.printStackTrace();
								} catch(OutOfMemoryError e) {
									showToast(R.string.OutOfmemory);
								}
								if (bm1 != null && bm != null) {
									c.drawBitmap(bm, 0, 0, paint);
								}
	
							} else if (fiImg.exists()) { // 썸네일 안만들어졌을때
								
								if (V.myWall == null || V.myWall.JPGName[i]==null) {
									showToast(R.string.Reloadingimagefiles);
									V.LoadDirectory();
								}
								try {
									// Falls back to decoding the full image; an OutOfMemoryError
									// leaves bm null, and then nothing is drawn.
									bm = BitmapFactory.decodeFile(
											V.myWall.JPGName[i], options);
								} catch (OutOfMemoryError e) {
								}
								if (bm != null) {
									try {
										bm = Bitmap.createScaledBitmap(bm,
												BTN_W, BTN_H + BTN_H
														* statusbarHeight
														/ screenH + 1, true);
									} catch(OutOfMemoryError e) {
										showToast(R.string.OutOfmemory);
									}
								}
	
								if (bm1 != null && bm != null) {
									c.drawBitmap(bm, 0, 0, paint);
								}

								// 버튼에 그림그리기
								try {
									// Only in this no-thumbnail branch, the clip's frame at index
									// 0 is drawn on top, sized by BTN_W / screenW and BTN_H /
									// screenH times scaleW and scaleH, and placed at bPNGx, bPNGy
									// mapped by the same ratios.
									if (V.myWall.clipList.screenNoToClipListBitmap(i) != null) {
										int realpath = V.myWall.clipList.screenNoToClipList(i);
										long tempDir = V.myWall.clipList.frame.get(realpath)
												.getDir(0);
										int frameName = V.myWall.clipList.frame.get(realpath)
												.getNo(0);
										// A negative frame number or a directory of 0 or less
										// means there is no usable clip frame, so nothing is
										// overlaid.
										if (frameName >= 0 && tempDir > 0) {
											try{
												Bitmap copy1 = null;
												copy1 = BitmapFactory.decodeFile(V.path1
														+ "/clip/" + tempDir + "/"
														+ frameName);
				
												Bitmap aTemp = Bitmap.createScaledBitmap(
														copy1,
														(int) (copy1.getWidth() * BTN_W
																* scaleW / screenW),
														(int) (copy1.getHeight() * BTN_H
																* scaleH / screenH), true);
				
												c.drawBitmap(aTemp, V.myWall.bPNGx[i] * BTN_W
														/ screenW, V.myWall.bPNGy[i] * BTN_H
														/ screenH, paint);
												aTemp.recycle();
												copy1.recycle();
											} catch(OutOfMemoryError e) {
												showToast(R.string.OutOfmemory);
											}
										}
									} 
								} catch(NullPointerException e) {
									// no clip overlay when its data is missing
								}
							}
	
						} 
				} catch (OutOfMemoryError e) {
					showToast(R.string.OutOfmemory);
				}
			} catch(NullPointerException e) {
				e.printStackTrace();
			} finally {
				// Runs for every screen, even after an error, so each button gets bm1 as painted
				// so far and the scaled source bitmap is freed.
				if(bm1 != null && !bm1.isRecycled()) {
					imgButton[i].setImageBitmap(bm1);
				} 
				if (bm != null) {
					bm.recycle();
					bm = null;
				}
			}
			if (imgButton[i] != null) {
				imgButton[i].setOnClickListener(ocl);
			}
		}
			// #8
			imgButton[8] = (ImageButton) findViewById(Rs[8]);
			// Button 8 gets its image and listener only for callers outside this list, which
			// includes an empty tag.
			if (!from.equals("selectscreenno") && !from.equals("ChoiceKino4_1")
					&& !from .equals("Tab_MyKino")
					&& !from.equals("EditKino2_2Share")
					&& !from.equals("SimpleAlbumURLView")
					&& !from.equals("SimpleJPGURLView")
					&& !from.equals("EditKino2")
					&& !from.equals("WebPreviewKino")
					&& !from.equals("ACTION_SEND")
					&& !from.equals("TM_mykino_Kino_Grid")){
				Resources res = this.getResources();
				Bitmap bm_upload = null;
				try {
				    bm_upload = BitmapFactory.decodeResource(res, noTemp[8]);
				} catch(OutOfMemoryError e) {
					showToast(R.string.OutOfmemory);
				}
			    imgButton[8].setImageBitmap(bm_upload);
				imgButton[8].setOnClickListener(ocl);
			}

	}
	
	private void drawKinoThumbnail() {

	}

	private void drawAlbumThumbnail() {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;
		else {
			switch (requestCode) {
				case SELECT_SCREEN_NO:
					data.getExtras().getInt("selectscreenno");
					
					break;
					
			}
		}
			
	}

	/*
	 * Called when a key is pressed; the back key returns screen 8 to the caller
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike a click, this reply does not depend on the caller tag: back returns 8 with
		// RESULT_OK for every caller.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle extra = new Bundle();
			Intent intent = new Intent();
			
			extra.putInt("selectscreenno", 8);
			intent.putExtras(extra);

			setResult(RESULT_OK, intent);

			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the view-tree bitmaps; with imgButton cleared, a pending animation message that
		// reaches a button throws and stops the loop.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		imgButton = null;
		System.gc();
	}
	
	private int mAnimatedThumbDownFlag = 0;
	private Bitmap bm1 = null;
	private Bitmap bm = null;
	/**
	 * Each message draws the current frame for screens 1 to 7 and reposts itself after 100 ms only
	 * if at least one frame was drawn, so the animation ends at the first frame number that no
	 * screen has on disk.
	 */
	private final Handler mAnimatedThumbDown = new Handler(
			new Handler.Callback() {

				public boolean handleMessage(Message msg) {

					if (mAnimatedThumbDownFlag==0) {
						return true;
					}
					boolean loop=false;
					for (int i = 1; i < 8; i++) {
						try{
							// The first screen to see frame 50 resets it and draws nothing this
							// tick, the later screens draw frame 1, and the increment below then
							// makes it 2.
							if (V.WallpaperType[i] == 0 &&  aniFrame<50) {

		
								// Frames live at /thumbani/<setNo>/<frame>; a missing file only
								// skips this screen for this tick.
								final File myfile_thumb = new File(V.path1
										+ "/thumbani/" + V.myWall.setNo[i] + "/" + aniFrame);
								if (myfile_thumb.exists()) {
									if (bm != null) {
										bm.recycle();
									}
									bm = null;
		
									try {
										bm1 = Bitmap.createBitmap(BTN_W,
												BTN_H, Bitmap.Config.RGB_565);
										bm = BitmapFactory.decodeFile(myfile_thumb
												.getPath());
										bm = Bitmap
												.createScaledBitmap(
														bm,
														BTN_W,
														BTN_H + BTN_H
																* statusbarHeight
																/ screenH + 1, true);
									} catch(OutOfMemoryError e) {
										bm = null;
									}
		
									if (bm != null) { // 만들어준 thumb 읽기 
										loop = true;
										final Canvas c = new Canvas(bm1);
										Resources res = getResources();
										Bitmap bm_number = null;
									
										try {
											bm_number = BitmapFactory.decodeResource(
													res, noTemp[i]);
										} catch(OutOfMemoryError e) {
											showToast(R.string.OutOfmemory);
										}
										
										if (c != null) {
											c.drawBitmap(bm, 0, 0, paint);
											c.drawBitmap(bm_number, 0, 0, paint);
										}
									
										try {
											imgButton[i].setImageBitmap(bm1);
											bm.recycle();
											bm = null;
											bm_number.recycle();
										} catch (NullPointerException e) {
											mAnimatedThumbDownFlag = 0;
											loop = false;
										}
										
									}
								}
		
							} else if (aniFrame >= 50) {
								aniFrame = 1;
							}
						} catch (NullPointerException e) {
							e.printStackTrace ();
						}
					}
					aniFrame++;

					if (loop == true) {
						mAnimatedThumbDown.sendEmptyMessageDelayed(0, 100);
					}

					return true;
				}
			});
	
	/**
	 * Loads each screen's set number and wallpaper type from keys like "3setNo" and
	 * "3WallpaperType", both defaulting to 0; only a set number above 0 is read from file and
	 * applied to myWall through setWall.
	 */
	private void ReadWallPrefer(ClassWall myWall) {
		ClassWallpaperSet wset = null;
		SharedPreferences prefs = getSharedPreferences(
				"mywallpaper", Context.MODE_MULTI_PROCESS);
		for (int i = 1; i < 8; i++) {
			try{
				myWall.setNo[i] = prefs.getLong(i + "setNo", 0);
				V.WallpaperType[i] = prefs.getInt(i + "WallpaperType", 0);
	
				if (myWall.setNo[i] > 0) {
					wset = new ClassWallpaperSet();
					wset.readFromFile(myWall.setNo[i]);
					wset.setWall(SelectScreenNo.this, i, myWall);
				}
			} catch(NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

}
