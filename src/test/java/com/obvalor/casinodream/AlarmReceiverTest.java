/*
 * Broadcasts the app's alarm intent straight to AlarmReceiver and inspects the notification it
 * posts; each AlarmType number gives its own title or text. setUp fixes the locale to US English
 * and sets MainActivity.ONCONNECT to 2, under which notifications appear. ONCONNECT 1 suppresses
 * them, and so does isPush false in myPref. A LoginTime earlier today in deviceInfo suppresses
 * type 5 only.
 */
package com.obvalor.casinodream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** What AlarmReceiver does when Android delivers an alarm's broadcast. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
	private static final long DAY = AlarmManager.INTERVAL_DAY;
	private Application app;
	private NotificationManager nm;

	@Before
	public void setUp() {
		RuntimeEnvironment.setQualifiers("en-rUS");
		MainActivity.ONCONNECT = 2;
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The alarm of that type goes off; returns the notification posted, or null. */
	private Notification fire(int type) {
		// cancelAll first, so getNotification(0) can only return what this broadcast posted under
		// id 0. The looper is idled so the receiver has run before the check.
		nm.cancelAll();
		app.sendBroadcast(new Intent("com.obvalor.casinodream").putExtra("AlarmType", type));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(nm).getNotification(0);
	}

	private static String title(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	/**
	 * Stores the last login time, in milliseconds, in the deviceInfo preferences that the daily
	 * check reads.
	 */
	private void loggedIn(long time) {
		app.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).edit().putLong("LoginTime", time).commit();
	}

	@Test
	public void postsItsTypeInTheCountryLanguageAndRearmsWelcomeBackWeekly() {
		assertEquals("FREE CHIPS ARE WAITING FOR YOU!", title(fire(4)));
		assertEquals("to collect your DAILY BONUS!", fire(5).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("PREMIUM MEMBERSHIP", title(fire(7)));
		assertEquals("TOURNAMENT", title(fire(9)));
		Notification n = fire(6);
		assertEquals("Miss You!", title(n));
		assertEquals("Open your inbox and see what we have for you!",
				n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Type 6 rearms itself: the next alarm has request code 2, the same type and a 7-day
		// interval, and fires at 16:00 today plus a week, to the minute.
		ScheduledAlarm a = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(2, shadowOf(a.operation).getRequestCode());
		assertEquals(6, shadowOf(a.operation).getSavedIntent().getIntExtra("AlarmType", 0));
		assertEquals(7 * DAY, a.interval);
		assertEquals(AlarmTest.at(0, 16, 0, 0) + 7 * DAY, AlarmTest.minute(a));

		// Switching to ja-JP must change the title, so the text follows the locale.
		RuntimeEnvironment.setQualifiers("ja-rJP");
		assertNotEquals("Miss You!", title(fire(6)));
	}

	@Test
	public void nothingWhenPushIsOffOrTheGameIsInFront() {
		app.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("isPush", false).commit();
		assertNull(fire(6));
		app.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("isPush", true).commit();
		MainActivity.ONCONNECT = 1;
		assertNull(fire(6));
		MainActivity.ONCONNECT = 2;
		assertNotNull(fire(6));
	}

	@Test
	public void dailyNotAfterALoginTodayOtherTypesStill() {
		// A login now blocks type 5 only. A login 24 h ago, or one a year ago (same calendar day,
		// different year), lets it through again.
		loggedIn(System.currentTimeMillis());
		assertNull(fire(5));
		for (int type : new int[] { 4, 6, 7, 8, 9 })
			assertNotNull("type " + type, fire(type));
		loggedIn(System.currentTimeMillis() - DAY);
		assertNotNull(fire(5));
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		loggedIn(lastYear.getTimeInMillis());
		assertNotNull(fire(5));
	}
}
