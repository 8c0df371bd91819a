// Stand-in for the Google Mobile Ads SDK's AdLoader (a stand-in; the ads service is not rebuilt).
// Serves nothing: every load fails with "no fill" unless a test called serveNext for the ad unit
// id first. Callbacks are posted to the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.HashMap;
import java.util.Map;

public class AdLoader {
    private static final int ERROR_CODE_NO_FILL = 3;
    private static final Map<String, Object> served = new HashMap<>();

    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /** Test hook: the next forNativeAd load of this ad unit id gets this ad (once). */
    public static void serveNext(String adUnitId, NativeAd ad) {
        served.put(adUnitId, ad);
    }

    /** Test hook: the next forUnifiedNativeAd load of this ad unit id gets this ad (once). */
    public static void serveNext(String adUnitId, UnifiedNativeAd ad) {
        served.put(adUnitId, ad);
    }

    public void loadAd(AdRequest request) {
        Object ad = served.remove(builder.adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> deliver(ad));
    }

    private void deliver(Object ad) {
        if (builder.nativeListener != null && ad instanceof NativeAd) {
            builder.nativeListener.onNativeAdLoaded((NativeAd) ad);
        } else if (builder.unifiedListener != null && ad instanceof UnifiedNativeAd) {
            builder.unifiedListener.onUnifiedNativeAdLoaded((UnifiedNativeAd) ad);
        } else if (builder.adListener != null && builder.unifiedListener != null) {
            builder.adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        } else if (builder.adListener != null) {
            builder.adListener.onAdFailedToLoad(new LoadAdError("No fill."));
        }
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeListener = listener;
            return this;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.unifiedListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(com.google.android.gms.ads.nativead.NativeAdOptions options) {
            return this;
        }

        public Builder withNativeAdOptions(com.google.android.gms.ads.formats.NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
