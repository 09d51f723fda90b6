// Stand-in for com.android.billingclient.api.AccountIdentifiers (Google Play Billing Library 5.x AAR); a small stand-in,
// not Google's code: the obfuscated ids the app gave the billing flow.
package com.android.billingclient.api;

public final class AccountIdentifiers {

    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
