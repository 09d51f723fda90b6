// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth AAR); a small
// stand-in, not Google's code. The id token (format in DeviceGoogleAccounts) expires an hour after sign-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private static final long TOKEN_LIFETIME_MS = 60L * 60L * 1000L;

    private final String id;
    private final String email;
    private final String idToken;
    private final long expiresAtMs;

    GoogleSignInAccount(String id, String email, String idToken) {
        this.id = id;
        this.email = email;
        this.idToken = idToken;
        this.expiresAtMs = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
    }

    public String getId() {
        return id;
    }

    /** Null unless the options asked for the email. */
    public String getEmail() {
        return email;
    }

    /** Null unless the options asked for an id token. */
    public String getIdToken() {
        return idToken;
    }

    /** True within 5 minutes of the id token's expiry, as the real one. */
    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMs - 5L * 60L * 1000L;
    }
}
