/*
 * Shows one bitmap that the user pans with one finger and pinch-zooms between 0.2x and 6x, over a
 * black area the size of the screen minus a status-bar allowance. State is an offset (cx, cy) and
 * a scale: onDraw translates then scales, so the offset is not multiplied by the zoom. setBitmap
 * resets the state so the image fills the area, while setBitmapNoReset and setScalePos replace the
 * image or transform without resetting. getCurrentScreenBitmap repeats the drawing into a new
 * bitmap. When there is no usable bitmap, a warning icon drawn at four times its size takes its
 * place.
 */
package com.belroria.make;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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
import com.belroria.util.interfaces.OnMoveListener;

public class ImageViewMakeJpg extends ImageView {

	/**
	 * This view recycles the bitmap on setBitmap(null), setBitmapNoReset(null) and detach, so a
	 * caller must not draw a bitmap it has handed in after those calls.
	 */
	private Bitmap bm;
	private Bitmap error_bitmap;
	private Resources res;
    public Context context;
	protected Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    protected ScaleGestureDetector scaleGestureDetector;
    // デフォルトズーム倍率
    private float defaultScale = 1f;
    // ズーム倍率
    private float scale = 1f;
	/**
	 * Both rects are set only by setBitmap with a non-null bitmap. With defaultScale 1 the left
	 * rect has zero width.
	 */
	private Rect mSubRectLeft, mSubRectRight;
	protected Rect mRect;
    /**
     * Top-left corner of the bitmap in pixels before zoom; the bitmap then extends bm size times
     * scale from there.
     */
    private int cx = 0,cy = 0;

    
    
    private OnMoveListener moveListener = null;
    

    /**
     * The screen must be measured before mRect is built, because mRect depends on it.
     */
    public ImageViewMakeJpg(Context _context,AttributeSet attrs) {
        super(_context,attrs);
    	init_locale_all(_context);
    	context = _context.getApplicationContext();
    	mRect = new Rect(0, 0, screenW, screenH-statusbarHeight);
        paint.setFilterBitmap(true);paint.setAntiAlias(true);
    	this.setOnTouchListener(ImageViewSimpleTouchListener);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
    }
    @Override
    protected void onDetachedFromWindow() {
    	if(bm!=null && !bm.isRecycled()){bm.recycle();}bm = null;
        super.onDetachedFromWindow();
    }
    
    /**
     * Shifts the offset so that the centre of the drawn bitmap stays put; it does not follow the
     * pinch focus. For a 1000 px wide bitmap going from 1.0 to 0.5, cx grows by 250. If bm is
     * null, the NullPointerException is caught and scale keeps its old value.
     */
    public void setScale(final float _scale){
        if(scale != _scale){
			try {
	        	cx += (int)((float)bm.getWidth()*(scale-_scale)/2f);
	        	cy += (int)((float)bm.getHeight()*(scale-_scale)/2f);
	        	scale = _scale;
			} catch (NullPointerException e) {e.printStackTrace();}
        }
    }
    
    
	/**
	 * Resets the view, then centres the unscaled bitmap and zooms about that centre so the image
	 * fills the area. Images wider than tall are fitted to the height, others to the width.
	 * Example: with a 1080x1845 area and a 2000x1000 bitmap, cx=-460 and cy=422. setScale(1.845)
	 * then moves them to -1305 and 0, and the 3690 px wide image is centred at x 540. bm must be
	 * assigned before setScale, which reads its size.
	 */
	public void setBitmap(Bitmap _bm) {
		if (_bm == null) {
			if (bm != null && !bm.isRecycled()){bm.recycle();}bm = null;
			invalidate();
		} else {
			scale = 1.0f;
			cx = 0;
			cy = 0;
			bm = _bm;

			int subw = (int) ((float) screenW * defaultScale);
			int subh =  (int) ((float) (screenH-statusbarHeight) * defaultScale);
			int subx =(screenW-subw )/2;
			int suby = 0;
			mSubRectLeft = new Rect(0, suby, subx,suby + subh);
			mSubRectRight = new Rect(subx + subw, suby, subx + subx + subw + 1, suby + subh);

			cx = (int) (((float)screenW - (float)bm.getWidth()) / 2f) + (int)((float) subx/defaultScale);
			cy = (int) ((float)( (screenH-statusbarHeight)-bm.getHeight()) / 2f) + (int)((float)suby/defaultScale);

			if (((float) bm.getWidth() / (float) bm.getHeight()) > defaultScale) {

				setScale((float)(screenH-statusbarHeight) / (float) bm.getHeight());

			} else {

				setScale((float) screenW / (float) bm.getWidth());
				
			}
		}
	}
	/**
	 * Keeps cx, cy and scale as they are, and calls invalidate only on the null branch, so the
	 * caller must redraw after passing a new bitmap.
	 */
	public void setBitmapNoReset(Bitmap _bm) {
		if (_bm == null) {
			if (bm != null && !bm.isRecycled()){bm.recycle();}bm = null;
			invalidate();
		} else {
			bm = _bm;
		}
	}

    
    
    
    /**
     * Adds the raw finger movement without dividing by the zoom, so a drag moves the image by
     * exactly the distance the finger travelled.
     */
    private void moveXY(int _x, int _y) {
    	cx += _x;cy += _y;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(mRect, paint);

        try {
			if (bm != null && ! bm .isRecycled()) {
	            canvas.save();
	            	canvas.scale(defaultScale, defaultScale);
		            	canvas.translate(cx, cy);
		            	canvas.scale(scale, scale);
	            canvas.drawBitmap(bm, 0, 0, paint);
	            canvas.restore();
			} else {
				// The warning icon is decoded once, on first need, and then reused.
				if(error_bitmap==null){
					 res=getResources();
					 error_bitmap = BitmapFactory.decodeResource(res, R.drawable.a__alerts_and_states_warning);
				}
				canvas.save();
				// Because the icon is drawn at 4x scale, subtracting twice its width and height
				// centres it. With screenW 1080, mSubRectRight.right is 1081, so x = 540 minus 2
				// icon widths.
				canvas.translate(mSubRectRight.right / 2 - error_bitmap.getWidth() *2, (mSubRectLeft.top + mSubRectLeft.bottom) / 2 - error_bitmap.getHeight() * 2);
				canvas.scale(4f, 4f);
				canvas.drawBitmap(error_bitmap, 0,0, paint);
				canvas.restore();
				
	        }
		} catch (RuntimeException e) {e.printStackTrace();}
	}
	
