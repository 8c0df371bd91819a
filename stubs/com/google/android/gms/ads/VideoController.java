// Stand-in for the Google Mobile Ads SDK's VideoController (a stand-in; the ads service is not rebuilt).
// Stand-in ads have no video.
package com.google.android.gms.ads;

public class VideoController {

    /** Whether the ad has video content: never, for stand-in ads. */
    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
