package com.garmelio.kolesov.plasticinetown.free;

import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

/**
 * Lamp-like window drawn as a single polygon; it is hidden until turned on by touch or by
 * TurnOnTheLight.
 */
public class Window {
	private Polygon polygon;
	private float xInitCenter;
	private float yInitCenter;
	private float zInitCenter;
	private long mLastTimeChanged;
	private boolean turnedOnOf = false;
	private float mScreenOffset;
	
	public Window(float unused, float x, float y, float z, float depth, float width, int FBOid, int depthRenderbufferId)
	{
		float xCenter = 0.0f;
		float yCenter = 0.0f;
		
		polygon = new Polygon(xCenter,yCenter,0.0f,depth,width,(float)1.0,0.0f,0.0f, (float)1.0,(float)1.0,(float)1.0f,(float)1.0f,(float)1.0f);
		SetInitTranslateOffsetXYZ(x, y, z);
	}
	
	public void draw(GL10 gl, Camera camera, Light light, float modelViewProjectionMatrix [], float projectionMatrix [], float modelViewMatrix [], float viewMatrix [], float modelMatrix [], boolean ShadowCasterPass)
	{
		// While off, nothing is drawn and modelMatrix is left as the caller passed it.
		if(!turnedOnOf)
			return;
		
		android.opengl.Matrix.setIdentityM(modelMatrix, 0);
		// The polygon is built at the origin, so its placement comes only from this translation;
		// the screen offset shifts x only.
		android.opengl.Matrix.translateM(modelMatrix, 0, xInitCenter - mScreenOffset, yInitCenter, zInitCenter);
		
		if(ShadowCasterPass)
			polygon.rotateX(180, modelMatrix);
		polygon.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix);
	}
	
	public void setShader(int texture, int normalMap, String vertexMain, String fragm)
	{
		polygon.setTexture(texture);
		polygon.setShader(vertexMain, fragm);
	}
	
	public void SetInitTranslateOffsetXYZ(float x, float y, float z)
	{
		xInitCenter = x;
		yInitCenter = y;
		zInitCenter = z;	
	}
	
	public void setScreenOffset(float offset)
	{
		mScreenOffset = offset;
	}
	
	public void setShader(String vertexMain, String fragm)
	{
		polygon.setShader(vertexMain, fragm);
	}
	
	public void OnMotion(int historySize, float x, float y)
	{
		// Hit box is 0.8 wide around the initial center and ignores the screen offset, e.g. center
		// x 1.0 accepts x 0.6 to 1.4.
		if (
				x >= xInitCenter - 0.4f && x <= xInitCenter + 0.4f && 
				y >= yInitCenter - 0.4f && y <= yInitCenter + 0.4f 
			)
		{
			long now = SystemClock.elapsedRealtime();
			// Toggles at most once per 1500 ms, so a drag held over the window does not flicker it
			// on and off.
			if (now - mLastTimeChanged > 1500)
			{
				turnedOnOf = !turnedOnOf; 
				mLastTimeChanged = now;
			}
		}		
	}
	
	public void TurnOnTheLight(boolean turn)
	{
		turnedOnOf = turn;
	}
}
