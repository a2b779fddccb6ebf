/*
 * Packs a shape's float vertex and texture coordinates and its short indices into direct,
 * native-order buffers, each rewound to position 0 so that GL pointer calls can use it as it is;
 * subclasses call the setters before they draw.
 */
package com.belroria.glutil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/** A GL shape's vertex, texture and index buffers (direct, in native order). */
public class GLShapeBase {
	FloatBuffer mVertexBuffer;
	FloatBuffer mTextureBuffer;
	ShortBuffer mIndexBuffer;
	int mNumOfIndex;

	protected void setVertices(float[] vertices) {
		mVertexBuffer = floatBuffer(vertices);
	}

	protected void setTextures(float[] textures) {
		mTextureBuffer = floatBuffer(textures);
	}

	protected void setIndices(short[] indices) {
		// Each short takes two bytes, and the index count is kept so that draw calls know how many
		// indices to read.
		mIndexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		mIndexBuffer.put(indices).position(0);
		mNumOfIndex = indices.length;
	}

	static FloatBuffer floatBuffer(float[] values) {
		FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(values).position(0);
		return fb;
	}
}
