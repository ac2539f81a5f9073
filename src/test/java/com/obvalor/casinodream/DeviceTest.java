/*
 * Checks the device facts MainActivity reports to Unity (UUIDs, country, versions, model, RAM,
 * connectivity), plus the phone-state permission flow and the stored push setting. The start
 * method clears the two static device id caches before starting the activity, so each test
 * computes them afresh. The tests clear szDeviceIdbySerial again whenever they need it recomputed.
 */
package com.obvalor.casinodream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.start.StartApp;

/** Device facts, phone-state permission, push setting. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	/**
	 * The only permission these tests request or grant.
	 */
	private static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};
	private MainActivity a;
	private Application app;

	@Before
	public void start() {
		MainActivity.szDeviceId = "";
		MainActivity.szDeviceIdbySerial = null;
		a = StartApp.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void deviceFactsFromTheDevice() {
		shadowOf(app).grantPermissions(PHONE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("35693803564380");
		shadowOf(tm).setSimSerialNumber("8982");
		android.content.ContentResolver cr = app.getContentResolver();
		String androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
		// Expected GetDeviceUUID: the high 64 bits are the ANDROID_ID hash, the low 64 bits the
		// device id hash shifted left 32 and ORed with the SIM serial hash.
		long low = ((long) "35693803564380".hashCode() << 32) | "8982".hashCode();
		assertEquals(new UUID(androidId.hashCode(), low).toString(), a.GetDeviceUUID());

		// With its cache cleared, the serial-based id comes out the same for the same ANDROID_ID
		// and differs once ANDROID_ID changes.
		String serialId = a.GetDeviceUUIDbySerial();
		MainActivity.szDeviceIdbySerial = null;
		assertEquals(serialId, a.GetDeviceUUIDbySerial());
		Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, androidId + "0");
		MainActivity.szDeviceIdbySerial = null;
		assertNotEquals(serialId, a.GetDeviceUUIDbySerial());

		// The country JSON follows the locale qualifier: de-DE gives display_country Deutschland,
		// country DE and language de.
		RuntimeEnvironment.setQualifiers("de-rDE");
		assertEquals("{\"display_country\":\"Deutschland\",\"country\":\"DE\",\"language\":\"de\"}", a.GetDeviceCountry());
		assertEquals("1.0", a.GetBundleVersion());
		ShadowBuild.setVersionRelease("14");
		ShadowBuild.setModel("Pixel 8");
		assertEquals("14", a.GetOSVersion());
		assertEquals("Pixel 8", a.GetDeviceModelName());
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		// 3 GiB (3 << 30 bytes) set on the memory info shadow must come back unchanged from
		// getTotalRamSize.
		mem.totalMem = 3L << 30;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
		assertEquals(3L << 30, a.getTotalRamSize());

		assertTrue(a.InternetReachablity());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a disconnected Wi-Fi network as the only one, InternetReachablity must turn false.
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).addNetwork(ShadowNetwork.newInstance(7), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(a.InternetReachablity());
	}

	@Test
	public void phoneStatePermissionAsked() {
		assertFalse(a.HasReadPhoneStatePermission());
		int n = StartApp.unityMessages().size();
		a.RequestReadPhoneStatePermission();
		ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		assertEquals(2222, asked.requestCode);
		assertArrayEquals(PHONE, asked.requestedPermissions);
		// Each permission result under 2222 is reported to Unity as YES or NO. A request made once
		// the permission is granted reports YES directly, so the three messages come in that
		// order.
		a.onRequestPermissionsResult(2222, PHONE, new int[] {PackageManager.PERMISSION_GRANTED});
		a.onRequestPermissionsResult(2222, PHONE, new int[] {PackageManager.PERMISSION_DENIED});
		shadowOf(app).grantPermissions(PHONE);
		assertTrue(a.HasReadPhoneStatePermission());
		a.RequestReadPhoneStatePermission();
		List<String> m = StartApp.unityMessages();
		String r = "AndroidManager.OnResponseReadPhoneStatePermission(";
		assertEquals(Arrays.asList(r + "YES)", r + "NO)", r + "YES)"), m.subList(n, m.size()));

		// A denial under 1111 shows a dialog whose positive button finishes the activity.
		a.onRequestPermissionsResult(1111, PHONE, new int[] {PackageManager.PERMISSION_DENIED});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void pushSettingIsStored() {
		// Push is on by default; setPushAlram writes isPush to myPref, which isPushAlram reads
		// back.
		assertTrue(a.isPushAlram());
		a.setPushAlram(false);
		assertFalse(app.getSharedPreferences("myPref", Context.MODE_PRIVATE).getBoolean("isPush", true));
		assertFalse(a.isPushAlram());
	}
}
