package com.dorrara.android.push;

import android.content.Context;

/**
 * The SDK's push registration.
 */
public class DorraraPush {

	// The app saves its GCM registration id in its activity's preferences (MainActivity's
	// getGCMPreferences).
	private static final String PUSH_SHAREDPREF_KEY = "MainActivity";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	/**
	 * The saved push registration id, or null when the device has none.
	 */
	public static String getRegisterId(Context context) {
		// This reads only this preferences file and key. An id saved anywhere else gives null.
		return context.getSharedPreferences(PUSH_SHAREDPREF_KEY, Context.MODE_PRIVATE)
				.getString(KEY_REGISTRATION_ID, null);
	}
}
