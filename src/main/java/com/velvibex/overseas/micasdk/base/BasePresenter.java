package com.velvibex.overseas.micasdk.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * A page's presenter: it makes the requests and reports the results to its view. The view is
 * attached while the page lives; on detach the requests still running are disposed of, so no
 * result reaches a page that is gone.
 */
public abstract class BasePresenter<V extends IBaseView> {

    private V view;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
        disposables.clear();
    }

    /**
     * The attached view, null after detach.
     */
    protected V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    /**
     * Keeps a request's Disposable so detachView can dispose of it.
     */
    protected void addDisposable(Disposable disposable) {
        if (disposable != null) {
            disposables.add(disposable);
        }
    }
}
