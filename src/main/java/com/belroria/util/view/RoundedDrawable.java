/*
 * Paints the bitmap through a clamped shader into a circle whose diameter is the shorter side of
 * the bounds. onBoundsChange sets the shader's matrix, so the bounds must be set before the first
 * draw.
 */
package com.belroria.util.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** Draws a bitmap in a circle (profile pictures). */
public class RoundedDrawable extends Drawable {
	private final Bitmap bitmap;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final BitmapShader shader;

	public RoundedDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// Scales the bitmap's shorter side to the bounds' shorter side and centers it. A 200 x 100
		// bitmap in 50 x 50 bounds scales by 0.5 to 100 x 50 and shifts left by 25, so the circle
		// shows its middle.
		float side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		float scale = Math.min(bounds.width(), bounds.height()) / side;
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate(bounds.centerX() - bitmap.getWidth() * scale / 2f, bounds.centerY() - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(m);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Translucent because the corners outside the circle stay clear.
		return PixelFormat.TRANSLUCENT;
	}
}
