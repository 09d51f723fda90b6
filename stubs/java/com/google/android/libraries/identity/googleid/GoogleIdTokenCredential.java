// Stand-in for com.google.android.libraries.identity.googleid.GoogleIdTokenCredential (googleid AAR); a small
// stand-in, not Google's code: the Google account id and the id token (format documented in
// com.google.android.gms.auth.api.signin.DeviceGoogleAccounts) read from a credential's data.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

public class GoogleIdTokenCredential extends CustomCredential {

    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    static final String BUNDLE_KEY_ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID";
    static final String BUNDLE_KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";

    private final String id;
    private final String idToken;

    public GoogleIdTokenCredential(String id, String idToken) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, bundle(id, idToken));
        this.id = id;
        this.idToken = idToken;
    }

    private static Bundle bundle(String id, String idToken) {
        Bundle b = new Bundle();
        b.putString(BUNDLE_KEY_ID, id);
        b.putString(BUNDLE_KEY_ID_TOKEN, idToken);
        return b;
    }

    /** Reads a credential's data; throws IllegalArgumentException when it is not a Google ID token credential. */
    public static GoogleIdTokenCredential createFrom(Bundle data) {
        String id = data == null ? null : data.getString(BUNDLE_KEY_ID);
        String idToken = data == null ? null : data.getString(BUNDLE_KEY_ID_TOKEN);
        if (id == null || idToken == null) {
            throw new IllegalArgumentException("Unexpected bundle: not a Google ID token credential");
        }
        return new GoogleIdTokenCredential(id, idToken);
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
