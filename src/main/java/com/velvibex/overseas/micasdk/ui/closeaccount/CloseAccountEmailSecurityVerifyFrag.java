package com.velvibex.overseas.micasdk.ui.closeaccount;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;

/**
 * Last step of the delete flow: the player enters the code from the delete mail; once the server
 * confirms the deletion the user is logged out and the SDK page closes.
 */
public class CloseAccountEmailSecurityVerifyFrag extends BaseFragment {

    /**
     * The page already shown under its tag, or a new one when there is none (or it has no view).
     */
    public static CloseAccountEmailSecurityVerifyFrag newInstance(BaseActivity activity) {
        CloseAccountEmailSecurityVerifyFrag frag = (CloseAccountEmailSecurityVerifyFrag) activity.getSupportFragmentManager().findFragmentByTag(CloseAccountEmailSecurityVerifyFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null) {
            return new CloseAccountEmailSecurityVerifyFrag();
        }
        return frag;
    }

    private EditText edt_mts_delete_verify_code;
    private Button btn_mts_delete_account_confirm;

    @Override
    protected int layoutRId() {
        return R.layout.mts_close_account_email_security_verify_frag;
    }

    @Override
    protected void initViews() {
        edt_mts_delete_verify_code = rootView.findViewById(R.id.edt_mts_delete_verify_code);
        btn_mts_delete_account_confirm = rootView.findViewById(R.id.btn_mts_delete_account_confirm);
    }

    @Override
    protected void setViewsEvent() {
        btn_mts_delete_account_confirm.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                confirm();
            }
        });
    }

    @Override
    protected void loadData() {
    }

    /**
     * Confirms the deletion with the typed code; a wrong code shows the server's message.
     */
    private void confirm() {
        activity.getLoadingDialog().show();
        CloseAccountAgreementP.request(activity,
                ApiClientOther.getInstance().deleteAccountConfirm(UserHelper.getInstance().getToken(activity),
                        edt_mts_delete_verify_code.getText().toString().trim()),
                () -> {
                    activity.getLoadingDialog().dismiss();
                    LogCatU.i("account deleted, logging out");
                    InterfaceImplHelper.getInstance().normalLogout(activity);
                },
                () -> activity.getLoadingDialog().dismiss());
    }
}
