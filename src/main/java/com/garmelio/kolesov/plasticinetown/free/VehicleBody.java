/*
 * Draws a vehicle body as one textured quad, plus a second lights quad for car types 0 and 1, and
 * makes it bob vertically through its own Actor. The caller passes a matrix already placed at the
 * vehicle. draw adds the start offset and bob height to that matrix in place, then draws the quads
 * with the same matrix.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

public class VehicleBody {
		
	private Polygon Polygon1;
	private Polygon Polygon2;
	
	private Actor mBodyAct;
	private int mCarType;
		
	private float xInitCenter;
	private float yInitCenter;
	private float zInitCenter;
	
	private float mScreenOffset;

	/**
	 * Only x_init, y_init and z_init are kept as the start offset. The Actor moves on y with a
	 * 0.025 limit and SetRenturnFromLimitY(true).
	 */
	public VehicleBody(float x_center_init, float x_init, float y_init, float z_init, float lenght, float height, int z_index, int carType) {
		mCarType = carType;		
		xInitCenter = 0f;
		yInitCenter = 0f;
		zInitCenter = 0f;
		mBodyAct = new Actor(0f, 0f, 0f, 0);
		mBodyAct.SetSpeedXYZ(0f, 0.002f, 0f, 0, 10, 0);
		mBodyAct.setLimitXYZ(0f, 0.025f, 0f);
		mBodyAct.SetRenturnFromLimitY(true);
		
        Polygon1 = new Polygon(0f,  0f, 0f, lenght, height, 1f, 0f, 0f, 1f, 1f, 1f, 1f, 1f);
        
        // only the cars have a separate lights layer
        if(mCarType == 0 || mCarType == 1) {
    	    Polygon2 = new Polygon(0f,  0f, 0f, lenght, height, 1f, 0f, 0f, 1f, 1f, 1f, 1f, 1f);
        }
        
        SetInitTranslateOffsetXYZ(x_init, y_init, z_init);
	}

	/**
	 * The motorcycle body does not bob; its motion comes from the tilt applied by Vehicle.
	 */
	public void UpdatePhisics()	{
		if(mCarType != 3) {
			mBodyAct.updatephisics(0);
		}
	}
			
	public void draw(GL10 gl, Camera camera, Light light, float[] modelViewProjectionMatrix, float[] projectionMatrix, float[] modelViewMatrix, float[] viewMatrix, float[] modelMatrix) {		
        // Changes the caller's matrix, which is why Vehicle passes a separate copy for each part.
        // A positive mScreenOffset shifts the body toward -x.
        Matrix.translateM(modelMatrix, 0, xInitCenter+0f-mScreenOffset, mBodyAct.GetTranslateY()+yInitCenter, zInitCenter+0.0f);
        Polygon1.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix); 
        if(mCarType == 0 || mCarType == 1) {
        	Polygon2.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix);
        }           
	}
	
	/**
	 * texture_lighting and fragmentShaderCodeLight are used only when Polygon2 exists, for types 0
	 * and 1.
	 */
	public void setShader(int texture, int texture_lighting, String vertexShaderCode, String fragmentShaderCode, String fragmentShaderCodeLight) {
		    Polygon1.setTexture(texture);            
    		Polygon1.setShader(vertexShaderCode, fragmentShaderCode);
    		if(mCarType == 0 || mCarType == 1) {
    			Polygon2.setTexture(texture_lighting);
    			Polygon2.setShader(vertexShaderCode, fragmentShaderCodeLight);
    		}
 	}
	
	/**
	 * Replaces the shader source and keeps the textures, as the day and night swap needs.
	 */
	public void setShader(String vertexShaderCode, String fragmentShaderCode, String fragmentShaderCodeLight) {
		Polygon1.setShader(vertexShaderCode, fragmentShaderCode);    		
		if(mCarType == 0 || mCarType == 1) {
			Polygon2.setShader(vertexShaderCode, fragmentShaderCodeLight);
		}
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
