package com.garmelio.kolesov.plasticinetown.free;

import android.app.Application;

import java.util.Locale;

public class KMApplication extends Application {

	/**
	 * True when the device's language is Russian.
	 */
	public boolean isRU() {
		return "ru".equals(Locale.getDefault().getLanguage());
	}
}
