package com.velvibex.overseas.micasdk.repository.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A logged-in account, as the account server returns it and as UserHelper saves it (Gson, field
 * names in snake_case).
 */
public class User {

    public static final String ACCOUNT_TYPE_GUEST = "guest";
    public static final String ACCOUNT_TYPE_GOOGLE = "google";
    public static final String ACCOUNT_TYPE_FACEBOOK = "facebook";

    @SerializedName("token")
    private String token;

    @SerializedName("open_id")
    private String openId;

    @SerializedName("account_name")
    private String accountName;

    /** the bound email, "" when none is bound */
    @SerializedName("email")
    private String email;

    @SerializedName("pelnera_id")
    private long pelneraId;

    /** "email", "guest", "google" or "facebook" */
    @SerializedName("account_type")
    private String accountType;

    public User() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccountName() {
        return accountName;
    }

    /**
     * The account name, "" when there is none.
     */
    public String getAccountNameMaybeEmpty() {
        return accountName == null ? "" : accountName;
    }

    public String getEmail() {
        return email;
    }

    public long getPelneraId() {
        return pelneraId;
    }

    public String getAccountType() {
        return accountType;
    }

    public boolean isGuest() {
        return ACCOUNT_TYPE_GUEST.equals(accountType);
    }

    /**
     * A Google or Facebook account.
     */
    public boolean isThird() {
        return ACCOUNT_TYPE_GOOGLE.equals(accountType) || ACCOUNT_TYPE_FACEBOOK.equals(accountType);
    }

    /**
     * A Google or Facebook account with no email bound to it.
     */
    public boolean isThirdAndNotBind() {
        return isThird() && (email == null || email.isEmpty());
    }

    @Override
    public String toString() {
        return "User{openId=" + openId + ", accountName=" + accountName + ", email=" + email
                + ", pelneraId=" + pelneraId + ", accountType=" + accountType + "}";
    }
}
