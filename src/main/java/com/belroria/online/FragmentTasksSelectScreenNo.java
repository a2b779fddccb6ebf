/*
 * Draws a thumbnail button for each of the seven wallpaper screens and forwards taps on them to
 * the host activity. For each screen number 1 to 7, drawButton reads that screen's wallpaper type
 * and set number from shared preferences into the V globals. For type 0 it paints a button-sized
 * bitmap from a saved thumbnail, or from the full set image plus its first clip frame, then puts
 * the bitmap on the matching image view. onAttach must run before onCreateView because drawButton
 * reads preferences through the stored activity, and every tap redraws all buttons.
 */
package com.belroria.online;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.mywallpaper.R;
import com.belroria.mywallpaper.V;
import com.belroria.util.view.ImageViewThumbRectangle;

import java.io.File;

public class FragmentTasksSelectScreenNo extends BaseFragment implements View.OnClickListener {
	View view;
	Activity activity;
	Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG
			| Paint.DITHER_FLAG);

	/**
	 * Screens are numbered from 1, so slot 0 is never read and screen n uses the view at index n.
	 */
	int[] imageViewIds = { R.id.imageView1, R.id.imageView1, R.id.imageView2,
			R.id.imageView3, R.id.imageView4, R.id.imageView5, R.id.imageView6,
			R.id.imageView7 };

	private ImageViewThumbRectangle[] imgButton;

	/**
	 * Button sizes are in dip and converted to pixels by dipToInt; BTNDIP320_H replaces the height
	 * on screens narrower than 480 px.
	 */
	private int BTNDIP_W = 45 * 2;
	private int BTN_W;
	int GAP_W;

	private int BTNDIP_H = 72 * 2;
	int BTNDIP320_H = 135;
	int BTN_H;
	int GAP_H;
	private BitmapFactory.Options options;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_tasks_selectscreenno,
				container, false);
		paint.setFilterBitmap(true);
		onCreateFunc();
		setClick();
		return view;
	}

	protected void onCreateFunc() {
		options = new BitmapFactory.Options();
		imgButton = new ImageViewThumbRectangle[8];
		drawButton();
	}
 
	/**
	 * Rebuilds every button from scratch on each call, so preference changes made since the last
	 * call show up; the BitmapFactory options decode at full size with no density scaling.
	 */
	private void drawButton() {
		options.inSampleSize = 1;
		options.inPurgeable = true;
		options.inScaled = false;
		
		BTN_W = dipToInt(BTNDIP_W);
		BTN_H = dipToInt(BTNDIP_H);
		GAP_W = dipToInt((float) 10.0);
		GAP_H = dipToInt((float) 8.0);

		if (screenW < 480) {
			BTN_H = dipToInt(BTNDIP320_H);
		}
		Bitmap resBitmap = null, clipBitmap=null;
		Bitmap b = null;
		Canvas canvas;
		boolean isRecycle=false;
		// MODE_MULTI_PROCESS makes the preferences file be re-read so values written by another
		// process are seen.
		SharedPreferences sharedPreferences = activity.getApplicationContext().getSharedPreferences("mywallpaper",
				Context.MODE_MULTI_PROCESS);
		for (int i = 1; i < 8; i++) {
			if(isRecycle){
				b.recycle();
			}
			b=null;
			imgButton[i] = (ImageViewThumbRectangle) view
					.findViewById(imageViewIds[i]);
			try {
				try {
					// Overwrites the shared V arrays, so other code reading V.WallpaperType or
					// setNo sees these stored values; a missing key gives 0.
					V.WallpaperType[i] = sharedPreferences.getInt(i+"WallpaperType",0);
					V.myWall.setNo[i] = sharedPreferences.getLong(i+"setNo", 0);
					
					resBitmap = Bitmap.createBitmap(BTN_W, BTN_H,
							Bitmap.Config.RGB_565);
					canvas = new Canvas(resBitmap);
					// Only type 0 screens get an image; any other type leaves the button as a
					// blank RGB_565 bitmap.
					if (V.WallpaperType[i] == 0) {
						
						File f1 = new File(V.path1+ "/thumb/"+ V.myWall.setNo[i]);
						File f2 = new File(V.path1 + "/set/"+ V.myWall.setNo[i]);
						
						// A non-empty thumbnail is used only when the set file also exists; with
						// the set file but no usable thumbnail, the full image is decoded instead.
						if ( f2.exists() && f1.exists() && f1.length()>0) {
							try {
								b = BitmapFactory.decodeFile(V.path1+ "/thumb/"+ V.myWall.setNo[i], options);
								// The extra height adds the status bar's share of the screen,
								// using integer math: with BTN_H 288, statusbarHeight 50 and
								// screenH 1600 it is 288 + 9 + 1 = 298, and the rows below 288
								// fall off the canvas.
								b = Bitmap.createScaledBitmap(b, BTN_W,
										BTN_H + BTN_H * statusbarHeight / screenH + 1, true);
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (OutOfMemoryError e) {
								showToast(R.string.OutOfmemory);
							}

							if (resBitmap != null && b != null) {
								canvas.drawBitmap(b, 0, 0, paint);
							}

						}else if(f2.exists() ){
							// When the image name for this screen is not loaded, the directory is
							// reloaded before decoding.
							if (V.myWall == null || V.myWall.JPGName[i] == null) {
								showToast(R.string.Reloadingimagefiles);
								V.LoadDirectory();
							}
							
							try {
								b = BitmapFactory.decodeFile(V.myWall.JPGName[i], options);
							}catch (OutOfMemoryError e) {
								b=null;
							}
							
							if (b != null) {
								try {
									b = Bitmap
											.createScaledBitmap(
													b,
													BTN_W,
													BTN_H + BTN_H
															* statusbarHeight
															/ screenH + 1, true);
								} catch (OutOfMemoryError e) {
									showToast(R.string.OutOfmemory);
								}
							}
							

							if (resBitmap != null) {
								if (b != null) {
									canvas.drawBitmap(b, 0, 0, paint);
								}

								// draw the first clip frame of this screen on top
								try{
									// The overlay is drawn only when the screen has a clip list
									// entry whose first frame has a positive directory and a
									// non-negative number; a null anywhere in the clip data skips
									// the overlay.
									if(V.myWall.clipList.screenNoToClipListBitmap(i)!=null){
										
										int idx = V.myWall.clipList.screenNoToClipList(i);
										long dir=V.myWall.clipList.frame.get(idx).getDir(0);
										int no=V.myWall.clipList.frame.get(idx).getNo(0);
										
										if (no >= 0 && dir>0) {
											try {
												Bitmap clipSource = BitmapFactory.decodeFile(V.path1
														+ "/clip/" + dir + "/"+ no);
												// Scales the frame by the ratio of button size to
												// screen size, so the clip keeps its size relative
												// to the wallpaper.
												clipBitmap = Bitmap
														.createScaledBitmap(
																clipSource,
																(int) (clipSource.getWidth() * BTN_W * scaleW/ screenW),
																(int) (clipSource.getHeight() *BTN_H* scaleH/ screenH),
																true);

												// Maps the clip's screen position onto the button: x
												// 540 on a 1080 px wide screen with BTN_W 180 draws
												// at 90.
												canvas.drawBitmap(clipBitmap, V.myWall.bPNGx[i] * BTN_W / screenW,
														V.myWall.bPNGy[i] * BTN_H / screenH, paint);
												clipBitmap.recycle();
												clipSource.recycle();

											} catch (OutOfMemoryError e) {
												showToast(R.string.OutOfmemory);
											}
										}
									}
									
								}catch(NullPointerException e1){
									// no overlay when the clip data is missing
								}
							}
						}
						
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			} catch (OutOfMemoryError e) {
				showToast(R.string.OutOfmemory);
			} finally {
				// Runs even after an out-of-memory error, so the button gets whatever was painted
				// so far, and the scaled source bitmap is freed each time.
				if (resBitmap != null && !resBitmap.isRecycled()) {
					imgButton[i].setImageBitmap(resBitmap);
				}
				if(b!=null){
					b.recycle();
				}
				isRecycle=false;
				b=null;
			}
			
		}
	}
	

	private void setClick() {
		view.findViewById(R.id.imageView1).setOnClickListener(this);
		view.findViewById(R.id.imageView2).setOnClickListener(this);
		view.findViewById(R.id.imageView3).setOnClickListener(this);
		view.findViewById(R.id.imageView4).setOnClickListener(this);
		view.findViewById(R.id.imageView5).setOnClickListener(this);
		view.findViewById(R.id.imageView6).setOnClickListener(this);
		view.findViewById(R.id.imageView7).setOnClickListener(this);
	}

	/**
	 * If the activity does not implement View.OnClickListener, clickListener stays null and taps
	 * only redraw the buttons.
	 */
	@Override
	public void onAttach(Activity _activity) {
		super.onAttach(activity);
		activity = _activity;
		init_locale_all(activity.getApplicationContext());
		try {
			clickListener = (View.OnClickListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops both references so the fragment holds no detached activity.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		clickListener = null;
		activity = null;
	}

	View.OnClickListener clickListener = null;

	/**
	 * The activity handles the tap first, then the redraw picks up any preference changes it
	 * stored.
	 */
	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			clickListener.onClick(v);
		}
		drawButton();
	}

}
