// Stand-in for androidx.credentials' PasswordCredential (the stand-in manager never answers with one).
package androidx.credentials;

public class PasswordCredential extends Credential {

    private PasswordCredential() {
        super(null, null);
    }
}
