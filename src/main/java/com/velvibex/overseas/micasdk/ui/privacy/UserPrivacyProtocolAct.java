/*
 * onCreate registers the activity with SDKActivityCache, renders the agreement and wires the two
 * buttons. Refuse opens a two-button dialog whose left button exits the app through the cache and
 * whose right button takes no action here. Accept records the agreement version and flag in
 * ConfigsHelper, sets result 101 and finishes through the cache. onStop takes down a showing
 * dialog, and finish adds a fade transition.
 */
package com.velvibex.overseas.micasdk.ui.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvibex.baselib.base.app.SDKActivityCache;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.TwoBtnNoticeDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BasicNormalActivity;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;

/**
 * The first version of the consent screen (channel 3): it shows the user agreement text of the
 * configs ("user_agreement", HTML). Accepting stores the agreement and returns result 101;
 * refusing offers to exit the app. The back key is swallowed, so one of the two buttons must be
 * used.
 */
public class UserPrivacyProtocolAct extends BasicNormalActivity {

    /**
     * Built on the first refuse tap and then reused; its text and buttons are set again on every
     * tap.
     */
    private TwoBtnNoticeDialog twoBtnNoticeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mts_user_privacy_protocol_act);
        LogCatU.i("onCreate");
        // Registered so that the cache's exitApp and finishActivity can reach this activity.
        SDKActivityCache.getInstance().addActivity(this);

        initAgreementText();
        initRefuseAcceptBtnViews();
    }

    /**
     * The single-argument Html.fromHtml is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private void initAgreementText() {
        TextView tv_mts_user_agreement_detail = findViewById(R.id.tv_mts_user_agreement_detail);
        String userAgreement = ConfigsHelper.getInstance().getUserAgreement();
        tv_mts_user_agreement_detail.setText(Html.fromHtml(userAgreement));
        // Links in the agreement open when tapped.
        tv_mts_user_agreement_detail.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initRefuseAcceptBtnViews() {
        Button btn_mts_user_privacy_refuse = findViewById(R.id.btn_mts_user_privacy_refuse);
        Button btn_mts_user_privacy_accept = findViewById(R.id.btn_mts_user_privacy_accept);
        btn_mts_user_privacy_refuse.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                LogCatU.i("refuse");
                if (twoBtnNoticeDialog == null) {
                    twoBtnNoticeDialog = new TwoBtnNoticeDialog(UserPrivacyProtocolAct.this, R.style.CommonTransHalfDialog);
                }
                twoBtnNoticeDialog.setContent(getString(R.string.mts_user_privacy_dialog_msg_ver2));
                // The left button is exit and the right button is cancel.
                twoBtnNoticeDialog.setBtnText(getString(R.string.mts_user_privacy_dialog_exit_ver2),
                        getString(R.string.mts_user_privacy_dialog_cancel_ver2));
                twoBtnNoticeDialog.show(new TwoBtnNoticeDialog.OnDialogClick() {
                    @Override
                    public void onLeftBtnClick() {
                        // Exit: closes the whole app through the activity cache.
                        SDKActivityCache.getInstance().exitApp();
                    }

                    // Cancel takes no action here.
                    @Override
                    public void onRightBtnClick() {
                    }
                });
            }
        });
        btn_mts_user_privacy_accept.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Nothing is saved once the activity is no longer valid.
                if (!ActivityU.isActivityValid(UserPrivacyProtocolAct.this)) {
                    return;
                }
                LogCatU.i("accept");
                // The local agreement version is refreshed before the agreed flag is set, and both
                // are stored before the result is set and the activity finishes.
                ConfigsHelper.getInstance().refreshAgreePrivacyProtocolLocalVersion(UserPrivacyProtocolAct.this);
                ConfigsHelper.getInstance().setHadAgreePrivacyProtocol(UserPrivacyProtocolAct.this);
                // 101 tells InterfaceImpl.onActivityResult that the player accepted.
                setResult(101, new Intent());
                SDKActivityCache.getInstance().finishActivity(UserPrivacyProtocolAct.this);
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only a back key-up with repeat count 0 is consumed; any other key goes to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A refuse dialog still open when the activity stops is dismissed here.
        if (twoBtnNoticeDialog != null && twoBtnNoticeDialog.isShowing()) {
            twoBtnNoticeDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The fade replaces the default close animation and is set right after super.finish().
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        LogCatU.i("finished");
    }
}
