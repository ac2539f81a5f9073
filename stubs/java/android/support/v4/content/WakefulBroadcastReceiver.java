package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Stand-in for support-v4's WakefulBroadcastReceiver: a BroadcastReceiver that starts a service
 * holding a partial wake lock, until the service calls completeWakefulIntent with the intent.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
	private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";
	private static final SparseArray<PowerManager.WakeLock> sActiveWakeLocks = new SparseArray<PowerManager.WakeLock>();
	private static int sNextId = 1;

	public static ComponentName startWakefulService(Context context, Intent intent) {
		synchronized (sActiveWakeLocks) {
			int id = sNextId++;
			intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + intent.getComponent());
			wl.setReferenceCounted(false);
			wl.acquire(60 * 1000);
			sActiveWakeLocks.put(id, wl);
			return context.startService(intent);
		}
	}

	public static boolean completeWakefulIntent(Intent intent) {
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		synchronized (sActiveWakeLocks) {
			PowerManager.WakeLock wl = sActiveWakeLocks.get(id);
			// Returns false when no lock has this id; support-v4 returns true then, giving false
			// only when the intent carries no id.
			if (wl == null) {
				return false;
			}
			wl.release();
			sActiveWakeLocks.remove(id);
			return true;
		}
	}
}
