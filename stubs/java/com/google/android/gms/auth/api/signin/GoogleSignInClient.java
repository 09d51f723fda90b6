// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth AAR); a small
// stand-in, not Google's code. getSignInIntent is the account picker (see GoogleSignIn for its extras and
// for the result the host returns); signOut forgets the last signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The picker: action GoogleSignIn.ACTION_SIGN_IN, package com.google.android.gms, and what was asked. */
    public Intent getSignInIntent() {
        GoogleSignIn.pendingOptions = options;
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.setPackage("com.google.android.gms");
        intent.putExtra(GoogleSignIn.EXTRA_CALLING_PACKAGE, context.getPackageName());
        intent.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
        intent.putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.requestEmail);
        return intent;
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastSignedInAccount = null;
        return Tasks.forResult(null);
    }
}
