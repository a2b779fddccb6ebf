/*
 * Draws one textured quad through GLPic as a wallpaper renderer. onSurfaceCreated sets clear
 * colour, smooth shading, texturing and depth testing. onSurfaceChanged sets the viewport and
 * projection to the surface size. Each onDrawFrame clears the buffers, moves the quad four units
 * back, uploads the current screen's bitmap from MyWallpaperService6_1.transBG into GLPic's
 * texture, and draws it.
 */
package com.belroria.glutil;

import android.content.Context;
import android.opengl.GLU;
import android.util.Log;

import com.belroria.mywallpaper.MyWallpaperService6_1;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class  GLMyRenderer implements GLWallpaperService.Renderer {
	private GLPic mPic;
	private Context mContext;
	GL10 gl1;
	int direction;
	int width;
	int height;
	public GLMyRenderer(Context ctx) {
		mContext = ctx;
		mPic = new GLPic();
	}
	 
	/**
	 * The width and height fields are set only by the (int, int) constructor.
	 */
	public GLMyRenderer() {
		mPic = new GLPic();
	}
	
	public GLMyRenderer(int _width, int _height) {
		this.width=_width;
		this.height=_height;
		mPic = new GLPic(_width, _height);
	}
 
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		gl.glTranslatef(0.0f, 0.0f, -4.0f);
		
		// The texture is uploaded again on every frame from the shared array, indexed by screenNo.
		// A null entry makes GLPic return early, so whatever texture is already bound is drawn
		// instead.
		mPic.loadGLTexture(gl, MyWallpaperService6_1.transBG[MyWallpaperService6_1.screenNo]);
		mPic.draw(gl);
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		// The viewport and ortho box take the surface's size
		gl.glViewport(0, 0, w, h);
		LOG("glViewport, glViewpoer : width="+w+"  h="+h);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // gluPerspective multiplies onto the ortho matrix just loaded, so the projection is their
        // product. The aspect is w/h, e.g. 1080x1920 gives 0.5625.
        gl.glOrthof(-w, w, -w, w, 1.0f, -1.0f);
        GLU.gluPerspective(gl, 45.0f, (float)w / (float)h, 0.1f, 100.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
	}

	public void release() {
	}

	/**
	 * Only the larger axis counts: horizontal drags give ±1 and vertical drags give ±2. A tie goes
	 * to the vertical branch, so (3,-3) and (0,0) both give -2.
	 */
	public void setSpin(int dx, int dy) {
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

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The Context overload of GLPic.loadGLTexture has an empty body, so no image exists until
		// the first onDrawFrame uploads one.
		mPic.loadGLTexture(gl, mContext);
		
		gl.glClearColor(0.3f, 0.3f, 0.3f, 0.6f);  
		      
		gl.glShadeModel(GL10.GL_SMOOTH);  
		      
		gl.glEnable(GL10.GL_TEXTURE_2D);  
		          
		gl.glClearDepthf(1.0f);  
		// With a clear depth of 1.0 and GL_LEQUAL, fragments at the far plane still pass.
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);   
		      
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);  
		
	}
	private void LOG(String s) {
		Log.e("GLMyRenderer", s);
		
	}

	

}
