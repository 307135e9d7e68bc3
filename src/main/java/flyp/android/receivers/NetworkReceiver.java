/*
 * On each broadcast, asks ConnectivityManager for every network's info and walks the array in
 * order, stopping at the first network whose state is CONNECTED or CONNECTING; nothing is returned
 * or stored from the walk.
 */
package flyp.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import flyp.android.logging.Log;

public class NetworkReceiver extends BroadcastReceiver
{
	@SuppressWarnings("unused")
	private static final String TAG = "NetworkReceiver";
	private Log log;
	
	public NetworkReceiver()
	{
		log = Log.getInstance();
	}
	
	public void onReceive(Context context, Intent intent)
	{
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] infos = connManager.getAllNetworkInfo();
		for(NetworkInfo info : infos)
		{
			NetworkInfo.State state = info.getState();
			if(state.equals(NetworkInfo.State.CONNECTED) || state.equals(NetworkInfo.State.CONNECTING))
			{
				break;
			}
		}

	}
}
