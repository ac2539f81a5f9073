package com.tapjoy;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Tapjoy ad-network SDK: logs the connect call (tag "Tapjoy"). */
public class Tapjoy {

	public static void connect(Context context, String sdkKey) {
		Log.i("Tapjoy", "connect " + context.getPackageName() + " " + sdkKey);
	}
}
