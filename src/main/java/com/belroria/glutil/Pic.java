/*
 * Shows the current screen's background from MyWallpaperService6_1.transBG[screenNo] as a quad
 * that swings about the z axis. Each draw first returns if the screen was off or that bitmap is
 * missing or recycled. Otherwise it locks the bitmap and uploads it only when transBG_loadDone is
 * set for that screen, clearing the flag so each load is uploaded once. rx and rz bounce between
 * fixed limits by a step that flips sign, and rz drives the rotation. setSpin adds drag deltas to
 * x and y and records a direction code.
 */
package com.belroria.glutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import com.belroria.mywallpaper.MyWallpaperService6_1;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

public class Pic extends Run{

	float dir;

	private int[] mTextures = new int[1];
	private boolean GLTextureCreated=false;

	float x = 0;
	float y = 0;
	float rx = 0.0f;
	float ry = 0.0f;
	float rz = 0.0f;
	float rxplus = 0.01f;
	float ryplus = 0.01f;
	/**
	 * Degrees added to rz per frame.
	 */
	float rzplus = 2f;
	
    private Bitmap bitmap;
    boolean isChanged=true;
	Context context;
	int width;
	int height;

	public Pic(Context ctx, int _width, int _height) {
		context= ctx;
		width= _width;
		height= _height;
		
		initPic(_width, _height);
	}
	
	public Pic(Context ctx) {
		context= ctx;
		// Without a size the quad is the unit square, ±1 on each axis.
		initPic(1,1);
	}
	private void initPic(int _width, int _height){
		float[] vertices = { -1.0f*_width, -1.0f*_height, 0.0f, 1.0f*_width, -1.0f*_height, 0.0f, 1.0f*_width, 1.0f*_height, 0.0f, -1.0f*_width,1.0f*_height, 0.0f };
		short[] indices = { 0, 1, 2, 2, 3,0 };
		float[] textures = {0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f,  0.0f, 0.0f};

		setIndices(indices);
		setVertices(vertices);
		setTextures(textures);
	

	}
	/**
	 * The method lock covers this object, and the inner lock covers the bitmap object itself. The
	 * upload and the flag reset therefore run as one step against other code locking that bitmap.
	 */
	public synchronized void draw(GL10 gl) {
		// Returns before glClear, so nothing is cleared or drawn on this frame.
		if(!MyWallpaperService6_1.wasScreenOn||MyWallpaperService6_1.transBG==null||MyWallpaperService6_1.transBG[MyWallpaperService6_1.screenNo] == null||MyWallpaperService6_1.transBG[MyWallpaperService6_1.screenNo].isRecycled()) return;
		
		synchronized ( MyWallpaperService6_1.transBG[MyWallpaperService6_1.screenNo]) {
			
			// Upload the current screen's background once it has finished loading
			if(MyWallpaperService6_1.transBG_loadDone[MyWallpaperService6_1.screenNo]){
				loadGLTexture(gl);
				MyWallpaperService6_1.transBG_loadDone[MyWallpaperService6_1.screenNo]=false;
			}
			
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		// rx moves by 0.01 per frame and reverses when it reaches ±0.1.
		if(rx>=0.1f){
			rxplus=-rxplus;
		}else if(rx<=-0.1f){
			rxplus=-rxplus;
		}
		rx=rx+rxplus;


		// Swing the picture back and forth between -30 and 30 degrees
		if(rz>=30){
			rzplus=-rzplus;
		}else if(rz<=-30){
			rzplus=-rzplus;
		}
		// Checking before adding keeps rz within ±30. From 0 in steps of 2 it reaches 30 after 15
		// frames, then the next frame flips the step and returns it to 28.
		rz=rz+rzplus;

	
		// Translating before rotating spins the quad about its own centre and then places it four
		// units back.
		gl.glTranslatef(0.0f, 0.0f, -4.0f);
		gl.glRotatef(rz, 0.0f, 0.0f, 1.0f);
		
		gl.glFrontFace(GL10.GL_CCW);	
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, mNumOfIndex, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
	}
 
	@Override
	public void setBitmap(Bitmap _bitmap) {
		// Null or recycled bitmaps are ignored; a new one is stored and marked with isChanged.
		if(_bitmap == null||_bitmap.isRecycled()) return;
		bitmap =_bitmap;
		isChanged=true;
	}
	public void setBitmapPath(String filepath) {
		// A missing or undecodable file leaves the stored bitmap and isChanged unchanged.
		if(!new File(filepath).exists()) return;
		Bitmap bitmap = BitmapFactory.decodeFile(filepath);
		if(bitmap==null) return;
		this.bitmap = bitmap;
		isChanged=true;
	}
	

	@Override
	public void loadGLTexture(GL10 gl) {
		if(MyWallpaperService6_1.transBG==null||MyWallpaperService6_1.transBG[MyWallpaperService6_1.screenNo] == null||MyWallpaperService6_1.transBG[MyWallpaperService6_1.screenNo].isRecycled()) return;
		// The bind happens only when the name is generated. Later calls upload into whatever
		// texture is bound, which is mTextures[0] as long as nothing binds another between frames.
		if(!GLTextureCreated){
			gl.glGenTextures(1, mTextures, 0);
			GLTextureCreated=true;		
	    	gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[0]);
		}
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// The bitmap stays in the shared array and is not recycled, so it can be uploaded again on
		// its next load flag.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, MyWallpaperService6_1.transBG[MyWallpaperService6_1.screenNo], 0);
	}

	@Override
	public void checkDirectionAndRotate(GL10 gl2) {
	

	}

	@Override
	public void changeDirectionAndRotate(GL10 gl1) {
	}


	@Override
	public void setSpin(int dx, int dy) {
		// x and y add up the drag deltas, with dy negated. For example, (5,-2) adds 5 to x and 2
		// to y and sets direction 1.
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
		Log.e("Pic", _str);
	}
}
