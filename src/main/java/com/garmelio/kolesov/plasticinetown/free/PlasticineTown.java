package com.garmelio.kolesov.plasticinetown.free;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The live wallpaper: its engine draws the town with PlasticineTownRenderer and hands it the
 * touches, the swipes, the visibility and the settings of PlasticineTownSettings.
 */
public class PlasticineTown extends GLWallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new PlasticineTownEngine();
	}

	class PlasticineTownEngine extends GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener {
		private PlasticineTownRenderer mRenderer;
		private SharedPreferences mPrefs;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			mRenderer = new PlasticineTownRenderer(getResources(), PlasticineTown.this);
			mRenderer.isPreview = isPreview();
			setEGLContextClientVersion(2);
			setRenderer(mRenderer);
			setTouchEventsEnabled(true);
			mPrefs = PreferenceManager.getDefaultSharedPreferences(PlasticineTown.this);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			onSharedPreferenceChanged(mPrefs, null);
		}

		@Override
		public void onDestroy() {
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			mRenderer.onDestroy();
			super.onDestroy();
		}

		/**
		 * Hands every setting over. The weather mode goes first: in random mode the renderer
		 * ignores clouds, wind and rain set by hand. The rain type goes after the walker
		 * switches: only walkers that are on take it.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			mRenderer.SetParam(14, prefs.getString("weather_mode", "0"));
			mRenderer.SetParam(0, prefs.getString("time_of_day", "0"));
			mRenderer.SetIntParam(1, Integer.parseInt(prefs.getString("clouds", "5")));
			mRenderer.SetIntParam(2, Integer.parseInt(prefs.getString("wind", "4")));
			mRenderer.SetIntParam(4, Integer.parseInt(prefs.getString("sound_volume", "2")));
			mRenderer.SetBooleanParam(5, prefs.getBoolean("sounds", false));
			mRenderer.SetBooleanParam(6, prefs.getBoolean("orange_car", false));
			mRenderer.SetBooleanParam(7, prefs.getBoolean("blue_car", true));
			mRenderer.SetBooleanParam(8, prefs.getBoolean("red_car", true));
			mRenderer.SetBooleanParam(9, prefs.getBoolean("bus", false));
			mRenderer.SetBooleanParam(10, prefs.getBoolean("motorbike", false));
			mRenderer.SetBooleanParam(11, prefs.getBoolean("walker_1", false));
			mRenderer.SetBooleanParam(12, prefs.getBoolean("walker_2", false));
			mRenderer.SetParam(3, prefs.getString("rain", "0"));
			mRenderer.SetBooleanParam(13, prefs.getBoolean("plane", true));
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			mRenderer.onVisibilityChanged(visible);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
			mRenderer.onOffsetsChanged(xOffset, xStep);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			mRenderer.onTouchEvent(event);
		}
	}
}
