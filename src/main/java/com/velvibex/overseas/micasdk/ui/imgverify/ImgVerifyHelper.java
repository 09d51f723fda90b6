/*
 * Decides from a server response whether an email or account request succeeded, failed, or needs
 * an image check, and if so shows a verification dialog and repeats the request with the code the
 * user enters. CheckAndIfNeedImgVerify stores the caller's callback and weak references to the
 * fragment and its activity on the one shared instance. showImgVerifyDialog and verifyImgCode read
 * that stored state later, from dialog and network callbacks. Status 0 means success, 21010 means
 * an image check is required or was not passed, and any other status is a failure. A new check
 * replaces the callback and references of any earlier check whose dialog is still open.
 */
package com.velvibex.overseas.micasdk.ui.imgverify;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.utils.MD5U;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.repository.bean.ImgVerifyData;
import com.velvibex.overseas.micasdk.repository.http.ApiClientAccount;
import com.velvibex.overseas.micasdk.repository.http.ApiClientOther;
import com.velvibex.overseas.micasdk.repository.http.response.ObserverImpl;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 需要图片验证的帮助类
 */
public class ImgVerifyHelper {

    /**
     * Weak references keep the shared instance from holding a closed screen in memory; both are
     * null until the first accepted check and are replaced on each later one.
     */
    private WeakReference<BaseFragment> baseFragmentWeakReference;
    private WeakReference<BaseActivity> baseActivityWeakReference;
    /**
     * Read when the dialog later reports success or cancel, so those events reach whichever
     * callback was stored last.
     */
    private OnSendEmailStateCallback onSendEmailStateCallback;

    /**
     * The holder class is loaded on the first call, so the instance is created lazily and only
     * once.
     */
    public static ImgVerifyHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    private ImgVerifyHelper() {
    }

