/*
 * Draws a fence from three Polygon meshes placed around a center point that scrolls with the
 * screen offset. draw places Polygon1 once, Polygon2 at four x positions and Bench once, each time
 * by resetting and translating one shared model matrix. The constructor or
 * SetInitTranslateOffsetXYZ sets the center, and setScreenOffset sets the offset; draw reads both
 * each time. Both setShader overloads change the shaders of all three meshes, and the
 * four-argument one also assigns textures.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

public class Fence {
	
	/**
	 * Polygon2 is one mesh reused for four fence sections, so a texture or shader change on it
	 * affects all four.
	 */
	private Polygon Polygon1, Polygon2, Bench;
	
	private float xInitCenter;
	private float yInitCenter;
	
	private float mScreenOffset = 0; //final scroll offset 
	private float zInitCenter;

    /**
     * All three meshes are built with the same width and height; x, y and z become the center that
     * draw uses.
     */
    public Fence(float scale, float x, float y, float z, float width, float height, int texHandle,
            int pos) {
        Polygon1 = new Polygon(0, 0, 0, width, height, 1, 0, 0, 1, 1, 1, 1, 1.0f);
        Polygon2 = new Polygon(0, 0, 0, width, height, 1, 0, 0, 1, 1, 1, 1, 1.0f);
        Bench = new Polygon(0, 0, 0, width, height, 1, 0, 0, 1, 1, 1, 1, 1.0f);
      
    	SetInitTranslateOffsetXYZ(x, y, z);
    }
    
    public void draw(GL10 gl10, Camera camera, Light light, float[] modelViewProjectionMatrix, float[] projectionMatrix, float[] modelViewMatrix, float[] viewMatrix, float[] modelMatrix) {

		// modelMatrix is reused for each part and overwritten, so it is reset to identity before
		// every translate. Without the reset, translateM would add onto the previous part's
		// position. Every part sits 1.6 below the center, and x shifts left as
		// the offset grows. For example, center 0 and offset 1 put Polygon1 at -6.3.
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.translateM(modelMatrix, 0, xInitCenter - mScreenOffset - 5.3f, yInitCenter - 1.6f, zInitCenter);
		Polygon1.draw(gl10, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix);
		
		Matrix.setIdentityM(modelMatrix, 0);
		// The four Polygon2 copies sit at +1.4, +2.4, +4.9 and +5.9 from the shifted center,
		// forming two pairs one unit apart.
		Matrix.translateM(modelMatrix, 0, xInitCenter - mScreenOffset + 1.4f, yInitCenter - 1.6f, zInitCenter);
		Polygon2.draw(gl10, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix);
		
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.translateM(modelMatrix, 0, xInitCenter - mScreenOffset + 2.4f, yInitCenter - 1.6f, zInitCenter);
		Polygon2.draw(gl10, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix);
		
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.translateM(modelMatrix, 0, xInitCenter - mScreenOffset + 4.9f, yInitCenter - 1.6f, zInitCenter);
		Polygon2.draw(gl10, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix);
		
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.translateM(modelMatrix, 0, xInitCenter - mScreenOffset + 5.9f, yInitCenter - 1.6f, zInitCenter);
		Polygon2.draw(gl10, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix);
		
		Matrix.setIdentityM(modelMatrix, 0);
		// Bench is drawn last, at -0.6, between Polygon1 and the first Polygon2.
		Matrix.translateM(modelMatrix, 0, xInitCenter - mScreenOffset - 0.6f, yInitCenter - 1.6f, zInitCenter);
		Bench.draw(gl10, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix);
		
		
	}
	
	/**
	 * The fence texture goes to Polygon1 and Polygon2 and the metal texture to Bench; all three
	 * get the same shader pair.
	 */
	public void setShader(int fenceTextureID, int metalTextureID, String vertexShaderCode, String fragmentShaderCode) {
		Polygon1.setTexture(fenceTextureID);
		Polygon1.setShader(vertexShaderCode, fragmentShaderCode);
		
		Polygon2.setTexture(fenceTextureID);
		Polygon2.setShader(vertexShaderCode, fragmentShaderCode);
		
		Bench.setTexture(metalTextureID);
		Bench.setShader(vertexShaderCode, fragmentShaderCode);
	}

	public void SetInitTranslateOffsetXYZ(float xTranslate, float yTranslate, float zTranslate) {
		xInitCenter = xTranslate;
		yInitCenter = yTranslate;
		zInitCenter = zTranslate;
	}

	/**
	 * Subtracted from every x in draw; an offset of 2 moves the whole fence 2 units left on the
	 * next frame.
	 */
	public void setScreenOffset(float offsetX) {
		mScreenOffset = offsetX;
		
	}

	/**
	 * Changes shaders only; textures set by the other overload stay in place.
	 */
	public void setShader(String vertexShader, String fragmentShader) {
		Polygon1.setShader(vertexShader, fragmentShader);
		Polygon2.setShader(vertexShader, fragmentShader);
		Bench.setShader(vertexShader, fragmentShader);
	}

}
