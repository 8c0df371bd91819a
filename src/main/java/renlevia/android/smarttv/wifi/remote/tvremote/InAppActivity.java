/*
 * Shows a dialog-sized screen that sells two one-time Play Billing products, one that removes all
 * ads and one that removes only interstitials, and records each purchase as a boolean in its own
 * shared-preferences file. onCreate sizes the window, finds the buttons and calls setUpBilling,
 * which connects the billing client and wires the buy buttons. Once the client connects,
 * querySkuDetails fetches product details into fields that the buttons later pass to
 * launchBillingFlow. Results return to onPurchasesUpdated, which sends each purchase to
 * handlePurchase or handles cancel and already-owned codes itself. The buyingAllAds and
 * buyingInterstitials flags remember which button started the flow.
 */
package renlevia.android.smarttv.wifi.remote.tvremote;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class InAppActivity extends Activity implements PurchasesUpdatedListener {

    /**
     * Built in setUpBilling and shared by the product query, the purchase launches and the
     * acknowledgement call.
     */
    private BillingClient billingClient;

    /**
     * Product IDs that are compared against both SkuDetails.getSku and Purchase.getSku to decide
     * which flags to write.
     */
    static String removeAllAdsSku = "remove_all_ads";
    static String removeInterstitialAdsSku = "remove_interstitial_ads";

    Button buyRemoveAllAdsButton;
    Button buyRemoveInterstitialsButton;


    /**
     * Rebuilt on every button tap from the current SkuDetails fields.
     */
    private BillingFlowParams allAdsFlowParams;
    private BillingFlowParams interstitialFlowParams;


    private Vibrator vibrator;


    /**
     * Stay null until the async product query returns a detail whose ID matches; the buy buttons
     * pass whatever they hold at tap time.
     */
    SkuDetails allAdsSkuDetails;
    SkuDetails interstitialSkuDetails;

    /**
     * Set true by the matching buy button and never reset, so once both buttons have been tapped
     * the all-ads branch wins in onPurchasesUpdated.
     */
    boolean buyingAllAds;
    boolean buyingInterstitials;


    /**
     * Holds the result returned by the latest launchBillingFlow call.
     */
    private BillingResult lastBillingResult;

    /**
     * Request list for querySkuDetails, filled there with the interstitial ID first, then the
     * all-ads ID.
     */
    List<String> skuList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* obtain display width */
        double width = getResources().getDisplayMetrics().widthPixels*0.94;
        // Width is 94% of the screen width in pixels, e.g. 1080 px gives 1015.2, cast to 1015;
        // WRAP_CONTENT lets the height follow the layout.
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;


       /*set layout params of the window*/
        getWindow().setLayout((int)width,height);

        setContentView(R.layout.inapp_activity);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        Button subRemoveAllAdsButton = findViewById(R.id.sub_remove_all_ads);
        Button subRemoveInterstitialsButton = findViewById(R.id.sub_remove_interstitials);
        buyRemoveAllAdsButton = findViewById(R.id.buy_remove_all_ads);
        buyRemoveInterstitialsButton = findViewById(R.id.buy_remove_interstitials);
        // Must run after the buy buttons are found, because setUpBilling attaches their click
        // listeners.
        setUpBilling();


    }


    private void setUpBilling() {

        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.setListener(this);
        // The Billing Library requires pending purchases to be enabled before build; with the
        // activity as listener, every purchase result reaches onPurchasesUpdated.
        builder.enablePendingPurchases();
        billingClient = builder.build();
        // Connecting is asynchronous; product details are only queried once setup reports OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    // The billing client is ready.
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Google Play Billing Library service has been disconnected.

            }
        });

        // Marks the all-ads purchase, gives a 5 ms vibration and opens the Play purchase screen;
        // the outcome arrives later through onPurchasesUpdated.
        buyRemoveAllAdsButton.setOnClickListener(v -> {

            buyingAllAds=true;
            vibrator.vibrate(5);

            BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
            flowParamsBuilder.setSkuDetails(allAdsSkuDetails);
            allAdsFlowParams = flowParamsBuilder.build();

            lastBillingResult = billingClient.launchBillingFlow(InAppActivity.this, allAdsFlowParams);
        });

        // Same flow as above, for the interstitial-only product.
        buyRemoveInterstitialsButton.setOnClickListener(v -> {

            buyingInterstitials=true;
            vibrator.vibrate(5);
            BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
            flowParamsBuilder.setSkuDetails(interstitialSkuDetails);
            interstitialFlowParams = flowParamsBuilder.build();

            lastBillingResult = billingClient.launchBillingFlow(InAppActivity.this, interstitialFlowParams);
        });

    }


    private void querySkuDetails() {


        // Both IDs go in one request typed as one-time in-app products ("inapp").
        skuList.add(removeInterstitialAdsSku);
        skuList.add(removeAllAdsSku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Process the result.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK&&skuDetailsList != null){
                    // Each returned detail is stored in the field whose ID matches, so a product
                    // absent from the response leaves its field unchanged.
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.getSku();
                        String price = skuDetails.getPrice();
                       
                        if(removeInterstitialAdsSku.equals(sku)){
                            interstitialSkuDetails=skuDetails;

                        }if(removeAllAdsSku.equals(sku)) {
                            allAdsSkuDetails=skuDetails;
                        }

                    }
                }
            }
        });
    }

    //on purchase method
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // On OK with a non-null list, each purchase is processed by handlePurchase.
        if (billingResult.getResponseCode() ==BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
                Log.d("TAG", "User OK" + billingResult);

            }
        } else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancelled flow writes false to both flags, whichever product was being bought.
            SharedPreferences sp  = getSharedPreferences("android_remove_native_ads",MODE_PRIVATE);;
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("android_remove_native_ads_id", false);
            editor.apply();

            SharedPreferences sp2  = getSharedPreferences("android_remove_interstitial_ads",MODE_PRIVATE);;
            SharedPreferences.Editor editor2 = sp2.edit();
            editor2.putBoolean("android_remove_interstitial_ads_id", false);
            editor2.apply();
            Log.d("TAG", "User Canceled" + billingResult);
            // Handle an error caused by a user cancelling the purchase flow.
        } else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

            // For an already-owned item the tapped button decides the writes: all-ads sets both
            // flags, interstitials sets only its own. With neither flag set the method returns and
            // the activity stays open.
            if(buyingAllAds){
                SharedPreferences sp  = getSharedPreferences("android_remove_native_ads",MODE_PRIVATE);;
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("android_remove_native_ads_id", true);
                editor.apply();

                SharedPreferences sp2  = getSharedPreferences("android_remove_interstitial_ads",MODE_PRIVATE);;
                SharedPreferences.Editor editor2 = sp2.edit();
                editor2.putBoolean("android_remove_interstitial_ads_id", true);
                editor2.apply();


                final Toast toast = Toast.makeText(getApplicationContext(), "Already Purchased Previously. All Ads are removed", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }else if(buyingInterstitials) {


                final Toast toast = Toast.makeText(getApplicationContext(), "Already Purchased Previously. Full Screen Ads are removed", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                SharedPreferences sp2  = getSharedPreferences("android_remove_interstitial_ads",MODE_PRIVATE);;
                SharedPreferences.Editor editor2 = sp2.edit();
                editor2.putBoolean("android_remove_interstitial_ads_id", true);
                editor2.apply();

            }else {
                return;
            }
            // Reached after either already-owned branch, closing the dialog.
            finish(); // close activity

        } else {
            // Any other response code is only logged.
            Log.d("TAG", "Other code" + billingResult);
            // Handle any other error codes.
        }
    }


    //handle purchase
    public void handlePurchase(Purchase purchase) {

        // Purchases not yet in the PURCHASED state, such as pending ones, stop here, so nothing is
        // stored or acknowledged for them.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }

        // All-ads sets both flags. finish() only requests closing, so the rest of this method
        // still runs.
        if(purchase.getSku().equals(removeAllAdsSku)){

            SharedPreferences sp  = getSharedPreferences("android_remove_native_ads",MODE_PRIVATE);;
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("android_remove_native_ads_id", true);
            editor.apply();
            SharedPreferences sp2  = getSharedPreferences("android_remove_interstitial_ads",MODE_PRIVATE);;
            SharedPreferences.Editor editor2 = sp2.edit();
            editor2.putBoolean("android_remove_interstitial_ads_id", true);
            editor2.apply();

            finish();

        }


        // The interstitial-only product sets just its own flag.
        if(purchase.getSku().equals(removeInterstitialAdsSku)){
            SharedPreferences sp2  = getSharedPreferences("android_remove_interstitial_ads",MODE_PRIVATE);;
            SharedPreferences.Editor editor2= sp2.edit();
            editor2.putBoolean("android_remove_interstitial_ads_id", true);
            editor2.apply();
            finish();

        }


        /* Acknowledging purchase if not acknowledged yet. */
        if (purchase.getPurchaseState()== 1) {
            // Only purchases not yet acknowledged are acknowledged, using their purchase token.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                builder.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();

                /* Creating a listener */
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                    // Toasts are chosen from the buying flags, not from the purchase's product ID;
                    // if both flags are set, both toasts appear on success.
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        //if purchase is acknowledged

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if(buyingAllAds) {

                                final Toast toast = Toast.makeText(getApplicationContext(), "Native Ads are removed from the app", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }

                        }
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if(buyingInterstitials) {

                                final Toast toast = Toast.makeText(getApplicationContext(), "Full Screen Ads are removed from the app", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    }
                };
                // acknowledgePurchase is asynchronous, so finish() runs before the response and
                // its toast arrive.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                finish();
            }

        }
        else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {

        }


    }

}
