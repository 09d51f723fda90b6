/*
 * Sends a password reset request for an email, with the new password passed through MD5U.encrypt,
 * and routes the answer to the view's success callback (given the email) or its fail callback.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.baselib.utils.MD5U;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;

/**
 * Forgot / change password: the server mails a link that sets the new password.
 */
public class ChangeOrForgetP extends AccountP<IChangeOrForgetPswView> {

    public void forgetPswRequest(String email, String pw) {
        request(ApiClientOther.getInstance().changeOrResetPsw(fragment(), email, MD5U.encrypt(pw)),
                v -> v.onForgetSuccess(email), IChangeOrForgetPswView::onForgetFail);
    }

    /**
     * This calls the same endpoint with the same arguments as forgetPswRequest; only the view
     * callbacks differ.
     */
    public void changePswRequest(String email, String pw) {
        request(ApiClientOther.getInstance().changeOrResetPsw(fragment(), email, MD5U.encrypt(pw)),
                v -> v.onChangeSuccess(email), IChangeOrForgetPswView::onChangeFail);
    }
}
