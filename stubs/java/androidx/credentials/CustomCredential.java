// Stand-in for androidx.credentials.CustomCredential (androidx.credentials AAR); a small stand-in: a
// credential of a provider-defined type (e.g. the Google ID token credential).
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {

    public CustomCredential(String type, Bundle data) {
        super(type, data);
        if (type == null || type.trim().isEmpty()) {
            throw new IllegalArgumentException("type should not be empty");
        }
    }
}
