package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for the AppsFlyer tracking SDK (its old static API): logs each call (tag "AppsFlyer"). */
public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";

	private static String sKey;

	public static void setAppsFlyerKey(String key) {
		sKey = key;
		Log.i(TAG, "setAppsFlyerKey " + key);
	}

	public static void sendTracking(Context context) {
		Log.i(TAG, "sendTracking " + context.getPackageName() + " key " + sKey);
	}

	/**
	 * Only logs; AppsFlyer's SDK sends the event.
	 */
	public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i(TAG, eventName + " " + eventValues);
	}
}
