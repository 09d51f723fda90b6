/*
 * Shows the saved user's account kind and name and which account actions apply. initViews reads
 * the user once from UserHelper. With no user or no token, it shows the token-invalid message for
 * 4000 ms and logs out when the message is cancelled. Otherwise it fills in the kind label and a
 * name with fallbacks, and shows the change-password and bind-email buttons only when they apply.
 * The click handlers use the stored user to open UserAccountChangeFrag in the right mode, or open
 * the close-account agreement, switch account or log out.
 */
package com.velvibex.overseas.micasdk.ui.usercenter;

import android.view.View;
import android.widget.TextView;

import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.ui.closeaccount.CloseAccountAgreementFrag;
import com.velvibex.overseas.micasdk.ui.userAccountChange.UserAccountChangeFrag;
import com.velvibex.overseas.micasdk.ui.userAccountChange.UserAccountChangePageType;

/**
 * The user center (FragPageEnum.USER_CENTER): the logged-in account and what it can do: change
 * password (an email is bound), bind an email (guest, unbound Google / Facebook), switch account,
 * log out. Without a logged-in user: the token-invalid message, then logout.
 */
public class UserCenterFrag extends BaseFragment {

    /**
     * Set in initViews. It stays null when no user is saved.
     */
    private User user;

    /**
     * Returns the fragment already registered under the class's canonical name, if any, else a new
     * one.
     */
    public static UserCenterFrag newInstance(BaseActivity activity) {
        UserCenterFrag fragment = (UserCenterFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(UserCenterFrag.class.getCanonicalName());
        return fragment == null ? new UserCenterFrag() : fragment;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_user_center_frag;
    }

    @Override
    protected void initViews() {
        user = UserHelper.getInstance().getUser(activity);
        // An empty token counts as not logged in, the same as a missing user.
        if (user == null || StringU.isNullOrEmpty(user.getToken())) {
            InterfaceImplHelper.getInstance().newMsgDialog(activity)
                    .setDurationMillis(4000)
                    .show(getString(R.string.mts_token_invalid))
                    .setOnCancelListener(d -> InterfaceImplHelper.getInstance().normalLogout(activity));
            // The early return leaves the labels and buttons as the layout defines them.
            return;
        }
        // The guest check comes first, whatever the type. After it, Google and Facebook are
        // matched and any other type shows as email. The name shown is the email, else the account
        // name, else the open id in the account-id string.
        String type = user.getAccountType();
        ((TextView) rootView.findViewById(R.id.tv_mts_uc_account_kind)).setText(
                user.isGuest() ? R.string.mts_uc_kind_guest
                        : User.ACCOUNT_TYPE_GOOGLE.equals(type) ? R.string.mts_uc_kind_google
                        : User.ACCOUNT_TYPE_FACEBOOK.equals(type) ? R.string.mts_uc_kind_facebook
                        : R.string.mts_uc_kind_email);
        ((TextView) rootView.findViewById(R.id.tv_mts_uc_account_name)).setText(
                StringU.isNotNullOrEmpty(user.getEmail()) ? user.getEmail()
                        : StringU.isNotNullOrEmpty(user.getAccountName()) ? user.getAccountName()
                        : getString(R.string.mts_uc_account_id, user.getOpenId()));
        // Only an account with an email can change its password.
        rootView.findViewById(R.id.btn_mts_uc_change_psw)
                .setVisibility(StringU.isNotNullOrEmpty(user.getEmail()) ? View.VISIBLE : View.GONE);
        // Binding is offered to guests and to third-party accounts that isThirdAndNotBind reports
        // as unbound.
        rootView.findViewById(R.id.btn_mts_uc_bind_email)
                .setVisibility(user.isGuest() || user.isThirdAndNotBind() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setViewsEvent() {
        rootView.findViewById(R.id.tv_mts_uc_close).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.fragBackTool.back();
            }
        });
        rootView.findViewById(R.id.btn_mts_uc_change_psw).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                show(UserAccountChangePageType.U_A_C_PAGE_TYPE_CHANGE_PSW);
            }
        });
        rootView.findViewById(R.id.btn_mts_uc_bind_email).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The button is visible only for a guest or an unbound third-party account, so any
                // non-guest here gets THIRD_BIND.
                show(user.isGuest() ? UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW
                        : UserAccountChangePageType.U_A_C_PAGE_TYPE_THIRD_BIND);
            }
        });
        rootView.findViewById(R.id.btn_mts_uc_switch_account).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The SDK activity is finished before accountSwitch runs.
                activity.finishActNormal();
                InterfaceImpl.getInstance().accountSwitch();
            }
        });
        rootView.findViewById(R.id.btn_mts_uc_delete_account).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                activity.fragBackTool.show(SDKConfig.CONTAINER_ID, CloseAccountAgreementFrag.newInstance(activity), true);
            }
        });
        rootView.findViewById(R.id.btn_mts_uc_logout).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                InterfaceImplHelper.getInstance().normalLogout(activity);
            }
        });
    }

    @Override
    protected void loadData() {
    }

    /**
     * Opens UserAccountChangeFrag in the given mode in the SDK container.
     */
    private void show(UserAccountChangePageType type) {
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, UserAccountChangeFrag.newInstance(activity, type), true);
    }
}
