package com.airpush.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Airpush ad client, which is not rebuilt here: it only logs that it was started
 * and shows no ads.
 */
public class Airpush {

	public Airpush(Context context, String appId, String apiKey, boolean testMode,
			boolean first, boolean second) {
		Log.d("Airpush", "ad client stand-in started for " + appId);
	}
}
