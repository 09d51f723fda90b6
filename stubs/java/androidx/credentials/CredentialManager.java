// Stand-in for androidx.credentials' CredentialManager with the Google ID provider behind it: a Google ID
// option is answered with a GoogleIdTokenCredential for the first Google account on the device
// (DeviceGoogleAccounts), or NoCredentialException when the device has none. Callbacks run on the executor.
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.gms.auth.api.signin.DeviceGoogleAccounts;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.List;
import java.util.concurrent.Executor;

public class CredentialManager {

    public static final Companion Companion = new Companion();

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor,
                                   CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        // Context and cancellationSignal are ignored, so no account picker is shown and the
        // request cannot be cancelled, unlike the library.
        executor.execute(() -> {
            List<String[]> accounts = DeviceGoogleAccounts.accounts();
            if (accounts.isEmpty()) {
                callback.onError(new NoCredentialException());
                return;
            }
            String[] account = accounts.get(0);
            String audience = ((GetGoogleIdOption) request.option).getServerClientId();
            callback.onResult(new GetCredentialResponse(
                    new GoogleIdTokenCredential(DeviceGoogleAccounts.idToken(account[0], account[1], audience))));
        });
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                          Executor executor,
                                          CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // Reports success at once without asking any provider to clear its state.
        executor.execute(() -> callback.onResult(null));
    }

    public static final class Companion {
        public CredentialManager create(Context context) {
            return new CredentialManager();
        }
    }
}
