// Stand-in for Google Play Billing's BillingClient (a stand-in; the billing service is not rebuilt).
// It answers unpaid: setup is OK, every requested sku is offered, and a purchase flow ends
// USER_CANCELED unless a test set another outcome with setNextPurchaseOutcome. All listener
// calls are posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    private static int nextResponseCode = BillingResponseCode.USER_CANCELED;
    private static List<Purchase> nextPurchases;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private final List<Purchase> delivered = new ArrayList<>();

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: the next purchase flow (of any client) ends with this outcome, then it resets. */
    public static void setNextPurchaseOutcome(int responseCode, Purchase... purchases) {
        nextResponseCode = responseCode;
        nextPurchases = purchases.length == 0 ? null : Arrays.asList(purchases);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /** Answers OK with one SkuDetails per sku, in the order asked; prices are "$1.99", "$2.99", ... */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (int i = 0; i < params.skus.size(); i++) {
            details.add(new SkuDetails(params.skus.get(i), "$" + (i + 1) + ".99"));
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(nextResponseCode);
        List<Purchase> purchases = nextPurchases;
        nextResponseCode = BillingResponseCode.USER_CANCELED;
        nextPurchases = null;
        if (purchases != null) {
            delivered.addAll(purchases);
        }
        handler.post(() -> listener.onPurchasesUpdated(result, purchases));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : delivered) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
