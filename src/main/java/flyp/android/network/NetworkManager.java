package flyp.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the device has a data connection.
 */
public class NetworkManager {

    private static final String TAG = "NetworkManager";

    /**
     * True when any network (wifi or mobile) is connected or connecting.
     */
    public static boolean haveNetworkConnection(Context ctx) {
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infos = connManager.getAllNetworkInfo();
        for (NetworkInfo info : infos) {
            if (info.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the active network is connected and can carry data now.
     */
    public static boolean haveLiveConnection(Context ctx) {
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connManager.getActiveNetworkInfo();
        return active != null && active.isConnected();
    }
}
