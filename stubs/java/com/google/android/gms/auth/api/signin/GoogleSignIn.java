// Stand-in for Play services' GoogleSignIn (the older Google sign-in). The account picker that
// GoogleSignInClient.getSignInIntent starts (action ACTION_SIGN_IN) is answered by the host as the activity
// result: RESULT_OK with resultIntentFor(id, email) when the player picks an account, no data when they back
// out. The picked account's id token (format in DeviceGoogleAccounts) is for the server client id the app
// asked for.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "stub.google.PICK_ACCOUNT";

    /** The server client id of the latest picker started. */
    static volatile String audience;
    static volatile GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options.serverClientId);
    }

    /** The account last picked, null if none or after signOut. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) {
            return new Task<>(null, new ApiException("no account picked"));
        }
        String email = data.getStringExtra("email");
        lastSignedInAccount = new GoogleSignInAccount(id, email, DeviceGoogleAccounts.idToken(id, email, audience));
        return new Task<>(lastSignedInAccount, null);
    }

    /** Host: the picker's result data when the player picks this account. */
    public static Intent resultIntentFor(String id, String email) {
        return new Intent().putExtra("id", id).putExtra("email", email);
    }
}
