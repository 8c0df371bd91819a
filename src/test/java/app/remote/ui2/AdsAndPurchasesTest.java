/*
 * Checks ad removal end to end: the shop screens run against BillingClient's scripted purchase
 * outcomes, and the result is read back from the per-product shared preferences. Purchase state
 * lives in two preference files, NATIVE and FULL_SCREEN, each holding a name + "_id" boolean, and
 * in the static flags _LogoScreen.removeNativeAds and removeInterstitialAds, which tests clear or
 * set themselves. Further tests follow the remove-ads entries of both remote screens, the app-open
 * ad lifecycle, native ad loading and the timed review request. After each test the billing
 * outcome goes back to a cancel and the app-open ad queue is emptied.
 */
package app.remote.ui2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

import app.RemoteHarness;
import renlevia.android.smarttv.wifi.remote.tvremote.R;
import renlevia.android.smarttv.wifi.remote.tvremote._LogoScreen;
import renlevia.android.smarttv.wifi.remote.tvremote.activities.RemoteActivity_Android;
import tv.remote.core.ClientListenerService;
import tv.standin.StandInTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ad removal purchases, the ways to them, native and app-open ads and the review prompt, through the
 * billing, ads and review stand-ins. The other version's InAppActivity: OtherInAppActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsAndPurchasesTest {
    /**
     * Preference file names; paid reads the key name + "_id" from the file of the same name.
     */
    public static final String NATIVE = "android_remove_native_ads", FULL_SCREEN = "android_remove_interstitial_ads";

    @After
    public void resetStandIns() {
        // Each test thus starts from a cancelled purchase and no queued app-open ad, whatever the
        // previous one scripted.
        BillingClient.setNextPurchaseOutcome(BillingResponseCode.USER_CANCELED);
        AppOpenAd.serveNext(null);
    }

    public static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static <A extends Activity> RemoteHarness<A> open(StandInTv tv, Class<A> screen) {
        // Each remote screen binds its own ClientListenerService class: RemoteActivity gets
        // tv.remote.core's, any other screen the androidauth one. A null intent opens the screen
        // with no extras.
        return new RemoteHarness<A>(tv).open(null, screen, screen == RemoteActivity.class ? ClientListenerService.class
                : renlevia.android.smarttv.wifi.remote.tvremote.androidauth.ClientListenerService.class);
    }

    public static boolean paid(String name) {
        // A file without the key reads as false, so a cleared file means unpaid.
        return prefs(name).getBoolean(name + "_id", false);
    }

    public static void idle() {
        // Runs the tasks queued on the main looper without moving its clock, so posted billing
        // callbacks finish before an assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T shop(Class<T> screen, Intent intent) {
        // setup runs create, start and resume; the idle lets the posted billing answers arrive,
        // such as the prices read off the buttons.
        T shop = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return shop;
    }

    /** Taps a buy button; the billing flow ends with the given outcome. */
    public static void tap(Activity shop, int button, int outcome, Purchase... purchases) {
        // The outcome is scripted before the click, so the billing flow the click starts ends with
        // it and reports the given purchases.
        BillingClient.setNextPurchaseOutcome(outcome, purchases);
        shop.findViewById(button).performClick();
        idle();
    }

    public static Purchase bought(String sku) {
        // A purchased, unacknowledged purchase whose token is the SKU plus -token; tests check
        // through isAcknowledged that the shop acknowledged it.
        return new Purchase(sku, sku + "-token", Purchase.PurchaseState.PURCHASED, false);
    }

    @Test
    public void shopOffersBothProductsAndAPurchaseRemovesAllAds() {
        InAppActivity shop = shop(InAppActivity.class, null);
        assertEquals("$1.99", ((Button) shop.findViewById(R.id.buy_remove_all_ads)).getText().toString());
        assertEquals("$2.99", ((Button) shop.findViewById(R.id.buy_remove_interstitials)).getText().toString());
        Purchase purchase = bought("remove_all_ads");
        tap(shop, R.id.buy_remove_all_ads, BillingResponseCode.OK, purchase);
        // One all-ads purchase must set both flags, acknowledge the purchase and close the shop.
        assertTrue(paid(NATIVE) && paid(FULL_SCREEN) && purchase.isAcknowledged() && shop.isFinishing());
        assertEquals("All Ads are removed from the app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shopBillingBranches() {
        InAppActivity shop = shop(InAppActivity.class, null);
        tap(shop, R.id.buy_remove_all_ads, BillingResponseCode.USER_CANCELED);
        // 6 goes in as a raw response code; like a cancel it must leave both flags unset, keep the
        // shop open and show no toast.
        tap(shop, R.id.buy_remove_interstitials, 6);
        assertFalse(paid(NATIVE) || paid(FULL_SCREEN) || shop.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        // Already owned counts as a grant: both flags are set with no new purchase.
        tap(shop, R.id.buy_remove_all_ads, BillingResponseCode.ITEM_ALREADY_OWNED);
        assertTrue(paid(NATIVE) && paid(FULL_SCREEN) && shop.isFinishing());
        assertEquals("All Ads are removed without any charges", ShadowToast.getTextOfLatestToast());

        // Clearing both files and building a new shop starts again from unpaid, so the full-screen
        // product can be seen to set only its own flag.
        prefs(NATIVE).edit().clear().commit();
        prefs(FULL_SCREEN).edit().clear().commit();
        shop = shop(InAppActivity.class, null);
        tap(shop, R.id.buy_remove_all_ads, BillingResponseCode.USER_CANCELED);
        tap(shop, R.id.buy_remove_interstitials, BillingResponseCode.ITEM_ALREADY_OWNED);
        assertTrue(!paid(NATIVE) && paid(FULL_SCREEN) && shop.isFinishing());
        assertEquals("Full Screen Ads are removed without any charges", ShadowToast.getTextOfLatestToast());

        prefs(FULL_SCREEN).edit().clear().commit();
        shop = shop(InAppActivity.class, null);
        Purchase purchase = bought("remove_interstitial_ads");
        tap(shop, R.id.buy_remove_interstitials, BillingResponseCode.OK, purchase);
        assertTrue(!paid(NATIVE) && paid(FULL_SCREEN) && purchase.isAcknowledged() && shop.isFinishing());
        assertEquals("Full Screen Ads are removed from the app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removeAdsEntriesOpenTheShopAfterAConnectionAndAPurchaseHidesTheAds() throws Exception {
        entriesOpenShopThenPurchaseHidesAds(RemoteActivity.class, InAppActivity.class);
        entriesOpenShopThenPurchaseHidesAds(RemoteActivity_Android.class, renlevia.android.smarttv.wifi.remote.tvremote.InAppActivity.class);
    }

    private static void entriesOpenShopThenPurchaseHidesAds(Class<? extends Activity> screen, Class<? extends Activity> shopScreen)
            throws Exception {
        // The rate counter, the native-ads file and the static flag are reset so both calls of
        // this helper start from the same state.
        prefs("android_rate_us").edit().clear().commit();
        prefs(NATIVE).edit().clear().commit();
        _LogoScreen.removeNativeAds = false;
        try (StandInTv tv = new StandInTv("Living room TV", 0)) {
            RemoteHarness<? extends Activity> remote = open(tv, screen);
            // Drains the activities started while the screen opened, so each later read sees only
            // what the tap under test started.
            while (shadowOf(remote.app).getNextStartedActivity() != null) { }
            remote.view(R.id.remove_ads).performClick();
            // The first tap on remove_ads starts no activity.
            assertNull(shadowOf(remote.app).getNextStartedActivity());
            // With the counter set to 2, the back press brings up the dialog whose positive button
            // is checked below.
            prefs("android_rate_us").edit().putInt("android_rate_us_id", 2).commit();
            remote.activity.onBackPressed();
            Button removeAds = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
            assertEquals("Remove Ads", removeAds.getText().toString());
            removeAds.performClick();
            // Lets the click's posted work run before the started intent is read.
            idle();
            assertEquals(shopScreen.getName(), shadowOf(remote.app).getNextStartedActivity().getComponent().getClassName());
            remote.view(R.id.ll_block_ads).performClick();
            assertEquals(shopScreen.getName(), shadowOf(remote.app).getNextStartedActivity().getComponent().getClassName());
            remote.view(R.id.remove_ads).performClick();
            Intent opened = shadowOf(remote.app).getNextStartedActivity();
            assertEquals(shopScreen.getName(), opened.getComponent().getClassName());

            // The purchase does not change the open remote screen at once: its ad container stays
            // visible until pause and resume let it read the purchase again.
            tap(shop(shopScreen, opened), R.id.buy_remove_all_ads, BillingResponseCode.OK, bought("remove_all_ads"));
            assertEquals(View.VISIBLE, remote.view(R.id.adsContainer_android).getVisibility());
            remote.controller.pause().resume();
            assertEquals(View.GONE, remote.view(R.id.adsContainer_android).getVisibility());
            assertEquals(View.GONE, remote.view(R.id.ll_block_ads).getVisibility());
        }
    }

    @Test
    public void appOpenAdLoadsInTheForegroundAndShowsWhenTheAppReturns() {
        // The ad served while the first screen starts is only loaded; it is shown when the screen
        // comes back to the foreground.
        AppOpenAd ad = new AppOpenAd();
        AppOpenAd.serveNext(ad);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        idle();
        assertFalse(ad.wasShown());
        toForeground(screen);
        assertTrue(ad.wasShown());
    }

    @Test
    public void staleAppOpenAdIsNotShownAndRemovedFullScreenAdsStopAppOpenAds() throws Exception {
        AppOpenAd stale = new AppOpenAd(), fresh = new AppOpenAd(), unwanted = new AppOpenAd();
        AppOpenAd.serveNext(stale);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        idle();
        // The ad's age is read from new Date(), which Robolectric's clock does not move: its load time is set back.
        Object manager = field(RuntimeEnvironment.getApplication(), "adManager");
        // 4 * 3600000 ms is four hours; one millisecond more makes the loaded ad older than that,
        // so the next foreground trip must skip it and load the fresh one, which the trip after
        // shows.
        field(manager, "loadTime", new Date().getTime() - 4 * 3600000L - 1);
        AppOpenAd.serveNext(fresh);
        toForeground(screen);
        idle();
        assertFalse(stale.wasShown());
        toForeground(screen);
        assertTrue(fresh.wasShown());

        prefs(FULL_SCREEN).edit().putBoolean(FULL_SCREEN + "_id", true).commit();
        // Rerunning onCreate makes the application read the preferences again, which sets
        // removeInterstitialAds; after that no app-open ad shows even after two foreground trips.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(_LogoScreen.removeInterstitialAds);
        AppOpenAd.serveNext(unwanted);
        toForeground(screen);
        idle();
        toForeground(screen);
        assertFalse(unwanted.wasShown());
    }

    private static void toForeground(ActivityController<Activity> screen) {
        // Background and back: the lifecycle the app-open ads react to.
        screen.pause().stop().restart().resume();
    }

    private static Object field(Object owner, String name, Object... value) throws Exception {
        // Only fields declared on the owner's own class are found, not inherited ones; an unknown
        // name throws NoSuchFieldException. A given value is set before the field is read back.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        if (value.length > 0) {
            field.set(owner, value[0]);
        }
        return field.get(owner);
    }

    @Test
    public void nativeAdsFallBackToTheAllPricesUnitOrStayHiddenWhenRemoved() throws Exception {
        String allPrices = RuntimeEnvironment.getApplication().getString(R.string.native_advanced_fs_all_prices);
        try (StandInTv tv = new StandInTv("Living room TV", 0)) {
            // serveNext queues the ad handed out for the all-prices unit id, so a screen that
            // loads that unit shows the given headline.
            AdLoader.serveNext(allPrices, new NativeAd("Phone deals", "Body", "Open"));
            assertEquals("Phone deals", headline(open(tv, RemoteActivity.class)));
            AdLoader.serveNext(allPrices, new UnifiedNativeAd("TV deals", "Body", "Open"));
            assertEquals("TV deals", headline(open(tv, RemoteActivity_Android.class)));

            _LogoScreen.removeNativeAds = true;
            // With the flag set before opening, the screen's ad container is gone.
            assertEquals(View.GONE, open(tv, RemoteActivity.class).view(R.id.adsContainer_android).getVisibility());
            _LogoScreen.removeNativeAds = true;
            assertEquals(View.GONE, open(tv, RemoteActivity_Android.class).view(R.id.adsContainer_android).getVisibility());
        }
    }

    private static String headline(RemoteHarness<?> remote) {
        idle();
        // The loaded ad view is the placeholder's first child; its headline is the ad_headline
        // text inside it.
        View ad = ((android.view.ViewGroup) remote.view(R.id.fl_adplaceholder)).getChildAt(0);
        return ((android.widget.TextView) ad.findViewById(R.id.ad_headline)).getText().toString();
    }

    @Test
    public void eachRemoteScreenAsksForAReviewAfterItsDelayOnceConnected() throws Exception {
        // Clearing reviewInfo lets the assertion below prove that opening the remote screen after
        // the launcher fetched new review info.
        ReviewHelper.reviewInfo = null;
        Robolectric.buildActivity(_LogoScreen.class).setup();
        try (StandInTv tv = new StandInTv("Living room TV", 0); StandInTv other = new StandInTv("Bedroom TV", 0)) {
            RemoteHarness<RemoteActivity> remote = open(tv, RemoteActivity.class);
            idle();
            assertNotNull(ReviewHelper.reviewInfo);
            // RemoteActivity asks after 60 seconds and logs InAppReview_android,
            // RemoteActivity_Android after 80 and logs InAppReview_Shown; the second TV lets each
            // screen pair on its own.
            reviewAfter(remote.connect(), 60, "InAppReview_android");
            reviewAfter(open(other, RemoteActivity_Android.class).connect(), 80, "InAppReview_Shown");
        }
    }

    private static void reviewAfter(RemoteHarness<?> connected, int seconds, String event) {
        FirebaseAnalytics.clearLoggedEvents();
        int launches = ReviewManager.getLaunchCount();
        // The clock stops one second short of the delay, then moves two more, so the launch must
        // fall in that window: with 60, none at 59 s and one by 61 s.
        RemoteHarness.idleFor(Duration.ofSeconds(seconds - 1));
        assertEquals(launches, ReviewManager.getLaunchCount());
        RemoteHarness.idleFor(Duration.ofSeconds(2));
        assertEquals(launches + 1, ReviewManager.getLaunchCount());
        assertTrue(FirebaseAnalytics.getLoggedEvents().contains(event));
    }
}
