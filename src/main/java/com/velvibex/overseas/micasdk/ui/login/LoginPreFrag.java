/*
 * Every log-in route of this page ends in LoginSuccessHandler.login with a null onFail, so a
 * refused or failed request shows its message in the msg dialog, and a success saves the user and
 * finishes the activity. Google and Facebook first get their own token through their helpers, and
 * their activity results come back through onActivityResult here. The register and forgot-password
 * links push UserAccountChangeFrag onto the container. onDestroy reports SDK_CLOSED when the
 * activity closes with nobody logged in.
 */
package com.velvibex.overseas.micasdk.ui.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvibex.baselib.utils.MD5U;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.repository.cache.SDKRuntimeCache;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.third.login.FacebookLoginHelper;
import com.velvibex.overseas.micasdk.third.login.GoogleLoginTool;
import com.velvibex.overseas.micasdk.third.login.GoogleLoginV1;
import com.velvibex.overseas.micasdk.ui.userAccountChange.UserAccountChangeFrag;
import com.velvibex.overseas.micasdk.ui.userAccountChange.UserAccountChangePageType;

/**
 * The login page: email + password, guest, Google and Facebook (while the configs switch it on),
 * and the links to register and to reset a forgotten password.
 */
public class LoginPreFrag extends BaseFragment implements IBaseView {

    private EditText edtEmail;
    private EditText edtPsw;
    private Button btnLogin;

    /**
     * Reuses the page found under the class's canonical name only while it still has its view.
     */
    public static LoginPreFrag newInstance(BaseActivity activity) {
        LoginPreFrag frag = (LoginPreFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(LoginPreFrag.class.getCanonicalName());
        return frag == null || frag.rootView == null ? new LoginPreFrag() : frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_login_pre_frag;
    }

    @Override
    protected void initViews() {
        edtEmail = rootView.findViewById(R.id.edt_mts_login_email);
        edtPsw = rootView.findViewById(R.id.edt_mts_login_psw);
        btnLogin = rootView.findViewById(R.id.btn_mts_login);
        // Starts disabled because the watcher runs only on a text change, so a page opened with
        // empty fields keeps the button off until both are typed.
        btnLogin.setEnabled(false);
        // The config switch only hides the Facebook button; its click listener is still set below.
        rootView.findViewById(R.id.btn_mts_facebook_login)
                .setVisibility(ConfigsHelper.getInstance().isFbAndroidSwitchOn() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setViewsEvent() {
        // The log-in button is enabled only while both fields are filled.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The email is trimmed but the password is not, so a password of one space counts
                // as filled while an email of only spaces does not.
                btnLogin.setEnabled(!email().isEmpty() && edtPsw.getText().length() > 0);
            }
        };
        // One watcher serves both fields, so an edit in either one re-checks both.
        edtEmail.addTextChangedListener(watcher);
        edtPsw.addTextChangedListener(watcher);
        btnLogin.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The password goes out as the MD5U hash of its text, and the email is trimmed as
                // in the watcher.
                LoginSuccessHandler.login(activity, ApiClientAccount.getInstance()
                        .loginByEmail(email(), MD5U.encrypt(edtPsw.getText().toString())), null);
            }
        });
        rootView.findViewById(R.id.btn_mts_guest_login).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Guest log-in is keyed by the device id held in SDKRuntimeCache.
                LoginSuccessHandler.login(activity,
                        ApiClientAccount.getInstance().loginByGuest(SDKRuntimeCache.getDeviceId()), null);
            }
        });
        // The Google id token is sent together with the server client id from GoogleLoginTool.
        rootView.findViewById(R.id.btn_mts_google_login).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // A cancelled or failed Google sign-in leaves the player on this page.
                GoogleLoginTool.googleLogin(activity, idToken -> LoginSuccessHandler.login(activity,
                        ApiClientAccount.getInstance().loginByGoogle(idToken, GoogleLoginTool.getGoogleServerClientId()), null));
            }
        });
        rootView.findViewById(R.id.btn_mts_facebook_login).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Only the access token from the Facebook helper goes to loginByFacebook.
                FacebookLoginHelper.getInstance().login(activity, accessToken -> LoginSuccessHandler.login(activity,
                        ApiClientAccount.getInstance().loginByFacebook(accessToken), null));
            }
        });
        // Closing needs no log-in; with nobody logged in, it is onLoginPageGone in onDestroy that
        // tells the game SDK_CLOSED.
        rootView.findViewById(R.id.tv_mts_login_close).setOnClickListener(v -> activity.finishActNormal());
        rootView.findViewById(R.id.tv_mts_to_register).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                showAccountPage(UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER);
            }
        });
        rootView.findViewById(R.id.tv_mts_forgot_psw).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                showAccountPage(UserAccountChangePageType.U_A_C_PAGE_TYPE_FORGET_PSW);
            }
        });
    }

    /**
     * Both links open the same UserAccountChangeFrag, told apart only by type.
     */
    private void showAccountPage(UserAccountChangePageType type) {
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, UserAccountChangeFrag.newInstance(activity, type), true);
    }

    /**
     * Shared by the watcher and the email log-in, so both see the same trimmed text.
     */
    private String email() {
        return edtEmail.getText().toString().trim();
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both helpers, the Google V1 one first, each with the same request
        // code, result code and data.
        GoogleLoginV1.getInstance().onActivityResultWhenGoogleLoginResultV1(requestCode, resultCode, data);
        FacebookLoginHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy. SDK_CLOSED goes out only if the activity is finishing and
        // nobody is logged in.
        LoginSuccessHandler.onLoginPageGone(activity);
        super.onDestroy();
    }
}
