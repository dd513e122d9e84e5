package com.garmelio.kolesov.plasticinetown.free;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.garmelio.kolesov.lwp.sceneutils.KMGE_Scene;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A width × height textured quad centred on (x, y, z). setShader may come from any thread: it only
 * records the sources, and draw takes their program from the scene on the GL thread.
 */
public class Polygon {
	private final FloatBuffer mVertices;
	private final FloatBuffer mTexcoords;
	private volatile int mTexture;
	private volatile String mVertexShader;
	private volatile String mFragmentShader;
	private int mProgram;
	private final float[] mViewModelMatrix = new float[16];
	private final float[] mMVPMatrix = new float[16];

	public Polygon(float x, float y, float z, float width, float height, float a, float b, float c, float d) {
		this(x, y, z, width, height, a, b, c, d, 1f, 1f, 1f, 1f);
	}

	/**
	 * Every caller passes the same trailing values, and nothing here reads them.
	 */
	public Polygon(float x, float y, float z, float width, float height, float a, float b, float c, float d, float e, float f, float g, float h) {
		float left = x - width / 2f;
		float right = x + width / 2f;
		float top = y + height / 2f;
		float bottom = y - height / 2f;
		// Drawn as a triangle strip; texture row 0 is the top of the image.
		mVertices = buffer(left, top, z, left, bottom, z, right, top, z, right, bottom, z);
		mTexcoords = buffer(0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f);
	}

	private static FloatBuffer buffer(float... values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	public void setTexture(int textureName) {
		mTexture = textureName;
	}

	public void setShader(String vertexShaderCode, String fragmentShaderCode) {
		mVertexShader = vertexShaderCode;
		mFragmentShader = fragmentShaderCode;
	}

	/**
	 * The matrices come in the renderer's order; the quad goes to projection × view × model, since
	 * only the view follows the camera and the swipe.
	 */
	public void draw(GL10 gl, Camera camera, Light light, float[] modelViewProjectionMatrix, float[] projectionMatrix, float[] modelViewMatrix, float[] viewMatrix, float[] modelMatrix) {
		String vertexShader = mVertexShader;
		String fragmentShader = mFragmentShader;
		if (vertexShader == null || fragmentShader == null) return;
		mProgram = KMGE_Scene.getProgram(vertexShader, fragmentShader);
		Matrix.multiplyMM(mViewModelMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		Matrix.multiplyMM(mMVPMatrix, 0, projectionMatrix, 0, mViewModelMatrix, 0);

		GLES20.glUseProgram(mProgram);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "u_modelViewProjectionMatrix"), 1, false, mMVPMatrix, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "u_texture"), 0);
		int vertex = GLES20.glGetAttribLocation(mProgram, "a_vertex");
		GLES20.glEnableVertexAttribArray(vertex);
		GLES20.glVertexAttribPointer(vertex, 3, GLES20.GL_FLOAT, false, 0, mVertices);
		int texcoord = GLES20.glGetAttribLocation(mProgram, "a_texcoord");
		GLES20.glEnableVertexAttribArray(texcoord);
		GLES20.glVertexAttribPointer(texcoord, 2, GLES20.GL_FLOAT, false, 0, mTexcoords);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * Turns the matrix about z.
	 */
	public void rotate(float angle, float[] matrix) {
		Matrix.rotateM(matrix, 0, angle, 0f, 0f, 1f);
	}

	/**
	 * Turns the matrix about y: 180 flips the quad left to right.
	 */
	public void rotateX(float angle, float[] matrix) {
		Matrix.rotateM(matrix, 0, angle, 0f, 1f, 0f);
	}
}
