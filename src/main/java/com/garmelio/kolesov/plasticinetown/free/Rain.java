/*
 * Draws a rain layer as a four-by-four grid of textured quads. Each quad is a RainParts whose
 * position comes from its own Actor. The constructor places the sixteen actors and gives them one
 * shared speed. onSurfaceCreated then loads the day and night shaders from the scene and picks one
 * rain texture for every part. After that, UpdatePhisics and draw forward each frame to all
 * sixteen parts, while SetPref changes the night flag, rain type or wind and re-applies shaders or
 * speeds at once. The shader strings are static, so every Rain instance shares whatever the latest
 * onSurfaceCreated loaded.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;

import com.garmelio.kolesov.lwp.sceneutils.KMGE_Scene;

import javax.microedition.khronos.opengles.GL10;

public class Rain 
{
	/**
	 * These sources are static, so they are shared by all Rain instances and replaced on each
	 * onSurfaceCreated.
	 */
	private static String vertexShaderCode;
	private static String fragmentShaderCode;

	/**
	 * Day holds the "default" fragment shader and Night the "default_night" one. Current points at
	 * one of the two and is what SetShaders hands to the parts.
	 */
	private static String fragmentShaderCodeDay;
	private static String fragmentShaderCodeNight;
	private static String fragmentShaderCodeCurrent;
	
	/**
	 * GL texture names for the three rain looks, resolved in onSurfaceCreated and left at 0 until
	 * then.
	 */
	private int mRain1Tex;
	private int mRain2Tex;
	private int mRain3Tex;
	/**
	 * Both bundles map keys to scene ids: shaders under "default" and "default_night", textures
	 * under "rain_1", "rain_2" and "rain_3".
	 */
	private final Bundle mShadersForObjects;
	private final Bundle mTextures;
	
	/**
	 * Rain type. 0 hides the rain and stops its motion, 2 and 3 pick the second and third texture,
	 * and any other value draws the first.
	 */
	private int mRain = 0;
	/**
	 * Set only as value + 1 by SetPref(2); it is the divisor in getPrefWindSpeedKoef.
	 */
	private int mWindspeed = 5; // real speed of wind
	/**
	 * True only when the time-of-day preference is 4; it selects the night fragment shader.
	 */
	private boolean mNight;
	/**
	 * An actor named N_M sits in column N, row M, and the unsuffixed 1 to 4 are column 1, rows 1
	 * to 4. Each RainParts below reads its position from the actor of the same name.
	 */
	private Actor mRainPartActor1;
	private Actor mRainPartActor2;
	private Actor mRainPartActor3;
	private Actor mRainPartActor4;
	private Actor mRainPartActor2_1;
	private Actor mRainPartActor2_2;
	private Actor mRainPartActor2_3;
	private Actor mRainPartActor2_4;
	private Actor mRainPartActor3_1;
	private Actor mRainPartActor3_2;
	private Actor mRainPartActor3_3;
	private Actor mRainPartActor3_4;
	private Actor mRainPartActor4_1;
	private Actor mRainPartActor4_2;
	private Actor mRainPartActor4_3;
	private Actor mRainPartActor4_4;
	private RainParts mRainPart1;
	private RainParts mRainPart2;
	private RainParts mRainPart3;
	private RainParts mRainPart4;
	private RainParts mRainPart2_1;
	private RainParts mRainPart2_2;
	private RainParts mRainPart2_3;
	private RainParts mRainPart2_4;
	private RainParts mRainPart3_1;
	private RainParts mRainPart3_2;
	private RainParts mRainPart3_3;
	private RainParts mRainPart3_4;
	private RainParts mRainPart4_1;
	private RainParts mRainPart4_2;
	private RainParts mRainPart4_3;
	private RainParts mRainPart4_4;
	/**
	 * Scratch model matrix, reallocated by every draw and overwritten by each part in turn.
	 */
	private float[] modelRainMatrix;
	private final KMGE_Scene mCurrentScene;	
	
	/**
	 * initHeight becomes every quad's depth. All actors are built from identical arguments, so the
	 * grid layout comes only from the translations set after setRainSpeed.
	 */
	public Rain(float initHeight, KMGE_Scene currentScene, Bundle shadersForObjects, Bundle textures)
	{
		mCurrentScene = currentScene;
		
		mTextures = textures;
		mShadersForObjects = shadersForObjects;
				
		mRainPartActor1 = new Actor(-7.0f, 3.8f, initHeight, 0);
		mRainPartActor2 = new Actor(-7.0f, 3.8f, initHeight, 0);
		mRainPartActor3 = new Actor(-7.0f, 3.8f, initHeight, 0);
		mRainPartActor4 = new Actor(-7.0f, 3.8f, initHeight, 0);
		mRainPartActor2_1 = new Actor(-7.0f, 3.8f, initHeight, 0);
		mRainPartActor2_2 = new Actor(-7.0f, 3.8f, initHeight, 0);
		mRainPartActor2_3 = new Actor(-7.0f, 3.8f, initHeight, 0);
		mRainPartActor2_4 = new Actor(-7.0f, 3.8f, initHeight, 0);
		mRainPartActor3_1 = new Actor(-7.0f, 3.8f, initHeight, 0);
		mRainPartActor3_2 = new Actor(-7.0f, 3.8f, initHeight, 0);
		mRainPartActor3_3 = new Actor(-7.0f, 3.8f, initHeight, 0);
		mRainPartActor3_4 = new Actor(-7.0f, 3.8f, initHeight, 0);
		mRainPartActor4_1 = new Actor(-7.0f, 3.8f, initHeight, 0);
		mRainPartActor4_2 = new Actor(-7.0f, 3.8f, initHeight, 0);
		mRainPartActor4_3 = new Actor(-7.0f, 3.8f, initHeight, 0);
		mRainPartActor4_4 = new Actor(-7.0f, 3.8f, initHeight, 0);	
		// Speeds here come from the default mWindspeed of 5, since SetPref cannot have run yet.
		setRainSpeed();
		// Columns sit 3.8 apart (0, 3.8, 7.6, 11.4) and rows 2.0 apart (0, 2, 4, 6). Four rows ×
		// 2.0 equals the 8.0 Y limit given to each actor.
		mRainPartActor1.setLimitXYZ(14.0f, 8.0f, 0.0f);
		mRainPartActor2.setLimitXYZ(14.0f, 8.0f, 0.0f);
		mRainPartActor2.SetYTranslate(2.0f);
		mRainPartActor3.setLimitXYZ(14.0f, 8.0f, 0.0f);
		mRainPartActor3.SetYTranslate(4.0f);
		mRainPartActor4.setLimitXYZ(14.0f, 8.0f, 0.0f);
		mRainPartActor4.SetYTranslate(6.0f);
		mRainPartActor2_1.setLimitXYZ(14.0f, 8.0f, 0.0f);
		mRainPartActor2_1.SetXTranslate(3.8f);
		mRainPartActor2_2.setLimitXYZ(14.0f, 8.0f, 0.0f);
		mRainPartActor2_2.SetYTranslate(2.0f);
		mRainPartActor2_2.SetXTranslate(3.8f);
		mRainPartActor2_3.setLimitXYZ(14.0f, 8.0f, 0.0f);
		mRainPartActor2_3.SetYTranslate(4.0f);
		mRainPartActor2_3.SetXTranslate(3.8f);
		mRainPartActor2_4.setLimitXYZ(14.0f, 8.0f, 0.0f);
		mRainPartActor2_4.SetYTranslate(6.0f);
		mRainPartActor2_4.SetXTranslate(3.8f);
		mRainPartActor3_1.setLimitXYZ(14.0f, 8.0f, 0.0f);
		mRainPartActor3_1.SetXTranslate(7.6f);
		mRainPartActor3_2.setLimitXYZ(14.0f, 8.0f, 0.0f);
		mRainPartActor3_2.SetYTranslate(2.0f);
		mRainPartActor3_2.SetXTranslate(7.6f);
		mRainPartActor3_3.setLimitXYZ(14.0f, 8.0f, 0.0f);
		mRainPartActor3_3.SetYTranslate(4.0f);
		mRainPartActor3_3.SetXTranslate(7.6f);
		mRainPartActor3_4.setLimitXYZ(14.0f, 8.0f, 0.0f);
		mRainPartActor3_4.SetYTranslate(6.0f);
		mRainPartActor3_4.SetXTranslate(7.6f);
		mRainPartActor4_1.setLimitXYZ(14.0f, 8.0f, 0.0f);
		mRainPartActor4_1.SetXTranslate(11.4f);
		mRainPartActor4_2.setLimitXYZ(14.0f, 8.0f, 0.0f);
		mRainPartActor4_2.SetYTranslate(2.0f);
		mRainPartActor4_2.SetXTranslate(11.4f);
		mRainPartActor4_3.setLimitXYZ(14.0f, 8.0f, 0.0f);
		mRainPartActor4_3.SetYTranslate(4.0f);
		mRainPartActor4_3.SetXTranslate(11.4f);
		mRainPartActor4_4.setLimitXYZ(14.0f, 8.0f, 0.0f);
		mRainPartActor4_4.SetYTranslate(6.0f);
		mRainPartActor4_4.SetXTranslate(11.4f);
		
		// Every quad is 2.0 wide and 1.0 high and is paired with the actor of the same name;
		// initHeight is passed as its depth.
		mRainPart1 = new RainParts(0.0f, 0.0f, 3.0f, initHeight, 2.0f, 1.0f, 0, mRainPartActor1);
		mRainPart2 = new RainParts(0.0f, 0.0f, 3.0f, initHeight, 2.0f, 1.0f, 0, mRainPartActor2);
		mRainPart3 = new RainParts(0.0f, 0.0f, 3.0f, initHeight, 2.0f, 1.0f, 0, mRainPartActor3);
		mRainPart4 = new RainParts(0.0f, 0.0f, 3.0f, initHeight, 2.0f, 1.0f, 0, mRainPartActor4);
		mRainPart2_1 = new RainParts(0.0f, 0.0f, 3.0f, initHeight, 2.0f, 1.0f, 0, mRainPartActor2_1);
		mRainPart2_2 = new RainParts(0.0f, 0.0f, 3.0f, initHeight, 2.0f, 1.0f, 0, mRainPartActor2_2);
		mRainPart2_3 = new RainParts(0.0f, 0.0f, 3.0f, initHeight, 2.0f, 1.0f, 0, mRainPartActor2_3);
		mRainPart2_4 = new RainParts(0.0f, 0.0f, 3.0f, initHeight, 2.0f, 1.0f, 0, mRainPartActor2_4);
		mRainPart3_1 = new RainParts(0.0f, 0.0f, 3.0f, initHeight, 2.0f, 1.0f, 0, mRainPartActor3_1);
		mRainPart3_2 = new RainParts(0.0f, 0.0f, 3.0f, initHeight, 2.0f, 1.0f, 0, mRainPartActor3_2);
		mRainPart3_3 = new RainParts(0.0f, 0.0f, 3.0f, initHeight, 2.0f, 1.0f, 0, mRainPartActor3_3);
		mRainPart3_4 = new RainParts(0.0f, 0.0f, 3.0f, initHeight, 2.0f, 1.0f, 0, mRainPartActor3_4);
		mRainPart4_1 = new RainParts(0.0f, 0.0f, 3.0f, initHeight, 2.0f, 1.0f, 0, mRainPartActor4_1);
		mRainPart4_2 = new RainParts(0.0f, 0.0f, 3.0f, initHeight, 2.0f, 1.0f, 0, mRainPartActor4_2);
		mRainPart4_3 = new RainParts(0.0f, 0.0f, 3.0f, initHeight, 2.0f, 1.0f, 0, mRainPartActor4_3);
		mRainPart4_4 = new RainParts(0.0f, 0.0f, 3.0f, initHeight, 2.0f, 1.0f, 0, mRainPartActor4_4);
		
	}
	
	/**
	 * Gives all sixteen actors the same drift: y speed fixed at -0.008 and x speed from the wind.
	 * The default mWindspeed 5 gives koef 15/5 = 3, so x = 0.001 + 0.005/3 ≈ 0.00267. mWindspeed 1
	 * gives koef 15 and x ≈ 0.00133, and mWindspeed 8 gives koef 1 and x = 0.006, so more wind
	 * means faster sideways drift.
	 */
	private void setRainSpeed()
	{
		float loc_speed =  0.001f+ 0.005f/getPrefWindSpeedKoef(); 
		mRainPartActor1.SetSpeedXYZ(loc_speed, -0.008f, 0.0f, 10, 10, 0);
		mRainPartActor2.SetSpeedXYZ(loc_speed, -0.008f, 0.0f, 10, 10, 0);
		mRainPartActor3.SetSpeedXYZ(loc_speed, -0.008f, 0.0f, 10, 10, 0);
		mRainPartActor4.SetSpeedXYZ(loc_speed, -0.008f, 0.0f, 10, 10, 0);
		mRainPartActor2_1.SetSpeedXYZ(loc_speed, -0.008f, 0.0f, 10, 10, 0);
		mRainPartActor2_2.SetSpeedXYZ(loc_speed, -0.008f, 0.0f, 10, 10, 0);
		mRainPartActor2_3.SetSpeedXYZ(loc_speed, -0.008f, 0.0f, 10, 10, 0);
		mRainPartActor2_4.SetSpeedXYZ(loc_speed, -0.008f, 0.0f, 10, 10, 0);
		mRainPartActor3_1.SetSpeedXYZ(loc_speed, -0.008f, 0.0f, 10, 10, 0);
		mRainPartActor3_2.SetSpeedXYZ(loc_speed, -0.008f, 0.0f, 10, 10, 0);
		mRainPartActor3_3.SetSpeedXYZ(loc_speed, -0.008f, 0.0f, 10, 10, 0);
		mRainPartActor3_4.SetSpeedXYZ(loc_speed, -0.008f, 0.0f, 10, 10, 0);
		mRainPartActor4_1.SetSpeedXYZ(loc_speed, -0.008f, 0.0f, 10, 10, 0);
		mRainPartActor4_2.SetSpeedXYZ(loc_speed, -0.008f, 0.0f, 10, 10, 0);
		mRainPartActor4_3.SetSpeedXYZ(loc_speed, -0.008f, 0.0f, 10, 10, 0);
		mRainPartActor4_4.SetSpeedXYZ(loc_speed, -0.008f, 0.0f, 10, 10, 0);
	}

	/**
	 * The result truncates: windspeeds 6 and 7 both give 2, and 8 through 15 all give 1.
	 */
	private float getPrefWindSpeedKoef()
	{
		return 15/mWindspeed; // integer division
	}	
	
	/**
	 * Needs a live GL surface, since it resolves shader sources and GL texture names from the
	 * scene. A missing bundle key falls back to id 0.
	 */
	public void onSurfaceCreated(GL10 gl, Resources resources)
	{
		vertexShaderCode = mCurrentScene.getShaderEffect(mShadersForObjects.getInt("default", 0)).getVertexShader( 
				mCurrentScene.getShaderType());
		fragmentShaderCode = mCurrentScene.getShaderEffect(mShadersForObjects.getInt("default", 0)).getFragmentShader( 
				mCurrentScene.getShaderType());
		fragmentShaderCodeNight = mCurrentScene.getShaderEffect(mShadersForObjects.getInt("default_night", 0)).getFragmentShader( 
				mCurrentScene.getShaderType());
		fragmentShaderCodeDay= fragmentShaderCode;
		// The current fragment shader follows the period last set by SetPref(0); SetShaders reads it.
		fragmentShaderCodeCurrent= mNight ? fragmentShaderCodeNight : fragmentShaderCodeDay;
		
		// The texture is chosen from mRain only here, so SetPref(3) should come first for its
		// texture to apply. For example, mRain 3 gives rain_3, while 0 or 1 give rain_1.
		mRain1Tex = mCurrentScene.getTexture(mTextures.getInt("rain_1")).GetGLTextureName();
		mRain2Tex = mCurrentScene.getTexture(mTextures.getInt("rain_2")).GetGLTextureName();
		mRain3Tex = mCurrentScene.getTexture(mTextures.getInt("rain_3")).GetGLTextureName();
		int rain_loc = mRain1Tex;
		if(mRain == 2) rain_loc = mRain2Tex; 
		if(mRain == 3) rain_loc = mRain3Tex;
		mRainPart1.setTexture(rain_loc);
		mRainPart2.setTexture(rain_loc);
		mRainPart3.setTexture(rain_loc);
		mRainPart4.setTexture(rain_loc);
		mRainPart2_1.setTexture(rain_loc);
		mRainPart2_2.setTexture(rain_loc);
		mRainPart2_3.setTexture(rain_loc);
		mRainPart2_4.setTexture(rain_loc);
		mRainPart3_1.setTexture(rain_loc);
		mRainPart3_2.setTexture(rain_loc);
		mRainPart3_3.setTexture(rain_loc);
		mRainPart3_4.setTexture(rain_loc);
		mRainPart4_1.setTexture(rain_loc);
		mRainPart4_2.setTexture(rain_loc);
		mRainPart4_3.setTexture(rain_loc);
		mRainPart4_4.setTexture(rain_loc);
		// Shaders are set after the textures, using the fragment shader already matched to mNight.
		SetShaders(); 
		
	}


	/**
	 * Skipped while mRain is 0, so the actors keep their positions while the rain is hidden.
	 */
	public void UpdatePhisics()
	{
		if (mRain == 0) return;
		mRainPart1.UpdatePhisics();
		mRainPart2.UpdatePhisics();
		mRainPart3.UpdatePhisics();
		mRainPart4.UpdatePhisics();
		mRainPart2_1.UpdatePhisics();
		mRainPart2_2.UpdatePhisics();
		mRainPart2_3.UpdatePhisics();
		mRainPart2_4.UpdatePhisics();
		mRainPart3_1.UpdatePhisics();
		mRainPart3_2.UpdatePhisics();
		mRainPart3_3.UpdatePhisics();
		mRainPart3_4.UpdatePhisics();
		mRainPart4_1.UpdatePhisics();
		mRainPart4_2.UpdatePhisics();
		mRainPart4_3.UpdatePhisics();
		mRainPart4_4.UpdatePhisics();
	}
	/**
	 * Draws the sixteen quads in grid order into one fresh 16-float model matrix, which each
	 * RainParts.draw resets before use. Returns null whether or not anything was drawn.
	 */
	public float[] draw(GL10 gl, Camera camera, Light light, float [] modelViewProjectionMatrix, float [] projectionMatrix, float [] modelViewMatrix, float [] viewMatrix, int pass)
	{
		if (mRain == 0) return null;
		modelRainMatrix = new float[16];
		mRainPart1.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelRainMatrix);
		mRainPart2.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelRainMatrix);
		mRainPart3.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelRainMatrix);
		mRainPart4.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelRainMatrix);
		mRainPart2_1.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelRainMatrix);
		mRainPart2_2.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelRainMatrix);
		mRainPart2_3.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelRainMatrix);
		mRainPart2_4.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelRainMatrix);
		mRainPart3_1.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelRainMatrix);
		mRainPart3_2.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelRainMatrix);
		mRainPart3_3.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelRainMatrix);
		mRainPart3_4.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelRainMatrix);
		mRainPart4_1.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelRainMatrix);
		mRainPart4_2.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelRainMatrix);
		mRainPart4_3.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelRainMatrix);
		mRainPart4_4.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelRainMatrix);
		return null;
	}

	public void OnMotion(int what, MotionEvent mMotionEvent, float f1, float f2, int i1, int i2, float f3, float f4) 
	{
	}

	public void setScreenOffset(float screenOffset)
	{
	}
	
	/**
	 * Pushes the shared vertex shader and the current fragment shader to every quad. It runs at
	 * surface creation and whenever the time of day changes.
	 */
	private void SetShaders()
	{
		mRainPart1.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mRainPart2.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mRainPart3.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mRainPart4.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mRainPart2_1.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mRainPart2_2.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mRainPart2_3.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mRainPart2_4.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mRainPart3_1.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mRainPart3_2.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mRainPart3_3.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mRainPart3_4.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mRainPart4_1.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mRainPart4_2.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mRainPart4_3.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mRainPart4_4.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
	}
	
	public void SurfaceChanged(GL10 gl, boolean isLandscape, Resources resources)
	{
	}

	/**
	 * what 0 sets the time of day (4 is night), what 3 sets the rain type (0 hides the rain) and
	 * what 2 sets the wind; other codes are ignored. The wind value must be at least 0 so
	 * mWindspeed stays positive, and 4 reproduces the default windspeed of 5.
	 */
	public void SetPref(int what, int value)
	{
		if (what==0)
				{
					// Any value other than 4 selects the day shader.
					mNight = value == 4;
					fragmentShaderCodeCurrent = mNight ? fragmentShaderCodeNight : fragmentShaderCodeDay;
					SetShaders();
				}
		if (what==3)
				{
					// Setting 0 stops both UpdatePhisics and draw from the next frame.
					mRain = value;
					setRainSpeed();
				}
				
		if (what==2)
				{
					// For example, value 2 gives mWindspeed 3, koef 15/3 = 5, and x speed 0.001 +
					// 0.005/5 = 0.002.
					mWindspeed=value + 1;
					setRainSpeed();
				}
	}
}
