/*
 * Builds one drawable vehicle from a body sprite and a wheel sprite, and drives both from a shared
 * Actor that holds the vehicle's position, speed, route step and tilt. The scene first calls
 * onSurfaceCreated to bind textures and shaders for car type 0 to 4. Each frame it then calls
 * UpdatePhisics and draw, and draw builds one vehicle matrix and draws the single wheel object
 * twice at two x offsets. SetPref swaps the day and night fragment shaders on the parts. Touches
 * pass through OnMotion to setTouch, which may tilt the motorcycle or play a sound on a new
 * MediaPlayer that releases itself on completion.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.util.Log;

import com.garmelio.kolesov.lwp.sceneutils.KMGE_Scene;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

public class Vehicle implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
		
	private VehicleBody mVehicleBody1;
	private VehicleWeel mVehicleWeel1;
	private final KMGE_Scene mCurrentScene;
	private final Bundle mTextures;    
	private final Bundle mShadersForObjects;
	private float mSpeed;
	/**
	 * Vehicle transform, rebuilt on every draw and returned to the caller. modelMatrix1 to 3 are
	 * separate copies for the body and the two wheels, because the part draw methods translate the
	 * array they receive in place.
	 */
	private float[] modelVehicleMatrix;   
	private float[] modelMatrix1;
	private float[] modelMatrix2;
	private float[] modelMatrix3;
		
	private Actor mVehicleAct;
	/**
	 * Selects the texture set (0 orange_car, 1 red_car, 2 deep_blue_car, 3 motocicle, 4 bus), the
	 * wheel offsets and the behaviour. Only 0 and 1 have a lights layer, and only 3 tilts.
	 */
	private int mCarType;	
	/**
	 * Set to true in the constructor and not changed in this class. When false, update, draw and
	 * touch do nothing, and draw returns an all-zero matrix.
	 */
	private boolean prefShowVehicle;
	
	private boolean mPrefSoundOnOff;
	/**
	 * Volume for both channels of each new player. SetPref(4, n) sets it to n/10, so the default
	 * 0.2 matches n = 2.
	 */
	private float prefSoundsVolume;
	private Context mContext;
	private MediaPlayer mMediaPlayer;
	private boolean mNight;
	
	/**
	 * These are static, so every Vehicle shares the strings loaded last. fragmentShaderCodeCurrent
	 * is the day or night variant given to the parts, while fragmentShaderCode also goes to the
	 * body's lights layer.
	 */
	private static String vertexShaderCode;
	private static String fragmentShaderCode;
	private static String fragmentShaderCodeNight;
	private static String fragmentShaderCodeCurrent;
	
	/**
	 * The body sits at (0, 0, z_init) with scale 2 by 1. The one wheel is 0.25 square, placed at
	 * (-0.422, -0.4) and 0.01 further along z than the body. The Actor reference is kept, not
	 * copied, so the scene and this class see the same motion.
	 */
	public Vehicle(float z_init, int carType, Actor vehicleAct, KMGE_Scene currentScene, Bundle shadersForObjects, Bundle textures) {
		mCurrentScene = currentScene;
		mTextures = textures;
		mShadersForObjects = shadersForObjects;
		
		mPrefSoundOnOff = true;
		mVehicleAct = vehicleAct;
		mCarType = carType;
		prefShowVehicle = true;
		prefSoundsVolume = 0.2f;

		mContext = mCurrentScene.getContext();
		
		float x_init = 0f;
		float y_init = 0f;
		
		float carScaleWidthLenght = 2f;
		float carScaleWidthHeight = 1f;
		float carWheelScaleHeight = 0.25f;
		float carWheelScaleLenght = 0.25f;
		int z_index_body = 0;
		int z_index_wheel = 0;
		
	    mVehicleBody1 = new VehicleBody(0f, x_init, y_init, z_init, carScaleWidthLenght, carScaleWidthHeight, z_index_body, mCarType);                
	    mVehicleWeel1 = new VehicleWeel(0f, -0.422f, -0.4f, z_init+0.01f, carWheelScaleLenght, carWheelScaleHeight, z_index_wheel, 1);                
	}

	/**
	 * Loads the vertex and fragment source for the "default" effect and the night fragment source
	 * from the scene, then binds textures by car type. Bundle.getInt returns 0 for a missing key.
	 * Types 2 to 4 pass 0 as the lighting texture, which the body ignores. A type outside 0 to 4
	 * leaves both parts without a texture or shader. SetPref(0) later rebuilds the shaders from
	 * the strings loaded here.
	 */
	public void onSurfaceCreated(GL10 g, Resources resources) {
		vertexShaderCode = mCurrentScene.getShaderEffect(mShadersForObjects.getInt("default", 0)).getVertexShader(mCurrentScene.getShaderType());
		fragmentShaderCode = mCurrentScene.getShaderEffect(mShadersForObjects.getInt("default", 0)).getFragmentShader(mCurrentScene.getShaderType());
		fragmentShaderCodeNight = mCurrentScene.getShaderEffect(mShadersForObjects.getInt("default_night", 0)).getFragmentShader(mCurrentScene.getShaderType());
		// Follows the period last set by SetPref(0), so it survives a later surface re-creation.
		fragmentShaderCodeCurrent = mNight ? fragmentShaderCodeNight : fragmentShaderCode;
		
		if(mCarType == 0) {
			int s = mCurrentScene.getTexture(mTextures.getInt("orange_car")).GetGLTextureName();
			int s_light = mCurrentScene.getTexture(mTextures.getInt("orange_car_light")).GetGLTextureName();
			mVehicleBody1.setShader(s, s_light, vertexShaderCode, fragmentShaderCodeCurrent, fragmentShaderCode);
			
			int s2 = mCurrentScene.getTexture(mTextures.getInt("orange_car_wheel")).GetGLTextureName();
			mVehicleWeel1.setShader(s2, 0, vertexShaderCode, fragmentShaderCodeCurrent);
		}
		if(mCarType == 1) {
			int s = mCurrentScene.getTexture(mTextures.getInt("red_car")).GetGLTextureName();
			int s_light = mCurrentScene.getTexture(mTextures.getInt("red_car_light")).GetGLTextureName();
			mVehicleBody1.setShader(s, s_light, vertexShaderCode, fragmentShaderCodeCurrent, fragmentShaderCode);
			
			int s2 = mCurrentScene.getTexture(mTextures.getInt("red_car_wheel")).GetGLTextureName();
			mVehicleWeel1.setShader(s2, 0, vertexShaderCode, fragmentShaderCodeCurrent);
		}
		if(mCarType == 2) {
			int s = mCurrentScene.getTexture(mTextures.getInt("deep_blue_car")).GetGLTextureName();
			mVehicleBody1.setShader(s, 0, vertexShaderCode, fragmentShaderCodeCurrent, fragmentShaderCode);
			
			int s2 = mCurrentScene.getTexture(mTextures.getInt("deep_blue_car_wheel")).GetGLTextureName();
			mVehicleWeel1.setShader(s2, 0, vertexShaderCode, fragmentShaderCodeCurrent);
		}
		if(mCarType == 3) { 
			int s2 = mCurrentScene.getTexture(mTextures.getInt("motocicle_wheel")).GetGLTextureName();
			mVehicleWeel1.setShader(s2, 0, vertexShaderCode, fragmentShaderCodeCurrent);
			int s1 = mCurrentScene.getTexture(mTextures.getInt("motocicle")).GetGLTextureName();
			mVehicleBody1.setShader(s1, 0, vertexShaderCode, fragmentShaderCodeCurrent, fragmentShaderCode);
		}
		if(mCarType == 4) { 
			int s1 = mCurrentScene.getTexture(mTextures.getInt("bus")).GetGLTextureName();
			mVehicleBody1.setShader(s1, 0, vertexShaderCode, fragmentShaderCodeCurrent, fragmentShaderCode);
			int s2 = mCurrentScene.getTexture(mTextures.getInt("bus_wheel")).GetGLTextureName();
			mVehicleWeel1.setShader(s2, 0, vertexShaderCode, fragmentShaderCodeCurrent);			
		}
	}
	
	/**
	 * Id 0 is time of day and reapplies the shaders to both parts at once. Id 4 is volume in
	 * tenths, so 5 gives 0.5, and it affects only players created afterwards. Other ids are
	 * ignored.
	 */
	public void SetPref(int pref_id, int new_val) {
		if(pref_id == 0) {
			// Time of day: 4 is night.
			mNight = new_val == 4;
			fragmentShaderCodeCurrent = mNight ? fragmentShaderCodeNight : fragmentShaderCode;
			SetShaders();
		}
		if(pref_id == 4) {
			prefSoundsVolume = new_val / 10f;
		}
	}
	
	/**
	 * Only id 5, sound on or off, is handled, and setTouch reads the flag only in the type 3
	 * branch.
	 */
	public void SetPrefBoolean(int pref_id, boolean new_val) {
		if(pref_id == 5) {
			mPrefSoundOnOff = new_val;
		}
	}

	/**
	 * Horizontal speed copied from the Actor in the last UpdatePhisics. Its sign also decides in
	 * draw whether the vehicle is mirrored.
	 */
	public float GetSpeed() {
		return mSpeed;
	}
	
	/**
	 * The shared Actor advances first, so mSpeed and the step number read after it are current for
	 * this frame. The parts then advance their own Actors for the body bob and the wheel spin.
	 */
	public void UpdatePhisics()	{
		if(!prefShowVehicle) return;
		
    	mVehicleAct.updatephisics(0);
    	if(mCarType == 3) mVehicleAct.updateRotatePhisicsA();
    	
    	mSpeed = mVehicleAct.GetXSpeed();
    	if(mCarType == 4 && ((mVehicleAct.getNumOfStep() == 3) || (mVehicleAct.getNumOfStep() == 7))) {
    		// the bus body and wheels stay still on these steps
    	}
    	else {
    		mVehicleBody1.UpdatePhisics();
    		mVehicleWeel1.UpdatePhisics();
    	}
	}
			
	public float[] draw(GL10 gl, Camera camera, Light light, float[] modelViewProjectionMatrix, float[] projectionMatrix, float[] modelViewMatrix, float[] viewMatrix, int pass) {		
		// Allocated before the visibility check, so a hidden vehicle still returns a fresh zeroed
		// array.
		modelVehicleMatrix = new float[16];
		if(!prefShowVehicle) return modelVehicleMatrix;
		
		modelMatrix1 = new float[16]; 
        modelMatrix2 = new float[16]; 
        modelMatrix3 = new float[16]; 
        
        // Defaults used by type 0: the x shifts of the two wheel copies. They add to the wheel's
        // own -0.422, so type 0 wheels land at -0.422 and 0.678.
        float wheel2X = 1.1f;
        float wheel3X = 0.0f;
        
        // Only type 3 keeps -0.1. The else branch resets Y to 0 for every other type, and type 4
        // then sets -0.2.
        float Y = -0.1f;
        if(mCarType == 1) {
        	wheel2X =  0.85f;
        	wheel3X = -0.1f;
        }
        
        if(mCarType == 2) {
        	wheel2X = 0.9f;
        	wheel3X = 0.15f;
        }
         
        // lifts the motorcycle while it tilts
        float tiltLift = 0f;
        float rotateAngle = 0f;
        if(mCarType == 3) {
        	wheel2X = 1.05f;
        	wheel3X = -0.15f;
        	
        	rotateAngle = mVehicleAct.GetRotateAngle();
        	// Example: an angle of -45 gives (45/45)*0.35 = 0.35 of lift, and an angle of 0 gives
        	// none.
        	tiltLift= (-rotateAngle/45f)*0.35f;
        }
        else {
        	Y = 0f;
        }
        
        if(mCarType == 4) {
        	wheel2X = 1.1f;
        	wheel3X = 0.09f;
        	Y = -0.2f;
        }
        
        Matrix.setIdentityM(modelVehicleMatrix, 0);
        // The Actor's Y limit is added as a baseline, and OnMotion passes the same value to
        // OnTouch.
        Matrix.translateM(modelVehicleMatrix, 0, mVehicleAct.GetTranslateX(), mVehicleAct.GetTranslateY()+mVehicleAct.GetYLimit()+tiltLift, 0f);		
        
        // A positive speed turns the whole vehicle 180 degrees about y, which mirrors the sprites.
        // Because the wheel offsets are applied after this, they mirror too. Zero or negative
        // speed keeps the unrotated orientation.
        if(mSpeed > 0f) Matrix.rotateM(modelVehicleMatrix, 0, 180f, 0.0f, 1.0f, 0.0f);
        if(mCarType == 3) {
        	// Applied after the mirror, so the roll acts in the vehicle's own frame.
        	Matrix.rotateM(modelVehicleMatrix, 0, rotateAngle, 0.0f, 0.0f, 1.0f);
        }
        
        // The motorcycle draws its wheels before its body, so the body comes last. All other types
        // draw the body first.
        if(mCarType == 3) {
        	 // Each part starts again from the vehicle matrix, so an offset on one copy does not
        	 // carry into the next.
        	 Matrix.setIdentityM(modelMatrix2, 0);
             Matrix.multiplyMM(modelMatrix2, 0, modelVehicleMatrix, 0, modelMatrix2, 0);//translate chassis            
             Matrix.translateM(modelMatrix2, 0, wheel3X, Y, 0f);
             // One wheel object is drawn twice per frame, so both wheels share one rotation angle.
             mVehicleWeel1.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix2);
             
             Matrix.setIdentityM(modelMatrix3, 0);
             Matrix.multiplyMM(modelMatrix3, 0, modelVehicleMatrix, 0, modelMatrix3, 0);//translate chassis            
             Matrix.translateM(modelMatrix3, 0, wheel2X, Y, 0f);
             mVehicleWeel1.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix3);
             
             Matrix.setIdentityM(modelMatrix1, 0);
             Matrix.multiplyMM(modelMatrix1, 0, modelVehicleMatrix, 0, modelMatrix1, 0);//translate chassis            
             mVehicleBody1.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix1);
        }
        else {
        	Matrix.setIdentityM(modelMatrix1, 0);
            Matrix.multiplyMM(modelMatrix1, 0, modelVehicleMatrix, 0, modelMatrix1, 0);//translate chassis            
            mVehicleBody1.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix1);
            
            Matrix.setIdentityM(modelMatrix2, 0);
            Matrix.multiplyMM(modelMatrix2, 0, modelVehicleMatrix, 0, modelMatrix2, 0);//translate chassis
            Matrix.translateM(modelMatrix2, 0, wheel3X, Y, 0f);
            mVehicleWeel1.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix2);
            
            Matrix.setIdentityM(modelMatrix3, 0);
            Matrix.multiplyMM(modelMatrix3, 0, modelVehicleMatrix, 0, modelMatrix3, 0);//translate chassis
            Matrix.translateM(modelMatrix3, 0, wheel2X, Y, 0f);
            mVehicleWeel1.draw(gl, camera, light, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelMatrix3);
        }
        return modelVehicleMatrix;
	}
	
	public void SurfaceChanged(GL10 g, boolean isLandscape, Resources resources) {
		
	}
	
	/**
	 * The offset is not forwarded to the parts.
	 */
	public void setScreenOffset(float offset) {
	}
	
	/**
	 * Swaps only the shader source. The textures bound in onSurfaceCreated stay in place.
	 */
	private void SetShaders() 
	{
			mVehicleBody1.setShader(vertexShaderCode, fragmentShaderCodeCurrent, fragmentShaderCode);
			mVehicleWeel1.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
	}
		
	/**
	 * Passes the touch to the Actor with a 1.0 by 0.6 base and the Actor's Y limit. Categories 0
	 * and 1, and any value not listed, trigger a reaction; only category 2 is ignored.
	 */
	public void OnMotion(int action, float touchX, float touchY) {
		if(!prefShowVehicle) return;
		
		float base_x = 1.0f;
        float base_y = 0.6f;
        
    	int category_id = mVehicleAct.OnTouch(action, touchX, touchY, base_x, base_y, 0.0f, mVehicleAct.GetYLimit());
		switch(category_id) {
			case 0: {
				setTouch(true);
				break;
			}
			case 1: {
				setTouch(true);
				break;
			}
			case 2: {
				setTouch(false);
				break;
			}
			default: {
				setTouch(true);
				break;
			}
		}
	}
	
	/**
	 * Types 0 to 2 play their sound only when WaitForTime(2000) returns true, and type 4 only when
	 * WaitForTime(8500) does. Type 3 starts a tilt with SetRotate(-0.3, 45, 10) only while
	 * WaitForActionEnd is false.
	 */
	private void setTouch(boolean on) {
		if(on == false) return;
		if(mCarType != 3 && mCarType != 4 && mVehicleAct.WaitForTime(2000)) {
			// Type 2 has its own sound resource, and types 0 and 1 share one.
			if(mCarType == 2) 
				MediaPlayerPlaySound("android.resource://com.garmelio.kolesov.plasticinetown/2131492866");
			else
				MediaPlayerPlaySound("android.resource://com.garmelio.kolesov.plasticinetown/2131492865");
		}
		
		if(mCarType == 4 && mVehicleAct.WaitForTime(8500)) {
			MediaPlayerPlaySound("android.resource://com.garmelio.kolesov.plasticinetown/2131492868");
		}
		
		if(mCarType == 3 && mVehicleAct.WaitForActionEnd() == false) {
			mVehicleAct.SetRotate(-0.3f, 45.0f, 10);
			if(mPrefSoundOnOff && mVehicleAct.WaitForTime(7500)) {
				MediaPlayerPlaySound("android.resource://com.garmelio.kolesov.plasticinetown/2131492867");
			}
		}
	}
	
	/**
	 * Creates a new player for each sound, with the volume taken from prefSoundsVolume at that
	 * moment. If setDataSource throws, the stack trace is printed and the method returns with the
	 * player unprepared. Otherwise prepareAsync returns at once, onPrepared starts playback, and
	 * onCompletion stops, resets and releases the player.
	 */
	private void MediaPlayerPlaySound(String pathName) {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setLooping(false);
				
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);		
		
		mMediaPlayer.setVolume(prefSoundsVolume, prefSoundsVolume);

	    Uri myUri = Uri.parse(pathName);
	    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    try {
			mMediaPlayer.setDataSource(mContext, myUri);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return;
		} catch (SecurityException e) {
			e.printStackTrace();
			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
	    mMediaPlayer.prepareAsync();
	}
	
	/**
	 * Releases only the most recent player; earlier ones are released in onCompletion.
	 */
	public void onDestroy() {
		if(mMediaPlayer!=null) mMediaPlayer.release();		
	}
	
	/**
	 * Returns 0 when no Actor is set.
	 */
	public int getCurrentActorStep() {
		if(mVehicleAct == null) return 0;
		return mVehicleAct.getNumOfStep();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.stop();
		mp.reset();
		mp.release();
		Log.i( "SoundsActions", "onCompletion" );
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts playback when async preparation finishes, and the isPlaying check avoids a second
		// start.
		if(mp.isPlaying() == false) mp.start();		
	}
}
