/*
 * Stores a camera's position, up vector and look-at point so that renderers can build a view from
 * them. The constructor sets only the position, so the look-at point and up vector stay at zero
 * until SetLookXYZ and SetUpXYZ are called.
 */
package com.garmelio.kolesov.plasticinetown.free;

public class Camera 
{
    //these are the locations of the camera
    private float mXcamera, mYcamera, mZcamera;
    //these are up vector for camera
    private float mUpX, mUpY, mUpZ;
    //point the camera is looking at
    private float mLookX, mLookY, mLookZ;
    
	/**
	 * Package-private, so only classes in this package can create a camera.
	 */
	Camera(float mXcamera, float mYcamera, float mZcamera)
    {
		this.mXcamera = mXcamera;
		this.mYcamera = mYcamera;
		this.mZcamera = mZcamera;
    }
	
    public float GetX()
    {
    	return mXcamera;
    }
    
    public float GetY()
    {
    	return mYcamera;
    }
    
    public float GetZ()
    {
    	return mZcamera;
    }
    
    public void SetLookXYZ(float x, float y, float z)
    {
    	this.mLookX = x;
    	this.mLookY = y;
    	this.mLookZ = z;
    }
       
    public float GetLookX()
    {
    	return mLookX;
    }
    
    public float GetLookY()
    {
    	return mLookY;
    }
    
    public float GetLookZ()
    {
    	return mLookZ;
    }

    public void SetUpXYZ(float x, float y, float z)
    {
    	this.mUpX = x;
    	this.mUpY = y;
    	this.mUpZ = z;
    }
    
    public float GetUpX()
    {
    	return mUpX;
    }
    
    public float GetUpY()
    {
    	return mUpY;
    }
    
    public float GetUpZ()
    {
    	return mUpZ;
    }
    
    
    /**
     * These setters move the camera one axis at a time without touching the look-at point or the
     * up vector.
     */
    public void SetXcamera(float mX)
    {
    	mXcamera = mX;
    }
    
    public void SetYcamera(float mY)
    {
    	mYcamera = mY;
    }
    
    public void SetZcamera(float mZ)
    {
    	mZcamera = mZ;
    }
  
}
