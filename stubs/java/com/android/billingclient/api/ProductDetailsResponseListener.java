// Stand-in for com.android.billingclient.api.ProductDetailsResponseListener (Google Play Billing Library 5.x AAR); a small stand-in,
// not Google's code. The list is never null.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
