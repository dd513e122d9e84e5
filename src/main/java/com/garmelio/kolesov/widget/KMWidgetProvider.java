/*
 * Gives each home-screen widget a layout whose settings button opens PlasticineTownSettings.
 * onUpdate does this for every id the host passes. setClickAction does it for a single RemoteViews
 * and also makes the button visible; the configure screen uses it before the widget's first
 * update. onDeleted is empty, and onDisabled only calls the superclass.
 */
package com.garmelio.kolesov.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.garmelio.kolesov.plasticinetown.free.PlasticineTownSettings;
import com.garmelio.kolesov.plasticinetown.free.R;

public class KMWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		// An empty id array runs no iterations and updates nothing.
		final int N = appWidgetIds.length;

		for (int i = 0; i < N; i++) {
			Intent mainIntent = new Intent(context, PlasticineTownSettings.class);
			// Request code 0 and the same intent are used for every widget, so they all share one
			// PendingIntent; FLAG_UPDATE_CURRENT keeps it valid for the widgets set up before.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context, 0, mainIntent, 
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_km);
			
			views.setOnClickPendingIntent(R.id.settingsButton, pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}
	}	

	public static void setClickAction(Context context, RemoteViews view, int btnId)
	{
		// Visibility is set only on this path; in onUpdate the layout's own visibility applies.
		view.setViewVisibility(btnId, View.VISIBLE);
		
		Intent mainIntent = new Intent(context, PlasticineTownSettings.class);
		
		// Same request code and intent as onUpdate, so both paths resolve to one shared
		// PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, 0, mainIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		view.setOnClickPendingIntent(btnId, pendingIntent);
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}
	
}
