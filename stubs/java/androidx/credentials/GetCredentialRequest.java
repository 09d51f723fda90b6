// Stand-in for androidx.credentials.GetCredentialRequest (androidx.credentials AAR); a small stand-in: the
// credential options asked for, in order.
package androidx.credentials;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetCredentialRequest {

    private final List<CredentialOption> credentialOptions;

    private GetCredentialRequest(List<CredentialOption> credentialOptions) {
        this.credentialOptions = Collections.unmodifiableList(new ArrayList<>(credentialOptions));
    }

    public List<CredentialOption> getCredentialOptions() {
        return credentialOptions;
    }

    public static final class Builder {
        private final List<CredentialOption> options = new ArrayList<>();

        public Builder addCredentialOption(CredentialOption option) {
            options.add(option);
            return this;
        }

        public GetCredentialRequest build() {
            if (options.isEmpty()) {
                throw new IllegalArgumentException("credentialOptions should not be empty");
            }
            return new GetCredentialRequest(options);
        }
    }
}
