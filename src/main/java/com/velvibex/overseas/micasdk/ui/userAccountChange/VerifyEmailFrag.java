/*
 * Waits on a sent activation or confirmation mail for one page type, email, password and optional
 * token, all read from the arguments. "Resend" repeats the original register or bind request
 * through the matching presenter and shows a message when the server accepts it. "Log in" picks a
 * request by page type: email log-in for register and guest-bind-new, otherwise a user-info fetch
 * by token. It parses the returned User and passes it to LoginSuccessHandler only when the
 * account's email matches the typed one, ignoring case. When no token was passed, the saved user's
 * token stands in.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import static com.velvibex.overseas.micasdk.ui.userAccountChange.UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW;
import static com.velvibex.overseas.micasdk.ui.userAccountChange.UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER;
import static com.velvibex.overseas.micasdk.ui.userAccountChange.UserAccountChangePageType.U_A_C_PAGE_TYPE_THIRD_BIND;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.MD5U;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseMultiplePFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.ui.login.LoginSuccessHandler;

import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * After a register or bind request: the activation / confirmation mail went to the email; it can
 * be sent again; once its link is opened, "log in" gets the account (log-in with the email and
 * password, or the token's refreshed user for the binds without one) and sends the page type's event.
 */
public class VerifyEmailFrag extends BaseMultiplePFragment
        implements IRegisterView, IGuestBindView, IThirdAccountBindView {

    private static final String K_TYPE = "page_type";
    private static final String K_EMAIL = "email";
    private static final String K_PW = "pw";
    private static final String K_TOKEN = "token";

    private UserAccountChangePageType pageType;
    private String email;
    private String pw;
    private String token;

    private RegisterP registerP;
    private GuestBindP guestBindP;
    private ThirdAccountBindP thirdAccountBindP;

    /**
     * @param pw    the typed password ("" for a bind to an existing account)
     * @param token the token of the account being bound, null = the saved user's
     */
    public static VerifyEmailFrag newInstance(BaseActivity activity, UserAccountChangePageType pageType,
                                              String email, String pw, String token) {
        // activity is not used. The enum goes in as a Serializable, and initViews casts it back.
        VerifyEmailFrag fragment = new VerifyEmailFrag();
        Bundle bundle = new Bundle();
        bundle.putSerializable(K_TYPE, pageType);
        bundle.putString(K_EMAIL, email);
        bundle.putString(K_PW, pw);
        bundle.putString(K_TOKEN, token);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_verify_email_frag;
    }

    @Override
    protected void initViews() {
        Bundle args = getArguments();
        // newInstance always stores a page type. If the bundle lacked one, pageType would be null
        // and the switch in resend would throw.
        pageType = (UserAccountChangePageType) args.getSerializable(K_TYPE);
        email = args.getString(K_EMAIL, "");
        pw = args.getString(K_PW, "");
        // Unlike the other fields, this has no "" default, so an absent token stays null; token()
        // handles that.
        token = args.getString(K_TOKEN);
        // Only REGISTER gets the registration title and notice. All bind types share the bind
        // texts.
        boolean isRegister = pageType == U_A_C_PAGE_TYPE_REGISTER;
        ((TextView) rootView.findViewById(R.id.tv_mts_verify_email_title))
                .setText(isRegister ? R.string.mts_registration_text : R.string.mts_bind_email);
        ((TextView) rootView.findViewById(R.id.tv_mts_verify_email_notice)).setText(getString(
                isRegister ? R.string.mts_verify_email_register_notice : R.string.mts_verify_email_bind_notice, email));
    }

    @Override
    protected void setViewsEvent() {
        rootView.findViewById(R.id.tv_mts_verify_email_back).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.fragBackTool.back();
            }
        });
        rootView.findViewById(R.id.btn_mts_verify_email_login).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                logIn();
            }
        });
        rootView.findViewById(R.id.tv_mts_verify_email_resend).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                resend();
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    public List<BasePresenter> initPresenter() {
        registerP = new RegisterP();
        guestBindP = new GuestBindP();
        thirdAccountBindP = new ThirdAccountBindP();
        return Arrays.asList(registerP, guestBindP, thirdAccountBindP);
    }

    /**
     * A null or "" token falls back to the token UserHelper holds for the saved user. A guest bind
     * started from RegisterThenIfNeedBindGuestFrag passes its own token; the other binds pass
     * null.
     */
    private String token() {
        return StringU.isNotNullOrEmpty(token) ? token : UserHelper.getInstance().getToken(activity);
    }

    /** The same request again: the server mails a new link. */
    private void resend() {
        // FORGET_PSW and CHANGE_PSW land in default, so for them resend does nothing.
        switch (pageType) {
            case U_A_C_PAGE_TYPE_REGISTER:
                // true sends the activation mail again instead of creating the account a second
                // time.
                registerP.registerRequest(email, pw, true);
                break;
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW:
                guestBindP.guestBindaNewAccountRequest(token(), email, pw);
                break;
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST:
                // A bind to an existing account needs only the email; pw is "" for this type.
                guestBindP.guestBindaExistAccountRequest(email);
                break;
            case U_A_C_PAGE_TYPE_THIRD_BIND:
                thirdAccountBindP.thirdBindRequest(email, pw);
                break;
            default:
                break;
        }
    }

    private void onResent() {
        activity.getMsgDialog().show(getString(R.string.mts_verify_email_resent, email));
    }

    /**
     * Every success callback on this page means a resend went out, because this page issues no
     * other register or bind request.
     */
    @Override
    public void onRegisterEmailRecentSuccess() {
        onResent();
    }

    @Override
    public void onGuestBindANewSuccess() {
        onResent();
    }

    @Override
    public void onGuestBindExistSuccess() {
        onResent();
    }

    @Override
    public void onThirdAccountBindSuccess() {
        onResent();
    }

    /**
     * IThirdAccountBindView has no default methods, so this empty body is required. The other fail
     * callbacks keep their empty interface defaults.
     */
    @Override
    public void onThirdAccountBindFail() {
    }

    private void logIn() {
        // REGISTER and GUEST_BIND_A_NEW know a password, so they log in by email.
        // GUEST_BIND_A_EXIST and THIRD_BIND fetch the user with token() instead.
        boolean byPassword = pageType == U_A_C_PAGE_TYPE_REGISTER || pageType == U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW;
        Observable<Response<JsonObject>> request = byPassword
                ? ApiClientAccount.getInstance().loginByEmail(email, MD5U.encrypt(pw))
                : ApiClientAccount.getInstance().getUserInfo(token());
        // The loading dialog is dismissed in onNext or onError, but only while the activity is
        // still valid.
        activity.getLoadingDialog().show();
        request.subscribe(new Observer<Response<JsonObject>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Response<JsonObject> response) {
                // If the activity is gone, the response is dropped without touching dialogs.
                if (!ActivityU.isActivityValid(activity)) {
                    return;
                }
                activity.getLoadingDialog().dismiss();
                // A failed response, or a successful one without data, shows the server's code and
                // message.
                if (!response.isSuccess() || response.getData() == null) {
                    AccountP.showFail(VerifyEmailFrag.this, response.getCode(), response.getMsg());
                    return;
                }
                User user = InterfaceImplHelper.GSON.fromJson(response.getData(), User.class);
                // The email is the account's (bound) one only once the mail's link was opened.
                if (!email.equalsIgnoreCase(user.getEmail())) {
                    // The user stays on this page and can open the link, then press "log in"
                    // again.
                    activity.getMsgDialog().show(getString(R.string.mts_verify_email_not_yet));
                    return;
                }
                // The event depends on the page type. REGISTER sends REGISTER_SUCCESS and
                // THIRD_BIND sends ACCOUNT_INFO_REFRESH. Both guest bind types send
                // GUEST_BIND_PHONE_SUCCESS.
                LoginSuccessHandler.onLoginSuccess(activity, user,
                        pageType == U_A_C_PAGE_TYPE_REGISTER ? MTSCallBackEventType.REGISTER_SUCCESS
                                : pageType == U_A_C_PAGE_TYPE_THIRD_BIND ? MTSCallBackEventType.ACCOUNT_INFO_REFRESH
                                : MTSCallBackEventType.GUEST_BIND_PHONE_SUCCESS);
            }

            @Override
            public void onError(Throwable e) {
                LogU.e("verify email log-in error: " + e);
                if (ActivityU.isActivityValid(activity)) {
                    activity.getLoadingDialog().dismiss();
                    // There is no server answer here, so the code is -1 and the message null.
                    AccountP.showFail(VerifyEmailFrag.this, -1, null);
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
