/*
 * Builds and runs the town layer of the scene: a house block, bushes, trees, street lamps, a
 * fence, 32 windows, a plane and three people. The constructor places every object and sets the
 * movement paths of the plane and the two walkers. onSurfaceCreated then binds textures and shader
 * source to them, and must run again for each new GL surface. Each frame, UpdatePhisics advances
 * the enabled movers and the trees, and draw renders the group that matches the pass number.
 * SetPref, SetPrefBoolean and OnMotion change the time of day, the rain, which movers are shown
 * and which lights are on.
 */
package com.garmelio.kolesov.plasticinetown.free;

import android.content.res.Resources;
import android.os.Bundle;

import com.garmelio.kolesov.lwp.sceneutils.KMGE_Scene;

import javax.microedition.khronos.opengles.GL10;

public class TownObjects
{
	private final KMGE_Scene mCurrentScene;
	/**
	 * Static, so every TownObjects instance shares these shader strings; building a new instance
	 * or re-creating a surface overwrites what the others read.
	 */
	private static String vertexShaderCode;
	private static String fragmentShaderCode;
	private static String fragmentShaderCodeDay;
	private static String fragmentShaderCodeNight;
	/**
	 * Fragment source for the scenery that follows the time of day. It always holds either the day
	 * string or the night string, chosen from mNight.
	 */
	private static String fragmentShaderCodeCurrent;
	/**
	 * Replaced by a new array on every draw call, so an array returned earlier is never
	 * overwritten by a later frame.
	 */
	private float[] modelTownObjectsMatrix;
	private final Bundle mTextures;
	private final Bundle mShadersForObjects;
	private Bush mBush2;
	private Window mNightWindowBlueHouseMiddle;
	private Window mNightWindowBlueHouseMiddle3;
	private TownLight mTownLight;
	private Window mNightWindowPinkHouseRight2;
	private Window mNightWindowGreenHouseRight2;
	private Window mNightWindowGreenHouseRight1;
	private Window mNightWindowGreenHouseCenter2;
	private Window mNightWindowPinkHouseLeft1;
	private Window mNightWindowPinkHouseTop;
	private Bush mTree2;
	private Window mNightWindowPinkHouseLeft2;
	private Window mNightWindowPinkHouseMiddle2;
	private Window mNightWindowPinkHouseRight1;
	private Bush mTree3;
	/**
	 * mPrefHuman1 gates mHuman2 and its actor, and mPrefHuman2 gates mHuman; the plane is shown by
	 * default and both walkers are hidden.
	 */
	private boolean mPrefHuman1 = false;
	private boolean mPrefHuman2 = false;
	private boolean mPrefPlane = true;
	private Actor mPlaneActor;
	private Plane mPlane;
	private Actor mHumanActor;
	private Human mHuman;
	private Actor mHuman2Actor;
	private Human mHuman2;
	private Human mHumanAtBusStop;
	/**
	 * Last rain value received through SetPref type 3; it starts at 0 and is replayed to a walker
	 * when that walker is switched on.
	 */
	private int mRain;
	private Bush mTree1;
	private TownLight mTownLight2;
	private Bush mBush3;
	private Bush mBush4;
	private TownLight mTownLight3;
	private Window mNightWindowPinkHouseLeft3;
	private Bush mBush1;
	private Bush mBush5;
	private Window mNightWindowPinkHouseMiddle1;
	private Window mNightWindowPinkHouseRight3;
	private Window mNightWindowPinkHouseMiddle3;
	private Window mNightWindowGreenHouseCenter1;
	private Fence mFence;
	private Window mNightWindowRedHouseCenter1;
	private Window mNightWindowRedHouseCenter3;
	private Window mNightWindowRedHouseCenter2;
	private House mHouse;
	private Window mNightWindowBlueHouseMiddle2;
	private Window mNightWindowBlueHouseLeft1;
	private Window mNightWindowBlueHouseLeft2;
	private Window mNightWindowBlueHouseRight1;
	private Window mNightWindowBlueHouseRight2;
	private Window mNightWindowRedHouseRight1;
	private Window mNightWindowRedHouseRight2;
	private Window mNightWindowRedHouseRight3;
	private Window mNightWindowRedHouseLeft1;
	private Window mNightWindowRedHouseLeft2;
	private Window mNightWindowRedHouseLeft3;
	private Window mNightWindowRedHouseMiddle1;
	private Window mNightWindowRedHouseMiddle2;
	/**
	 * Holds all 32 Window fields, so drawing, touch handling and night switching can loop over one
	 * array instead of naming each window.
	 */
	private Window[] mNightWindows;
	/**
	 * True only while the last type-0 period was 4; onSurfaceCreated reads it to rebuild the same
	 * shader choice.
	 */
	private boolean mNight;
	
	
	
