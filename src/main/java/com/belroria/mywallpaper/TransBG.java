/*
 * Shows the wallpaper service's transBG bitmap for the current screenNo in a full-window,
 * title-less activity and turns taps on it into actions. While open it sets the shared
 * MyWallpaperService6_1.transBGMode flag to 1 and clears it to 0 on pause or destroy; a handler
 * loop invalidates the view so onDraw copies transBG to the window. A tap on a type-0 wallpaper
 * asks the album for the link under the touch, and gotourl_Kino dispatches it by prefix: play a
 * song, start a browser, dialer, SMS, mail, market or WebOpen intent, load another set, change
 * page, refresh the album or restore the previous set. Set and page changes are redrawn through
 * drawWallpaperBranch, drawFrame and drawCube into transBG, which drawFrame also posts to the
 * service's surface holder. Frame lists for clip animations are read from files under V.path1 by
 * Load1FrameListForWallpaperService.
 */
package com.belroria.mywallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.belroria.util.etc.RecycleUtils;
import com.belroria.util.kinoclass.ClassFrame;
import com.belroria.util.networkbitmap.VLib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * to support transparent background wallpaper.
 */
public class TransBG extends BaseActivity{
	
	/**
	 * One player per activity, reused for every song through reset in playSong and released in
	 * onDestroy.
	 */
	private MediaPlayer mp = new MediaPlayer();
	
	ImageViewTransBG aImageView = null;
	
	/**
	 * Static, so the playing state is shared by every instance; playSong toggles on it, and the
	 * completion listener and onDestroy set it back to false.
	 */
	static boolean mp_playing = false;
	
