/*
 * Draws a moving sprite built from two polygons with identical geometry: a base layer and a
 * night-light overlay, placed each frame from an Actor's position. Construction stores the
 * horizontal start point; setShader must attach textures and shaders before draw; setScreenOffset
 * and TurnOnTheLight change state that draw reads. UpdatePhisics advances the actor, and draw
 * places both polygons with one model matrix that is shrunk and flipped while the actor moves
 * left.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

public class Plane {
	/**
	 * Polygon1 is drawn every frame; Polygon2 is the overlay, drawn only while mNightLights is
	 * true.
	 */
	private Polygon  Polygon1;
	private Polygon  Polygon2;
	private Actor mActor;
	private boolean mNightLights;
    
	private float xInitCenter;
	private float zInitCenter;
    /**
     * Subtracted from the x position in draw; set through setScreenOffset.
     */
    private float mScreenOffset;
    
    
	public Plane(float scale, 
            	 float x, 
            	 float y, 
            	 float z,
            	 float width,
            	 float height, 
            	 int texHandle,
            	 Actor  objAct) {
		mActor=objAct;
		// Both polygons get the same arguments, so the overlay covers the base exactly.
		Polygon1 = new Polygon(0.0f,0.0f, 0.0f,width,height,1.0f,0.0f,0.0f, 1.0f, 1.0f,1.0f,1.0f,1.00f);
		Polygon2 = new Polygon(0.0f,0.0f, 0.0f,width,height,1.0f,0.0f,0.0f, 1.0f, 1.0f,1.0f,1.0f,1.00f);
		
        // Only x and z are stored; the height comes from the Actor.
        SetInitTranslateOffsetXYZ(x, y, z);
	}

    
    public void UpdatePhisics(){
    	// Advances the actor with argument 0; draw reads the actor's position and speed afterward.
    	mActor.updatephisics(0);
    }
    
    
	public void draw(GL10 gl,
	    			 Camera camera,
	    			 Light light, 
	    			 float[] modelViewProjectionMatrix,
	    			 float[] projectionMatrix,
	    			 float[] modelViewMatrix,
                     float[] viewMatrix,
	    			 float[] modelPlaneMatrix,
	    			 boolean useCustomMatrix) {
		
		// x is start point minus screen offset plus actor x: xInitCenter 2, mScreenOffset 0.5 and
		// actor x 1 give 2.5; y is the actor's y plus its GetYLimit value.
		float x=mActor.GetTranslateX();
		float y=mActor.GetTranslateY();
		// The caller's modelPlaneMatrix is reset and rebuilt on each call, so nothing from the
		// previous frame carries over.
		Matrix.setIdentityM(modelPlaneMatrix, 0);
		Matrix.translateM(modelPlaneMatrix, 0, xInitCenter-mScreenOffset+x, y+mActor.GetYLimit(), zInitCenter);
		// flying left: shrink and flip the plane
		if (mActor.GetXSpeed()<0) {Matrix.scaleM(modelPlaneMatrix, 0, 0.8f, 0.8f, 0.0f);	Polygon1.rotateX(180.0f,modelPlaneMatrix);}
		Polygon1.draw(gl,camera, light, modelViewProjectionMatrix, projectionMatrix,modelViewMatrix,viewMatrix,modelPlaneMatrix);
		// Drawn after the base with the same matrix, so the overlay lands on top with the same
		// shrink when the actor moves left.
		if (mNightLights)	Polygon2.draw(gl,camera, light, modelViewProjectionMatrix, projectionMatrix,modelViewMatrix,viewMatrix,modelPlaneMatrix);
		
	}

	/**
	 * tex1 with fragmentShaderCode goes to the base polygon. tex2 with fragmentShaderCodeLight goes
	 * to the overlay.
	 */
	public void setShader(int tex1, int tex2, String vertexShaderCode,String fragmentShaderCode,String fragmentShaderCodeLight) {
    	Polygon1.setTexture(tex1);
    	Polygon1.setShader(vertexShaderCode, fragmentShaderCode);
    	Polygon2.setTexture(tex2);
    	Polygon2.setShader(vertexShaderCode,fragmentShaderCodeLight);
    }

    
    public void SetInitTranslateOffsetXYZ (float x, float y,float z) {
    	xInitCenter=x;
    	zInitCenter=z;
    }
    public void setScreenOffset(float xOffset) {
    	mScreenOffset=xOffset;
    }
    /**
     * Replaces only the base shader; the overlay keeps what the five-argument setShader gave it,
     * and no texture changes.
     */
    public void setShader(String vertexShaderCode, String fragmentShaderCode) {
    	Polygon1.setShader(vertexShaderCode, fragmentShaderCode);
    	
    }
    
    
    /**
     * Read on every draw; false skips the overlay completely.
     */
    public void TurnOnTheLight(boolean value) {
    	mNightLights=value;
    }

	
	
}
