/*
 * Shows one web page full screen, with a title bar taken from the launching Intent's
 * "key_title_name" and "key_webview_url" extras. onCreate binds the views, configures the WebView
 * and its client, wires the back row, and then loadData starts the page load. The loading dialog
 * appears only if the page has not finished within 500 ms, and onPageFinished dismisses it. The
 * two sides coordinate through the isLoadingStillNeed flag. Tapped http(s) links open in an
 * external viewer rather than inside this WebView.
 */
package com.velvibex.overseas.micasdk.ui.privacy;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BasicNormalActivity;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;

public class FullScreenWebViewAct extends BasicNormalActivity {

    LinearLayout ll_mts_full_web_title_back;
    TextView tv_mts_full_web_title;
    WebView wv_mts_full_web_content;
    /**
     * Shared between onPageFinished and the 500 ms delayed check in loadData. Whichever runs first
     * clears it, so a page that finishes early never shows the loading dialog.
     */
    private boolean isLoadingStillNeed = true;
    /**
     * Created once in initViews. It is shown only by the delayed check and dismissed only by
     * onPageFinished.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mts_full_screen_web_view_act);

        initViews();
        initWebView();
        setViewsEvent();
        loadData();
    }

    private void initViews() {
        ll_mts_full_web_title_back = findViewById(R.id.ll_mts_full_web_title_back);
        tv_mts_full_web_title = findViewById(R.id.tv_mts_full_web_title);
        wv_mts_full_web_content = findViewById(R.id.wv_mts_full_web_content);

        // Created here so that it already exists when loadData schedules the delayed check.
        loadingDialog = new LoadingDialog(this, getString(R.string.mts_need_check_net_setting));
    }

    private void initWebView() {
        // A color value of 0 is fully transparent, so the layout behind the WebView shows through
        // until the page paints.
        wv_mts_full_web_content.setBackgroundColor(0);
        WebSettings webSettings = wv_mts_full_web_content.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // JavaScript is off, so the page is rendered as static content and cannot open windows or
        // run scripts.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // LOAD_NO_CACHE makes every load fetch from the network, so the page always reflects the
        // current server content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);

        // Reset before the client is attached, so each setup starts in the "dialog may still be
        // needed" state that loadData's delayed check relies on.
        isLoadingStillNeed = true;
        wv_mts_full_web_content.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);

                LogU.d("onReceivedError");
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);

                LogU.d("onPageStarted");
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);

                // Skips all work once the activity is no longer valid, for example after onDestroy
                // has destroyed the WebView.
                if (!ActivityU.isActivityValid(FullScreenWebViewAct.this))
                    return;

                // runOnUiThread executes at once when already on the main thread and otherwise
                // posts, so the flag and the dialog are only touched on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogU.d("onPageFinished");

                        // Cleared before the validity check, so a pending delayed check in
                        // loadData will not show the dialog even if this activity is going away.
                        isLoadingStillNeed = false;
                        if (!ActivityU.isActivityValid(FullScreenWebViewAct.this))
                            return;
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The hit test only reports an anchor type when the user tapped a link. Redirects
                // and script navigations fall through to the default handling and stay inside the
                // WebView.
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                if (hitTestResult != null) {
                    int hitTestResultType = hitTestResult.getType();
                    if (hitTestResultType == WebView.HitTestResult.SRC_ANCHOR_TYPE
                            || hitTestResultType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        if (!ActivityU.isActivityValid(FullScreenWebViewAct.this))
                            return true;
                        // Links with an http(s) scheme go to an external viewer. Any other link
                        // only shows a wrong-link message.
                        if (url.startsWith("https://") || url.startsWith("http://")){
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }else {
                            InterfaceImplHelper.getInstance().newMsgDialog(FullScreenWebViewAct.this).show(getString(R.string.mts_announce_href_is_wrong));
                        }
                        // Returning true tells the WebView not to load the URL itself, whichever
                        // branch ran.
                        return true;
                    }

                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Handled with OnceClickListener so that repeated taps on the back row lead to a single
     * onBackPressed call.
     */
    public void setViewsEvent() {
        ll_mts_full_web_title_back.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Each error path shows a MsgDialog set to 4000 ms and returns. Cancelling that dialog goes
     * back, so the screen closes instead of staying blank.
     */
    public void loadData() {
        Intent intent = getIntent();
        if (null == intent){
            new MsgDialog(this).setDurationMillis(4000).show(getString(R.string.mts_service_error)).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onBackPressed();
                }
            });
            return;
        }

        // These keys must match the extras written by
        // UserPrivacyProtocolActVer2.showInFullScreenWebView.
        String titleName = intent.getStringExtra("key_title_name");
        String webViewUrl = intent.getStringExtra("key_webview_url");
        LogU.d("webViewUrl = " + webViewUrl);

        // A null or empty title hides the title view completely (GONE) rather than leaving an
        // empty text line.
        if (StringU.isNullOrEmpty(titleName))
            tv_mts_full_web_title.setVisibility(View.GONE);
        else{
            tv_mts_full_web_title.setText(titleName);
            tv_mts_full_web_title.setVisibility(View.VISIBLE);
        }

        if (StringU.isNullOrEmpty(webViewUrl)) {
            new MsgDialog(this).setDurationMillis(4000).show(getString(R.string.mts_service_error)).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onBackPressed();
                }
            });
            return;
        }

        // Loading starts before the delayed check is posted, so the 500 ms window is measured from
        // the start of the load.
        wv_mts_full_web_content.loadUrl(webViewUrl);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isLoadingStillNeed) {
                // Cleared so the check acts at most once. If onPageFinished later runs, it
                // dismisses the dialog shown here.
                isLoadingStillNeed = false;
                if (!ActivityU.isActivityValid(this))
                    return;
                if (loadingDialog != null)
                    loadingDialog.show();
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The WebView is stopped and destroyed before super.onDestroy, and the field is nulled so it
     * is not used again.
     */
    @Override
    public void onDestroy() {
        if (wv_mts_full_web_content != null) {
            wv_mts_full_web_content.stopLoading();
            wv_mts_full_web_content.destroy();
            wv_mts_full_web_content = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so that closing this screen uses the same fade as the
        // transition that opened it.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
