/*
 * Loads a GIF file from a path into a Movie and draws the frame that matches the elapsed
 * wall-clock time onto a canvas the caller supplies. The constructor reads the display size once,
 * with width as the shorter side, and converts 25dp into a status-bar offset; both placement
 * routines use these values. A path must be set and decoded before drawing. The two getNextFrame
 * entry points check for a loaded movie, then either centre it at a given scale or fit it to the
 * screen. Each placement wraps drawNext in a translate and scale. The animation clock starts on
 * the first drawn frame and carries over when another file is loaded.
 */
package com.belroria.util.networkbitmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class GIFView { 
	/**
	 * The path is stored even when the file is missing, so a later call with the same path is
	 * skipped and no retry happens.
	 */
	public String filepath="";

	private Context				context  = null;
	int statusbarHeight = 0;
	
	private Movie				mMovie      = null;
	/**
	 * Zero means no frame has been drawn yet.
	 */
	private long				mMovieStart = 0;
	private InputStream			is 			= null;
	
	public GIFView(Context _context) {
		context =_context.getApplicationContext();
		init_locale_all(_context);
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1. An IOException ends the loop and returns
	 * whatever bytes were read so far.
	 */
	private static byte[] streamToBytes(InputStream is) {
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = is.read(buffer)) >= 0) {
				os.write(buffer, 0, len);
			}
		} catch (IOException e) {}
		return os.toByteArray();
	}

	public boolean getNextFrame(Canvas _c, float _scale) {
		if (mMovie==null) {
			LOG("getNextFrame() mMovie=null");
			return false;
		}

	    this.drawNextCenter(_c,_scale);

	    return true;
	    
	}
	
	public boolean getNextFrameAutofit(Canvas _c) {
		if (mMovie==null) {
			LOG("getNextFrame() mMovie=null");
			return false;
		}

	    this.drawNextAutofit(_c);

	    return true;
	    
	}
	
	
	public void setFilepath(String _filepath) {
		if (_filepath ==null || _filepath.equals("") || _filepath.equals(filepath)) return;
		LOG("set filepath="+filepath+" _filepath="+_filepath);

		filepath=_filepath;

		if (!new File(filepath).exists()) {
			LOG("bitmap decode-path is not found");    		
		}
		else {
			// Cleared before decoding, so a failed open or decode leaves it null and getNextFrame
			// returns false.
			mMovie = null;

			Uri uri = Uri.parse( "file://" + filepath );

			try {

				is = context.getContentResolver().openInputStream(uri);		  		
				
				byte[] array = streamToBytes(is);

				mMovie = Movie.decodeByteArray(array, 0, array.length);

				is.close();

			} catch (Exception e) {
				LOG("GIFView error");
			}
		}
	}

	public void drawNext(Canvas _c) {
		if (_c==null) return;

	    final Paint p = new Paint();
	    p.setAntiAlias(true);

	    long now = System.currentTimeMillis();
	    if (mMovieStart == 0) { // first time
	        mMovieStart = now;
	    }
	    if (mMovie != null) {
	        int dur = mMovie.duration();
	        // Single-frame GIFs report a duration of 0, which would make the modulo below divide
	        // by zero.
	        if (dur == 0) {
	            dur = 1000;
	        }
	        // Example: 2500 ms since the first frame with dur 1000 gives relTime 500.
	        int relTime = (int)((now - mMovieStart) % dur);
	        Log.e("drawNext()", "relTime " + relTime + "  dur: " + dur);
	        mMovie.setTime(relTime);
	        
	        // The opaque black fill covers the earlier frame, so transparent pixels don't show old
	        // content.
	        _c.drawARGB(255, 0, 0, 0);	        
	        mMovie.draw(_c, 0, 0);
	    }
		else {
			LOG("BitmapDecode - mMovie is null");
		}
	}
	
	public void drawNextCenter(Canvas _c, float _scale) {
		
		// Requires mMovie to be non-null. save/restore keeps the translate and scale from leaking
		// into the caller's canvas.
		_c.save();
		// Example: screenW 720, movie width 200, _scale 2 gives (720-400)/2 = 160. Y is also
		// raised by statusbarHeight.
		float translateX = (screenW - mMovie.width()*_scale)/2;
		float translateY = (screenH - mMovie.height()*_scale)/2-statusbarHeight;
		_c.translate(translateX, translateY);
		_c.scale(_scale, _scale);
		
		drawNext(_c);
		
		_c.restore();
		
	}
	public void drawNextAutofit(Canvas _c) {//자동 스크린 크기로 잘리게 그리는 함수
		float _scale=1.0f;
		int transX=0, transY=0;

		// Wide or square movie: fit the width, cap the scale at 3, centre vertically. Example:
		// 300x200 on 720x1280 gives scale 2.4 and height 480, so transY = 400 - statusbarHeight.
		if ( mMovie.width()>=mMovie.height() ) {
			_scale = ((float)screenW)/mMovie.width();
			if (_scale>3.0f)
				_scale=3.0f; 
			transX = 0;
			transY = (int) (0-statusbarHeight+(screenH-mMovie.height()*_scale)/2);
		}
		else {
			// Tall movie: fit the height and centre horizontally. The cast truncates the
			// difference before the integer division by 2.
			_scale = ((float)screenH)/mMovie.height();
			if (_scale>3.0f)
				_scale=3.0f; 
			transX = (int) (screenW-mMovie.width()*_scale)/2; 
			transY = 0;
		}
			_c.save();
			_c.translate(transX, transY);
			_c.scale(_scale, _scale);
			drawNext(_c);
			_c.restore();
	}
	
	
	public void LOG(String _msg) {
		Log.e("GIFView", _msg);
	}
	int screenW=0,screenH=0;
	/**
	 * The dimensions are swapped so screenW <= screenH. The status-bar height is floor(25dp in
	 * pixels), e.g. 50 at density 2.0.
	 */
	public synchronized void init_locale_all(Context context) {
		Display mDisp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenW=mDisp.getWidth();
		screenH=mDisp.getHeight();
		if (screenW>screenH) {
			int temp = screenW;
			screenW = screenH;
			screenH = temp;
		}
		
		float mGestureThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
		float abFloat =(float)Math.floor(mGestureThreshold);
		statusbarHeight=(int)abFloat;
	}
}
