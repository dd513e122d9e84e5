package com.garmelio.kolesov.plasticinetown.free;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

/**
 * A figure with an umbrella over it while it rains. With an Actor it stands where the actor is and
 * faces the way it walks; without one it stands at (x, y).
 */
public class Human {
	private Polygon mFigure;
	private Polygon mUmbrella;
	private Actor mAct;
	private float xInitCenter;
	private float yInitCenter;
	private float zInitCenter;
	private boolean mHasUmbrella;
	private int mRain;
	private boolean mVisible = true;

	public Human(float scale, float x, float y, float z, float width, float height, int texHandle, Actor objAct, int type) {
		mAct = objAct;
		mFigure = new Polygon(0.0F, 0.0F, 0.0F, width, height, 1.0F, 0.0F, 0.0F, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);
		mUmbrella = new Polygon(0.0F, 0.0F, 0.0F, width, height, 1.0F, 0.0F, 0.0F, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);
		xInitCenter = x;
		yInitCenter = y;
		zInitCenter = z;
	}

	/**
	 * An umbrella texture of 0 means no umbrella.
	 */
	public void setShader(int figureTexture, int umbrellaTexture, String vertexShaderCode, String fragmentShaderCode) {
		mFigure.setTexture(figureTexture);
		mFigure.setShader(vertexShaderCode, fragmentShaderCode);
		mHasUmbrella = umbrellaTexture != 0;
		mUmbrella.setTexture(umbrellaTexture);
		mUmbrella.setShader(vertexShaderCode, fragmentShaderCode);
	}

	/**
	 * Key 3 is the rain type; any rain above 0 opens the umbrella.
	 */
	public void SetPref(int key, int value) {
		if (key == 3) mRain = value;
	}

	public void setVisibleBusAction(boolean visible) {
		mVisible = visible;
	}

	public void draw(GL10 gl, Camera camera, Light light, float[] modelViewProjectionMatrix, float[] projectionMatrix, float[] modelViewMatrix, float[] viewMatrix, float[] modelMatrix, boolean rotate) {
		if (!mVisible) return;
		Matrix.setIdentityM(modelMatrix, 0);
		if (mAct != null) {
			Matrix.translateM(modelMatrix, 0, mAct.GetTranslateX(), mAct.GetTranslateY(), zInitCenter);
			if (mAct.GetXSpeed() > 0) mFigure.rotateX(180.0F, modelMatrix);
		} else {
			Matrix.translateM(modelMatrix, 0, xInitCenter, yInitCenter, zInitCenter);
		}
		if (rotate) mFigure.rotateX(180.0F, modelMatrix);
		mFigure.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix);
		if (mHasUmbrella && mRain > 0) mUmbrella.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix);
	}
}
