// Stand-in for Play In-App Review's ReviewInfo (a stand-in; the review service is not rebuilt).
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