	/**
	 * Returns a new RGB_565 bitmap, which has no alpha channel, owned by the caller. The local bm
	 * hides the field only inside this method.
	 */
	public Bitmap getCurrentScreenBitmap() {//onDrawに同じ
        Bitmap bm = Bitmap.createBitmap(screenW,screenH-statusbarHeight, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bm);
        copyDraw(c);
        return bm;
	}
	private void copyDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setFilterBitmap(true);paint.setAntiAlias(true);
        canvas.drawRect(new Rect(0,0,screenW,screenH-statusbarHeight), paint);
        
        if (bm != null &&! bm.isRecycled()) {
            canvas.save();
            	// Subtracts the left rect width, which is zero when defaultScale is 1, and skips
            	// the defaultScale step, so the output matches onDraw in that case.
            	canvas.translate(cx-((float)mSubRectLeft.right/defaultScale), cy);
            	canvas.scale(scale, scale);
           canvas.drawBitmap(bm, 0, 0, paint);
            canvas.restore();
		}
	}
	protected void setOnMoveListener(OnMoveListener _moveListener) {
	    moveListener = _moveListener;
	}
    
    
	/**
	 * Fills and returns the caller's object, so no new object is created.
	 */
	ScalePos getScalePos(ScalePos scalePos) {
		scalePos.cx = cx;
		scalePos.cy = cy;
		scalePos.scale = scale;
		return scalePos;
	}
	/**
	 * Does not redraw; the caller must invalidate to show the restored transform.
	 */
	public void setScalePos(ScalePos scalePos) {
		
		cx = scalePos.cx;
		cy = scalePos.cy;
		scale = scalePos.scale;
	}

	/**
	 * Every event goes to the scale detector first. One finger drags; once a second finger lands,
	 * dragging stops until ACTION_UP or ACTION_CANCEL.
	 */
	public View.OnTouchListener ImageViewSimpleTouchListener = new View.OnTouchListener() {
		// preview 用
		int multiTouch=0;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ScaleGestureDetector
			scaleGestureDetector.onTouchEvent(event);
			 // Action index 1 marks a second pointer going down. Dragging then stays locked until
			 // the gesture ends, even after that finger lifts.
			 int index = event.getActionIndex();
	         if(index == 1) {
	             // 2つ目の指が置かれた
	        	 multiTouch=1;
	         }
	         if(event.getActionMasked() == MotionEvent.ACTION_DOWN && index==0 && multiTouch==0) {
	        	// 指が画面に置かれた
	        	 m_nPreTouchPosX = (int) event.getX();
	        	 m_nPreTouchPosY = (int) event.getY();
	        	 moveOn = true;
	         } else if( event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
	        	 // 指が離された
	        	 moveOn = false;
	        	 if(multiTouch>0){
	        		 multiTouch=0;
	        	 }
	         } else if (moveOn && event.getActionMasked() == MotionEvent.ACTION_MOVE && index == 0 && multiTouch==0) {
	        	 int nTouchPosX = (int) event.getX();
	        	 int nTouchPosY = (int) event.getY();
	        	 int cxT = nTouchPosX - m_nPreTouchPosX;
	        	 int cyT = nTouchPosY - m_nPreTouchPosY;
	                moveXY(cxT,cyT); // 移動
	            m_nPreTouchPosX = nTouchPosX;
	            m_nPreTouchPosY = nTouchPosY;
	        }
			// The listener is told the drag state on every event, not only when it changes.
			if (moveListener != null) {
			    moveListener.onMove(moveOn);
			}
	        invalidate();
			// Returning true after ACTION_DOWN keeps this view receiving the rest of the gesture.
			return moveOn;
		}

		private int m_nPreTouchPosX;
		private int m_nPreTouchPosY;
	    private boolean moveOn;
	};


	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

	    @Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	          return super.onFling(e1, e2, velocityX, velocityY);
	    }
	}

	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	    @Override
		public boolean onScale(ScaleGestureDetector detector){
	    	  // The product is clamped to 0.2..6. For example, scale 5 with factor 1.5 gives 7.5,
	    	  // which is cut to 6.
	    	  float _scale = Math.max(0.2f, Math.min(scale * detector.getScaleFactor(), 6.0f));
	    	  setScale(_scale);
	    	  ImageViewMakeJpg.this.invalidate();
	          return true;
	    }
	}

    /**
     * Same measuring as in the gallery adapter: the shorter side goes to screenW, and
     * statusbarHeight is 25 dp floored to pixels.
     */
    public synchronized void init_locale_all(final Context context){

	    final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final Display display=windowManager.getDefaultDisplay();
	      screenW=display.getWidth();
	      screenH=display.getHeight();
	      if(screenW>screenH){int temp=screenW;screenW=screenH;screenH=temp;}
	      final float mGestureThreshold = TypedValue.applyDimension(
	              TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
	            statusbarHeight =  (int)Math.floor(mGestureThreshold);
    }  
    int screenW,screenH;
    int statusbarHeight;
}
