package com.android.billingclient.api;

/** Lets the tests switch the Play Billing stand-in to paid (its switches are package-private). */
public final class BillingTestSwitch {

    private BillingTestSwitch() {
    }

    /** paid: launched flows complete; off also forgets every unconsumed purchase. */
    public static void paid(boolean paid) {
        BillingClient.setPaidMode(paid);
        if (!paid) {
            BillingClient.clearPurchases();
        }
    }
}
