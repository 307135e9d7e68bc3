/*
 * Reacts only to the resync action: it logs the intent, then acquires a partial wake lock with the
 * wake-up and on-after-release flags and releases it straight away.
 */
package flyp.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import flyp.android.logging.Log;

public class ResyncNotificationReceiver extends BroadcastReceiver
{
	
	private static final String TAG = "ResyncNotificationReceiver";
	public static final String RESYNC_NOTIFICATION_INTENT = "flyp.android.ResyncNotificationIntent";
	
	private Log log;
	
	public ResyncNotificationReceiver()
	{
		this.log = Log.getInstance();
	}
	
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// The action is compared against the constant by calling equals on it, so the intent must
		// carry a non-null action.
		if(action.equals(ResyncNotificationReceiver.RESYNC_NOTIFICATION_INTENT))
		{
			log.d(TAG, "*** GOT THE RESYNC NOTIFICATION INTENT ***");
			PowerManager powerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
			wl.acquire();
			
			wl.release();
		}
	}
}
