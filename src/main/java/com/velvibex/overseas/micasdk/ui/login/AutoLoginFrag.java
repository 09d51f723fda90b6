/*
 * Shows the saved account name and, as soon as data loads, sends the saved token to loginByToken
 * through LoginSuccessHandler.login, which saves the user, tells the game and finishes the
 * activity on success. Failures come back to the lambda here with a code and a message. onDestroy
 * reports SDK_CLOSED when the activity closes with nobody logged in.
 */
package com.velvibex.overseas.micasdk.ui.login;

import android.widget.TextView;

import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.FragPageEnum;

/**
 * Logs in with the saved token. A refused token is forgotten; on any failure the login page
 * takes this page's place (after a network error the token stays for the next start).
 */
public class AutoLoginFrag extends BaseFragment implements IBaseView {

    /**
     * Reuses the page found under the class's canonical name only while it still has its view;
     * otherwise a fresh page is built.
     */
    public static AutoLoginFrag newInstance(BaseActivity activity) {
        AutoLoginFrag frag = (AutoLoginFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(AutoLoginFrag.class.getCanonicalName());
        return frag == null || frag.rootView == null ? new AutoLoginFrag() : frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_auto_login_frag;
    }

    @Override
    protected void initViews() {
        // A missing user leaves the account line empty.
        User user = UserHelper.getInstance().getUser(activity);
        ((TextView) rootView.findViewById(R.id.tv_mts_auto_login_account))
                .setText(user == null ? "" : user.getAccountNameMaybeEmpty());
    }

    @Override
    protected void setViewsEvent() {
    }

    @Override
    protected void loadData() {
        LoginSuccessHandler.login(activity,
                ApiClientAccount.getInstance().loginByToken(UserHelper.getInstance().getToken(activity)),
                (code, msg) -> {
                    LogCatU.w("auto login failed: " + code + " " + msg);
                    // -1 is the network-error code of LoginSuccessHandler; every other code clears
                    // the saved user and replaces the server text with the token-invalid message.
                    if (code != -1) {
                        UserHelper.getInstance().clearUser(activity);
                        msg = getString(R.string.mts_token_invalid);
                    }
                    // fragBackTool is cleared before the login page starts. msg is then the
                    // token-invalid text, or the network notice after -1.
                    activity.fragBackTool.clear();
                    FoundationActivity.startShow(activity, FragPageEnum.LOGIN_PRE);
                    activity.getMsgDialog().show(msg);
                });
    }

    @Override
    public void onDestroy() {
        LoginSuccessHandler.onLoginPageGone(activity);
        super.onDestroy();
    }
}
