/*
 * Drives one reusable account form that changes its role by page type: registration, forgot
 * password, change password while logged in, guest binding with a new or an existing email, and
 * binding email and password to a third-party login. resetUIByType records the type, clears the
 * inputs and toggles which fields, hints and links are shown. The submit click checks the network
 * and then dispatches on the same type to a submit method. That method validates input and calls
 * one of four presenters. The presenters report back through the view-interface callbacks, which
 * move on to the verify-email or guest-register fragment, show a notice dialog, or dismiss the
 * loading dialog.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.SoftKeyboardU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.tool.InputFilterSpace;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseMultiplePFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.custom.notify.RestPwEmailNoticeDialog;
import com.velvibex.overseas.micasdk.custom.tools.TouchFeedbackAnimationTool;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.FragPageEnum;
import com.velvibex.overseas.micasdk.ui.privacy.ProtocolType;
import com.velvibex.overseas.micasdk.ui.userAccountChange.usbirthday.USBirthdayCheckHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserAccountChangeFrag extends BaseMultiplePFragment
        implements IRegisterView
                , IChangeOrForgetPswView
                , IGuestBindView
                , IThirdAccountBindView {

    /**
     * Bundle key under which newInstance stores the page type and initViews reads it back.
     */
    private static final String PAGE_TYPE = "page_type";

    /**
     * Current mode. It starts as register and is replaced by every resetUIByType call;
     * judgeSubmitIsCanClick and onSubmitBtnClick both branch on it.
     */
    private UserAccountChangePageType pageType = UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER;

    /*******************************************************************************************/
    private LoadingDialog loadingDialogForIsGuestExitAndRegister;
    /**
     * Created lazily by getRestPwEmailNoticeDialog and shown after a forgot-password or
     * change-password success. It is dismissed and nulled in onDetach.
     */
    private RestPwEmailNoticeDialog restPwEmailNoticeDialog;

    private FrameLayout fl_mts_title_back;
    private TextView tv_mts_title_name;
    private TextView tv_mts_warning;
    private FrameLayout fl_mts_account_area;
    private EditText edt_mts_account;
    private RelativeLayout rl_mts_psw_area;
    private EditText edt_mts_pw;
    private FrameLayout fl_mts_to_see_pw;
    private ImageView iv_mts_yes_or_no_see_pw;
    private Button btn_mts_submit;
    private TextView tv_mts_bind_a_exist_account;
    private Space space_mts_if_bind_a_exist_account_gone;

    private LinearLayout ll_mts_register_agree_user_private;
    private LinearLayout ll_mts_is_agree_user_private;
    private ImageView iv_mts_is_agree;

    /**
     * Tracks whether the password is shown in plain text; resetUIByType sets it back to false with
     * its icon on every mode change.
     */
    private boolean isShowPw = false;
    /**
     * Set only by tapping the agree row. isUserInputOK requires it only for registration, and
     * resetUIByType clears it so each visit must agree again.
     */
    private boolean isAgreeUserPrivate = false;
    /*******************************************************************************************/

    private RegisterP registerP;
    /**
     * Serves both forgot-password and change-password requests, and reports back via
     * onForgetSuccess or Fail and onChangeSuccess or Fail.
     */
    private ChangeOrForgetP changeOrForgetP;
    private GuestBindP guestBindP;
    private ThirdAccountBindP thirdAccountBindP;

    /**
     * @param pageType U_A_C_PAGE_TYPE_REGISTER         注册、
     *                 ===============================================
     *                 U_A_C_PAGE_TYPE_FORGET_PSW        忘记密码
     *                 U_A_C_PAGE_TYPE_CHANGE_PSW        已登录后，修改新密码
     *                 ===============================================
     *                 U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW   游客使用“新邮箱”绑定“新密码”
     *                 U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST 游客使用“已存在”邮箱绑定
     *                 ===============================================
     *                 U_A_C_PAGE_TYPE_THIRD_BIND 第三方登录 绑定邮箱&密码
     */
    public static UserAccountChangeFrag newInstance(
            BaseActivity activity,
            UserAccountChangePageType pageType) {
        //因为会复用，因此，尝试在FM中查找是否有相同实例
        UserAccountChangeFrag fragment = (UserAccountChangeFrag) activity
                .getSupportFragmentManager()
                .findFragmentByTag(UserAccountChangeFrag.class.getCanonicalName());

        // A found instance is reused only if its view exists, because resetUIByType writes
        // straight into the view fields. With rootView still null those fields would be unset, so
        // a new fragment is made instead.
        if (fragment == null || fragment.rootView == null) {
            fragment = new UserAccountChangeFrag();
        }
        else {
            // The reused instance switches mode at once. The bundle set below also carries the
            // type, so any later initViews call restores the same mode.
            fragment.resetUIByType(pageType);
        }

        // Arguments are replaced on both paths, so initViews always finds PAGE_TYPE; the register
        // fallback there applies only if the stored value is null.
        Bundle bundle = new Bundle();
        bundle.putSerializable(PAGE_TYPE, pageType);
        fragment.setArguments(bundle);

        return fragment;
    }

    public UserAccountChangePageType getPageType() {
        return pageType;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_user_account_change_frag;
    }

    @Override
    protected void initViews() {
        fl_mts_title_back = rootView.findViewById(R.id.fl_mts_title_back);
        // The back button is always shown here; its click goes to fragBackTool.back() in
        // setViewsEvent.
        fl_mts_title_back.setVisibility(View.VISIBLE);
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);

        tv_mts_warning = rootView.findViewById(R.id.tv_mts_warning);
        fl_mts_account_area = rootView.findViewById(R.id.fl_mts_account_area);
        edt_mts_account = rootView.findViewById(R.id.edt_mts_account);
        rl_mts_psw_area = rootView.findViewById(R.id.rl_mts_psw_area);
        edt_mts_pw = rootView.findViewById(R.id.edt_mts_pw);
        fl_mts_to_see_pw = rootView.findViewById(R.id.fl_mts_to_see_pw);
        iv_mts_yes_or_no_see_pw = rootView.findViewById(R.id.iv_mts_yes_or_no_see_pw);
        // The submit button is looked up by the register-and-login id but serves every mode; each
        // set...UI method relabels it.
        btn_mts_submit = rootView.findViewById(R.id.btn_mts_register_and_login);
        tv_mts_bind_a_exist_account = rootView.findViewById(R.id.tv_mts_bind_a_exist_account);
        space_mts_if_bind_a_exist_account_gone = rootView.findViewById(R.id.space_mts_if_bind_a_exist_account_gone);

        // Runs before resetUIByType because that method sets the agree icon and the agreement
        // row's visibility. Those views must already be bound.
        initPrivacyLinkUI();

        Serializable serializable = getArguments().getSerializable(PAGE_TYPE);
        UserAccountChangePageType pageType = serializable != null
                ? (UserAccountChangePageType) serializable
                : UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER;
        // The bundled page type, not the field default, decides the first layout. A fragment built
        // for forget-password therefore opens in that mode.
        resetUIByType(pageType);
    }

    /**
     * Turns two notice strings into text with one tappable link each. Tapping a link opens the
     * agreement or privacy protocol in a full-screen web view through InterfaceImplHelper.
     */
    private void initPrivacyLinkUI() {
        ll_mts_register_agree_user_private = rootView.findViewById(R.id.ll_mts_register_agree_user_private);
        ll_mts_is_agree_user_private = rootView.findViewById(R.id.ll_mts_is_agree_user_private);
        iv_mts_is_agree = rootView.findViewById(R.id.iv_mts_is_agree);

        TextView tv_mts_agree_notice_01_ver2 = rootView.findViewById(R.id.tv_mts_agree_notice_01_ver2);
        String agreeNotice01Str = getString(R.string.mts_register_agree_notice_01_ver2);
        SpannableString agreeNotice_01_ss = new SpannableString(agreeNotice01Str);
        // The span draws its text underlined, red and fake-bold so the link stands out from the
        // plain notice text around it.
        ClickableSpan agreement_cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                InterfaceImplHelper.getInstance().showFullScreenWebView(activity,ProtocolType.AGREEMENT_PROTOCOL);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.RED);
                ds.setFakeBoldText(true);
            }
        };
        String agreemetStr = getString(R.string.mts_register_agree_notice_agreement_href);
        // The span covers the first occurrence of the href string inside the full notice. For the
        // indexes to be valid, the agreement href resource must appear verbatim in the notice
        // resource in every locale.
        agreeNotice_01_ss.setSpan(
                agreement_cs,
                agreeNotice01Str.indexOf(agreemetStr),
                agreeNotice01Str.indexOf(agreemetStr) + agreemetStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        tv_mts_agree_notice_01_ver2.setText(agreeNotice_01_ss);
        // LinkMovementMethod is required for a ClickableSpan to receive taps; without it the text
        // renders styled but does nothing.
        tv_mts_agree_notice_01_ver2.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tv_mts_agree_notice_02_ver2 = rootView.findViewById(R.id.tv_mts_agree_notice_02_ver2);
        String agreeNotice02Str = getString(R.string.mts_register_agree_notice_02_ver2);
        SpannableString agreeNotice_02_ss = new SpannableString(agreeNotice02Str);
        ClickableSpan privacy_cs = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                InterfaceImplHelper.getInstance().showFullScreenWebView(activity,ProtocolType.PRIVACY_PROTOCOL);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.RED);
                ds.setFakeBoldText(true);
            }
        };
        String privacyStr = getString(R.string.mts_register_agree_notice_privacy_href);
        // Same rule as the agreement span: the privacy href text must occur inside the second
        // notice string, or indexOf gives -1 and the span range is invalid.
        agreeNotice_02_ss.setSpan(
                privacy_cs,
                agreeNotice02Str.indexOf(privacyStr),
                agreeNotice02Str.indexOf(privacyStr) + privacyStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        tv_mts_agree_notice_02_ver2.setText(agreeNotice_02_ss);
        tv_mts_agree_notice_02_ver2.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Public so newInstance can switch a reused fragment. It must run after initViews, since it
     * touches the bound views directly.
     */
    public void resetUIByType(UserAccountChangePageType pageType) {
        // Assigned before the fields are cleared. Clearing fires the text watchers once
        // setViewsEvent has attached them, and judgeSubmitIsCanClick must then see the new mode.
        // Example: switching to CHANGE_PSW leaves the button gray until a password is typed.
        this.pageType = pageType;

        clearTextViewWarning();
        edt_mts_account.setText("");
        edt_mts_pw.setText("");

        isAgreeUserPrivate = false;
        isShowPw = false;
        edt_mts_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
        iv_mts_is_agree.setImageResource(R.drawable.mts_ic_check_nor); //取消隐私政策协议的勾选
        iv_mts_yes_or_no_see_pw.setImageResource(R.drawable.mts_ic_see_pw_no); //取消查看密码的勾选

        switch (this.pageType) {
            case U_A_C_PAGE_TYPE_REGISTER: {
                setRegisterUI();
                break;
            }
            case U_A_C_PAGE_TYPE_FORGET_PSW: {
                setForgetPswUI();
                break;
            }
            case U_A_C_PAGE_TYPE_CHANGE_PSW: {
                setChangePswUI();
                break;
            }
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW: {
                setGuestBindNewAccountUI();
                break;
            }
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST: {
                setGuestBindExistAccountUI();
                break;
            }
            case U_A_C_PAGE_TYPE_THIRD_BIND: {
                setThirdBindUI();
                break;
            }
        }
    }

    /**
     * Register shows both fields and the agreement row. It is the only mode whose submit also
     * demands the agreement check.
     */
    private void setRegisterUI() {
        tv_mts_title_name.setText(R.string.mts_registration_text);
        fl_mts_account_area.setVisibility(View.VISIBLE);
        rl_mts_psw_area.setVisibility(View.VISIBLE);
        edt_mts_pw.setHint(R.string.mts_password_hint);
        btn_mts_submit.setText(R.string.mts_register_text);
        tv_mts_bind_a_exist_account.setVisibility(View.GONE);
        space_mts_if_bind_a_exist_account_gone.setVisibility(View.GONE);
        ll_mts_register_agree_user_private.setVisibility(View.VISIBLE);

        // Registration opens the US birthday check as soon as the page is shown. The empty
        // callback means nothing extra happens when it completes.
        USBirthdayCheckHelper.getInstance().showUSBirthdayCheckDialog(activity, this, new USBirthdayCheckHelper.OnCallback() {
            @Override
            public void onCheckBirthDayDone() {
            }
        });
    }

    private void setForgetPswUI() {
        tv_mts_title_name.setText(R.string.mts_forgot_password);
        fl_mts_account_area.setVisibility(View.VISIBLE);
        rl_mts_psw_area.setVisibility(View.VISIBLE);
        edt_mts_pw.setHint(R.string.mts_new_password_hint);
        btn_mts_submit.setText(R.string.mts_send_reset_psw_email);
        tv_mts_bind_a_exist_account.setVisibility(View.GONE);
        space_mts_if_bind_a_exist_account_gone.setVisibility(View.GONE);
        ll_mts_register_agree_user_private.setVisibility(View.GONE);
    }

    private void setChangePswUI() {
        tv_mts_title_name.setText(R.string.mts_reset_psw_text);
        // Change-password hides the account field because submitChangePsw takes the email from the
        // stored logged-in user instead.
        fl_mts_account_area.setVisibility(View.GONE);
        rl_mts_psw_area.setVisibility(View.VISIBLE);
        edt_mts_pw.setHint(R.string.mts_new_password_hint);
        btn_mts_submit.setText(R.string.mts_send_reset_psw_email);
        tv_mts_bind_a_exist_account.setVisibility(View.GONE);
        space_mts_if_bind_a_exist_account_gone.setVisibility(View.GONE);
        ll_mts_register_agree_user_private.setVisibility(View.GONE);
    }

    private void setGuestBindNewAccountUI() {
        tv_mts_title_name.setText(R.string.mts_bind_email);
        fl_mts_account_area.setVisibility(View.VISIBLE);
        rl_mts_psw_area.setVisibility(View.VISIBLE);
        edt_mts_pw.setHint(R.string.mts_password_hint);
        btn_mts_submit.setText(R.string.mts_register_and_bind_text);
        // Only the guest-bind-new mode shows the link that jumps to binding an existing account.
        tv_mts_bind_a_exist_account.setVisibility(View.VISIBLE);
        space_mts_if_bind_a_exist_account_gone.setVisibility(View.GONE);
        ll_mts_register_agree_user_private.setVisibility(View.GONE);
    }

    private void setGuestBindExistAccountUI() {
        tv_mts_title_name.setText(R.string.mts_bind_email);
        fl_mts_account_area.setVisibility(View.VISIBLE);
        // Existing-account binding asks for the email alone; its password area is hidden, and
        // judgeSubmitIsCanClick checks only the account.
        rl_mts_psw_area.setVisibility(View.GONE);
        edt_mts_pw.setHint(R.string.mts_password_hint);
        btn_mts_submit.setText(R.string.mts_send_bind_verify_email);
        tv_mts_bind_a_exist_account.setVisibility(View.GONE);
        space_mts_if_bind_a_exist_account_gone.setVisibility(View.GONE);
        ll_mts_register_agree_user_private.setVisibility(View.GONE);
    }

    private void setThirdBindUI() {
        tv_mts_title_name.setText(R.string.mts_bind_email);
        fl_mts_account_area.setVisibility(View.VISIBLE);
        rl_mts_psw_area.setVisibility(View.VISIBLE);
        edt_mts_pw.setHint(R.string.mts_password_hint);
        btn_mts_submit.setText(R.string.mts_register_and_bind_text);
        tv_mts_bind_a_exist_account.setVisibility(View.GONE);
        space_mts_if_bind_a_exist_account_gone.setVisibility(View.GONE);
        ll_mts_register_agree_user_private.setVisibility(View.GONE);
    }

    @Override
    protected void setViewsEvent() {
        fl_mts_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                activity.fragBackTool.back();
            }
        });

        fl_mts_to_see_pw.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                // The caret position is saved first and restored after the toggle, so switching
                // between masked and plain text keeps the caret where it was.
                int selection = edt_mts_pw.getSelectionStart();
                isShowPw = !isShowPw;

                iv_mts_yes_or_no_see_pw.setImageResource(isShowPw ? R.drawable.mts_ic_see_pw_yes : R.drawable.mts_ic_see_pw_no);

                if (isShowPw) {
                    // HideReturnsTransformationMethod displays the password text unmasked, while
                    // PasswordTransformationMethod masks it with dots.
                    edt_mts_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else {
                    edt_mts_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                edt_mts_pw.setSelection(selection);
            }
        });

        // The rest of setViewsEvent registers listeners, and judgeSubmitIsCanClick runs last.
        // setOnClickListener makes a view clickable, so the later setClickable call is what really
        // enables or disables submit.
        btn_mts_submit.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                SoftKeyboardU.hideSoftKeyboard(activity);

                // The submit logic is posted to run 50 ms later on the main handler, after the
                // soft keyboard hide has been requested.
                InterfaceImplHelper.mainHandler.postDelayed(()->{
                    UserAccountChangeFrag.this.onSubmitBtnClick();
                    //延迟50毫秒后再操作
                }, 50);
            }
        });

        tv_mts_bind_a_exist_account.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                TouchFeedbackAnimationTool.startTextScaleAnim(v, new TouchFeedbackAnimationTool.AnimListener() {
                    @Override
                    public void onAnimEnd(Animation animation) {
                        // Opens the existing-account binding page in FoundationActivity once the
                        // tap scale animation ends, not at the moment of the tap.
                        FoundationActivity.startShow(
                                UserAccountChangeFrag.this.activity,
                                FragPageEnum.GUEST_BIND_A_EXIST_ACCOUNT
                        );
                    }
                });
            }
        });

        ll_mts_is_agree_user_private.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Flips the agreement flag and its icon; the flag is only read when registration
                // submits.
                isAgreeUserPrivate = !isAgreeUserPrivate;
                iv_mts_is_agree.setImageResource(isAgreeUserPrivate ? R.drawable.mts_ic_check_sel : R.drawable.mts_ic_check_nor);
            }
        });

        edt_mts_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit to either field re-runs the enable rule for the submit button.
                judgeSubmitIsCanClick();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edt_mts_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                judgeSubmitIsCanClick();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both fields get an InputFilterSpace filter. Because setFilters replaces the filter
        // array, any filters declared in the layout for these fields no longer apply.
        edt_mts_account.setFilters(new InputFilter[]{new InputFilterSpace()});
        edt_mts_pw.setFilters(new InputFilter[]{new InputFilterSpace()});

        judgeSubmitIsCanClick();
    }

    private void judgeSubmitIsCanClick() {
        String account = edt_mts_account.getText().toString();
        String pw = edt_mts_pw.getText().toString();

        boolean isCanClick = false;

        switch (pageType) {
            case U_A_C_PAGE_TYPE_REGISTER:
            case U_A_C_PAGE_TYPE_FORGET_PSW:
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW:
            case U_A_C_PAGE_TYPE_THIRD_BIND:
                isCanClick = StringU.isNotNullOrEmpty(account) && StringU.isNotNullOrEmpty(pw);
                break;
            case U_A_C_PAGE_TYPE_CHANGE_PSW:
                isCanClick = StringU.isNotNullOrEmpty(pw);
                break;
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST:
                isCanClick = StringU.isNotNullOrEmpty(account);
                break;
        }

        // The background swaps between the red selector and flat gray, so the button's look always
        // matches whether it accepts taps.
        btn_mts_submit.setBackgroundResource(
                isCanClick
                        ? R.drawable.mts_bg_red_btn_radius_10_selector
                        : R.drawable.mts_bg_gray_btn_radius_10
        );
        btn_mts_submit.setClickable(isCanClick);
    }

    @Override
    protected void loadData() {

    }

    /**
     * Creates one presenter per flow, and all four stay alive for the fragment's life. The
     * returned list is handed to the multi-presenter base, and each presenter reports back through
     * the matching view interface this class implements.
     */
    @Override
    public List<BasePresenter> initPresenter() {
        registerP = new RegisterP();
        changeOrForgetP = new ChangeOrForgetP();
        guestBindP = new GuestBindP();
        thirdAccountBindP = new ThirdAccountBindP();

        List<BasePresenter> basePresenterList = new ArrayList<>();

        basePresenterList.add(registerP);
        basePresenterList.add(changeOrForgetP);
        basePresenterList.add(guestBindP);
        basePresenterList.add(thirdAccountBindP);

        return basePresenterList;
    }

    /**
     * Clears any old warning first, so a passing submit never shows a stale message. It then
     * blocks every mode while the network is down before choosing the flow by pageType.
     */
    private void onSubmitBtnClick() {
        tv_mts_warning.setText("");

        if (!NetU.isNetOK(activity)) {
            activity.getMsgDialog().show(
                    getString(R.string.mts_need_check_net_setting)//提示网络异常，请检查网络设置
            );
            return;
        }

        switch (pageType) {
            case U_A_C_PAGE_TYPE_REGISTER: {
                submitRegister();
                break;
            }
            case U_A_C_PAGE_TYPE_FORGET_PSW: {
                submitForgetPsw();
                break;
            }
            case U_A_C_PAGE_TYPE_CHANGE_PSW: {
                submitChangePsw();
                break;
            }
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW: {
                submitGuestBindaNew();
                break;
            }
            case U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST: {
                submitGuestBindaExist();
                break;
            }
            case U_A_C_PAGE_TYPE_THIRD_BIND: {
                submitThirdBind();
                break;
            }
        }
    }

    //注册
    private void submitRegister() {
        // The fields are read before validation because isGuestExist needs the exact typed
        // strings; isUserInputOK reads them again itself.
        String account = edt_mts_account.getText().toString();
        String pw = edt_mts_pw.getText().toString();

        //校验：账号(email)\密码输入框均不为空，密码格式正确
        if (!isUserInputOK(true, true, true)) {
            return;
        }

        //校验：用户是否已登录，并且是否是游客用户，如果是，也可邮箱绑定
        if (registerP != null) {
            //请求期间显示LoadingDialog
            getLoadingDialogForIsGuestExitAndRegister().show();
            // The register flow first asks whether a guest exists. The answer returns through
            // onIsGuestExist with the guest user, or through onIsGuestNotExist.
            registerP.isGuestExist(account, pw);
        }
    }

    //忘记密码
    private void submitForgetPsw() {
        String account = edt_mts_account.getText().toString();
        String pw = edt_mts_pw.getText().toString();

        if (!isUserInputOK(true, true, false)) {
            return;
        }

        if (changeOrForgetP != null) {
            // Sends the typed email together with the new password; success arrives in
            // onForgetSuccess with the email to show in the notice dialog.
            changeOrForgetP.forgetPswRequest(account, pw);
        }
    }

    //修改密码(已登录)
    private void submitChangePsw() {
        User user = UserHelper.getInstance().getUser(getActivity());
        // Change-password needs a stored user with a token. Without one, a four-second message
        // appears, and cancelling it logs the user out through normalLogout.
        if (user == null || StringU.isNullOrEmpty(user.getToken())) {
            InterfaceImplHelper.getInstance().newMsgDialog(activity)
                    .setDurationMillis(4000)
                    .show(getString(R.string.mts_token_invalid))
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            LogU.e("用户信息已失效，登出当前账户");
                            InterfaceImplHelper.getInstance().normalLogout(activity);
                        }
                    });
            return;
        }

        String pw = edt_mts_pw.getText().toString();

        if (!isUserInputOK(false, true, false)) {
            return;
        }

        if (changeOrForgetP != null) {
            // Sends the stored user's email, not the hidden account field, together with the newly
            // typed password.
            changeOrForgetP.changePswRequest(user.getEmail(), pw);
        }
    }

    //游客绑定新邮箱+密码
    private void submitGuestBindaNew() {
        User user = UserHelper.getInstance().getUser(getActivity());
        // Without a stored user the guest bind simply stops, with no warning or dialog.
        if (user == null) {
            return;
        }

        String account = edt_mts_account.getText().toString();
        String pw = edt_mts_pw.getText().toString();

        if (!isUserInputOK(true, true, false)) {
            return;
        }

        // The bind request is sent only after the birthday check reports done. user, account and
        // pw are captured now, so edits made while the dialog is open don't change what is sent.
        USBirthdayCheckHelper.getInstance().showUSBirthdayCheckDialog(activity, this, new USBirthdayCheckHelper.OnCallback() {
            @Override
            public void onCheckBirthDayDone() {
                if (guestBindP != null) {
                    guestBindP.guestBindaNewAccountRequest(user.getToken(), account, pw);
                }
            }
        });
    }

    //游客绑定已存在的邮箱
    private void submitGuestBindaExist() {
        String account = edt_mts_account.getText().toString();

        // Only the email is validated here, matching the hidden password area in this mode.
        if (!isUserInputOK(true, false, false)) {
            return;
        }

        if (guestBindP != null) {
            guestBindP.guestBindaExistAccountRequest(account);
        }
    }

    //第三方登录时， 绑定邮箱+密码
    private void submitThirdBind() {
        String account = edt_mts_account.getText().toString();
        String pw = edt_mts_pw.getText().toString();

        if (!isUserInputOK(true, true, false)) {
            return;
        }

        // Like guest binding, the third-party bind waits for the birthday check before sending the
        // captured account and password.
        USBirthdayCheckHelper.getInstance().showUSBirthdayCheckDialog(activity, this, new USBirthdayCheckHelper.OnCallback() {
            @Override
            public void onCheckBirthDayDone() {
                if (thirdAccountBindP != null) {
                    thirdAccountBindP.thirdBindRequest(account, pw);
                }
            }
        });
    }

    /**
     * Checks in fixed order: account, then password, then agreement. It stops at the first
     * failure, so only one message ever shows. Example: register with both fields empty shows only
     * the email-required warning. Field problems go to tv_mts_warning, and a missing agreement
     * shows a four-second message dialog instead.
     */
    private boolean isUserInputOK(boolean isAccount, boolean isPw, boolean isAgree) {
        String account = edt_mts_account.getText().toString();
        String pw = edt_mts_pw.getText().toString();

        //校验：账号(即email)不可为空, 邮箱格式不正确
        if (isAccount) {
            if (StringU.isNullOrEmpty(account)) {
                setTextViewWarning(R.string.mts_email_empty_notice);//邮箱是必填
                return false;
            }
            else {
                // Emptiness is tested before format, so an empty account gets the required warning
                // rather than the format warning.
                if (!StringU.isEmail(account)) {
                    setTextViewWarning(R.string.mts_email_addr_format_notice);//请输入正确的邮箱地址
                    return false;
                }
            }
        }

        //校验：密码不可为空， 不符合密码规则
        if (isPw) {
            if (StringU.isNullOrEmpty(pw)) {
                setTextViewWarning(R.string.mts_please_enter_password);//请输入密码
                return false;
            }
            else if (!StringU.isPassword(pw)) {
                setTextViewWarning(R.string.mts_psw_format_notice);//密码格式不正确
                return false;
            }
        }

        //是否勾选同意了隐私政策
        if (isAgree) {
            if (!isAgreeUserPrivate) {
                activity.getMsgDialog().setDurationMillis(4000).show(
                        this.getString(R.string.mts_register_agree_notice_03)//请阅读并同意用户协议与隐私政策
                );
                return false;
            }
        }

        return true;
    }

    /**
     * A guest was found for this device or session. Registration moves to
     * RegisterThenIfNeedBindGuestFrag with the current field texts and that guest user, and the
     * page is added to the back stack.
     */
    @Override
    public void onIsGuestExist(User user) {
        clearLoadingDialogForIsGuestExitAndRegister();

        String account = edt_mts_account.getText().toString();
        String pw = edt_mts_pw.getText().toString();

        activity.fragBackTool.show(
                SDKConfig.CONTAINER_ID,
                RegisterThenIfNeedBindGuestFrag.newInstance(activity, account, pw, user),
                true
        );
    }

    /**
     * With no guest found, the plain register request follows; the loading dialog from
     * submitRegister is still showing and is cleared by the register callbacks.
     */
    @Override
    public void onIsGuestNotExist() {
        String account = edt_mts_account.getText().toString();
        String pw = edt_mts_pw.getText().toString();

        if (registerP != null) {
            registerP.registerRequest(account, pw, false);
        }
    }

    @Override
    public void onRegisterEmailRecentSuccess() {
    }

    @Override
    public void onRegisterEmailRecentFail() {

    }

    /**
     * Registration success goes to the verify-email page in register mode with the typed
     * credentials.
     */
    @Override
    public void onRegisterSuccess() {
        clearLoadingDialogForIsGuestExitAndRegister();

        toVerifyEmailFragView(UserAccountChangePageType.U_A_C_PAGE_TYPE_REGISTER);
    }

    @Override
    public void onRegisterFail() {
        clearLoadingDialogForIsGuestExitAndRegister();
    }

    @Override
    public void onForgetSuccess(String email) {
        // The callback may arrive after the activity is gone, so both the show and the cancel
        // handler check it first.
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        getRestPwEmailNoticeDialog().show(email).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!ActivityU.isActivityValid(activity)) {
                    return;
                }

                // Closing the reset-email notice returns to the previous page; after a
                // change-password success the whole activity is finished instead.
                activity.fragBackTool.back();
            }
        });
    }

    @Override
    public void onForgetFail() {
    }

    @Override
    public void onChangeSuccess(String email) {
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        getRestPwEmailNoticeDialog().show(email).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!ActivityU.isActivityValid(activity)) {
                    return;
                }

                // A logged-in password change ends the hosting activity rather than only popping
                // this fragment.
                activity.finishActNormal();
            }
        });
    }

    @Override
    public void onChangeFail() {
    }

    @Override
    public void onGuestBindANewSuccess() {
        toVerifyEmailFragView(UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_NEW);
    }

    @Override
    public void onGuestBindANewFail() {
    }

    @Override
    public void onGuestBindExistSuccess() {
        toVerifyEmailFragView(UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST);
    }

    @Override
    public void onGuestBindExistFail() {

    }

    @Override
    public void onThirdAccountBindSuccess() {
        toVerifyEmailFragView(UserAccountChangePageType.U_A_C_PAGE_TYPE_THIRD_BIND);
    }

    @Override
    public void onThirdAccountBindFail() {

    }

    /**
     * Reads the fields at callback time and passes them with the flow type to VerifyEmailFrag. In
     * existing-account mode the password field is hidden and was emptied by resetUIByType.
     */
    private void toVerifyEmailFragView(UserAccountChangePageType pageType) {
        String account = edt_mts_account.getText().toString();
        String pw = edt_mts_pw.getText().toString();

        activity.fragBackTool.show(
                SDKConfig.CONTAINER_ID,
                VerifyEmailFrag.newInstance(activity, pageType, account, pw, null),
                true
        );
    }


    private void clearTextViewWarning() {
        tv_mts_warning.setText("");
    }

    private void setTextViewWarning(int resId) {
        tv_mts_warning.setText(resId);
    }

    /**
     * Lazily builds a cancelable loading dialog with no countdown timer; it is reused until
     * clearLoadingDialogForIsGuestExitAndRegister nulls it.
     */
    private LoadingDialog getLoadingDialogForIsGuestExitAndRegister() {
        if (loadingDialogForIsGuestExitAndRegister == null) {
            loadingDialogForIsGuestExitAndRegister = new LoadingDialog(
                    this.activity,
                    activity.getString(R.string.mts_need_check_net_setting)
            );
            loadingDialogForIsGuestExitAndRegister.setNeedCountDownTimer(false);
            loadingDialogForIsGuestExitAndRegister.setCancelable(true);
        }
        return loadingDialogForIsGuestExitAndRegister;
    }

    /**
     * Dismisses if showing, logging any failure rather than throwing, then always drops the
     * reference so the next show builds a new dialog.
     */
    private void clearLoadingDialogForIsGuestExitAndRegister() {
        if (loadingDialogForIsGuestExitAndRegister != null) {
            if (loadingDialogForIsGuestExitAndRegister.isShowing()) {
                try {
                    loadingDialogForIsGuestExitAndRegister.dismiss();
                }
                catch (Exception e) {
                    LogU.w("loadingDialogForIsGuestExitAndRegister dismiss error: " + e.getMessage());
                }
            }
            loadingDialogForIsGuestExitAndRegister = null;
        }
    }

    /**
     * Same teardown for the reset-email notice: a dismiss error is logged and the reference is
     * cleared either way.
     */
    private void clearRestPwEmailNoticeDialog() {
        if (restPwEmailNoticeDialog != null) {
            if (restPwEmailNoticeDialog.isShowing()) {
                try {
                    restPwEmailNoticeDialog.dismiss();
                }
                catch (Exception e) {
                    LogU.w("restPwEmailNoticeDialog dismiss error: " + e.getMessage());
                }
            }
            restPwEmailNoticeDialog = null;
        }
    }

    private RestPwEmailNoticeDialog getRestPwEmailNoticeDialog() {
        if (restPwEmailNoticeDialog == null) {
            restPwEmailNoticeDialog = new RestPwEmailNoticeDialog(this.activity);
        }
        return restPwEmailNoticeDialog;
    }

    /**
     * Both dialogs are dismissed and released before the fragment detaches from its activity.
     */
    @Override
    public void onDetach() {
        clearLoadingDialogForIsGuestExitAndRegister();
        clearRestPwEmailNoticeDialog();
        super.onDetach();
    }
}
