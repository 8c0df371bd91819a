// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (a stand-in; the billing service is not rebuilt).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
