// Stand-in for the analytics SDK (com.yandex.android:mobmetricalib), which refuses every call
// until it is activated with the maker's API key and reports to a server that can't be reached
// here. It keeps what is reported in the log, under the tag "YandexMetrica".
package com.yandex.metrica;

import android.app.Activity;
import android.util.Log;

public final class YandexMetrica {
	private static final String TAG = "YandexMetrica";

	private YandexMetrica() {
	}

	public static void reportEvent(String eventName) {
		Log.i(TAG, eventName);
	}

	public static void reportEvent(String eventName, String jsonAttributes) {
		Log.i(TAG, eventName + " " + jsonAttributes);
	}

	public static void pauseSession(Activity activity) {
		Log.i(TAG, "pause " + activity.getClass().getSimpleName());
	}

	public static void resumeSession(Activity activity) {
		Log.i(TAG, "resume " + activity.getClass().getSimpleName());
	}
}
