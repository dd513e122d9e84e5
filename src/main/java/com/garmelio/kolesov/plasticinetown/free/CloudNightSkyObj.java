/*
 * Draws a textured quad for the night sky at a starting position, optionally moved by an Actor.
 * With an actor, UpdatePhisics advances it each frame and draw adds its translation. Without one,
 * both methods treat the offset as zero, so the quad stays fixed. The screen offset is stored
 * negated, so the quad moves the opposite way to objects that store it as given.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

public class CloudNightSkyObj {
	
	private Polygon polygon;
	private Actor mAct;

	private float xInitCenter = 0.0F;
	private float yInitCenter = 0.0F;	
	private float zInitCenter = 0.0F;		
	
	private float mScreenOffset = 0.0F;	
	
	public CloudNightSkyObj(float scale, float x, float y, float z, float width, float height, int texHandle, Actor objAct)
	{
		this.mAct = objAct;
		polygon = new Polygon(0.0F, 0.0F, 0.0F, width, height, 1.0F, 0.0F, 0.0F, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);
		// Unlike Cloud, the given x and y are kept as the base position.
		SetInitTranslateOffsetXYZ(x , y , z);
	}
	
	public void UpdatePhisics()
	{
		// The actor is optional; a null actor leaves the object still.
		if(mAct != null)
		{	
			mAct.updatephisics(0L);
		}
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
		// These stay at zero when there is no actor, so only the base position and the screen
		// offset are used.
		float curOffsetX = 0.0F;
		float curOffsetY = 0.0F;
		
		if(mAct != null)
		{
			curOffsetX = mAct.GetTranslateX();
			curOffsetY = mAct.GetTranslateY();
		}
		
		Matrix.setIdentityM(modelMatrix, 0);
		// The offset was stored negated, so setScreenOffset(0.5) with actor X 1 and init X 2 gives
		// x = 1 + 0.5 + 2 = 3.5.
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
	
	public void SetInitTranslateOffsetXYZ(float x, float y, float z)
	{
		this.xInitCenter = x;
		this.yInitCenter = y;
		this.zInitCenter = z;
	}
		
	public void setScreenOffset(float curOffsetX) 
	{
		// Stored negated, so the subtraction in draw adds the caller's offset, moving this quad
		// right where Cloud and Bush move left.
		this.mScreenOffset = -curOffsetX;
	}
	
}
