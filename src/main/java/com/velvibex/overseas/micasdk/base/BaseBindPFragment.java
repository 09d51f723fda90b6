package com.velvibex.overseas.micasdk.base;

import android.os.Bundle;

/**
 * A page with one presenter: made by initPresenter() when the page is created, the page attached
 * to it as its view, detached when the page is destroyed.
 */
public abstract class BaseBindPFragment extends BaseFragment {

    private BasePresenter presenter;

    /**
     * The page's presenter.
     */
    public abstract BasePresenter initPresenter();

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (presenter == null) {
            presenter = initPresenter();
        }
        if (presenter != null && this instanceof IBaseView) {
            presenter.attachView((IBaseView) this);
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
