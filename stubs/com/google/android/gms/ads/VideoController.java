// Stand-in for the Google Mobile Ads SDK's VideoController (a stand-in; the ads service is not rebuilt).
// Stand-in ads have no video.
package com.google.android.gms.ads;

public class VideoController {

    /** Whether the ad has video content: never, for stand-in ads. */
    public boolean a() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        /** Called when the video ends. */
        public void a() {
        }
    }
}
