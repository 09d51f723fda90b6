// Stand-in for androidx.credentials' GetCredentialResponse: the credential given.
package androidx.credentials;

public class GetCredentialResponse {

    private final Credential credential;

    public GetCredentialResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
