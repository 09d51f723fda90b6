package com.velvibex.overseas.micasdk.ui.userAccountChange;

/**
 * The modes of UserAccountChangeFrag (and of VerifyEmailFrag after it).
 */
public enum UserAccountChangePageType {
    /** register an email account */
    U_A_C_PAGE_TYPE_REGISTER,
    /** forgot password (logged out): reset mail */
    U_A_C_PAGE_TYPE_FORGET_PSW,
    /** change password of the logged-in email */
    U_A_C_PAGE_TYPE_CHANGE_PSW,
    /** a guest binds a new email + password */
    U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW,
    /** a guest binds to an existing email account */
    U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST,
    /** a Google / Facebook account binds a new email + password */
    U_A_C_PAGE_TYPE_THIRD_BIND
}
