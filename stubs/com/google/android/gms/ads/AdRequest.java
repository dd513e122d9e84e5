// Stand-in for an ad request of the Google ads SDK (com.google.android.gms.ads).
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
