package app.remote.ui2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import renlevia.android.smarttv.wifi.remote.tvremote._LogoScreen;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Date;

public class AppOpenAdsClass extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private AppOpenAdManager adManager;
    private Activity currentActivity;

    @Override
    public void onCreate() {

        SharedPreferences accessBillingAds = getSharedPreferences("android_remove_native_ads", MODE_PRIVATE);
        _LogoScreen.removeNativeAds = (accessBillingAds.getBoolean("android_remove_native_ads_id", (false)));
        SharedPreferences billingFullScreenAds = getSharedPreferences("android_remove_interstitial_ads", MODE_PRIVATE);
        _LogoScreen.removeInterstitialAds = (billingFullScreenAds.getBoolean("android_remove_interstitial_ads_id", (false)));

        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        initializeAds();
    }

    private void initializeAds() {
        MobileAds.initialize(AppOpenAdsClass.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        MobileAds.setAppMuted(true);
        ProcessLifecycleOwner.get().
                getLifecycle().addObserver(this);
        adManager = new AppOpenAdManager();

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        if (!_LogoScreen.removeInterstitialAds) {
            adManager.showAdIfAvailable(currentActivity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!adManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Interface definition for a callback to be invoked when an app open ad is complete.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    /**
     * Inner class that loads and shows app open ads.
     */
    private static class AppOpenAdManager {

        private AppOpenAd appOpenAd = null;
        private boolean isLoadingAd = false;
        public static ConsentInformation consentInformation;
        private static AdRequest adRequest;
        private boolean isShowingAd = false;

        /**
         * Keep track of the time an app open ad is loaded to ensure you don't show an expired ad.
         */
        private long loadTime = 0;

        public AppOpenAdManager() {
        }

        private void loadAd(Context context) {
            consentInformation = ConsentInformation.getInstance(context);
            // Do not load ad if there is an unused ad or one is already loading.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }
            isLoadingAd = true;
            AdRequest.Builder builder;
            if (consentInformation.getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
                Bundle bundle = new Bundle();
                bundle.putString("npa", "1");
                builder = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, bundle);
            } else {
                builder = new AdRequest.Builder();
            }

            adRequest = builder.build();
            AppOpenAd.load( context, "ca-app-pub-0000000000000000/0000000000", adRequest,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            storeLoadedAd(ad);
                        }

                        /**
                         * Called when an app open ad has successfully loaded.
                         *
                         * @param ad the loaded app open ad.
                         */
                        public void storeLoadedAd(AppOpenAd ad) {
                            appOpenAd = ad;
                            isLoadingAd = false;
                            loadTime = (new Date()).getTime();
                            Log.d("AppOpenAdManager", "onAdLoaded.");


                        }

                        /**
                         * Called when an app open ad has failed to load.
                         *
                         * @param loadAdError the error.
                         */
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            isLoadingAd = false;
                            Log.d("AppOpenAdManager", "onAdFailedToLoad: "
                                    + loadAdError.getMessage());

                        }
                    });
        }

        private boolean isAdAvailable() {
            return appOpenAd != null
                    && wasLoadTimeLessThanNHoursAgo(4);
        }

        private void showAdIfAvailable(final Activity activity) {
            // Only show ad if there is not already an app open ad currently showing
            // and an ad is available.
            showAdInternal(activity, new OnShowAdCompleteListener() {
                @Override
                public void onShowAdComplete() {
                }
            });
        }

        private void showAdInternal(final Activity activity, final OnShowAdCompleteListener listener) {
            if (isShowingAd) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.");
                return;
            } else if (!isAdAvailable()) {
                Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
                // Be sure to call the callback if you're not going to show it!
                listener.onShowAdComplete();
                loadAd(activity);
                return;


            }
            Log.d("AppOpenAdManager",  "Will show ad.");


            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {

                    // Called when fullscreen content is dismissed.
                    // Set the reference to null so isAdAvailable() returns false.
                    appOpenAd = null;
                    isShowingAd = false;

                    Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");

                    listener.onShowAdComplete();
                    loadAd(activity);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    // Set the reference to null so isAdAvailable() returns false.
                    appOpenAd = null;
                    isShowingAd = false;

                    Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                    listener.onShowAdComplete();
                    loadAd(activity);

                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
                }
            });
            isShowingAd = true;
            appOpenAd.show(activity);

        }

        /**
         * Utility method to check if ad was loaded more than n hours ago.
         */
        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }
    }
}
