/*
 * Manages fifteen background clouds that drift along x, and picks how many of them are animated
 * and drawn from a cloudiness level. The constructor builds one Actor per cloud with a random
 * height and start x, sets their speeds from the wind setting, and wraps each Actor in a Cloud.
 * onSurfaceCreated then pulls shader sources and three textures from the scene and hands them to
 * every cloud. SetPref later switches the day or night shader, the cloudiness or the wind speed.
 * UpdatePhisics and draw walk the clouds in the same order and stop at the same cut-off, so the
 * set that moves is the set that is drawn.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;

import com.garmelio.kolesov.lwp.sceneutils.KMGE_Scene;

import javax.microedition.khronos.opengles.GL10;

public class Clouds {
	
	/**
	 * Clouds come in five triples. In each triple, the first gets Cloud arguments 2.0 and 1.0,
	 * texture cloud_bolshoe and the fastest speed. The second gets 0.5 and 0.25, cloud_maloe and
	 * the middle speed. The third gets 1.0 and 0.5, cloud_srednee and the slowest speed.
	 */
	private Cloud mCloud1;
	private Cloud mCloud2;
	private Cloud mCloud3;
	private Cloud mCloud4;
	private Cloud mCloud5;
	private Cloud mCloud6;
	private Cloud mCloud7;
	private Cloud mCloud8;
	private Cloud mCloud9;
	private Cloud mCloud10;
	private Cloud mCloud11;
	private Cloud mCloud12;
	private Cloud mCloud13;
	private Cloud mCloud14;
	private Cloud mCloud15;
	
	/**
	 * Source of shader effects and textures; it is read only in onSurfaceCreated.
	 */
	private final KMGE_Scene mCurrentScene;
	/**
	 * Maps the keys cloud_bolshoe, cloud_maloe and cloud_srednee to texture ids that are looked up
	 * in the scene.
	 */
	private final Bundle mTextures;
	/**
	 * Maps the keys default and default_night to shader effect ids; a missing key falls back to 0.
	 */
	private final Bundle mShadersForObjects;
	/**
	 * SetPref stores the level as given, with no range check; any value outside 0 to 9 lets all 15
	 * clouds move and draw.
	 */
	private int mCloudiness = 5;//0 - none, 5 half, 10 - all
	/**
	 * Must stay nonzero because getPrefWindSpeedKoef divides by it as an int, and a zero would
	 * throw ArithmeticException; SetPref stores the preference plus one.
	 */
	private int mWindspeed = 5;
	private boolean mNight;
	
	/**
	 * Scratch model matrix handed to every cloud in draw; each call to draw replaces it with a
	 * fresh array.
	 */
	private float[] modelCloudsMatrix;
	
	private Actor mCloudActor1;
	private Actor mCloudActor2;
	private Actor mCloudActor3;
	private Actor mCloudActor4;
	private Actor mCloudActor5;
	private Actor mCloudActor6;
	private Actor mCloudActor7;
	private Actor mCloudActor8;
	private Actor mCloudActor9;
	private Actor mCloudActor10;
	private Actor mCloudActor11;
	
    private Actor mCloudActor12;
    private Actor mCloudActor13;
    private Actor mCloudActor14;
    private Actor mCloudActor15;
	
	public Clouds(float Z, KMGE_Scene currentScene, Bundle shaders, Bundle textures){
		mCurrentScene = currentScene;
		mTextures = textures;
		mShadersForObjects = shaders;
		// Since Math.random returns values in [0, 1), the first actor of each triple gets y in
		// (2.5, 3.5], the second in (2.0, 3.0] and the third in [2.0, 3.0); all of them share the
		// given Z.
		mCloudActor1 = new Actor(-7.0f, 3.5f - (float) Math.random(), Z, 0);
		mCloudActor2 = new Actor(-7.0f, 3.0f - (float) Math.random(), Z, 0);
		mCloudActor3 = new Actor(-7.0f, 2.0f + (float) Math.random(), Z, 0);
		
		mCloudActor4 = new Actor(-7.0f, 3.5f - (float) Math.random(), Z, 0);
		mCloudActor5 = new Actor(-7.0f, 3.0f - (float) Math.random(), Z, 0);
		mCloudActor6 = new Actor(-7.0f, 2.0f + (float) Math.random(), Z, 0);
		
		mCloudActor7 = new Actor(-7.0f, 3.5f - (float) Math.random(), Z, 0);
		mCloudActor8 = new Actor(-7.0f, 3.0f - (float) Math.random(), Z, 0);
		mCloudActor9 = new Actor(-7.0f, 2.0f + (float) Math.random(), Z, 0);
		
		mCloudActor10 = new Actor(-7.0f, 3.5f - (float) Math.random(), Z, 0);
		mCloudActor11 = new Actor(-7.0f, 3.0f - (float) Math.random(), Z, 0);
		mCloudActor12 = new Actor(-7.0f, 2.0f + (float) Math.random(), Z, 0);
		
		mCloudActor13 = new Actor(-7.0f, 3.5f - (float) Math.random(), Z, 0);
		mCloudActor14 = new Actor(-7.0f, 3.0f - (float) Math.random(), Z, 0);
		mCloudActor15 = new Actor(-7.0f, 2.0f + (float) Math.random(), Z, 0);
		
		// Reads all fifteen actors, so it must run only after they are built; SetPref calls it
		// again whenever the wind setting changes.
		setCloudsSpeedX();

		
		// Each actor gets an x limit of 14 and its own random x translate in [0, 14).
		mCloudActor1.setLimitXYZ(14, 0, 0);
		mCloudActor1.SetXTranslate((float) Math.random() * 14);
		mCloudActor2.setLimitXYZ(14, 0, 0);
		mCloudActor2.SetXTranslate((float) Math.random() * 14);
		mCloudActor3.setLimitXYZ(14, 0, 0);
		mCloudActor3.SetXTranslate((float) Math.random() * 14);
		
		mCloudActor4.setLimitXYZ(14, 0, 0);
		mCloudActor4.SetXTranslate((float) Math.random() * 14);
		mCloudActor5.setLimitXYZ(14, 0, 0);
		mCloudActor5.SetXTranslate((float) Math.random() * 14);
		mCloudActor6.setLimitXYZ(14, 0, 0);
		mCloudActor6.SetXTranslate((float) Math.random() * 14);
		
		mCloudActor7.setLimitXYZ(14, 0, 0);
		mCloudActor7.SetXTranslate((float) Math.random() * 14);
		mCloudActor8.setLimitXYZ(14, 0, 0);
		mCloudActor8.SetXTranslate((float) Math.random() * 14);
		mCloudActor9.setLimitXYZ(14, 0, 0);
		mCloudActor9.SetXTranslate((float) Math.random() * 14);
		
		mCloudActor10.setLimitXYZ(14, 0, 0);
		mCloudActor10.SetXTranslate((float) Math.random() * 14);
		mCloudActor11.setLimitXYZ(14, 0, 0);
		mCloudActor11.SetXTranslate((float) Math.random() * 14);
		mCloudActor12.setLimitXYZ(14, 0, 0);
		mCloudActor12.SetXTranslate((float) Math.random() * 14);
		
		mCloudActor13.setLimitXYZ(14, 0, 0);
		mCloudActor13.SetXTranslate((float) Math.random() * 14);
		mCloudActor14.setLimitXYZ(14, 0, 0);
		mCloudActor14.SetXTranslate((float) Math.random() * 14);
		mCloudActor15.setLimitXYZ(14, 0, 0);
		mCloudActor15.SetXTranslate((float) Math.random() * 14);
		
		// Each Cloud is given its own actor, so the height, speed and start x set above belong to
		// that cloud alone.
		mCloud1 = new Cloud(0, 4, 3, Z, 2.0f, 1.0f, 0, mCloudActor1);
		mCloud2 = new Cloud(0, 4, 3.5f, Z, 0.5f, 0.25f, 0, mCloudActor2);
		mCloud3 = new Cloud(0, 4, 2.5f, Z, 1.0f, 0.5f, 0, mCloudActor3);
		
		mCloud4 = new Cloud(0, 4, 3, Z, 2.0f, 1.0f, 0, mCloudActor4);
		mCloud5 = new Cloud(0, 4, 3.5f, Z, 0.5f, 0.25f, 0, mCloudActor5);
		mCloud6 = new Cloud(0, 4, 2.5f, Z, 1.0f, 0.5f, 0, mCloudActor6);
		
		mCloud7 = new Cloud(0, 4, 3, Z, 2.0f, 1.0f, 0, mCloudActor7);
		mCloud8 = new Cloud(0, 4, 3.5f, Z, 0.5f, 0.25f, 0, mCloudActor8);
		mCloud9 = new Cloud(0, 4, 2.5f, Z, 1.0f, 0.5f, 0, mCloudActor9);
		
		mCloud10 = new Cloud(0, 4, 3, Z, 2.0f, 1.0f, 0, mCloudActor10);
		mCloud11 = new Cloud(0, 4, 3.5f, Z, 0.5f, 0.25f, 0, mCloudActor11);
		mCloud12 = new Cloud(0, 4, 2.5f, Z, 1.0f, 0.5f, 0, mCloudActor12);
		
		mCloud13 = new Cloud(0, 4, 3, Z, 2.0f, 1.0f, 0, mCloudActor13);
		mCloud14 = new Cloud(0, 4, 3.5f, Z, 0.5f, 0.25f, 0, mCloudActor14);
		mCloud15 = new Cloud(0, 4, 2.5f, Z, 1.0f, 0.5f, 0, mCloudActor15);
	}

	/**
	 * Computes three speeds from the wind factor and assigns them by position in each triple, so
	 * every triple has the same speed spread; the other SetSpeedXYZ arguments are the same for all
	 * actors.
	 */
	private void setCloudsSpeedX()
	{
		// With the default mWindspeed of 5 the factor is 3, giving speeds 0.001, about 0.00067 and
		// 0.0005; with mWindspeed 10 the factor is 1, giving 0.003, 0.002 and 0.0015.
		float speedX1 = 0.003f / getPrefWindSpeedKoef();
		float speedX2 = 0.002f / getPrefWindSpeedKoef();
		float speedX3 = 0.0015f / getPrefWindSpeedKoef();
		
		
		mCloudActor1.SetSpeedXYZ(speedX1, 0, 0, 10, 0, 0);
		mCloudActor2.SetSpeedXYZ(speedX2, 0, 0, 10, 0, 0);
		mCloudActor3.SetSpeedXYZ(speedX3, 0, 0, 10, 0, 0);
		
		mCloudActor4.SetSpeedXYZ(speedX1, 0, 0, 10, 0, 0);
		mCloudActor5.SetSpeedXYZ(speedX2, 0, 0, 10, 0, 0);
		mCloudActor6.SetSpeedXYZ(speedX3, 0, 0, 10, 0, 0);
		
		mCloudActor7.SetSpeedXYZ(speedX1, 0, 0, 10, 0, 0);
		mCloudActor8.SetSpeedXYZ(speedX2, 0, 0, 10, 0, 0);
		mCloudActor9.SetSpeedXYZ(speedX3, 0, 0, 10, 0, 0);
		
		mCloudActor10.SetSpeedXYZ(speedX1, 0, 0, 10, 0, 0);
		mCloudActor11.SetSpeedXYZ(speedX2, 0, 0, 10, 0, 0);
		mCloudActor12.SetSpeedXYZ(speedX3, 0, 0, 10, 0, 0);
		
		mCloudActor13.SetSpeedXYZ(speedX1, 0, 0, 10, 0, 0);
		mCloudActor14.SetSpeedXYZ(speedX2, 0, 0, 10, 0, 0);
		mCloudActor15.SetSpeedXYZ(speedX3, 0, 0, 10, 0, 0);
	}
	
	/**
	 * Divides as ints before returning a float: 15 / 5 is 3, 15 / 4 is 3 and 15 / 10 is 1. A
	 * larger wind speed gives a smaller factor, so the clouds move faster.
	 */
	private float getPrefWindSpeedKoef() {
		return 15 / mWindspeed;
	}

    public void SurfaceChanged(GL10 gl10, boolean isLandscape,
    		Resources resources) {
	
    }

    /**
     * Rebuilds everything tied to the GL surface: the three shader sources, the three texture
     * names and the shader on each cloud. It runs again on each new surface.
     */
    public void onSurfaceCreated(GL10 gl10, Resources resources) {
    	// The vertex source and the day fragment source come from the default effect, and the
    	// night fragment source from default_night; both fragment shaders are later paired with
    	// the vertex source of default.
    	vertexShaderCode = mCurrentScene.getShaderEffect(
				mShadersForObjects.getInt("default", 0)).getVertexShader(mCurrentScene.getShaderType());
		fragmentShaderCode = mCurrentScene.getShaderEffect(
				mShadersForObjects.getInt("default", 0)).getFragmentShader(mCurrentScene.getShaderType());
		
		fragmentShaderCodeNight = mCurrentScene.getShaderEffect(
				mShadersForObjects.getInt("default_night", 0)).getFragmentShader(mCurrentScene.getShaderType());
		
		// Follows the period last set by SetPref(0), so it survives surface re-creation.
		fragmentShaderCodeDay = fragmentShaderCode;
		fragmentShaderCodeCurrent = mNight ? fragmentShaderCodeNight : fragmentShaderCodeDay;
		
		// Each texture name is fetched once and shared by the five clouds in the same triple
		// position; a key missing from the bundle is read as 0.
		int cloudTextureBig = mCurrentScene.getTexture(
				mTextures.getInt("cloud_bolshoe"))
				.GetGLTextureName();
		mCloud1.setTexture(cloudTextureBig);
		int cloudTextureSmall = mCurrentScene.getTexture(
				mTextures.getInt("cloud_maloe"))
				.GetGLTextureName();
		mCloud2.setTexture(cloudTextureSmall);
		int cloudTextureMedium = mCurrentScene.getTexture(
				mTextures.getInt("cloud_srednee"))
				.GetGLTextureName(); 
		mCloud3.setTexture(cloudTextureMedium);
		
		mCloud4.setTexture(cloudTextureBig);
		mCloud5.setTexture(cloudTextureSmall);
		mCloud6.setTexture(cloudTextureMedium);
		
		mCloud7.setTexture(cloudTextureBig);
		mCloud8.setTexture(cloudTextureSmall);
		mCloud9.setTexture(cloudTextureMedium);
		
		mCloud10.setTexture(cloudTextureBig);
		mCloud11.setTexture(cloudTextureSmall);
		mCloud12.setTexture(cloudTextureMedium);
		
		mCloud13.setTexture(cloudTextureBig);
		mCloud14.setTexture(cloudTextureSmall);
		mCloud15.setTexture(cloudTextureMedium);

		// Must come last, after fragmentShaderCodeCurrent has been chosen above, because
		// SetShaders reads it.
		SetShaders();
    }

    public void UpdatePhisics() {
    	// Each level adds clouds in list order. Level 0 moves none, levels 1 to 6 move clouds 1 to
    	// level+1, and levels 7, 8 and 9 move 9, 11 and 13 clouds. Any other value moves all 15,
    	// and the default of 5 moves clouds 1 to 6.
    	if (mCloudiness == 0) return;
    	
		mCloud1.UpdatePhisics();
		mCloud2.UpdatePhisics();
		
		if (mCloudiness == 1)  return;
		mCloud3.UpdatePhisics();
		
		if (mCloudiness == 2) return;
		mCloud4.UpdatePhisics();
		
		if (mCloudiness == 3) return;
		mCloud5.UpdatePhisics();
		
		if (mCloudiness == 4) return;
		mCloud6.UpdatePhisics();
		
		if (mCloudiness == 5) return;
		mCloud7.UpdatePhisics();
		
		if (mCloudiness == 6) return;
		mCloud8.UpdatePhisics();
		mCloud9.UpdatePhisics();
		
		if (mCloudiness == 7) return;
		mCloud10.UpdatePhisics();
		mCloud11.UpdatePhisics();
		
		if (mCloudiness == 8) return;
		mCloud12.UpdatePhisics();
		mCloud13.UpdatePhisics();
		
		if (mCloudiness == 9) return;
		mCloud14.UpdatePhisics();
		mCloud15.UpdatePhisics();

	}
    
    /**
     * Uses the same cut-off as UpdatePhisics, so only the clouds that move are drawn; it returns
     * null on every path.
     */
    public float[] draw(GL10 gl10, Camera camera, Light light, float[] modelViewProjectionMatrix, float[] projectionMatrix, float[] modelViewMatrix, float[] viewMatrix, int pass) {
    	// Allocated before the cloudiness check, so even level 0 replaces the matrix. All clouds
    	// drawn in this call share it, one after another.
    	modelCloudsMatrix = new float[16];
    	
    	if (mCloudiness == 0) return null;
    	
    	mCloud1.draw(gl10, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelCloudsMatrix);
		mCloud2.draw(gl10, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelCloudsMatrix);
		
		if (mCloudiness == 1) return null;
		mCloud3.draw(gl10, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelCloudsMatrix);
		
		if (mCloudiness == 2) return null;
		mCloud4.draw(gl10, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelCloudsMatrix);
		
		if (mCloudiness == 3) return null;
		mCloud5.draw(gl10, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelCloudsMatrix);
		
		if (mCloudiness == 4) return null;
		mCloud6.draw(gl10, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelCloudsMatrix);
		
		if (mCloudiness == 5) return null;
		mCloud7.draw(gl10, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelCloudsMatrix);
		
		if (mCloudiness == 6) return null;
		mCloud8.draw(gl10, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelCloudsMatrix);
		mCloud9.draw(gl10, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelCloudsMatrix);
		
		if (mCloudiness == 7) return null;
		mCloud10.draw(gl10, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelCloudsMatrix);
		mCloud11.draw(gl10, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelCloudsMatrix);
		
		if (mCloudiness == 8) return null;
		mCloud12.draw(gl10, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelCloudsMatrix);
		mCloud13.draw(gl10, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelCloudsMatrix);
		
		if (mCloudiness == 9) return null;
		mCloud14.draw(gl10, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelCloudsMatrix);
		mCloud15.draw(gl10, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelCloudsMatrix);
		
		return null;
	}

    public void OnMotion(int pointerCount,
        MotionEvent event,
        float aVelocityX,
        float aVelocityY,
        int aMotionEnvHeight,
        int aMotionEnvWidth,
        float aRawXMove,
        float aRawYMove) {

    }

	public void setScreenOffset(float xOffset) {
		OffsetX = xOffset;
		
	}
	private float OffsetX;
	
	
    /**
     * Static, so every Clouds instance shares these sources, and the latest onSurfaceCreated or
     * SetPref on any instance sets them for all.
     */
    static private String vertexShaderCode;
    static private String fragmentShaderCode;
    static private String fragmentShaderCodeDay;
    static private String fragmentShaderCodeNight;
	static private String fragmentShaderCodeCurrent;
    
    /**
     * Gives all 15 clouds the same shader pair, whether they are drawn or not, so raising
     * cloudiness later needs no shader update.
     */
    private void SetShaders() {
    	mCloud1.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
    	mCloud2.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
    	mCloud3.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
    	
    	mCloud4.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
    	mCloud5.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
    	mCloud6.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
    	
    	mCloud7.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
    	mCloud8.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
    	mCloud9.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
    	
    	mCloud10.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
    	mCloud11.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
    	mCloud12.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
    	
    	mCloud13.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
    	mCloud14.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
    	mCloud15.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
    }

	// code 0 sets the time of day (4 is night), code 1 sets cloudiness, code 2 sets wind speed
	public void SetPref(int code, int prefValue) {
		if (code == 0) {
			// Only the value 4 means night; every other value selects the day fragment shader and
			// reapplies it to every cloud.
			mNight = prefValue == 4;
			fragmentShaderCodeCurrent = mNight ? fragmentShaderCodeNight : fragmentShaderCodeDay;
			SetShaders();
		}
		// The new level takes effect on the next UpdatePhisics and draw call.
		if (code == 1)
			mCloudiness =  prefValue;
		if (code == 2) {
			// Shifted by one, so preference 0 gives mWindspeed 1 and factor 15; preference 4 gives
			// 5 and factor 3. The speeds of all actors are recomputed at once.
			mWindspeed = prefValue + 1;
			setCloudsSpeedX();
		}
		
	}
}
