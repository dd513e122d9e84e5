// Stand-in for the banner view of the ad SDK (com.yandex.mobile.ads). There is no ad network
// here: loadAd reports a failed load to the listener.
package com.yandex.mobile.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdEventListener mListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBlockId(String blockId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdEventListener(AdEventListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		if (mListener != null) mListener.onAdFailedToLoad(new AdRequestError("no ad network"));
	}
}
