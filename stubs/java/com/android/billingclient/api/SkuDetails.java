// Stand-in for Google Play Billing's SkuDetails: a product of the catalog (see BillingClient), older form.
package com.android.billingclient.api;

import org.json.JSONObject;

public class SkuDetails {

    private final String id;
    private final JSONObject entry;

    SkuDetails(String id, JSONObject entry) {
        this.id = id;
        this.entry = entry;
    }

    public String getSku() {
        return id;
    }

    public String getType() {
        // Gives "one-time", not the library's "inapp".
        return BillingClient.SkuType.INAPP;
    }

    public String getTitle() {
        return entry.optString("name");
    }

    public String getDescription() {
        return entry.optString("description");
    }

    public String getPrice() {
        return entry.optString("shown");
    }

    public long getPriceAmountMicros() {
        return entry.optLong("micros");
    }

    public String getPriceCurrencyCode() {
        return entry.optString("currency");
    }
}
