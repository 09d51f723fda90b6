/*
 * updateBirthday subscribes to payUpdateBirthday, hands the subscription to addDisposable, and
 * turns each answer into one call on the attached PayJapanBirthdayFrag: onBirthdayUpdated on
 * success, onBirthdayUpdateFailed otherwise.
 */
package com.velvibex.overseas.micasdk.ui.pay;

import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.http.ApiClientPay;
import com.velvibex.overseas.micasdk.repository.http.response.Response;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Sends the birthday of the PAY_JAPAN_BIRTHDAY page to the pay server.
 */
class PayJapanBirthdayPresenter extends BasePresenter<PayJapanBirthdayFrag> {

    void updateBirthday(String token, String birthday) {
        ApiClientPay.getInstance().payUpdateBirthday(token, birthday)
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Response<JsonObject> response) {
                        // An answer that arrives after the page is detached is dropped without any
                        // callback.
                        if (!isViewAttached()) return;
                        // Any non-success code is logged, and its server message is passed on
                        // unchanged.
                        if (response.isSuccess()) {
                            getView().onBirthdayUpdated();
                        } else {
                            LogU.e("payUpdateBirthday fail, code = %s, msg = %s", response.getCode(), response.getMsg());
                            getView().onBirthdayUpdateFailed(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // This is logged before the attach check, so the error is recorded even
                        // when the page is gone.
                        LogU.e("payUpdateBirthday error: " + e);
                        if (!isViewAttached()) return;
                        // A transport error shows the network notice instead of a server message.
                        getView().onBirthdayUpdateFailed(getView().getString(R.string.mts_need_check_net_setting));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
