package renlevia.android.smarttv.wifi.remote.tvremote.state;

import prefs.HubStore;

/**
 * The other version's name for the store of the chosen TV.
 */
public class ServiceState extends HubStore {
    /**
     * True while the listener service is up and listens for KILL_SERVICE.
     */
    public static boolean serviceRunning;
}
