/*
 * Reuses the fragment the fragment manager already holds under this class's canonical name. All
 * three buttons share one click handler that tells them apart by view id. The choice is reported
 * to the callback that InterfaceImpl holds.
 */
package com.velvibex.overseas.micasdk.ui.appreview;

import android.view.View;

import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;

/**
 * The app review page (FragPageEnum.APP_REVIEW): customer service, rate on Google Play or close.
 * Each choice closes the page and goes to the game's IOnAppReviewChoice.
 */
public class AppReviewFrag extends BaseFragment {

    public static AppReviewFrag newInstance(BaseActivity activity) {
        AppReviewFrag frag =
                (AppReviewFrag) activity.getSupportFragmentManager().findFragmentByTag(AppReviewFrag.class.getCanonicalName());
        // A found fragment is reused only while its rootView is set; otherwise a new instance is
        // created.
        if (frag == null || frag.rootView == null) {
            frag = new AppReviewFrag();
        }
        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_app_review_frag;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void setViewsEvent() {
        onChoice(R.id.btn_mts_app_review_cs);
        onChoice(R.id.btn_mts_app_review_google);
        onChoice(R.id.btn_mts_app_review_close);
    }

    @Override
    protected void loadData() {
    }

    /**
     * OnceClickListener wraps each button's handler. The cs and google ids map to their own
     * callbacks, and any other id (here the close button) goes to onClose.
     */
    private void onChoice(final int viewId) {
        rootView.findViewById(viewId).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                LogCatU.i("app review choice " + view.getResources().getResourceEntryName(viewId));
                // Finishing comes first, so the page closes even when the game set no
                // IOnAppReviewChoice and the click returns just below.
                activity.finishActNormal();
                IOnAppReviewChoice choice = InterfaceImpl.getInstance().getmOnAppReviewChoice();
                if (choice == null) {
                    return;
                }
                if (viewId == R.id.btn_mts_app_review_cs) {
                    choice.onChoiceCustomServer();
                } else if (viewId == R.id.btn_mts_app_review_google) {
                    choice.onToGoogleReviewApi();
                } else {
                    choice.onClose();
                }
            }
        });
    }
}
