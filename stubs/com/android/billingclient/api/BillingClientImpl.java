/*
 * Stand-in for Play Billing's client implementation (see BillingClient): the connection succeeds, the store holds no
 * purchases, and a purchase flow ends at once with BILLING_UNAVAILABLE and no purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;

final class BillingClientImpl extends BillingClient {
    private final PurchasesUpdatedListener listener;

    BillingClientImpl(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    @Override
    public void endConnection() {
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<Purchase>());
    }

    @Override
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        listener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
        return BillingResponse.BILLING_UNAVAILABLE;
    }
}
