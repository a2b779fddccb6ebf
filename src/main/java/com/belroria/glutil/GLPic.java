/*
 * Holds a textured rectangle as four corners, six indices and four texture coordinates, stored
 * through the GLShapeBase setters into the inherited buffers. Texture uploads share a single GL
 * texture name, created lazily on the first upload; each later upload replaces that texture's
 * image. draw points GL at the inherited vertex, texture-coordinate and index buffers and issues
 * one glDrawElements call. The shape is therefore set once in a constructor, then loadGLTexture
 * fills the texture before draw renders it.
 */
package com.belroria.glutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

public class GLPic extends GLShapeBase {
	/**
	 * Increases by 1.0 on every draw call.
	 */
	float mRotateAngle;

	private int[] mTextures = new int[1];
	/**
	 * Guards glGenTextures so mTextures[0] is generated once and reused by every later upload.
	 */
	private boolean GLTextureCreated=false;

	public GLPic() {
		short indices[] = { 0, 1, 2, 2, 3, 0 };
		// A 2x2 square centred on the origin, listed counter-clockwise from the bottom-left
		// corner. The top corners take t=0, the bitmap's first row, so the image appears upright.
		float vertices[] = { -1.0f, -1.0f, 0.0f, 1.0f, -1.0f, 0.0f, 1.0f, 1.0f, 0.0f, -1.0f, 1.0f, 0.0f };
		float textures[] = {0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f,  0.0f, 0.0f};
		setIndices(indices);
		setVertices(vertices);
		setTextures(textures);
	}
	 

	public GLPic(int _width, int _height) {
		 
		// The same corners scaled by the given size, e.g. 720x1280 puts the corners at ±720 and
		// ±1280.
		float vertices[] = { -1.0f*_width, -1.0f*_height, 0.0f, 1.0f*_width, -1.0f*_height, 0.0f, 1.0f*_width, 1.0f*_height, 0.0f, -1.0f*_width,1.0f*_height, 0.0f };
		float textures[] = {0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f,  0.0f, 0.0f};
		short indices[] = { 0, 1, 2, 2, 3, 0 };

		LOG( "glViewport, Pic : width="+_width+"  h="+_height);
		setIndices(indices);
		setVertices(vertices);
		setTextures(textures);
	}
	void draw(GL10 gl) {
		gl.glFrontFace(GL10.GL_CCW);	
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
		// As a strip, indices 0,1,2,2,3,0 form triangles (0,1,2), (1,2,2), (2,2,3) and (2,3,0).
		// The two with a repeated vertex have no area, so (0,1,2) and (2,3,0) cover the quad.
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, mNumOfIndex, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		mRotateAngle += 1.0f;

		} 

	
	void loadGLTexture(GL10 gl, Context context) {
		
	
	}
	/**
	 * A null bitmap leaves the texture as it was. The bitmap is not recycled here, so the caller
	 * still owns it.
	 */
	void loadGLTexture(GL10 gl,Bitmap bitmap) {
		if(bitmap==null) return;
		if(GLTextureCreated==false){
			gl.glGenTextures(1, mTextures, 0);
			GLTextureCreated=true;
		}
		// Binding must come before the parameter and upload calls, since both act on the bound
		// texture.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	}
	

	void loadGLTexture(GL10 gl,String filepath) {
		// A missing or undecodable file returns without touching the texture.
		if(!new File(filepath).exists()) return;
		Bitmap bitmap = BitmapFactory.decodeFile(filepath);
		if(bitmap==null) return;
		if(GLTextureCreated==false){
			gl.glGenTextures(1, mTextures, 0);
			GLTextureCreated=true;
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		// Recycling is possible because texImage2D has already copied the pixels into GL.
		bitmap.recycle();
	}
	
	
	private void LOG(String _str){
		Log.e("GLPic", _str);
	}
}
