// Stand-in for Play services' GoogleSignInClient: the account picker (see GoogleSignIn) and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final String serverClientId;

    GoogleSignInClient(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    public Intent getSignInIntent() {
        GoogleSignIn.audience = serverClientId;
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    /**
     * Clears the last account at once, while Play services signs out asynchronously.
     */
    public Task<Void> signOut() {
        GoogleSignIn.lastSignedInAccount = null;
        return new Task<>(null, null);
    }
}
