/*
 * Places a window quad, built once at the origin, at a stored center shifted left by the screen
 * offset, and can flip it 180 degrees about x. It is drawn only while its on flag is set.
 * TurnOnTheLight sets that flag directly, and OnMotion flips it when a touch lands near the
 * center. The flag and the last toggle time carry over between calls.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

public class Window {
	private Polygon polygon;
	private float xInitCenter;
	private float yInitCenter;
	private float zInitCenter;
	/**
	 * Time of the last toggle, from elapsedRealtime. It starts at 0, so the first qualifying touch
	 * toggles as soon as uptime exceeds 1.5 seconds.
	 */
	private long mLastTimeChanged;
	private boolean turnedOnOf = false;
	private float mScreenOffset;
	
	public Window(float scale, float x, float y, float z, float width, float height, int texHandle, int pos)
	{
		polygon = new Polygon(0.0f,0.0f,0.0f,width,height,1.0f,0.0f,0.0f, 1.0f,1.0f,1.0f,1.0f,1.0f);
		SetInitTranslateOffsetXYZ(x, y, z);
	}
	
	public void draw(GL10 gl, Camera camera, Light light, float modelViewProjectionMatrix [], float projectionMatrix [], float modelViewMatrix [], float viewMatrix [], float modelMatrix [], boolean rotate)
	{
		// While off, nothing is drawn and modelMatrix is left as the caller passed it.
		if(!turnedOnOf)
			return;
		
		// The shared model matrix is reset to identity on each draw, so transforms left by other
		// objects don't pile up.
		android.opengl.Matrix.setIdentityM(modelMatrix, 0);
		android.opengl.Matrix.translateM(modelMatrix, 0, xInitCenter - mScreenOffset, yInitCenter, zInitCenter);
		
		if(rotate)
			polygon.rotateX(180, modelMatrix);
		polygon.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix);
	}
	
	public void setShader(int texture, int texture2, String vertexShaderCode, String fragmentShaderCode)
	{
		polygon.setTexture(texture);
		polygon.setShader(vertexShaderCode, fragmentShaderCode);
	}
	
	public void SetInitTranslateOffsetXYZ(float x, float y, float z)
	{
		xInitCenter = x;
		yInitCenter = y;
		zInitCenter = z;	
	}
	
	public void setScreenOffset(float offset)
	{
		mScreenOffset = offset;
	}
	
	public void setShader(String vertexShaderCode, String fragmentShaderCode)
	{
		polygon.setShader(vertexShaderCode, fragmentShaderCode);
	}
	
	public void OnMotion(int action, float x, float y)
	{
		// The hit test is a 0.8 by 0.8 square around the stored center, without mScreenOffset; for
		// example, a center x of 1.0 accepts x from 0.6 to 1.4.
		if (
				x >= xInitCenter - 0.4f && x <= xInitCenter + 0.4f && 
				y >= yInitCenter - 0.4f && y <= yInitCenter + 0.4f 
			)
		{
			long now = SystemClock.elapsedRealtime();
			// A toggle happens at most once per 1500 ms, so repeated touch events from one gesture
			// don't flip the light back.
			if (now - mLastTimeChanged > 1500)
			{
				turnedOnOf = !turnedOnOf; 
				mLastTimeChanged = now;
			}
		}		
	}
	
	public void TurnOnTheLight(boolean turn)
	{
		turnedOnOf = turn;
	}
}
