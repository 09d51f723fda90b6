/*
 * Shows the account-deletion notice in a WebView and walks the user through an agreement step
 * before the deletion flow can continue. initViews first checks that a stored user with a token
 * exists, then sets up the WebView and loads the notice HTML from config. setViewsEvent links the
 * scroll view, vertical seek bar and fast-scroll controller so each moves the others, and gates
 * the next-step button on the agreement toggle. Next step shows a loading dialog and asks the
 * presenter for a time check. On success, unbound third-party accounts go to a contact-email
 * screen, and other accounts request a deletion verification mail whose success opens email
 * verification; every callback path dismisses the loading dialog.
 */
package com.velvibex.overseas.micasdk.ui.closeaccount;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.HtmlAdaptU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.custom.tools.ScrollViewSeekBarFastScrollTool;
import com.velvibex.overseas.micasdk.custom.views.AgreementScrollView;
import com.velvibex.overseas.micasdk.custom.views.FastScrollControllerView;
import com.velvibex.overseas.micasdk.custom.views.seek.OnRangeChangedListener;
import com.velvibex.overseas.micasdk.custom.views.seek.RangeSeekBar;
import com.velvibex.overseas.micasdk.custom.views.seek.VerticalRangeSeekBar;
import com.velvibex.overseas.micasdk.repository.bean.User;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.ui.privacy.FullScreenWebViewAct;

import java.nio.charset.StandardCharsets;

public class CloseAccountAgreementFrag extends BaseBindPFragment implements IAgreementView {

    /**
     * Reuses the fragment already registered under the class's canonical name as tag. A found
     * fragment whose rootView is null is treated as unusable, and a new instance is returned
     * instead.
     */
    public static CloseAccountAgreementFrag newInstance(BaseActivity activity) {
        CloseAccountAgreementFrag frag = (CloseAccountAgreementFrag) activity.getSupportFragmentManager().findFragmentByTag(CloseAccountAgreementFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null) {
            return new CloseAccountAgreementFrag();
        }
        return frag;
    }

    private TextView tv_mts_title_name;//标题
    private AgreementScrollView sv_mts_close_account_agreement;//内容（拥有自定义滑块获取，拖动和拉动事件）
    private WebView wv_mts_close_account_agreement_detail;//销户公告
    private VerticalRangeSeekBar seek_mts_close_account_agreement;//左滑滑块
    private LinearLayout ll_mts__agree_clost_account_agreement;//同意销账协议布局
    private ImageView iv_mts_is_agree_close_account;//同意状态选择图标
    private Button btn_mts_close_account_cancel;//取消
    private Button btn_mts_close_account_next_step;//下一步
    private FastScrollControllerView fscv_mts_fast_scroll_for_content;
    private TextView tv_mts_to_user_close_account_agreement;

    /**
     * The only state the next-step handler checks. It flips on each tap of the agreement row, and
     * the button's background and clickability are updated from it.
     */
    private boolean isCheckAgreement = false;//销户协议勾选状态，默认未勾选
    /**
     * Set true before a page loads and cleared either by onPageFinished or by the delayed task in
     * onPageStarted. Because only initWebView sets it back to true, the loading dialog is shown at
     * most once after setup.
     */
    private boolean isLoadingStillNeed = true;
    private CloseAccountAgreementP closeAccountAgreementP;
    private User user;
    /**
     * Keeps the latest bad-link dialog so that onStop can dismiss it.
     */
    private MsgDialog msgDialog;

