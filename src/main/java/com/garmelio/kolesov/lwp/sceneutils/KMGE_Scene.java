package com.garmelio.kolesov.lwp.sceneutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.garmelio.kolesov.plasticinetown.free.Texture;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A layered 2-D GLES 2 scene: its cameras, lights, textures and shader effects. Textures and
 * effects are registered once; their GL side is built again at every surface creation, because GL
 * names die with the surface.
 */
public class KMGE_Scene {
	private final Context mContext;
	private final ArrayList<KMGE_Coordinate> mCameras = new ArrayList<KMGE_Coordinate>();
	private final ArrayList<String> mLights = new ArrayList<String>();
	private final ArrayList<SceneTexture> mTextures = new ArrayList<SceneTexture>();
	private final ArrayList<ShaderEffect> mShaderEffects = new ArrayList<ShaderEffect>();
	private int mCurrentCameraID;
	private boolean mLandscapeMode;
	private boolean mHasAtlases;
	// 0: ETC1 atlases (colour in the top half, alpha in the bottom half), 1: drawables.
	private int mShaderType = 1;

	/**
	 * Programs of the current surface by vertex and fragment source. Used on the GL thread only.
	 */
	private static final HashMap<String, HashMap<String, Integer>> sPrograms = new HashMap<String, HashMap<String, Integer>>();

	public KMGE_Scene(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public int addSceneCamera(String name, KMGE_Coordinate position) {
		mCameras.add(position);
		return mCameras.size() - 1;
	}

	public int addSceneLight(String name) {
		mLights.add(name);
		return mLights.size() - 1;
	}

	public void setCurrentCameraID(int id) {
		mCurrentCameraID = id;
	}

	/**
	 * The texture is the ETC1 atlas in the asset of that name where the device can take it, else
	 * the drawable. Every caller passes a null bitmap.
	 */
	public int addSceneTexture(String assetName, int drawableId, Bitmap bitmap) {
		mTextures.add(new SceneTexture(assetName, drawableId));
		return mTextures.size() - 1;
	}

	public SceneTexture getTexture(int index) {
		return mTextures.get(index);
	}

	/**
	 * Each bundle holds "vertexShader" and "fragmentShader": the first for ETC1 atlases, the second
	 * for drawables.
	 */
	public int addShaderEffect(Bundle withAtlas, Bundle withoutAtlas) {
		mShaderEffects.add(new ShaderEffect(withAtlas, withoutAtlas));
		return mShaderEffects.size() - 1;
	}

	public ShaderEffect getShaderEffect(int index) {
		return mShaderEffects.get(index);
	}

	public int getShaderType() {
		return mShaderType;
	}

	/**
	 * After every registration: the atlases are used only when the assets hold all of them.
	 */
	public void InitScene() {
		try {
			List<String> assets = Arrays.asList(mContext.getAssets().list(""));
			mHasAtlases = !mTextures.isEmpty();
			for (SceneTexture texture : mTextures) mHasAtlases &= assets.contains(texture.mAssetName);
		} catch (IOException e) {
			mHasAtlases = false;
		}
	}

	/**
	 * On the GL thread at every surface creation. Nothing is depth tested: what is drawn later
	 * covers what is drawn before, blended by its alpha.
	 */
	public void InitSurface() {
		sPrograms.clear();
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * On the GL thread at every surface creation, after InitSurface.
	 */
	public void LoadTextures() {
		mShaderType = mHasAtlases && ETC1Util.isETC1Supported() ? 0 : 1;
		for (SceneTexture texture : mTextures) {
			if (mShaderType == 0) texture.mGLName = loadAtlas(texture.mAssetName);
			else texture.mGLName = Texture.loadTexture(mContext.getResources(), texture.mDrawableId, false);
		}
	}

	private int loadAtlas(String assetName) {
		final int[] name = new int[1];
		GLES20.glGenTextures(1, name, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, name[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		try {
			InputStream in = mContext.getAssets().open(assetName);
			ETC1Util.loadTexture(GLES20.GL_TEXTURE_2D, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, in);
			in.close();
		} catch (IOException e) {
			Log.e("KMGE_Scene", "atlas " + assetName, e);
		}
		return name[0];
	}

	/**
	 * The program of this source pair on the current surface, built at its first use. Call on the
	 * GL thread.
	 */
	public static int getProgram(String vertexShader, String fragmentShader) {
		HashMap<String, Integer> programs = sPrograms.get(vertexShader);
		if (programs == null) {
			programs = new HashMap<String, Integer>();
			sPrograms.put(vertexShader, programs);
		}
		Integer program = programs.get(fragmentShader);
		if (program == null) {
			program = GLES20.glCreateProgram();
			GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, vertexShader));
			GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
			GLES20.glLinkProgram(program);
			programs.put(fragmentShader, program);
		}
		return program;
	}

	private static int compileShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	public void setLandscapeMode(boolean landscape) {
		mLandscapeMode = landscape;
	}

	public static boolean getLandscapeMode(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels > metrics.heightPixels;
	}

	public static class SceneTexture {
		private final String mAssetName;
		private final int mDrawableId;
		private int mGLName;

		SceneTexture(String assetName, int drawableId) {
			mAssetName = assetName;
			mDrawableId = drawableId;
		}

		public int GetGLTextureName() {
			return mGLName;
		}
	}

	public static class ShaderEffect {
		private final Bundle[] mVariants;

		ShaderEffect(Bundle withAtlas, Bundle withoutAtlas) {
			mVariants = new Bundle[] {withAtlas, withoutAtlas};
		}

		public String getVertexShader(int shaderType) {
			return mVariants[shaderType].getString("vertexShader");
		}

		public String getFragmentShader(int shaderType) {
			return mVariants[shaderType].getString("fragmentShader");
		}
	}
}
