/*
 * Each push sends the GCM receive broadcast with title, message and gameTop extras, idles the main
 * looper so the receiver runs, then runs the service it started by hand with Robolectric and
 * checks that the wake lock is released. The tests then read the posted notifications back from
 * the shadow NotificationManager, or look at the alert the next start shows.
 */
package com.obvalor.casinodream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import standin.start.StartApp;

/** A GCM push message, from GcmBroadcastReceiver through GCMIntentService to the next start. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app;
	private NotificationManager nm;

	@Before
	public void setUp() {
		// Both fields are static, so values an earlier test left would otherwise carry into this
		// one.
		MainActivity.ONCONNECT = 2;
		Utils.notificationReceived = false;
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** GCM delivers a message; the service the receiver starts runs as Android runs it; its wake lock is let go. */
	private void push(String title, String msg, String gameTop) {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("contentTitle", title).putExtra("msg", msg).putExtra("gameTop", gameTop));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// create and handleIntent run the service's intent handling on the test thread with the
		// very intent the receiver started, extras included.
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	private static String text(Notification n, String key) {
		return n.extras.getCharSequence(key).toString();
	}

	@Test
	public void pushPostsStacksOpensGameTopAndAlertsAtNextStart() {
		push("Jackpot", "Come back", "room7");
		push("Bonus", "Free chips", "room9");
		// The second push is posted under id 1, beside the first rather than over it.
		Notification first = shadowOf(nm).getNotification(0), second = shadowOf(nm).getNotification(1);
		assertEquals("Jackpot", text(first, Notification.EXTRA_TITLE));
		assertEquals("Come back", text(first, Notification.EXTRA_TEXT));
		assertEquals("Bonus", text(second, Notification.EXTRA_TITLE));
		// The tap intent of the latest push opens MainActivity and carries that push's gameTop.
		Intent open = shadowOf(second.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("room9", open.getStringExtra("gameTop"));

		// The start after the pushes shows an alert with the latest push's title and message.
		StartApp.start();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bonus", shadowOf(alert).getTitle().toString());
		assertEquals("Free chips", shadowOf(alert).getMessage().toString());
	}

	@Test
	public void noNotificationWhenPushIsOff() {
		// With isPush false in myPref, the push posts nothing and leaves notificationReceived
		// false.
		app.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("isPush", false).commit();
		push("Jackpot", "Come back", "room7");
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertFalse(Utils.notificationReceived);
	}
}
