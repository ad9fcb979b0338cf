package com.belvidor.solarsystem3d;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Indexed triangle mesh with optional normals, texture coordinates and texture. Subclasses fill
 * it through the setters. draw() must run on the GL thread and restores every state it changes.
 */
public class Mesh {
	FloatBuffer verticesBuffer;
	FloatBuffer normalsBuffer;
	FloatBuffer textureBuffer;
	ShortBuffer indicesBuffer;
	int numOfIndices;

	Bitmap bitmap;
	// The bitmap can only be uploaded where a GL context is current, so loadBitmap only marks it
	// and the next draw() uploads it.
	boolean shouldLoadTexture = false;
	int textureId;
	boolean drawOnlyFront = false;

	protected void setVertices(float[] vertices) {
		verticesBuffer = toBuffer(vertices);
	}

	protected void setNormals(float[] normals) {
		normalsBuffer = toBuffer(normals);
	}

	protected void setTextureCoordinates(float[] textureCoords) {
		textureBuffer = toBuffer(textureCoords);
	}

	protected void setIndices(short[] indices) {
		// GL reads the arrays from native memory, so the buffers are direct and in the
		// platform's byte order.
		ByteBuffer bb = ByteBuffer.allocateDirect(indices.length * 2);
		bb.order(ByteOrder.nativeOrder());
		indicesBuffer = bb.asShortBuffer();
		indicesBuffer.put(indices);
		indicesBuffer.position(0);
		numOfIndices = indices.length;
	}

	private static FloatBuffer toBuffer(float[] values) {
		ByteBuffer bb = ByteBuffer.allocateDirect(values.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(values);
		fb.position(0);
		return fb;
	}

	public void loadBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		shouldLoadTexture = true;
	}

	public void setDrawOnlyFront(boolean drawOnlyFront) {
		this.drawOnlyFront = drawOnlyFront;
	}

	private void loadGLTexture() {
		int[] textures = new int[1];
		GLES10.glGenTextures(1, textures, 0);
		textureId = textures[0];
		GLES10.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
	}

	public void draw() {
		if (shouldLoadTexture) {
			loadGLTexture();
			shouldLoadTexture = false;
		}
		if (drawOnlyFront) {
			// Front faces wind counter-clockwise, GL's default.
			GLES10.glEnable(GL10.GL_CULL_FACE);
			GLES10.glCullFace(GL10.GL_BACK);
		}
		GLES10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		GLES10.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);
		if (normalsBuffer != null) {
			GLES10.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			GLES10.glNormalPointer(GL10.GL_FLOAT, 0, normalsBuffer);
		}
		boolean textured = bitmap != null && textureBuffer != null;
		if (textured) {
			GLES10.glEnable(GL10.GL_TEXTURE_2D);
			GLES10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
			GLES10.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		}

		GLES10.glDrawElements(GL10.GL_TRIANGLES, numOfIndices, GL10.GL_UNSIGNED_SHORT, indicesBuffer);

		if (textured) {
			GLES10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glDisable(GL10.GL_TEXTURE_2D);
		}
		if (normalsBuffer != null) GLES10.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		GLES10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		if (drawOnlyFront) GLES10.glDisable(GL10.GL_CULL_FACE);
	}
}
