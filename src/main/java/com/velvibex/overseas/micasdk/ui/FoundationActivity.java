package com.velvibex.overseas.micasdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.config.SDKConfig;
import com.velvibex.overseas.micasdk.ui.announce.AnnounceFrag;
import com.velvibex.overseas.micasdk.ui.appreview.AppReviewFrag;
import com.velvibex.overseas.micasdk.ui.login.AutoLoginFrag;
import com.velvibex.overseas.micasdk.ui.login.LoginPreFrag;
import com.velvibex.overseas.micasdk.ui.pay.PayJapanBirthdayFrag;
import com.velvibex.overseas.micasdk.ui.userAccountChange.UserAccountChangeFrag;
import com.velvibex.overseas.micasdk.ui.userAccountChange.UserAccountChangePageType;
import com.velvibex.overseas.micasdk.ui.usercenter.UserCenterFrag;

import java.io.Serializable;

/**
 * The SDK's page activity: shows the page named by FragPageEnum in its container; later pages are
 * shown on top through fragBackTool, back goes through them.
 */
public class FoundationActivity extends BaseActivity {

    private static final String KEY_PAGE = "key_foundation_page";

    /**
     * Shows page: in activity itself when it is a FoundationActivity already (on top of its
     * pages), else in a new FoundationActivity.
     */
    public static void startShow(Activity activity, FragPageEnum page) {
        if (!ActivityU.isActivityValid(activity) || page == null) {
            LogU.e("FoundationActivity startShow: activity invalid or page null, page = " + page);
            return;
        }
        if (activity instanceof FoundationActivity) {
            ((FoundationActivity) activity).showPage(page, false);
            return;
        }
        Intent intent = new Intent(activity, FoundationActivity.class);
        intent.putExtra(KEY_PAGE, page);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(SDKConfig.CONTAINER_ID);
        setContentView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Recreated with its pages restored by the fragment manager: nothing to show again.
        if (savedInstanceState != null) {
            return;
        }
        Serializable page = getIntent() == null ? null : getIntent().getSerializableExtra(KEY_PAGE);
        showPage(page instanceof FragPageEnum ? (FragPageEnum) page : null, true);
    }

    /**
     * The one place where each FragPageEnum is joined to its page.
     *
     * @param isFirstPage true when the activity was started for this page
     */
    private void showPage(FragPageEnum page, boolean isFirstPage) {
        BaseFragment frag = null;
        if (page != null) {
            switch (page) {
                case ANNOUNCE: frag = AnnounceFrag.newInstance(this); break;
                case LOGIN_PRE: frag = LoginPreFrag.newInstance(this); break;
                case AUTO_LOGIN: frag = AutoLoginFrag.newInstance(this); break;
                case APP_REVIEW: frag = AppReviewFrag.newInstance(this); break;
                case USER_CENTER:
                    frag = UserCenterFrag.newInstance(this);
                    break;
                case GUEST_BIND_A_EXIST_ACCOUNT:
                    frag = UserAccountChangeFrag.newInstance(this, UserAccountChangePageType.U_A_C_PAGE_TYPE_GUEST_BIND_A_EXIST);
                    break;
                case PAY_JAPAN_BIRTHDAY: frag = PayJapanBirthdayFrag.newInstance(this); break;
                default:
                    break;
            }
        }
        if (frag == null) {
            LogU.e("FoundationActivity: no page for " + page);
            LogCatU.e("FoundationActivity: no page for " + page);
            // Nothing to show: the activity closes unless it still shows a page.
            if (isFirstPage || getSupportFragmentManager().getFragments().isEmpty()) {
                finishActNormal();
            }
            return;
        }
        LogCatU.i("FoundationActivity show " + page);
        fragBackTool.show(SDKConfig.CONTAINER_ID, frag, true);
    }

    /**
     * The one place where activity results reach the pages (and through them the login tools).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        fragBackTool.back();
    }
}
