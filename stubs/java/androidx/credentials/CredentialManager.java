// Stand-in for androidx.credentials.CredentialManager (androidx.credentials AAR, with the Google ID provider
// of credentials-play-services-auth / googleid behind it); a small stand-in, not AndroidX's or Google's code.
// getCredentialAsync answers a GetGoogleIdOption from the Google accounts the host put on the device
// (com.google.android.gms.auth.api.signin.DeviceGoogleAccounts; the first one added is the one picked):
// a CustomCredential of type GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL whose id token
// carries the account and the option's server client id (format in DeviceGoogleAccounts). With no account
// it calls onError(NoCredentialException). Callbacks run on the given executor; nothing is answered once
// the CancellationSignal is cancelled. clearCredentialStateAsync always succeeds.
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import java.util.concurrent.Executor;

public interface CredentialManager {

    Companion Companion = new Companion();

    void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                            Executor executor,
                            CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback);

    void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                   Executor executor,
                                   CredentialManagerCallback<Void, ClearCredentialException> callback);

    final class Companion {
        private Companion() {
        }

        public CredentialManager create(Context context) {
            return new DeviceCredentialManager();
        }
    }
}
