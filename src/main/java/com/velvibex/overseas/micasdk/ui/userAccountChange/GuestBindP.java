package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.baselib.utils.MD5U;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;

/**
 * A guest binds an email: a new one with a password, or an existing account; the server mails the
 * confirmation link.
 */
public class GuestBindP extends AccountP<IGuestBindView> {

    public void guestBindaNewAccountRequest(String guestToken, String account, String pw) {
        request(ApiClientAccount.getInstance().guestBindNewAccount(fragment(), guestToken, account, MD5U.encrypt(pw)),
                IGuestBindView::onGuestBindANewSuccess, IGuestBindView::onGuestBindANewFail);
    }

    /** the saved (guest) user binds to the existing account of this email */
    public void guestBindaExistAccountRequest(String account) {
        request(ApiClientAccount.getInstance().guestBindExistAccount(fragment(), account),
                IGuestBindView::onGuestBindExistSuccess, IGuestBindView::onGuestBindExistFail);
    }
}
