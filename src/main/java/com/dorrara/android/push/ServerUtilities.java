package com.dorrara.android.push;

import android.content.Context;
import android.os.Bundle;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.Util;

/**
 * Calls to the SDK server about push.
 */
public class ServerUtilities {
	private static final String TAG = "dorrara";
	private static final String BIND_USER_URL = "push/bindUser";

	/**
	 * Binds the saved push registration id to the user of the access token. Blocking network
	 * call: run it off the main thread.
	 */
	public static void bindUser(Context context, String accessToken) {
		Bundle params = new Bundle();
		// There is no check for a missing id: bindUser is sent even when getRegisterId returns
		// null.
		params.putString("registration_id", DorraraPush.getRegisterId(context));
		params.putString("access_token", accessToken);
		// This is a GET with the query appended. The test looks for "/push/bindUser?", so
		// getBaseUrl ends with a slash.
		String result = Util.openUrl(DorraraBase.getBaseUrl() + BIND_USER_URL, Util.Method.get, params);
		Util.log(TAG, "ServerUtilities bindUser: " + result);
	}
}