    /**
     * 检查是否需要显示图片验证
     *
     * @param verifyType      类型
     * @param baseFragment    请求时当前所显示的fragment
     * @param paramsMap       请求接口时的参数
     * @param resJsonObjCache 接口返回来的数据 Response<JsonObject>
     */
    public void CheckAndIfNeedImgVerify(ImgVerifyType verifyType, BaseFragment baseFragment, Map<ParamsKey, String> paramsMap,
                                        Response<JsonObject> resJsonObjCache, OnSendEmailStateCallback callback) {

        // Stored before the screen checks, so even a call that returns early replaces the callback
        // used by a dialog already showing.
        this.onSendEmailStateCallback = callback;
        // On this early return no callback method is called, so the caller gets no result.
        if (baseFragment == null
                || baseFragment.getActivity() == null
                || !(baseFragment.getActivity() instanceof BaseActivity))
            return;
        baseFragmentWeakReference = new WeakReference<>(baseFragment);
        baseActivityWeakReference = new WeakReference<>((BaseActivity) baseFragment.getActivity());
        // Any exception in this block, such as a null response or data Gson cannot parse, is
        // caught and reported as onFail(null).
        try {
            // 直接判断接口请求是否成功并响应状态码是否是 code = 21010 来确认是否显示图片验证
            int statusCode = resJsonObjCache.getCode();
            // For example, status 0 calls onSendSuccess, 21010 parses the data and opens the
            // dialog, and a status such as 500 passes the server's message to onFail.
            if (statusCode == 0) {
                // 验证通过且邮件发送成功
                callback.onSendSuccess();
            } else if (statusCode == 21010) {
                // 进入图片验证界面
                ImgVerifyData imgVerifyData = InterfaceImplHelper.GSON.fromJson(resJsonObjCache.getData(), new TypeToken<ImgVerifyData>() {
                }.getType());
                // Gson returns null when the data is JSON null or missing, which is treated as a
                // failure with no message.
                if (imgVerifyData == null) {
                    callback.onFail(null);
                } else {
                    // 显示图片验证弹窗
                    showImgVerifyDialog(verifyType, paramsMap, imgVerifyData);
                }
            } else {
                callback.onFail(resJsonObjCache.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(null);
        }
    }

    /**
     * 显示图片验证弹窗
     *
     * @param imgVerifyType 类型
     * @param paramsMap     请求接口时的参数
     * @param imgVerifyData 图片验证数据
     */
    private void showImgVerifyDialog(ImgVerifyType imgVerifyType, Map<ParamsKey, String> paramsMap, ImgVerifyData imgVerifyData) {
        // If the activity is finishing or destroyed, or the fragment is not visible, no dialog is
        // shown and no callback is called.
        if (!isBaseActivityValid(baseActivityWeakReference) || !isBaseFragmentValid(baseFragmentWeakReference))
            return;
        ImgVerifyDialog imgVerifyDialog = new ImgVerifyDialog(baseActivityWeakReference.get(), R.style.CommonTransHalfDialog);
        // Each code the user submits goes to verifyImgCode with the original type and parameters,
        // and the dialog is told the result through onCheckXCallback.
        imgVerifyDialog.setOnCallback(new ImgVerifyDialog.OnImgVerifyDialogCallback() {
            @Override
            public void onToCheckImgVerifyCode(int imgVerifyCode, ImgVerifyDialog.OnCheckXCallback onCheckXCallback) {
                verifyImgCode(imgVerifyType, paramsMap, imgVerifyCode, onCheckXCallback);
            }

            @Override
            public void onImgVerifySuccess() {
                if (onSendEmailStateCallback != null) {
                    onSendEmailStateCallback.onSendSuccess();
                }
            }

            @Override
            public void onImgVerifyCancel() {
                if (onSendEmailStateCallback != null) {
                    onSendEmailStateCallback.onCancel();
                }
            }
        });
        imgVerifyDialog.show(imgVerifyData);
        // Called after show, so the caller learns the dialog is on screen only once it has been
        // displayed.
        if (onSendEmailStateCallback != null) {
            onSendEmailStateCallback.onNeedAndHadShowImgVerifyDialog();
        }
    }

    /**
     * 验证图片验证码
     *
     * @param imgVerifyType     类型， 需要根据类型来确定回调哪个接口
     * @param paramsMap         之前第一次请求接口时所携带的参数
     * @param imgVerifyCode     图片验证码
     * @param onCheckXCallback  请求结果
     */
    private void verifyImgCode(ImgVerifyType imgVerifyType, Map<ParamsKey, String> paramsMap, int imgVerifyCode, ImgVerifyDialog.OnCheckXCallback onCheckXCallback) {
        // Returns without calling onCheckXCallback, so the dialog gets no result for this code.
        if (!isBaseActivityValid(baseActivityWeakReference) || !isBaseFragmentValid(baseFragmentWeakReference))
            return;

        // With no network, a message is shown and no request is sent, and the dialog is not
        // notified.
        if (!NetU.isNetOK(baseActivityWeakReference.get())) {
            baseActivityWeakReference.get().getMsgDialog().show(baseActivityWeakReference.get().getString(R.string.mts_need_check_net_setting));
            return;
        }

        // psw stays null when PSW is missing or empty; otherwise only its MD5U hash is sent, and
        // only the register, change-or-reset and bind-new-account types pass it.
        String psw = null;
        if (paramsMap.containsKey(ParamsKey.PSW) && StringU.isNotNullOrEmpty(paramsMap.get(ParamsKey.PSW))) {
            psw = MD5U.encrypt(paramsMap.get(ParamsKey.PSW));
        }

        ObserverImpl<Response<JsonObject>> observer = new ObserverImpl<Response<JsonObject>>(baseActivityWeakReference.get(), false, false, false) {
            @Override
            protected void onResSuccess(Response<JsonObject> res) {
                // A response that arrives after the screen has closed or been hidden is dropped.
                if (!isBaseActivityValid(baseActivityWeakReference) || !isBaseFragmentValid(baseFragmentWeakReference))
                    return;

                try {
                    int statusCode = res.getCode();
                    // 0 tells the dialog the code passed, 21010 gives it new image data (which may
                    // be null), and any other status closes the dialog and shows the server
                    // message.
                    if (statusCode == 0) {
                        // 当前验证码验证通过
                        onCheckXCallback.onCheckPass();
                    } else if (statusCode == 21010) {
                        // 验证码未验证通过
                        ImgVerifyData data = InterfaceImplHelper.GSON.fromJson(res.getData(), new TypeToken<ImgVerifyData>() {
                        }.getType());
                        onCheckXCallback.onCheckRejectedOrGetNewImgVerifyData(data);
                    } else {
                        onCheckXCallback.onNeedCloseDialog();
                        baseActivityWeakReference.get().getMsgDialog().show(res.getMsg());
                    }
                } catch (Exception e) {
                    // A parse failure keeps the dialog open, asks it to refresh and shows a
                    // generic service error.
                    e.printStackTrace();
                    onCheckXCallback.onNeedRefreshDialog();
                    baseActivityWeakReference.get().getMsgDialog().show(baseActivityWeakReference.get().getString(R.string.mts_service_error));
                }
            }

            @Override
            protected void onResFail(Response<JsonObject> res) {
                if (!isBaseActivityValid(baseActivityWeakReference) || !isBaseFragmentValid(baseFragmentWeakReference))
                    return;
                // Unlike an unexpected status, a failed response keeps the dialog open and asks it
                // to refresh.
                onCheckXCallback.onNeedRefreshDialog();
                baseActivityWeakReference.get().getMsgDialog().show(baseActivityWeakReference.get().getString(R.string.mts_service_error));
            }

            @Override
            protected void onReqError(Throwable e) {
                if (!isBaseActivityValid(baseActivityWeakReference) || !isBaseFragmentValid(baseFragmentWeakReference))
                    return;
                // A request error is handled the same way as a failed response.
                onCheckXCallback.onNeedRefreshDialog();
                baseActivityWeakReference.get().getMsgDialog().show(baseActivityWeakReference.get().getString(R.string.mts_service_error));
            }
        };

        // The type chooses the API call and which parameters it takes; EMAIL is read for every
        // type, and a type not listed here sends nothing.
        switch (imgVerifyType) {
            case REGISTER_PELNERA_ID:
                // 注册
                ApiClientOther.getInstance().registerPelneraId(baseFragmentWeakReference.get(), paramsMap.get(ParamsKey.EMAIL), psw, imgVerifyCode).subscribe(observer);
                break;

            case REGISTER_PELNERA_ID_RESEND_EMAIL:
                // 注册后再次发送激活邮件
                ApiClientOther.getInstance().registerPelneraIdResendEmail(baseFragmentWeakReference.get(), paramsMap.get(ParamsKey.EMAIL), imgVerifyCode).subscribe(observer);
                break;

            case CHANGE_OR_RESET_PSW:
                // 修改或重置密码
                ApiClientOther.getInstance().changeOrResetPsw(baseFragmentWeakReference.get(),
                        paramsMap.get(ParamsKey.EMAIL), psw, imgVerifyCode).subscribe(observer);
                break;

            case SEND_DELETE_VERIFY_MAIL:
                // 发送删除验证邮件
                ApiClientOther.getInstance().sendDeleteVerifyMail(baseFragmentWeakReference.get(), paramsMap.get(ParamsKey.EMAIL), imgVerifyCode).subscribe(observer);
                break;

            case THIRD_DELETE_MAIL:
                // 第三方登录通过邮件删除
                ApiClientOther.getInstance().thirdDeleteMail(baseFragmentWeakReference.get(),
                        Long.parseLong(paramsMap.get(ParamsKey.PELNERA_ID)), paramsMap.get(ParamsKey.EMAIL), imgVerifyCode).subscribe(observer);
                break;

            case GUEST_BIND_EXIST_ACCOUNT:
                // 游客绑定已存在账号
                ApiClientAccount.getInstance().guestBindExistAccount(baseFragmentWeakReference.get(), paramsMap.get(ParamsKey.EMAIL), imgVerifyCode).subscribe(observer);
                break;

            case GUEST_BIND_NEW_ACCOUNT:
                // 游客绑定新账号
                ApiClientAccount.getInstance().guestBindNewAccount(baseFragmentWeakReference.get(), paramsMap.get(ParamsKey.GUEST_TOKEN), paramsMap.get(ParamsKey.EMAIL), psw, imgVerifyCode).subscribe(observer);
                break;

            case THIRD_BIND_NEW_ACCOUNT:
                // 第三方登录绑定新账号
                ApiClientAccount.getInstance().thirdBindNewAccount(baseFragmentWeakReference.get(),
                        paramsMap.get(ParamsKey.EMAIL), psw, imgVerifyCode).subscribe(observer);
                break;
        }
    }

    /**
     * 判断BaseActivity是否为正常状态
     */
    private boolean isBaseActivityValid(WeakReference<BaseActivity> baseActivityWeakReference) {
        // The activity is treated as usable only while it exists and is neither finishing nor
        // destroyed.
        return baseActivityWeakReference != null && baseActivityWeakReference.get() != null
                && !baseActivityWeakReference.get().isFinishing() && !baseActivityWeakReference.get().isDestroyed();
    }

    /**
     * 判断BaseFragment是否为正常状态
     */
    private boolean isBaseFragmentValid(WeakReference<BaseFragment> baseFragmentWeakReference) {
        // A fragment that still exists but is hidden counts as invalid, so results that arrive
        // while it is hidden are ignored.
        return baseFragmentWeakReference != null && baseFragmentWeakReference.get() != null
                && baseFragmentWeakReference.get().isVisible();
    }

    /**
     * 显示图片验证弹窗的类型，根据不同的类型回调不同的接口
     */
    public enum ImgVerifyType {
        /**
         * Chooses the request that verifyImgCode repeats; the numbers in the comments are labels
         * only and are not used by the code.
         */
        REGISTER_PELNERA_ID,                  // 1.注册
        REGISTER_PELNERA_ID_RESEND_EMAIL,     // 2.再次发送激活邮件
        CHANGE_OR_RESET_PSW,                  // 3.更改或重置密码
        SEND_DELETE_VERIFY_MAIL,              // 4.发送删除验证邮件
        THIRD_DELETE_MAIL,                    // 5.第三方登录通过邮件删除
        GUEST_BIND_EXIST_ACCOUNT,             // 6 游客绑定已存在账号
        GUEST_BIND_NEW_ACCOUNT,               // 7 游客绑定新账号
        THIRD_BIND_NEW_ACCOUNT;               // 8 第三方登录绑定新账号
    }

    /**
     * 图片验证码弹窗必要字段参数
     */
    public enum ParamsKey {
        /**
         * Keys of the paramsMap the caller passes in; each request type reads only the keys it
         * needs.
         */
        EMAIL,                                //通用字段EMAIL
        PSW,                                  //通用字段PSW
        PELNERA_ID,                           //第三方登录通过邮件删除账号所需的 pelnera_id
        GUEST_TOKEN; //游客绑定新账号所需的游客 token
    }

    /**
     * 发送邮件状态回调
     */
    public interface OnSendEmailStateCallback {
        /**
         * 无需显示图片验证并发送成功 或 已显示图片验证且通过，最终发送邮件成功
         */
        void onSendSuccess();

        /**
         * 无需显示图片验证并发送失败，最终发送邮件失败
         * 应该本地提示msg提示返回res的msg信息
         *
         * @param msg 失败语
         */
        void onFail(String msg);

        /**
         * 已显示图片验证弹窗
         */
        void onNeedAndHadShowImgVerifyDialog();

        /**
         * 显示了图片验证弹窗，但最终被关闭了
         */
        void onCancel();
    }


    /**
     * 单例持有者
     */
    private static class SingleHolder {
        /**
         * Built when SingleHolder is first loaded, which happens on the first getInstance call.
         */
        private static final ImgVerifyHelper INSTANCE = new ImgVerifyHelper();
    }
}
