/*
 * Draws a wheel as one textured quad that spins through its own Actor. Vehicle draws a single
 * instance twice per frame at two offsets, so both wheels show the same angle. Day and night swaps
 * replace only the shader and keep the texture.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

public class VehicleWeel {
	
	private Polygon Polygon1;
	
	private Actor mWeelAct;	
	
	private float xInitCenter = 0f;
	private float yInitCenter = 0f;
	private float zInitCenter = 0f;
	
	private float mScreenOffset;	
	
	
	/**
	 * The Actor turns at speed 2 with step time 10, toward a 360 limit with
	 * SetRenturnFromLimitA(false). Only the size and start offset are kept; type and z_index have
	 * no effect.
	 */
	public VehicleWeel(float x_center_init, float x_init, float y_init, float z_init, float lenght, float height, int z_index, int type) {
		
		mWeelAct = new Actor(0f, 0f, 0f, 0);
		mWeelAct.SetSpeedAround(2f, 10);
		mWeelAct.setLimitA(360f);
		mWeelAct.SetRenturnFromLimitA(false);
		
        Polygon1 = new Polygon(0f, 0f, 0f, lenght, height, 1f, 0f, 0f, 1f, 1f, 1f, 1f, 1f);
		
        SetInitTranslateOffsetXYZ(x_init, y_init, z_init);
	}
	
	/**
	 * Vehicle skips this call on bus steps 3 and 7, which pauses the spin.
	 */
	public void UpdatePhisics()	{
    	mWeelAct.updatephisics(0);
	}

	public void draw(GL10 gl, Camera camera, Light light, float[] modelViewProjectionMatrix, float[] projectionMatrix, float[] modelViewMatrix, float[] viewMatrix, float[] modelMatrix) {		
        // The wheel is positioned before Polygon1.rotate receives the matrix, so the angle is
        // applied at the wheel's own place. This changes the caller's array in place.
        Matrix.translateM(modelMatrix, 0, mWeelAct.GetTranslateX()+xInitCenter-mScreenOffset, yInitCenter+0f, zInitCenter+0f);
        Polygon1.rotate(mWeelAct.GetAngle(), modelMatrix);
        Polygon1.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix); 
	}
	
	public void setShader(int texture, int texture_lighting, String vertexShaderCode, String fragmentShaderCode) {
		Polygon1.setTexture(texture);            
    	Polygon1.setShader(vertexShaderCode, fragmentShaderCode);
	}
	
	public void setShader(String vertexShaderCode, String fragmentShaderCode) {
		Polygon1.setShader(vertexShaderCode, fragmentShaderCode);    		
	}
	
	public void SetInitTranslateOffsetXYZ(float x_init, float y_init, float z_init) {
		xInitCenter = x_init;
		yInitCenter = y_init;
		zInitCenter = z_init;
	}
	
	public void setScreenOffset(float offset) {
		mScreenOffset = offset;
	}
}
