// Stand-in for the banner listener of the ad SDK (com.yandex.mobile.ads).
package com.yandex.mobile.ads;

public interface AdEventListener {
	void onAdLoaded();

	void onAdFailedToLoad(AdRequestError error);

	class SimpleAdEventListener implements AdEventListener {
		public void onAdLoaded() {
		}

		public void onAdFailedToLoad(AdRequestError error) {
		}
	}
}
