/*
 * Stand-in for Play Billing's purchase (see BillingClient), built from the store's JSON purchase record. The app reads
 * its SKU under the ProGuard name a() (getSku() in the library).
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public final class Purchase {
    private final String sku;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.sku = new JSONObject(jsonPurchaseInfo).optString("productId");
    }

    /** The purchased SKU. */
    public String a() {
        return sku;
    }

    public static final class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
