package setup;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the discovery setting: where the scanner sends its probes. The real default is the
 * broadcast address; runs and tests point it at this machine.
 */
public class ContextSetup {
    public static final String PREFS = "discovery";
    public static String discoveryAddress = "255.255.255.255";
    public static int discoveryPort = 45678;

    public static void apply(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        discoveryAddress = prefs.getString("address", "255.255.255.255");
        discoveryPort = prefs.getInt("port", 45678);
    }
}
