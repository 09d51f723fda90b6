// Stand-in for com.android.billingclient.api.SkuDetailsResponseListener (Google Play Billing Library 5.x AAR); a small stand-in,
// not Google's code. The list is null when the response code is not OK.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
