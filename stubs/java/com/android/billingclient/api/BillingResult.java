// Stand-in for com.android.billingclient.api.BillingResult (Google Play Billing Library 5.x AAR); a small stand-in,
// not Google's code: a response code and a debug message.
package com.android.billingclient.api;

public final class BillingResult {

    private int responseCode;
    private String debugMessage = "";

    public BillingResult() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }

    static BillingResult of(int responseCode, String debugMessage) {
        return newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    public static final class Builder {
        private int responseCode;
        private String debugMessage = "";

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            this.debugMessage = debugMessage;
            return this;
        }

        public BillingResult build() {
            BillingResult r = new BillingResult();
            r.responseCode = responseCode;
            r.debugMessage = debugMessage;
            return r;
        }
    }
}
