/*
 * Extends the core listener service with three things: a KILL_SERVICE broadcast that stops it, a
 * ServiceState flag that is true from onCreate until onDestroy, and a check of whether this
 * service class is among the running services.
 */
package renlevia.android.smarttv.wifi.remote.tvremote.androidauth;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import renlevia.android.smarttv.wifi.remote.tvremote.state.ServiceState;

/**
 * The other version's listener service: the same service, with a check whether it runs, and a
 * KILL_SERVICE broadcast that stops it.
 */
public class ClientListenerService extends tv.remote.core.ClientListenerService implements RemoteInputConnection {
    public static final String KILL_SERVICE = "renlevia.android.smarttv.wifi.remote.tvremote.KILL_SERVICE";

    private final BroadcastReceiver killReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This is the core stop: it closes the session, tells the screen onServiceStopped,
            // then stops the service.
            stop();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered as not exported, so only broadcasts sent from inside this app reach the
        // receiver.
        registerReceiver(killReceiver, new IntentFilter(KILL_SERVICE), Context.RECEIVER_NOT_EXPORTED);
        ServiceState.serviceRunning = true;
    }

    @Override
    public void onDestroy() {
        ServiceState.serviceRunning = false;
        // Unregistered before the core onDestroy closes the session; by then the flag already
        // reads false.
        unregisterReceiver(killReceiver);
        super.onDestroy();
    }

    public static boolean isRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matched by this subclass's class name, so the core service class running on its own
            // does not count.
            if (ClientListenerService.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
