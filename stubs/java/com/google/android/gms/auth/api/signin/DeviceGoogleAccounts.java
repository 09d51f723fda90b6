// Host-facing part of the Google sign-in stand-ins (no such class in Google's libraries): the Google accounts
// on the stand-in "device". The host adds them; Credential Manager (androidx.credentials stand-in) offers
// them to the app. With none, Credential Manager answers NoCredentialException, as a device with no Google
// account does.
//
// ID TOKEN FORMAT (issued by the Credential Manager and GoogleSignIn stand-ins; the stub server decodes it):
//   "gid." + base64url-without-padding( UTF-8 JSON {"sub":"<account id>","email":"<email>","aud":"<server client id>"} )
// "aud" is the server client id the app asked the token for (GetGoogleIdOption.setServerClientId /
// GoogleSignInOptions.Builder.requestIdToken).
package com.google.android.gms.auth.api.signin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class DeviceGoogleAccounts {

    public static final String ID_TOKEN_PREFIX = "gid.";

    private static final List<String[]> ACCOUNTS = new ArrayList<>();

    private DeviceGoogleAccounts() {
    }

    /** Host: puts a Google account (id = the account's stable Google id, "sub") on the device. */
    public static void addAccount(String id, String email) {
        synchronized (ACCOUNTS) {
            ACCOUNTS.add(new String[]{id, email});
        }
    }

    /** Host: removes every Google account from the device. */
    public static void clear() {
        synchronized (ACCOUNTS) {
            ACCOUNTS.clear();
        }
    }

    /** The accounts on the device, each {id, email}, in the order added. */
    public static List<String[]> accounts() {
        synchronized (ACCOUNTS) {
            List<String[]> out = new ArrayList<>();
            for (String[] a : ACCOUNTS) {
                out.add(a.clone());
            }
            return out;
        }
    }

    /** The id token the stand-ins issue for an account and audience (format above). */
    public static String idToken(String id, String email, String serverClientId) {
        JsonObject json = new JsonObject();
        json.addProperty("sub", id);
        json.addProperty("email", email);
        json.addProperty("aud", serverClientId);
        return ID_TOKEN_PREFIX + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
