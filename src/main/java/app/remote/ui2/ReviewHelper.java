/*
 * Keeps one shared instance that stores a context in a static field, then asks the Play review
 * manager for review info and keeps it when the request succeeds. getInstance must run before
 * requestReview, since requestReview builds the manager from that stored context.
 */
package app.remote.ui2;

import android.content.Context;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import com.google.android.gms.tasks.Task;

public class ReviewHelper {
    private static Context appContext;
    private static ReviewHelper instance;
    public static ReviewManager reviewManager;
    public static ReviewInfo reviewInfo;

    public ReviewHelper(Context context) {
        // Each construction replaces the static context, including a direct constructor call made
        // outside getInstance.
        appContext = context;
    }

    public static synchronized ReviewHelper getInstance(Context context) {
        // Only the first call creates the instance; contexts passed in later calls are ignored.
        if (instance == null) {
            instance = new ReviewHelper( context);
        }
        return instance;
    }
    public static void requestReview() {
        reviewManager = ReviewManagerFactory.create(appContext);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> onReviewTaskComplete(task));
    }

    private static void onReviewTaskComplete(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            // On failure reviewInfo keeps its earlier value, which is null if nothing was stored
            // before.
            reviewInfo = task.getResult();
        }
    }


}