	/**
	 * Only creates and positions objects and reads shader source; no texture is bound until
	 * onSurfaceCreated runs.
	 */
	public TownObjects(float lowerZ, KMGE_Scene currentScene, Bundle shaders, Bundle textures )
	{
		mCurrentScene = currentScene;
		mTextures = textures;
		mShadersForObjects = shaders;
		// If the bundle has no "default" key, getInt falls back to 0, so shader effect 0 is used;
		// "default_night" falls back the same way.
		vertexShaderCode = mCurrentScene.getShaderEffect(mShadersForObjects.getInt("default", 0)).getVertexShader(mCurrentScene.getShaderType());
		fragmentShaderCode = mCurrentScene.getShaderEffect(mShadersForObjects.getInt("default", 0)).getFragmentShader(mCurrentScene.getShaderType());
		fragmentShaderCodeNight = mCurrentScene.getShaderEffect(mShadersForObjects.getInt("default_night", 0)).getFragmentShader(mCurrentScene.getShaderType());
		// A new instance starts in daytime: the current and day strings both point at the default
		// fragment source.
		fragmentShaderCodeCurrent = fragmentShaderCodeDay = fragmentShaderCode;
		// The fourth argument is lowerZ plus a small per-layer offset: 0.00002 for the house,
		// 0.00004 for most objects, 0.00005 for the fence and the pink top window.
		mHouse = new House(0.0f,0f,0.0f, lowerZ+0.00002f,9f,4.5f, 0, 1);
		mBush1 = new Bush(0.0f,-5.6f,-1.7f, lowerZ+0.00004f,0.5f,0.5f, 0, 1);
		mBush2 = new Bush(0.0f,-4.5f,-1.7f, lowerZ+0.00004f,0.5f,0.5f, 0, 1);
		mBush3 = new Bush(0.0f,0.8f,-1.7f, lowerZ+0.00004f,0.5f,0.5f, 0, 1);
		mBush4 = new Bush(0.0f,3.0f,-1.7f, lowerZ+0.00004f,0.5f,0.5f, 0, 1);
		mBush5 = new Bush(0.0f,5.5f,-1.7f, lowerZ+0.00004f,0.5f,0.5f, 0, 1);
		mTownLight = new TownLight(0.0f,.3f,-0.70000005f, lowerZ+0.00004f,.55f,2.2f, 0, 1);
		mTownLight2 = new TownLight(0.0f,3.3f,-0.70000005f, lowerZ+0.00004f,.55f,2.2f, 0, 1);
		mTownLight3 = new TownLight(0.0f,-3.7f,-0.70000005f, lowerZ+0.00004f,.55f,2.2f, 0, 1);
		// Window sizes are fractions of 1.15: 1.15f/2 gives 0.575 and 1.15f/4 gives 0.2875, so the
		// middle windows are twice as wide as the side ones.
		mNightWindowBlueHouseMiddle = new Window(0.0f,1.82f,1.38f, lowerZ+0.00004f,1.15f/2f,1.15f/2f, 0, 1);
		mNightWindowBlueHouseMiddle2 = new Window(0.0f,1.81f,.30f, lowerZ+0.00004f,1.15f/2f,1.15f/2f, 0, 1);
		mNightWindowBlueHouseMiddle3 = new Window(0.0f,1.82f,-.8f, lowerZ+0.00004f,1.15f/2f,1.15f/2f, 0, 1);
		mNightWindowBlueHouseLeft1 = new Window(0.0f,1.05f,1.4f, lowerZ+0.00004f,1.15f/4f,1.15f/2f, 0, 1);
		mNightWindowBlueHouseLeft2 = new Window(0.0f,2.585f,.33f, lowerZ+0.00004f,1.15f/4f,1.15f/2f, 0, 1);
		mNightWindowBlueHouseRight1 = new Window(0.0f,2.550f,1.38f, lowerZ+0.00004f,1.15f/4f,1.15f/2f, 0, 1);
		mNightWindowBlueHouseRight2 = new Window(0.0f,1.12f,.27f, lowerZ+0.00004f,1.15f/4f,1.15f/2f, 0, 1);
		mNightWindowRedHouseRight1 = new Window(0.0f,4.625f,-1.27f, lowerZ+0.00004f,1.15f/4f,1.15f/4f, 0, 1);
		mNightWindowRedHouseRight2 = new Window(0.0f,4.650f,0.575f, lowerZ+0.00004f,1.15f/4f,1.15f/4f, 0, 1);
		mNightWindowRedHouseRight3 = new Window(0.0f,4.650f,1.22f, lowerZ+0.00004f,1.15f/4f,1.15f/4f, 0, 1);
		mNightWindowRedHouseLeft1 = new Window(0.0f,3.280f,-1.24f, lowerZ+0.00004f,1.15f/4f,1.15f/4f, 0, 1);
		mNightWindowRedHouseLeft2 = new Window(0.0f,3.31f,0.62f, lowerZ+0.00004f,1.15f/4f,1.15f/4f, 0, 1);
		mNightWindowRedHouseLeft3 = new Window(0.0f,3.31f,1.26f, lowerZ+0.00004f,1.15f/4f,1.15f/4f, 0, 1);
		mNightWindowRedHouseMiddle1 = new Window(0.0f,3.975f,0.863f, lowerZ+0.00004f,1.15f/4f,1.15f/2f, 0, 1);
		mNightWindowRedHouseMiddle2 = new Window(0.0f,3.955f,-1.475f, lowerZ+0.00004f,1.15f/4f,1.15f/2f, 0, 1);
		mNightWindowRedHouseCenter1 = new Window(0.0f,3.310f,-.33f, lowerZ+0.00004f,1.15f/4f,1.15f/4f, 0, 1);
		mNightWindowRedHouseCenter2 = new Window(0.0f,3.97f,-.3f, lowerZ+0.00004f,1.15f/4f,1.15f/4f, 0, 1);
		mNightWindowRedHouseCenter3 = new Window(0.0f,4.65f,-.32f, lowerZ+0.00004f,1.15f/4f,1.15f/4f, 0, 1);
		mNightWindowPinkHouseMiddle1 = new Window(0.0f,-4.555f,1.25f, lowerZ+0.00004f,1.15f/4f,1.15f/2f, 0, 1);
		mNightWindowPinkHouseMiddle3 = new Window(0.0f,-4.555f,0.520f, lowerZ+0.00004f,1.15f/4f,1.15f/2f, 0, 1);
		mNightWindowPinkHouseMiddle2 = new Window(0.0f,-4.555f,-.2200f, lowerZ+0.00004f,1.15f/4f,1.15f/2f, 0, 1);
		mNightWindowPinkHouseLeft1 = new Window(0.0f,-5.13f,1.245f, lowerZ+0.00004f,1.15f/4f,1.15f/2f, 0, 1);
		mNightWindowPinkHouseLeft2 = new Window(0.0f,-5.13f,0.515f, lowerZ+0.00004f,1.15f/4f,1.15f/2f, 0, 1);
		mNightWindowPinkHouseLeft3 = new Window(0.0f,-5.13f,-.2250f, lowerZ+0.00004f,1.15f/4f,1.15f/2f, 0, 1);
		mNightWindowPinkHouseRight1 = new Window(0.0f,-3.95f,1.25f, lowerZ+0.00004f,1.15f/4f,1.15f/2f, 0, 1);
		mNightWindowPinkHouseRight2 = new Window(0.0f,-3.95f,0.520f, lowerZ+0.00004f,1.15f/4f,1.15f/2f, 0, 1);
		mNightWindowPinkHouseRight3 = new Window(0.0f,-3.95f,-.2200f, lowerZ+0.00004f,1.15f/4f,1.15f/2f, 0, 1);
		// The only window given the 0.00005 offset rather than 0.00004.
		mNightWindowPinkHouseTop = new Window(0.0f,-4.54f,2.245f, lowerZ+0.00005f,1.15f/4f,1.15f/4f, 0, 1);
		mNightWindowGreenHouseCenter1 = new Window(0.0f,-2.45f,0.9f, lowerZ+0.00004f,1.15f,1.15f/2f, 0, 1);
		mNightWindowGreenHouseCenter2 = new Window(0.0f,-2.45f,-.2200f, lowerZ+0.00004f,1.15f,1.15f/2f, 0, 1);
		mNightWindowGreenHouseRight1 = new Window(0.0f,-1.07f,0.93f, lowerZ+0.00004f,1.15f/4f,1.15f/2f, 0, 1);
		mNightWindowGreenHouseRight2 = new Window(0.0f,-1.0f,-.18f, lowerZ+0.00004f,1.15f/4f,1.15f/2f, 0, 1);
		mNightWindows = new Window[] {mNightWindowBlueHouseMiddle, mNightWindowBlueHouseMiddle2, mNightWindowBlueHouseMiddle3,
				mNightWindowBlueHouseLeft1, mNightWindowBlueHouseLeft2, mNightWindowBlueHouseRight1, mNightWindowBlueHouseRight2,
				mNightWindowRedHouseRight1, mNightWindowRedHouseRight2, mNightWindowRedHouseRight3, mNightWindowRedHouseLeft1,
				mNightWindowRedHouseLeft2, mNightWindowRedHouseLeft3, mNightWindowRedHouseMiddle1, mNightWindowRedHouseMiddle2,
				mNightWindowRedHouseCenter1, mNightWindowRedHouseCenter2, mNightWindowRedHouseCenter3, mNightWindowPinkHouseMiddle1,
				mNightWindowPinkHouseMiddle3, mNightWindowPinkHouseMiddle2, mNightWindowPinkHouseLeft1, mNightWindowPinkHouseLeft2,
				mNightWindowPinkHouseLeft3, mNightWindowPinkHouseRight1, mNightWindowPinkHouseRight2, mNightWindowPinkHouseRight3,
				mNightWindowPinkHouseTop, mNightWindowGreenHouseCenter1, mNightWindowGreenHouseCenter2, mNightWindowGreenHouseRight1,
				mNightWindowGreenHouseRight2};
		// Trees reuse the Bush class with larger sizes and a last argument of 5 instead of 1.
		// Trees 1 and 3 are 1.0 by 4.0, and tree 2 is 1.1 by 4.4, keeping the same 1:4 ratio.
		mTree1 = new Bush(0.0f,-5.3f,-2.0f, lowerZ+0.00004f,1.0f,4.0f, 0, 5);
		mTree2 = new Bush(0.0f,1.3f,-2.0f, lowerZ+0.00004f,1.1f,4.4f, 0, 5);
		mTree3 = new Bush(0.0f,4.9f,-2.0f, lowerZ+0.00004f,1.0f,4.0f, 0, 5);
		mFence = new Fence(0.0f,0f,0.0f, lowerZ+0.00005f,0.6f,0.6f, 0, 1);
		
		// The plane's actor starts at (-10, 3, 0) and is given three steps.
		mPlaneActor = new Actor(-10.0f, 3.0f, 0.0f, 3);
		mPlaneActor.SetSpeedXYZ(0.002f, 0f, 0f, 10, 0, 0);//animation - coordinate speed RelativeLocation
		//move left to right, from point 1 to point 2 in 3500 updates
		mPlaneActor.SetStepXYZ(1, -10.0f, 0.0f, 0.0f, 7f, 0.0f, 0.0f, 3500);
		//end return to start
		mPlaneActor.SetStepXYZ(2, 7.0f, -2.5f, 0.0f, -7f, -2.5f, 0.0f, 3500);
		// The third step carries a true flag for repeating, while steps 1 and 2 carry the path
		// coordinates and durations.
		mPlaneActor.SetStepRepeat(3, true);
		// The plane sits at height 2.6, measures 0.5 by 0.25, and takes its motion from
		// mPlaneActor rather than moving by itself.
		mPlane = new Plane(0f,0f,2.6f, lowerZ+0.00004f,0.5f,0.25f, 0, mPlaneActor);

		
		// Walker 1 starts at y -2.6; SurfaceChanged may later lower this to -2.9 in portrait.
		mHumanActor = new Actor(-10.0f, -2.6f, 0.0f, 3);
		mHumanActor.SetSpeedXYZ(0.002f, 0f, 0f, 10, 0, 0);//animation - coordinate speed RelativeLocation
		//move left to right, from point 1 to point 2 in 9000 updates
		mHumanActor.SetStepXYZ(1, -14.0f, 0.0f, 0.0f, 10f, 0.0f, 0.0f, 9000);
		//end return to start
		mHumanActor.SetStepXYZ(2, 10.0f, 0.0f, 0.0f, -14f, 0.0f, 0.0f, 9000);
		mHumanActor.SetStepRepeat(3, true);
		mHuman = new Human(0f,0f,-2f, lowerZ+0.00004f,1f,2f, 0, mHumanActor, 1);
		
		// Walker 2 starts at the opposite end and crosses the other way. Its legs take 8000
		// updates against walker 1's 9000, so their cycles drift relative to each other.
		mHuman2Actor = new Actor(10.0f, -2.6f, 0.0f, 3);
		mHuman2Actor.SetSpeedXYZ(0.002f, 0f, 0f, 10, 0, 0);//animation - coordinate speed RelativeLocation
		//move right to left, from point 1 to point 2 in 8000 updates
		mHuman2Actor.SetStepXYZ(1, 10.0f, 0.0f, 0.0f, -13f, 0.0f, 0.0f, 8000);
		//end return to start
		mHuman2Actor.SetStepXYZ(2, -13.0f, 0.0f, 0.0f, 10f, 0.0f, 0.0f, 8000);
		mHuman2Actor.SetStepRepeat(3, true);
		mHuman2 = new Human(0f,0f,-2f, lowerZ+0.00004f,1f,2f, 0, mHuman2Actor, 2);
		//man at bus stop
		mHumanAtBusStop = new Human(0f,-0.6f,-1.4f, lowerZ+0.00004f,0.6f,1.2f, 0, null, 0);
	}
	/**
	 * GL texture names belong to the current context, so this method runs after each surface
	 * creation to look them up again and hand them, with shader source, to every object.
	 */
	public void onSurfaceCreated(GL10 gl,Resources r)
	{
		
		// Shader source is read again for the scene's current shader type, since that type can
		// differ on the new surface.
		vertexShaderCode = mCurrentScene.getShaderEffect(mShadersForObjects.getInt("default", 0)).getVertexShader(mCurrentScene.getShaderType());
		fragmentShaderCode = mCurrentScene.getShaderEffect(mShadersForObjects.getInt("default", 0)).getFragmentShader(mCurrentScene.getShaderType());
		
		// fragmentShaderCodeCurrent follows the period last set by SetPref(0), so the objects below
		// that take it keep the time of day across surface re-creation.
		fragmentShaderCodeNight = mCurrentScene.getShaderEffect(mShadersForObjects.getInt("default_night", 0)).getFragmentShader(mCurrentScene.getShaderType());
		fragmentShaderCodeDay = fragmentShaderCode;
		fragmentShaderCodeCurrent = mNight ? fragmentShaderCodeNight : fragmentShaderCodeDay;
		// The five bushes share one texture; a second id of 0 is passed where an object needs only
		// one texture.
		int tempResourceId1 = mCurrentScene.getTexture(mTextures.getInt("bush")).GetGLTextureName();
		mBush1.setShader(tempResourceId1,0, vertexShaderCode, fragmentShaderCodeCurrent);
		mBush2.setShader(tempResourceId1,0, vertexShaderCode, fragmentShaderCodeCurrent);
		mBush3.setShader(tempResourceId1,0, vertexShaderCode, fragmentShaderCodeCurrent);
		mBush4.setShader(tempResourceId1,0, vertexShaderCode, fragmentShaderCodeCurrent);
		mBush5.setShader(tempResourceId1,0, vertexShaderCode, fragmentShaderCodeCurrent);

		tempResourceId1 = mCurrentScene.getTexture(mTextures.getInt("light_off")).GetGLTextureName();
		int tempResourceId2 = mCurrentScene.getTexture(mTextures.getInt("light")).GetGLTextureName();
		// Lamps get the day fragment shader with an off and an on texture. Night shows up through
		// TurnOnTheLight, not through a shader swap, and SetShaders never changes them.
		mTownLight.setShader(tempResourceId1,tempResourceId2, vertexShaderCode, fragmentShaderCode);
		mTownLight2.setShader(tempResourceId1,tempResourceId2, vertexShaderCode, fragmentShaderCode);
		mTownLight3.setShader(tempResourceId1,tempResourceId2, vertexShaderCode, fragmentShaderCode);
		
		tempResourceId1 = mCurrentScene.getTexture(mTextures.getInt("tree")).GetGLTextureName();
		mTree1.setShader(tempResourceId1,0, vertexShaderCode, fragmentShaderCodeCurrent);
		mTree2.setShader(tempResourceId1,0, vertexShaderCode, fragmentShaderCodeCurrent);
		mTree3.setShader(tempResourceId1,0, vertexShaderCode, fragmentShaderCodeCurrent);
		
		tempResourceId1 = mCurrentScene.getTexture(mTextures.getInt("fence")).GetGLTextureName();
		tempResourceId2 = mCurrentScene.getTexture(mTextures.getInt("bench")).GetGLTextureName();
		mFence.setShader(tempResourceId1,tempResourceId2, vertexShaderCode, fragmentShaderCodeCurrent);
		
		tempResourceId1 = mCurrentScene.getTexture(mTextures.getInt("blue_house_middle_window")).GetGLTextureName();
		// Windows also keep the day shader; SetPref switches their light through TurnOnTheLight.
		mNightWindowBlueHouseMiddle.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		mNightWindowBlueHouseMiddle2.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		mNightWindowBlueHouseMiddle3.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);