    @Override
    protected void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View rootView) {

    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_close_account_agreement_frag;
    }

    @Override
    protected void initViews() {
        tv_mts_title_name = rootView.findViewById(R.id.tv_mts_title_name);
        sv_mts_close_account_agreement = rootView.findViewById(R.id.sv_mts_close_account_agreement);
        wv_mts_close_account_agreement_detail = rootView.findViewById(R.id.wv_mts_close_account_agreement_detail);
        seek_mts_close_account_agreement = rootView.findViewById(R.id.seek_mts_close_account_agreement);
        ll_mts__agree_clost_account_agreement = rootView.findViewById(R.id.ll_mts__agree_clost_account_agreement);
        iv_mts_is_agree_close_account = rootView.findViewById(R.id.iv_mts_is_agree_close_account);
        btn_mts_close_account_cancel = rootView.findViewById(R.id.btn_mts_close_account_cancel);
        btn_mts_close_account_next_step = rootView.findViewById(R.id.btn_mts_close_account_next_step);
        fscv_mts_fast_scroll_for_content = rootView.findViewById(R.id.fscv_mts_fast_scroll_for_content);
        tv_mts_to_user_close_account_agreement = rootView.findViewById(R.id.tv_mts_to_user_close_account_agreement);

        tv_mts_title_name.setText(R.string.mts_close_account_must_know);

        // The user is read once here. timeCheck and accountSecurityVerify dereference it later,
        // relying on this check having passed.
        user = UserHelper.getInstance().getUser(activity);
        // A missing user or an empty token shows a 4-second dialog, and the account is logged out
        // when that dialog is cancelled. The return skips WebView setup and notice loading, so the
        // page stays empty.
        if (user == null || StringU.isNullOrEmpty(user.getToken())) {
            //用户信息失效
            InterfaceImplHelper.getInstance().newMsgDialog(activity).setDurationMillis(4_000)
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

        //初始化webView
        initWebView();
        //获取并展示删除公告
        setDeleteNoticeDetail();
    }

    private void initWebView() {
        //设置wv背景
        wv_mts_close_account_agreement_detail.setBackgroundColor(0);
        WebSettings webSettings = wv_mts_close_account_agreement_detail.getSettings();
        //支持缩放
        webSettings.setSupportZoom(false);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("UTF-8");
        //禁用javascript
        webSettings.setJavaScriptEnabled(false);
        //加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //是否支持弹出窗口
        webSettings.setSupportMultipleWindows(false);
        //设置是否运行打开window
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        //不允许使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //单列布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Together with SINGLE_COLUMN, this fits the notice to the view width instead of showing
        // it zoomed in.
        webSettings.setLoadWithOverviewMode(true);

        //设置当前正在加载
        isLoadingStillNeed = true;
        //设置webView相关辅助监听
        wv_mts_close_account_agreement_detail.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //加载未完成时延迟显示加载框
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (isLoadingStillNeed) {
                        isLoadingStillNeed = false;

                        if (!ActivityU.isActivityValid(activity)) return;
                        activity.getLoadingDialog().show();
                    }
                }, 500);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clearing the flag here stops a still-pending delayed task from showing the
                // loading dialog after the page has loaded.
                isLoadingStillNeed = false;
                if (!ActivityU.isActivityValid(activity)) return;
                activity.getLoadingDialog().dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Only taps on links or image links are intercepted. Any other navigation, or a
                // null hit-test result, falls through to the default handling.
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                if (hitTestResult != null) {
                    int type = hitTestResult.getType();
                    if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                        //若activity已失效 禁止跳转界面
                        if (!ActivityU.isActivityValid(activity))
                            return true;

                        if (url.startsWith("https://") || url.startsWith("http://")) {
                            //主动调取系统浏览器
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            activity.startActivity(intent);
                        } else {
                            msgDialog = InterfaceImplHelper.getInstance().newMsgDialog(activity)
                                    .show(getString(R.string.mts_announce_href_is_wrong));
                        }
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * 获取并展示删除公告
     */
    private void setDeleteNoticeDetail() {
        String deleteNotice = ConfigsHelper.getInstance().getDeleteNotice();
        // A null or empty notice leaves the WebView blank and does not save the announce update
        // time.
        if(!StringU.isNullOrEmpty(deleteNotice)){
            String noticeHtml = HtmlAdaptU.adapt(deleteNotice, null);
            wv_mts_close_account_agreement_detail.loadData(Base64.encodeToString(noticeHtml.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING),
                    "text/html;charset=UTF-8", "base64");
            // The update time is saved only after notice content has actually been handed to the
            // WebView.
            ConfigsHelper.getInstance().saveAnnounceUpdateTime(activity);
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setViewsEvent() {
        //页面滚动与滑块联动
        sv_mts_close_account_agreement
                //滚动页面同步移动滑块
                .setOnCustomScrollChangeListener(new AgreementScrollView.OnCustomScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        ScrollViewSeekBarFastScrollTool.scrollSeekBar(sv_mts_close_account_agreement, seek_mts_close_account_agreement);
                    }
                });

        seek_mts_close_account_agreement
                //滑块移动同步页面滚动
                .setOnRangeChangedListener(new OnRangeChangedListener() {
                    @Override
                    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                        // leftValue is the seek bar's position. isFromUser is passed on so the
                        // tool gets both the value and where the change came from.
                        ScrollViewSeekBarFastScrollTool.seekBarToScrollScrollView(sv_mts_close_account_agreement, seek_mts_close_account_agreement, leftValue, isFromUser);
                    }

                    @Override
                    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                    }

                    @Override
                    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                    }
                });

        //控制点击移动滚动联动
        fscv_mts_fast_scroll_for_content.setOnMoveCallback(new FastScrollControllerView.OnMoveCallback() {
            @Override
            public void offsetY(int offsetY) {
                // Vertical drags on the controller move both the content and the seek bar.
                // Horizontal offsets in offsetX are ignored.
                ScrollViewSeekBarFastScrollTool.fastToScrollSeekAndScrollView(offsetY, sv_mts_close_account_agreement, seek_mts_close_account_agreement);
            }

            @Override
            public void offsetX(int offsetX) {

            }
        });

        //同意销户协议
        ll_mts__agree_clost_account_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换协议勾选状态
                isCheckAgreement = !isCheckAgreement;
                //更换勾选状态图标
                iv_mts_is_agree_close_account.setImageResource(isCheckAgreement ? R.drawable.mts_ic_check_sel : R.drawable.mts_ic_check_nor);

                //更改按钮状态
                if (isCheckAgreement) {
                    // Checked state gives a red, clickable button and unchecked gives a gray,
                    // unclickable one; the icon above mirrors the same flag.
                    btn_mts_close_account_next_step.setBackgroundResource(R.drawable.mts_bg_red_btn_radius_10_selector);
                    btn_mts_close_account_next_step.setClickable(true);
                } else {
                    btn_mts_close_account_next_step.setBackgroundResource(R.drawable.mts_bg_gray_btn_radius_10);
                    btn_mts_close_account_next_step.setClickable(false);
                }
            }
        });

        //取消（删除上两级）
        btn_mts_close_account_cancel.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                //两级
                activity.fragBackTool.back(2);
            }
        });

        //下一步
        btn_mts_close_account_next_step.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // Registering a click listener makes an Android view clickable, so the button
                // starts out clickable even though it is not agreed. This flag check is what
                // actually blocks the flow until the agreement is ticked.
                if (!isCheckAgreement) {
                    return;
                }
                //流程启动
                timeCheck();
            }
        });

        //协议名称
        tv_mts_to_user_close_account_agreement.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                //启动全屏webview
                showInFullScreenWebView();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the link-error dialog when the fragment stops, so it does not outlive the
        // visible screen.
        if(msgDialog != null && msgDialog.isShowing()){
            msgDialog.dismiss();
        }
    }

    @Override
    public BasePresenter initPresenter() {
        // The presenter is kept so timeCheck and sendDeleteVerifyMail can be called on it. Its
        // results come back through the onTimeCheck and onSendDeleteVerifyMail callbacks below.
        closeAccountAgreementP = new CloseAccountAgreementP();
        return closeAccountAgreementP;
    }

    @Override
    public void onDestroy() {
        // Loading is stopped and the WebView destroyed before super.onDestroy. Nulling the field
        // keeps a second pass from touching a destroyed view.
        if (wv_mts_close_account_agreement_detail != null) {
            wv_mts_close_account_agreement_detail.stopLoading();
            wv_mts_close_account_agreement_detail.destroy();
            wv_mts_close_account_agreement_detail = null;
        }
        super.onDestroy();
    }

    /**
     * 全屏打开销户协议网页
     */
    private void showInFullScreenWebView() {
        // Opens the protocol URL from config in FullScreenWebViewAct inside the app.
        String deleteProtocol = ConfigsHelper.getInstance().getDeleteProtocol();

        String title = getString(R.string.mts_user_close_account_agreement);
        if (!(deleteProtocol.contains("https://") || deleteProtocol.contains("http://"))) {
            activity.getMsgDialog().show(getString(R.string.mts_agreement_href_is_wrong));
            return;
        }

        //若activity已失效 禁止跳转界面
        if (!ActivityU.isActivityValid(getActivity()))
            return;

        //启动全屏webview
        Intent intent = new Intent(getActivity(), FullScreenWebViewAct.class);
        // The title and URL are passed as extras under these keys.
        intent.putExtra("key_title_name", title);
        intent.putExtra("key_webview_url", deleteProtocol);
        getActivity().startActivity(intent);
        // Replaces the default activity transition with a fade in and fade out.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 跳转下个界面（第三方账号绑定邮箱界面，或发送删除验证邮件）
     */
    private void accountSecurityVerify() {
        // Unbound third-party accounts cannot receive a verification mail here, so they are sent
        // to enter a contact email first.
        if (user.isThirdAndNotBind()) {
            //第三方账户未绑定账户

            //若activity已失效 禁止跳转界面
            if (!ActivityU.isActivityValid(activity))
                return;

            // No network call follows on this branch, so the loading dialog shown in timeCheck is
            // dismissed here before navigating.
            activity.getLoadingDialog().dismiss();

            activity.fragBackTool.show(SDKConfig.CONTAINER_ID, CloseAccountContactEmailFrag.newInstance(activity), true);
        } else {
            // The loading dialog stays up until onSendDeleteVerifyMailSuccess or
            // onSendDeleteVerifyMailFail dismisses it.
            closeAccountAgreementP.sendDeleteVerifyMail(user.getAccountName(), false);
        }
    }

    /**
     * 启动删除流程（先进行时间校验）
     */
    private void timeCheck() {
        // The dialog is shown only for a valid activity, but the presenter request is sent either
        // way.
        if (ActivityU.isActivityValid(activity))
            activity.getLoadingDialog().show();
        // Sends the stored email and getPelneraId value. The result arrives as onTimeCheckSuccess
        // or onTimeCheckFail.
        closeAccountAgreementP.timeCheck(user.getEmail(), user.getPelneraId());
    }


    @Override
    public void onTimeCheckSuccess() {
        // A passed time check leads straight into the account-type branch of
        // accountSecurityVerify.
        accountSecurityVerify();
    }

    @Override
    public void onTimeCheckFail() {
        //若activity已失效 禁止跳转界面
        if (!ActivityU.isActivityValid(activity))
            return;

        // A failed check only hides the loading dialog. The agreement stays ticked, so the user
        // can tap next step again to retry.
        activity.getLoadingDialog().dismiss();
    }

    @Override
    public void onSendDeleteVerifyMailSuccess() {
        //若activity已失效 禁止跳转界面
        if (!ActivityU.isActivityValid(activity))
            return;

        // Hides the loading dialog before pushing the email-verification screen onto the same
        // container.
        activity.getLoadingDialog().dismiss();

        //跳转下一步：邮箱安全校验
        activity.fragBackTool.show(SDKConfig.CONTAINER_ID, CloseAccountEmailSecurityVerifyFrag.newInstance(activity), true);
    }

    @Override
    public void onSendDeleteVerifyMailFail() {
        //若activity已失效 禁止跳转界面
        if (!ActivityU.isActivityValid(activity))
            return;

        // A failed mail request only hides the loading dialog and leaves the user on this screen.
        activity.getLoadingDialog().dismiss();
    }

}
