package com.garmelio.kolesov.lwp.promoutils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmelio.kolesov.plasticinetown.free.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Loads the featured apps from the promo server at the featured_apps_url string: a JSON list of
 * {"name", "id" (the store id), "icon" (relative to the list)}. When nothing answers the list is
 * empty.
 */
public class KM_FeaturedAppsLoadHelper {

	public interface AppDetailsDoneListener {
		void onAppDetailsDoneEvent();
	}

	private final Context mContext;
	private AppDetailsDoneListener mListener;
	private final ArrayList<Bundle> mApps = new ArrayList<Bundle>();

	public KM_FeaturedAppsLoadHelper(Context context) {
		mContext = context;
	}

	public void setAppDetailsDoneListener(AppDetailsDoneListener listener) {
		mListener = listener;
	}

	/**
	 * Loads the list off the UI thread, then tells the listener on the UI thread.
	 */
	public void getFeaturedAppsList() {
		final String listUrl = mContext.getString(R.string.featured_apps_url);
		final Handler uiHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final ArrayList<Bundle> apps = loadFeaturedApps(listUrl);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						mApps.clear();
						mApps.addAll(apps);
						if (mListener != null) mListener.onAppDetailsDoneEvent();
					}
				});
			}
		}.start();
	}

	private static ArrayList<Bundle> loadFeaturedApps(String listUrl) {
		ArrayList<Bundle> apps = new ArrayList<Bundle>();
		try {
			URL list = new URL(listUrl);
			InputStream in = list.openStream();
			JSONArray items = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				Bundle app = new Bundle();
				app.putString("name", item.getString("name"));
				app.putString("id", item.getString("id"));
				InputStream icon = new URL(list, item.getString("icon")).openStream();
				app.putParcelable("icon", BitmapFactory.decodeStream(icon));
				icon.close();
				apps.add(app);
			}
		} catch (IOException | JSONException e) {
			Log.w("KM_FeaturedApps", "No featured apps: " + e);
			apps.clear();
		}
		return apps;
	}

	public int getNumOfFeaturedApps() {
		return mApps.size();
	}

	public Bundle getFeaturedApp(int index) {
		return mApps.get(index);
	}

	/**
	 * Shows the app's icon and name; a tap on the layout opens its store page, if a store is there.
	 */
	public void updateFeaturedApp(Bundle app, ImageView icon, TextView name, View layout) {
		icon.setImageBitmap((Bitmap) app.getParcelable("icon"));
		name.setText(app.getString("name"));
		final Uri page = Uri.parse("market://details?id=" + app.getString("id"));
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, page));
				} catch (ActivityNotFoundException e) {
				}
			}
		});
	}
}
