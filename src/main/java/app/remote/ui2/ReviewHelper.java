package app.remote.ui2;

import android.content.Context;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import z4.e_2;

public class ReviewHelper {
    private static Context appContext;
    private static ReviewHelper instance;
    public static ReviewManager reviewManager;
    public static ReviewInfo reviewInfo;

    public ReviewHelper(Context context) {
        appContext = context;
    }

    public static synchronized ReviewHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ReviewHelper( context);
        }
        return instance;
    }
    public static void requestReview() {
        reviewManager = ReviewManagerFactory.create(appContext);
        e_2<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.a(task -> onReviewTaskComplete(task));
    }

    private static void onReviewTaskComplete(e_2<ReviewInfo> task) {
        if (task.g()) {
            reviewInfo = task.e();
        }
    }


}
