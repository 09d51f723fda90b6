/*
 * Offers a choice for an email and password typed while a guest is logged in. One button binds the
 * guest to that email using the guest's token, and the other registers the email as a separate
 * account. The email, password and guest token arrive as arguments, and initViews copies them into
 * fields that both click handlers read. Either success opens VerifyEmailFrag with the matching
 * page type. Only the bind passes the guest token on, so that page resends and fetches with it.
 * Neither fail callback is overridden, so both keep the interface's empty defaults.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseMultiplePFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.repository.bean.User;

import java.util.Arrays;
import java.util.List;

/**
 * Registering while a guest is logged in: bind the guest to the new email (it keeps its progress
 * and open id) or register the email as a separate account.
 */
public class RegisterThenIfNeedBindGuestFrag extends BaseMultiplePFragment implements IRegisterView, IGuestBindView {

    private static final String K_EMAIL = "email";
    private static final String K_PW = "pw";
    private static final String K_GUEST_TOKEN = "guest_token";

    private String email;
    private String pw;
    private String guestToken;

    private RegisterP registerP;
    private GuestBindP guestBindP;

    /**
     * activity is not used. guest must not be null, because its token is read at once. The
     * password is stored as typed; the presenters encrypt it when they send it.
     */
    public static RegisterThenIfNeedBindGuestFrag newInstance(BaseActivity activity, String account, String pw, User guest) {
        RegisterThenIfNeedBindGuestFrag fragment = new RegisterThenIfNeedBindGuestFrag();
        Bundle bundle = new Bundle();
        bundle.putString(K_EMAIL, account);
        bundle.putString(K_PW, pw);
        bundle.putString(K_GUEST_TOKEN, guest.getToken());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_register_bind_guest_frag;
    }

    @Override
    protected void initViews() {
        // Each read falls back to "", so after this the three fields are never null, even if an
        // argument is missing.
        email = getArguments().getString(K_EMAIL, "");
        pw = getArguments().getString(K_PW, "");
        guestToken = getArguments().getString(K_GUEST_TOKEN, "");
        ((TextView) rootView.findViewById(R.id.tv_mts_rbg_notice)).setText(getString(R.string.mts_rbg_notice, email));
    }

    @Override
    protected void setViewsEvent() {
        rootView.findViewById(R.id.tv_mts_rbg_back).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.fragBackTool.back();
            }
        });
        rootView.findViewById(R.id.btn_mts_rbg_bind_guest).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The token comes from the arguments, not from the saved user, so the bind targets
                // the guest that was logged in when this page opened.
                guestBindP.guestBindaNewAccountRequest(guestToken, email, pw);
            }
        });
        rootView.findViewById(R.id.btn_mts_rbg_register_apart).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // false means a first registration, not a resend of the activation mail.
                registerP.registerRequest(email, pw, false);
            }
        });
    }

    @Override
    protected void loadData() {
    }

    /**
     * The fields keep the presenters for the click handlers. The returned list hands the same two
     * instances to the base class.
     */
    @Override
    public List<BasePresenter> initPresenter() {
        registerP = new RegisterP();
        guestBindP = new GuestBindP();
        return Arrays.asList(registerP, guestBindP);
    }

    @Override
    public void onGuestBindANewSuccess() {
        // The guest token goes along so VerifyEmailFrag resends and later fetches the user with
        // this guest's token.
        toVerifyEmail(UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW, guestToken);
    }

    @Override
    public void onRegisterSuccess() {
        // With a null token, VerifyEmailFrag falls back to the saved user's token, but for
        // REGISTER it logs in by email and password anyway.
        toVerifyEmail(UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER, null);
    }

    private void toVerifyEmail(UserAccountChangePageType type, String token) {
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID,
                VerifyEmailFrag.newInstance(activity, type, email, pw, token), true);
    }
}
