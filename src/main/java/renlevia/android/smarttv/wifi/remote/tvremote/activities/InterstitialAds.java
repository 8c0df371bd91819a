package renlevia.android.smarttv.wifi.remote.tvremote.activities;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Full-screen ads that the remote screen may show on back, after the splash one.
 */
public class InterstitialAds {
    public static InterstitialAd primaryAd;
    public static InterstitialAd secondaryAd;
    public static InterstitialAd fallbackAd;
}
