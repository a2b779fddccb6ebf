/*
 * Shows a draggable overlay icon window on top of other apps, configured by the JSON message j.
 * initGView loads the icon image or GIF in the background, then on the main thread initParameter
 * adds the window and a Handler loop starts calling run, which moves the icon by its speed,
 * applies gravity, bounces it on the screen edges and reacts when it reaches the top. Touch events
 * go through onTouch to actionDown, actionMove and actionUp, which pause the physics via
 * isInTouch, drag the window, turn a quick tap into iconAction and turn a release into a throw
 * speed. The loop and the touch handlers share mParam, pIconPos, pIconSpeed and pMax; after each
 * move pIconPos is copied from mParam's x and y, and every window change goes through
 * mWindowManager.updateViewLayout.
 */
package com.lantalin.lib.gview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.mywallpaper.R;
import com.belroria.online.OnlineKinoView3R_JPG;
import com.belroria.online.OnlineKinoView3R_Slide;
import com.belroria.online.OnlineKinoView3R_Video;
import com.belroria.online.TM_Home_3R;
import com.belroria.online.TossWebOpen;
import com.belroria.util.interfaces.JSONPOST;
import com.belroria.util.networkbitmap.UploaderNet;
import com.belroria.util.networkbitmap.VLib;
import com.belroria.util.view.RoundedDrawable;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Locale;

public class GViewIconBasic extends GView implements Runnable, View.OnTouchListener{
	/**
	 * Raw screen coordinates of the finger at ACTION_DOWN, used in actionUp to measure how far the
	 * finger travelled.
	 */
	protected int prevX, prevY;
	/**
	 * Offset from the window origin to the finger, kept so that dragging moves the window without
	 * it jumping under the finger.
	 */
	protected int gapX, gapY;
	/**
	 * Local file of the GIF: taken from the loader cache, or a fresh download, when the URL starts
	 * with "http", otherwise the configured value used as a path.
	 */
	protected String localGifPath;
	
	protected boolean isMoveOn;
	/**
	 * Time of ACTION_DOWN in ms; actionUp uses it to tell a tap from a throw and to compute the
	 * throw speed.
	 */
	protected long downtime;
	/**
	 * Extra delay in ms before the next frame is posted; run resets it to 0 after posting, so each
	 * value set delays only one frame.
	 */
	protected long restDelay;
	
	/**
	 * Becomes true on the first ACTION_UP; until then checkBalloonAndTop does nothing, so the icon
	 * cannot trigger its action before it has been touched.
	 */
	boolean isBalloonAndTouchOK = false;
	/**
	 * Set on the first tap so that the sender image swap in iconAction runs at most once.
	 */
	boolean isIconTouchOk = false;
	/**
	 * Cached in initGView from non-empty "toptype" and "maintype"; on the first touch actionDown
	 * uses them to choose between opening a top target and opening the main view.
	 */
	boolean toptypeExist = false;
	boolean maintypeExist = false;
	
	/**
	 * Starts as a static image with the gv_egg layout; initGView switches to the GIF layout when
	 * the URL ends in ".gif".
	 */
	public GViewIconBasic(Context context, String gViewName, String gViewType) {
		super(context, gViewName, gViewType);
		icontype = GVIEW_IMAGE;
		layout_id = R.layout.gv_egg;
	}

