// Stand-in for the Google Mobile Ads SDK's LoadAdError (a stand-in; the ads service is not rebuilt).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
