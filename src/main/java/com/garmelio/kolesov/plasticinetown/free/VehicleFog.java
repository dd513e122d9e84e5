/*
 * Draws one textured quad only while its Actor runs a single y route, and advances that route once
 * per call to draw. SetTranslateX starts the route and sets the x shift. It is ignored while a
 * route is running, so a new run starts only after the previous one ends.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

public class VehicleFog {
	
	private Polygon Polygon1;
	
	private float xInitCenter = 0f;
	private float yInitCenter = 0f;
	private float zInitCenter = 0f;
	
	private float xTranslate;
	
	private float mScreenOffset;	
	
	private Actor mFogAct = new Actor(0f, 0f, 0f, 0);

	/**
	 * Only the size and the start offset matter here; x_center_init, z_index and type have no
	 * effect.
	 */
	public VehicleFog(float x_center_init, float x_init, float y_init, float z_init, float lenght, float height, int z_index, int type) {
		
        Polygon1 = new Polygon(0f, 0f, 0f, lenght, height, 1f, 0f, 0f, 1f, 1f, 1f, 1f, 1f);
        
        SetInitTranslateOffsetXYZ(x_init, y_init, z_init);
	}

	public void draw(GL10 gl, Camera camera, Light light, float[] modelViewProjectionMatrix, float[] projectionMatrix, float[] modelViewMatrix, float[] viewMatrix, float[] modelMatrix) {		
		// drawn only while the fog route is running
		if(mFogAct.WaitForActionEnd() == false) return;

		// The route advances inside draw, so its pace follows the frame rate.
		mFogAct.updateSingleRouteY();
		float winy = mFogAct.GetTranslateY();
		
		Matrix.translateM(modelMatrix, 0, xTranslate+xInitCenter-mScreenOffset, winy+yInitCenter, zInitCenter+0.0f);
        Polygon1.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix);               
	}
	
	public void setShader(int texture, int texture_lighting, String vertexShaderCode, String fragmentShaderCode) {
		Polygon1.setTexture(texture);            
    	Polygon1.setShader(vertexShaderCode, fragmentShaderCode);
	}
	
	public void SetInitTranslateOffsetXYZ(float x_init, float y_init, float z_init) {
		xInitCenter = x_init;
		yInitCenter = y_init;
		zInitCenter = z_init;
	}
	
	/**
	 * dx sets the fixed x shift and is also the first argument of SetSingleRouteY, with step
	 * length 0.01, 1 step and step time 10.
	 */
	public void SetTranslateX(float dx) {
		if(mFogAct.WaitForActionEnd() == true) return;
		
		xTranslate = dx;
		float stepXLenght = 0.01f;
		float stepsX = 1f;
		int step_time_up = 10;
		
		mFogAct.SetSingleRouteY(dx, stepXLenght, stepsX, step_time_up);
	}
	
	public void setScreenOffset(float offset) {
		mScreenOffset = offset;
	}
}
