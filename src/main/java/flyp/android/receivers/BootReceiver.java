/*
 * Logs two debug messages through the shared Log instance each time a broadcast reaches onReceive,
 * and does nothing else with the intent.
 */
package flyp.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import flyp.android.logging.Log;

public class BootReceiver extends BroadcastReceiver
{
	
	private static String TAG = "BootReceiver";
	
	public void onReceive(Context context, Intent intent)
	{
		final Log log = Log.getInstance();
		log.d(TAG, "BOOT COMPLETED RECEIVED");
		log.d(TAG, "PubNub BootReceiver Starting");
	}
}
