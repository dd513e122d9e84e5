/*
 * Draws one textured bush quad at a fixed scene position, shifted left by a horizontal screen
 * offset. Only a bush built with pos 5 sways: it owns an Actor whose angle, driven by a wind
 * preference, becomes an extra rotation in draw. Callers run updatePhisics each frame to move that
 * angle, and SetPref to change the wind strength. For every other pos the Actor stays null, and
 * each use of it checks mPos first.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.opengl.Matrix;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

public class Bush {
	
	/**
	 * Selects the swaying variant when it equals 5; it also guards every access to mTreeActor.
	 */
	private int mPos;
	
	private Polygon polygon;
	private Actor mTreeActor;	
	
	private float mTreeAngle;
	private float mTreeSpeed;
	
	private float xInitCenter = 0.0F;
	private float yInitCenter = 0.0F;	
	private float zInitCenter = 0.0F;	
	
	private float mScreenOffset = 0.0F;	
		
	public Bush(float scale, float x, float y, float z, float width, float height, int texHandle, int pos)
	{	
		mPos = pos;
		// The default wind value is 5, so koef = 5/14 ≈ 0.357, the angle limit ≈ 0.536 and the
		// speed = 0.05·0.357² ≈ 0.0064.
		float windSpeedKoef = getPrefWindSpeedKoef(5.0F);
		mTreeAngle = 1.5F * windSpeedKoef;
		mTreeSpeed = 0.05F * windSpeedKoef * windSpeedKoef;
		
		if(mPos == 5)
		{	
			mTreeActor = new Actor(0.0F, 0.0F, 0.0F, 0);
			mTreeActor.SetSpeedAround(mTreeSpeed, 10);
			mTreeActor.setLimitA(mTreeAngle);
			mTreeActor.SetRenturnFromLimitA(true);
			Log.i("WindSpeed", "speed " + windSpeedKoef);
		}
		

		// The quad is built at the origin; its world position is applied later as a translation in
		// draw.
		polygon = new Polygon(0.0F, 0.0F, 0.0F, width, height, 1.0F, 0.0F, 0.0F, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);
		SetInitTranslateOffsetXYZ(x, y, z);
	}
	
	public void updatePhisics()
	{
		if(mPos == 5)
		{
			mTreeActor.updatephisicsA();
		}
	}

	public void draw(GL10 gl, 
				 Camera mCamera, 
				 Light mLight, 		
				 float[] modelViewProjectionMatrix, 
				 float[] projectionMatrix,
				 float[] modelViewMatrix,
				 float[] viewMatrix,
				 float[] modelMatrix,
				 boolean rotate)
	{
		// The matrix is reset on every draw so that translations and rotations from earlier frames
		// do not pile up.
		Matrix.setIdentityM(modelMatrix, 0); 
		Matrix.translateM(modelMatrix, 0, xInitCenter - mScreenOffset, yInitCenter, zInitCenter);
		
		if(rotate)
		{
			polygon.rotateX(180.0F, modelMatrix);
		}
		
		if(mPos == 5)
		{
			// The sway rotation comes after the translation, so the bush turns about its own
			// placed centre.
			polygon.rotate(mTreeActor.GetAngle(), modelMatrix);
		}

		polygon.draw(gl,
					 mCamera,
					 mLight,		
					 modelViewProjectionMatrix,
				 	 projectionMatrix,
				 	 modelViewMatrix,
				 	 viewMatrix,
				 	 modelMatrix);
	}	
	
	public void setShader(int texture,
						  int texture2,
						  String vertexShaderCode,
						  String fragmentShaderCode)
	{
		polygon.setTexture(texture);
		polygon.setShader(vertexShaderCode,
						  fragmentShaderCode);
	}
	
	public void setShader(String vertexShaderCode,
						  String fragmentShaderCode)
	{
		polygon.setShader(vertexShaderCode,
						  fragmentShaderCode);
	}
	
	public void SetInitTranslateOffsetXYZ(float x, float y, float z)
	{
		this.xInitCenter = x;
		this.yInitCenter = y;
		this.zInitCenter = z;
	}

	public void setScreenOffset(float curOffsetX) 
	{
		mScreenOffset = curOffsetX;
	}
	
	/**
	 * Only key 2 (wind) is handled, and only on the swaying bush; other keys or positions leave
	 * the state as it is.
	 */
	public void SetPref(int key, int val)
	{
		float windSpeedKoef;
		
		switch(key)
		{
			case 2://wind
				if(mPos == 5)
				{
					windSpeedKoef = getPrefWindSpeedKoef(val);
					Log.i("WindSpeed", "speed2 " + windSpeedKoef);
					mTreeAngle = 1.5F * windSpeedKoef;
					// Speed grows with the square of the wind factor, for example val 14 gives
					// koef 1, limit 1.5 and speed 0.05.
					mTreeSpeed = 0.05F * windSpeedKoef * windSpeedKoef;
					mTreeActor.SetSpeedAround(mTreeSpeed, 10);
					mTreeActor.setLimitA(mTreeAngle);
				}
				break;
		}
	}
	
	/**
	 * Maps a preference value onto a factor where 14 gives 1.0 and 0 gives 0, which stops the
	 * sway.
	 */
	private float getPrefWindSpeedKoef(float val)
	{
		return val/14.0F;
	}
}
