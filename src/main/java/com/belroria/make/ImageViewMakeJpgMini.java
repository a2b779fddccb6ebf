/*
 * A pan- and pinch-zoomable square preview that crops a bitmap to the shape of the usable screen
 * (display height minus a 25 dp bar). setBitmap builds a centred frame of that aspect inside the
 * square, centres the bitmap on it and scales it to cover the frame. onDraw then dims the margins
 * and outlines the frame. copyDraw redraws only the framed area at full screen resolution, so
 * getCurrentScreenBitmap returns what lies inside the frame as the preview shows it.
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
 * Simplify copy of ImageView
 */
public class ImageViewMakeJpgMini extends ImageView {
	static Bitmap error_bitmap;
	Resources res;
	
	protected Paint paint= new Paint(Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG);

	public float scale= 1.0f;
	public int cx=0, cy=0;

	Bitmap bm;
	float defaultScale;
	Rect mSubRect, mSubRectLeft, mSubRectRight;
	protected Rect mRect;

	public Context context;
	protected ScaleGestureDetector scaleGestureDetector;
	
	int screenW;
	int screenH;
	int statusbarHeight;
	
	
	
	// constructor
	public ImageViewMakeJpgMini(Context _context, AttributeSet attrs) {
		super(_context, attrs);
		init_locale_all(_context);
		context = _context.getApplicationContext();
		// Black backdrop sized to the usable screen: the full width and the height minus the bar.
		mRect = new Rect(0, 0, screenW, screenH - statusbarHeight);
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		setOnTouchListener(ImageViewSimpleTouchListener);
		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
	}


	@Override
	protected void onDetachedFromWindow() {
    	if(bm!=null && !bm.isRecycled()) bm.recycle();
    	bm=null;
    	super.onDetachedFromWindow();
	}
	

