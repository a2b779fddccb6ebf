/*
 * An abstract GL picture: it adds clip and file paths, their current indices and a direction to
 * the shape buffers, and leaves drawing, texture loading, rotation and spin to subclasses.
 */
package com.belroria.glutil;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

/** A picture that the GL renderers run: it walks the clip folders' frames and spins by the user's drag. */
public abstract class Run extends GLShapeBase {
	String base;
	String[] clippaths;
	String[] filepaths;
	int clipno;
	int fileno;
	int direction;

	public abstract void draw(GL10 gl);

	public abstract void loadGLTexture(GL10 gl);

	public abstract void setBitmap(Bitmap bitmap);

	public abstract void checkDirectionAndRotate(GL10 gl);

	public abstract void changeDirectionAndRotate(GL10 gl);

	public abstract void setSpin(int dx, int dy);
}
