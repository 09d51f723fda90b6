package com.velvibex.overseas.micasdk.ui;

/**
 * The first page FoundationActivity shows (FoundationActivity.startShow).
 */
public enum FragPageEnum {
    /** a new announcement, before the login */
    ANNOUNCE,
    /** the login page */
    LOGIN_PRE,
    /** log-in with the saved token */
    AUTO_LOGIN,
    /** the account and its actions */
    USER_CENTER,
    /** the app review choice */
    APP_REVIEW,
    /** the birthday a Japanese payment needs */
    PAY_JAPAN_BIRTHDAY,
    /** a guest binds an existing email account */
    GUEST_BIND_A_EXIST_ACCOUNT
}
