// Stand-in for Google Play Billing's Purchase: one paid purchase of one product (see BillingClient).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    private final String orderId;
    private final String token;
    private final String productId;
    private final String accountId;

    Purchase(String orderId, String token, String productId, String accountId) {
        this.orderId = orderId;
        this.token = token;
        this.productId = productId;
        this.accountId = accountId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return token;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(List.of(productId));
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(accountId);
    }

    /** The purchase as JSON text. */
    public String getOriginalJson() {
        try {
            // The keys differ from the library's JSON, which uses orderId, productId and
            // purchaseToken and carries more fields.
            return new JSONObject().put("order", orderId).put("product", productId).put("token", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
