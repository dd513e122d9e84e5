/*
 * Runs the app end to end under Robolectric and prints what a user would see rather than asserting
 * it: the launcher's visible text and toast, the x positions of four actors over seven frames of
 * the live wallpaper, the current value of each settings entry, and the widget's configure screen,
 * its result and the widget's views. The wallpaper is bound as a non-preview engine through Host
 * and passed null for every GL argument, and its actors are read through dotted private-field
 * paths.
 */
package com.garmelio.kolesov.plasticinetown.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmelio.kolesov.widget.KMWidgetConfigure;
import com.garmelio.kolesov.widget.KMWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app with Robolectric as its Android host and prints what the user would see:
 * mvn -B -q test -Dtest=PlasticineTownExample
 */
@RunWith(RobolectricTestRunner.class)
public class PlasticineTownExample {

	@Test
	public void run() throws Exception {
		System.out.println("== Launcher screen");
		printViews(Robolectric.setupActivity(LWPLauncherActivity.class).findViewById(android.R.id.content));
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

		System.out.println("== Live wallpaper, portrait 1080x1920");
		// The engine is attached, made visible, given a surface and a 1080x1920 size, then set to
		// offset 0.5 of 0.25 steps, the middle of five home screens, before the first frame is
		// drawn.
		WallpaperService.Engine engine = Host.engine(Robolectric.setupService(PlasticineTown.class), false);
		PlasticineTownRenderer renderer = Host.get(engine, "mRenderer");
		engine.onVisibilityChanged(true);
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
		engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
		String[] actors = {"mRedCarAct", "mDeepBlueCarAct", "mTownObjects.mPlaneActor", "mClouds.mCloudActor1"};
		for (int frame = 0; frame <= 6; frame++) {
			renderer.onDrawFrame(null);
			StringBuilder line = new StringBuilder("frame " + frame + ":");
			for (String actor : actors)
				line.append(String.format(" %s x=%.2f", actor.replaceAll(".*\\.?m(.*)Act.*", "$1"), Host.<Actor>get(renderer, actor).GetTranslateX()));
			System.out.println(line);
			// The half-second pause lets the physics threads started with the surface move the
			// actors between printed frames.
			Thread.sleep(500);
		}
		// Hiding the engine stops the physics before the next screen is built.
		engine.onVisibilityChanged(false);

		System.out.println("== Settings screen");
		PreferenceScreen settings = Robolectric.setupActivity(PlasticineTownSettings.class).getPreferenceScreen();
		for (int i = 0; i < settings.getPreferenceCount(); i++) {
			Preference preference = settings.getPreference(i);
			// A list prints its chosen entry and a checkbox prints on or off; the cast assumes
			// every top-level preference that is not a list is a checkbox.
			System.out.println(preference.getTitle() + ": " + (preference instanceof ListPreference ? ((ListPreference) preference).getEntry()
					: ((CheckBoxPreference) preference).isChecked() ? "on" : "off"));
		}

		System.out.println("== Widget");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		// The shadow creates a widget from the provider and layout and returns its id, which the
		// configure intent then carries.
		int widgetId = widgets.createWidget(KMWidgetProvider.class, R.layout.widget_km);
		Intent placed = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		KMWidgetConfigure configure = Robolectric.buildActivity(KMWidgetConfigure.class, placed).setup().get();
		printViews(configure.findViewById(android.R.id.content));
		configure.findViewById(com.garmelio.kolesov.plasticinetown.free.R.id.AddWidgetButton).performClick();
		// After Add is pressed, prints whether the configure activity returned OK and which widget
		// id its result holds, -1 if none.
		System.out.println("result " + (shadowOf(configure).getResultCode() == Activity.RESULT_OK ? "OK" : "CANCELED")
				+ " for widget " + shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		printViews(widgets.getViewFor(widgetId));
	}

	/**
	 * Walks the tree depth first, skipping any view that is not visible together with its whole
	 * subtree, and prints each non-empty text in brackets.
	 */
	private static void printViews(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("[" + ((TextView) view).getText() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printViews(((ViewGroup) view).getChildAt(i));
	}
}
