/*
 * Receives the product details answer and sets up the purchase screen's two buttons with their
 * prices and with click listeners that start the matching purchase.
 */
package app.remote.ui2;

import android.app.Activity;

import renlevia.android.smarttv.wifi.remote.tvremote.R;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

class SkuDetailsHandler implements SkuDetailsResponseListener {
    final Activity hostActivity;
    final InAppActivity activity;

    SkuDetailsHandler(InAppActivity activity, Activity hostActivity) {
        this.activity = activity;
        this.hostActivity = hostActivity;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

        // On a non-OK code or a null list both buttons are left untouched.
        if (billingResult.getResponseCode() == BillingResponseCode.OK && skuDetailsList != null) {
            activity.removeAllAdsButton = activity.findViewById(R.id.buy_remove_all_ads);
            activity.removeInterstitialsButton= activity.findViewById(R.id.buy_remove_interstitials);

            // Index 0 is treated as the all-ads product and index 1 as the interstitial product,
            // matching the order the ids were added to the query in InAppActivity.
            SkuDetails allAds = skuDetailsList.get(0);
            activity.removeAllAdsButton.setText(allAds.getPrice());

            SkuDetails Interstitial = skuDetailsList.get(1);
            activity.removeInterstitialsButton.setText(Interstitial.getPrice());



            // Each listener holds this handler so that, when clicked, it can reach the billing
            // client and the host activity.
            activity.removeAllAdsButton.setOnClickListener(new BuyAllAdsClickListener(this, allAds));
            activity.removeInterstitialsButton.setOnClickListener(new BuyInterstitialsClickListener(this, Interstitial));
        }
    }
}
