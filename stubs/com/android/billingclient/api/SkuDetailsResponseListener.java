// Stand-in for Google Play Billing's SkuDetailsResponseListener (a stand-in; the billing service is not rebuilt).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
