/*
 * Draws a town scene for a GLWallpaperService as layers of sky, clouds, buildings, vehicles and
 * rain, using OpenGL ES 2.0 through a KMGE_Scene. The constructor registers every texture and
 * shader pair with the scene, builds the scene parts, and starts two background threads. One
 * thread advances vehicles and town objects, the other advances clouds and rain, each about every
 * 10 ms while the wallpaper is visible and has a live surface. The GL thread calls
 * onSurfaceCreated to load GPU resources, onSurfaceChanged to set the projection, and onDrawFrame
 * to paint the layers back to front. The host pans, forwards touches, pauses and changes
 * preferences through the public callbacks and Set*Param methods, and onDestroy stops both
 * threads.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;

import com.garmelio.kolesov.lwp.sceneutils.KMGE_Coordinate;
import com.garmelio.kolesov.lwp.sceneutils.KMGE_Scene;

import java.util.Calendar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PlasticineTownRenderer implements GLWallpaperService.Renderer {
	/**
	 * Written by onOffsetsChanged. xOffset is the only one of the pair this class reads back, in
	 * CalcGLOffset, to pan the camera.
	 */
	public float xOffset;
	public float xStep;
	public MotionEvent mMotionEvent;
	/**
	 * Copies of the last touch event, kept in public fields by onTouchEvent before the event is
	 * forwarded to GLTouch.
	 */
	public float mEventX;
	public float mEventY;
	public int mEventAction;
	/**
	 * When true, CalcGLOffset and UpdateOffset pin the horizontal camera shift to zero, so the
	 * preview never pans.
	 */
	public boolean isPreview;
	public int mWidth;
	public float mdensity;
	/**
	 * Surface size in pixels, set by setSurfaceSize. GLTouch uses it as the viewport for
	 * unprojecting touches.
	 */
	private int mCanvasHeight;
	private int mCanvasWidth;
	private boolean mAutoMode;	
	public Resources Res;
	private KMGE_Scene mMainScene;
	/**
	 * The constructor registers three scene cameras, all at z = 6, and makes only mMainCameraID
	 * current.
	 */
	private final int mMainCameraID;
	private final int mMainPortraitCameraID;
	private final int mMainLandscapeCameraID;
	/**
	 * Each shader Bundle holds a "vertexShader" and "fragmentShader" string. The W bundles carry
	 * the atlas variants and the Wo bundles the plain ones, and addShaderEffect takes one of each.
	 */
	private final Bundle mWETC1 ;
	private final Bundle mWoETC1;
	private final Bundle mWETC1_night ;
	private final Bundle mWoETC1_night;
	/**
	 * Maps effect names such as "default", "back_night" or "sky41" to the IDs returned by
	 * addShaderEffect. The scene parts receive the whole Bundle.
	 */
	private final Bundle mSceneShadersIDs;
	/**
	 * Six 4x4 column-major matrices for android.opengl.Matrix. viewTouchMatrix is an unpanned copy
	 * of the view, taken in the constructor and used only for unprojecting touches.
	 */
	private float[] modelMatrix;
	private float[] viewMatrix;
	private float[] viewTouchMatrix;
	private float[] modelViewMatrix;
	private float[] projectionMatrix;
	private float[] modelViewProjectionMatrix;
	/**
	 * The light and camera are handed to every draw call. MainCamera1's position and look point
	 * also drive updateLookAtM and touch scaling.
	 */
	private Light MainLight1;
	private Camera MainCamera1;
	private SkyBackground mSkyBackground;
	private TownObjects mTownObjects;
	
	/**
	 * Each Actor holds a looping path of numbered steps, and each Vehicle wraps one Actor together
	 * with textures and shaders. Both physics and drawing go through the Vehicle.
	 */
	private Actor mOrangeCarAct;
	private Vehicle mVehicleOrangeCar;
	private Actor mRedCarAct;
	private Vehicle mVehicleRedCar;
	private Actor mDeepBlueCarAct;
	private Vehicle mVehicleDeepBlueCar;
	private Actor mMotoAct;
	private Vehicle mVehicleMoto;
	private Actor mBusAct;
	private Vehicle mVehicleBus;

	//Weather
	private Clouds mClouds;
	/**
	 * Clouds and Rain are advanced only by the weather thread and get cloud amount, rain density
	 * and rain type through SetPref.
	 */
	private Rain mRain;

	/**
	 * True when the surface is wider than it is tall. Landscape selects a different camera
	 * distance and turns off panning.
	 */
	private boolean xLargeMode = false;
	/**
	 * The last touch point in scene units. If the matrices are null, GLTouch forwards these
	 * previous values again.
	 */
	private float mGLtouchX;
	private float mGLtouchY;
	/**
	 * Volatile because the GL thread and host callbacks write these flags while both physics
	 * threads poll them.
	 */
	private volatile boolean mVisible;
	private volatile boolean mSurfaceCreated;

	/**
	 * Started at the end of the constructor, it runs until onDestroy interrupts it. It ticks every
	 * 10 ms while visible with a live surface, otherwise it polls once a second.
	 */
	private Thread mUpdatePhisicsThread = new Thread(){
		@Override
		public void run() {
			while (true) {
				if (mVisible && mSurfaceCreated){
					try {
						sleep(10);
					} catch (InterruptedException e) {
						return;
					}
					UpdatePhisics();
				}
				else{
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	};

	/**
	 * Runs the same 10 ms / 1 s polling loop as the physics thread, but drives
	 * UpdatePhisicsWeather. Weather therefore ticks on its own schedule, independent of vehicle
	 * updates.
	 */
	private Thread mUpdateWeatherPhisicsThread = new Thread(){
		@Override
		public void run() {
			while (true) {
				if (mVisible && mSurfaceCreated){
					try {
						sleep(10);
					} catch (InterruptedException e) {
						return;
					}
					UpdatePhisicsWeather();
				}
				else{
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
	};

	/**
	 * Runs on the physics thread, not the GL thread, and reads the preference flags without
	 * locking. A flag changed mid-tick takes effect on the next tick.
	 */
	protected void UpdatePhisics(){
		if (!mVisible)return;
		// Every vehicle must exist before any is stepped. Vehicles whose preference is off are not
		// advanced at all, so they stay frozen where they were.
		if (mVehicleOrangeCar != null && mVehicleRedCar != null && mVehicleDeepBlueCar != null && mVehicleMoto != null && mVehicleBus != null){
			// Stays 0 when the bus is disabled, so town objects always receive a defined bus step.
			int BusCurrentStep = 0;
			if (mPrefOrangeCar)mVehicleOrangeCar.UpdatePhisics();
			if (mPrefDeepBlueCar)mVehicleDeepBlueCar.UpdatePhisics();
			if (mPrefRedCar)mVehicleRedCar.UpdatePhisics();
			if (mPrefBus){
				mVehicleBus.UpdatePhisics();
				BusCurrentStep = mVehicleBus.getCurrentActorStep();
			}
			if (mPrefMoto)mVehicleMoto.UpdatePhisics();
			//Pass the bus step to the town objects
			mTownObjects.setCurrentBusStep(BusCurrentStep);
			mTownObjects.UpdatePhisics();
			// Called on every tick in auto mode. The mLastTimeOfday guard inside keeps the scene
			// from being re-tinted more than once per period.
			if (mAutoMode)SetAutoTimeOfDay();
		}
	}

	/**
	 * Clouds and rain are advanced only when both exist. The thread start order in the constructor
	 * makes that true from the first tick.
	 */
	protected void UpdatePhisicsWeather(){
		if (!mVisible)return;
		if (mClouds != null && mRain != null){
			mClouds.UpdatePhisics();
			mRain.UpdatePhisics();
		}
	}

	/**
	 * Defaults until SetBooleanParam arrives: only the deep blue and red cars are enabled, and
	 * sounds are off.
	 */
	private boolean mPrefSoundsOnOf = false;
	private boolean mPrefOrangeCar = false;
	private boolean mPrefDeepBlueCar = true;
	private boolean mPrefRedCar = true;
	private boolean mPrefBus = false;
	private boolean mPrefMoto = false;
	/**
	 * 0 means manual weather through SetParam and SetIntParam. 1 means GenerateRandomWeather picks
	 * values and the manual weather inputs are ignored.
	 */
	private int mWeatherMode = 0;

	//Shaders
	private final String defaultVertexShader_w_atlas = "uniform mat4 u_modelViewProjectionMatrix;" +
            "attribute vec3 a_vertex;" +
            "attribute vec2 a_texcoord;" +
            "varying vec3 v_vertex;" +
            "varying vec2 v_texcoord;" +
            "varying vec2 v_texcoordAlpha;" +
            "void main() {" +
            "v_vertex=a_vertex;" +
            "v_texcoord=a_texcoord * vec2(1.0, 0.5);" +
            "v_texcoordAlpha=v_texcoord + vec2(0.0, 0.5);" +
            "gl_Position = u_modelViewProjectionMatrix * vec4(a_vertex,1.0);" +
            "}";

     /**
      * Passes texture coordinates through unchanged. All the non-atlas fragment shaders are paired
      * with it.
      */
     private final String defaultVertexShader_wo_atlas = "uniform mat4 u_modelViewProjectionMatrix;" +
     	                    "attribute vec3 a_vertex;" +
     	                    "attribute vec2 a_texcoord;" +
     	                    "varying vec3 v_vertex;" +
     	                    "varying vec2 v_texcoord;" +
     	                    "void main() {" +
                			"v_vertex=a_vertex;" +
     						"v_texcoord=a_texcoord;" +
     						"gl_Position = u_modelViewProjectionMatrix * vec4(a_vertex,1.0);" +
     						"}";

     /**
      * Writes the texel as is, alpha included. Used by the "default" and "defShaderETC1" effects.
      */
     private final String defaultFragmentShader_wo_atlas = "precision mediump float;" +
                    		"uniform sampler2D u_texture; \n" +
                    		"varying vec3 v_vertex;" +
                    		"varying vec2 v_texcoord;" +
                    		"void main() {" +
                    		"vec4 one=texture2D(u_texture, v_texcoord);" +
                    		"gl_FragColor = one;" +
                    		"}";

     /**
      * Multiplies red, green and blue by 0.5 and alpha by 1.0, which halves brightness while
      * keeping transparency.
      */
     private final String defaultFragmentShaderNight_wo_atlas = "precision mediump float;" +
 			"uniform sampler2D u_texture; \n" +
 			"varying vec3 v_vertex;" +
 			"varying vec2 v_texcoord;" +
 			"void main() {" +
 			"vec4 one=texture2D(u_texture, v_texcoord);" +
 			"vec4 two=vec4(0.5, 0.5, 0.5, 1.0);" +
 			"gl_FragColor = one * two;" +
 			"}";

    /**
     * Takes color from v_texcoord and replaces alpha with the red channel sampled at
     * v_texcoordAlpha. The atlas vertex shader maps v into the top half for color and adds 0.5 for
     * alpha, so a_texcoord (0.3, 0.8) samples color at (0.3, 0.4) and alpha at (0.3, 0.9).
     */
    private final String defaultFragmentShader_w_atlas = "precision mediump float;" +
                "uniform sampler2D u_texture; \n" +
                "varying vec3 v_vertex;" +
                "varying vec2 v_texcoord;" +
                "varying vec2 v_texcoordAlpha;" +
                "void main() {" +
                "vec4 one=texture2D(u_texture, v_texcoord);" +
                "one.a=texture2D(u_texture, v_texcoordAlpha).r;" +
                "gl_FragColor = one;" +
                "}";

    /**
     * The atlas variant of the 0.5 night darkening. Alpha is read from the lower half before the
     * multiply, and the multiply keeps it because the fourth multiplier is 1.0.
     */
    private final String defaultFragmentShaderNight_w_atlas = "precision mediump float;" +
		"uniform sampler2D u_texture;" +
		"varying vec3 v_vertex;" +
		"varying vec2 v_texcoord;" +
		"varying vec2 v_texcoordAlpha;" +
		"void main() {" +
		"vec4 one=texture2D(u_texture, v_texcoord);" +
		"vec4 two=vec4(0.5, 0.5, 0.5, 1.0);" +
		"one.a=texture2D(u_texture, v_texcoordAlpha).r;" +
		"gl_FragColor = one * two;" +
		"}";

    /**
     * Each component of "two" scales one color channel of the texel. Only the non-atlas "back_day"
     * effect uses this shader, while its atlas half is the plain default.
     */
    private final String dayFragmentShader_wo_atlas = "precision mediump float;" +
		"uniform sampler2D u_texture; \n" +
		"varying vec3 v_vertex;" +
		"varying vec2 v_texcoord;" +
		"void main() {" +
		"vec4 one=texture2D(u_texture, v_texcoord);" +
		"vec4 two=vec4(0.41484716157205, 0.89082969432314, 0.86899563318777,\t1.0);" +
		"gl_FragColor = one * two;" +
		"}"; 

    /**
     * Same structure as the day tint with different channel multipliers. It is paired with the
     * atlas night shader in the "back_night" effect.
     */
    private final String nightFragmentShader_wo_atlas = "precision mediump float;" +
		"uniform sampler2D u_texture; \n" +
		"varying vec3 v_vertex;" +
		"varying vec2 v_texcoord;" +
		"void main() {" +
		"vec4 one=texture2D(u_texture, v_texcoord);" +
		"vec4 two=vec4(0.37554585152838, 0.56768558951965, 0.87772925764192,\t1.0);" +
		"gl_FragColor = one * two;" +
		"}"; 

    //sky 1
    private final String sky1FragmentShader_w_atlas = "precision mediump float;" +
				"uniform sampler2D u_texture; \n" +
				"varying vec3 v_vertex;" +
				"varying vec2 v_texcoord;" +
				"varying vec2 v_texcoordAlpha;" +
				"void main() {" +
				"vec4 one=texture2D(u_texture, v_texcoord);" +
				"one.a=texture2D(u_texture, v_texcoordAlpha).r;" +
				"vec4 two=vec4(2.28865979381443, 1.17816091954023, 0.37745098039216,\t1.0);" +
				"gl_FragColor = one * two;" +
				"}"; 

    /**
     * A multiplier above 1.0 amplifies that channel rather than dimming it. The atlas shader for
     * sky1 applies the same factors after taking alpha from the lower half.
     */
    private final String sky1FragmentShader_wo_atlas = "precision mediump float;" +
		"uniform sampler2D u_texture; \n" +
		"varying vec3 v_vertex;" +
		"varying vec2 v_texcoord;" +
		"void main() {" +
		"vec4 one=texture2D(u_texture, v_texcoord);" +
		"vec4 two=vec4(2.28865979381443, 1.17816091954023, 0.37745098039216,\t1.0);" +
		"gl_FragColor = one * two;" +
		"}"; 

    //sky 3
    private final String sky3FragmentShader_w_atlas = "precision mediump float;" +
				"uniform sampler2D u_texture; \n" +
				"varying vec3 v_vertex;" +
				"varying vec2 v_texcoord;" +
				"varying vec2 v_texcoordAlpha;" +
				"void main() {" +
				"vec4 one=texture2D(u_texture, v_texcoord);" +
				"one.a=texture2D(u_texture, v_texcoordAlpha).r;" +
				"vec4 two=vec4(1.2680412371134, 0.77011494252874, 0.95098039215686,\t1.0);" +
				"gl_FragColor = one * two;" +
				"}"; 

    /**
     * The non-atlas half of the "sky3" effect, with per-channel multipliers that match its atlas
     * counterpart.
     */
    private final String sky3FragmentShader_wo_atlas = "precision mediump float;" +
		"uniform sampler2D u_texture; \n" +
		"varying vec3 v_vertex;" +
		"varying vec2 v_texcoord;" +
		"void main() {" +
		"vec4 one=texture2D(u_texture, v_texcoord);" +
		"vec4 two=vec4(1.2680412371134, 0.77011494252874, 0.95098039215686,\t1.0);" +
		"gl_FragColor = one * two;" +
		"}"; 

    //sky 4 //darkened
    private final String sky4FragmentShader_w_atlas = "precision mediump float;" +
				"uniform sampler2D u_texture; \n" +
				"varying vec3 v_vertex;" +
				"varying vec2 v_texcoord;" +
				"varying vec2 v_texcoordAlpha;" +
				"void main() {" +
				"vec4 one=texture2D(u_texture, v_texcoord);" +
				"one.a=texture2D(u_texture, v_texcoordAlpha).r;" +
				"vec4 two=vec4(0.4, 0.4, 0.4,\t1.0);" +
				"gl_FragColor = one * two;" +
				"}"; 

    /**
     * Scales every channel by 0.4, which is darker than the 0.5 used by the "sky41" and night
     * shaders.
     */
    private final String sky4FragmentShader_wo_atlas = "precision mediump float;" +
		"uniform sampler2D u_texture; \n" +
		"varying vec3 v_vertex;" +
		"varying vec2 v_texcoord;" +
		"void main() {" +
		"vec4 one=texture2D(u_texture, v_texcoord);" +
		"vec4 two=vec4(0.4, 0.4, 0.4,\t1.0);" +
		"gl_FragColor = one * two;" +
		"}"; 

    //sky 4.1 //darkened
    private final String sky41FragmentShader_w_atlas = "precision mediump float;" +
				"uniform sampler2D u_texture; \n" +
				"varying vec3 v_vertex;" +
				"varying vec2 v_texcoord;" +
				"varying vec2 v_texcoordAlpha;" +
				"void main() {" +
				"vec4 one=texture2D(u_texture, v_texcoord);" +
				"one.a=texture2D(u_texture, v_texcoordAlpha).r;" +
				"vec4 two=vec4(0.5, 0.5, 0.5,\t1.0);" +
				"gl_FragColor = one * two;" +
				"}"; 

    /**
     * Identical arithmetic to the non-atlas night shader, registered separately as the "sky41"
     * effect.
     */
    private final String sky41FragmentShader_wo_atlas = "precision mediump float;" +
		"uniform sampler2D u_texture; \n" +
		"varying vec3 v_vertex;" +
		"varying vec2 v_texcoord;" +
		"void main() {" +
		"vec4 one=texture2D(u_texture, v_texcoord);" +
		"vec4 two=vec4(0.5, 0.5, 0.5,\t1.0);" +
		"gl_FragColor = one * two;" +
		"}"; 

	/**
	 * Order matters. Textures and shader effects must be registered before InitScene, scene parts
	 * need the filled Bundles, and the threads start last so no tick can reach a part that is not
	 * yet built.
	 */
	public PlasticineTownRenderer(Resources Res, Context mContext) {
        this.Res = Res;

		// The scene loads texture resources and compiles shaders through this Context later, in
		// onSurfaceCreated.
		mMainScene = new KMGE_Scene(mContext);
		mMainCameraID = mMainScene.addSceneCamera("main_camera_0", new KMGE_Coordinate(0.0f, 0.0f, 6f));
		mMainPortraitCameraID = mMainScene.addSceneCamera("main_camera", new KMGE_Coordinate(0.0f, 0.0f, 6f));
		mMainLandscapeCameraID = mMainScene.addSceneCamera("main_landscape_camera", new KMGE_Coordinate(0.0f, 0.0f, 6f));
		// Of the three cameras registered above, only this one is made current here.
		mMainScene.setCurrentCameraID(mMainCameraID);

		mMainScene.addSceneLight("main_light");
		// Maps a texture name to the ID returned by addSceneTexture. TownObjects looks these IDs
		// up by the same keys, so a renamed key must change in both places.
		final Bundle TownTextures = new Bundle();
		//Town Objects Textures
		TownTextures.putInt("bush", mMainScene.addSceneTexture("bush.pkm", R.drawable.bush, null));
		TownTextures.putInt("light", mMainScene.addSceneTexture("light.pkm", R.drawable.light, null));
		TownTextures.putInt("light_off", mMainScene.addSceneTexture("light_off.pkm", R.drawable.light_off, null));
		TownTextures.putInt("tree", mMainScene.addSceneTexture("tree.pkm", R.drawable.tree, null));
		TownTextures.putInt("fence", mMainScene.addSceneTexture("fence.pkm", R.drawable.fence, null));
		TownTextures.putInt("bench", mMainScene.addSceneTexture("bench.pkm", R.drawable.bench, null));
		TownTextures.putInt("blue_house_middle_window", mMainScene.addSceneTexture("blue_house_middle_window.pkm", R.drawable.blue_house_middle_window, null));
		TownTextures.putInt("blue_house_left_window", mMainScene.addSceneTexture("blue_house_left_window.pkm", R.drawable.blue_house_left_window, null));
		TownTextures.putInt("blue_house_right_window", mMainScene.addSceneTexture("blue_house_right_window.pkm", R.drawable.blue_house_right_window, null));
		TownTextures.putInt("red_house_right_window", mMainScene.addSceneTexture("red_house_right_window.pkm", R.drawable.red_house_right_window, null));
		TownTextures.putInt("red_house_left_window", mMainScene.addSceneTexture("red_house_left_window.pkm", R.drawable.red_house_left_window, null));
		TownTextures.putInt("red_house_middle_window", mMainScene.addSceneTexture("red_house_middle_window.pkm", R.drawable.red_house_middle_window, null));
		TownTextures.putInt("red_house_middle_window_1", mMainScene.addSceneTexture("red_house_middle_window_1.pkm", R.drawable.red_house_middle_window_1, null));
		TownTextures.putInt("pink_house_middle_window", mMainScene.addSceneTexture("pink_house_middle_window.pkm", R.drawable.pink_house_middle_window, null));
		TownTextures.putInt("pink_house_left_window", mMainScene.addSceneTexture("pink_house_left_window.pkm", R.drawable.pink_house_left_window, null));
		TownTextures.putInt("pink_house_right_window", mMainScene.addSceneTexture("pink_house_right_window.pkm", R.drawable.pink_house_right_window, null));
		TownTextures.putInt("green_house_middle_window", mMainScene.addSceneTexture("green_house_middle_window.pkm", R.drawable.green_house_middle_window, null));
		TownTextures.putInt("green_house_right_window", mMainScene.addSceneTexture("green_house_right_window.pkm", R.drawable.green_house_right_window, null));
		TownTextures.putInt("pink_house_top_window", mMainScene.addSceneTexture("pink_house_top_window.pkm", R.drawable.pink_house_top_window, null));
		TownTextures.putInt("plane", mMainScene.addSceneTexture("plane.pkm", R.drawable.plane, null));
		TownTextures.putInt("plane_lights", mMainScene.addSceneTexture("plane_lights.pkm", R.drawable.plane_lights, null));
		//People Textures
		TownTextures.putInt("tetka", mMainScene.addSceneTexture("tetka.pkm", R.drawable.tetka, null));
		TownTextures.putInt("zont_1", mMainScene.addSceneTexture("zont_1.pkm", R.drawable.zont_1, null));
		TownTextures.putInt("muzh", mMainScene.addSceneTexture("muzh.pkm", R.drawable.muzh, null));
		TownTextures.putInt("zont_2", mMainScene.addSceneTexture("zont_2.pkm", R.drawable.zont_2, null));
		TownTextures.putInt("man_newspaper", mMainScene.addSceneTexture("man_newspaper.pkm", R.drawable.man_newspaper, null));
		//Buildings
		TownTextures.putInt("red_house", mMainScene.addSceneTexture("red_house.pkm", R.drawable.red_house, null));
		TownTextures.putInt("blue_huse", mMainScene.addSceneTexture("blue_huse.pkm", R.drawable.blue_huse, null));
		TownTextures.putInt("green_house", mMainScene.addSceneTexture("green_house.pkm", R.drawable.green_house, null));
		TownTextures.putInt("pink_house", mMainScene.addSceneTexture("pink_house.pkm", R.drawable.pink_house, null));

		// Vehicle textures are shared by all five Vehicles. The integer after the depth value in
		// each Vehicle constructor is what distinguishes them.
		final Bundle CarsTextures = new Bundle();
		CarsTextures.putInt("deep_blue_car", mMainScene.addSceneTexture("deep_blue_car.pkm", R.drawable.deep_blue_car, null));
		CarsTextures.putInt("deep_blue_car_wheel", mMainScene.addSceneTexture("deep_blue_car_wheel.pkm", R.drawable.deep_blue_car_wheel, null));
		CarsTextures.putInt("red_car", mMainScene.addSceneTexture("red_car.pkm", R.drawable.red_car, null));
		CarsTextures.putInt("red_car_light", mMainScene.addSceneTexture("red_car_light.pkm", R.drawable.red_car_light, null));
		CarsTextures.putInt("red_car_wheel", mMainScene.addSceneTexture("red_car_wheel.pkm", R.drawable.red_car_wheel, null));
		CarsTextures.putInt("orange_car", mMainScene.addSceneTexture("orange_car.pkm", R.drawable.orange_car, null));
		CarsTextures.putInt("orange_car_light", mMainScene.addSceneTexture("orange_car_light.pkm", R.drawable.orange_car_light, null));
		CarsTextures.putInt("orange_car_wheel", mMainScene.addSceneTexture("orange_car_wheel.pkm", R.drawable.orange_car_wheel, null));
		CarsTextures.putInt("motocicle", mMainScene.addSceneTexture("motocicle.pkm", R.drawable.motocicle, null));
		CarsTextures.putInt("motocicle_wheel", mMainScene.addSceneTexture("motocicle_wheel.pkm", R.drawable.motocicle_wheel, null));
		CarsTextures.putInt("bus", mMainScene.addSceneTexture("bus.pkm", R.drawable.bus, null));
		CarsTextures.putInt("bus_wheel", mMainScene.addSceneTexture("bus_wheel.pkm", R.drawable.bus_wheel, null));

		// Clouds and Rain share this single Bundle.
		final Bundle WeatherTextures = new Bundle();
		WeatherTextures.putInt("cloud_bolshoe", mMainScene.addSceneTexture("cloud_bolshoe.pkm", R.drawable.cloud_bolshoe, null));
		WeatherTextures.putInt("cloud_maloe", mMainScene.addSceneTexture("cloud_maloe.pkm", R.drawable.cloud_maloe, null));
		WeatherTextures.putInt("cloud_srednee", mMainScene.addSceneTexture("cloud_srednee.pkm", R.drawable.cloud_srednee, null));
		WeatherTextures.putInt("rain_1", mMainScene.addSceneTexture("rain_1.pkm", R.drawable.rain_1, null));
		WeatherTextures.putInt("rain_2", mMainScene.addSceneTexture("rain_2.pkm", R.drawable.rain_2, null));
		WeatherTextures.putInt("rain_3", mMainScene.addSceneTexture("rain_3.pkm", R.drawable.rain_3, null));


		// Used only by SkyBackground.
		final Bundle BackgroundTextures = new Bundle();
		BackgroundTextures.putInt("sky", mMainScene.addSceneTexture("sky.pkm", R.drawable.sky, null));
		BackgroundTextures.putInt("road", mMainScene.addSceneTexture("road.pkm", R.drawable.road, null));
		BackgroundTextures.putInt("peyzah", mMainScene.addSceneTexture("peyzah.pkm", R.drawable.peyzah, null));

		// These two are kept as fields. The others are locals, because they only need to live
		// until addShaderEffect is called.
		mWETC1 = new Bundle();
		mWETC1.putString("vertexShader", defaultVertexShader_w_atlas);
		mWETC1.putString("fragmentShader", defaultFragmentShader_w_atlas);
		mWoETC1 = new Bundle();
		mWoETC1.putString("vertexShader", defaultVertexShader_wo_atlas);
		mWoETC1.putString("fragmentShader", defaultFragmentShader_wo_atlas);
		// The day and night background bundles pair the plain vertex shader with the tinted
		// non-atlas fragment shaders.
		final Bundle mWoETC1_Day = new Bundle();
		mWoETC1_Day.putString("vertexShader", defaultVertexShader_wo_atlas);
		mWoETC1_Day.putString("fragmentShader", dayFragmentShader_wo_atlas);
		final Bundle mWoETC1_Night = new Bundle();
		mWoETC1_Night.putString("vertexShader", defaultVertexShader_wo_atlas);
		mWoETC1_Night.putString("fragmentShader", nightFragmentShader_wo_atlas);
		mWETC1_night = new Bundle();
		mWETC1_night.putString("vertexShader", defaultVertexShader_w_atlas);
		mWETC1_night.putString("fragmentShader", defaultFragmentShaderNight_w_atlas);
		mWoETC1_night = new Bundle();
		mWoETC1_night.putString("vertexShader", defaultVertexShader_wo_atlas);
		mWoETC1_night.putString("fragmentShader", defaultFragmentShaderNight_wo_atlas);

		// Each sky effect pairs an atlas and a non-atlas shader that apply the same tint.
		final Bundle SkyW1 = new Bundle();
		SkyW1.putString("vertexShader", defaultVertexShader_w_atlas);
		SkyW1.putString("fragmentShader", sky1FragmentShader_w_atlas);
		final Bundle SkyWo1 = new Bundle();
		SkyWo1.putString("vertexShader", defaultVertexShader_wo_atlas);
		SkyWo1.putString("fragmentShader", sky1FragmentShader_wo_atlas);
//3
		final Bundle SkyW3 = new Bundle();
		SkyW3.putString("vertexShader", defaultVertexShader_w_atlas);
		SkyW3.putString("fragmentShader", sky3FragmentShader_w_atlas);
		final Bundle SkyWo3 = new Bundle();
		SkyWo3.putString("vertexShader", defaultVertexShader_wo_atlas);
		SkyWo3.putString("fragmentShader", sky3FragmentShader_wo_atlas);
//4
		final Bundle SkyW4 = new Bundle();
		SkyW4.putString("vertexShader", defaultVertexShader_w_atlas);
		SkyW4.putString("fragmentShader", sky4FragmentShader_w_atlas);
		final Bundle SkyWo4 = new Bundle();
		SkyWo4.putString("vertexShader", defaultVertexShader_wo_atlas);
		SkyWo4.putString("fragmentShader", sky4FragmentShader_wo_atlas);
//4.1
		final Bundle SkyW41 = new Bundle();
		SkyW41.putString("vertexShader", defaultVertexShader_w_atlas);
		SkyW41.putString("fragmentShader", sky41FragmentShader_w_atlas);
		final Bundle SkyWo41 = new Bundle();
		SkyWo41.putString("vertexShader", defaultVertexShader_wo_atlas);
		SkyWo41.putString("fragmentShader", sky41FragmentShader_wo_atlas);

		// "defShaderETC1" and "default" are registered from the same two Bundles, so they get
		// separate IDs for identical shaders.
		mSceneShadersIDs = new Bundle();
		mSceneShadersIDs.putInt("defShaderETC1", mMainScene.addShaderEffect(mWETC1, mWoETC1));
		mSceneShadersIDs.putInt("default", mMainScene.addShaderEffect(mWETC1, mWoETC1));
		mSceneShadersIDs.putInt("default_night", mMainScene.addShaderEffect(mWETC1_night, mWoETC1_night));
		mSceneShadersIDs.putInt("back_day", mMainScene.addShaderEffect(mWETC1, mWoETC1_Day));
		mSceneShadersIDs.putInt("back_night", mMainScene.addShaderEffect(mWETC1_night, mWoETC1_Night));
		mSceneShadersIDs.putInt("sky1", mMainScene.addShaderEffect(SkyW1, SkyWo1));
		mSceneShadersIDs.putInt("sky3", mMainScene.addShaderEffect(SkyW3, SkyWo3));
		mSceneShadersIDs.putInt("sky4", mMainScene.addShaderEffect(SkyW4, SkyWo4));
		mSceneShadersIDs.putInt("sky41", mMainScene.addShaderEffect(SkyW41, SkyWo41));

		// Runs after every texture and effect has been registered, and before the scene parts
		// below are built.
		mMainScene.InitScene();
		modelMatrix = new float[16];
		viewMatrix = new float[16];
		viewTouchMatrix = new float[16];
		modelViewMatrix = new float[16];
		projectionMatrix = new float[16];
		modelViewProjectionMatrix = new float[16];
		
		// The model matrix stays identity. The view comes from MainCamera1 at (0, 0, 6), looking
		// at the origin with +Y up.
		android.opengl.Matrix.setIdentityM(modelMatrix, 0);
		MainLight1 = new Light(0.0f, 0.0f, 1.0f);
		MainCamera1 = new Camera(0f, 0f, 6f);
		MainCamera1.SetLookXYZ(0f, 0f, 0f);
		MainCamera1.SetUpXYZ(0f, 1f, 0f);
		android.opengl.Matrix.setLookAtM(viewMatrix, 0, MainCamera1.GetX(), MainCamera1.GetY(), MainCamera1.GetZ(),
				MainCamera1.GetLookX(), MainCamera1.GetLookY(), MainCamera1.GetLookZ(), MainCamera1.GetUpX(), MainCamera1.GetUpY(), MainCamera1.GetUpZ());
		// Takes a separate unpanned copy. Later setLookAtM calls rewrite viewMatrix in place and
		// leave this copy alone.
		viewTouchMatrix = viewMatrix.clone();
		// modelViewMatrix is computed only here. onSurfaceChanged builds modelViewProjectionMatrix
		// from it.
		android.opengl.Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, modelMatrix, 0);

		// The first argument of each scene part is a per-part value passed through unchanged. The
		// remaining arguments give each part the shared scene, shader IDs and its texture Bundle.
		mSkyBackground = new SkyBackground(-0.0001001f, mMainScene, mSceneShadersIDs, BackgroundTextures );
		mTownObjects = new TownObjects(0.00019989998f, mMainScene, mSceneShadersIDs, TownTextures );

		// The fourth constructor argument, 3, matches the index given to SetStepRepeat. Steps 1
		// and 2 run between x = 7 and x = -8 on two y levels, so the route forms a loop.
		mOrangeCarAct = new Actor(6f, -2f, 0f, 3);
		// Every actor gets the same speed arguments. Routes differ only through their SetStepXYZ
		// calls.
		mOrangeCarAct.SetSpeedXYZ(0.002f, 0, 0, 10,0,0);
		mOrangeCarAct.SetStepXYZ(1, 7f, 0, 0, -8f, 0, 0, 1300);
		mOrangeCarAct.SetStepXYZ(2, -8f, -0.6f, 0, 7f, -0.6f, 0, 1300);
		mOrangeCarAct.SetStepRepeat(3, true);
		mOrangeCarAct.setLimitXYZ(1f, 1f, 0);
		mVehicleOrangeCar = new Vehicle(-1.0000076e-07f, 0, mOrangeCarAct, mMainScene, mSceneShadersIDs, CarsTextures);

		// The red car starts at x = -6. Its two steps run between -7 and 7, at y -0.2 going right
		// and y 0.5 going left.
		mRedCarAct = new Actor(-6f, -2.5f, 0f, 3);
		mRedCarAct.SetSpeedXYZ(0.002f, 0, 0, 10,0,0);
		mRedCarAct.SetStepXYZ(1, -7f, -0.2f, 0, 7f, -0.2f, 0, 1300);
		mRedCarAct.SetStepXYZ(2, 7f, 0.5f, 0, -7f, 0.5f, 0, 1300);
		mRedCarAct.SetStepRepeat(3, true);
		mRedCarAct.setLimitXYZ(1f, 1f, 0);
		mVehicleRedCar = new Vehicle(-1.0000076e-07f, 1, mRedCarAct, mMainScene, mSceneShadersIDs, CarsTextures);

		// The longest car route, -10 to 10 each way, with 1100 as the last argument instead of
		// 1300.
		mDeepBlueCarAct = new Actor(-10f, -2.3f, 0f, 3);
		mDeepBlueCarAct.SetSpeedXYZ(0.002f, 0, 0, 10,0,0);
		mDeepBlueCarAct.SetStepXYZ(1, -10f, -0.2f, 0, 10f, -0.2f, 0, 1100);
		mDeepBlueCarAct.SetStepXYZ(2, 10f, 0.4f, 0, -10f, 0.4f, 0, 1100);
		mDeepBlueCarAct.SetStepRepeat(3, true);
		mDeepBlueCarAct.setLimitXYZ(1f, 1f, 0);
		mVehicleDeepBlueCar = new Vehicle(-1.0000076e-07f, 2, mDeepBlueCarAct, mMainScene, mSceneShadersIDs, CarsTextures);

		// The motorcycle goes back and forth between x = 9 and x = -9 on a single y level.
		mMotoAct = new Actor(9f, -2.1f, 0f, 3);
		mMotoAct.SetSpeedXYZ(0.002f, 0, 0, 10,0,0);
		mMotoAct.SetStepXYZ(1, 9f, 0f, 0, -9f, 0, 0, 1100);
		mMotoAct.SetStepXYZ(2, -9f, 0f, 0, 9f, 0, 0, 1100);
		mMotoAct.SetStepRepeat(3, true);
		mMotoAct.setLimitXYZ(1f, 1f, 0);
		mVehicleMoto = new Vehicle(-1.0000076e-07f, 3, mMotoAct, mMainScene, mSceneShadersIDs, CarsTextures);

		//Bus route with stops
		mBusAct = new Actor(9f, -1.5f, 0f, 9);
		// The bus uses eight chained steps, each starting where the previous one ended: 8 → 0.2 →
		// 0 → -0.05 → -8 → -0.2 → 0 → 0.05 → 8. Step 9 repeats the loop.
		mBusAct.SetSpeedXYZ(0.002f, 0, 0, 10,0,0);
		// Steps 2 and 6 have the short 80 argument and steps 3 and 7 cover only 0.05 units.
		// getCurrentActorStep reports these indices to TownObjects.
		mBusAct.SetStepXYZ(1,8.0f, 0, 0, 0.2f, 0, 0, 1000);
		mBusAct.SetStepXYZ(2, 0.2f, 0, 0, 0f, 0, 0, 80);
		mBusAct.SetStepXYZ(3, 0f, 0, 0, -0.05f, 0, 0, 500);
		mBusAct.SetStepXYZ(4,-0.05f, 0, 0, -8f, 0, 0, 1000);
		mBusAct.SetStepXYZ(5,-8f, 0, 0, -0.2f, 0, 0, 1000);
		mBusAct.SetStepXYZ(6,-0.2f, 0, 0, 0f, 0, 0, 80);
		mBusAct.SetStepXYZ(7,0f, 0, 0, 0.05f, 0, 0, 500);
		mBusAct.SetStepXYZ(8,0.05f, 0, 0, 8.0f, 0, 0, 1000);
		mBusAct.SetStepRepeat(9, true);
		mBusAct.setLimitXYZ(1f, 1f, 0);
		// Vehicle index 4. UpdatePhisics reads the current step of this vehicle and passes it to
		// the town.
		mVehicleBus = new Vehicle(-1.0000076e-07f, 4, mBusAct, mMainScene, mSceneShadersIDs, CarsTextures);

		// Built last among the scene parts because UpdateOffset, called just below, immediately
		// dereferences mClouds.
		mClouds = new Clouds(-5.01e-05f, mMainScene, mSceneShadersIDs, WeatherTextures );
		mRain = new Rain(-5.01e-05f, mMainScene, mSceneShadersIDs, WeatherTextures );
		// Starts unpanned. The first onOffsetsChanged or onSurfaceChanged computes the real shift.
		mCamDevOffset = 0;
		UpdateOffset();
		// Both threads sleep in 1 s polls until onVisibilityChanged(true) and onSurfaceCreated
		// have set their flags.
		mUpdatePhisicsThread.start();
		mUpdateWeatherPhisicsThread.start();
	}

	/**
	 * Decides portrait or landscape before anything else, because the camera distance, the scene
	 * parts' layouts and the pan shift all depend on xLargeMode.
	 */
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		setSurfaceSize(w, h);
		mMainScene.setLandscapeMode(xLargeMode);
		// Landscape puts the camera at z 6.3, portrait at 6.8. The new z is read by updateLookAtM
		// and by GLTouch's scaling.
		if (xLargeMode)
			MainCamera1.SetZcamera(6.3f);
		else
			MainCamera1.SetZcamera(6.8f);
		// Scene parts re-lay themselves out for the new orientation.
		mTownObjects.SurfaceChanged(gl, xLargeMode, Res);
		mSkyBackground.SurfaceChanged(gl, xLargeMode, Res);
		GLES20.glViewport(0, 0, w, h);
		// The frustum keeps a fixed half-height of 0.055 at the near plane and widens by aspect.
		// For 1080x1920, ratio = 0.5625, so left and right are ±0.0309.
		final float ratio = (float) w / h;
		final float left = -0.055f * ratio;
		final float right = 0.055f * ratio;
		final float bottom = -0.055f;
		final float top = 0.055f;
		final float near = 0.1f;
		final float far = 10;
		android.opengl.Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, near, far);
		// Combines the new projection with the modelViewMatrix computed in the constructor.
		android.opengl.Matrix.multiplyMM(modelViewProjectionMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);
		// Recomputes the pan shift for the new orientation and pushes it to the clouds. Landscape
		// forces it to 0.
		CalcGLOffset();
		UpdateOffset();
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Cleared first so both physics threads stop ticking while GPU resources are rebuilt, then
		// set again once every part has loaded.
		mSurfaceCreated = false;
		// The scene surface and textures must be ready before the parts' onSurfaceCreated calls,
		// which take texture and shader IDs from them.
		mMainScene.InitSurface();
		mMainScene.LoadTextures();
		mClouds.onSurfaceCreated(gl, Res);
		mRain.onSurfaceCreated(gl, Res);
		mVehicleOrangeCar.onSurfaceCreated(gl, Res);
		mVehicleRedCar.onSurfaceCreated(gl, Res);
		mVehicleDeepBlueCar.onSurfaceCreated(gl, Res);
		mVehicleMoto.onSurfaceCreated(gl, Res);
		mVehicleBus.onSurfaceCreated(gl, Res);
		mTownObjects.onSurfaceCreated(gl, Res);
		mSkyBackground.onSurfaceCreated(gl, Res);
		mSurfaceCreated = true;
		// Each surface creation draws new random weather. In manual mode, mWeatherMode 0, the call
		// returns at once.
		GenerateRandomWeather();
	}

	/**
	 * Paints back to front. The integer passed last to each draw picks which layer of that part is
	 * drawn, so TownObjects is drawn in three passes (0, 3 and 1) with vehicles in between.
	 */
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// Only resets modelMatrix. modelViewProjectionMatrix is not rebuilt in this method.
		android.opengl.Matrix.setIdentityM(modelMatrix, 0);
		// Applies the current pan shift to viewMatrix before any layer is drawn.
		updateLookAtM();

		// Sky layer 0, then clouds, then town layer 0, so clouds appear between the sky and the
		// nearest buildings.
		mSkyBackground.draw(gl, MainCamera1, MainLight1, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, Res, 0);
		mClouds.draw(gl, MainCamera1, MainLight1, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, 0);
		mTownObjects.draw(gl, MainCamera1, MainLight1, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, 0);

		// The second sky pass and town layer 3 come before every vehicle.
		mSkyBackground.draw(gl, MainCamera1, MainLight1, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, Res, 1);
		mTownObjects.draw(gl, MainCamera1, MainLight1, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, 3);

		//Draw BG Cars
		if (mPrefBus && mVehicleBus.GetSpeed() > 0)mVehicleBus.draw(gl, MainCamera1, MainLight1, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, 0);
		// The bus is drawn only in this background pass, whether its speed is positive or
		// negative. A speed of exactly 0 skips it.
		if (mPrefBus && mVehicleBus.GetSpeed() < 0)mVehicleBus.draw(gl, MainCamera1, MainLight1, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, 0);
		// Vehicles moving with negative speed are painted behind the foreground group, before the
		// positive-speed ones below.
		if (mPrefDeepBlueCar && mVehicleDeepBlueCar.GetSpeed() < 0)mVehicleDeepBlueCar.draw(gl, MainCamera1, MainLight1, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, 0);
		if (mPrefOrangeCar && mVehicleOrangeCar.GetSpeed() < 0)mVehicleOrangeCar.draw(gl, MainCamera1, MainLight1, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, 0);
		if (mPrefRedCar && mVehicleRedCar.GetSpeed() < 0)mVehicleRedCar.draw(gl, MainCamera1, MainLight1, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, 0);
		if (mPrefMoto && mVehicleMoto.GetSpeed() < 0)mVehicleMoto.draw(gl, MainCamera1, MainLight1, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, 0);

		//Draw FG Cars
		if (mPrefMoto && mVehicleMoto.GetSpeed() > 0)mVehicleMoto.draw(gl, MainCamera1, MainLight1, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, 0);
		// Positive-speed vehicles draw last among vehicles, so they cover the negative-speed ones.
		if (mPrefDeepBlueCar && mVehicleDeepBlueCar.GetSpeed() > 0)mVehicleDeepBlueCar.draw(gl, MainCamera1, MainLight1, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, 0);
		if (mPrefOrangeCar && mVehicleOrangeCar.GetSpeed() > 0)mVehicleOrangeCar.draw(gl, MainCamera1, MainLight1, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, 0);
		if (mPrefRedCar && mVehicleRedCar.GetSpeed() > 0)mVehicleRedCar.draw(gl, MainCamera1, MainLight1, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, 0);

		// Town layer 1 and then rain draw over every vehicle, so rain appears in front of
		// everything.
		mTownObjects.draw(gl, MainCamera1, MainLight1, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, 1);
		mRain.draw(gl, MainCamera1, MainLight1, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, 0);
	}

	/**
	 * Also mirrors the width into the public mWidth and sets xLargeMode. Landscape means strictly
	 * wider than tall.
	 */
	private void setSurfaceSize(int width, int height) {
		mCanvasWidth = width;
		mCanvasHeight = height;
		mWidth = mCanvasWidth;
		if (mCanvasWidth > mCanvasHeight) xLargeMode = true;
		else xLargeMode = false;
	}

	/**
	 * Written by setLicenseResult as 0, 1 or 2, and not read elsewhere in this class.
	 */
	private int mLicensingResult;
	public void setLicenseResult(String result){
		// Each check is independent and later matches win, so a result containing both "allow" and
		// "illegal" ends at 2. A result with none of the three words leaves the previous value.
		if (result.contains("allow"))mLicensingResult = 0;
		if (result.contains("retry"))mLicensingResult = 1;
		if (result.contains("illegal"))mLicensingResult = 2;
	}

	/**
	 * Converts a screen touch into scene units and hands it to the scene parts. The town and the
	 * motorcycle always receive touches, and the other vehicles only when sounds are on.
	 */
	private void GLTouch(int EventAction, float x, float y, int surfaceWidth, int surfaceHeight){
		int [] viewPort = {0, 0 , surfaceWidth , surfaceHeight};
		// Screen y grows downward while the GL window origin is bottom-left. For a height of 1920,
		// a touch at y 100 becomes 1820.
		y = surfaceHeight - y;	
		float [] pos = new float[4];
		if (viewTouchMatrix != null && projectionMatrix != null){
			// Unprojects at window depth 0 using the unpanned viewTouchMatrix, giving a point on
			// the near plane in camera-centred coordinates.
			GLU.gluUnProject(x, y, 0, viewTouchMatrix, 0, projectionMatrix, 0, viewPort, 0, pos, 0);
			float CamZ = MainCamera1.GetZ();
			// Scales the near-plane point by the camera's z and then adds the pan shift. With
			// xOffset 1.0 in portrait, the shift adds 3.25 so touches follow the panned view.
			mGLtouchX = pos[0] * CamZ + mCamDevOffset;
			mGLtouchY = pos[1] * CamZ ;
		}
		mTownObjects.OnMotion(EventAction, mGLtouchX, mGLtouchY);
		// The motorcycle also receives the sound flag through SetPrefBoolean, so it gets touches
		// regardless of mPrefSoundsOnOf.
		mVehicleMoto.OnMotion(EventAction, mGLtouchX, mGLtouchY);
		if (mPrefSoundsOnOf){
			if (mPrefRedCar)mVehicleRedCar.OnMotion(EventAction, mGLtouchX, mGLtouchY);
			if (mPrefDeepBlueCar)mVehicleDeepBlueCar.OnMotion(EventAction, mGLtouchX, mGLtouchY);
			if (mPrefOrangeCar)mVehicleOrangeCar.OnMotion(EventAction, mGLtouchX, mGLtouchY);
			// A disabled vehicle gets no touch even when sounds are on.
			if (mPrefBus)mVehicleBus.OnMotion(EventAction, mGLtouchX, mGLtouchY);
		}
	}

	/**
	 * Runs GLTouch before CalcGLOffset, so a touch is mapped with the shift from before this
	 * event.
	 */
	public void onTouchEvent(MotionEvent event){
		mEventAction = event.getAction();
		mEventX = event.getX();
		mEventY = event.getY();
		mMotionEvent = event;
		GLTouch(mEventAction, mEventX, mEventY, mCanvasWidth, mCanvasHeight);
		CalcGLOffset();
		// Preview and landscape skip the cloud update because their shift is always 0.
		if (!isPreview && !xLargeMode)UpdateOffset();
	}

	/**
	 * xOffset is the host's horizontal wallpaper offset. xStep is stored but not used in the shown
	 * calculations.
	 */
	public void onOffsetsChanged(float xOffset, float xStep){
		this.xOffset = xOffset;
		this.xStep = xStep;
		CalcGLOffset();
		if (!isPreview && !xLargeMode)UpdateOffset();
	}

	/**
	 * The horizontal camera shift in scene units. updateLookAtM applies it to the view, GLTouch
	 * adds it to touch x, and Clouds receives it through setScreenOffset.
	 */
	private float mCamDevOffset;
	/**
	 * Maps xOffset 0 → -3.25, 0.5 → 0 and 1 → 3.25, a linear spread of 6.5 units centred on the
	 * middle page.
	 */
	private void CalcGLOffset(){
		if (isPreview || xLargeMode)
			mCamDevOffset = 0.0f;
		else mCamDevOffset = (xOffset - 0.5f) * 6.5f;
	}

	/**
	 * Moves the eye and the look point by the same shift, so the camera pans sideways without
	 * turning.
	 */
	private void updateLookAtM() {
		// The view is rewritten in place every frame.
		android.opengl.Matrix.setLookAtM(viewMatrix, 0,
				MainCamera1.GetX() + mCamDevOffset, 
				MainCamera1.GetY(),
				MainCamera1.GetZ(),
				MainCamera1.GetLookX() + mCamDevOffset,
				MainCamera1.GetLookY(),
				MainCamera1.GetLookZ(),
				MainCamera1.GetUpX(),
				MainCamera1.GetUpY(),
				MainCamera1.GetUpZ());
	}

	private void UpdateOffset(){
		// Repeats the preview/landscape zeroing so that the clouds never receive a stale non-zero
		// shift.
		if (isPreview || xLargeMode)mCamDevOffset = 0.0f;
		mClouds.setScreenOffset(mCamDevOffset);
	}

	/**
	 * Read by both physics threads. While it is false they drop to 1 s polling and UpdatePhisics
	 * returns at once.
	 */
	public void onVisibilityChanged(boolean visible){
		mVisible = visible;
	}

	/**
	 * Ends both physics threads, so the renderer and its scene can go once the engine is gone.
	 */
	public void onDestroy(){
		// Interrupting ends each thread's loop at its current sleep, whether the thread is in a 10
		// ms tick or a 1 s poll.
		mUpdatePhisicsThread.interrupt();
		mUpdateWeatherPhisicsThread.interrupt();
	}

	/**
	 * The period last pushed by auto mode. 0 matches no period, so setting it to 0 forces the next
	 * auto tick to apply the current one.
	 */
	private int mLastTimeOfday = 0;
	/**
	 * Hours 21 to 5 give 4, 6 to 9 give 1, 10 to 17 give 2, and 18 to 20 give 3, which covers each
	 * hour once. At 19:00, only the 18–21 branch fires and tint 3 is pushed once.
	 */
	private void SetAutoTimeOfDay(){
		// Reads the device's local time on every physics tick while auto mode is on.
		Calendar c = Calendar.getInstance();
		double Hour = c.get(Calendar.HOUR_OF_DAY);
		if (Hour >= 0 && Hour < 6 || Hour >= 21){
			if (mLastTimeOfday != 4){
				if (SetTimeOfDay(4))mLastTimeOfday = 4;
			}
		}
		if (Hour >= 6 && Hour < 10){
			if (mLastTimeOfday != 1){
				if (SetTimeOfDay(1))mLastTimeOfday = 1;
			}
		}
		if (Hour >= 10 && Hour < 18){
			if (mLastTimeOfday != 2){
				if (SetTimeOfDay(2))mLastTimeOfday = 2;
			}
		}
		if (Hour >= 18 && Hour < 21){
			if (mLastTimeOfday != 3){
				if (SetTimeOfDay(3))mLastTimeOfday = 3;
			}
		}
	}

	/**
	 * Pushes one time-of-day value to every scene part under the same key. It always returns true,
	 * so callers always record the value.
	 */
	private boolean SetTimeOfDay(int todValue){
		mSkyBackground.SetPref(REQ_TIMEOFDAY, todValue);
		mTownObjects.SetPref(REQ_TIMEOFDAY, todValue);
		mClouds.SetPref(REQ_TIMEOFDAY, todValue);
		mRain.SetPref(REQ_TIMEOFDAY, todValue);
		mVehicleBus.SetPref(REQ_TIMEOFDAY, todValue);
		mVehicleMoto.SetPref(REQ_TIMEOFDAY, todValue);
		mVehicleDeepBlueCar.SetPref(REQ_TIMEOFDAY, todValue);
		mVehicleOrangeCar.SetPref(REQ_TIMEOFDAY, todValue);
		mVehicleRedCar.SetPref(REQ_TIMEOFDAY, todValue);
		return true;
	}

	/**
	 * These IDs double as SetPref keys. REQ_MODE 3 is the same key used for rain type in
	 * GenerateRandomWeather, and REQ_TIMEOFDAY 0 is the time-of-day key.
	 */
	private final static int REQ_WEATHER = 14;
	private final static int REQ_MODE = 3;
	private final static int REQ_TIMEOFDAY = 0;
	/**
	 * ParamText is matched by the digits it contains, and each matching branch runs in order, so
	 * "14" applies 1 and then 4. Unrecognised IDs are ignored.
	 */
	public void SetParam(int ParamID, String ParamText){
		// Any time-of-day setting turns auto mode off unless the text contains "0".
		if (ParamID == REQ_TIMEOFDAY){
			mAutoMode = false;
			if (ParamText.contains("0")){
				// Resetting to 0 makes the next physics tick push the current auto period, even if
				// that period was applied before.
				mLastTimeOfday = 0;
				mAutoMode = true;
			}
			if (ParamText.contains("1")){
				SetTimeOfDay(1);
			}
			if (ParamText.contains("2")){
				SetTimeOfDay(2);
			}
			if (ParamText.contains("3")){
				SetTimeOfDay(3);
			}
			if (ParamText.contains("4")){
				SetTimeOfDay(4);
			}
		}

		// Rain type is ignored while random weather is on, so only manual mode, mWeatherMode 0,
		// accepts it.
		if (ParamID == REQ_MODE){
			if (mWeatherMode != 0)return;
			if (ParamText.contains("0")){
				mRain.SetPref(ParamID, 0);
				mTownObjects.SetPref(ParamID, 0);
			}
			if (ParamText.contains("1")){
				mRain.SetPref(ParamID, 1);
				mTownObjects.SetPref(ParamID, 1);
			}
			if (ParamText.contains("2")){
				mRain.SetPref(ParamID, 2);
				mTownObjects.SetPref(ParamID, 2);
			}
			if (ParamText.contains("3")){
				mRain.SetPref(ParamID, 3);
				mTownObjects.SetPref(ParamID, 3);
			}
		}

		// Setting weather mode does not regenerate the weather. A switch to random takes effect at
		// the next onSurfaceCreated.
		if (ParamID == REQ_WEATHER){
			// "1" and "2" both select random mode, and anything else selects 0. The new mode takes
			// effect at the next GenerateRandomWeather call.
			mWeatherMode = 0;
			if (ParamText.contains("0")){
				mWeatherMode = 0;
			}
			if (ParamText.contains("1")){
				mWeatherMode = 1;
			}
			if (ParamText.contains("2")){
				mWeatherMode = 1;
			}
		}
	}

	/**
	 * IDs 5 to 13 are handled and others are ignored. The vehicle flags are read by the physics
	 * thread and onDrawFrame without locking, so a change shows on the next tick or frame.
	 */
	public void SetBooleanParam(int ParamID, boolean Value) {
		//sound on/off
		if (ParamID == 5){
			mPrefSoundsOnOf = Value;
			mVehicleMoto.SetPrefBoolean(ParamID, Value);
		}
		//orange car on/off
		if (ParamID == 6)mPrefOrangeCar = Value;
		//deep blue car on/off
		if (ParamID == 7)mPrefDeepBlueCar = Value;
		//red car on/off
		if (ParamID == 8)mPrefRedCar = Value;
		//bus on/off
		if (ParamID == 9)mPrefBus = Value;
		//moto on/off
		if (ParamID == 10)mPrefMoto = Value;
		//town object options
		if (ParamID == 11)mTownObjects.SetPrefBoolean(ParamID, Value);
		// IDs 11 to 13 are passed through unchanged to TownObjects.
		if (ParamID == 12)mTownObjects.SetPrefBoolean(ParamID, Value);
		if (ParamID == 13)mTownObjects.SetPrefBoolean(ParamID, Value);
	}

	/**
	 * IDs 1 and 2 are the same keys GenerateRandomWeather uses for cloud amount and rain density,
	 * and they are accepted only in manual weather mode. Every ID, including 1 and 2, is still
	 * forwarded to all five vehicles.
	 */
	public void SetIntParam(int ParamID, int IntValue) {
		if (mWeatherMode == 0){
			if (ParamID == 1 || ParamID == 2){
				mClouds.SetPref(ParamID, IntValue);
				mRain.SetPref(ParamID, IntValue);
				if (ParamID == 2)mTownObjects.SetPref(ParamID, IntValue);
			}
		}
		mVehicleBus.SetPref(ParamID, IntValue);
		mVehicleMoto.SetPref(ParamID, IntValue);
		mVehicleDeepBlueCar.SetPref(ParamID, IntValue);
		mVehicleOrangeCar.SetPref(ParamID, IntValue);
		mVehicleRedCar.SetPref(ParamID, IntValue);
	}

	/**
	 * Runs only in random mode. It sets cloud amount, rain density and rain type on clouds, rain
	 * and town objects with the same keys as manual mode.
	 */
	private void GenerateRandomWeather(){
		if (mWeatherMode != 1)return;
		// Math.round of a value in [0, 10) gives 0 to 10, with the end values half as likely. A
		// random value of 0.27 gives 2.7, which rounds to 3.
		int CloudAmo = Math.round((float) Math.random() * 10);
		// Rain density ranges from 0 to 14 the same way.
		int RainDens = Math.round((float) Math.random() * 14);
		int RainType = 0;
		// Rain type stays 0 unless the cloud amount is above 3. For example, a cloud amount of 3
		// can never be paired with a non-zero rain type.
		if (CloudAmo > 3){
			RainType = Math.round((float) Math.random() * 3);
		}
		mClouds.SetPref(1, CloudAmo);
		mClouds.SetPref(2, RainDens);
		mRain.SetPref(2, RainDens);
		mTownObjects.SetPref(2, RainDens);
		mRain.SetPref(1, CloudAmo);
		// The rain type reaches rain and town objects under REQ_MODE, the same key SetParam uses
		// in manual mode.
		mRain.SetPref(REQ_MODE, RainType);
		mTownObjects.SetPref(REQ_MODE, RainType);
	}
}
