/*
 * Displays an announcement text, read from stored config as HTML, inside a WebView wrapped by a
 * custom scroll view. A vertical seek bar and a fast-scroll control are kept in step with the
 * scroll position through ScrollViewSeekBarFastScrollTool. The isLoadingStillNeed flag is shared
 * by the WebView client's page callbacks, so the loading dialog appears at most once and only for
 * slow pages. Pressing confirm may mark the announcement as read, then clears
 * activity.fragBackTool and hands control to the login or auto-login flow.
 */
package com.velvibex.overseas.micasdk.ui.announce;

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
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.custom.tools.ScrollViewSeekBarFastScrollTool;
import com.velvibex.overseas.micasdk.custom.views.AgreementScrollView;
import com.velvibex.overseas.micasdk.custom.views.FastScrollControllerView;
import com.velvibex.overseas.micasdk.custom.views.seek.OnRangeChangedListener;
import com.velvibex.overseas.micasdk.custom.views.seek.RangeSeekBar;
import com.velvibex.overseas.micasdk.custom.views.seek.VerticalRangeSeekBar;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.ui.login.LoginSuccessHandler;

import java.nio.charset.StandardCharsets;

public class AnnounceFrag extends BaseFragment implements IBaseView {

    private AgreementScrollView sv_mts_announce;
    private VerticalRangeSeekBar seek_mts_announce;
    private LinearLayout ll_mts_to_click_today_no_notice;
    private ImageView iv_mts_is_today_notice;
    private TextView tv_mts_is_today_notice;
    private Button btn_mts_announce_make_sure;
    private FastScrollControllerView fscv_mts_fast_scroll_for_content;
    private WebView wv_mts_announce_detail;

    private boolean isCheckTodayNo = false; // 当日不再提示一次
    private MsgDialog msgDialog;

    /**
     * Reuses the fragment already registered under this class's canonical name as tag, but only if
     * its rootView still exists; otherwise a new instance is built.
     */
    public static AnnounceFrag newInstance(BaseActivity activity) {
        AnnounceFrag frag =
                (AnnounceFrag) activity.getSupportFragmentManager().findFragmentByTag(AnnounceFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null) {
            frag = new AnnounceFrag();
        }
        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_announce_frag;
    }

    @Override
    protected void initViews() {
        sv_mts_announce = rootView.findViewById(R.id.sv_mts_announce);
        wv_mts_announce_detail = rootView.findViewById(R.id.wv_mts_announce_detail);
        seek_mts_announce = rootView.findViewById(R.id.seek_mts_announce);
        ll_mts_to_click_today_no_notice = rootView.findViewById(R.id.ll_mts_to_click_today_no_notice);
        iv_mts_is_today_notice = rootView.findViewById(R.id.iv_mts_is_today_notice);
        tv_mts_is_today_notice = rootView.findViewById(R.id.tv_mts_is_today_notice);
        btn_mts_announce_make_sure = rootView.findViewById(R.id.btn_mts_announce_make_sure);
        fscv_mts_fast_scroll_for_content = rootView.findViewById(R.id.fscv_mts_fast_scroll_for_content);

        // The WebView client must be attached before setAnnounceDetail calls loadData, or the
        // first page's start and finish callbacks would be missed.
        initWebView();
        setAnnounceDetail();
    }

