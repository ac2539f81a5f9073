package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd: loadAd reports onAdLoaded on the main thread
 * (or onAdFailedToLoad with ERROR_CODE_NO_FILL when a test asked for no fill); show reports the
 * ad opened, then closed.
 */
public class InterstitialAd {
	private static boolean sNoFill = false;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mAdUnitId;
	private AdListener mAdListener = new AdListener() {};
	private boolean mLoaded = false;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	/** For tests only: makes every following loadAd fail with no fill (true) or load (false). */
	public static void setNoFillForTest(boolean noFill) {
		sNoFill = noFill;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		final boolean noFill = sNoFill;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (noFill) {
					mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				} else {
					mLoaded = true;
					mAdListener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (!mLoaded) {
			return;
		}
		mLoaded = false;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mAdListener.onAdOpened();
				mAdListener.onAdClosed();
			}
		});
	}
}
