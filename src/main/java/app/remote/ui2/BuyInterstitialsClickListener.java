/*
 * Click handler for the remove-interstitials button: it marks the interstitial purchase as pending
 * on InAppActivity, then launches the billing flow for the stored product details from the host
 * activity.
 */
package app.remote.ui2;

import android.view.View;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

class BuyInterstitialsClickListener implements View.OnClickListener {

    final SkuDetailsHandler listener;
    final SkuDetails details;

    BuyInterstitialsClickListener(SkuDetailsHandler listener, SkuDetails details) {
        this.listener = listener;
        this.details = details;
    }

    @Override
    public void onClick(View v) {
        // Set before launching because the purchase listener in InAppActivity reads this flag to
        // decide which preference key to write.
        listener.activity.pendingInterstitialPurchase = true;
        listener.activity.billingClient.launchBillingFlow(listener.hostActivity,
                BillingFlowParams.newBuilder().
                        setSkuDetails(details).
                        build());
    }
}
