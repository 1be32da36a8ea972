/*
 * Wraps a BillingClient bound to one Activity. The constructor connects at once, and when setup
 * succeeds it reads the subscriptions the store holds and hands them to the PurchaseListener.
 * launchPurchaseFlow starts a store flow whose outcome comes back through onPurchasesUpdated.
 * destroy() ends the connection once the owner is done.
 */
package com.ss.camera.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.base.common.toast.ToastUtil;
import com.cameraeditor.adjustable.R;

import java.util.List;

/**
 * The app's side of the store: connects, reports the subscriptions the store already holds, and starts purchase
 * flows. The listener hears only of purchases the store reports.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface PurchaseListener {
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity activity;
    private final PurchaseListener purchaseListener;
    private BillingClient billingClient;

    public BillingManager(Activity activity, PurchaseListener purchaseListener) {
        this.activity = activity;
        this.purchaseListener = purchaseListener;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // Purchases are read only after a successful setup; on any other code the
                    // listener hears nothing.
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void queryPurchases() {
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
            purchaseListener.onPurchasesUpdated(result.getPurchasesList());
        }
    }

    public void launchPurchaseFlow(String skuId, String skuType) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(skuType).build();
        // The result of starting the flow is not read here; the purchase outcome arrives later in
        // onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, params);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            purchaseListener.onPurchasesUpdated(purchases);
        } else if (responseCode != BillingClient.BillingResponse.USER_CANCELED) {
            ToastUtil.makeText(activity, R.string.home_billing_unavailable).show();
        }
    }

    public void destroy() {
        // Call this when the owning activity is done; this object does not connect again
        // afterwards.
        billingClient.endConnection();
    }
}
