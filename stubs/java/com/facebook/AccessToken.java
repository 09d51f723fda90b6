// Stand-in for com.facebook.AccessToken (Facebook Android SDK, facebook-core); a small stand-in, not Meta's
// code: the token string (format in DeviceFacebookAccounts), the user id and the app id; the current token
// is the one of the last log-in, null after LoginManager.logOut.
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static volatile AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String accessToken, String applicationId, String userId, java.util.Collection<String> permissions) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = permissions == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
