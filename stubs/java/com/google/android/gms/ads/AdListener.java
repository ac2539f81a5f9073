package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener: the ad's events, each empty by default. */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
