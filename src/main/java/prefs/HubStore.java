package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import devices.HubDevice;

/**
 * The chosen TV, kept in SharedPreferences.
 */
public class HubStore {
    private static final String PREFS = "hub_store";

    /**
     * When set, leaving the remote screen does not stop the listener service.
     */
    public static boolean keepServiceRunning;

    public static HubDevice getHub(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String address = prefs.getString("address", null);
        if (address == null) {
            return null;
        }
        return new HubDevice(prefs.getString("name", ""), address, prefs.getInt("port", 0));
    }

    /**
     * A null hub forgets the stored one.
     */
    public static void setHub(Context context, HubDevice hub) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (hub == null) {
            editor.clear();
        } else {
            editor.putString("name", hub.getName())
                    .putString("address", hub.getAddress())
                    .putInt("port", hub.getPort());
        }
        editor.commit();
    }
}
