/*
 * Exercises the live wallpaper's engine and renderer under Robolectric: settings in the default
 * shared preferences reach the scene at start and on each commit, physics runs only while visible,
 * the bus stops on its route, time of day tints layers and switches lights, touches tilt vehicles,
 * play sounds and switch lights, and the camera pans. start binds an engine through Host and feeds
 * it visibility, a surface size and offsets; tests then read private state with Host.get along
 * dotted field paths and judge colours by text in the fragment shaders. With a surface created,
 * the renderer's own threads move the scene and tests sleep; without one, tests call UpdatePhisics
 * themselves for exact step counts.
 */
package com.garmelio.kolesov.plasticinetown.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	/**
	 * Resource ids are appended to this prefix to tell which sound each media player was created
	 * for.
	 */
	private static final String SOUND = "android.resource://com.garmelio.kolesov.plasticinetown/";
	/**
	 * Colour factors the night tests look for in fragment shader source.
	 */
	private static final String NIGHT = "0.5, 0.5, 0.5";
	private SharedPreferences prefs;
	private WallpaperService.Engine engine;
	private PlasticineTownRenderer renderer;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Tests that already tore the engine down set it to null, so it is not destroyed twice.
		if (engine == null) return;
		engine.onVisibilityChanged(false);
		engine.onDestroy();
	}

	/**
	 * Binds the wallpaper and shows it; with a surface the physics threads run, without one the
	 * test ticks them itself.
	 */
	private void start(boolean preview, boolean surface) throws Exception {
		engine = Host.engine(Robolectric.setupService(PlasticineTown.class), preview);
		renderer = Host.get(engine, "mRenderer");
		engine.onVisibilityChanged(true);
		// onSurfaceCreated starts the physics threads; tests that skip it must tick the scene
		// themselves.
		if (surface) renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
		// An x offset of 0.5 with steps of 0.25 is the middle of five home screens, the position
		// tap assumes.
		engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
	}

	/**
	 * Each tick runs one physics update on the test thread.
	 */
	private void ticks(int n) {
		for (int i = 0; i < n; i++) renderer.UpdatePhisics();
	}

	/**
	 * A touch at scene point (x, y) of the portrait screen, the camera at 6.8 on the middle home
	 * screen.
	 */
	private void tap(float x, float y) {
		// 0.55 times the camera distance 6.8 gives 3.74, used as the half-height of the view in
		// scene units; the half-width is 3.74 × 1080/1920 ≈ 2.10, and y is flipped since screen y
		// grows downward, so (0, -0.25) lands at about (540, 1024).
		float reach = 0.55f * 6.8f;
		float screenX = (x / (reach * 1080f / 1920f) + 1f) / 2f * 1080f;
		float screenY = 1920f - (y / reach + 1f) / 2f * 1920f;
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, screenX, screenY, 0));
	}

	/**
	 * Returns the fragment shader source of the first quad Host.polygons finds under root.
	 */
	private static String fragment(Object root) {
		return Host.get(Host.polygons(root).get(0), "mFragmentShader");
	}

	@Test
	public void startDrawsEveryLayer() throws Exception {
		// Every optional vehicle, both walkers, rain and night are switched on so each listed
		// layer has something to draw.
		prefs.edit().putBoolean("orange_car", true).putBoolean("bus", true).putBoolean("motorbike", true).putBoolean("walker_1", true)
				.putBoolean("walker_2", true).putString("rain", "1").putString("time_of_day", "4").commit();
		start(false, true);
		// After the pause one frame is drawn, so Host.drawn can find a quad with a program and a
		// texture in each layer.
		Thread.sleep(1500);
		renderer.onDrawFrame(null);
		for (String layer : new String[] {"mSkyBackground", "mClouds", "mRain", "mVehicleOrangeCar", "mVehicleRedCar", "mVehicleDeepBlueCar",
				"mVehicleMoto", "mVehicleBus", "mTownObjects.mHouse", "mTownObjects.mNightWindowBlueHouseMiddle", "mTownObjects.mTownLight",
				"mTownObjects.mBush1", "mTownObjects.mTree1", "mTownObjects.mFence", "mTownObjects.mPlane", "mTownObjects.mHuman",
				"mTownObjects.mHuman2", "mTownObjects.mHumanAtBusStop"})
			assertTrue(layer, Host.drawn(Host.get(renderer, layer)));
	}

	/**
	 * Snapshot of six x positions, the rain drop's y, the red car body's y, its wheel's angle and
	 * the tree's angle; every one of them is expected to change while the scene runs.
	 */
	private float[] motion() {
		String[] alongX = {"mBusAct", "mMotoAct", "mRedCarAct", "mTownObjects.mPlaneActor", "mTownObjects.mHumanActor", "mClouds.mCloudActor1"};
		float[] state = new float[alongX.length + 4];
		for (int i = 0; i < alongX.length; i++) state[i] = Host.<Actor>get(renderer, alongX[i]).GetTranslateX();
		state[alongX.length] = Host.<Actor>get(renderer, "mRain.mRainPartActor1").GetTranslateY();
		state[alongX.length + 1] = Host.<Actor>get(renderer, "mVehicleRedCar.mVehicleBody1.mBodyAct").GetTranslateY();
		state[alongX.length + 2] = Host.<Actor>get(renderer, "mVehicleRedCar.mVehicleWeel1.mWeelAct").GetAngle();
		state[alongX.length + 3] = Host.<Actor>get(renderer, "mTownObjects.mTree1.mTreeActor").GetAngle();
		return state;
	}

	@Test
	public void physicsMovesTheSceneOnlyWhileVisible() throws Exception {
		prefs.edit().putBoolean("bus", true).putBoolean("motorbike", true).putBoolean("walker_2", true).putString("rain", "1").commit();
		start(false, true);
		float[] before = motion();
		Thread.sleep(1500);
		float[] moved = motion();
		// Each value must have moved within 1.5 seconds of running threads.
		for (int i = 0; i < before.length; i++) assertNotEquals("value " + i, before[i], moved[i], 0f);
		// The 100 ms pause lets an update already in progress finish before the snapshot that must
		// then stay fixed for 1.1 seconds.
		engine.onVisibilityChanged(false);
		Thread.sleep(100);
		float[] hidden = motion();
		Thread.sleep(1100);
		assertArrayEquals(hidden, motion(), 0f);
		// After destroying, both physics threads must end within 1.5 seconds each; engine is
		// nulled so the @After step does not destroy it again.
		tearDown();
		engine = null;
		for (String name : new String[] {"mUpdatePhisicsThread", "mUpdateWeatherPhisicsThread"}) {
			Thread thread = Host.get(renderer, name);
			thread.join(1500);
			assertFalse(name, thread.isAlive());
		}
	}

	@Test
	public void busStopsAtTheStopWhereTheManBoardsAndLeaves() throws Exception {
		prefs.edit().putBoolean("bus", true).commit();
		// Without a surface the test steps the bus itself, so its route steps can be waited on
		// exactly.
		start(false, false);
		Actor bus = Host.get(renderer, "mBusAct");
		Human man = Host.get(renderer, "mTownObjects.mHumanAtBusStop");
		Actor wheel = Host.get(renderer, "mVehicleBus.mVehicleWeel1.mWeelAct");
		while (bus.getNumOfStep() != 3) ticks(1);
		assertFalse(Host.<Boolean>get(man, "mVisible"));
		assertEquals(0f, bus.GetTranslateX(), 0.1f);
		float angle = wheel.GetAngle();
		ticks(100);
		assertEquals(angle, wheel.GetAngle(), 0f);
		while (bus.getNumOfStep() != 7) ticks(1);
		assertTrue(Host.<Boolean>get(man, "mVisible"));
	}

	@Test
	public void settingsReachTheSceneOnStartAndOnEveryChange() throws Exception {
		// Only walker_2 and rain are written, so the other values here are the defaults: no orange
		// car or bus, blue and red cars on, clouds and wind 5, volume 0.2, plane on, auto mode on.
		prefs.edit().putBoolean("walker_2", true).putString("rain", "2").commit();
		start(false, false);
		assertEquals(2, (int) Host.get(renderer, "mTownObjects.mHuman.mRain"));
		assertEquals(false, Host.get(renderer, "mPrefOrangeCar"));
		assertEquals(true, Host.get(renderer, "mPrefDeepBlueCar"));
		assertEquals(true, Host.get(renderer, "mPrefRedCar"));
		assertEquals(false, Host.get(renderer, "mPrefBus"));
		assertEquals(5, (int) Host.get(renderer, "mClouds.mCloudiness"));
		assertEquals(5, (int) Host.get(renderer, "mClouds.mWindspeed"));
		assertEquals(0.2f, Host.get(renderer, "mVehicleMoto.prefSoundsVolume"), 0f);
		assertEquals(true, Host.get(renderer, "mTownObjects.mPrefPlane"));
		assertEquals(true, Host.get(renderer, "mAutoMode"));

		// No restart follows this commit, so each new value must arrive through the change
		// listener; wind 13 shows up as 14 in the rain layer, volume 10 as 1.0, and a fixed time
		// of day turns auto mode off and puts a new constant into the sky shader.
		prefs.edit().putBoolean("bus", true).putString("clouds", "9").putString("wind", "13").putString("rain", "3").putString("sound_volume", "10")
				.putBoolean("sounds", true).putBoolean("plane", false).putString("time_of_day", "3").commit();
		assertEquals(true, Host.get(renderer, "mPrefBus"));
		assertEquals(9, (int) Host.get(renderer, "mClouds.mCloudiness"));
		assertEquals(14, (int) Host.get(renderer, "mRain.mWindspeed"));
		assertEquals(3, (int) Host.get(renderer, "mRain.mRain"));
		assertEquals(1f, Host.get(renderer, "mVehicleBus.prefSoundsVolume"), 0f);
		assertEquals(true, Host.get(renderer, "mVehicleMoto.mPrefSoundOnOff"));
		assertEquals(false, Host.get(renderer, "mTownObjects.mPrefPlane"));
		assertEquals(false, Host.get(renderer, "mAutoMode"));
		assertTrue(fragment(Host.get(renderer, "mSkyBackground")).contains("1.2680412371134"));
		// A later single change still reaches walker 1, and the rain level 3 set earlier also
		// reaches mHuman2.
		prefs.edit().putBoolean("walker_1", true).commit();
		assertEquals(true, Host.get(renderer, "mTownObjects.mPrefHuman1"));
		assertEquals(3, (int) Host.get(renderer, "mTownObjects.mHuman2.mRain"));
	}

	@Test
	public void settingsScreenShowsEverySettingAndSavesItForTheWallpaper() throws Exception {
		// The engine starts first so the renderer is listening; values set through the preference
		// widgets are saved and reach the renderer at once.
		start(false, false);
		PlasticineTownSettings settings = Robolectric.setupActivity(PlasticineTownSettings.class);
		for (String key : new String[] {"weather_mode", "time_of_day", "rain", "clouds", "wind", "sound_volume", "sounds", "orange_car", "blue_car",
				"red_car", "bus", "motorbike", "walker_1", "walker_2", "plane"})
			assertNotNull(key, settings.findPreference(key));
		((ListPreference) settings.findPreference("clouds")).setValue("2");
		((CheckBoxPreference) settings.findPreference("bus")).setChecked(true);
		assertEquals("2", prefs.getString("clouds", null));
		assertEquals(2, (int) Host.get(renderer, "mClouds.mCloudiness"));
		assertEquals(true, Host.get(renderer, "mPrefBus"));
	}

	@Test
	public void randomWeatherIsRolledAtEverySurfaceCreationAndHandSetWeatherIsKept() throws Exception {
		// A hand-set cloudiness survives a second surface creation.
		prefs.edit().putString("clouds", "2").commit();
		start(false, true);
		renderer.onSurfaceCreated(null, null);
		assertEquals(2, (int) Host.get(renderer, "mClouds.mCloudiness"));

		// Switching to random weather does not reroll by itself; each surface creation rolls, and
		// 20 rolls are expected to give more than one value.
		prefs.edit().putString("weather_mode", "1").putString("clouds", "7").commit();
		assertEquals(2, (int) Host.get(renderer, "mClouds.mCloudiness"));
		Set<Integer> rolled = new HashSet<Integer>();
		for (int i = 0; i < 20; i++) {
			renderer.onSurfaceCreated(null, null);
			rolled.add((Integer) Host.get(renderer, "mClouds.mCloudiness"));
		}
		assertTrue(rolled.size() > 1);
	}

	@Test
	public void timeOfDayByHandAndByTheClockChangesTheScene() throws Exception {
		// At time of day 4 the layers carry the night factor, the sky a darker one, and the
		// window, lamp and plane lights are on; time 2 removes all of these.
		prefs.edit().putString("time_of_day", "4").commit();
		start(false, true);
		for (String layer : new String[] {"mTownObjects.mBush1", "mTownObjects.mHouse", "mClouds", "mRain", "mVehicleRedCar"})
			assertTrue(layer, fragment(Host.get(renderer, layer)).contains(NIGHT));
		assertTrue(fragment(Host.get(renderer, "mSkyBackground")).contains("0.4, 0.4, 0.4"));
		assertEquals(true, Host.get(renderer, "mTownObjects.mNightWindowRedHouseLeft1.turnedOnOf"));
		assertEquals(true, Host.get(renderer, "mTownObjects.mTownLight2.turnedOnOf"));
		assertEquals(true, Host.get(renderer, "mTownObjects.mPlane.mNightLights"));

		prefs.edit().putString("time_of_day", "2").commit();
		for (String layer : new String[] {"mTownObjects.mBush1", "mClouds", "mRain", "mVehicleRedCar", "mSkyBackground"})
			assertFalse(layer, fragment(Host.get(renderer, layer)).contains(NIGHT) || fragment(Host.get(renderer, layer)).contains("0.4, 0.4"));
		assertEquals(false, Host.get(renderer, "mTownObjects.mNightWindowRedHouseLeft1.turnedOnOf"));
		assertEquals(false, Host.get(renderer, "mTownObjects.mTownLight2.turnedOnOf"));
		assertEquals(false, Host.get(renderer, "mTownObjects.mPlane.mNightLights"));

		prefs.edit().putString("time_of_day", "0").commit();
		// Time 0 follows the clock on the next update: hours before 6 or from 21 give 4, before 10
		// give 1, before 18 give 2, otherwise 3, so 7 maps to 1 and 20 to 3.
		renderer.UpdatePhisics();
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int period = hour < 6 || hour >= 21 ? 4 : hour < 10 ? 1 : hour < 18 ? 2 : 3;
		assertEquals(period, (int) Host.get(renderer, "mLastTimeOfday"));
		assertEquals(period, (int) Host.get(renderer, "mSkyBackground.mTimeOfDay"));
		assertEquals(period == 4, fragment(Host.get(renderer, "mTownObjects.mBush1")).contains(NIGHT));
	}

	@Test
	public void touchTiltsTheMotorbikeAndSoundsTheVehiclesOnlyWithSoundsOn() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		Application app = RuntimeEnvironment.getApplication();
		// Each sound gets 300 ms media info so its player can prepare, and the listener records
		// players in the order they are created.
		for (String id : new String[] {"2131492865", "2131492866", "2131492867", "2131492868"})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(SOUND + id)), new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		prefs.edit().putBoolean("motorbike", true).putBoolean("bus", true).commit();
		start(false, false);
		Actor moto = Host.get(renderer, "mMotoAct");
		Actor car = Host.get(renderer, "mRedCarAct");
		while (Math.abs(moto.GetTranslateX()) > 1f) ticks(1);
		tap(car.GetTranslateX(), car.GetTranslateY() + 1f);
		tap(moto.GetTranslateX(), moto.GetTranslateY() + 1f);
		// With sounds off the tap still starts the motorbike's action but creates no player; over
		// 400 ticks it tilts down to -45, comes back to 0 and the action ends.
		assertTrue(moto.WaitForActionEnd());
		assertTrue(players.isEmpty());
		float lowest = 0;
		for (int i = 0; i < 400; i++) {
			ticks(1);
			lowest = Math.min(lowest, moto.GetRotateAngle());
		}
		assertEquals(-45f, lowest, 0f);
		assertEquals(0f, moto.GetRotateAngle(), 0f);
		assertFalse(moto.WaitForActionEnd());

		// With sounds on, three taps create three players, each matched by its resource id, and
		// the bus's player is started.
		prefs.edit().putBoolean("sounds", true).commit();
		tap(moto.GetTranslateX(), moto.GetTranslateY() + 1f);
		tap(car.GetTranslateX(), car.GetTranslateY() + 1f);
		Actor bus = Host.get(renderer, "mBusAct");
		while (Math.abs(bus.GetTranslateX()) > 1f) ticks(1);
		tap(bus.GetTranslateX(), bus.GetTranslateY() + 1f);
		ShadowLooper.idleMainLooper();
		assertEquals(3, players.size());
		assertEquals(DataSource.toDataSource(app, Uri.parse(SOUND + "2131492867")), players.get(0).getDataSource());
		assertEquals(DataSource.toDataSource(app, Uri.parse(SOUND + "2131492865")), players.get(1).getDataSource());
		assertEquals(DataSource.toDataSource(app, Uri.parse(SOUND + "2131492868")), players.get(2).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(2).getState());
	}

	@Test
	public void aTapSwitchesTheLampOrWindowUnderItOnceIn1500Ms() throws Exception {
		prefs.edit().putString("time_of_day", "2").commit();
		start(false, false);
		// Two seconds on the Robolectric clock open the 1500 ms gate; the taps then switch on the
		// lamp and the window under them but not the other lamp.
		SystemClock.sleep(2000);
		tap(0f, -0.25f);
		tap(1.81f, 0.3f);
		assertEquals(true, Host.get(renderer, "mTownObjects.mTownLight.turnedOnOf"));
		assertEquals(true, Host.get(renderer, "mTownObjects.mNightWindowBlueHouseMiddle2.turnedOnOf"));
		assertEquals(false, Host.get(renderer, "mTownObjects.mTownLight2.turnedOnOf"));
		// A second tap on the lamp within 1500 ms is ignored; after 1600 ms the next tap switches
		// it off.
		tap(0f, -0.25f);
		assertEquals(true, Host.get(renderer, "mTownObjects.mTownLight.turnedOnOf"));
		SystemClock.sleep(1600);
		tap(0f, -0.25f);
		assertEquals(false, Host.get(renderer, "mTownObjects.mTownLight.turnedOnOf"));
	}

	@Test
	public void swipePansTheCameraOnlyInPortraitOutsidePreview() throws Exception {
		// In portrait, outside preview, offset 1 moves the view matrix's x translation, element
		// 12, to -3.25; in landscape offset 0 leaves it at 0.
		start(false, true);
		engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
		renderer.onDrawFrame(null);
		assertEquals(-3.25f, Host.<float[]>get(renderer, "viewMatrix")[12], 1e-4f);
		renderer.onSurfaceChanged(null, 1920, 1080);
		engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		renderer.onDrawFrame(null);
		assertEquals(0f, Host.<float[]>get(renderer, "viewMatrix")[12], 1e-4f);

		// The engine is rebuilt as a preview, where offset 1 leaves the camera at 0.
		tearDown();
		start(true, true);
		engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
		renderer.onDrawFrame(null);
		assertEquals(0f, Host.<float[]>get(renderer, "viewMatrix")[12], 1e-4f);
	}
}
