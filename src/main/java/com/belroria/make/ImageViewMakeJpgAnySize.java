/*
 * A pan- and pinch-zoomable image view whose on-screen picture is a scaled-down preview of an
 * output image of a requested size. onDraw and copyDraw draw the bitmap through the same chain:
 * scale by defaultScale, translate by (cx, cy), then scale by the pinch zoom. Because of this, a
 * pan or zoom seen on screen is reproduced in the exported bitmap. One-finger drags feed moveXY
 * and pinches go through ScaleListener to setScale, and each touch event invalidates the view.
 * setOnMeasure or the first onMeasure must set the SCREEN and REQUEST sizes before copyDraw or
 * getCurrentScreenBitmap draw anything.
 */
package com.belroria.make;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belroria.mywallpaper.R;

/**
 * permit drag and zoom ImageView
 */
public class ImageViewMakeJpgAnySize extends ImageView {
	/**
	 * Warning icon shared by every instance, decoded on the first draw that has no usable bitmap.
	 */
	static Bitmap error_bitmap;
	
	protected Paint paint= new Paint(Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG);
	protected Bitmap bm;
	Resources res;

	/**
	 * On-screen size (SCREEN_*) and requested output size (REQUEST_*). Both stay 0 until onMeasure
	 * or setOnMeasure runs, and copyDraw draws nothing while either SCREEN value is 0.
	 */
	protected int SCREEN_WIDTH=0, SCREEN_HEIGHT=0;
	protected int REQUEST_WIDTH=0, REQUEST_HEIGHT=0;
	/**
	 * Maps bitmap or output pixels to screen pixels; setOnMeasure and setBitmap both overwrite it,
	 * and whichever ran last wins.
	 */
	float defaultScale= 1.0f;
	public float scale= 1.0f;
	/**
	 * The pan offset is in units before defaultScale, because the canvas is scaled by defaultScale
	 * before the translate.
	 */
	public int cx=0, cy=0;
	protected Rect mRect;
	protected Rect mSubRect, mSubRectLeft, mSubRectRight;

	public Context context;
	protected ScaleGestureDetector scaleGestureDetector;

	
	/**
	 * screenW is the shorter display side and screenH the longer, set by init_locale_all.
	 */
	int screenW;
	int screenH;
	int statusbarHeight;
	
    
	// constructor
	public ImageViewMakeJpgAnySize(Context _context, AttributeSet attrs) {
		super(_context, attrs);
		init_locale_all(_context);
		context = _context.getApplicationContext();

		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		setOnTouchListener(ImageViewSimpleTouchListener);
		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
	}
	
	@Override
	protected void onDetachedFromWindow() {
    	// Recycling here means a bitmap handed to setBitmap must not be used elsewhere once the
    	// view is detached.
    	if(bm!=null && !bm.isRecycled()) bm.recycle();
    	bm=null;
    	super.onDetachedFromWindow();
	}

	/**
	 * Shifts the pan offset by half the change in drawn size so the bitmap centre stays put: a
	 * 1000 px wide bitmap going from scale 1.0 to 0.5 adds 1000*0.5/2 = 250 to cx. With no bitmap
	 * the NullPointerException is caught and scale stays unchanged.
	 */
	public void setScale(float _scale) {
		if(scale!=_scale) {
			try {
				cx+= (int)((float)bm.getWidth() * (scale -_scale )/2);
				cy+= (int)((float)bm.getHeight()* (scale -_scale )/2);
				scale= _scale;
			} catch (NullPointerException e) { e.printStackTrace(); }
		}
	}

	public void setBitmap(Bitmap _bm) {
		if(_bm==null) {
	    	if(bm!=null && !bm.isRecycled()) bm.recycle();
	    	bm=null;
			this.invalidate();
		} else {
			scale= 1.0f;
			cx = 0;
			cy = 0;
			bm= _bm;

			// Fits the bitmap width to the screen width and replaces any factor from setOnMeasure;
			// screenW 1080 and a 2160 px wide bitmap give 0.5.
			defaultScale= (float)screenW / (float)bm.getWidth();
			int subw= (int)((float)bm.getWidth() * defaultScale);
			int subh= (int)((float)bm.getHeight()* defaultScale);
			int subx= (screenW-subw)/2;
			int suby= 0;
			// Centre frame and its side margins; subw here is about screenW, so the margins are
			// close to zero wide. onDraw uses them to place the warning icon.
			mSubRect=      new Rect(subx,           suby, subx    +subw, suby+subh);
			mSubRectLeft=  new Rect(0,              suby, subx,          suby+subh);
			mSubRectRight= new Rect(subx+subw,      suby, subx*2+subw+1, suby+subh);
			cx= 0;
			cy= 0;

		}
	}
	
