// Stand-in for the load error of the ad SDK (com.yandex.mobile.ads).
package com.yandex.mobile.ads;

public final class AdRequestError {
	private final String mDescription;

	public AdRequestError(String description) {
		mDescription = description;
	}

	@Override
	public String toString() {
		return "AdRequestError: " + mDescription;
	}
}
