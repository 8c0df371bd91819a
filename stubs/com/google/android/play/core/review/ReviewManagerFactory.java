// Stand-in for Play In-App Review's ReviewManagerFactory (a stand-in; the review service is not rebuilt).
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
