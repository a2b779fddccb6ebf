/*
 * Decodes a local GIF file through GIFDecode into lists of frame bitmaps and delays. It steps
 * through them with a Runnable that reposts itself on the view's message queue. onDraw paints only
 * the current frame, either fitted and centered or at a fixed scale from the top-left. With no GIF
 * loaded it draws as a plain ImageView. Loading a new file cancels the old timer first, and
 * leaving the window stops it.
 */
package com.lantalin.lib.gview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belroria.util.lazyadapter.ImageLoaderNet;
import com.belroria.util.networkbitmap.GIFDecode;

import java.io.File;
import java.io.FileNotFoundException;

/** An ImageView that plays a GIF file, frame by frame with the GIF's delays. */
public class AnimatedGifImageView extends ImageView {
	public enum TYPE_GIF_STRETCH {
		FIT_CENTER, AS_IS
	}

	ImageLoaderNet imageLoaderNet;
	private GIFDecode gif;
	private TYPE_GIF_STRETCH stretch = TYPE_GIF_STRETCH.FIT_CENTER;
	private float scale = 1f;
	private int frame;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Runnable nextFrame = new Runnable() {
		public void run() {
			if (gif == null || gif.frames.isEmpty())
				return;
			// Wraps to the first frame after the last, so 3 frames run 0, 1, 2, 0. The next step
			// waits for the delay of the frame just shown.
			frame = (frame + 1) % gif.frames.size();
			invalidate();
			postDelayed(this, gif.delays.get(frame));
		}
	};

	public AnimatedGifImageView(Context context) {
		super(context);
		imageLoaderNet = new ImageLoaderNet(context);
	}

	public AnimatedGifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageLoaderNet = new ImageLoaderNet(context);
	}

	/** The scale of AS_IS drawing. */
	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setAnimatedGif(String localPath, TYPE_GIF_STRETCH stretch) throws FileNotFoundException {
		if (localPath == null || !new File(localPath).exists())
			throw new FileNotFoundException(localPath);
		removeCallbacks(nextFrame);
		GIFDecode decoded = new GIFDecode(getContext());
		// A result of 0 throws, and gif keeps whatever it held before.
		if (decoded.readAndwriteToGifClip(localPath) == 0)
			throw new FileNotFoundException(localPath + " is no GIF");
		gif = decoded;
		this.stretch = stretch;
		frame = 0;
		invalidate();
		postDelayed(nextFrame, gif.delays.get(0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (gif == null || gif.frames.isEmpty()) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bm = gif.frames.get(frame);
		// FIT_CENTER uses the smaller of the two ratios. A 100 x 50 frame in a 300 x 300 view
		// scales by 3 to 300 x 150 and sits 75 from the top.
		float s = stretch == TYPE_GIF_STRETCH.FIT_CENTER
				? Math.min((float) getWidth() / bm.getWidth(), (float) getHeight() / bm.getHeight()) : scale;
		float w = bm.getWidth() * s, h = bm.getHeight() * s;
		float left = stretch == TYPE_GIF_STRETCH.FIT_CENTER ? (getWidth() - w) / 2 : 0;
		float top = stretch == TYPE_GIF_STRETCH.FIT_CENTER ? (getHeight() - h) / 2 : 0;
		canvas.drawBitmap(bm, null, new RectF(left, top, left + w, top + h), paint);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the pending step so no frames are posted for a detached view.
		removeCallbacks(nextFrame);
		super.onDetachedFromWindow();
	}
}