	static int firstVisibleNo = 0;
	static int firstVisibleCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    aImageView = new ImageViewTransBG(this);
	    setContentView(aImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	    // The refresh handler keeps drawing only while this flag is non-zero; onPause and
	    // onDestroy set it back to 0.
	    MyWallpaperService6_1.transBGMode = 1;
	}
	BitmapDrawable kino_icon;
	Vibrator vibe;
	@Override
	protected void onPause() {
	    super.onPause();
	    // The activity closes as soon as it leaves the foreground, so it is never resumed from the
	    // back stack; clearing the flag stops the handler loop at its next message.
	    finish();
	    MyWallpaperService6_1.transBGMode = 0;
	    
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    MyWallpaperService6_1.transBGMode = 1;
	    // Starts the redraw loop 100 ms after resuming; each handled message decides whether to
	    // schedule the next one.
	    refreshHandler.sendEmptyMessageDelayed(0, 100);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		RecycleUtils.recursiveRecycle(this.getWindow().getDecorView());
		MyWallpaperService6_1.transBGMode = 0;
		kino_icon = null;
		// A song started here ends with the screen, so no player is left playing unreachable.
		mp.release();
		mp_playing = false;
		// The running engine, if any, is asked to reread set and frame info and draw again, so set
		// or page changes made here reach the wallpaper.
		try{
			if(MyWallpaperService6_1.engine != null){
				MyWallpaperService6_1.engine.readSetAndFrameInfo();
				MyWallpaperService6_1.engine.drawKino();
	    	}
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}
	
	
	final int ANI_STEP = 7;
	int frogMenuAni = ANI_STEP;
	int menuDirection = -1;
	
	int s_percent = 0;
	int s_dir = 0;
	
	/**
	 * Redraw loop on the activity's main-thread handler. For wallpaper type 14, or when the
	 * screen's delaytime is at least V.PHOTOSLIDE_MIN_SPEED, it invalidates and reschedules every
	 * 50 ms. Otherwise it invalidates once and reschedules only for a type-0 set with a PNG option
	 * and a clip path, using delaytime as the period; any other wallpaper stops after this single
	 * redraw.
	 */
	Handler refreshHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			try{
			    if(MyWallpaperService6_1.transBGMode!=0){
			    	if(MyWallpaperService6_1.WallpaperType[MyWallpaperService6_1.screenNo] == 14){
			    		aImageView.invalidate();
			    		refreshHandler.sendEmptyMessageDelayed(0, 50);
			    	}else if(MyWallpaperService6_1.delaytime[MyWallpaperService6_1.screenNo] >= V.PHOTOSLIDE_MIN_SPEED){
			    		aImageView.invalidate();
			    		refreshHandler.sendEmptyMessageDelayed(0, 50);
			    	}else{
			    		aImageView.invalidate();
			    		
			    		if(MyWallpaperService6_1.WallpaperType[MyWallpaperService6_1.screenNo] == 0
			    				&& MyWallpaperService6_1.myWall.bPNGOption[MyWallpaperService6_1.screenNo] > 0
			    				&& MyWallpaperService6_1.myWall.clipPath[MyWallpaperService6_1.screenNo] > 0){
			    			refreshHandler.sendEmptyMessageDelayed(0, MyWallpaperService6_1.delaytime[MyWallpaperService6_1.screenNo]);
			    		}
			    	}
			    }
			    
			}catch(NullPointerException e){
				e.printStackTrace();
			}
			return true;
		}
	});
	
	int touchX;
	int touchY;
	
	final int FLIP_LEFT = 1;
	final int FLIP_RIGHT = 2;
	final int FLIP_UP = 3;
	final int FLIP_DOWN = 4;
	
	Paint p = new Paint();
	
	/**
	 * Full-window view that draws transBG for the current screen and hands taps to the album's
	 * buttons.
	 */
	public class ImageViewTransBG extends View{
	
		public ImageViewTransBG(Context context) {
			super(context);
		}
		
		/**
		 * Drawing offset added in onDraw_org; changed only through setXY.
		 */
		int x = 0;
		int y = 0;
		
		public void setXY(int _x, int _y){
			x = _x;
			y = _y;
		}
		
		void drawFlip_flip(final Bitmap bm1, final Bitmap bm2, int dir, int percent){
			int w = 0;
			int h = 0;
			if(bm1==null || bm2 ==null){return;}
		    switch(dir){
			default:
				int scrNo = MyWallpaperService6_1.screenNo;
				
				p.setFilterBitmap(true);
				p.setAntiAlias(true);
				w = bm1.getWidth();
				h = bm1.getHeight();
				Canvas canvas = new Canvas();
				canvas.setBitmap(MyWallpaperService6_1.transBG[scrNo]);
				
				if(dir == FLIP_DOWN){
					
					if(percent == 0){
						canvas.drawBitmap(bm1, 0, 0, p);
					}else if(percent<50){
						canvas.drawBitmap(bm2, new Rect(0,0,w,h/2), new Rect( 0,0,w,h/2), p);
						canvas.drawBitmap(bm1, new Rect(0,0,w,h/2), new Rect( 0,h*percent/100,w,h/2), p);
					}else if(percent == 100){
						canvas.drawBitmap(bm2, 0, 0, p);
					}else if(percent == 50){
						canvas.drawBitmap(bm2, new Rect(0,0,w,h/2), new Rect( 0,0,w,h/2), p);
						canvas.drawBitmap(bm1, new Rect(0,h/2,w,h), new Rect(0,h/2,w,h), p);
					}else if(percent>50){
						canvas.drawBitmap(bm2, new Rect(0,0,w,h/2), new Rect( 0,0,w,h/2), p);
						canvas.drawBitmap(bm2, new Rect(0,h/2,w,h), new Rect(0,h/2,w,h*percent/100), p);
					}
				}else if(dir == FLIP_UP){
					if(percent == 0){
						canvas.drawBitmap(bm1, 0, 0, p);
					}else if(percent<50){
						canvas.drawBitmap(bm2, new Rect(0,h/2,w,h), new Rect(0, h/2,w, h), p);
						canvas.drawBitmap(bm1, new Rect(0,h/2,w,h), new Rect( 0,h/2,w,(100-percent)*h/100), p);
					}else if(percent == 100){
						canvas.drawBitmap(bm2, 0, 0, p);
					}else if(percent == 50){
						canvas.drawBitmap(bm2, new Rect(0,h/2,w,h), new Rect( 0,h/2,w,h), p);
						canvas.drawBitmap(bm1, new Rect(0,0,w,h/2), new Rect(0,0,w,h/2), p);
					}else if(percent>50){
						canvas.drawBitmap(bm2, new Rect(0,h/2,w,h), new Rect( 0,h/2,w,h), p);
						canvas.drawBitmap(bm2, new Rect(0,0,w,h/2), new Rect(0,(100-percent)*h/100,w,h/2), p);
					}
				}else if(dir == FLIP_RIGHT){
					if(percent == 0){
						canvas.drawBitmap(bm1, 0, 0, p);
					}else if(percent<50){
						canvas.drawBitmap(bm2, new Rect(0,0,w/2,h), new Rect( 0,0,w/2,h), p);
						canvas.drawBitmap(bm1, new Rect(0,0,w/2,h), new Rect( w*percent/100,0,w/2,h), p);
					}else if(percent == 100){
						canvas.drawBitmap(bm2, 0, 0, p);
					}else if(percent == 50){
						canvas.drawBitmap(bm2, new Rect(0,0,w/2,h), new Rect( 0,0,w/2,h), p);
						canvas.drawBitmap(bm1, new Rect(w/2,0,w,h), new Rect(w/2,0,w,h), p);
					}else if(percent>50){
						canvas.drawBitmap(bm2, new Rect(0,0,w/2,h), new Rect( 0,0,w/2,h), p);
						canvas.drawBitmap(bm2, new Rect(w/2,0,w,h), new Rect(w/2,0,w* percent/100,h), p);
					}
				}else if(dir == FLIP_LEFT){
					if(percent == 0){
						canvas.drawBitmap(bm1, 0, 0, p);
					}else if(percent<50){
						canvas.drawBitmap(bm2, new Rect(w/2,0,w,h), new Rect( w/2,0,w,h), p);
						canvas.drawBitmap(bm1, new Rect(w/2,0,w,h), new Rect( w/2,0,(100-percent)*w/100,h), p);
					}else if(percent == 100){
						canvas.drawBitmap(bm2, 0, 0, p);
					}else if(percent == 50){
						canvas.drawBitmap(bm2, new Rect(w/2,0,w,h), new Rect( w/2,0,w,h), p);
						canvas.drawBitmap(bm1, new Rect(0,0,w/2,h), new Rect(0,0,w/2,h), p);
					}else if(percent>50){
						canvas.drawBitmap(bm2, new Rect(w/2,0,w,h), new Rect( w/2,0,w,h), p);
						canvas.drawBitmap(bm2, new Rect(0,0,w/2,h), new Rect((100-percent)*w/100,0,w/2,h), p);
					}
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onDraw(Canvas canvas) {
			// The bitmap is drawn before super.onDraw, so any default View drawing lands on top of
			// it.
			onDraw_org(canvas);
			super.onDraw(canvas);
		}
		
		/**
		 * Draws transBG at (x, y - statusbarHeight). drawCube placed the JPG statusbarHeight
		 * pixels down in transBG, so with x = y = 0 and a status bar of 25, bitmap row 25 lands on
		 * window row 0.
		 */
		protected void onDraw_org(Canvas canvas) {
	        //UI Drawing
			try{
				int scrNo = MyWallpaperService6_1.screenNo;
				
				// In the slideshow speed range the bitmap is drawn without the null and recycled
				// check made in the last branch.
				if( MyWallpaperService6_1.delaytime[MyWallpaperService6_1.screenNo]>= V.PHOTOSLIDE_MIN_SPEED){
					canvas.drawBitmap(MyWallpaperService6_1.transBG[scrNo], x + 0, y-statusbarHeight, paint);
				
				}else if(MyWallpaperService6_1.transBG[scrNo] == null || MyWallpaperService6_1.transBG[scrNo].isRecycled()){
					return;
				}else{
					canvas.drawBitmap(MyWallpaperService6_1.transBG[scrNo], x + 0, y-statusbarHeight, paint);
				}
				
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}
		
		/**
		 * Only ACTION_DOWN is handled and returns true; every other action returns false. A null
		 * link from checkButtonPressed is ignored by gotourl_Kino, so a tap outside any button
		 * does nothing.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
	        boolean result = false;
	        switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				    
					float mTouchX = event.getX();
					float mTouchY = event.getY();
					
					if(MyWallpaperService6_1.WallpaperType[MyWallpaperService6_1.screenNo] == 0){
						
						if(MyWallpaperService6_1.myWall.setAlbum[MyWallpaperService6_1.screenNo] != null){
							
							String gotourl = MyWallpaperService6_1.myWall.setAlbum[MyWallpaperService6_1.screenNo].checkButtonPressed(mTouchX, mTouchY);
							
							gotourl_Kino(gotourl);
							
						}
					}
					result = true;
					break;
			
	        }
			return result;
		 }
		
		
	}
	
	
	/*
	 * redraws the current screen according to its wallpaper type
	 */
	public void drawWallpaperBranch(){
		    // Only type 0 renders a new frame into transBG; other types only invalidate the view
		    // with what transBG already holds.
		    switch(MyWallpaperService6_1.WallpaperType[MyWallpaperService6_1.screenNo]){
		    case 0: drawFrame(null, 0, 0, MyWallpaperService6_1.screenNo);
		        break;
		    }
		
		aImageView.invalidate();
	}
	
	/**
	 * Renders screen scrNo into transBG[scrNo], then copies transBG for the current screenNo onto
	 * the service holder's surface; from drawWallpaperBranch both indices are the same.
	 * Synchronized, so two calls on this activity never draw into the shared bitmap at once.
	 */
	synchronized void drawFrame(Canvas _c, int _offsetX, int _offsetY, int scrNo){
		
		// While data is loading, nothing is drawn or posted.
		if(V.isDataLoading){return;}
		Canvas canvas = new Canvas(MyWallpaperService6_1.transBG[scrNo]);
		canvas.save();
		
		canvas.translate(_offsetX, _offsetY);
	    
	    try{
			// Only screens 1 to 7 are drawn. With a clip path the bitmap is first filled black
			// over screenW by screenH, so areas the JPG does not cover show black instead of the
			// previous frame.
			if(scrNo>0 && scrNo<8){
				if( MyWallpaperService6_1.myWall.clipPath[scrNo] >0){
				    int clipX = 0;
				    int clipY = 0;
					
					if(!MyWallpaperService6_1.adjustClipLocationOption[scrNo]){
		    			clipX = MyWallpaperService6_1.myWall.bPNGx[scrNo];
		    			clipY = MyWallpaperService6_1.myWall.bPNGy[scrNo];
		    		}else{
		    			clipX = MyWallpaperService6_1.adjustCliplocationX[scrNo];
		    			clipY = MyWallpaperService6_1.adjustCliplocationY[scrNo];
		    		}
					
					Paint paint = new Paint();
					paint.setColor(Color.BLACK);
					if(canvas != null){
						canvas.drawRect(0, 0, screenW, screenH, paint);
					}
				}
			}
			
			if(canvas != null){
				drawCube(canvas, 0, scrNo);
			}
	    }finally{
	    	// always restore the canvas and publish the frame, even if drawing failed
	    	canvas.restore();
	    	
	    	Resources res = getApplication().getResources();
		    try {
			    if(MyWallpaperService6_1.myWall.setAlbum[scrNo] != null){
				    MyWallpaperService6_1.myWall.setAlbum[scrNo].drawPage(canvas, res, true, 0);
			    }
			    
				// Posting is skipped when the service has no holder or lockCanvas returns null;
				// each successful lock is paired with unlockCanvasAndPost.
				if(MyWallpaperService6_1.holder != null){
					Canvas c = MyWallpaperService6_1.holder.lockCanvas();
					if(c != null){
						Paint p = new Paint();
						p.setFilterBitmap(true);
						p.setAntiAlias(true);
						
						c.drawBitmap(MyWallpaperService6_1.transBG[MyWallpaperService6_1.screenNo], 0, 0, p);
						MyWallpaperService6_1.holder.unlockCanvasAndPost(c);
					}
					
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			catch(IndexOutOfBoundsException e){
				e.printStackTrace();
			}
	    }
	}
	
	/**
	 * Shared by drawCube and onDraw_org; drawCube changes its color, stroke and text size, and
	 * onDraw_org then draws with those settings.
	 */
	final Paint paint = new Paint();
	
	void drawCube(Canvas c){
		drawCube(c,0,MyWallpaperService6_1.screenNo);
	}
	
	/**
	 * Draws one screen's layers onto c: the set's JPG at statusbarHeight, then the album page
	 * above it, and finally marks transBG_loadDone for the screen.
	 */
	void drawCube(Canvas c, int _offsetX, int scrNo){
		if(scrNo<=0 || scrNo>=8){
			scrNo = -1;
			try{
				MyWallpaperService6_1.transBG_loadDone[scrNo] = true;
			}catch(Exception e){
				e.printStackTrace();
			}
			return;
		}
		if(c == null){
			return;
		}
	    try{
			c.save();
			
			c.translate(_offsetX, 0);
			
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			
			paint.setColor(Color.CYAN);
			paint.setAntiAlias(true);
			
			paint.setStrokeWidth(2);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(20);			
						
			// When the bitmap is null but a JPGName is still set, the name is set to null, so the
			// screen no longer names an image it has no bitmap for.
			if(MyWallpaperService6_1.myWall.JPG[scrNo] != null){
    			if(!MyWallpaperService6_1.myWall.JPG[scrNo].isRecycled()){
	    			c.drawBitmap(MyWallpaperService6_1.myWall.JPG[scrNo], 0, statusbarHeight, paint);
    			}
    		}else if(MyWallpaperService6_1.myWall.JPGName[scrNo] != null){
    			if(MyWallpaperService6_1.myWall.JPG[scrNo] != null){
    				if(!MyWallpaperService6_1.myWall.JPG[scrNo].isRecycled()){
    					c.drawBitmap(MyWallpaperService6_1.myWall.JPG[scrNo], 0, statusbarHeight, paint);
	    			}
    			}else{
    				MyWallpaperService6_1.myWall.JPGName[scrNo] = null;
    			}
    		}
			
		    int clipX = 0;
		    int clipY = 0;
			
			if(!MyWallpaperService6_1.adjustClipLocationOption[scrNo]){
    			clipX = MyWallpaperService6_1.myWall.bPNGx[scrNo];
    			clipY = MyWallpaperService6_1.myWall.bPNGy[scrNo];
    		}else{
    			clipX = MyWallpaperService6_1.adjustCliplocationX[scrNo];
    			clipY = MyWallpaperService6_1.adjustCliplocationY[scrNo];
    		}
			
			// The album page is drawn after the JPG, so its pages and buttons appear on top.
			try {
				if(MyWallpaperService6_1.myWall.setAlbum[scrNo] != null){
				    Resources res = getApplication().getResources();
				    MyWallpaperService6_1.myWall.setAlbum[scrNo].drawPage(c, res, true, 0);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			catch(IndexOutOfBoundsException e){
				e.printStackTrace();
			}
			
			c.restore();
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
	    
	    try{
	    	MyWallpaperService6_1.transBG_loadDone[scrNo] = true;
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
		
	}
	
	
	/*
	 * refactored method for duplicated code
	 */
	private void loadSet(String _set){
		try{
			long aSet = Long.valueOf(_set);
			loadSet(aSet);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Switches the current screen to set _set as type 0: clears setalbum, has wset read the set
	 * and then apply it to myWall, and loads the frame list when the set has a clip path. It does
	 * not redraw; gotourl_Kino calls drawWallpaperBranch afterwards.
	 */
	private void loadSet(long _set){
		long aSet = _set;
		try{
            MyWallpaperService6_1.myWall.setNo[MyWallpaperService6_1.screenNo] = aSet;
            MyWallpaperService6_1.WallpaperType[MyWallpaperService6_1.screenNo] = 0;
            MyWallpaperService6_1.myWall.setalbum[MyWallpaperService6_1.screenNo] = "";
            MyWallpaperService6_1.wset[MyWallpaperService6_1.screenNo].readFromFile(aSet);
            MyWallpaperService6_1.wset[MyWallpaperService6_1.screenNo].setWall(this, MyWallpaperService6_1.screenNo, MyWallpaperService6_1.myWall);
            
            if(MyWallpaperService6_1.wset[MyWallpaperService6_1.screenNo].clipPath > 0 ){
            	Load1FrameListForWallpaperService(MyWallpaperService6_1.screenNo);
            }
			
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A tap while a song plays only stops it, even if the tapped song differs; otherwise the
	 * player is reset, given the path, prepared synchronously and started. The completion listener
	 * is set again on each call and clears mp_playing, so the next tap starts rather than stops.
	 */
	private void playSong(String songPath) {
		try {
			if(mp_playing){
				this.mp.stop();
				this.showToast("Stopped");
				mp_playing = false;
			}else{
				this.mp.reset();
				
				this.mp.setDataSource(songPath);
				this.mp.prepare();
				this.mp.start();
				this.showToast("Playing");
				mp_playing = true;
			}
			
			this.mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp_playing = false;
				}
			});
		} catch (IOException e) {
			this.showToast(e.getMessage());
		}		
	}

	public void gotourl_Kino(String gotourl){
		if(gotourl != null){
			
			// An http link ending in .mp3 is downloaded and played; any other http link is opened
			// with ACTION_VIEW.
			if(gotourl.startsWith("http")){
				if(gotourl.endsWith(".mp3")){
					
					// Downloaded off the UI thread (a phone refuses the network there), then played.
					final String url = gotourl;
					new Thread(new Runnable() {
						public void run() {
							// The file is named by V.md5 of the URL under V.pathInternal, so each
							// URL is downloaded once and the file is reused on later taps.
							if(!new File( V.pathInternal + "/" + V.md5(url)).exists()){
								VLib.HttpGetQuickBitmapNoErrorToFile( url, V.pathInternal + "/" + V.md5(url) );
							}
							// playSong shows toasts and drives the activity's player, so it is
							// posted back to the UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									playSong(V.pathInternal + "/" + V.md5(url) );
								}
							});
						}
					}).start();
				}else{
					Uri uriUrl = Uri.parse(gotourl);
	                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
	                launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                startActivity(launchBrowser);
				}
	        }else
	    	if(gotourl.endsWith(".mp3")){
	    		playSong(gotourl);
	    	}else
	    	//load setting
	    	if(gotourl.startsWith("loadset:")){
	    		// For example "loadset:42" loads set 42 on the current screen and redraws it.
	    		String aTemp = gotourl.replace("loadset:", "");
	    		loadSet(aTemp);
	    		drawWallpaperBranch();
	    	}else
	    	//SMS/MMS
	    	if(gotourl.startsWith("sms")){
	    		// Splits at the first comma only, so the body may hold commas: "sms:to,hi, there"
	    		// gives the address "sms:to" and body "hi, there". Without a comma a toast reports
	    		// no contents.
	    		String[] smstemp = gotourl.split(",",2);
	    		if(smstemp.length==2){
	    			Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(smstemp[0]));
	    			intent.putExtra("sms_body", smstemp[1]);
					
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            startActivity(intent);
	    		}else{
	    			this.showToast("no SMS/MMS contents");
	    		}
	    	}else
	    	//Call
	        if(gotourl.startsWith("tel:")){
	        	// ACTION_DIAL opens the dialer with the number filled in and does not place the
	        	// call.
	        	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(gotourl));
	        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent);
	        }else
	        //Email
	        if(gotourl.startsWith("mailto:")){
	        	Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(gotourl));
	        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent);
	        }else
	        //market
	        if(gotourl.startsWith("market://")){
	            Uri uri = Uri.parse(gotourl);
	            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent);
	        }else if(gotourl.startsWith("show:")){			    	
				// The text after show: is displayed as a toast.
				this.showToast(gotourl.replace("show:", ""));
				
			}else if(gotourl.startsWith("webview:")){
				Intent intent = new Intent(getApplicationContext(), WebOpen.class);
				intent.putExtra("url", gotourl.replaceAll("webview:", ""));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				
			}else if(gotourl.startsWith("refresh")){
				
				//delete set if exists
				if(MyWallpaperService6_1.myWall.setalbum[MyWallpaperService6_1.screenNo].startsWith("http")){
					if(new File( V.pathInternal + "/" + V.md5( MyWallpaperService6_1.myWall.setalbum[MyWallpaperService6_1.screenNo] ) ).exists()){
						new File( V.pathInternal + "/" + V.md5( MyWallpaperService6_1.myWall.setalbum[MyWallpaperService6_1.screenNo] ) ).delete();
					}
					MyWallpaperService6_1.myWall.setSetAlbum(this, MyWallpaperService6_1.screenNo, MyWallpaperService6_1.myWall.setalbum[MyWallpaperService6_1.screenNo]);
					drawWallpaperBranch();
				}
				
			}else if(gotourl.startsWith("page:")){
				
				// The text after page: is passed to gotoPage, for example "page:3".
				MyWallpaperService6_1.myWall.setAlbum[MyWallpaperService6_1.screenNo].gotoPage(gotourl.replaceAll("page:", ""));
				drawWallpaperBranch();
			}else if(gotourl.toLowerCase().startsWith("close")){
				// Restores the screen's previous set and type from per-screen keys such as
				// "2setNo_old" and "2WallpaperType_old" for screen 2; a missing key defaults to
				// the current value, leaving it unchanged. MODE_MULTI_PROCESS rereads values
				// written by other processes.
				SharedPreferences prefs = getSharedPreferences("mywallpaper", MODE_MULTI_PROCESS);
				
				long setold = prefs.getLong(MyWallpaperService6_1.screenNo + "setNo_old",MyWallpaperService6_1.myWall.setNo[MyWallpaperService6_1.screenNo]);
				
				int wallpapertype_old = prefs.getInt(MyWallpaperService6_1.screenNo + "WallpaperType_old", MyWallpaperService6_1.WallpaperType[MyWallpaperService6_1.screenNo]);
				
				MyWallpaperService6_1.myWall.setNo[MyWallpaperService6_1.screenNo] = setold;
				MyWallpaperService6_1.WallpaperType[MyWallpaperService6_1.screenNo] = wallpapertype_old;
				
				// A type-0 set is reloaded the same way loadSet does it; any other type only has
				// its number and type restored before the redraw.
				if(wallpapertype_old == 0){
					MyWallpaperService6_1.myWall.setalbum[MyWallpaperService6_1.screenNo] = "";
					MyWallpaperService6_1.wset[MyWallpaperService6_1.screenNo].readFromFile(setold);
				    MyWallpaperService6_1.wset[MyWallpaperService6_1.screenNo].setWall(this, MyWallpaperService6_1.screenNo, MyWallpaperService6_1.myWall);
					
					if(MyWallpaperService6_1.wset[MyWallpaperService6_1.screenNo].clipPath > 0 ){
		            	Load1FrameListForWallpaperService(MyWallpaperService6_1.screenNo);
		            }
					
				}
				
				drawWallpaperBranch();
			}
		}
	}
	
	/**
	 * Rebuilds the frame list for screen slot in frameForService from files named by the screen's
	 * clipPath. With both the frame file and the clip directory present, the frame file is parsed;
	 * with only the clip directory, frames are built from the file names inside it.
	 */
	public void Load1FrameListForWallpaperService(int screenno){
		
		int slot = screenno;
		
		//reset frame info first
		try{
			// An empty slot gets a new ClassFrame; a slot outside the list ends the method.
			if(MyWallpaperService6_1.frameForService.get(slot) == null)
			{
				MyWallpaperService6_1.frameForService.set(slot, new ClassFrame());
			}
			MyWallpaperService6_1.frameForService.get(slot).clear();
			
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		catch (IndexOutOfBoundsException e) {
			return;
		}
		
		File configfile = new File(V.path1 + "/frame/" + MyWallpaperService6_1.myWall.clipPath[slot]);
		File clippath = new File( V.path1 + "/clip/" + MyWallpaperService6_1.myWall.clipPath[slot]);
		
	    if (configfile.exists() && clippath.exists()) {
		    try {
		        FileReader fileReader;
		        fileReader = new FileReader(configfile);
		        BufferedReader bufReader = new BufferedReader(fileReader);
		        String line = null;
		        String totalline = null;
		        // totalline starts as null, so concatenation yields text beginning with "null",
		        // which the replace on the first field removes; lines are joined without
		        // separators.
		        while ((line = bufReader.readLine()) != null) {
		        	totalline += line;
		        }
		        
		        bufReader.close();
		        // Expects five fields split on ';': a frame count, then comma lists of directions,
		        // numbers, PNG paths and delays of that length. For example
		        // "2;5,5;1,2;null,a.png;100,200" gives two frames, the first without a PNG and
		        // with delay 100.
		        String[] splitline = totalline.split(";");
		        
		        if( splitline.length == 5 ){
		            int framelength = Integer.valueOf( splitline[0].replace("null", ""));
		            
		            String[] DirTemp = splitline[1].split(",");
		            String[] NoTemp = splitline[2].split(",");
		            String[] aPNGPathTemp = splitline[3].split(",");
		            String[] delayTimeTemp = splitline[4].split(",");
		            // A wrong field count or list length leaves the slot empty, as it was cleared
		            // above.
		            if( DirTemp.length == framelength && NoTemp.length == framelength && aPNGPathTemp.length == framelength && delayTimeTemp.length == framelength ){
		                
		            	MyWallpaperService6_1.frameForService.get(slot).clear();
		            	
		            	for(int index = 0; index < framelength; index++){
		            	    long frameDir = Long.valueOf( DirTemp[index] );
		            	    int frameNo = Integer.valueOf( NoTemp[index] );
		            	    String pngPath = null;
		            	    // The literal "null" in the path list stands for a frame without a
		            	    // PNG.
		            	    if( !aPNGPathTemp[index].equals("null") ){
		            	        pngPath = aPNGPathTemp[index];
		            	    }
		            	    
		            	    int delay = Integer.valueOf( delayTimeTemp[index] );
		            	    MyWallpaperService6_1.frameForService.get(slot).add(frameDir, frameNo, pngPath, delay);
		            	}
		            }
		        }
		    }
		    catch (Exception e) {
		        e.printStackTrace();
		    }
		}else if(!configfile.exists() && clippath.exists()){
	    	//file naming issue changed locally
			if(clippath.exists()){
				File[] clips = clippath.listFiles();
				VLib.sortByName(clips);
				int clip_i = 0;
				for( File clip : clips ){
					if(clip.getName().contains("0_00")){
						clip_i = Integer.valueOf( clip.getName().replace("0_00", "") );
						clip.renameTo( new File( V.path1 + "/clip/" + MyWallpaperService6_1.myWall.clipPath[slot] + "/" + clip_i) );
						MyWallpaperService6_1.frameForService.get(slot).add( Long.valueOf(clippath.getName()), clip_i);
					}else{
						try{
							int clip_i_int = Integer.valueOf( clip.getName());
							MyWallpaperService6_1.frameForService.get(slot).add( Long.valueOf(clippath.getName()), clip_i_int);
						}catch(NumberFormatException e){}
						
					}
				}
			}
	    }
	}
}
