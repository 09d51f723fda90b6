package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.velvibex.baselib.utils.MD5U;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

/**
 * Registration: is a guest logged in (it may be bound instead), register, resend the activation mail.
 */
public class RegisterP extends AccountP<IRegisterView> {

    /**
     * onIsGuestExist(user) when the saved logged-in user is a guest, else onIsGuestNotExist.
     */
    public void isGuestExist(String account, String pw) {
        IRegisterView view = getView();
        if (view == null) {
            return;
        }
        User user = UserHelper.getInstance().getUser(fragment() == null ? null : fragment().getActivity());
        if (user != null && user.isGuest() && StringU.isNotNullOrEmpty(user.getToken())) {
            view.onIsGuestExist(user);
        } else {
            view.onIsGuestNotExist();
        }
    }

    /**
     * @param isResend false: register account with pw (onRegisterSuccess / Fail); true: send its
     *                 activation mail again (onRegisterEmailRecentSuccess / Fail)
     */
    public void registerRequest(String account, String pw, boolean isResend) {
        ApiClientOther api = ApiClientOther.getInstance();
        if (isResend) {
            request(api.registerPelneraIdResendEmail(fragment(), account),
                    IRegisterView::onRegisterEmailRecentSuccess, IRegisterView::onRegisterEmailRecentFail);
        } else {
            request(api.registerPelneraId(fragment(), account, MD5U.encrypt(pw)),
                    IRegisterView::onRegisterSuccess, IRegisterView::onRegisterFail);
        }
    }
}
