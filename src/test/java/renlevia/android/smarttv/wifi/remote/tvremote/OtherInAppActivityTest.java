package renlevia.android.smarttv.wifi.remote.tvremote;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static app.remote.ui2.AdsAndPurchasesTest.FULL_SCREEN;
import static app.remote.ui2.AdsAndPurchasesTest.NATIVE;
import static app.remote.ui2.AdsAndPurchasesTest.bought;
import static app.remote.ui2.AdsAndPurchasesTest.paid;
import static app.remote.ui2.AdsAndPurchasesTest.prefs;
import static app.remote.ui2.AdsAndPurchasesTest.shop;
import static app.remote.ui2.AdsAndPurchasesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The other version's InAppActivity through the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherInAppActivityTest {

    @After
    public void resetBilling() {
        BillingClient.setNextPurchaseOutcome(BillingResponseCode.USER_CANCELED);
    }

    @Test
    public void shopTakesBothProductsAndAPurchaseRemovesAllAds() {
        InAppActivity shop = shop(InAppActivity.class, null);
        // The shop must have loaded the details for both products before any button is used.
        assertEquals("remove_all_ads", shop.allAdsSkuDetails.getSku());
        assertEquals("remove_interstitial_ads", shop.interstitialSkuDetails.getSku());
        Purchase purchase = bought("remove_all_ads");
        tap(shop, R.id.buy_remove_all_ads, BillingResponseCode.OK, purchase);
        // Buying "remove_all_ads" must set both flags, acknowledge the purchase and close the
        // shop.
        assertTrue(paid(NATIVE) && paid(FULL_SCREEN) && purchase.isAcknowledged() && shop.isFinishing());
        assertEquals("Native Ads are removed from the app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shopBillingBranches() {
        InAppActivity shop = shop(InAppActivity.class, null);
        // A cancel sets no flag and leaves the shop open.
        tap(shop, R.id.buy_remove_all_ads, BillingResponseCode.USER_CANCELED);
        assertFalse(paid(NATIVE) || paid(FULL_SCREEN) || shop.isFinishing());

        shop = shop(InAppActivity.class, null);
        tap(shop, R.id.buy_remove_interstitials, BillingResponseCode.ITEM_ALREADY_OWNED);
        assertTrue(!paid(NATIVE) && paid(FULL_SCREEN) && shop.isFinishing());
        assertEquals("Already Purchased Previously. Full Screen Ads are removed", ShadowToast.getTextOfLatestToast());

        // Clears the full-screen flag and old toasts so the next branch starts from nothing
        // bought.
        prefs(FULL_SCREEN).edit().clear().commit();
        ShadowToast.reset();
        shop = shop(InAppActivity.class, null);
        // Code 6 is none of the branches above: no flag, no toast, and the shop stays open, so the
        // same shop can take another tap.
        tap(shop, R.id.buy_remove_interstitials, 6);
        assertFalse(paid(NATIVE) || paid(FULL_SCREEN) || shop.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        tap(shop, R.id.buy_remove_all_ads, BillingResponseCode.ITEM_ALREADY_OWNED);
        assertTrue(paid(NATIVE) && paid(FULL_SCREEN) && shop.isFinishing());
        assertEquals("Already Purchased Previously. All Ads are removed", ShadowToast.getTextOfLatestToast());

        prefs(NATIVE).edit().clear().commit();
        prefs(FULL_SCREEN).edit().clear().commit();
        shop = shop(InAppActivity.class, null);
        // A fresh interstitial purchase sets only the full-screen flag and is acknowledged.
        Purchase purchase = bought("remove_interstitial_ads");
        tap(shop, R.id.buy_remove_interstitials, BillingResponseCode.OK, purchase);
        assertTrue(!paid(NATIVE) && paid(FULL_SCREEN) && purchase.isAcknowledged() && shop.isFinishing());
        assertEquals("Full Screen Ads are removed from the app", ShadowToast.getTextOfLatestToast());
    }
}
