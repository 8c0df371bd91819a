// Stand-in for the Google Mobile Ads SDK's old-API NativeAdOptions (a stand-in; the ads service is not rebuilt).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static class Builder {
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        /** Sets the AdChoices placement. */
        public Builder d(int placement) {
            return this;
        }

        /** Sets whether a custom mute-this-ad is requested. */
        public Builder e(boolean requested) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
