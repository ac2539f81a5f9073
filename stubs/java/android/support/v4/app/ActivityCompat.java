package android.support.v4.app;

import android.app.Activity;

/** Stand-in for support-v4's ActivityCompat: hands on to the framework's Activity.requestPermissions. */
public class ActivityCompat {

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// support-v4 does this only from API 23.
		activity.requestPermissions(permissions, requestCode);
	}
}
