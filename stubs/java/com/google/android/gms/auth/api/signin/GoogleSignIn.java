// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth AAR); a small
// stand-in, not Google's code.
//
// The picker started with GoogleSignInClient.getSignInIntent() (action ACTION_SIGN_IN, package
// com.google.android.gms; extras EXTRA_SERVER_CLIENT_ID, EXTRA_REQUEST_EMAIL, EXTRA_CALLING_PACKAGE) is
// answered by the host as the activity result: RESULT_OK with resultIntentFor(id, email, serverClientId)
// as data when the player picks an account, or RESULT_CANCELED with null data when they back out.
// Result data extras: EXTRA_ACCOUNT_ID, EXTRA_ACCOUNT_EMAIL, EXTRA_SERVER_CLIENT_ID (null = the one the
// app asked for). The account's id token has the format documented in DeviceGoogleAccounts.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_CALLING_PACKAGE = "stub.googlesignin.CALLING_PACKAGE";
    public static final String EXTRA_SERVER_CLIENT_ID = "stub.googlesignin.SERVER_CLIENT_ID";
    public static final String EXTRA_REQUEST_EMAIL = "stub.googlesignin.REQUEST_EMAIL";
    public static final String EXTRA_ACCOUNT_ID = "stub.googlesignin.ACCOUNT_ID";
    public static final String EXTRA_ACCOUNT_EMAIL = "stub.googlesignin.ACCOUNT_EMAIL";

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    static final int SIGN_IN_CANCELLED = 12501;

    /** Options of the latest picker started; they decide what the picked account carries. */
    static volatile GoogleSignInOptions pendingOptions;
    static volatile GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** The account last signed in through the picker, null if none or after signOut. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    /** Reads the picker's result: a finished task with the account, or failed with ApiException 12501. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null || id.isEmpty()) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "Sign in action cancelled"));
        }
        GoogleSignInOptions asked = pendingOptions != null ? pendingOptions : GoogleSignInOptions.DEFAULT_SIGN_IN;
        String email = asked.requestEmail ? data.getStringExtra(EXTRA_ACCOUNT_EMAIL) : null;
        String audience = data.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        if (audience == null) {
            audience = asked.serverClientId;
        }
        String idToken = audience == null ? null : DeviceGoogleAccounts.idToken(id, email, audience);
        GoogleSignInAccount account = new GoogleSignInAccount(id, email, idToken);
        lastSignedInAccount = account;
        return Tasks.forResult(account);
    }

    /** Host: the result data for the picker when the player picks this account (serverClientId may be null). */
    public static Intent resultIntentFor(String id, String email, String serverClientId) {
        Intent data = new Intent();
        data.putExtra(EXTRA_ACCOUNT_ID, id);
        data.putExtra(EXTRA_ACCOUNT_EMAIL, email);
        if (serverClientId != null) {
            data.putExtra(EXTRA_SERVER_CLIENT_ID, serverClientId);
        }
        return data;
    }
}
