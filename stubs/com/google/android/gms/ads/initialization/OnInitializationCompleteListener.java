// Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener (a stand-in; the ads service is not rebuilt).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
