/*
 * Robolectric tests of the widget configure screen and provider. setUp takes the application and a
 * shadow of the AppWidgetManager, and the tests create widgets through that shadow with the
 * widget_km layout. Some tests open KMWidgetConfigure with a configure intent, then click Add or
 * press back, and check the finish state, result code and returned widget id. Each widget's
 * settings button must start PlasticineTownSettings.
 */
package com.garmelio.kolesov.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.garmelio.kolesov.plasticinetown.free.PlasticineTownSettings;
import com.garmelio.kolesov.plasticinetown.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private Application app;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	/**
	 * getNextStartedActivity takes the oldest queued start from the application's shadow. Each
	 * call therefore checks the start caused by its own click only if no earlier start is still
	 * queued.
	 */
	private void assertButtonOpensSettings(int widgetId) {
		widgets.getViewFor(widgetId).findViewById(R.id.settingsButton).performClick();
		assertEquals(PlasticineTownSettings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A null id leaves out the extra, which the last test uses to check that the screen finishes
	 * at once; setup() drives the activity through create to resume.
	 */
	private ActivityController<KMWidgetConfigure> configure(Integer widgetId) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		if (widgetId != null) intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return Robolectric.buildActivity(KMWidgetConfigure.class, intent).setup();
	}

	@Test
	public void addPushesTheWidgetAndReturnsOkWithItsId() {
		// A second widget is placed while the first is on the home screen.
		int[] ids = widgets.createWidgets(KMWidgetProvider.class, R.layout.widget_km, 2);
		// The second of two ids is configured, so checking ids[0] afterwards confirms the first
		// widget's button still opens the settings.
		int widgetId = ids[1];
		KMWidgetConfigure screen = configure(widgetId).get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ConfigureAds).getVisibility());
		screen.findViewById(R.id.AddWidgetButton).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The default of -1 makes a missing extra fail instead of matching.
		assertEquals(widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertButtonOpensSettings(widgetId);
		assertButtonOpensSettings(ids[0]);
	}

	@Test
	public void leavingWithoutAddCancelsAndNoIdJustFinishes() {
		int widgetId = widgets.createWidget(KMWidgetProvider.class, R.layout.widget_km);
		ActivityController<KMWidgetConfigure> screen = configure(widgetId);
		// Pause then resume comes before back, so the cancelled result and id must survive that
		// round trip.
		screen.pause().resume();
		screen.get().onBackPressed();
		assertTrue(screen.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
		assertEquals(widgetId, shadowOf(screen.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		assertTrue(configure(null).get().isFinishing());
	}

	@Test
	public void onUpdateWiresEveryWidgetsButtonToTheSettings() {
		int[] ids = widgets.createWidgets(KMWidgetProvider.class, R.layout.widget_km, 2);
		for (int id : ids) assertButtonOpensSettings(id);
	}
}
