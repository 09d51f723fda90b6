// Stand-in for androidx.credentials' GetCredentialRequest: the credential option asked for.
package androidx.credentials;

public class GetCredentialRequest {

    final CredentialOption option;

    private GetCredentialRequest(CredentialOption option) {
        this.option = option;
    }

    public static final class Builder {
        private CredentialOption option;

        public Builder addCredentialOption(CredentialOption option) {
            // Keeps only the last option, where the library's Builder collects every option added.
            this.option = option;
            return this;
        }

        public GetCredentialRequest build() {
            return new GetCredentialRequest(option);
        }
    }
}