    private void initWebView() {
        // A fully transparent background lets the layout behind the WebView show through.
        wv_mts_announce_detail.setBackgroundColor(0x00000000);
        WebSettings settings = wv_mts_announce_detail.getSettings();
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        // With LOAD_NO_CACHE, resources the announcement references are always fetched again
        // rather than read from cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        // Re-arms the flag so this setup can raise the loading dialog once.
        isLoadingStillNeed = true;
        wv_mts_announce_detail.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                /**
                 * 1.防止加载动画像闪烁一样
                 * 2.拉起一次加载动画，被拉起时禁止再拉起
                 */
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // The dialog is shown only if onPageFinished has not cleared the flag within
                    // 500 ms; a page that finishes at 300 ms never shows it. Clearing the flag
                    // first means a second onPageStarted, such as for a redirect, cannot show it
                    // again.
                    if (isLoadingStillNeed) {
                        isLoadingStillNeed = false;
                        // The activity may have finished during the delay, so no dialog is shown
                        // on it then.
                        if (!ActivityU.isActivityValid(activity)) {
                            return;
                        }
                        activity.getLoadingDialog().show();
                    }
                }, 500);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clearing the flag here cancels a pending delayed show; dismiss is called even if
                // the dialog never appeared.
                isLoadingStillNeed = false;
                if (!ActivityU.isActivityValid(activity)) {
                    return;
                }
                activity.getLoadingDialog().dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The hit test tells link taps apart from other loads; only taps on an anchor or
                // image anchor are diverted out of the WebView.
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                if (hitTestResult != null) {
                    int hitTestResultType = hitTestResult.getType();
                    if (hitTestResultType == WebView.HitTestResult.SRC_ANCHOR_TYPE ||
                            hitTestResultType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        if (!ActivityU.isActivityValid(activity)) {
                            return true;
                        }
                        if (!url.startsWith("https://") && !url.startsWith("http://")) {
                            msgDialog = InterfaceImplHelper.getInstance().newMsgDialog(activity).show(getString(R.string.mts_announce_href_is_wrong));
                            return true;
                        }
                        // Valid links open in an external app through ACTION_VIEW; returning true
                        // keeps the WebView on the announcement.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                        return true;
                    }
                }
                // Loads that were not link taps keep the default WebView handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    private void setAnnounceDetail() {
        // With no stored announcement, the WebView stays blank and the update time is not saved.
        String detail = ConfigsHelper.getInstance().getAnnounce();
        if (StringU.isNullOrEmpty(detail)) {
            return;
        }
        detail = HtmlAdaptU.adapt(detail, null);
        LogCatU.d("AnnounceDetail = " + detail);
        // The charset is carried in the MIME type, so the text is read as UTF-8, matching the
        // default encoding set in initWebView.
        wv_mts_announce_detail.loadData(Base64.encodeToString(detail.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING),
                "text/html;charset=UTF-8", "base64");
        // The update time is recorded only once content has been handed to the WebView.
        ConfigsHelper.getInstance().saveAnnounceUpdateTime(activity);
    }

    /**
     * Starts true and is set back to true in initWebView; it is cleared by the delayed show or by
     * onPageFinished, whichever runs first.
     */
    private boolean isLoadingStillNeed = true;

    @Override
    protected void setViewsEvent() {
        sv_mts_announce.setOnCustomScrollChangeListener(new AgreementScrollView.OnCustomScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scrolling the content moves the seek bar to match.
                ScrollViewSeekBarFastScrollTool.scrollSeekBar(sv_mts_announce, seek_mts_announce);
            }
        });

        seek_mts_announce.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Dragging the seek bar scrolls the content. isFromUser is passed on so the tool
                // can tell user drags from the seek bar updates made by the scroll listener.
                ScrollViewSeekBarFastScrollTool.seekBarToScrollScrollView(sv_mts_announce, seek_mts_announce, leftValue, isFromUser);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        fscv_mts_fast_scroll_for_content.setOnMoveCallback(new FastScrollControllerView.OnMoveCallback() {
            @Override
            public void offsetY(int offsetY) {
                // Vertical movement of the fast-scroll control drives both the seek bar and the
                // scroll view; horizontal movement is ignored.
                ScrollViewSeekBarFastScrollTool.fastToScrollSeekAndScrollView(offsetY, sv_mts_announce, seek_mts_announce);
            }

            @Override
            public void offsetX(int offsetX) {

            }
        });

        ll_mts_to_click_today_no_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling only changes the flag and the checkbox look; nothing is saved until
                // confirm is pressed.
                isCheckTodayNo = !isCheckTodayNo;
                iv_mts_is_today_notice.setImageResource(isCheckTodayNo ? R.drawable.mts_ic_check_sel : R.drawable.mts_ic_check_nor);
                tv_mts_is_today_notice.setTextColor(getResources().getColor(isCheckTodayNo ? R.color.mts_red_highlight : R.color.mts_white_FFF));
            }
        });

        btn_mts_announce_make_sure.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The announcement is marked as read only if the box is checked when confirm is
                // pressed.
                if (isCheckTodayNo) {
                    ConfigsHelper.getInstance().setAnnounceRead(activity);
                }
                // The fragment back stack helper is cleared before the login flow starts.
                activity.fragBackTool.clear();
                InterfaceImpl.getInstance().startLoginOrAutoLogin(activity);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the bad-link message dialog when the fragment stops, so it does not stay open
        // after the fragment stops.
        if (msgDialog != null && msgDialog.isShowing()) {
            msgDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        LoginSuccessHandler.onLoginPageGone(activity);
        // The null check allows for onDestroy running when initViews never did. Nulling the field
        // prevents a second destroy.
        if (wv_mts_announce_detail != null) {
            wv_mts_announce_detail.stopLoading();
            wv_mts_announce_detail.destroy();
            wv_mts_announce_detail = null;
        }
        super.onDestroy();
    }

    /**
     * Left empty; view lookup and setup happen in initViews and setViewsEvent.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState, View rootView) {

    }

    /**
     * Left empty; the content is loaded in setAnnounceDetail during initViews.
     */
    @Override
    protected void loadData() {

    }
}
