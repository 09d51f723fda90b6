// Stand-in for androidx.credentials.PasswordCredential (androidx.credentials AAR); a small stand-in. The
// stand-in Credential Manager never answers with one (no password option is asked for).
package androidx.credentials;

import android.os.Bundle;

public class PasswordCredential extends Credential {

    public static final String TYPE_PASSWORD_CREDENTIAL = "android.credentials.TYPE_PASSWORD_CREDENTIAL";

    public PasswordCredential(String id, String password) {
        super(TYPE_PASSWORD_CREDENTIAL, bundle(id, password));
    }

    private static Bundle bundle(String id, String password) {
        Bundle b = new Bundle();
        b.putString("androidx.credentials.BUNDLE_KEY_ID", id);
        b.putString("androidx.credentials.BUNDLE_KEY_PASSWORD", password);
        return b;
    }
}
