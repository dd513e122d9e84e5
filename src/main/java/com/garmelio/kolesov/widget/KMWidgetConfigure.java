/*
 * Configuration screen shown when a home-screen widget is added. It reads the widget id from the
 * launching intent, closes if there is none, and sets a canceled result so that leaving without
 * confirming reports failure to the host. It also loads a banner ad. The add button builds the
 * widget layout with KMWidgetProvider's settings click action, pushes it to the widget, and
 * returns OK with the id.
 */
package com.garmelio.kolesov.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garmelio.kolesov.plasticinetown.free.R;

public class KMWidgetConfigure extends Activity {
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume sets the result back to canceled, so only the add button path can report OK.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);	
		setResult(RESULT_CANCELED, resultValue);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configure_widget);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) 
		{
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		// Without a valid id there is no widget to configure, so the screen closes.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) 
		{
			finish();
		}	
		
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		
		setResult(RESULT_CANCELED, resultValue);
		
		AdView adView = (AdView) findViewById(R.id.ConfigureAds);
		adView.setVisibility(View.VISIBLE);
		adView.loadAd(new AdRequest.Builder().build());
		
        Button addWidgetButton = (Button)findViewById(R.id.AddWidgetButton);
        addWidgetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AddWidgetButton();
			}
		});		
	}
	
	private void AddWidgetButton()
	{
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_km);
		// Uses the same helper as the provider, so the button opens settings and is made visible.
		KMWidgetProvider.setClickAction(this, views, R.id.settingsButton);
		
		appWidgetManager.updateAppWidget(mAppWidgetId, views);
		
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // The result carries the widget id so the host knows which widget finished configuring.
        setResult(RESULT_OK, resultValue);
        finish();
	}
}
