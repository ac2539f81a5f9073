package standin.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obvalor.casinodream.MainActivity;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.server.StandInServer;

/**
 * The start: stands in for the two hosts of MainActivity. Android's part (Robolectric) builds the
 * activity through create, start and resume with the normal permissions of the manifest granted, and
 * runs its main looper; Unity's part reads calls from the file named by the system property
 * start.calls, one a line ("method arg arg", # starts a comment), and calls the activity's method of
 * that name. It prints each call and its return value, and every Unity message, dialog and
 * notification that the app makes. Run: mvn test -Dtest=StartApp -Dstart.calls=examples/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private static int unitySeen, dialogsSeen, notificationsSeen;

	@Test
	public void run() throws Exception {
		MainActivity activity = start();
		report();
		String file = System.getProperty("start.calls", "examples/calls.txt");
		for (String line : Files.readAllLines(Paths.get(file))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] words = line.split("\\s+");
			System.out.println("> " + line);
			Object ret = call(activity, words[0], Arrays.copyOfRange(words, 1, words.length));
			settle();
			System.out.println("  returns " + ret);
			report();
		}
	}

	/** Installs and starts the app as Android does, with the stand-in servers running. */
	public static MainActivity start() {
		StandInServer.startOnce();
		unitySeen = dialogsSeen = notificationsSeen = 0;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE,
				"com.google.android.c2dm.permission.RECEIVE", com.obvalor.casinodream.Manifest.permission.C2D_MESSAGE);
		// a device has its ANDROID_ID from its first boot
		if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null)
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
					Long.toHexString(new Random().nextLong()));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
		settle();
		return activity;
	}

	/** Calls the activity's method of that name as Unity does, the words converted to its parameter types. */
	public static Object call(Object target, String name, String... words) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				Class<?>[] types = m.getParameterTypes();
				if (!m.getName().equals(name) || types.length != words.length)
					continue;
				Object[] args = new Object[words.length];
				for (int i = 0; i < words.length; i++)
					args[i] = convert(types[i], words[i]);
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name + " with " + words.length + " arguments");
	}

	private static Object convert(Class<?> type, String word) {
		if (type == int.class) return Integer.parseInt(word);
		if (type == long.class) return Long.parseLong(word);
		if (type == boolean.class) return Boolean.parseBoolean(word);
		if (type == String[].class) return word.split(",");
		return word;
	}

	/**
	 * Runs the main looper until the background work (threads, async tasks, the servers' answers)
	 * has been quiet for a while. An exception on the main thread goes to the thread's
	 * uncaught-exception handler, as on a device.
	 */
	public static void settle() {
		int quiet = 0;
		for (int i = 0; i < 200 && quiet < 6; i++) {
			int before = ShadowLog.getLogs().size();
			try {
				shadowOf(Looper.getMainLooper()).idle();
			} catch (Throwable t) {
				Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			quiet = ShadowLog.getLogs().size() == before ? quiet + 1 : 0;
		}
	}

	/** The Unity messages the app has sent so far, "object.method(text)" each. */
	public static List<String> unityMessages() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			out.add(item.msg);
		return out;
	}

	/** Prints what appeared since the last report. */
	public static void report() {
		List<String> unity = unityMessages();
		for (; unitySeen < unity.size(); unitySeen++)
			System.out.println("  Unity <- " + unity.get(unitySeen));
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsSeen < dialogs.size(); dialogsSeen++)
			System.out.println("  dialog " + describe(dialogs.get(dialogsSeen)));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notes = shadowOf(nm).getAllNotifications();
		for (; notificationsSeen < notes.size(); notificationsSeen++) {
			Notification n = notes.get(notificationsSeen);
			System.out.println("  notification \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\": "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}

	/** Title, message and items of a dialog, or the texts that its views show. */
	public static String describe(Dialog dialog) {
		StringBuilder sb = new StringBuilder(dialog.getClass().getSimpleName());
		if (dialog instanceof android.app.AlertDialog) {
			ShadowAlertDialog a = shadowOf((android.app.AlertDialog) dialog);
			sb.append(" \"").append(a.getTitle()).append("\": ").append(a.getMessage());
		}
		List<String> texts = new ArrayList<String>();
		if (dialog.getWindow() != null)
			texts(dialog.getWindow().getDecorView(), texts);
		return sb.append(" ").append(texts).toString();
	}

	/** The texts that a view tree shows; an adapter view's rows are built from its adapter. */
	public static void texts(View v, List<String> out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++)
				texts(adapter.getView(i, null, (ViewGroup) v), out);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
