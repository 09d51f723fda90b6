package com.velvibex.overseas.micasdk.ui.closeaccount;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

/**
 * Delete flow of a third-party account with no email bound: the player gives a contact email, the
 * verification code is mailed there, then the email security verify page follows.
 */
public class CloseAccountContactEmailFrag extends BaseFragment {

    /**
     * The page already shown under its tag, or a new one when there is none (or it has no view).
     */
    public static CloseAccountContactEmailFrag newInstance(BaseActivity activity) {
        CloseAccountContactEmailFrag frag = (CloseAccountContactEmailFrag) activity.getSupportFragmentManager().findFragmentByTag(CloseAccountContactEmailFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null) {
            return new CloseAccountContactEmailFrag();
        }
        return frag;
    }

    private EditText edt_mts_contact_email;
    private Button btn_mts_send_delete_code;

    @Override
    protected int layoutRId() {
        return R.layout.mts_close_account_contact_email_frag;
    }

    @Override
    protected void initViews() {
        edt_mts_contact_email = rootView.findViewById(R.id.edt_mts_contact_email);
        btn_mts_send_delete_code = rootView.findViewById(R.id.btn_mts_send_delete_code);
    }

    @Override
    protected void setViewsEvent() {
        btn_mts_send_delete_code.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                sendCode();
            }
        });
    }

    @Override
    protected void loadData() {
    }

    /**
     * Mails the code to the contact email; the server checks the email and the account.
     */
    private void sendCode() {
        User user = UserHelper.getInstance().getUser(activity);
        activity.getLoadingDialog().show();
        CloseAccountAgreementP.request(activity,
                ApiClientOther.getInstance().thirdDeleteMail(this, user == null ? 0 : user.getPelneraId(),
                        edt_mts_contact_email.getText().toString().trim()),
                () -> {
                    activity.getLoadingDialog().dismiss();
                    activity.fragBackTool.show(SDKConfig.CONTAINER_ID, CloseAccountEmailSecurityVerifyFrag.newInstance(activity), true);
                },
                () -> activity.getLoadingDialog().dismiss());
    }
}
