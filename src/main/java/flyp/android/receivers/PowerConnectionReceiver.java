/*
 * Reads charging status, plug type, level and scale from a battery broadcast's extras, each
 * defaulting to -1 when absent.
 */
package flyp.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import flyp.android.logging.Log;

public class PowerConnectionReceiver extends BroadcastReceiver
{
		private static final String TAG = "PowerConnectionReceiver";
		
		private Log log;
		
		public PowerConnectionReceiver()
		{
			log = Log.getInstance();
		}
		
		public void onReceive(Context context, Intent intent)
		{
		    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		    boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
		    boolean isUsb = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_USB;

		    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		    // Both checks keep the division valid, since scale must be positive and level known;
		    // for example, level 45 of scale 50 gives 90 percent, and integer division drops any
		    // fraction.
		    if (level >= 0 && scale > 0) {
		        int battPct = (level * 100 / scale);
		    }
		}
}
