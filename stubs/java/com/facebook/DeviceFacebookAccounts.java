// Host-facing part of the Facebook login stand-in (no such class in Meta's SDK): the Facebook accounts on
// the stand-in "device" (the logged-in Facebook app). The host adds them; LoginManager logs in with the first
// one added. With none, a log-in is cancelled, as when the player backs out of Facebook's login.
//
// ACCESS TOKEN FORMAT (issued by LoginManager; the stub server decodes it):
//   "fb." + base64url-without-padding( UTF-8 JSON {"id":"<facebook user id>","name":"<name>","app":"<facebook app id>"} )
// "app" is the app id from the manifest meta-data com.facebook.sdk.ApplicationId.
package com.facebook;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class DeviceFacebookAccounts {

    public static final String ACCESS_TOKEN_PREFIX = "fb.";

    private static final List<String[]> ACCOUNTS = new ArrayList<>();

    private DeviceFacebookAccounts() {
    }

    /** Host: puts a Facebook account (its user id and name) on the device. */
    public static void addAccount(String id, String name) {
        synchronized (ACCOUNTS) {
            ACCOUNTS.add(new String[]{id, name});
        }
    }

    /** Host: removes every Facebook account from the device. */
    public static void clear() {
        synchronized (ACCOUNTS) {
            ACCOUNTS.clear();
        }
    }

    /** The accounts on the device, each {id, name}, in the order added. */
    public static List<String[]> accounts() {
        synchronized (ACCOUNTS) {
            List<String[]> out = new ArrayList<>();
            for (String[] a : ACCOUNTS) {
                out.add(a.clone());
            }
            return out;
        }
    }

    /** The access token the stand-in issues (format above). */
    public static String accessToken(String id, String name, String appId) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", name);
        json.addProperty("app", appId);
        return ACCESS_TOKEN_PREFIX + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
