package com.velvibex.overseas.micasdk.ui.userAccountChange;

import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;

import java.util.function.Consumer;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * The account presenters' common part: the view is a page (BaseFragment); a request reports code 0
 * as done, anything else shows the server's message.
 */
abstract class AccountP<V extends IBaseView> extends BasePresenter<V> {

    static final int CODE_USER_INVALID = 10004;

    BaseFragment fragment() {
        return getView() instanceof BaseFragment ? (BaseFragment) getView() : null;
    }

    /**
     * Makes the request; ok or fail get the view when the answer comes (and it is still attached).
     */
    void request(Observable<Response<JsonObject>> request, Consumer<V> ok, Consumer<V> fail) {
        request.subscribe(new Observer<Response<JsonObject>>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(Response<JsonObject> response) {
                V view = getView();
                if (view == null) {
                    return;
                }
                if (response.isSuccess()) {
                    ok.accept(view);
                    return;
                }
                LogU.e("account request fail: " + response);
                fail.accept(view);
                showFail(fragment(), response.getCode(), response.getMsg());
            }

            @Override
            public void onError(Throwable e) {
                LogU.e("account request error: " + e);
                V view = getView();
                if (view != null) {
                    fail.accept(view);
                    showFail(fragment(), -1, null);
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Shows why a request failed: the server's message, the network notice (code -1), or for an
     * invalid user the token-invalid message, then logout.
     */
    static void showFail(BaseFragment page, int code, String msg) {
        BaseActivity activity = page == null ? null : (BaseActivity) page.getActivity();
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        if (code == CODE_USER_INVALID) {
            InterfaceImplHelper.getInstance().newMsgDialog(activity)
                    .setDurationMillis(4000)
                    .show(activity.getString(R.string.mts_token_invalid))
                    .setOnCancelListener(d -> InterfaceImplHelper.getInstance().normalLogout(activity));
            return;
        }
        activity.getMsgDialog().show(StringU.isNotNullOrEmpty(msg) ? msg
                : activity.getString(code == -1 ? R.string.mts_need_check_net_setting : R.string.mts_service_error));
    }
}
