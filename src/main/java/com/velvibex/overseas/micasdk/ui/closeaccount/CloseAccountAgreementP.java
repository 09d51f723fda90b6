package com.velvibex.overseas.micasdk.ui.closeaccount;

import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.response.Response;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * The agreement page's requests: the time check, then the delete verification mail.
 */
public class CloseAccountAgreementP extends BasePresenter<IAgreementView> {

    /**
     * Asks whether the account's deletion may start (refused while one is already pending).
     *
     * @param email     the account's email, "" for an unbound third-party account
     * @param pelneraId the account's pelnera id
     */
    public void timeCheck(String email, long pelneraId) {
        request(ApiClientOther.getInstance().timeCheck(email, pelneraId), true);
    }

    /**
     * Mails the delete verification code to the account's email.
     *
     * @param accountName the account's name (its bound email)
     * @param showLoading true to show the loading dialog first; false when the page shows it already
     */
    public void sendDeleteVerifyMail(String accountName, boolean showLoading) {
        BaseActivity activity = activity();
        if (showLoading && activity != null) {
            activity.getLoadingDialog().show();
        }
        request(ApiClientOther.getInstance().sendDeleteVerifyMail((BaseFragment) getView(), accountName), false);
    }

    private void request(Observable<Response<JsonObject>> call, boolean isTimeCheck) {
        BaseActivity activity = activity();
        if (activity == null) {
            return;
        }
        addDisposable(request(activity, call, () -> {
            if (isTimeCheck) getView().onTimeCheckSuccess();
            else getView().onSendDeleteVerifyMailSuccess();
        }, () -> {
            if (isTimeCheck) getView().onTimeCheckFail();
            else getView().onSendDeleteVerifyMailFail();
        }));
    }

    private BaseActivity activity() {
        IAgreementView view = getView();
        return view instanceof BaseFragment && ((BaseFragment) view).getActivity() instanceof BaseActivity
                ? (BaseActivity) ((BaseFragment) view).getActivity() : null;
    }

    /**
     * Runs a request of the delete flow for a page of activity: code 0 runs onSuccess; otherwise
     * onFail runs and the server's message (or the network notice) is shown. Nothing runs once the
     * activity is gone.
     */
    static Disposable request(BaseActivity activity, Observable<Response<JsonObject>> call,
                              Runnable onSuccess, Runnable onFail) {
        return call.subscribe(response -> {
            if (!ActivityU.isActivityValid(activity)) return;
            if (response.isSuccess()) {
                onSuccess.run();
                return;
            }
            LogU.e("close account request refused: " + response);
            onFail.run();
            activity.getMsgDialog().show(StringU.isNullOrEmpty(response.getMsg())
                    ? activity.getString(R.string.mts_service_error) : response.getMsg());
        }, e -> {
            if (!ActivityU.isActivityValid(activity)) return;
            LogU.e("close account request failed: " + e);
            onFail.run();
            activity.getMsgDialog().show(activity.getString(R.string.mts_need_check_net_setting));
        });
    }
}
