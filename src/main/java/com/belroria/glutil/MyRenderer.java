/*
 * Renders a wallpaper by handing texture loading, drawing and spin input to a Run, always a Pic
 * built from the Context. This class only sets GL state: clear colour, depth test and texturing on
 * creation, and viewport and projection on resize. Clearing and the per-frame transform happen
 * inside Pic.draw.
 */
package com.belroria.glutil;

import android.content.Context;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRenderer implements
GLWallpaperService.Renderer 
{
private Run mPic;
private Context context;
public MyRenderer(Context ctx) {
	context= ctx;

	mPic = new Pic(ctx);
}

public MyRenderer(Context ctx, int width, int height) {
	context= ctx;
	// The sized constructor scales the quad's corners by width and height.
	mPic = new Pic(ctx, width, height);
}


public void onDrawFrame(GL10 gl) {
	mPic.draw(gl);
}
 
public void onSurfaceChanged(GL10 gl, int w, int h) {
    gl.glViewport(0, 0, w, h);
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    gl.glOrthof(-w, w, -w, w, 1.0f, -1.0f);
    // Aspect is w/h, multiplied onto the ortho box loaded just before.
    GLU.gluPerspective(gl, 45, (float)w / (float)h, 0.1f, 100);
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
}

public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	// Uploads transBG[screenNo] if it is present; otherwise nothing appears until draw sees that
	// screen's load flag.
	mPic.loadGLTexture(gl);
	
	gl.glClearColor(0.3f, 0.3f, 0.3f, 0.6f);  
	      
	gl.glShadeModel(GL10.GL_SMOOTH);  
	      
	gl.glEnable(GL10.GL_TEXTURE_2D);  
	          
	gl.glClearDepthf(1.0f);  
	gl.glEnable(GL10.GL_DEPTH_TEST);
	gl.glDepthFunc(GL10.GL_LEQUAL);   
	      
	gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);  
	
}

public void setSpin(int dx, int dy) {
	mPic.setSpin(dx, dy);
}

public void release(){

}
}
