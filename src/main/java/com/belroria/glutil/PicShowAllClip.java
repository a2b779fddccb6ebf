/*
 * Plays image frames stored under external storage in .framegrabber/clip, where each subfolder is
 * one clip and each file in it one frame. initPic lists and sorts the clip folders and the first
 * clip's files. Each draw advances fileno, moves to the next clip and back to the first after the
 * last, then decodes that frame file. The frame is uploaded into one reused texture and its bitmap
 * recycled, and the quad is drawn offset by the drag position x,y. Index errors from empty lists
 * are caught, so the previous texture is drawn again.
 */
package com.belroria.glutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.os.Environment;
import android.util.Log;

import com.belroria.util.networkbitmap.VLib;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

public class PicShowAllClip extends Run{

	Bitmap bitmap;
	private int[] mTextures = new int[1];
	private boolean GLTextureCreated=false;
	float dir;

	float x = 0;
	float y = 0;
	int rotate = 0;
	Context context;
	int width;
	int height;

	public PicShowAllClip(Context ctx) {		
			context= ctx;
			initPic(1,1);
		}

		public PicShowAllClip(Context ctx, int _width, int _height) {
			context= ctx;
			width= _width;
			height= _height;
			initPic(_width, _height);
		}


		private void initPic(int _width, int _height){
			base = Environment.getExternalStorageDirectory().getAbsolutePath()+"/.framegrabber/clip";
			// Integer division, e.g. a height of 1280 gives 64. The context-only constructor
			// leaves height at 0, so dir is 0.
			dir = height/20;
			clippaths = new File(base).list();
			if(clippaths == null) clippaths = new String[0];	// no clip folder yet: nothing to show
			VLib.sortByName(clippaths);
			clipno=0;
			filepaths = clippaths.length == 0 ? new String[0] : new File(base+"/"+clippaths[clipno]).list();
			VLib.sortByName(filepaths);
			// Corners at 0.8 of the size, e.g. 720x1280 gives ±576 and ±1024.
			float[] vertices = { -0.8f*_width, -0.8f*_height, 0.0f, 0.8f*_width, -0.8f*_height, 0.0f, 0.8f*_width, 0.8f*_height, 0.0f, -0.8f*_width,0.8f*_height, 0.0f };
			short[] indices = { 0, 1, 2, 2, 3,0 };
			float[] textures = {0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f,  0.0f, 0.0f};
			
			setIndices(indices);
			setVertices(vertices);
			setTextures(textures);
			
		}
	public void draw(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();

		// x and y come straight from setSpin, so a drag moves the quad by raw deltas in world
		// units.
		gl.glTranslatef(x, y, -4.0f);

			// Advance to the next frame, moving on to the next clip when the current one ends
			fileno++;
			// fileno grows before use. Past the last frame, the next clip's list replaces
			// filepaths and fileno restarts at 0, and clipno wraps: with three clips it runs
			// 0,1,2,0. With no clips the test fails and the clippaths access below throws.
			if(fileno>=filepaths.length && clippaths.length > 0){
				clipno++;
				if(clipno >= clippaths.length ) clipno=0;
				filepaths = new File(base+"/"+clippaths[clipno]).list();
				VLib.sortByName(filepaths);

				fileno=0;
			}

			// An empty clip list or clip folder raises ArrayIndexOutOfBoundsException. The frame
			// is skipped and the texture from the last good frame is drawn.
			try{
				// Each frame is decoded from disk on every draw call; a failed decode leaves
				// bitmap null, so loadGLTexture returns early.
				setBitmapPath(base+"/"+clippaths[clipno]+"/"+filepaths[fileno]);
				
				loadGLTexture(gl);
				LOG(base+"/"+clippaths[clipno]+"/"+filepaths[fileno]);
			}catch(ArrayIndexOutOfBoundsException e){
				e.printStackTrace();
			}

		gl.glFrontFace(GL10.GL_CCW);	
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, mNumOfIndex, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		

	}
	/**
	 * Unlike setBitmapPath, setBitmap does not check the file system. The stored bitmap is
	 * recycled by the next loadGLTexture, so passing one in hands it over.
	 */
	public void setBitmap(Bitmap _bitmap) {
		if(_bitmap == null||_bitmap.isRecycled()) return;
		
		bitmap=_bitmap;
	}
	public void setBitmapPath(String filepath) {
		if(!new File(filepath).exists()) return;
		Bitmap bitmap = BitmapFactory.decodeFile(filepath);
		if(bitmap==null) return;
		this.bitmap = bitmap;
	}
	@Override
	public void loadGLTexture(GL10 gl) {
		// After an upload the bitmap is recycled and set to null, so a second call without a new
		// bitmap returns here.
		if(bitmap==null||bitmap.isRecycled()) return;
		if(GLTextureCreated==false){
			gl.glGenTextures(1, mTextures, 0);
			GLTextureCreated=true;
			// The bind happens only once; later uploads rely on mTextures[0] still being bound.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[0]);
		}
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		bitmap = null;
	}

	@Override
	public void checkDirectionAndRotate(GL10 gl) {

	}

	@Override
	public void changeDirectionAndRotate(GL10 gl) {
	}

	@Override
	public void setSpin(int dx, int dy) {
		// Drag deltas accumulate into the translation used by draw, and direction takes the
		// dominant axis as in Pic.
		this.x += dx;
		this.y -= dy;
		if (Math.abs(dx) > Math.abs(dy)) {
			if (dx > 0) {

				this.direction = 1;

			} else {

				this.direction = -1;

			}

		} else {

			if (dy > 0) {

				this.direction = 2;

			} else {

				this.direction = -2;

			}

		}

	}
	private void LOG(String _str){
		Log.e("PicShowAllClip", _str);
	}

}
