// Stand-in for androidx.credentials' PublicKeyCredential (the stand-in manager never answers with one).
package androidx.credentials;

public class PublicKeyCredential extends Credential {

    private PublicKeyCredential() {
        super(null, null);
    }
}
