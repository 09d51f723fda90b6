// Part of the Facebook log-in stand-in (no such class in the real SDK): the Facebook accounts on the device
// (the logged-in Facebook app), which the host adds. The access tokens LoginManager issues, and the stub server
// reads, are "fb." + base64url (no padding) of the UTF-8 JSON {"id": user id, "name": name}.
package com.facebook;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class DeviceFacebookAccounts {

    private static final List<String[]> ACCOUNTS = new ArrayList<>();

    private DeviceFacebookAccounts() {
    }

    /** Host: puts a Facebook account on the device. */
    public static synchronized void addAccount(String id, String name) {
        ACCOUNTS.add(new String[]{id, name});
    }

    /** Host: removes every Facebook account from the device. */
    public static synchronized void clear() {
        ACCOUNTS.clear();
    }

    /** The accounts on the device, each {id, name}, in the order added. */
    public static synchronized List<String[]> accounts() {
        return new ArrayList<>(ACCOUNTS);
    }

    public static String accessToken(String id, String name) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", name);
        return "fb." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