	public void setBitmapNoReset(Bitmap _bm) {
		if(_bm==null) {
	    	if(bm!=null && !bm.isRecycled()) bm.recycle();
	    	bm=null;
			this.invalidate();
		} else {
			bm= _bm;
		}
	}

	public void moveXY(int _x, int _y) {
		cx+= _x;
		cy+= _y;
	}


	public void setXY(int _x, int _y) {
		cx= _x;
		cy= _y;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setColor(0xff000000);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(mRect, paint);
    	        // Any RuntimeException while drawing, such as a null mRect or mSubRectRight before
    	        // setup, is caught and printed, leaving the frame partly drawn.
    	        try {
		        	if(bm!=null && !bm.isRecycled()){
		    			canvas.save();
		    			canvas.scale(defaultScale, defaultScale);
		    			canvas.translate(cx, cy);
		    			canvas.scale(scale, scale);
		    			canvas.drawBitmap(bm, 0, 0, paint);
		    			canvas.restore();
		        	} else {
		        		if(error_bitmap==null) {
							res= getResources();
		        			error_bitmap= BitmapFactory.decodeResource(res, R.drawable.a__alerts_and_states_warning);
		        		}
		        		canvas.save();
		        		// The icon is drawn at 4x, so subtracting twice its width and height
		        		// centres it on half of mSubRectRight.right and on the margin's vertical
		        		// middle.
		        		canvas.translate(mSubRectRight.right/2 - (error_bitmap.getWidth()<<1),
		        				(mSubRectLeft.top + mSubRectLeft.bottom)/2 - (error_bitmap.getHeight()<<1) );
		        		canvas.scale(4f, 4f);
		    			canvas.drawBitmap(error_bitmap, 0, 0, paint);
		    			canvas.restore();
		        		
		        	} } catch (RuntimeException e) { e.printStackTrace();
    	        }
	}


	public Bitmap getCurrentScreenBitmap() {
		// The caller owns the returned RGB_565 bitmap; this local bm shadows the field.
		Bitmap bm= Bitmap.createBitmap(REQUEST_WIDTH, REQUEST_HEIGHT, Bitmap.Config.RGB_565);
		Canvas c= new Canvas(bm);
		copyDraw(c);
		return bm;
	}


