package com.velvibex.overseas.micasdk.third.pay;

import com.android.billingclient.api.Purchase;

/**
 * Results of a Google Play purchase (GooglePlayBillingHelper -> PayHelper).
 */
public interface OnGooglePayListener {

    /**
     * A purchase was paid: its token must be sent to the server, which creates the order, before
     * it is consumed.
     */
    void onNeedUpdatePurchaseAndCreateOrder(Purchase purchase);

    void onSuccess();

    void onFailed();

    void onCancel();

    /**
     * The purchase was consumed; platOrderId is the server's order id for it.
     */
    void onConsumed(Purchase purchase, String platOrderId);
}
