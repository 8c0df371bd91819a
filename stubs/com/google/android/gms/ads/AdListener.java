// Stand-in for the Google Mobile Ads SDK's AdListener (a stand-in; the ads service is not rebuilt).
// Loaders made with forUnifiedNativeAd (old API) call onAdFailedToLoad(int); forNativeAd loaders
// call onAdFailedToLoad(LoadAdError).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
