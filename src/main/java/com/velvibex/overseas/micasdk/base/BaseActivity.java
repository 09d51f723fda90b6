package com.velvibex.overseas.micasdk.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.velvibex.baselib.base.app.SDKActivityCache;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.custom.tools.LocaleLanguageTool;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;

/**
 * An SDK activity that shows its pages (BaseFragment) through fragBackTool, in the SDK's
 * language, with one message dialog and one loading dialog for its pages.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Shows the pages and goes back through them.
     */
    public final FragBackTool fragBackTool = new FragBackTool(this);

    private MsgDialog msgDialog;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleLanguageTool.changeLocaleLanguage(this, ConfigsHelper.getInstance().getLanguageCode(this));
        // Known to the cache, so exitApp closes it too.
        SDKActivityCache.getInstance().addActivity(this);
    }

    public MsgDialog getMsgDialog() {
        if (msgDialog == null) {
            msgDialog = new MsgDialog(this, R.style.CommonTransHalfDialog);
        }
        return msgDialog;
    }

    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.CommonTransHalfDialog,
                    getString(R.string.mts_need_check_net_setting));
        }
        return loadingDialog;
    }

    /**
     * Finishes with a fade.
     */
    public void finishActNormal() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        if (msgDialog != null && msgDialog.isShowing()) {
            msgDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        msgDialog = null;
        loadingDialog = null;
        super.onDestroy();
    }
}
