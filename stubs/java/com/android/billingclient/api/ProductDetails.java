// Stand-in for Google Play Billing's ProductDetails: a product of the catalog (see BillingClient).
package com.android.billingclient.api;

import org.json.JSONObject;

public final class ProductDetails {

    private final String id;
    private final JSONObject entry;

    ProductDetails(String id, JSONObject entry) {
        this.id = id;
        this.entry = entry;
    }

    public String getProductId() {
        return id;
    }

    public String getProductType() {
        // Gives "one-time", not the library's "inapp".
        return BillingClient.ProductType.INAPP;
    }

    public String getTitle() {
        return entry.optString("name");
    }

    public String getName() {
        return entry.optString("name");
    }

    public String getDescription() {
        return entry.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails(entry);
    }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject entry;

        OneTimePurchaseOfferDetails(JSONObject entry) {
            this.entry = entry;
        }

        public String getFormattedPrice() {
            return entry.optString("shown");
        }

        public long getPriceAmountMicros() {
            return entry.optLong("micros");
        }

        public String getPriceCurrencyCode() {
            return entry.optString("currency");
        }
    }
}
