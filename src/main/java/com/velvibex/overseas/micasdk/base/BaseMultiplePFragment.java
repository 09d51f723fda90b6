package com.velvibex.overseas.micasdk.base;

import android.os.Bundle;

import java.util.List;

/**
 * A page with several presenters: made by initPresenter() when the page is created, the page
 * attached to each as its view, detached when the page is destroyed.
 */
public abstract class BaseMultiplePFragment extends BaseFragment {

    private List<BasePresenter> presenters;

    /**
     * The page's presenters.
     */
    public abstract List<BasePresenter> initPresenter();

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (presenters == null) {
            presenters = initPresenter();
        }
        if (presenters != null && this instanceof IBaseView) {
            for (BasePresenter presenter : presenters) {
                if (presenter != null) {
                    presenter.attachView((IBaseView) this);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (presenters != null) {
            for (BasePresenter presenter : presenters) {
                if (presenter != null) {
                    presenter.detachView();
                }
            }
        }
        super.onDestroy();
    }
}
