/*
 * Checks MainActivity's uncaught-exception report to Unity, its activity-result forwarding and its
 * teardown. The crash test swaps the static platformExceptionHandler for a recorder, so the report
 * can be seen without ending the process, and restores it in finally. The second test builds its
 * own MainActivity with a controller, so destroy can be driven and mHelper checked afterwards.
 */
package com.obvalor.casinodream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.start.StartApp;

/** Crash report (not exitGame: it ends the JVM), activity results and teardown. */
@RunWith(RobolectricTestRunner.class)
public class CrashTest {
	private static final String CRASH = "AndroidManager.onAppCrash(";

	@Test
	public void uncaughtExceptionsReachUnity() {
		MainActivity a = StartApp.start();
		// Android's handler, which ends the process, gets the exception after the report
		final List<Throwable> ended = new ArrayList<Throwable>();
		// Kept so the finally block can restore it; other tests share this static field.
		Thread.UncaughtExceptionHandler platform = MainActivity.platformExceptionHandler;
		MainActivity.platformExceptionHandler = new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				ended.add(e);
			}
		};
		IllegalStateException boom = new IllegalStateException("boom");
		try {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
		} finally {
			MainActivity.platformExceptionHandler = platform;
		}
		assertEquals(Arrays.asList(boom), ended);
		// The report must start with the exception's toString and end with an underscore plus the
		// device model.
		assertTrue(last().startsWith(CRASH + "java.lang.IllegalStateException: boom"));
		assertTrue(last().endsWith("_" + Build.MODEL + ")"));

		// testExit's NullPointerException arrives only after 10 s of looper time: after 9 s no
		// report has come, and one more second brings it.
		a.testExit();
		idle(9);
		assertFalse(last().contains("NullPointerException"));
		idle(1);
		assertTrue(last().startsWith(CRASH + "java.lang.NullPointerException"));
	}

	@Test
	public void resultsReachHelpersAndDestroyDisposesThem() {
		StartApp.start();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		a.initPurchase(new String[] {"1"}, "key");
		StartApp.settle();
		assertNotNull(a.mHelper);
		// A cancelled result with this request code must be handed on to the SDK, which logs it
		// under the DorraraBase tag.
		a.onActivityResult(10001, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowLog.getLogsForTag("DorraraBase").toString().contains("handleActivityResult called"));
		c.destroy();
		assertNull(a.mHelper);
	}

	private static String last() {
		List<String> m = StartApp.unityMessages();
		return m.get(m.size() - 1);
	}

	/** Runs the main looper; what it throws goes to the default handler, as on a device. */
	private static void idle(long seconds) {
		try {
			shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
		} catch (Throwable t) {
			// Rethrowing into the default handler routes the looper's exception to MainActivity's
			// report.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
		}
	}
}