	/**
	 * Computes the text and starts loading the icon; the window appears only after the background
	 * load finishes.
	 */
	@Override
	public void initGView() {
		iconPos = 0;
		toptypeExist = j.getString("toptype").equalsIgnoreCase("")? false:true;
		maintypeExist = j.getString("maintype").equalsIgnoreCase("")? false:true;
		
		// The text is built only when none was set: nick N and subject S give "[N] S", and an
		// empty nick gives just S.
		if( gViewText == null ){
			gViewText = "";
			if( j.getString("senderNick") != null  && !j.getString("senderNick").equals("") )
				gViewText = "[" + j.getString("senderNick") + "] ";
			gViewText += j.getString("subject");
		}

		// Downloading and inflating run in doInBackground; onPostExecute then runs initParameter,
		// which adds the window, and the first frame on the main thread.
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... arg0) {
				url = j.getString(gViewName+"url_0");
				
				// The extension test is lowercased with Locale.US, so ".GIF" also selects the GIF
				// path.
				if( url.toLowerCase(Locale.US).endsWith(".gif") ){
					icontype = GVIEW_GIF;
					layout_id = R.layout.gv_egg_gif;
					if( inflater == null )	inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
					mLayout = (RelativeLayout)inflater.inflate( layout_id,  null);

					gifImageView = (AnimatedGifImageView) mLayout.findViewById(R.id.imageView1);
					// For a remote GIF an existing cached file is preferred; only when
					// getFileExists returns null is the file downloaded and saved.
					if( j.getString(gViewName+"url_0").startsWith("http")){
						localGifPath = gifImageView.imageLoaderNet.getFileExists( j.getString(gViewName+"url_0") ,false );
						if( localGifPath == null ) localGifPath = gifImageView.imageLoaderNet.getFileSaved( j.getString(gViewName+"url_0") );
					}
					else
						localGifPath = j.getString(gViewName+"url_0");
				}
				else{
					if( inflater == null )	inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
					mLayout = (RelativeLayout)inflater.inflate( layout_id,  null);
					// bm can come back null, and the bm checks below and in onPostExecute depend
					// on that.
					bm = VLib.HttpGetQuickBitmapNoError(context, url, true);
					
					if( bm != null && !bm.isRecycled() ){
						float factor = screenW / 1080.0f;

						// Each side is capped at a fifth of the screen width and the canvas is
						// made square. For screenW 1080 (cap 216), a 100x80 bitmap gives max_xy
						// 100 and ratio 1, and the translate of (0, 20) puts it on the bottom of
						// the square; a 300x150 bitmap gives 216x150 and ratio 216/300 = 0.72.
						iconWidth = Math.min( screenW/5, bm.getWidth() );
						iconHeight = Math.min( screenW/5, bm.getHeight() );
						max_xy = Math.max(iconWidth, iconHeight);
						
						Bitmap new_bm = Bitmap.createBitmap(max_xy, max_xy, Bitmap.Config.ARGB_8888);
						Canvas c = new Canvas(new_bm);
						
						float ratio = (screenW/5 >= bm.getWidth() ) ? 1 : (float)(screenW/5) / bm.getWidth();
						c.scale(ratio, ratio);
						c.translate( max_xy - iconWidth, max_xy - iconHeight);
						c.drawBitmap(bm, 0, 0, null);
						bm = new_bm;
					}
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				// The GIF path skips initAnimation and the bitmap check; a static icon whose
				// download failed gets no window and no frame loop.
				if( icontype == GVIEW_GIF ){
					initParameter();
	                setGViewTextView( gViewText );
	                new Handler().post( GViewIconBasic.this );
				}
				else if( bm != null){
					initParameter();
					initAnimation();
	                setGViewTextView( gViewText );
	                iconPos  = 0;
	                new Handler().post( GViewIconBasic.this );
				}
			}
		}.execute();
		
	}
	
	/**
	 * Squares the icon size, adjusts the bitmap for ball and heart types, builds not-focusable
	 * translucent TYPE_PHONE LayoutParams at pIconPos, adds mLayout to the window manager,
	 * computes pMax when it is still -1, and attaches the touch listener. Because it calls
	 * addView, it runs once per view.
	 */
	protected void initParameter(){
		iconWidth = max_xy;
		iconHeight = max_xy;
		// The ball bitmap is shrunk by 1.21, so max_xy 216 gives 178 px; the heart is shrunk by
		// 1.06, so 216 gives 203 px. The window stays max_xy square.
		if( icontype == GVIEW_BALL)
			bm = Bitmap.createScaledBitmap(bm, (int)((float)max_xy / 1.21), (int)((float)max_xy / 1.21), false);
		
		else if( icontype == GVIEW_HEART){
			bm = Bitmap.createScaledBitmap(bm, (int)((float)max_xy / 1.06), (int)((float)max_xy / 1.06), false);
			bm_scale = new float[6];
			// run derives the frame index from millis % 1000 / 166, so this interval sets how fast
			// the heart pulses.
			iconPosInterval = 166;		//interval시간을 변경해야 똑같은 방법으로 올 수 있다. 
			
			// bm_scale becomes 1.00, 1.02, 1.04, 1.06, 1.04, 1.02, rising and then falling back
			// for the pulse.
			for( int i = 0 ; i <= 3 ; i++)
				bm_scale[i] = 1f + i * 0.02f;
			bm_scale[4] = bm_scale[2];
			bm_scale[5] = bm_scale[1];
		}

		if( icontype == GVIEW_GIF ){
	        if (localGifPath != null) {
	            try {
            		// The GIF size is scaled by screenW/1080 and each side is capped at a quarter
            		// of the screen width; for screenW 1080 a 200x100 GIF stays 200x100 under a
            		// cap of 270.
            		float scale = (float) screenW / 1080.0f;
            		float icon_width_gif = VLib.getBitmapOfWidth(localGifPath);
            		float icon_height_gif = VLib.getBitmapOfHeight(localGifPath);
            		
					iconWidth = Math.min( screenW/4, (int)(icon_width_gif * scale) );
					iconHeight = Math.min( screenW/4, (int)(icon_height_gif * scale) );
            		
            		float scales = (float) iconWidth / icon_width_gif * scale;
                    gifImageView.setScale(scale);
                    gifImageView.setScale(scales);
                    gifImageView.setAnimatedGif(localGifPath, AnimatedGifImageView.TYPE_GIF_STRETCH.FIT_CENTER);
                    
                    // max_xy follows the GIF's larger side, so updateGView sizes the window from
                    // the GIF as well.
                    max_xy = Math.max(iconHeight, iconWidth);

                    mParam = new WindowManager.LayoutParams(iconWidth, iconHeight,
                            WindowManager.LayoutParams.TYPE_PHONE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSLUCENT);
                    
                    mParam.gravity = gravity;
                    mParam.x = pIconPos.x;
                    mParam.y = pIconPos.y;

                    mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    mWindowManager.addView(mLayout, mParam);
                    
                    //image max position
                    if( pMax.x == -1 || pMax.y == -1 ) setMaxPosition(mLayout, pMax, bm);
	            } catch (FileNotFoundException e) {
					// When reading the GIF size fails, no window is added for the GIF.
					e.printStackTrace();
				}
			}
		}
		else{
            // Static icons get a square max_xy window, matching the square bitmap built in
            // initGView.
            mParam = new WindowManager.LayoutParams(max_xy, max_xy,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            mParam.gravity = gravity;
			mParam.x = pIconPos.x;
			mParam.y = pIconPos.y;
			
           	// The ImageView is looked up once and cached in icon for the animation and frame code.
           	if( icon == null ) icon = (ImageView) mLayout.findViewById(R.id.imageView1);

           	// With iconround set to 1 the bitmap is wrapped in a RoundedDrawable; any other value
           	// shows it as is.
           	if( bm != null && !bm.isRecycled() )
           		if( j.getInt("iconround") == 1 )	icon.setImageDrawable(new RoundedDrawable(bm));
           		else icon.setImageBitmap(bm);

			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			mWindowManager.addView(mLayout, mParam);
			
			//icon max position (/displayWidth - iconWidth / displayHeight - iconHeight ) )
			if( pMax.x == -1 || pMax.y == -1 ) setMaxPosition(mLayout, pMax, bm);
		}
		mLayout.setOnTouchListener( this );				//단일 TouchListener
	}

	/**
	 * Null or empty text leaves the inflated text view unchanged; setSelected(true) lets the text
	 * scroll when the layout uses marquee, and a layout without textView1 ends in the caught
	 * NullPointerException.
	 */
	public void setGViewTextView( String str){
		if( str != null && !str.equals("") ){
			try{
				TextView tv = (TextView)mLayout.findViewById(R.id.textView1);
	           	tv.setSelected(true);
	           	tv.setText( str );
			}
			catch(NullPointerException e ){
				e.printStackTrace();
			}
		}
	}
	
	private void setPreviewButtons(){
	}
	
	/**
	 * Only the ball rotates. The pivot is the centre of the shrunk bitmap, so max_xy 216 gives
	 * 216/1.21/2 = 89 px. animRight turns from 0 to 350 degrees and animLeft from 350 to 0, each
	 * once per second and repeating forever.
	 */
	protected void initAnimation(){
		if( icontype == GVIEW_BALL ){
			animLeft = new RotateAnimation(350.0f, 0.0f,(int)((float)max_xy / 1.21 / 2),(int)((float)max_xy / 1.21 / 2));
			animRight = new RotateAnimation(0.0f, 350.0f,(int)((float)max_xy / 1.21 / 2),(int)((float)max_xy / 1.21 / 2));
	
			animLeft.setInterpolator(new LinearInterpolator());
			animRight.setInterpolator(new LinearInterpolator());
	
			animLeft.setRepeatCount(Animation.INFINITE);
			animRight.setRepeatCount(Animation.INFINITE);
			animLeft.setDuration(1000);
			animRight.setDuration(1000);
			
			icon.startAnimation(animRight); // Start Animation 
		}
	}

    /**
     * One frame of the floating loop, run on the main thread through Handler posts. Physics is
     * skipped while a finger is down, but the heart and ani animations still advance. A
     * NullPointerException in a physics step is caught, so the next frame is still posted.
     */
    @Override
    public void run() {
		if( ! stopRunning){
			if (!isInTouch) {
				try {
					moveIcon();
		            moveAnimation();
		            // The order matters: checkBalloonAndTop still sees a negative pIconPos.y here,
		            // before checkBounce and hitTop clamp it to 0.
		            checkHitTopAndShowMainView();
	                checkBalloonAndTop();
		            checkBounce();
		            updateGView();
	            }
	            catch( NullPointerException e ){
	            	e.printStackTrace();
	            }
			}
			
			if( icontype == GVIEW_HEART){
				// millis % 1000 / 166 gives 0 to 6, and 5 and 6 fall back to 0, so frames 0 to 4
				// cycle about once a second; for example 700 gives frame 4 and scale 1.04.
				iconPos = (int) ((System.currentTimeMillis() % 1000) / iconPosInterval); 
				
				if( iconPos >= 5 ) iconPos = 0;
				
				// The view is rescaled only when the frame index changes, not on every pass of the
				// loop.
				if( iconPos != iconPosOld ){
					if( icon == null ) icon = (ImageView) mLayout.findViewById(R.id.imageView1);
					try{
						icon.setScaleX( bm_scale[iconPos] );
						icon.setScaleY( bm_scale[iconPos] );
					}
					catch(java.lang.ArrayIndexOutOfBoundsException e ){
						e.printStackTrace();
					}
					catch(java.lang.RuntimeException e ){
						e.printStackTrace();
					}
					iconPosOld = iconPos;
				}
			}
			else if( icontype == GVIEW_ANI ){
				if( bm_list.length > 0){
					// Each ANI frame lasts 250 ms over a period of iconPosInterval*250 ms; for
					// interval 4, millis % 1000 = 600 gives frame 2.
					iconPos = (int) ((System.currentTimeMillis() % (iconPosInterval*250)) / 250); 
	
					if( iconPos != iconPosOld ){
						if( icon == null ) icon = (ImageView) mLayout.findViewById(R.id.imageView1);
						try{
							icon.setImageBitmap( bm_list[iconPos] );
						}
						catch(java.lang.ArrayIndexOutOfBoundsException e ){
							e.printStackTrace();
						}
						catch(java.lang.RuntimeException e ){
							e.printStackTrace();
						}
						iconPosOld = iconPos;
					}
				}
			}

			// stopRunning is checked again because a step in this frame may have closed the view;
			// otherwise the next frame comes after restDelay, which is normally 0.
			if( ! stopRunning )		new Handler().postDelayed(this, restDelay);
			restDelay = 0;
		}
	}

	/**
	 * Fires only when not in sending mode, after the first release, with upward gravity and the
	 * icon above the top edge. Only the "image" action is handled: the view is closed and
	 * GViewService is started with the message and "image".
	 */
	private void checkBalloonAndTop() {
        if( sendingMode != 1
        		&& isBalloonAndTouchOK
        		&& pGravity.y < 0
        		&& pIconPos.y < 0){
        	switch( j.getString( gViewName+"action" ) ){
        	case "image":
        		closeGView();
        		//service를 이용하여 loading/ background process.
            	Intent intent = new Intent("com.lantalin.lib.gview.GViewService");
            	intent.setPackage(context.getPackageName());
            	intent.putExtra("json", gcmMsg);					//for information of the previous activity
            	intent.putExtra("action", "image");							//ex. play
            	context.startService(intent);
        		break;
        	}
        	
        }
	}

	/**
	 * Clamps mParam into pMax, applies any scale and rotation, and pushes the layout to the
	 * window. Either exception from the window update stops the frame loop, so a detached window
	 * is not updated again.
	 */
	protected void updateGView(){
		try{
	        //이미지를 화면안으로 들어오게한다.
	        mParam = optimizePosition(mParam, pMax);
	
	        // Scale and rotation are applied only when they differ from identity. The window grows
	        // with the scale, by a further 1.06 for the heart to fit the pulse.
	        if( gViewScale != 1 || gViewAngle != 0){
	        	if( icontype == GVIEW_HEART )
	        		mParam.width = (int) ((float)max_xy * 1.06 * gViewScale);
	        	else
	        		mParam.width = (int) ((float)max_xy  * gViewScale);
	        	mParam.height = mParam.width; 
		        // Rotation is applied only to the image view, so the window keeps its square
		        // bounds.
		        mLayout.findViewById(R.id.imageView1).setScaleX( gViewScale);
		        mLayout.findViewById(R.id.imageView1).setScaleY( gViewScale);
		        mLayout.findViewById(R.id.imageView1).setRotation( (float) gViewAngle);
		        mLayout.invalidate();
	        }
	
	        mWindowManager.updateViewLayout(mLayout, mParam);
		}
		catch(NullPointerException e ){
			e.printStackTrace();
			stopRunning = true;
			return;
		}
		catch(IllegalArgumentException e ){
			e.printStackTrace();
			stopRunning = true;
			return;
		}

		//image max position
        if( pMax.x == -1 ) setMaxPosition(mLayout, pMax);
	}
	
	/**
	 * The vertical and horizontal tests are independent, so a corner can trigger both hitBottom
	 * and hitRight in one frame. Gravity is added to the vertical speed after the bounces, every
	 * frame.
	 */
	protected void checkBounce(){
		try{
	        if ( pIconPos.y > pMax.y )	hitBottom();
	        else if (pIconPos.y < 0)	hitTop();
	        if (pIconPos.x  >= pMax.x) 	hitRight();
	        else if (pIconPos.x <= 0)	hitLeft();
	
	        pIconSpeed.y += pGravity.y;
		}
		catch(NullPointerException e ){
        	e.printStackTrace();
		}
	}

	//////   hit left,right top and bottom
	
	private void hitLeft() {
		// Pins x to 0. With checkBounceLeft the horizontal speed reverses and keeps 90% (-20
		// becomes 18); otherwise it stops and any upward motion is cancelled. A ball starts
		// rotating to the right to match its new direction.
		try{
	        pIconPos.x = 0;
	        if ( checkBounceLeft ) {
	        	pIconSpeed.x = (pIconSpeed.x * 9/10 * -1);
	        } else {
		        pIconSpeed.x = 0;
		        if ( pIconSpeed.y < 0 ) pIconSpeed.y = 0;
	        }
	        if( icontype == GVIEW_BALL && animRight != null)
	        	icon.startAnimation( animRight );
		}
		catch(NullPointerException e ){
        	e.printStackTrace();
		}
	}

	private void hitRight() {
		
        // Mirrors hitLeft at pMax.x: a bounce turns a speed of 20 into -18, and a ball starts
        // rotating to the left.
        pIconPos.x = pMax.x;
        
        if ( checkBounceRight ) {
        	pIconSpeed.x = (pIconSpeed.x * 9/10 * -1);
        } else {
            pIconSpeed.x = 0;
            if ( pIconSpeed.y < 0 ) pIconSpeed.y = 0;
        }
        if( icontype == GVIEW_BALL && animLeft != null)
        	icon.startAnimation( animLeft );
	}

	
	private void hitTop() {
		// Pins y to 0 and stops vertical motion. In sending mode 1 the loop stops and sendingMode
		// in j is set back to 0 before j goes to effectPang, then the view closes with a toast.
		// Otherwise, with downward gravity (so the icon was thrown up), the listener is told for
		// "openactivity" and the "icon" action runs.
		try{
	        pIconPos.y = 0;
	        pIconSpeed.y = 0;
	        	
	        if( sendingMode == 1){
	        	stopRunning = true;
	        	if( uploaderNet == null )	uploaderNet = new UploaderNet(context);
	        	j.putInt("sendingMode", 0 );
	     		uploaderNet.effectPang(j);
	        	closeGView();
	        	showToast(R.string.sentok);
	        }
	        else{
	        	if( oflyl != null
	        			&& pGravity.y > 0
	        			&& j.getString( gViewName+"action" ).equals("openactivity") )	oflyl.OnFlyToToprequest();
	        	if( pGravity.y > 0 ) gViewActionNow("icon", j);
	        }
		}
		catch(NullPointerException e ){
			e.printStackTrace();
		}
	}
	@Override
	public void gViewActionNow( String gViewName, final JSONPOST j){
       	
		// The action is read under gViewName + "action", for example "iconaction" for "icon".
		// Every handled case closes the view first, and an unknown action does nothing.
		switch( j.getString( gViewName + "action" ) ){
		
    	case "openactivity":
    		closeGView();
    		// Fifteen message fields are copied for the content screens; the "activity" value
    		// picks the screen, TM_Home_3R is started with no extras, and an unmatched name opens
    		// nothing after the view is already closed.
    		int parcel_data_num = 16;
    		final HashMap<String, String> hm = new HashMap<String, String>(parcel_data_num);
    		hm.put("senderId", j.getString("senderId"));
    		hm.put("senderNick", j.getString("senderNick"));
    		hm.put("senderBm", j.getString("senderBm"));
    		hm.put("thumb", j.getString("thumb"));
    		hm.put("groupId", j.getString("groupId"));
    		hm.put("title", j.getString("title"));
    		hm.put("tag", j.getString("tag"));
    		hm.put("otherid", j.getString("otherid"));
    		hm.put("clipName", j.getString("clipName"));
    		hm.put("clip", j.getString("clip"));
    		hm.put("dateTime", j.getString("dateTime"));
    		hm.put("userId", j.getString("userId"));
    		hm.put("downCount", j.getString("downCount"));
    		hm.put("likeCount", j.getString("likeCount"));
    		hm.put("pangCount", j.getString("pangCount"));
            switch( j.getString( "activity" ) ){
            case ".OnlineKinoView3R_Video":
            	START_ACTIVITY( OnlineKinoView3R_Video.class, hm);
            	break;
            case ".OnlineKinoView3R_Slide":
            	START_ACTIVITY( OnlineKinoView3R_Slide.class, hm);
            	break;
            case ".OnlineKinoView3R_JPG":
            	START_ACTIVITY( OnlineKinoView3R_JPG.class, hm);
            	break;
            case ".TM_Home_3R":
            	START_ACTIVITY( TM_Home_3R.class);
            	break;
            }
    		break;
    	case "web":
    		closeGView();
    		// The web screen gets the whole message as JSON text as well as its URL and text.
    		final HashMap<String, String> hm_web = new HashMap<String, String>();
    		hm_web.put("json", j.toString());
    		hm_web.put("url", j.getString("webUrl"));
    		hm_web.put("text", j.getString("text"));
    		START_ACTIVITY( TossWebOpen.class, hm_web );
    		break;
    		
    	case "call_me" :
    	case "callme" :
    		closeGView();
        	try {
        		// ACTION_DIAL only opens the dialer with the number filled in.
        		// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not
        		// an Activity.
        		Intent callIntent = new Intent(Intent.ACTION_DIAL);
        		callIntent.setData(Uri.parse("tel:" + j.getString("phoneNumber") ));
        		callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		context.startActivity(callIntent);
        	} catch (ActivityNotFoundException activityException) {
        		Log.e("myphone dialer", "Call failed");
        	}
        	break;
        case "image":
        case "music":
        case "video":
        case "sound":
        	closeGView();
        	//service를 이용하여 loading/ background process.
        	Intent intent = new Intent("com.lantalin.lib.gview.GViewService");
        	intent.setPackage(context.getPackageName());
        	intent.putExtra("json", j.toString());					//for information of the previous activity
        	intent.putExtra("action", j.getString( gViewName+"action" ) );							//ex. play
        	context.startService(intent);
        	break;
        case "close":
        	closeGView();
        	break;
		}
	}
	
	
	private void hitBottom() {
		// Pins y to pMax.y. A downward speed keeps 70% and reverses unless that would be under 40:
		// 60 becomes -42, while 50 gives 35 and stops. Horizontal speed keeps 90%. The new speed
		// is applied at once, so the icon leaves the floor in the same frame.
		try{
	        pIconPos.y = pMax.y;
	        mParam.y = pMax.y;
	        
	        if( (pIconSpeed.y *7/10) < 40) 		pIconSpeed.y = 0;
	        else pIconSpeed.y = (pIconSpeed.y *7/10 * -1);
	        pIconSpeed.x = pIconSpeed.x *9/10;
	
	        pIconPos.x += pIconSpeed.x;
	        pIconPos.y += pIconSpeed.y;
	
	        mParam.x += pIconSpeed.x;
	        mParam.y += pIconSpeed.y;
			
		}
        catch(NullPointerException e ){
        	e.printStackTrace();
        }
	}

	///// check Hit Top and show MainView process;

	protected void checkHitTopAndShowMainView() {
		// When a top target exists and the rising icon reaches y at or below 0 within the target's
		// horizontal span (for a target at x 400 with width 200, x from 401 to 600), the main view
		// is created ("ggmain" when type is set, else "main") and shown, then this view and the
		// target close and the loop stops.
		try{
			if (gViewTop != null){
	            if( pIconSpeed.y < 0 && pIconPos.y <= 0 
	            		&& pIconPos.x > gViewTop.pIconPos.x && pIconPos.x <= gViewTop.pIconPos.x + gViewTop.iconWidth  ) {
	            	if( type != null && !type.equals("") )
	            		gViewMain = new GViewFactory(context).createGView(gcmMsg, "ggmain");
	            	else
	            		gViewMain = new GViewFactory(context).createGView(gcmMsg, "main");
	            	gViewMain.setContext(context);
	            	gViewMain.setPreview(isPreview);
	            	gViewMain.setGcm(gcmMsg);
	            	gViewMain.show();
		            closeGView();
		            if( gViewTop != null ) gViewTop.closeGView();
		            stopRunning = true;
	            }
			}
		}  
        catch(NullPointerException e ){
        	e.printStackTrace();
        }
	}

	//////////////////////////////////////////////////////////////////////////////////////
	protected void moveIcon(){
		// stopFloating == 1 freezes all automatic motion, including speeds already set. A new
		// direction is picked only when the horizontal speed is 0 and the previous count has run
		// out. Above 0.75 it goes right, below 0.25 it goes left, otherwise it rests for 200
		// frames. A run lasts 5 to 9 frames and adds dirx each frame, so 7 frames to the right end
		// at 7 px per frame.
		try{
			if( stopFloating == 1) return;
			
			if( pIconSpeed.x == 0 && dirloop == 0){
		
	            double tempDir = Math.random();
	            dirx = (tempDir > 0.75 ) ? 1 : (tempDir < 0.25 ) ? -1 : 0;
	
	            if( dirx == 0 ){
	            	pIconSpeed.x = 0;
	            	dirloop =  200;   //지정된 시간만큼 멈춰있게 한다.
	            	if( pIconPos.y == pMax.y ) {
	            		restDelay = 1000;	// the next frame comes a second later, the main thread stays free
	            	}
	            }
				else
					dirloop =  (int) (Math.random() * 5 ) + 5; //지정된 시간만큼 이동하게 한다.
	
	        }
	        if ( dirloop > 0 ) {
	        	pIconSpeed.x += dirx;
	        	dirloop--;
	        }
	        mParam.x += pIconSpeed.x;
	        mParam.y += pIconSpeed.y;
	
	        // pIconPos is copied from the window position so that the bounce checks test where the
	        // window actually is.
	        pIconPos.x = mParam.x;
	        pIconPos.y = mParam.y;
		}
		catch(NullPointerException e ){
			e.printStackTrace();
		}
		
	}
	
	protected void moveAnimation(){
		try{

			// The ball's rotation changes only when the sign of the horizontal speed differs from
			// pIconSpeedOld, and it is cleared when the speed is 0.
			if( icontype == GVIEW_BALL ){  
		        if ( ( pIconSpeed.x > 0 )  && ( pIconSpeedOld.x <= 0 ) ) {
		        	if( animRight != null )	icon.startAnimation( animRight );
		        	pIconSpeedOld = pIconSpeed;
		        } 
		        else if( ( pIconSpeed.x < 0 )  && ( pIconSpeedOld.x >= 0 ) ) { 
		        	if( animLeft != null )	icon.startAnimation( animLeft );
		        	pIconSpeedOld = pIconSpeed;
		        } 
		        else if( pIconSpeed.x == 0 ){
		        	icon.clearAnimation();
		        }
			}
		}
		catch(NullPointerException e ){
			e.printStackTrace();
		}
	}

	////// click/touch
	protected int multiTouch = 0;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A pointer index of 1 marks multi-touch; isMoveOn is set only on a single-finger down and
		// cleared on up or cancel.
		final int pointerIndex = event.getActionIndex();
		if( pointerIndex == 1) multiTouch = 1;
		
		if( event.getActionMasked() == MotionEvent.ACTION_DOWN 
				&& pointerIndex == 0
				&& multiTouch == 0)	isMoveOn = true;
		else if( event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL ){
			isMoveOn = false;
			if( multiTouch > 0 ) multiTouch = 0;
		}
		
        // getAction() is not masked, so secondary-pointer events never match these cases.
        // Returning true consumes every event, so the layout receives the whole gesture.
        switch( event.getAction() ){
        case MotionEvent.ACTION_DOWN:
        	actionDown(event);
            break;
        case MotionEvent.ACTION_MOVE:
        	actionMove(event);
            break;
        case MotionEvent.ACTION_UP:
        	actionUp(event);
        	isBalloonAndTouchOK = true;
            break;
        }
        return true;
    }

	protected synchronized void actionDown(MotionEvent event){
    	// isInTouch pauses the physics in run while the finger is down. The first touch of the
    	// "icon" view either shows the top target or opens the main view and closes this one.
    	isInTouch = true;
    	if( gViewTop == null && gViewName.equals("icon") ){
            if( toptypeExist ){
                gViewTop = new GViewFactory(context).createGView(gcmMsg, "top");
                gViewTop.setGcm(gcmMsg);
                gViewTop.show();
            }
            else if( maintypeExist ){
                gViewMain = new GViewFactory(context).createGView(gcmMsg, "main");
                gViewMain.setGcm(gcmMsg);
                gViewMain.show();
              	closeGView();
            }
    	}
    	else if( gViewName.equals("main") ){
        }
    	
        // Speed is zeroed so the icon does not drift under the finger, and pMax is ensured before
        // the drag is clamped.
        downtime = System.currentTimeMillis();
        pIconSpeed.x = 0;
        pIconSpeed.y = 0;
        
        if( pMax.x == -1 ) setMaxPosition(mLayout, pMax);
        
        // 처음 터치 좌표.
    	prevX = (int) event.getRawX();
		prevY = (int) event.getRawY();
    
        // 터치한 곳의 얼마만큼 떨어져 있는지.
        gapX = prevX - mParam.x;
        gapY = prevY - mParam.y;
        
        //Trash on
        if( sendingMode == 1 && gViewTrash == null ){
	        gViewTrash = new GViewBottomRightTrash(context, "trash", "icon");
	        gViewTrash.show();
        }

        if( trashAvailable && sendingMode == 0 && gViewTrash == null ){
            gViewTrash = new GViewBottomRightKeep(context, "keep", "icon");
            gViewTrash.show();
        }
	}
	
    protected synchronized void actionMove(MotionEvent event){
    	// The window follows the finger minus the grab offset, clamped into pMax, and the branches
    	// do the same. A failed window update stops the frame loop.
    	int touchX = (int) event.getRawX();
        int touchY = (int) event.getRawY();
        
        if( icontype == GVIEW_ANI){
            // main view의 현재 좌표를 계산.
            mParam.x = (int) event.getRawX() - gapX;
            mParam.y = (int) event.getRawY() - gapY;
        
            mParam = optimizePosition(mParam, pMax );
        }
    	else{
            // main view의 현재 좌표를 계산.
            mParam.x = (int) event.getRawX() - gapX;
            mParam.y = (int) event.getRawY() - gapY;
            
            mParam = optimizePosition(mParam, pMax);
    	}
    	pIconPos.x = mParam.x;
    	pIconPos.y = mParam.y;
    	
		try{
	        // 계산된 좌표에 view를 이동시킨다.
			mWindowManager.updateViewLayout(mLayout, mParam);
		}
		catch(NullPointerException e ){
			e.printStackTrace();
			stopRunning = true;
		}
		catch(IllegalArgumentException e ){
			e.printStackTrace();
			stopRunning = true;
		}
	}
    
	protected synchronized void actionUp(MotionEvent event) {
		isInTouch = false;
    	// upTime is clamped to 20..500 ms, with 0 or less becoming 20. A drop whose icon reaches
    	// the bottom-right 5% of the screen while a target shows cancels and closes the view.
    	// Under 200 ms and under 10 px on each axis counts as a tap.
    	long upTime = System.currentTimeMillis() - downtime;
    	int deltaxx = (int) (event.getRawX() - prevX);
    	int deltayy = (int) (event.getRawY() - prevY);

    	if( upTime > 500 ) upTime = 500;
    	else if( upTime <= 0 ) upTime = 20;

  		if( gViewTrash != null  
  				&& pIconPos.x + iconWidth  >= screenW*0.95 
  				&& pIconPos.y + iconHeight >= screenH*0.95 ) {
    		gViewTrash.closeGView();
    		gViewTrash = null;
    		showToast(R.string.Cancelled);
    		closeGView();
    	}
    	else if( upTime >= 20 && upTime < 200 && Math.abs(deltaxx) < 10 && Math.abs(deltayy) < 10){
    		// when click
    		if( gViewTrash != null ){
    			gViewTrash.closeGView();
    			gViewTrash = null;
    		}
    		iconAction();
        }
    	else{
	        // A throw needs downward gravity and a hold under 500 ms. With scaleH at 0 or below, a
	        // 100 px by -60 px flick over 200 ms gives x 75, clamped to 50, and y -90; with scaleH
	        // 1 it gives 50 and -60.
	        if( pGravity.y > 0 && upTime < 500 ){
	            if(scaleH > 0 ){
	            	pIconSpeed.x = Math.max( (int)( -50*scaleH), Math.min(  (int)(50*scaleH), (int) ( deltaxx* 100 * scaleH / upTime ) ) );
	                pIconSpeed.y = Math.max( (int)(-100*scaleH), Math.min( (int)(100*scaleH), (int) ( deltayy* 200 * scaleH / upTime ) ) );
	            }
	            else{
	        		pIconSpeed.x = Math.max(-50, Math.min(50, (int) ( deltaxx* 150 / upTime ) ) );
	        		pIconSpeed.y = Math.max(-100, Math.min(100, (int) ( deltayy* 300 / upTime ) ) );
	            }
	        }
	        else {
	    		pIconSpeed.x = 0;
	    	    pIconSpeed.y = 0;
	        }
	        
	        if( pIconSpeed.x > 0 ) {
	        	if( animRight != null )	icon.startAnimation( animRight );
	        	pIconSpeedOld = pIconSpeed;
	        }
	        else if( pIconSpeed.x < 0 ) {
	        	if( animLeft != null )  icon.startAnimation( animLeft );
	        	pIconSpeedOld = pIconSpeed;
	        }
	        else if( pIconSpeed.x == 0 && ( animRight != null || animLeft != null ) ){
	        	icon.clearAnimation();
	        }
	     
	        // Clearing the wander state lets moveIcon choose a fresh direction once the thrown
	        // speed is back to 0.
	        dirx = 0;
	        dirloop = 0;
	
	        // 계산된 좌표중 mLayoutParams pMax의 범위를 넘어서는 좌표를 pMax의 범위 안으로 집어 넣는다.
			mParam = optimizePosition( mParam, pMax );
			pIconPos.x = mParam.x;
			pIconPos.y = mParam.y;
			
			try{
		        //Trash off
		        if( gViewTrash != null ){
		    		gViewTrash.closeGView();
		    		gViewTrash = null;
		        }
		        
		        // 계산된 좌표에 view를 이동시킨다.
				mWindowManager.updateViewLayout(mLayout, mParam);
			}
			catch(NullPointerException e ){
				e.printStackTrace();
				stopRunning = true;
			}
			catch(IllegalArgumentException e ){
				e.printStackTrace();
				stopRunning = true;
			}
	        catch(RuntimeException e ){
	           	e.printStackTrace();
	        }
    	}
    }

	
	@Override
	public void playContent(){}
    
	/**
	 * Holds the downloaded sender bitmap only until it has been drawn into new_bm, and it is
	 * recycled after that.
	 */
	Bitmap bmTemp = null;
	/**
	 * On the first tap only, the icon image is replaced by the sender's image from "senderBm". The
	 * flag is set before the download, so a failed or empty URL is never retried.
	 */
	protected void iconAction(){
		if( !isIconTouchOk ){
			isIconTouchOk = true;
			new AsyncTask<Void, Void, Void>()
			{
				boolean bmChanged = false;
				@Override
				protected synchronized Void doInBackground(Void... params) {
					// sender의 이미지로 아이콘을 교체한다.
					String url = j.getString("senderBm");
					if( ! url.equals("") ){
						bmTemp = VLib.HttpGetQuickBitmapNoError(context, url, true);
						if( bmTemp != null ){
							// The ratio is screenW*256/300/1080, so on a 1080 px screen a 300x300
							// image becomes 256x256 and max_xy 256.
							float ratio = screenW * 256.0f / 300.0f / 1080.0f;
							iconWidth = (int)(bmTemp.getWidth() * ratio);
							iconHeight = (int)(bmTemp.getHeight() * ratio);
							max_xy = Math.max(iconWidth, iconHeight);

							new_bm = Bitmap.createBitmap(max_xy, max_xy, Bitmap.Config.ARGB_8888);
							Canvas c = new Canvas(new_bm);
							
							c.scale(ratio, ratio);
							c.translate( max_xy - iconWidth, max_xy - iconHeight);
							c.drawBitmap(bmTemp, 0, 0, null);
							bmTemp.recycle();
							bmChanged  = true;
						}
					}
					return null;
				}
				
				@Override
				protected synchronized void onPostExecute(Void result) {
					super.onPostExecute(result);
					// Runs on the main thread: the window is resized to the new max_xy square,
					// ball and heart are shrunk as in initParameter, and the new image is always
					// rounded, whatever "iconround" says.
					if( bmChanged && new_bm != null  ){
						iconWidth = max_xy;
						iconHeight = max_xy;
						if( icontype == GVIEW_BALL)
							new_bm = Bitmap.createScaledBitmap(new_bm, (int)((float)max_xy / 1.21), (int)((float)max_xy / 1.21), false);
						else if( icontype == GVIEW_HEART)
							new_bm = Bitmap.createScaledBitmap(new_bm, (int)((float)max_xy / 1.06), (int)((float)max_xy / 1.06), false);

						mParam.width = iconWidth;
						mParam.height = iconHeight;
						if( icon == null ) icon = (ImageView) mLayout.findViewById(R.id.imageView1);
						icon.setImageDrawable(new RoundedDrawable(new_bm));
			        	iconPos = 0;
			        	
						mWindowManager.updateViewLayout(mLayout, mParam);
					}
				}
			}.execute();
		}
	}
}
