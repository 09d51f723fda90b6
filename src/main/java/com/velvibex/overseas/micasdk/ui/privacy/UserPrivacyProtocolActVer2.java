/*
 * Shows the user agreement introduction and blocks the flow until the user accepts or refuses. Two
 * clickable spans in the intro text open the user agreement and the privacy policy in
 * FullScreenWebViewAct. A scroll view and a vertical seek bar are kept in step in both directions.
 * Accept stores the agreement through ConfigsHelper, returns result code 101 and finishes the
 * screen. Refuse asks for confirmation, and its left button exits the app through
 * SDKActivityCache. A back key-up with no repeats is swallowed, so only the two buttons can leave
 * this screen.
 */
package com.velvibex.overseas.micasdk.ui.privacy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvibex.baselib.base.app.SDKActivityCache;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.baselib.view.notify.TwoBtnNoticeDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BasicNormalActivity;
import com.velvibex.overseas.micasdk.custom.tools.ScrollViewSeekBarFastScrollTool;
import com.velvibex.overseas.micasdk.custom.views.AgreementScrollView;
import com.velvibex.overseas.micasdk.custom.views.seek.OnRangeChangedListener;
import com.velvibex.overseas.micasdk.custom.views.seek.RangeSeekBar;
import com.velvibex.overseas.micasdk.custom.views.seek.VerticalRangeSeekBar;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;

public class UserPrivacyProtocolActVer2 extends BasicNormalActivity {

