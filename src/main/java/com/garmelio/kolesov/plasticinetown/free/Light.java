/*
 * Holds an x, y, z position given at construction and only read afterward through the three
 * getters.
 */
package com.garmelio.kolesov.plasticinetown.free;

public class Light {
    private float mXcamera;
    private float mYcamera;
    private float mZcamera;
	  Light (float Xcamera, float Ycamera, float Zcamera){
		  mXcamera=Xcamera;
		  mYcamera=Ycamera;
		  mZcamera=Zcamera;
	    
	   }
	  public float GetX (){
		    return mXcamera;
	   }
	  public float GetY (){
		    return mYcamera;
	   }
	  public float GetZ (){
		    return mZcamera;
	   }

}
