// Stand-in for Google Play Billing's AccountIdentifiers: the account id the app gave the purchase.
package com.android.billingclient.api;

public final class AccountIdentifiers {

    private final String accountId;

    AccountIdentifiers(String accountId) {
        this.accountId = accountId;
    }

    public String getObfuscatedAccountId() {
        return accountId;
    }
}
