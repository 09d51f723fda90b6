// Part of the androidx.credentials stand-in (see CredentialManager): the device's credential manager, not
// in the real API. Answers Google ID options from DeviceGoogleAccounts.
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
import java.util.Objects;
import java.util.concurrent.Executor;

final class DeviceCredentialManager implements CredentialManager {

    DeviceCredentialManager() {
    }

    @Override
    public void getCredentialAsync(Context context, final GetCredentialRequest request,
                                   final CancellationSignal cancellationSignal, Executor executor,
                                   final CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(request, "request");
        Objects.requireNonNull(executor, "executor");
        Objects.requireNonNull(callback, "callback");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                    return;
                }
                Credential credential = pick(request);
                if (credential != null) {
                    callback.onResult(new GetCredentialResponse(credential));
                } else {
                    callback.onError(new NoCredentialException("No credentials available"));
                }
            }
        });
    }

    private static Credential pick(GetCredentialRequest request) {
        List<String[]> accounts = DeviceGoogleAccounts.accounts();
        for (CredentialOption option : request.getCredentialOptions()) {
            if (option instanceof GetGoogleIdOption && !accounts.isEmpty()) {
                String[] account = accounts.get(0);
                String token = DeviceGoogleAccounts.idToken(account[0], account[1],
                        ((GetGoogleIdOption) option).getServerClientId());
                return new CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL,
                        new GoogleIdTokenCredential(account[0], token).getData());
            }
        }
        return null;
    }

    @Override
    public void clearCredentialStateAsync(ClearCredentialStateRequest request, final CancellationSignal cancellationSignal,
                                          Executor executor,
                                          final CredentialManagerCallback<Void, ClearCredentialException> callback) {
        Objects.requireNonNull(request, "request");
        Objects.requireNonNull(executor, "executor");
        Objects.requireNonNull(callback, "callback");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                    return;
                }
                callback.onResult(null);
            }
        });
    }
}
