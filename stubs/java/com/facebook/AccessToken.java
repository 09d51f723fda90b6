// Stand-in for the Facebook SDK's AccessToken: the token (format in DeviceFacebookAccounts); the current one
// is that of the last log-in, null after LoginManager.logOut.
package com.facebook;

public final class AccessToken {

    private static volatile AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
