// Stand-in for the Google Mobile Ads SDK's old-API UnifiedNativeAdView (a stand-in; the ads service
// is not rebuilt). It is a NativeAdView, so one layout serves both APIs.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.nativead.NativeAdView;

public class UnifiedNativeAdView extends NativeAdView {
    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(UnifiedNativeAd ad) {
    }
}
