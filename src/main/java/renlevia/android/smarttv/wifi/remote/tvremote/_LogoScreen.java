package renlevia.android.smarttv.wifi.remote.tvremote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import app.remote.ui2.RemoteActivity;

/**
 * The launcher. It holds the app-wide ad flags (read from the purchases at start), prepares the
 * review and, unless full-screen ads were removed, loads the splash interstitial, then opens the
 * remote screen.
 */
public class _LogoScreen extends Activity {
    public static boolean removeNativeAds;
    public static boolean removeInterstitialAds;
    public static InterstitialAd interstitialAd;
    public static ReviewManager reviewManager;
    public static Task<ReviewInfo> reviewTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reviewManager = ReviewManagerFactory.create(this);
        reviewTask = reviewManager.requestReviewFlow();
        if (!removeInterstitialAds) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_splash));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        startActivity(new Intent(this, RemoteActivity.class));
        finish();
    }
}
