// Stand-in for Play In-App Review's ReviewManager (a stand-in; the review service is not rebuilt).
// Both flows complete successfully; no review dialog is shown.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    private static int launchCount;

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        launchCount++;
        return new Task<>(null);
    }

    /** Test hook: how many times launchReviewFlow was called (by any manager). */
    public static int getLaunchCount() {
        return launchCount;
    }
}
