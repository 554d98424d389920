package com.inmobi.androidsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the InMobi ad banner, which is not rebuilt here: an empty view that holds its
 * request and loads no ad.
 */
public class IMAdView extends View {

	private IMAdRequest mRequest;

	public IMAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIMAdRequest(IMAdRequest request) {
		mRequest = request;
	}

	public void loadNewAd() {
	}
}