    /**
     * Created lazily on the first refuse click and reused afterwards. onStop dismisses it if it is
     * showing.
     */
    private TwoBtnNoticeDialog twoBtnNoticeDialog;
    /**
     * Holds the last wrong-link message, so that onStop can dismiss it.
     */
    private MsgDialog msgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mts_user_privacy_protocol_ver2_act);
        LogCatU.i("onCreate");
        // Registered in SDKActivityCache so that finishActivity on accept, and exitApp on refuse,
        // can reach this activity.
        SDKActivityCache.getInstance().addActivity(this);

        initContentUIViews();
        initRefuseAcceptBtnViews();
    }

    private void initContentUIViews() {
        initAndSetAgreementContentText();
        initContentScrollControl();
    }

    private void initAndSetAgreementContentText() {
        TextView tv_mts_agree_intro_detail = findViewById(R.id.tv_mts_agree_intro_detail);
        String agreementTotalStr = getString(R.string.mts_user_agree_intro_ver2);
        SpannableString agreement = new SpannableString(agreementTotalStr);
        final ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showInFullScreenWebView(ProtocolType.PRIVACY_PROTOCOL);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // After the default link styling, the span text is drawn underlined, red and
                // fake-bold.
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.RED);
                ds.setFakeBoldText(true);
            }
        };
        final ClickableSpan agreementClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showInFullScreenWebView(ProtocolType.AGREEMENT_PROTOCOL);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.RED);
                ds.setFakeBoldText(true);
            }
        };

        String privacyProtocolName = getString(R.string.mts_user_agree_intros_privacy_href_ver2);
        String agreementProtocolName = getString(R.string.mts_user_agree_intros_agreement_href_ver2);
        // Each span covers the first occurrence of its link name in the intro text. For a name of
        // length 7 found at index 5, the span covers 5 to 12. The name must occur in the text: a
        // missing name gives indexOf -1 and makes setSpan throw.
        agreement.setSpan(privacyClick, agreementTotalStr.indexOf(privacyProtocolName), agreementTotalStr.indexOf(privacyProtocolName) + privacyProtocolName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement.setSpan(agreementClick, agreementTotalStr.indexOf(agreementProtocolName), agreementTotalStr.indexOf(agreementProtocolName) + agreementProtocolName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_mts_agree_intro_detail.setText(agreement);
        // LinkMovementMethod is required for taps on ClickableSpan regions to reach their onClick.
        tv_mts_agree_intro_detail.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initContentScrollControl() {
        AgreementScrollView sv_mts_agree_intro = findViewById(R.id.sv_mts_agree_intro);
        VerticalRangeSeekBar seek_mts_agree_intro = findViewById(R.id.seek_mts_agree_intro);
        // Any scroll of the content updates the seek bar position through the tool.
        sv_mts_agree_intro.setOnCustomScrollChangeListener(new AgreementScrollView.OnCustomScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                ScrollViewSeekBarFastScrollTool.scrollSeekBar(sv_mts_agree_intro, seek_mts_agree_intro);
            }
        });
        seek_mts_agree_intro.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Seek bar changes are forwarded with leftValue and isFromUser, and the tool uses
                // them to move the scroll view.
                ScrollViewSeekBarFastScrollTool.seekBarToScrollScrollView(sv_mts_agree_intro, seek_mts_agree_intro, leftValue, isFromUser);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }
        });
    }

    private void initRefuseAcceptBtnViews() {
        Button btn_mts_user_privacy_refuse = findViewById(R.id.btn_mts_user_privacy_refuse);
        Button btn_mts_user_privacy_accept = findViewById(R.id.btn_mts_user_privacy_accept);
        btn_mts_user_privacy_refuse.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                LogCatU.i("refuse");
                // The dialog is built once, but its content and button texts are set again on
                // every click before it is shown.
                if (twoBtnNoticeDialog == null) {
                    twoBtnNoticeDialog = new TwoBtnNoticeDialog(UserPrivacyProtocolActVer2.this, R.style.CommonTransHalfDialog);
                }
                twoBtnNoticeDialog.setContent(getString(R.string.mts_user_privacy_dialog_msg_ver2));
                twoBtnNoticeDialog.setBtnText(getString(R.string.mts_user_privacy_dialog_exit_ver2), getResources().getString(R.string.mts_user_privacy_dialog_cancel_ver2));
                twoBtnNoticeDialog.show(new TwoBtnNoticeDialog.OnDialogClick() {
                    @Override
                    public void onLeftBtnClick() {
                        // The left button (exit) closes the app through SDKActivityCache. The
                        // right button (cancel) does nothing extra.
                        SDKActivityCache.getInstance().exitApp();
                    }

                    @Override
                    public void onRightBtnClick() {

                    }
                });
            }
        });
        btn_mts_user_privacy_accept.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Skips the accept handling once the activity is no longer valid.
                if (!ActivityU.isActivityValid(UserPrivacyProtocolActVer2.this))
                    return;
                LogCatU.i("accept");
                // The local protocol version is refreshed before the agreed flag is set, so both
                // are recorded before the result is returned.
                ConfigsHelper.getInstance().refreshAgreePrivacyProtocolLocalVersion(UserPrivacyProtocolActVer2.this);
                ConfigsHelper.getInstance().setHadAgreePrivacyProtocol(UserPrivacyProtocolActVer2.this);
                Intent intent = new Intent();
                // Result code 101 is set before finishing, so the caller receives it in its
                // activity result.
                setResult(101, intent);
                SDKActivityCache.getInstance().finishActivity(UserPrivacyProtocolActVer2.this);
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consuming the first back key-up keeps Activity from running its default back handling,
        // so the user cannot close the screen without choosing. Repeated key events still go to
        // super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Opens the selected protocol page in the in-app full-screen web view.
     *
     * @param type type
     */
    private void showInFullScreenWebView(ProtocolType type) {

        // The page URL is the base from the SDK init params with a fixed path appended and no
        // separator added, so the base must end with a slash. A null base produces a string
        // starting with "null", which fails the scheme check below.
        String sdkAccountUrl = InterfaceImpl.getInstance().getmInitParams().get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL);
        String webViewUrl = "";
        String webViewTitle = "";
        switch (type) {
            case AGREEMENT_PROTOCOL:
                webViewTitle = getString(R.string.mts_user_agreement_href_ver2);
                webViewUrl = sdkAccountUrl + "agreement/user";
                break;
            case PRIVACY_PROTOCOL:
                webViewTitle = getString(R.string.mts_user_privacy_href_ver2);
                webViewUrl = sdkAccountUrl + "agreement/privacy";
                break;
        }
        // The check uses contains, not startsWith, so any URL containing an http(s) scheme opens
        // in FullScreenWebViewAct. Anything else only shows the wrong-link message.
        if (webViewUrl.contains("https://") || webViewUrl.contains("http://")) {
            Intent intent = new Intent(this, FullScreenWebViewAct.class);
            intent.putExtra("key_title_name", webViewTitle);
            intent.putExtra("key_webview_url", webViewUrl);
            startActivity(intent);
            // Starts the fade here, matching the fade that FullScreenWebViewAct.finish uses when
            // it closes.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            msgDialog = InterfaceImplHelper.getInstance().newMsgDialog(this).show(getString(R.string.mts_agreement_href_is_wrong_ver2));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both dialogs are dismissed when the screen stops, for example while FullScreenWebViewAct
        // covers it, so neither is left showing over a stopped activity.
        if (msgDialog != null && msgDialog.isShowing()) {
            msgDialog.dismiss();
        }
        if (twoBtnNoticeDialog != null && twoBtnNoticeDialog.isShowing()) {
            twoBtnNoticeDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called when SDKActivityCache finishes this activity after accept, so leaving the screen
        // also uses the fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        LogCatU.i("finished");
    }

    @Override
    protected void onDestroy() {
        LogCatU.i("pre onDestroy");
        super.onDestroy();
    }
}
