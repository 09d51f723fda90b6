// Stand-in for com.google.android.gms.common.api.ApiException (play-services-basement AAR); a small
// stand-in: a failed Google API call with its status code (e.g. 12501 = sign-in cancelled).
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode, String statusMessage) {
        super(statusCode + ": " + (statusMessage == null ? "" : statusMessage));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
