/*
 * Shows one bitmap in a full-width, portrait-sized area below a 25dp top strip, and lets the user
 * pan it with one finger and pinch-zoom it between 0.2x and 6x. The constructor reads the screen
 * size once. setBitmap fits a new image to that area, and the touch listener feeds every event to
 * the ScaleGestureDetector before applying drags through moveXY. cx, cy and scale are the shared
 * placement state used by onDraw, copyDraw and the ScalePos methods. getCurrentScreenBitmap
 * renders that same placement into an off-screen bitmap.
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
import com.belroria.util.interfaces.OnMoveListener;

public class ImageViewMakeJpgTransparent extends ImageView {

	public Context context;
	Bitmap bm;

	/**
	 * Warning icon decoded on the first draw without a bitmap, then shared by every instance of
	 * this view.
	 */
	static Bitmap error_bitmap;

	/**
	 * Covers the usable area: screen width by screen height minus the status strip.
	 */
	protected Rect mRect;
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

	Rect mSubRect,mSubRectLeft, mSubRectRight;
	/**
	 * Only set to 1 here, so the sub-rectangles span the full width and the left one is empty; on
	 * a 1080-wide screen subx is 0 and mSubRectRight starts at 1080.
	 */
	float defaultScale = 1.000f;
	public float scale = 1.000f;
	/**
	 * Top-left of the bitmap before defaultScale: onDraw maps bitmap pixel (x, y) to defaultScale
	 * * (cx + scale * x, cy + scale * y).
	 */
	public int cx = 0;
	public int cy = 0;

	Resources res;
	int screenW, screenH;
	int statusbarHeight;
	
	protected OnMoveListener moveListener = null;

	public ImageViewMakeJpgTransparent(final Context _context,
			final AttributeSet attrs) {
		super(_context, attrs);

		// Must run before mRect is built, since it fills screenW, screenH and statusbarHeight.
		init_locale_all(_context);
		context = _context.getApplicationContext();

		mRect = new Rect(0, 0, screenW, screenH-statusbarHeight);
		
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		setOnTouchListener(ImageViewSimpleTouchListener);
		scaleGestureDetector = new ScaleGestureDetector(context,new ScaleListener());
	}
	
	protected ScaleGestureDetector scaleGestureDetector;
	
	public class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float _scale = ImageViewMakeJpgTransparent.this.scale;
			_scale *= detector.getScaleFactor();

			// Don't let the object get too small or too large.
			_scale = Math.max(0.2f, Math.min(_scale, 6.0f));
			
			// setScale also shifts cx and cy, so the zoom stays centered on the bitmap rather than
			// its top-left corner.
			ImageViewMakeJpgTransparent.this.setScale(_scale);
			ImageViewMakeJpgTransparent.this.invalidate();
			return true;
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(android.view.MotionEvent e1, android.view.MotionEvent e2, float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (bm != null && !bm.isRecycled())
			bm.recycle();
		bm = null;
		super.onDetachedFromWindow();
	}

	/**
	 * Keeps the bitmap's center fixed by moving the offset by half the size change; from 1 to
	 * 1.845 with a 2000x1000 bitmap, cx moves by -845 and cy by -422. With no bitmap the
	 * NullPointerException is caught before scale is assigned, so scale is unchanged.
	 */
	public void setScale(final float _scale) {
		if (scale == _scale)
			return;

		try {
			cx += (int) (bm.getWidth() * (scale - _scale) / 2);
			cy += (int) (bm.getHeight() * (scale - _scale) / 2);
			scale = _scale;


		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	public void setBitmap(final Bitmap _bm) {
		// Null clears the view: the old bitmap is recycled and onDraw shows the warning icon
		// instead.
		if (_bm == null) {
			if (bm != null && !bm.isRecycled())
				bm.recycle();
			bm = null;
			invalidate();
			return;
		}

		// Scale is reset to 1 so the later setScale call measures its offset change from the
		// unscaled size.
		scale = 1.000f;
		cx = 0;
		cy = 0;
		bm = _bm;
		int subw = (int) (screenW * defaultScale);
		int subh = (int) ((screenH-statusbarHeight) * defaultScale);
		int subx = (screenW - subw) / 2;
		int suby = 0 ;
		mSubRect = new Rect(subx, suby, subx + subw, suby + subh);
		mSubRectLeft = new Rect(0, suby, subx, suby + subh);
		mSubRectRight = new Rect(subx + subw, suby, subx * 2 + subw +1, suby + subh );

		// Centers the unscaled bitmap; on a 1080x1845 area a 2000x1000 bitmap starts at cx -460,
		// cy 422.
		cx = (int) (((float) screenW - bm.getWidth()) / 2) + (int) (subx / defaultScale);
		cy = (int) (((float) (screenH-statusbarHeight) - bm.getHeight()) / 2)+ (int) (suby / defaultScale);

		// A ratio above 1 fits the height, otherwise the width. The 2000x1000 example (ratio 2)
		// scales by 1845/1000 = 1.845 and ends at cx -1305, cy 0, top-aligned and horizontally
		// centered.
		if ( (float)bm.getWidth() / bm.getHeight() > defaultScale) {
			setScale( (float)(screenH-statusbarHeight ) / bm.getHeight());
		} else {
			setScale( (float)screenW / bm.getWidth());
		}

	}

	/**
	 * Swaps the bitmap while keeping cx, cy and scale; a non-null bitmap does not trigger a redraw
	 * here.
	 */
	public void setBitmapNoReset(final Bitmap _bm) {
		if (_bm == null) {
			if (bm != null && !bm.isRecycled())
				bm.recycle();
			bm = null;
			invalidate();
			return;
		}
		bm = _bm;
	}

	public void moveXY(final int _x, final int _y) {
		cx += _x;
		cy += _y;
	}

	public void setXY(final int _x, final int _y) {
		cx =_x;
		cy = _y;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setColor(0x00000000);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(mRect, paint);

		paint.setColor(0xff000000);

		try {

			if (bm == null || bm.isRecycled()) {
				if (error_bitmap == null) {
					res = this.getResources();
					error_bitmap = BitmapFactory.decodeResource(res,
							R.drawable.a__alerts_and_states_warning);
				}
				canvas.save();
				// After the 4x scale, the icon's center lands at half of mSubRectRight.right
				// horizontally and at the middle of the area vertically.
				canvas.translate(mSubRectRight.right / 2 - error_bitmap.getWidth()*2, (mSubRectLeft.top
						+ mSubRectLeft.bottom ) / 2 - error_bitmap.getHeight()*2);
				canvas.scale(4, 4);
				canvas.drawBitmap(error_bitmap, 0, 0, paint);
				canvas.restore();
			} else {
				canvas.save();
				// The translation is multiplied by defaultScale, and the zoom comes last, so scale
				// grows the bitmap from its own corner at (cx, cy).
				canvas.scale(defaultScale, defaultScale);
				canvas.translate(cx, cy);
				canvas.scale(scale, scale);

				canvas.drawBitmap(bm, 0f, 0f, paint);
				canvas.restore();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	public Bitmap getCurrentScreenBitmap() {
		// RGB_565 has no alpha, so any area the bitmap does not cover keeps the black fill drawn
		// first in copyDraw.
		Bitmap bm = Bitmap.createBitmap(screenW, screenH-statusbarHeight,
				Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bm);
		copyDraw(c);
		return bm;
	}

	public void copyDraw(final Canvas canvas) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff000000);
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		canvas.drawRect(new Rect(0, 0, screenW, screenH-statusbarHeight), paint);
		if (bm == null || bm.isRecycled())
			return;

		canvas.save();
		// With defaultScale 1, mSubRectLeft.right is 0, so the capture uses the same cx, cy
		// placement as the screen.
		canvas.translate(cx - mSubRectLeft.right / defaultScale, cy);
		canvas.scale(scale, scale);

		canvas.drawBitmap(bm, 0f, 0f, paint);
		canvas.restore();

	}
	
	public View.OnTouchListener ImageViewSimpleTouchListener = new View.OnTouchListener() {
		int multiTouch = 0;
		private int m_nPreTouchPosX;
		private int m_nPreTouchPosY;
		private boolean moveOn;

		@Override
		public boolean onTouch(final View v, final MotionEvent event) {

			// The scale detector receives every event, including the ones that drive dragging, so
			// its pinch state stays complete.
			scaleGestureDetector.onTouchEvent(event);

			final int index = event.getActionIndex();
			// Once a second pointer appears, dragging stays off until ACTION_UP or ACTION_CANCEL, so a pinch never
			// also pans.
			if (index == 1) {
				multiTouch = 1;
			}

			// A drag starts only when the first finger goes down and no second pointer has been
			// seen.
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN && index == 0 && multiTouch == 0) {
				m_nPreTouchPosX = (int) event.getX();
				m_nPreTouchPosY = (int) event.getY();
				moveOn = true;
				
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				moveOn = false;
				if (multiTouch > 0) {
					multiTouch = 0;
				}
			} else if (moveOn) {
				if (event.getActionMasked() == MotionEvent.ACTION_MOVE && index == 0 && multiTouch == 0) {
					final int nTouchPosX = (int) event.getX();
					final int nTouchPosY = (int) event.getY();
					final int _tx = nTouchPosX - m_nPreTouchPosX;
					final int _ty = nTouchPosY - m_nPreTouchPosY;

					moveXY(_tx, _ty);

					m_nPreTouchPosX = nTouchPosX;
					m_nPreTouchPosY = nTouchPosY;
				}
			}
			
			// Called on every event with the current drag state, so the listener can hide or show
			// overlays.
			if (moveListener != null)
				moveListener.onMove(moveOn);
			
			ImageViewMakeJpgTransparent.this.invalidate();

			// Events are consumed only while a one-finger drag is active.
			return moveOn;
		}
	};
	
	protected void setOnMoveListener(OnMoveListener _moveListener) {
		this.moveListener = _moveListener;
	}
	
	/**
	 * Fills and returns the caller's object, so one ScalePos can be reused for repeated snapshots.
	 */
	public ScalePos getScalePos(final ScalePos scalePos) {
		scalePos.cx = cx;
		scalePos.cy = cy;
		scalePos.scale = scale;
		
		return scalePos;
	}
	
	/**
	 * Restores the placement without invalidating, so the caller must trigger the redraw.
	 */
	public void setScalePos(final ScalePos scalePos) {
		cx = scalePos.cx;
		cy = scalePos.cy;
		scale = scalePos.scale;
	}
	
	/**
	 * Swaps the display size when needed so that screenW is never larger than screenH, giving
	 * portrait dimensions in either orientation.
	 */
	public synchronized void init_locale_all(final Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenW = display.getWidth(); 
		screenH = display.getHeight();
	
		if (screenW > screenH) { // if width > height we need to swap
			int temp = screenW;
			screenW = screenH;
			screenH = temp;
		}

		final float mGestureThreshold = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
		// 25dp converted to pixels and floored, e.g. 75 at a density of 3.
		statusbarHeight = (int) Math.floor(mGestureThreshold);
	}
}
