// Stand-in for the banner sizes of the ad SDK (com.yandex.mobile.ads).
package com.yandex.mobile.ads;

public final class AdSize {
	public static final AdSize BANNER_320x50 = new AdSize();

	private AdSize() {
	}
}