		tempResourceId1 = mCurrentScene.getTexture(mTextures.getInt("blue_house_left_window")).GetGLTextureName();
		mNightWindowBlueHouseLeft1.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		mNightWindowBlueHouseLeft2.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		
		tempResourceId1 = mCurrentScene.getTexture(mTextures.getInt("blue_house_right_window")).GetGLTextureName();
		mNightWindowBlueHouseRight1.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		mNightWindowBlueHouseRight2.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		
		tempResourceId1 = mCurrentScene.getTexture(mTextures.getInt("red_house_right_window")).GetGLTextureName();
		mNightWindowRedHouseRight1.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		mNightWindowRedHouseRight2.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		mNightWindowRedHouseRight3.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		
		tempResourceId1 = mCurrentScene.getTexture(mTextures.getInt("red_house_left_window")).GetGLTextureName();
		mNightWindowRedHouseLeft1.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		mNightWindowRedHouseLeft2.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		mNightWindowRedHouseLeft3.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		
		tempResourceId1 = mCurrentScene.getTexture(mTextures.getInt("red_house_middle_window")).GetGLTextureName();
		mNightWindowRedHouseMiddle1.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		mNightWindowRedHouseMiddle2.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		
		// The three centre windows of the red house use the "red_house_middle_window_1" texture,
		// not the one used by its two middle windows.
		tempResourceId1 = mCurrentScene.getTexture(mTextures.getInt("red_house_middle_window_1")).GetGLTextureName();
		mNightWindowRedHouseCenter1.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		mNightWindowRedHouseCenter2.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		mNightWindowRedHouseCenter3.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);

		tempResourceId1 = mCurrentScene.getTexture(mTextures.getInt("pink_house_middle_window")).GetGLTextureName();
		mNightWindowPinkHouseMiddle1.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		mNightWindowPinkHouseMiddle2.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		mNightWindowPinkHouseMiddle3.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);

		tempResourceId1 = mCurrentScene.getTexture(mTextures.getInt("pink_house_left_window")).GetGLTextureName();
		mNightWindowPinkHouseLeft1.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		mNightWindowPinkHouseLeft2.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		mNightWindowPinkHouseLeft3.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		
		tempResourceId1 = mCurrentScene.getTexture(mTextures.getInt("pink_house_right_window")).GetGLTextureName();
		mNightWindowPinkHouseRight1.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		mNightWindowPinkHouseRight2.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		mNightWindowPinkHouseRight3.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		
		tempResourceId1 = mCurrentScene.getTexture(mTextures.getInt("green_house_middle_window")).GetGLTextureName();
		mNightWindowGreenHouseCenter1.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		mNightWindowGreenHouseCenter2.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		
		tempResourceId1 = mCurrentScene.getTexture(mTextures.getInt("green_house_right_window")).GetGLTextureName();
		mNightWindowGreenHouseRight1.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		mNightWindowGreenHouseRight2.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		
		tempResourceId1 = mCurrentScene.getTexture(mTextures.getInt("pink_house_top_window")).GetGLTextureName();
		mNightWindowPinkHouseTop.setShader(tempResourceId1, 0, vertexShaderCode, fragmentShaderCode);
		
		tempResourceId1 = mCurrentScene.getTexture(mTextures.getInt("plane")).GetGLTextureName();
		tempResourceId2 = mCurrentScene.getTexture(mTextures.getInt("plane_lights")).GetGLTextureName();
		// The plane gets both the current and the day fragment source, so it has both strings even
		// when the surface is created at night.
		mPlane.setShader(tempResourceId1,tempResourceId2, vertexShaderCode, fragmentShaderCodeCurrent, fragmentShaderCodeDay);
		
		tempResourceId1 = mCurrentScene.getTexture(mTextures.getInt("tetka")).GetGLTextureName();
		tempResourceId2 = mCurrentScene.getTexture(mTextures.getInt("zont_1")).GetGLTextureName();
		// Walkers and the man at the bus stop always get the day shader. SetShaders leaves them
		// out, so the time of day does not change their shading.
		mHuman.setShader(tempResourceId1,tempResourceId2, vertexShaderCode, fragmentShaderCodeDay);
		
		tempResourceId1 = mCurrentScene.getTexture(mTextures.getInt("muzh")).GetGLTextureName();
		tempResourceId2 = mCurrentScene.getTexture(mTextures.getInt("zont_2")).GetGLTextureName();
		mHuman2.setShader(tempResourceId1,tempResourceId2, vertexShaderCode, fragmentShaderCodeDay);
		
		tempResourceId1 = mCurrentScene.getTexture(mTextures.getInt("man_newspaper")).GetGLTextureName();
		mHumanAtBusStop.setShader(tempResourceId1,0, vertexShaderCode, fragmentShaderCodeDay);
		
		int blueHouseTexture;
		int greenHouseTexture;
		int pinkHouseTexture;
		// tempResourceId1 now holds the red house texture, and the other three house textures get
		// their own variables.
		tempResourceId1 = mCurrentScene.getTexture(mTextures.getInt("red_house")).GetGLTextureName();
		blueHouseTexture = mCurrentScene.getTexture(mTextures.getInt("blue_huse")).GetGLTextureName();
		greenHouseTexture = mCurrentScene.getTexture(mTextures.getInt("green_house")).GetGLTextureName();
		pinkHouseTexture = mCurrentScene.getTexture(mTextures.getInt("pink_house")).GetGLTextureName();
		// The house receives 0, then the red, blue, green and pink textures, then the current
		// fragment source, so its shading follows the time of day.
		mHouse.setShader(0,tempResourceId1, blueHouseTexture, greenHouseTexture
				, pinkHouseTexture, vertexShaderCode, fragmentShaderCodeCurrent);
	}
	/**
	 * A mover advances only while it is enabled, so a hidden walker or plane keeps its place on
	 * the path and resumes from there. The trees update on every call.
	 */
	public void UpdatePhisics()
	{
		if(mPrefPlane)mPlaneActor.updatephisics(0);
		// mPrefHuman2 drives mHumanActor, the same pairing draw uses for mHuman.
		if(mPrefHuman2)mHumanActor.updatephisics(0);
		if(mPrefHuman1)mHuman2Actor.updatephisics(0);
		mTree1.updatePhisics();
		mTree2.updatePhisics();
		mTree3.updatePhisics();
	}
	/**
	 * The pass number selects a group. Pass 0 draws the plane and the static scenery, pass 1 the
	 * two walkers, and pass 3 the man at the bus stop. Any other pass draws nothing but still
	 * returns a fresh zeroed 16-element array.
	 */
	public float[] draw(GL10 gl, Camera mCamera, Light mLight, float[] modelViewProjectionMatrix, float[] projectionMatrix, float[] modelViewMatrix, float[] viewMatrix, int pass)
	{
		//modelTownObjectsMatrix is returned to the caller
		modelTownObjectsMatrix = new float[16];
		// Within pass 0 the plane is drawn first, then the house, windows, bushes, trees, lamps
		// and finally the fence.
		if(pass == 0)
		{
			if(mPrefPlane)
			mPlane.draw(gl, mCamera, mLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelTownObjectsMatrix, false);
			mHouse.draw(gl, mCamera, mLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelTownObjectsMatrix);
			for (Window window : mNightWindows)
				window.draw(gl, mCamera, mLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelTownObjectsMatrix, false);
			
			mBush1.draw(gl, mCamera, mLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelTownObjectsMatrix, false);
			mBush2.draw(gl, mCamera, mLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelTownObjectsMatrix, false);
			mBush3.draw(gl, mCamera, mLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelTownObjectsMatrix, false);
			mBush4.draw(gl, mCamera, mLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelTownObjectsMatrix, false);
			mBush5.draw(gl, mCamera, mLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelTownObjectsMatrix, false);
			mTree1.draw(gl, mCamera, mLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelTownObjectsMatrix, true);
			mTree2.draw(gl, mCamera, mLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelTownObjectsMatrix, false);
			mTree3.draw(gl, mCamera, mLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelTownObjectsMatrix, true);
			mTownLight.draw(gl, mCamera, mLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelTownObjectsMatrix, false);
			mTownLight2.draw(gl, mCamera, mLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelTownObjectsMatrix, false);
			mTownLight3.draw(gl, mCamera, mLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelTownObjectsMatrix, false);
			mFence.draw(gl, mCamera, mLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelTownObjectsMatrix);
		}
		// The man at the bus stop has his own pass and no actor, so he stays in place. His
		// visibility is set through setCurrentBusStep.
		if(pass == 3)
		{
			mHumanAtBusStop.draw(gl, mCamera, mLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelTownObjectsMatrix, false);
		}
		// Walkers are drawn only when enabled, using the same swapped pairing as UpdatePhisics:
		// mPrefHuman2 for mHuman and mPrefHuman1 for mHuman2.
		if(pass == 1)
		{
			if(mPrefHuman2)
			mHuman.draw(gl, mCamera, mLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelTownObjectsMatrix, false);
			if(mPrefHuman1)
			mHuman2.draw(gl, mCamera, mLight, modelViewProjectionMatrix, projectionMatrix, modelViewMatrix, viewMatrix, modelTownObjectsMatrix, false);
		}
		return modelTownObjectsMatrix;
	}
	/**
	 * A touch switches the lamps and windows under it.
	 */
	public void OnMotion (int action, float x, float y )
	{
		// Every lamp and window receives every touch event with the same action and coordinates;
		// each object decides for itself whether the touch applies to it.
		mTownLight.OnMotion(action, x, y);
		mTownLight2.OnMotion(action, x, y);
		mTownLight3.OnMotion(action, x, y);
		for (Window window : mNightWindows) window.OnMotion(action, x, y);
	}
	/**
	 * The walkers are lowered from y -2.6 to -2.9 in portrait. Nothing raises them again in
	 * landscape, so the change is one-way.
	 */
	public void SurfaceChanged(GL10 gl, final boolean isLandscape,Resources r)
	{
		//portrait: move the walkers lower
		if(!isLandscape)
		if(mHumanActor!=null)
		{
			// Only the starting y of the actors changes.
			mHumanActor.setInitY(-2.9f);
			mHuman2Actor.setInitY(-2.9f);
		}
	}
	/**
	 * Swaps the fragment source on the objects that follow the time of day: house, bushes, trees,
	 * fence and plane. Windows, lamps and people keep what onSurfaceCreated gave them.
	 */
	private void SetShaders()
	{
		mHouse.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mBush1.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mBush2.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mBush3.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mBush4.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mBush5.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mTree1.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mTree2.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mTree3.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mFence.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
		mPlane.setShader(vertexShaderCode, fragmentShaderCodeCurrent);
	}
	/**
	 * Math.random returns a value in [0, 1), so values below 0.5 give false and the rest give
	 * true, each about half the time.
	 */
	private boolean RandomOnOf()
	{
		//random on/of
		if((float)Math.random()<0.5f)
			return false;
		else
			return true;
	}
	/**
	 * Type 0 is the time of day: night (4) darkens the scenery and lights the windows, lamps and
	 * plane, any other period puts them back. Type 3 stores the value in mRain and forwards it only
	 * to walkers enabled at that moment; a walker enabled later gets it from SetPrefBoolean. Type 2
	 * goes to the three trees. Other types are ignored.
	 */
	public void SetPref(int bundleType, int pref)
	{
		// mNight is recomputed on every type-0 call, so passing any period other than 4, for
		// example 2, sets it false and turns the lights off.
		if(bundleType == 0)
		{
			mNight = pref == 4;
			// The shared current string has to change before SetShaders, which reads it.
			fragmentShaderCodeCurrent = mNight ? fragmentShaderCodeNight : fragmentShaderCodeDay;
			SetShaders();
			// All 32 windows, the three lamps and the plane get the same on or off state.
			for (Window window : mNightWindows) window.TurnOnTheLight(mNight);
			mTownLight.TurnOnTheLight(mNight);
			mTownLight2.TurnOnTheLight(mNight);
			mTownLight3.TurnOnTheLight(mNight);
			mPlane.TurnOnTheLight(mNight);
		}
		if(bundleType == 3)
		{
			// The value is stored before it is forwarded, so a walker hidden now can still get it
			// later through SetPrefBoolean.
			mRain = pref;
			if(mPrefHuman2)
				mHuman.SetPref(bundleType, pref);
			if(mPrefHuman1)
			mHuman2.SetPref(bundleType, pref);
		}
		if(bundleType == 2)
		{
			mTree1.SetPref(bundleType, pref);
			mTree2.SetPref(bundleType, pref);
			mTree3.SetPref(bundleType, pref);
		}
    }
	/**
	 * Type 11 sets mPrefHuman1, which shows mHuman2; type 12 sets mPrefHuman2, which shows mHuman;
	 * type 13 shows or hides the plane. For example, if rain 2 was set while both walkers were
	 * hidden, a later type 12 true makes SetPref(3, 2) reach mHuman only.
	 */
	public void SetPrefBoolean(int bundleType, boolean pref)
	{
    	if(bundleType == 11) mPrefHuman1 = pref;
    	if(bundleType == 12) mPrefHuman2 = pref;
    	// A walker switched on takes the stored rain type.
    	if(bundleType == 11 || bundleType == 12) SetPref(3, mRain);
    	// The plane's switch triggers no replay, since the plane takes no rain value.
    	if(bundleType == 13) mPrefPlane = pref;
    }
	/**
	 * Only steps 3 and 7 act: step 3 hides the man at the bus stop and step 7 shows him again. Any
	 * other step leaves his visibility as it was.
	 */
	public void setCurrentBusStep(int mCurrentBusStep)
	{
    	if(mCurrentBusStep == 3)
    	{
    		mHumanAtBusStop.setVisibleBusAction(false);
    	}
    	if(mCurrentBusStep == 7)
    	{
    		mHumanAtBusStop.setVisibleBusAction(true);
    	}
    }
 /**
  * Leaves all state unchanged whatever value is passed, so object positions do not depend on the
  * screen offset.
  */
 public void setScreenOffset(float right)
	{
	}
}