	public void setScale(float _scale) {
		if(scale!=_scale) {
			try {
				// Keeps the bitmap centre fixed while zooming, since cx and cy place its top-left
				// corner; with a null bitmap the exception is caught and scale stays unchanged.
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

			// Frame aspect is width over height of the usable screen. A 1080 x 1920 display with a
			// 75 px bar gives 1080/1845 ≈ 0.585, a frame about 632 x 1080, and subx about 224.
			defaultScale= (float)screenW / (float)(screenH - statusbarHeight);
			int subw= (int)((float)screenW * defaultScale);
			int subh= (int)((float)(screenH-statusbarHeight)* defaultScale);
			int subx= (screenW-subw)/2;
			int suby= 0;
			// mSubRect is the frame, and the two side rectangles are the margins that onDraw dims.
			mSubRect=      new Rect(subx,           suby, subx    +subw, suby+subh);
			mSubRectLeft=  new Rect(0,              suby, subx,          suby+subh);
			mSubRectRight= new Rect(subx+subw,      suby, subx*2+subw+1, suby+subh);
			// Centres the bitmap over a screenW-wide area, then shifts it by the frame's left edge
			// taken out of defaultScale units (224 / 0.585 ≈ 382), which centres it in the frame.
			cx= (int)(((float)screenW -bm.getWidth()) /2)+ (int)(subx/defaultScale );
			cy= (int)(((float)(screenH-statusbarHeight)-bm.getHeight())/2)+ (int)(suby/defaultScale );
			// Comparing the bitmap aspect with the frame aspect picks a cover scale: a wider
			// bitmap is fitted to the height and a taller one to the width. The frame is filled
			// and the excess spills into the margins, while setScale keeps the centre set above.
			if((float)bm.getWidth()/(float)bm.getHeight()>defaultScale) {
				setScale((float)(screenH-statusbarHeight)/bm.getHeight());
			} else {
				setScale((float)screenW/bm.getWidth());
			}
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
		        		// With no bitmap the 4x warning icon is centred near half the view width
		        		// and the frame's vertical middle.
		        		canvas.save();
		        		canvas.translate(mSubRectRight.right/2 - (error_bitmap.getWidth()<<1),
		        				(mSubRectLeft.top + mSubRectLeft.bottom)/2 - (error_bitmap.getHeight()<<1) );
		        		canvas.scale(4f, 4f);
		    			canvas.drawBitmap(error_bitmap, 0, 0, paint);
		    			canvas.restore();
		        	}
					// The overlay comes after the image, so the parts outside the frame appear
					// under 25% black, with 5 px blue bars just outside the frame edges.
					canvas.save();
					paint.setColor(0x40000000);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(mSubRectLeft, paint);
					canvas.drawRect(mSubRectRight,paint);
					paint.setColor(0xff37B5E4);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(5);
					canvas.drawLine((mSubRect. left -5), 0, (mSubRect. left -1), mSubRect. bottom, paint);
					canvas.drawLine((mSubRect.right+1), 0, (mSubRect.right+5), mSubRect. bottom, paint);
		    		canvas.restore();
    	        } catch (RuntimeException e) { e.printStackTrace();
    	        }
	}


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Height comes from the width spec, forcing a square view whatever height the layout
    	// offers.
    	setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(widthMeasureSpec));// square
    }

    
	public Bitmap getCurrentScreenBitmap() {
		// Output is the usable screen size in pixels, and the caller owns the returned bitmap.
		Bitmap bm= Bitmap.createBitmap(screenW, (screenH-statusbarHeight), Bitmap.Config.RGB_565);
		Canvas c= new Canvas(bm);
		copyDraw(c);
		return bm;
	}

    
    public void copyDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff000000);
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		canvas.drawRect(new Rect(0, 0, screenW, screenH-statusbarHeight), paint);
      	if(bm!=null && !bm.isRecycled()){
			canvas.save();
			// No defaultScale is applied, so the frame renders at 1/defaultScale of its preview
			// size, and subtracting its left edge in those units puts that edge at x = 0. A frame
			// of about 632 px on screen becomes 1080 px wide.
			canvas.translate(cx- (float)mSubRectLeft.right/defaultScale, cy);
			canvas.scale(scale, scale);
			canvas.drawBitmap(bm, 0, 0, paint);
			canvas.restore();
       	}
    }


    /**
     * Fills and returns the caller's object; setScalePos restores the three values without
     * invalidating.
     */
    public ScalePos getScalePos(ScalePos scalePos) {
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
	// Simplify Touch, Scale Listener
	//------------------------------------------
	public View.OnTouchListener ImageViewSimpleTouchListener= new View.OnTouchListener() {
		int multiTouch= 0;

		private int m_nPreTouchPosX, m_nPreTouchPosY;
		private boolean moveOn;
		@Override
		public boolean onTouch(View v, MotionEvent event){
			
			scaleGestureDetector.onTouchEvent(event);
			int index= event.getActionIndex();
			if (index==1) {
				// Panning stays off from here until ACTION_UP or ACTION_CANCEL.
				multiTouch= 1;    // a second pointer marks a multi-touch gesture
			}
			// A new one-finger press sets the anchor, but only while no second pointer has been
			// seen since the last up or cancel.
			if (event.getActionMasked()==MotionEvent.ACTION_DOWN && index==0 && multiTouch==0) {
				m_nPreTouchPosX = (int)event.getX();
				m_nPreTouchPosY = (int)event.getY();
				moveOn=true;
			} else if (event.getActionMasked()==MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				// Unlike ImageViewMakeJpgAnySize, lifting always ends panning and the up event is
				// left unconsumed, with no small-movement check.
				moveOn=false;
				if (multiTouch>0) multiTouch=0;
			} else if (moveOn && event.getActionMasked()==MotionEvent.ACTION_MOVE && index==0 && multiTouch==0) {
				int nTouchPosX = (int)event.getX();
				int nTouchPosY = (int)event.getY();
				int _tx= nTouchPosX-m_nPreTouchPosX;
				int _ty= nTouchPosY-m_nPreTouchPosY;
				// Screen-pixel deltas are added to pre-defaultScale units, so the image moves by
				// the finger delta times defaultScale.
				moveXY(_tx,_ty);
				m_nPreTouchPosX = nTouchPosX;
				m_nPreTouchPosY = nTouchPosY;
			}
			invalidate();
			return moveOn;
		}
	};
	

	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float _scale= ImageViewMakeJpgMini.this.scale;
			_scale *= detector.getScaleFactor();
			// Cumulative zoom is clamped to 0.2–6.0: a factor of 0.5 at scale 0.3 gives 0.2.
			_scale= Math.max((float)0.2, Math.min(_scale, 6.0f));
			setScale(_scale);
			invalidate();
			return true;
		}
	}

	
	private class GestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	public synchronized void init_locale_all(Context context) {
		 Display display= ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		 screenW= display.getWidth();
		 screenH= display.getHeight();
		 // Swapping makes screenW the shorter display side in either orientation.
		 if(screenW> screenH) { int temp= screenW; screenW= screenH; screenH= temp; }
		 // 25 dp in pixels, floored, used as the bar height subtracted from screenH everywhere.
		 float mGestureThreshold= TypedValue.applyDimension(
		            TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
		 statusbarHeight= (int)(Math.floor(mGestureThreshold));
	 }
	
	 
}
