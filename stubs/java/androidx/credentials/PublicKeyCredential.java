// Stand-in for androidx.credentials.PublicKeyCredential (androidx.credentials AAR); a small stand-in. The
// stand-in Credential Manager never answers with one (no passkey option is asked for).
package androidx.credentials;

import android.os.Bundle;

public class PublicKeyCredential extends Credential {

    public static final String TYPE_PUBLIC_KEY_CREDENTIAL = "androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL";

    public PublicKeyCredential(String authenticationResponseJson) {
        super(TYPE_PUBLIC_KEY_CREDENTIAL, bundle(authenticationResponseJson));
    }

    private static Bundle bundle(String json) {
        Bundle b = new Bundle();
        b.putString("androidx.credentials.BUNDLE_KEY_AUTHENTICATION_RESPONSE_JSON", json);
        return b;
    }
}
