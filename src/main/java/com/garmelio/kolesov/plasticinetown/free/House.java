/*
 * Draws the house row as an optional base quad and four front quads placed around one centre. The
 * first setShader records textures into the quads and passes the shader sources on. Draw then
 * resets the shared model matrix before each quad. It draws the base first, so the fronts, drawn
 * later, cover it.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

/**
 * The row of four house fronts behind the windows: pink, green, blue and red from left to right,
 * width × height being the whole row.
 */
public class House {
	/**
	 * These are the x offsets of each front from the row's centre, in the order of mFronts; with a
	 * centre x of 1, the blue front sits at 2.8.
	 */
	private static final float[] FRONT_X = {-4.5f, -2.0f, 1.8f, 4.0f};
	private Polygon mBase;
	private Polygon[] mFronts = new Polygon[4];
	private boolean mHasBase;
	private float xInitCenter;
	private float yInitCenter;
	private float zInitCenter;

	public House(float scale, float x, float y, float z, float width, float height, int texHandle, int pos) {
		mBase = new Polygon(0f, 0f, 0f, width, height, 1f, 0f, 0f, 1f, 1f, 1f, 1f, 1f);
		for (int i = 0; i < mFronts.length; i++)
			mFronts[i] = new Polygon(0f, 0f, 0f, width / 4f, height, 1f, 0f, 0f, 1f, 1f, 1f, 1f, 1f);
		xInitCenter = x;
		yInitCenter = y;
		zInitCenter = z;
	}

	/**
	 * A base texture of 0 means no base behind the fronts.
	 */
	public void setShader(int baseTexture, int redTexture, int blueTexture, int greenTexture, int pinkTexture, String vertexShaderCode, String fragmentShaderCode) {
		// The base still gets texture 0 here, but draw skips it.
		mHasBase = baseTexture != 0;
		mBase.setTexture(baseTexture);
		mFronts[0].setTexture(pinkTexture);
		mFronts[1].setTexture(greenTexture);
		mFronts[2].setTexture(blueTexture);
		mFronts[3].setTexture(redTexture);
		setShader(vertexShaderCode, fragmentShaderCode);
	}

	public void setShader(String vertexShaderCode, String fragmentShaderCode) {
		mBase.setShader(vertexShaderCode, fragmentShaderCode);
		for (Polygon front : mFronts) front.setShader(vertexShaderCode, fragmentShaderCode);
	}

	public void draw(GL10 gl, Camera camera, Light light, float[] modelViewProjectionMatrix, float[] projectionMatrix, float[] modelViewMatrix, float[] viewMatrix, float[] modelMatrix) {
		if (mHasBase) {
			// The reset is needed because all the quads share modelMatrix, and translateM would
			// add to the previous translation.
			Matrix.setIdentityM(modelMatrix, 0);
			Matrix.translateM(modelMatrix, 0, xInitCenter, yInitCenter, zInitCenter);
			mBase.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix);
		}
		for (int i = 0; i < mFronts.length; i++) {
			Matrix.setIdentityM(modelMatrix, 0);
			Matrix.translateM(modelMatrix, 0, xInitCenter + FRONT_X[i], yInitCenter, zInitCenter);
			mFronts[i].draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix);
		}
	}
}
