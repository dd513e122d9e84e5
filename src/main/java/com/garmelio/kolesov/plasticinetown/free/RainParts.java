/*
 * Wraps one textured quad whose position comes each frame from an Actor passed in by the caller.
 * UpdatePhisics advances that actor, and draw builds a model matrix from the actor's translation,
 * the screen offset and the stored initial offsets before drawing the quad. Texture and shader
 * settings go straight to the quad.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

public class RainParts
{
    private Polygon Polygon1;
    private Actor mAct;
    private float xInitCenter;
    private float yInitCenter;
    private float zInitCenter;
    /**
     * Subtracted from x in draw; it stays 0 until setScreenOffset is called.
     */
    private float mScreenOffset;
    
    public RainParts(float xInitCenter, float yInitCenter, float zInitCenter, float zDepth, float width, float height, int fromPoint, Actor objAct) 
	{
		mAct = objAct;
		

		Polygon1= new Polygon( 0f, 0f, 0f,
				width, height, 1.0f,
				0.0f, 0f, 1f,
				1, 1, 1, 1
				);
		
		// only the depth is used as the initial offset
		SetInitTranslateOffsetXYZ(0.0f, 0.0f, zDepth);
	}

	public void UpdatePhisics()
    {
    	mAct.updatephisics(0);
    }
	
   /**
    * This overwrites modelMatrix, so callers can share one buffer between parts. For example, an
    * actor at (-7.0, 5.8) with zDepth 2 gives translate(-7.0, 5.8, 2).
    */
   public void draw(GL10 gl, Camera camera, Light light, float [] modelViewProjectionMatrix, float [] projectionMatrix, float [] modelViewMatrix, float [] viewMatrix, float [] modelMatrix)
   {
	   float x = mAct.GetTranslateX();
	   float y = mAct.GetTranslateY();
	   Matrix.setIdentityM(modelMatrix ,0);
	   // With a screen offset of 1.5, an actor at x 3.8 is drawn at x 2.3.
	   Matrix.translateM(modelMatrix , 0, x - mScreenOffset  + xInitCenter,  y + yInitCenter, zInitCenter);

	   Polygon1.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix);
	   
   }

	/**
	 * Sets the texture before the shader in one call, while Rain sets them through the separate
	 * overloads below.
	 */
	public void setShader(int texName, String vertexShaderCode, String fragmentShaderCode)
	{
		Polygon1.setTexture(texName);
		Polygon1.setShader(vertexShaderCode, fragmentShaderCode);
	}
	public void setShader(String vertexShaderCode, String fragmentShaderCode)
	{
		Polygon1.setShader(vertexShaderCode, fragmentShaderCode);
	}
	public void setTexture(int texName)
	{
		Polygon1.setTexture(texName);
	}

    public void SetInitTranslateOffsetXYZ(float x, float y, float z)
    {
    	xInitCenter = x; 
    	yInitCenter = y;
    	zInitCenter = z;
    }
	public void setScreenOffset(float screenOffset)
	{
		mScreenOffset = screenOffset;
	}
}
