/*
 * Picks the first non-null slot among the three static full screen ad fields and calls e on it
 * with the activity; when all three are null it returns without doing anything.
 */
package app.remote.ui2;

import android.app.Activity;

import ads.FullScreenAds;

public abstract class AdDisplayHelper {
    // Shows the first loaded full screen ad, trying each slot in turn.
    public static void showAds(Activity activity) {
        k2.a_2 fullScreenAds;
        // Slots are checked in fixed order, so second is used only when first is null, and third
        // only when both earlier slots are null.
        if (FullScreenAds.first != null)
            fullScreenAds = FullScreenAds.first;
        else {
            if (FullScreenAds.second != null)
                fullScreenAds = FullScreenAds.second;
            else {
                if (FullScreenAds.third != null)
                    fullScreenAds = FullScreenAds.third;
                else return;
            }
        }
        fullScreenAds.e(activity);
    }
}
