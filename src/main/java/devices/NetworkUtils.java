/*
 * Classifies the phone's active network through ConnectivityManager. Each check treats a missing
 * manager, no active network, or a network that is not connected as having no network.
 */
package devices;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers what kind of network the phone is on.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    /**
     * True for any connected network, mobile data included.
     */
    public static boolean hasConnection(Context context) {
        return activeNetwork(context) != null;
    }

    /**
     * Wi-Fi or Ethernet: a network that TVs can share with the phone.
     */
    public static boolean hasLocalNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && (info.getType() == ConnectivityManager.TYPE_WIFI
                || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    /**
     * Wi-Fi only; Ethernet gives false here, unlike in hasLocalNetwork.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
