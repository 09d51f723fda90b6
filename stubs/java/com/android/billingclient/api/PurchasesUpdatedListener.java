// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (Google Play Billing Library 5.x AAR); a small stand-in,
// not Google's code. purchases is null unless the response code is OK.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
