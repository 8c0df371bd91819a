// Stand-in for the Google Mobile Ads SDK's old-API InterstitialAd (a stand-in; the ads service is
// not rebuilt). It loads only if a test called serveNext for its ad unit id first; the load
// completes on the main looper (posted).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class InterstitialAd {
    private static final Set<String> served = new HashSet<>();

    private String adUnitId;
    private boolean loaded;
    private boolean shown;

    public InterstitialAd(Context context) {
    }

    /** Test hook: the next load of an interstitial with this ad unit id succeeds (once). */
    public static void serveNext(String adUnitId) {
        served.add(adUnitId);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        if (served.remove(adUnitId)) {
            new Handler(Looper.getMainLooper()).post(() -> loaded = true);
        }
    }

    /** Whether the ad is loaded (and not yet shown). */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the ad, if loaded. */
    public void show() {
        if (loaded) {
            loaded = false;
            shown = true;
        }
    }

    /** Test hook: whether show() showed this ad. */
    public boolean wasShown() {
        return shown;
    }
}
