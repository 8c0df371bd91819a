// Stand-in for Google Play Billing's BillingClientStateListener (a stand-in; the billing service is not rebuilt).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
