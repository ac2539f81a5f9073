package net.metaps.sdk;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the Metaps ad-network SDK: logs the sendAction call (tag "Metaps"). */
public class Factory {

	public static void sendAction(Activity activity, String appId) {
		Log.i("Metaps", "sendAction " + appId + " in " + activity.getLocalClassName());
	}
}
