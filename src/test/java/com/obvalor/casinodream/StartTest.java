/*
 * Starts the app twice and counts what each start did. The expected push id comes from calling
 * register with the sender id, and must match both the id sent to Unity and the stored
 * registration_id. Between starts only the in-memory regId is cleared, leaving the stored id and
 * the device-info flag in place.
 */
package com.obvalor.casinodream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.server.StandInServer;
import standin.start.StartApp;

/** The start registers for push once, hands the id to Unity, and sends the device info once. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void reset() {
		MainActivity.regId = null;
		MainActivity.szDeviceIdbySerial = null;
	}

	@Test
	public void startRegistersPushIdOnceAndSendsDeviceInfoOnce() throws Exception {
		MainActivity a = StartApp.start();
		Application app = RuntimeEnvironment.getApplication();
		String id = GoogleCloudMessaging.getInstance(app).register("YOUR_GCM_SENDER_ID");
		String sent = "AndroidManager.didNotificationID(" + id + ")";
		assertEquals(1, Collections.frequency(StartApp.unityMessages(), sent));
		SharedPreferences gcm = app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
		assertEquals(id, gcm.getString("registration_id", null));
		assertTrue(app.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).getBoolean("deviceInfoSend", false));
		// count matches by prefix, so only the start of the body, up to the device UUID and its &,
		// has to match.
		String post = "POST devinfo.example /api/etc/casinodeviceinfoset.asp body=phoneUUID=" + a.GetDeviceUUIDbySerial() + "&";

		MainActivity.regId = null;
		StartApp.start();
		assertEquals(2, Collections.frequency(StartApp.unityMessages(), sent));
		assertEquals(id, gcm.getString("registration_id", null));
		// One "Saving regId" log over both starts, so the second start did not save the id again.
		assertEquals(1, count(ShadowLog.getLogsForTag(MainActivity.TAG), "Saving regId"));
		assertEquals(1, count(StandInServer.requests(), post));
	}

	private static int count(Iterable<?> items, String start) {
		int n = 0;
		for (Object o : items)
			n += (o instanceof ShadowLog.LogItem ? ((ShadowLog.LogItem) o).msg : (String) o).startsWith(start) ? 1 : 0;
		return n;
	}
}
