// Part of the Google sign-in stand-ins (no such class in the real libraries): the Google accounts on the
// device, which the host adds. The id tokens the stand-ins issue, and the stub server reads, are
// "gid." + base64url (no padding) of the UTF-8 JSON {"sub": account id, "email": email, "aud": server client id}.
package com.google.android.gms.auth.api.signin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class DeviceGoogleAccounts {

    private static final List<String[]> ACCOUNTS = new ArrayList<>();

    private DeviceGoogleAccounts() {
    }

    /** Host: puts a Google account on the device. */
    public static synchronized void addAccount(String id, String email) {
        ACCOUNTS.add(new String[]{id, email});
    }

    /** Host: removes every Google account from the device. */
    public static synchronized void clear() {
        ACCOUNTS.clear();
    }

    /** The accounts on the device, each {id, email}, in the order added. */
    public static synchronized List<String[]> accounts() {
        return new ArrayList<>(ACCOUNTS);
    }

    public static String idToken(String id, String email, String serverClientId) {
        JsonObject json = new JsonObject();
        json.addProperty("sub", id);
        json.addProperty("email", email);
        json.addProperty("aud", serverClientId);
        return "gid." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
