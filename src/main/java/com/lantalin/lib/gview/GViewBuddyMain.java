/*
 * Shows one floating picture in a system overlay window that drifts sideways at random and is
 * pulled along the vertical axis each step, and can play a sound while it is shown. initGView
 * loads the picture off the main thread. On the main thread it then sizes the picture, adds the
 * window, starts the optional player and posts run. run moves the window one step and reposts
 * itself on every pass, including passes made while isInTouch holds the window still. The first
 * touch stops the player and closes the view.
 */
package com.lantalin.lib.gview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belroria.mywallpaper.R;
import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.networkbitmap.VLib;

import java.io.File;
import java.io.IOException;

public class GViewBuddyMain extends GView implements  Runnable, View.OnTouchListener{

	static int iconArrays = R.drawable.lip1;
	Bitmap bm = null;
	public GViewBuddyMain(Context context, String gViewName, String gViewType) {
		super(context, gViewName, gViewType);
		layout_id = R.layout.gv_egg;
	}

	@Override
	public void initGView() {
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// initBitmap must come first, because initParameter reads bm's size; after a
				// failed load it falls back to the iconArrays drawable.
				initBitmap();
				initParameter();
				initAnimation();
				
				iconPos = 0;
				iconPosInterval = 1000;
				
				songPath = j.getString("songPath");
				// An empty or absent songPath means no player is created, and the picture is shown
				// silently.
				if (songPath!=null && !songPath.equals("")) {
					mp = new MediaPlayer();
					try {
						mp.setDataSource(songPath);
						mp.prepare();
						mp.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						mp.release();
						mp = null;	// not prepared: a later touch has nothing to stop
					}
				}
				// The Handler is created on the main thread, so run and every later step of the
				// movement loop run there too.
				Handler handler = new Handler();
				handler.post(GViewBuddyMain.this);
				
			}			
			
			@Override
			protected Void doInBackground(Void... params) {
				context.getCacheDir().getAbsolutePath();
				
				// remote addresses are downloaded, anything else is read as a local file
				String src_adr = j.getString("mainurl_0");
				if (src_adr.startsWith("http")) {
					bm = VLib.HttpGetQuickBitmapNoError(context, src_adr, true);
				}else{
					bm = VLib.decodeFile(new File(src_adr), 0);
				}
				return null;
			}
			
		}.execute();
		
	}
	
	MediaPlayer mp = null;
	String songPath = "";
	/**
	 * Must run after bm is set. Scales the picture by screen width over 1080 and draws it on a
	 * square ARGB bitmap whose side is the larger scaled side. For example, a 200x100 picture on a
	 * 540 wide screen becomes 100x50 on a 100 square. The window is that square, starts at 0,0 and
	 * does not take focus.
	 */
	protected void initParameter(){
		pGravity = new Point(0, -1);
		float scale = (float)screenW/1080f;
		
		iconWidth = (int)(bm.getWidth()*scale);
		iconHeight = (int)(bm.getHeight()*scale);
	
		int max_xy = Math.max(iconWidth, iconHeight);
		
		Bitmap new_bm = Bitmap.createBitmap(max_xy, max_xy, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(new_bm);
		c.scale(scale, scale);
		c.translate(max_xy-iconWidth, max_xy-iconHeight);
		c.drawBitmap(bm, 0, 0, null);
		bm = new_bm;
		
		mParam = new WindowManager.LayoutParams(
				max_xy,
				max_xy,
				WindowManager.LayoutParams.TYPE_PHONE, 
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
				PixelFormat.TRANSLUCENT
				);
		mParam.gravity = gravity;
		mParam.x = 0;
		mParam.y = 0;
		
		if(inflater == null){
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		mLayout = (RelativeLayout)inflater.inflate(layout_id, null);
		mLayout.setOnTouchListener(this);
		if(icon == null){
			icon = (ImageView)mLayout.findViewById(R.id.imageView1);
		}
		icon.setImageBitmap(bm);
		mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(mLayout, mParam);
	}
	protected void initBitmap(){
		if(bm == null){
			BitmapDrawable myIcon = (BitmapDrawable) context.getResources().getDrawable( iconArrays );
			if(myIcon != null){
				bm = myIcon.getBitmap();
			}
		}
	}
	private void initAnimation(){
		
	}
	@Override
	public synchronized void run() {
		if(!isInTouch){
			int dir = 0;
			// A new sideways choice is made only when sideways speed is 0 and no run is pending. r
			// above 0.75 accelerates by +1 and r below 0.25 by -1; otherwise the icon rests for
			// 200 steps. A move accelerates for 0 to 2 steps, after which its speed is held.
			if(pIconSpeed.x == 0 && dirloop == 0){
				double r = Math.random();
				if(r>0.75) dir = 1;
				else if(r<0.25) dir = -1;
				dirx = dir;
				if(dirx == 0){
					pIconSpeed.x = 0;
					dirloop = 200;
				}else{
					dirloop = (int)(Math.random()*3);
				}
			}
			if(dirloop>0){
				pIconSpeed.x += dirx;
				dirloop--;
			}
			
			mParam.x += pIconSpeed.x;
			mParam.y += pIconSpeed.y;
			pIconPos.x = mParam.x;
			pIconPos.y = mParam.y;
			
			if(pIconPos.y>pMax.y){ // bounce bottom
				pIconPos.y= pMax.y;
				mParam.y = pMax.y;
				// Past the lower bound the window is clamped, vertical speed reverses at 70% and
				// sideways speed keeps 90%, both by integer division. Vertical speed 10 becomes
				// -7. Sideways speed 2 becomes 1, then 0 on the next bounce, which opens a new
				// sideways choice.
				pIconSpeed.y = pIconSpeed.y*7/10 * -1;
				pIconSpeed.x = pIconSpeed.x*9/10;
				pIconPos.x += pIconSpeed.x;
				pIconPos.y += pIconSpeed.y;
				mParam.x += pIconSpeed.x;
				mParam.y += pIconSpeed.y;
				
			}else if(pIconPos.y<0){
				pIconPos.y = 0;
				pIconSpeed.y = 0;
				
			}
						
			pIconSpeed.y += pGravity.y;	
			
			mParam = optimizePosition(mParam, pMax);
			// A failed update returns without reposting, so the loop stops; updateViewLayout
			// throws IllegalArgumentException for a view not in the window.
			try{
				mWindowManager.updateViewLayout(mLayout, mParam);
			}catch(NullPointerException e){
				e.printStackTrace();
				return;
			}catch(IllegalArgumentException e){
				e.printStackTrace();
				return;
			}
			
			if(pMax.x==-1){
				setMaxPosition(mLayout, pMax);
			}
			
		}
		Handler handler = new Handler();
		handler.post(this);
	}
	
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// mp is nulled after release so a second touch skips the released player.
		if(mp != null){
			mp.stop();
			mp.release();
			mp = null;
		}
		
		closeGView();
		return false;
	}

	@Override
	public void gViewActionNow(String s, JSONPOST j) {
		
	}

	@Override
	public void playContent() {
		
	}

}