    public void copyDraw(Canvas canvas) {
        if (SCREEN_WIDTH==0 || SCREEN_HEIGHT==0) return;
        paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff000000);
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		canvas.drawRect(new Rect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT), paint);
      	if(bm!=null && !bm.isRecycled()){
			canvas.save();
			// A single factor from the width ratio is applied to both axes to keep the aspect.
			// REQUEST_WIDTH 2160 over SCREEN_WIDTH 1080 doubles everything, which undoes the
			// on-screen shrink.
			canvas.scale((float)REQUEST_WIDTH/SCREEN_WIDTH,
					     (float)REQUEST_WIDTH/SCREEN_WIDTH);
			canvas.scale(defaultScale, defaultScale);
			canvas.translate(cx, cy);
			canvas.scale(scale, scale);
			canvas.drawBitmap(bm, 0, 0, paint);
			canvas.restore();
       	}
    }


    // Remember some things for zooming
    public ScalePos getScalePos(ScalePos scalePos) {
        // Fills the caller's object instead of allocating one and returns it; setScalePos restores
        // the same three values but does not invalidate.
        scalePos.cx = cx;
        scalePos.cy = cy;
        scalePos.scale= scale;
        return scalePos;
    }

    public void setScalePos(ScalePos scalePos) {
        cx = scalePos.cx;
        cy = scalePos.cy;
        scale= scalePos.scale;
    }

	//------------------------------------------
	// ScaleListener
	//------------------------------------------
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
       
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Zoom is cumulative: each callback multiplies the current scale by the step factor,
            // clamped to 0.2–6.0, so a factor of 1.1 at scale 5.8 yields 6.0.
            float _scale= ImageViewMakeJpgAnySize.this.scale;
            _scale *= detector.getScaleFactor();
            if(_scale<0.2) _scale= (float)0.2;
            if(_scale>6.0) _scale= (float)6.0;
            setScale(_scale);
            invalidate();
            return true;
        }
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	
    	// Sizes are computed only on the first pass; later passes ignore the specs and repeat the
    	// stored size. Since setOnMeasure also creates mRect, calling it first makes its sizes
    	// stick.
    	if(mRect == null){
    		REQUEST_WIDTH= MeasureSpec.getSize(widthMeasureSpec);
    		REQUEST_HEIGHT=MeasureSpec.getSize(heightMeasureSpec);
    		// defaultScale is still 1.0 here unless setBitmap ran earlier, in which case the
    		// screen size is the request times that factor.
    		SCREEN_WIDTH = (int)(defaultScale * REQUEST_WIDTH);
    		SCREEN_HEIGHT = (int)(defaultScale * REQUEST_HEIGHT);
    		mRect = new Rect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    		setMeasuredDimension(SCREEN_WIDTH, SCREEN_HEIGHT);
    	}else{
    		setMeasuredDimension(SCREEN_WIDTH, SCREEN_HEIGHT);
    	}
    }


    /**
     * Sets the requested output size and derives the on-screen size from it.
     * @param _width requested width
     * @param _height requested height
     */
    public void setOnMeasure(int _width, int _height) {
    	setMeasuredDimension(_width, _height);
		// screenW 1080 and a 2160 x 3840 request give defaultScale 0.5 and a 1080 x 1920 screen
		// size.
		defaultScale= (float)screenW / (float)_width;
		REQUEST_WIDTH = _width;
		REQUEST_HEIGHT = _height;
		SCREEN_WIDTH= (int)(defaultScale * REQUEST_WIDTH);
		SCREEN_HEIGHT=(int)(defaultScale * REQUEST_HEIGHT);
		mRect = new Rect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}
    
    
	//------------------------------------------
	// Sample Touch Listener
	//------------------------------------------
        protected View.OnTouchListener ImageViewSimpleTouchListener= new View.OnTouchListener() {
		int multiTouch= 0;
		private int m_nPreTouchPosX, m_nPreTouchPosY;
		private boolean moveOn;
		
		@Override
		public boolean onTouch(View v, MotionEvent event){
			
			// Every event reaches the scale detector first, so pinches are tracked even when
			// panning ignores the event.
			scaleGestureDetector.onTouchEvent(event);

			int index= event.getActionIndex();

			// Once a second pointer appears, panning stays off until ACTION_UP or ACTION_CANCEL, even if that
			// pointer lifts first.
			if (index==1) {
				multiTouch= 1;    // a second pointer marks a multi-touch gesture
			}

			// A fresh one-finger press records the anchor and enables panning, and returning true
			// here consumes the down event.
			if (event.getActionMasked()==MotionEvent.ACTION_DOWN && index==0 && multiTouch==0) {
				m_nPreTouchPosX = (int)event.getX();
				m_nPreTouchPosY = (int)event.getY();
				moveOn=true;
			} else if (event.getActionMasked()==MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				// The anchor moves with every ACTION_MOVE, so this delta covers only the stretch
				// since the last move. A lift within 3 px of it on both axes clears moveOn and
				// returns false, leaving the event unconsumed for the view's own handling.
				int nTouchPosX = (int)event.getX();
				int nTouchPosY = (int)event.getY();
				int _tx= nTouchPosX-m_nPreTouchPosX;
				int _ty= nTouchPosY-m_nPreTouchPosY;
				// ８ピクセル足らずの動きはクリック判定
				if (_tx>-4 && _tx<4 && _ty>-4 && _ty<4) moveOn=false;
				else moveOn=true;
				if (multiTouch>0) multiTouch=0;
			} else if (moveOn && event.getActionMasked()==MotionEvent.ACTION_MOVE && index==0 && multiTouch==0) {
				int nTouchPosX = (int)event.getX();
				int nTouchPosY = (int)event.getY();
				int _tx= nTouchPosX-m_nPreTouchPosX;
				int _ty= nTouchPosY-m_nPreTouchPosY;

				// Raw screen-pixel deltas are added to pre-defaultScale units, so on screen the
				// image moves by the finger delta times defaultScale.
				moveXY(_tx,_ty);

				m_nPreTouchPosX = nTouchPosX;
				m_nPreTouchPosY = nTouchPosY;
			}
			
			invalidate();
			return moveOn;
		}
	};

	private class GestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}


//
// system util
//========================================================================

	public synchronized void init_locale_all(Context context) {
		 Display display= ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		 screenW= display.getWidth();
		 screenH= display.getHeight();
		 // Swapping makes screenW the shorter side in either orientation.
		 if(screenW> screenH) { int temp= screenW; screenW= screenH; screenH= temp; }
		 // 25 dp converted to pixels and floored, for example 75 at density 3.0.
		 float mGestureThreshold= TypedValue.applyDimension(
		            TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
		 statusbarHeight= (int)(Math.floor(mGestureThreshold));
	 }

}
