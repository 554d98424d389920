package com.inmobi.androidsdk;

/** Stand-in for the InMobi ad request, which is not rebuilt here: it only holds its test mode. */
public class IMAdRequest {

	private boolean mTestMode;

	public void setTestMode(boolean testMode) {
		mTestMode = testMode;
	}
}
