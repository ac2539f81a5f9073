/*
 * Calls MainActivity's alarm methods by name from a background thread, as Unity scripts do, then
 * reads the AlarmManager shadow. The first test checks each scheduled broadcast's type extra,
 * trigger time, interval and request code; the second checks that releasing cancels only the named
 * alarms. Trigger times are compared to the minute through at and minute.
 */
package com.obvalor.casinodream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import standin.start.StartApp;

/** The local alarms that Unity sets and releases through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private MainActivity activity;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		activity = StartApp.start();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	/** Calls the activity from a thread of its own, as Unity's scripts do ("method arg arg" each), then lets the UI thread run. */
	private void unity(final String... calls) throws Exception {
		// An exception on the call thread is carried out through failed and rethrown on the test
		// thread, where JUnit sees it. settle then runs what the calls posted to the UI thread.
		final Exception[] failed = new Exception[1];
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					for (String c : calls) {
						String[] w = c.split(" ");
						StartApp.call(activity, w[0], Arrays.copyOfRange(w, 1, w.length));
					}
				} catch (Exception e) {
					failed[0] = e;
				}
			}
		});
		t.start();
		t.join();
		if (failed[0] != null)
			throw failed[0];
		StartApp.settle();
	}

	/**
	 * Finds a scheduled alarm by its PendingIntent's request code, or returns null when no alarm
	 * has it.
	 */
	private ScheduledAlarm alarm(int requestCode) {
		for (ScheduledAlarm a : alarms.getScheduledAlarms())
			if (shadowOf(a.operation).getRequestCode() == requestCode)
				return a;
		return null;
	}

	/** Checks the alarm with that request code: an RTC_WAKEUP broadcast for AlarmReceiver of that type. */
	private ScheduledAlarm check(int requestCode, int type, long interval) {
		ScheduledAlarm a = alarm(requestCode);
		Intent intent = shadowOf(a.operation).getSavedIntent();
		assertEquals(AlarmManager.RTC_WAKEUP, a.type);
		assertEquals("com.obvalor.casinodream", intent.getAction());
		assertEquals(type, intent.getIntExtra("AlarmType", -1));
		assertEquals(interval, a.interval);
		return a;
	}

	/** hh:mm today, plus days and hours, to the minute (the app keeps the current seconds). */
	static long at(int days, int hh, int mm, int hours) {
		Calendar c = Calendar.getInstance();
		// Seconds and milliseconds are zeroed to line up with minute(). Days are added before
		// hours, so at(0, 20, 30, 4) is 00:30 tomorrow.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hh, mm, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, days);
		c.add(Calendar.HOUR, hours);
		return c.getTimeInMillis();
	}

	static long minute(ScheduledAlarm a) {
		// Drops the sub-minute part: a trigger at 12:34:56.789 becomes 12:34:00.000.
		return a.triggerAtTime - a.triggerAtTime % 60000;
	}

	@Test
	public void setsEachAlarmWithItsTypeTimeAndRequestCode() throws Exception {
		long before = System.currentTimeMillis();
		// Expected: daily alarm code 0 (type 5) at 10:00 tomorrow, repeating daily; time bonus
		// code 1 (type 4) 90000 ms from now; welcome back code 2 (type 6) 3 days from now. The
		// first SetAlarm gives codes 11 and 12 at 22:30 and 00:30 but no code 10; the second gives
		// code 20 at 09:00. Six alarms in all.
		unity("SetDailyAlarm", "SetTimeBonusAlam 90000", "SetWelComeBackAlam", "SetAlarm 9 10 2030 3 2 1", "SetAlarm 7 20 900 1 0 0");
		long after = System.currentTimeMillis();

		assertEquals(at(1, 10, 0, 0), minute(check(0, 5, AlarmManager.INTERVAL_DAY)));
		long time = check(1, 4, 0).triggerAtTime;
		long back = check(2, 6, 0).triggerAtTime;
		assertEquals(true, time >= before + 90000 && time <= after + 90000);
		assertEquals(true, back >= before + 3 * AlarmManager.INTERVAL_DAY && back <= after + 3 * AlarmManager.INTERVAL_DAY);
		assertNull(alarm(10));
		assertEquals(at(0, 20, 30, 2), minute(check(11, 9, 0)));
		assertEquals(at(0, 20, 30, 4), minute(check(12, 9, 0)));
		assertEquals(at(0, 9, 0, 0), minute(check(20, 7, 0)));
		assertEquals(6, alarms.getScheduledAlarms().size());
	}

	@Test
	public void releaseCancelsOnlyTheAlarmWithThatRequestCode() throws Exception {
		unity("SetDailyAlarm", "SetTimeBonusAlam 90000", "SetWelComeBackAlam", "SetAlarm 9 10 2030 2 0 0");
		// Releasing code 11, which this SetAlarm call did not set, must leave code 10 in place.
		// RealeseAlarm with no argument then cancels code 0, leaving codes 2 and 10.
		unity("RealeseAlarm 1", "RealeseAlarm 11");
		assertNull(alarm(1));
		assertNull(alarm(11));
		check(0, 5, AlarmManager.INTERVAL_DAY);
		unity("RealeseAlarm");
		assertNull(alarm(0));
		check(2, 6, 0);
		check(10, 9, 0);
		assertEquals(2, alarms.getScheduledAlarms().size());
	}
}
