/*
 * Runs a purchase screen for two ad-removal products and records a bought product as boolean flags
 * in shared preferences. onCreate sizes the window, builds a billing client with a purchase
 * listener and connects; once connected, the product query hands its results to SkuDetailsHandler,
 * which sets the two buttons' prices and click listeners. A click sets one of the two pending
 * flags and launches the billing flow. The purchase listener later reads those flags to choose
 * which preference keys to set to true, shows a toast and, on some paths, logs an analytics event
 * and closes the screen. The preference files and keys written here match the ones AppOpenAdsClass
 * reads at startup.
 */
package app.remote.ui2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import renlevia.android.smarttv.wifi.remote.tvremote.R;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class InAppActivity extends Activity {

    FirebaseAnalytics analytics;

    Button removeAllAdsButton;
    Button removeInterstitialsButton;

    /**
     * Package-private so SkuDetailsHandler and the click listeners in this package can launch
     * billing flows through it.
     */
    BillingClient billingClient;

    /* Set when the purchase flow for the matching product is launched. */

    boolean pendingAllAdsPurchase;
    /**
     * Both flags are cleared on a user cancel, and the matching one is cleared after an
     * already-owned result; the OK path leaves them as they are.
     */
    boolean pendingInterstitialPurchase;
    /**
     * Product ids are queried in this order, and SkuDetailsHandler treats list index 0 as all-ads
     * and index 1 as interstitials.
     */
    String removeAllAdsSku = "remove_all_ads";
    String removeInterstitialAdsSku = "remove_interstitial_ads";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics mDisplay = getResources().getDisplayMetrics();
        // Window width is 94% of the screen width, for example 1080 px gives (int) 1015.2 = 1015
        // px; height wraps the content.
        int width = (int) (mDisplay.widthPixels * 0.94);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.inapp_activity);
        analytics = FirebaseAnalytics.getInstance(this);
        // Both flags start false so no purchase result is tied to a product before a button is
        // pressed.
        pendingAllAdsPurchase = false;
        pendingInterstitialPurchase = false;
        // enablePendingPurchases lets the client report purchases in the PENDING state; those pass
        // through the loop below with no action.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // Only an OK result with a non-null list enters the loop; an OK result
                        // with a null list falls through to the final else and is only logged.
                        if (billingResult.getResponseCode() == BillingResponseCode.OK
                                && purchases != null) {
                            for (Purchase purchase : purchases) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    // Already acknowledged purchases are skipped, so no preference
                                    // is written for them on this path.
                                    if (!purchase.isAcknowledged()) {

                                        AcknowledgePurchaseParams acknowledgeParams =
                                                AcknowledgePurchaseParams.newBuilder()
                                                        .setPurchaseToken(purchase.getPurchaseToken())
                                                        .build();
                                        // Which product was bought is taken from the pending flags
                                        // set at click time, not from the purchase; if both flags
                                        // are set, both blocks below run.
                                        AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                // Handle Consumable or Acknowledge based on the result.
                                                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                                    if (pendingAllAdsPurchase) {

                                                        Toast toast = Toast.makeText(getApplicationContext(), "All Ads are removed from the app", Toast.LENGTH_LONG);
                                                        toast.setGravity(Gravity.CENTER, 0, 200);
                                                        toast.show();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("item_id", "All_Ads_removed");
                                                        analytics.logEvent("purchase", bundle);
                                                        // All-ads removal turns on both the native and the
                                                        // interstitial removal keys.
                                                        SharedPreferences BillingBanners = getSharedPreferences("android_remove_native_ads", MODE_PRIVATE);
                                                        SharedPreferences.Editor BillingBannersEditor = BillingBanners.edit();
                                                        BillingBannersEditor.putBoolean("android_remove_native_ads_id", (true));
                                                        BillingBannersEditor.apply();
                                                        SharedPreferences BillingFullScreen = getSharedPreferences("android_remove_interstitial_ads", MODE_PRIVATE);
                                                        SharedPreferences.Editor BillingFullScreenEditor = BillingFullScreen.edit();
                                                        BillingFullScreenEditor.putBoolean("android_remove_interstitial_ads_id", (true));
                                                        BillingFullScreenEditor.apply();
                                                    }
                                                }
                                                // Handle Consumable or Acknowledge based on the result.
                                                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                                    // Interstitial removal writes only the interstitial
                                                    // key and leaves the native key unchanged.
                                                    if (pendingInterstitialPurchase) {
                                                        Toast toast = Toast.makeText(getApplicationContext(), "Full Screen Ads are removed from the app", Toast.LENGTH_LONG);
                                                        toast.setGravity(Gravity.CENTER, 0, 200);
                                                        toast.show();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("item_id", "int_Ads_removed");
                                                        analytics.logEvent("purchase", bundle);
                                                        SharedPreferences BillingFullScreen = getSharedPreferences("android_remove_interstitial_ads", MODE_PRIVATE);
                                                        SharedPreferences.Editor BillingFullScreenEditor = BillingFullScreen.edit();
                                                        BillingFullScreenEditor.putBoolean("android_remove_interstitial_ads_id", (true));
                                                        BillingFullScreenEditor.apply();
                                                    }
                                                }
                                            }
                                        };

                                        // Acknowledgement completes asynchronously; the finish()
                                        // call at the end of this listener does not wait for its
                                        // callback.
                                        billingClient.acknowledgePurchase(acknowledgeParams, acknowledgeListener);
                                    }
                                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                    // Pending purchases are left as they are.
                                }
                            }
                        } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                            // Cancel clears both flags and returns before finish(), so the screen
                            // stays open and the user can choose again.
                            pendingAllAdsPurchase = false;
                            pendingInterstitialPurchase = false;
                            return;
                        } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {

                            // An item already owned is granted locally with no new charge and no
                            // analytics event; all-ads takes precedence when both flags are set.
                            if (pendingAllAdsPurchase) {
                                SharedPreferences BillingBanners = getSharedPreferences("android_remove_native_ads", MODE_PRIVATE);
                                SharedPreferences.Editor BillingBannersEditor = BillingBanners.edit();
                                BillingBannersEditor.putBoolean("android_remove_native_ads_id", (true));
                                BillingBannersEditor.apply();
                                SharedPreferences BillingFullScreen = getSharedPreferences("android_remove_interstitial_ads", MODE_PRIVATE);
                                SharedPreferences.Editor BillingFullScreenEditor = BillingFullScreen.edit();
                                BillingFullScreenEditor.putBoolean("android_remove_interstitial_ads_id", (true));
                                BillingFullScreenEditor.apply();

                                Toast toast = Toast.makeText(getApplicationContext(), "All Ads are removed without any charges", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                pendingAllAdsPurchase = false;
                            } else if (pendingInterstitialPurchase) {
                                SharedPreferences BillingFullScreen = getSharedPreferences("android_remove_interstitial_ads", MODE_PRIVATE);
                                SharedPreferences.Editor BillingFullScreenEditor = BillingFullScreen.edit();
                                BillingFullScreenEditor.putBoolean("android_remove_interstitial_ads_id", (true));
                                BillingFullScreenEditor.apply();

                                Toast toast = Toast.makeText(getApplicationContext(), "Full Screen Ads are removed without any charges", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                pendingInterstitialPurchase = false;
                            }
                        } else {
                            // Any other response code is only logged; the screen stays open and
                            // the flags are unchanged.
                            Log.d("TAG", "Other code" + billingResult);
                            return;
                        }
                        // Reached only after the OK path and the already-owned path, and closes
                        // the purchase screen.
                        finish();
                    }

                }).build();
        // Starts the chain that ends in the product query and the button setup.
        connectBilling();
    }


    /**
     * Starts the billing connection; on success it queries product details, and on disconnect it
     * calls itself again, with no delay and no limit on attempts.
     */
    private void connectBilling() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A non-OK setup result leaves the buttons without prices or click listeners.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    querySkuDetails();

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection.
                connectBilling();
            }
        });
    }

    /**
     * Requests details for both in-app products; SkuDetailsHandler receives the answer and sets up
     * the buttons.
     */
    private void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add(removeAllAdsSku);
        skuList.add(removeInterstitialAdsSku);

        SkuDetailsParams params = SkuDetailsParams.newBuilder().
                setSkusList(skuList).setType("inapp").build();
        // The activity is passed twice: once as the InAppActivity whose fields the handler sets,
        // and once as the Activity that hosts the billing flow.
        billingClient.querySkuDetailsAsync(params, new SkuDetailsHandler(InAppActivity.this, InAppActivity.this));
    }
}
