/*
 * Drives the launcher activity under Robolectric and checks what it starts, shows and logs: the
 * live-wallpaper picker on first start, a chooser when the picker cannot resolve, the OK button
 * once this wallpaper is set, the page each button opens, a featured-app block loaded over HTTP, a
 * locale-gated banner and a one-time reminder alarm. Started intents are popped from the shadow
 * application's queue in order, and analytics events are found by scanning the log under their
 * tag. Most tests launch through launchAgain so that the first-start path does not queue the
 * picker ahead of the intents the test triggers.
 */
package com.garmelio.kolesov.plasticinetown.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Records the first start as already done before launching; the later tests rely on this so
	 * that the first intent they pop is the one their click started, not the picker.
	 */
	private LWPLauncherActivity launchAgain() {
		app.getSharedPreferences("PlasticineTownSettingsFreeLWPLauncher", 0).edit().putBoolean("FirstStart", true).commit();
		return Robolectric.setupActivity(LWPLauncherActivity.class);
	}

	/**
	 * Removes and returns the oldest intent started through the application that has not yet been
	 * read, or null when none is left.
	 */
	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Scans every message logged under the analytics tag for an exact match; the event text must
	 * agree with the launcher's to the character.
	 */
	private boolean reported(String event) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YandexMetrica"))
			if (item.msg.equals(event)) return true;
		return false;
	}

	@Test
	public void firstLaunchOpensThePickerOnThisWallpaperOnceAndTheButtonDoesAgain() {
		// Default preferences mean first start, so creating the activity alone opens the picker
		// aimed at this wallpaper's service and shows the set-wallpaper toast.
		LWPLauncherActivity launcher = Robolectric.setupActivity(LWPLauncherActivity.class);
		Intent picker = next();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
		assertEquals(new ComponentName(app, PlasticineTown.class), picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		assertEquals(app.getString(R.string.lwp_launcher_pressset), ShadowToast.getTextOfLatestToast());
		assertEquals("Set wallpaper", ((Button) launcher.findViewById(R.id.buttonSetLWP)).getText().toString());
		assertTrue(reported("Launcher Setup pressed"));

		// A second launch finds the first start recorded and starts nothing, yet the button still
		// opens the picker on demand.
		Robolectric.setupActivity(LWPLauncherActivity.class);
		assertNull(next());
		launcher.findViewById(R.id.buttonSetLWP).performClick();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, next().getAction());
	}

	@Test
	public void withoutThePickerOrAStoreTheChooserOpensWithTheCustomToastAndRateUsOpensNothing() {
		// With activity checking on, an intent with no registered handler cannot be started, so
		// the picker and the store fail and only the chooser registered just below resolves.
		shadowOf(app).checkActivities(true);
		ResolveInfo chooser = new ResolveInfo();
		chooser.activityInfo = new android.content.pm.ActivityInfo();
		chooser.activityInfo.packageName = "android";
		chooser.activityInfo.name = "Chooser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), chooser);
		LWPLauncherActivity launcher = Robolectric.setupActivity(LWPLauncherActivity.class);
		// The chooser is started for a result, so it is read from the activity's own shadow
		// instead of the application queue.
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(launcher).getNextStartedActivityForResult().intent.getAction());
		// The custom toast carries its text in a view with id text rather than as plain toast
		// text.
		TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
		assertEquals("Choose from the list: Plasticine Town", text.getText().toString());
		// Rate us has no store to open here, but the press is still reported.
		launcher.findViewById(R.id.buttonRateUs).performClick();
		assertTrue(reported("Launcher Rate us pressed"));
	}

	@Test
	public void whenThisWallpaperIsSetTheButtonSaysOkAndCloses() throws Exception {
		// Setting the component needs this permission; once this wallpaper is the current one, the
		// launcher labels its button OK instead of offering to set it.
		shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
		WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, PlasticineTown.class));
		LWPLauncherActivity launcher = launchAgain();
		Button button = launcher.findViewById(R.id.buttonSetLWP);
		assertEquals("OK", button.getText().toString());
		assertFalse(launcher.isFinishing());
		// OK only finishes the activity, starting nothing.
		button.performClick();
		assertTrue(launcher.isFinishing());
		assertNull(next());
		assertTrue(reported("Launcher OK pressed"));
	}

	@Test
	public void everyButtonOpensItsPageAndReportsIt() {
		LWPLauncherActivity launcher = launchAgain();
		// Each row holds a view id, the data string its click must open (null when it opens the
		// settings activity instead) and the event it must log.
		Object[][] buttons = {
				{R.id.buttonSettings, null, "Launcher Settings pressed"},
				{R.id.buttonBuyFull, "http://apps.example/lwp/com.garmelio.kolesov.plasticinetown.launcher.html", "Buy full pressed {\"Source\":\"LauncherActivity\"}"},
				{R.id.ButtonShareGooglePlus, "https://community.example/share?url=http%3A%2F%2Flinks.example%2Fapp", "Launcher Share:GP pressed"},
				{R.id.buttonShareFacebook, "https://social.example/sharer?u=http%3A%2F%2Flinks.example%2Fapp", "Launcher Share:FB pressed"},
				{R.id.buttonShareTwitter, "https://microblog.example/share?url=http%3A%2F%2Flinks.example%2Fapp", "Launcher Share:TR pressed"},
				{R.id.buttonRateUs, "market://details?id=com.garmelio.kolesov.plasticinetown", "Launcher Rate us pressed"},
				{R.id.buttonMoreApps, "http://links.example/more-apps", "Launcher More Apps"},
				{R.id.imageButtonFollowGPlus, "https://community.example/wallpapers", "Launcher Follow:GP pressed"},
				{R.id.imageButtonFollowFB, "https://social.example/wallpapers", "Launcher Follow:FB pressed"},
				{R.id.imageButtonFollowTwitter, "https://microblog.example/wallpapers", "Launcher Follow:Tr pressed"},
				{R.id.PlayPadPromoButton, "http://links.example/playpad", "Launcher Get:ClayBee pressed"}};
		for (Object[] button : buttons) {
			launcher.findViewById((Integer) button[0]).performClick();
			Intent opened = next();
			if (button[1] == null) assertEquals(PlasticineTownSettings.class.getName(), opened.getComponent().getClassName());
			else assertEquals(button[1], opened.getDataString());
			assertTrue((String) button[2], reported((String) button[2]));
		}
		// The show-activity event is logged when the launcher is created.
		assertTrue(reported("Launcher Show activity"));

		// Sharing with friends wraps an ACTION_SEND intent with the link as its text inside a
		// system chooser.
		launcher.findViewById(R.id.buttonShareWithFriends).performClick();
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("http://links.example/app", share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(reported("Launcher Share:Friends pressed"));
	}

	/**
	 * Polls up to tries times, 50 ms apart, running queued main-looper tasks each time so a
	 * background load can post its result; returns the block whether or not it became visible.
	 */
	private static View waitFor(LWPLauncherActivity launcher, int tries) throws InterruptedException {
		View block = launcher.findViewById(R.id.FeaturedApps);
		for (int i = 0; i < tries && block.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return block;
	}

	@Test
	public void theFeaturedAppComesFromThePromoServerOrStaysHidden() throws Exception {
		// With no server listening the load fails, and the block stays GONE through 20 polls,
		// about one second.
		assertEquals(View.GONE, waitFor(launchAgain(), 20).getVisibility());

		// Serves each request from the file under stubs/promo-server that matches the request
		// path; the fixed port must be free, and the visible block below shows the launcher
		// reaches it.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		server.createContext("/", exchange -> {
			byte[] body = Files.readAllBytes(new File("stubs/promo-server" + exchange.getRequestURI().getPath()).toPath());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			LWPLauncherActivity launcher = launchAgain();
			assertEquals(View.VISIBLE, waitFor(launcher, 100).getVisibility());
			assertEquals("Sample Garden Wallpaper", ((TextView) launcher.findViewById(R.id.featuredApp1Name)).getText().toString());
			// The first featured app opens its store page; after activity checking is turned on,
			// the same click finds no handler and starts nothing.
			launcher.findViewById(R.id.API14_10).performClick();
			assertEquals("market://details?id=com.example.gardenwallpaper", next().getDataString());
			shadowOf(app).checkActivities(true);
			launcher.findViewById(R.id.API14_10).performClick();
			assertNull(next());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void theBannerLoadsOnlyForRussian() {
		// The default locale is JVM-wide, so it is saved here and restored in finally, or it would
		// leak into later tests.
		Locale locale = Locale.getDefault();
		try {
			launchAgain();
			// In the default locale nothing is logged under KM; in Russian the banner requests an
			// ad, and its error is the first KM entry.
			assertTrue(ShadowLog.getLogsForTag("KM").isEmpty());
			Locale.setDefault(new Locale("ru"));
			launchAgain();
			assertEquals("AdRequestError: no ad network", ShadowLog.getLogsForTag("KM").get(0).msg);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void twoHoursAfterTheFirstLaunchOneReminderOpensTheLauncher() throws Exception {
		// The first launch stores its time under FirstLaunch and schedules the reminder 7,200,000
		// ms, that is two hours, later.
		launchAgain();
		long firstLaunch = app.getSharedPreferences("KMpromo", 0).getLong("FirstLaunch", 0);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(firstLaunch + 7200000L, alarm.triggerAtTime);
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// Firing the alarm and running the looper posts one notification whose content intent
		// opens the launcher.
		alarms.fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		assertEquals(1, shadowOf(notifications).size());
		Intent opens = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(LWPLauncherActivity.class.getName(), opens.getComponent().getClassName());

		// Sending the same operation again posts nothing, and a later launch neither schedules
		// another alarm nor moves the first-launch time, so the reminder comes once.
		notifications.cancelAll();
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		assertEquals(0, shadowOf(notifications).size());
		launchAgain();
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(firstLaunch, app.getSharedPreferences("KMpromo", 0).getLong("FirstLaunch", 0));
	}
}
