// Stand-in for an ad request of the ad SDK (com.yandex.mobile.ads).
package com.yandex.mobile.ads;

public final class AdRequest {

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
