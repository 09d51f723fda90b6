// Stand-in for googleid's GoogleIdTokenCredential: a credential carrying a Google id token (format in
// com.google.android.gms.auth.api.signin.DeviceGoogleAccounts).
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

public class GoogleIdTokenCredential extends CustomCredential {

    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "google-id-token";

    public GoogleIdTokenCredential(String idToken) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, new Bundle());
        getData().putString("idToken", idToken);
    }

    /**
     * A bundle without a token gives a null token here, while the library throws
     * GoogleIdTokenParsingException.
     */
    public static GoogleIdTokenCredential createFrom(Bundle data) {
        return new GoogleIdTokenCredential(data.getString("idToken"));
    }

    public String getIdToken() {
        return getData().getString("idToken");
    }
}
