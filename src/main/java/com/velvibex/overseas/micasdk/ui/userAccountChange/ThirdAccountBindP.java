package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.baselib.utils.MD5U;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;

/**
 * The saved Google / Facebook user binds a new email + password; the server mails the confirmation link.
 */
public class ThirdAccountBindP extends AccountP<IThirdAccountBindView> {

    public void thirdBindRequest(String account, String pw) {
        request(ApiClientAccount.getInstance().thirdBindNewAccount(fragment(), account, MD5U.encrypt(pw)),
                IThirdAccountBindView::onThirdAccountBindSuccess, IThirdAccountBindView::onThirdAccountBindFail);
    }
}
