/*
 * Draws a textured cloud quad whose position is driven by an Actor passed in from outside. Each
 * frame UpdatePhisics advances that actor, and draw translates the quad by the actor's current
 * offset plus a stored depth, shifted left by the screen offset. The actor is used without a null
 * check, so one must always be supplied.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

public class Cloud {
	
	private Polygon polygon;
	private Actor mAct;

	private float xInitCenter = 0.0F;
	private float yInitCenter = 0.0F;	
	private float zInitCenter = 0.0F;		
	
	private float mScreenOffset = 0.0F;	
	
	public Cloud(float scale, float x, float y, float z, float width, float height, int texHandle, Actor objAct)
	{
		this.mAct = objAct;
		
		// The given x and y are overwritten with zero, so the horizontal and vertical position
		// come only from the actor, and only z from the arguments counts.
		x = 0.0F; 
		y = 0.0F;
		
		polygon = new Polygon(x, y, 0.0F, width, height, 1.0F, 0.0F, 0.0F, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);
		SetInitTranslateOffsetXYZ(x , y , z);
	}

	public void UpdatePhisics()
	{
		// Calls the actor's update with 0L as its argument.
		mAct.updatephisics(0L);
	}
	
	public void draw(GL10 gl, 
				 Camera mCamera, 
				 Light mLight, 		
				 float[] modelViewProjectionMatrix, 
				 float[] projectionMatrix,
				 float[] modelViewMatrix,
				 float[] viewMatrix,
				 float[] modelMatrix)
	{
		float curOffsetX = mAct.GetTranslateX();
		float curOffsetY = mAct.GetTranslateY();

			
		//Apply translation
		Matrix.setIdentityM(modelMatrix, 0);
		// x = actor X − screen offset + init X; for example actor X 2, offset 0.5 and init 0 give
		// 1.5.
		Matrix.translateM(modelMatrix, 0, curOffsetX - mScreenOffset + xInitCenter, curOffsetY  + yInitCenter, zInitCenter);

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
						  String vertexShaderCode,
						  String fragmentShaderCode)
	{
		polygon.setTexture(texture);
		polygon.setShader(vertexShaderCode,
						  fragmentShaderCode);
	}
	
	public void setTexture(int textureHandle)
	{
		polygon.setTexture(textureHandle);
	}
	
	public void setShader(String vertexShaderCode,
						  String fragmentShaderCode)
	{

		polygon.setShader(vertexShaderCode,
						  fragmentShaderCode);
	}
	
	/**
	 * Calling this later can set a fixed x and y, which are then added on top of the actor offset.
	 */
	public void SetInitTranslateOffsetXYZ(float x, float y, float z)
	{
		this.xInitCenter = x;
		this.yInitCenter = y;
		this.zInitCenter = z;
	}
		
	public void setScreenOffset(float curOffsetX) 
	{
		this.mScreenOffset = curOffsetX;
	}

}
