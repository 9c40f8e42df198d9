package jp.co.calrolio.esalon.world.net;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * GCMメッセージのブロードキャストを受信する
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	/**
	 * This is the intent extra that carries the wake lock id from onReceive to
	 * completeWakefulIntent.
	 */
	private static final String EXTRA_WAKE_LOCK_ID = "jp.co.calrolio.esalon.world.net.wakelockid";

	/**
	 * Wake locks held for started services, keyed by the id put in their intents.
	 */
	private static final SparseArray<PowerManager.WakeLock> wakeLocks =
		new SparseArray<PowerManager.WakeLock>();

	/**
	 * This is the next id to hand out. 0 is never used, because completeWakefulIntent reads a
	 * missing extra as 0.
	 */
	private static int nextId = 1;

	/* (非 Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The same intent, made explicit for GcmIntentService, which ends the lock with
		// completeWakefulIntent. The 60 s timeout frees the lock should the service never do so.
		intent.setComponent(new ComponentName(context.getPackageName(), GcmIntentService.class.getName()));
		// One lock guards both nextId and the map, since the static completeWakefulIntent may be
		// called from another thread.
		synchronized (wakeLocks) {
			int id = nextId++;
			// Past Integer.MAX_VALUE the counter wraps to a negative value. Restarting at 1 keeps
			// every id positive and never 0.
			if (nextId <= 0) {
				nextId = 1;
			}
			intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
			// A lock is taken only when a service was started, because otherwise nothing would
			// release this id.
			if (context.startService(intent) != null) {
				PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "esalon:gcm");
				// The lock is not reference counted, so a single release ends it.
				lock.setReferenceCounted(false);
				lock.acquire(60 * 1000);
				wakeLocks.put(id, lock);
			}
		}
		// Only an ordered broadcast (as GCM sends) takes a result.
		if (isOrderedBroadcast()) {
			setResultCode(Activity.RESULT_OK);
		}
	}

	/**
	 * onReceiveが取得したウェイクロックを解放します。
	 * @param intent サービスが受け取ったインテント
	 * @return 解放した場合はtrue
	 */
	public static boolean completeWakefulIntent(Intent intent) {
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		// An id of 0 means the intent never passed through onReceive.
		if (id == 0) {
			return false;
		}
		synchronized (wakeLocks) {
			PowerManager.WakeLock lock = wakeLocks.get(id);
			if (lock == null) {
				return false;
			}
			lock.release();
			// The entry is removed, so a second call with the same intent returns false.
			wakeLocks.remove(id);
			return true;
		}
	}
}
