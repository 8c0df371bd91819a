/*
 * Runs once per received intent on the IntentService worker thread, reads the current Wi-Fi state
 * and starts or stops ClientListenerService to match it. A CONNECTED Wi-Fi network starts the
 * listener. A DISCONNECTED one, or a missing WifiManager or WifiInfo, stops it. Other states, such
 * as CONNECTING, leave the listener as it is. Stopping checks the shared
 * ServiceState.serviceRunning flag to choose between a kill broadcast and stopService.
 */
package renlevia.android.smarttv.wifi.remote.tvremote.androidauth;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import renlevia.android.smarttv.wifi.remote.tvremote.state.ServiceState;

public class OnWifiChangedService extends IntentService {

    public OnWifiChangedService() {
        super("OnWifiChangedService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);

        if (wifiManager == null) {
            stopListeningService(context);
            return;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            stopListeningService(context);
            return;
        }

        final String ssid = wifiInfo.getSSID();

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reads the state of the Wi-Fi network type specifically, so other connections, such as
        // mobile data, do not affect the decision.
        NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

        if (wifiState == NetworkInfo.State.CONNECTED) {
            startListeningService(context, ssid);
        } else if (wifiState == NetworkInfo.State.DISCONNECTED) {
            stopListeningService(context);
        }
    }

    private void startListeningService(Context context, String ssid) {
        Intent clientListenerService = new Intent(context, ClientListenerService.class);
        // Calling startService on a service that is already running delivers another start command
        // instead of creating a second instance.
        context.startService(clientListenerService);
        Log.d("WifiStateChangeService", "Called");
    }

    private void stopListeningService(Context context) {
        // Nothing is sent unless ClientListenerService.isRunning reports true.
        if (!ClientListenerService.isRunning(context))
            return;

        // With the shared flag set, the service is asked to end itself through a KILL_SERVICE
        // broadcast; otherwise it is stopped directly.
        if (ServiceState.serviceRunning) {
            Intent killIntent = new Intent(ClientListenerService.KILL_SERVICE);
            context.sendBroadcast(killIntent);
        } else {
            Intent clientListenerService = new Intent(context, ClientListenerService.class);
            context.stopService(clientListenerService);
        }
    }
}
