/*
 * Drives a Google Play in-app purchase from the SDK side and reports its outcome to the host app.
 * startPay checks the logged-in user and product parameters, asks the server through payCheck
 * whether the purchase may go ahead, and then hands off to GooglePlayBillingHelper. The billing
 * listener registered in initPay brings the flow back here: a finished purchase is priced through
 * a product query and reported to the server to create an order, with delayed retries on failure.
 * It is then consumed with the returned order id and finally logged. State shared across these
 * steps is the weakly held current activity, the user's openId, two lazily built dialogs,
 * per-token retry counters and the pending request disposables, which onActivityDestroy clears.
 */
package com.velvibex.overseas.micasdk.ui.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.repository.http.ApiClientPay;
import com.velvibex.overseas.micasdk.repository.http.response.Response;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.sdk.utils.CallbackDataCreateU;
import com.velvibex.overseas.micasdk.third.pay.GooglePlayBillingHelper;
import com.velvibex.overseas.micasdk.third.pay.GoogleProductBean;
import com.velvibex.overseas.micasdk.third.pay.OnGooglePayListener;
import com.velvibex.overseas.micasdk.third.pay.OnQueryProductListener;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;
import com.velvibex.overseas.micasdk.ui.FragPageEnum;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PayHelper {
  /**
   * Upper bound for the per-token counter in retryUpdatePurchaseTimesMap; with 3, a failing report
   * is resent at most three times after the first attempt.
   */
  private static final int RETRY_UPDATE_PURCHASE_TIMES_MAX = 3;
  /**
   * Wait of 3000 ms before each retry, applied through mainHandler.postDelayed.
   */
  private static final int RETRY_UPDATE_PURCHASE_DELAY_MS = 3 * 1000;

  /**
   * Main-looper handler. Consumption logging and every retry are posted here, so the retry map is
   * only read and written on the main thread.
   */
  public static final Handler mainHandler = new Handler(Looper.getMainLooper());

  //===关联对象===
  private WeakReference<Activity> wrAct = null;
  //===关联对象===

  //===内部参数===
  private String openId = "";
  //===内部参数===

  public static PayHelper getInstance() {
    return SingleHolder.INSTANCE;
  }

  /**
   * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
   * initialization guarantees that happens once.
   */
  private static class SingleHolder {
    private static final PayHelper INSTANCE = new PayHelper();
  }

  private PayHelper() {
  }

  /**
   * Must run before startPay so the billing helper has its listener. The billing helper gets only
   * the application context, while dialogs and requests use the activity stored in wrAct.
   */
  public void initPay(Activity act) {
    wrAct = new WeakReference<>(act);
    GooglePlayBillingHelper.getInstance().initGooglePlayBilling(
            act.getApplicationContext(),
            new OnGooglePayListener() {
              @Override
              public void onNeedUpdatePurchaseAndCreateOrder(Purchase purchase) {
                LogU.d("onNeedUpdatePurchaseAndCreateOrder");
                //onNeedUpdatePurchaseAndCreateOrder是异步回调，这里需要由外部（本辅助工具）关闭loadingDialogCantAutoDismiss
                getLoadingDialogCantAutoDismiss().dismiss();

                // The loading dialog is closed first because the report step that follows shows no
                // loading dialog of its own.
                updatePurchaseAndCreateOrder(purchase);
              }

              // Success, failure and cancel each close the loading dialog opened in payCheck and
              // send one event to the host callback, with order data built from null.
              @Override
              public void onSuccess() {
                //支付成功，外部得到明确告知，可关闭外部自己的loadingDialog
                getLoadingDialogCantAutoDismiss().dismiss();

                //支付成功，外部得到明确告知，通知业务方当前支付成功
                InterfaceImpl.getInstance().getSdkCallback().onBack(
                        MTSCallBackEventType.PAY_SUCCESS,
                        CallbackDataCreateU.payOrderIdData(null)
                );
              }

              @Override
              public void onFailed() {
                //支付失败，外部得到明确告知，可关闭外部自己的loadingDialog
                getLoadingDialogCantAutoDismiss().dismiss();

                getMsgDialog().show(wrAct.get().getString(
                        R.string.mts_pay_fail_notice));

                //支付失败，外部得到明确告知，通知业务方当前支付失败
                InterfaceImpl.getInstance().getSdkCallback().onBack(
                        MTSCallBackEventType.PAY_FAIL,
                        CallbackDataCreateU.payOrderIdData(null)
                );
              }

              @Override
              public void onCancel() {
                //用户中止支付，外部得到明确告知，可关闭外部自己的loadingDialog
                getLoadingDialogCantAutoDismiss().dismiss();

                //用户中止支付，外部得到明确告知，通知业务方当前支付取消
                InterfaceImpl.getInstance().getSdkCallback().onBack(
                        MTSCallBackEventType.PAY_CANCEL,
                        CallbackDataCreateU.payOrderIdData(null)
                );
              }

              // Reached after consumePurchase is called in updatePurchase; platOrderId is the
              // server order id passed there, and the log request is posted so it starts on the
              // main thread.
              @Override
              public void onConsumed(Purchase purchase, String platOrderId) {
                //切回主线程执行
                mainHandler.post(new Runnable() {
                  @Override
                  public void run() {
                    //完成下单且消耗成功后，调用支付消费日志接口
                    payConsumePurchaseLog(purchase, platOrderId);
                  }
                });
              }
            }
    );
  }

  /**
   * Entry point for one purchase. The passed activity replaces the stored one before any check,
   * and the flow stops silently when that activity is invalid or checkPayParams rejects the
   * parameters.
   */
  public void startPay(Activity act, ArrayMap<MTSPayParamKey, String> orderParams) {
    if (!ActivityU.isActivityValid((wrAct = new WeakReference<>(act)))) return;

    if (!checkPayParams(orderParams)) return;

    //=提取支付所需参数=
    String productId = orderParams.get(MTSPayParamKey.PRODUCT_ID);

    // Kept in the field because later steps read it after this method returns: the billing start,
    // and the fallback user id when a purchase is reported or logged.
    openId = UserHelper.getInstance().getUserOpenId(wrAct.get());
    //=提取支付所需参数=

    payCheck(productId);
  }

  /**
   * Returns false in three cases: no stored user, which also starts the expired-session dialog and
   * logout; null or empty parameters; or an empty PRODUCT_ID. No other key is checked.
   */
  private boolean checkPayParams(ArrayMap<MTSPayParamKey, String> orderParams) {
    if (UserHelper.getInstance().getUser(wrAct.get()) == null) {
      userInvalidDialogAndLogout();
      return false;
    }

    if (orderParams == null || orderParams.isEmpty()) {
      LogU.e("some necessary pay order parameters are missing!!!");
      return false;
    }

    if (StringU.isNullOrEmpty(orderParams.get(MTSPayParamKey.PRODUCT_ID))) {
      LogU.e("some necessary pay order parameters are missing!!!");
      return false;
    }
    return true;
  }

  /**
   * Shows a 4-second message and logs out only when the dialog reports cancel. The activity is
   * checked again inside the listener because it may be gone by then.
   */
  private void userInvalidDialogAndLogout() {
    if (!ActivityU.isActivityValid(wrAct)) return;

    InterfaceImplHelper.getInstance().newMsgDialog(wrAct.get())
            .setDurationMillis(4000)
            .show(wrAct.get().getString(R.string.mts_token_invalid))
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                //对话框关闭后登出当前账户
                LogU.e("用户信息已失效，登出当前账户");
                if (!ActivityU.isActivityValid(wrAct)) return;
                InterfaceImplHelper.getInstance().normalLogout(wrAct.get());
              }
            });
  }

  /**
   * Server pre-check before billing. The loading dialog shown on subscribe stays up after a
   * passing check and is closed by the billing listener callbacks in initPay; each rejecting
   * branch here closes it itself.
   */
  private void payCheck(String productId) {
    if (!ActivityU.isActivityValid(wrAct.get())) return;
    // Without network, no request is sent and no loading dialog appears.
    if (!NetU.isNetOK(wrAct.get())) {
      getMsgDialog().show(wrAct.get().getString(R.string.mts_need_check_net_setting));
      return;
    }
    LogCatU.i("payCheck ");

    ApiClientPay.getInstance().payCheck(wrAct.get(), productId)
            .subscribe(new Observer<Response<JsonObject>>() {
              @Override
              public void onSubscribe(Disposable d) {
                // Tracked so onActivityDestroy can cancel the request.
                addDisposable(d);
                //发送请求时，显示loading
                getLoadingDialogCantAutoDismiss().show();
              }

              @Override
              public void onNext(Response<JsonObject> response) {
                if (!ActivityU.isActivityValid(wrAct.get())) return;

                try {
                  if (!response.isSuccess()) {
                    LogU.e("payCheck request, fail:\ncode:%s\nmsg:%s", response.getCode(), response.getMsg());
                    // Code 10004 runs the expired-session logout. Code 40008 opens the birthday
                    // page and waits for onJapanBirthdayUpdateListener. Code 40007 falls through
                    // as if successful, so for example a response with code 40007 still reaches
                    // startPay below. Any other code shows the server message.
                    if (response.getCode() == 10004) {
                      //...用户信息已失效，需要重新登陆...
                      //请求被拒绝，恢复正常状态
                      getLoadingDialogCantAutoDismiss().dismiss();

                      userInvalidDialogAndLogout();
                      return;
                    } else if (response.getCode() == 40008) {
                      //请求被拒绝，恢复正常状态
                      getLoadingDialogCantAutoDismiss().dismiss();

                      //日本地区区分18+和18-
                      showJapanUpdateBirthdayFrag(productId);
                      return;
                    } else if (response.getCode() == 40007) {
                      //该错误码不拦截，继续发起支付
                    } else {
                      //请求被拒绝，恢复正常状态
                      getLoadingDialogCantAutoDismiss().dismiss();

                      getMsgDialog().show(response.getMsg());
                      return;
                    }
                  }

                  //校验通过，发起Google Play支付
                  GooglePlayBillingHelper.getInstance().startPay(wrAct.get(), productId, openId);
                } catch (Exception e) {
                  // An exception while reading the response, or one thrown by the billing start,
                  // ends the attempt with the generic failure message.
                  e.printStackTrace();
                  LogU.e("payCheck request, Exception");
                  if (!ActivityU.isActivityValid(wrAct.get())) return;
                  //请求被拒绝，恢复正常状态
                  getLoadingDialogCantAutoDismiss().dismiss();

                  getMsgDialog().show(wrAct.get().getString(
                          R.string.mts_pay_fail_notice));
                }
              }

              @Override
              public void onError(Throwable e) {
                // Request errors end the same way; this stage makes no retry.
                e.printStackTrace();

                if (!ActivityU.isActivityValid(wrAct.get())) return;

                //请求被拒绝，恢复正常状态
                getLoadingDialogCantAutoDismiss().dismiss();

                getMsgDialog().show(wrAct.get().getString(
                        R.string.mts_pay_fail_notice));
              }

              @Override
              public void onComplete() {
              }
            });
  }

  /**
   * Stores a listener that, when its onSuccess is called, shows the loading dialog again and
   * reruns payCheck with the same productId, then opens the birthday page. Nothing in this class
   * calls the listener.
   */
  private void showJapanUpdateBirthdayFrag(String productId) {
    onJapanBirthdayUpdateListener = new OnJapanBirthdayUpdateListener() {
      @Override
      public void onSuccess() {
        if (!ActivityU.isActivityValid(wrAct.get())) return;
        //显示loading
        getLoadingDialogCantAutoDismiss().show();

        //生日更新成功后重新校验
        payCheck(productId);
      }
    };

    //日本地区区分18+和18-
    FoundationActivity.startShow(wrAct.get(), FragPageEnum.PAY_JAPAN_BIRTHDAY);
  }

  private void updatePurchaseAndCreateOrder(Purchase purchase) {
    if (purchase == null) return;
    if (!ActivityU.isActivityValid(wrAct.get())) return;

    //id, productId, orderId, purchaseToken, purchaseOriginalJson需要尽可能都从参数purchase中来，本次下单流程中所有关于purchase的数据必须来自于本次支付产生的，不能被其他支付产生的内容污染
    String finalPlatUserId;
    AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
    if (accountIdentifiers != null && StringU.isNotNullOrEmpty(accountIdentifiers.getObfuscatedAccountId())) {
      //优先使用订单中携带的用户id
      finalPlatUserId = accountIdentifiers.getObfuscatedAccountId();
    } else {
      //否则使用当前用户openId
      finalPlatUserId = openId;
    }

    ArrayList<String> skus = purchase.getSkus();
    //防止出现多个的情况，只要第一个
    String finalProductId = "";
    // Only the first SKU is used; with no SKUs the product id stays empty and is still sent to the
    // product query.
    if (!skus.isEmpty()) {
      finalProductId = skus.get(0);
    }

    String googleOrderId = purchase.getOrderId();
    String googlePurchaseToken = purchase.getPurchaseToken();
    String googlePurchaseOriginalJsonStr = purchase.getOriginalJson();

    //查询商品详情前先检查网络
    if (!NetU.isNetOK(wrAct.get())) {
      // Without network, the report is not sent and no retry is scheduled.
      getMsgDialog().show(wrAct.get().getString(R.string.mts_need_check_net_setting));
      return;
    }

    // finalProductId is reassigned above and so is not effectively final; this copy lets the
    // anonymous listener capture it.
    String queriedProductId = finalProductId;
    ArrayList<String> productIds = new ArrayList<>();
    productIds.add(finalProductId);
    GooglePlayBillingHelper.getInstance().queryProduct(productIds, new OnQueryProductListener() {
      @Override
      public void onSuccess(List<GoogleProductBean> skuDetailList) {
        // The first returned product supplies the price. On query failure the report is still sent
        // with null details, so its price fields stay empty.
        updatePurchase(purchase, queriedProductId, googleOrderId, googlePurchaseToken, googlePurchaseOriginalJsonStr, finalPlatUserId, skuDetailList.get(0));
      }

      @Override
      public void onFailed() {
        updatePurchase(purchase, queriedProductId, googleOrderId, googlePurchaseToken, googlePurchaseOriginalJsonStr, finalPlatUserId, null);
      }
    });
  }

  /**
   * 这里支持重试
   * 只有purchaseToken及其相关价格数据上报成功后才能确认贩售成功
   */
  private void updatePurchase(Purchase purchase, String productId, String googleOrderId, String purchaseToken, String purchaseOriginalJson, String platUserId, GoogleProductBean skuDetail) {
    // Both price fields stay empty strings without one-time product details. The amount is micros
    // divided by 1,000,000 as a double, for example 1990000 micros gives "1.99".
    String priceCurrencyCode = "";
    String priceAmount = "";
    if (skuDetail != null && skuDetail.getProductDetailForOneTime() != null) {
      priceCurrencyCode = skuDetail.getProductDetailForOneTime().getPriceCurrencyCode();
      priceAmount = String.valueOf(((double) (skuDetail.getProductDetailForOneTime().getPriceAmountMicros())) / 1000000);
    }
    ApiClientPay.getInstance().payUpdatePurchaseTokenAndCreateOrder(
            wrAct.get(),
            productId,
            googleOrderId,
            purchaseToken,
            purchaseOriginalJson,
            platUserId,
            priceCurrencyCode,
            priceAmount
    ).subscribe(new Observer<Response<JsonObject>>() {
      @Override
      public void onSubscribe(Disposable d) {
        addDisposable(d);
      }

      @Override
      public void onNext(Response<JsonObject> response) {
        if (!ActivityU.isActivityValid(wrAct.get())) return;

        try {
          // An unsuccessful response, an exception while handling it and a request error all lead
          // to retryUpdatePurchaseAndCreateOrder, which repeats the whole route from
          // updatePurchaseAndCreateOrder, product query included.
          if (!response.isSuccess()) {
            LogU.e("payCreateOrder request, fail:\ncode:%s\nmsg:%s", response.getCode(), response.getMsg());
            //上报失败时，支持重试
            retryUpdatePurchaseAndCreateOrder(purchase);
            return;
          }

          JsonObject dataJ = response.getData();

          // A missing data object or order_id key leaves platOrderId empty, and consumption still
          // goes ahead with that empty id.
          String platOrderId = "";
          if (dataJ != null && dataJ.has("order_id"))
            platOrderId = dataJ.get("order_id").getAsString();

          //下单完成后，才可调用consumePurchase实现“视为送货”效果
          GooglePlayBillingHelper.getInstance().consumePurchase(purchase, platOrderId);
        } catch (Exception e) {
          e.printStackTrace();
          LogU.e("payCreateOrder request, Exception");
          //上报失败时，支持重试
          LogU.e("payCreateOrder request, retry ......");
          retryUpdatePurchaseAndCreateOrder(purchase);
        }
      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();

        //上报失败时，支持重试
        LogU.e("payCreateOrder request, retry ......");
        retryUpdatePurchaseAndCreateOrder(purchase);
      }

      @Override
      public void onComplete() {
      }
    });
  }

  /**
   * Retry counts keyed by purchase token, so each purchase is counted on its own.
   */
  private final Map<String, Integer> retryUpdatePurchaseTimesMap = new HashMap<>();

  /**
   * Trace with a max of 3: the first failure finds no entry and stores 1, the second stores 2 and
   * the third stores 3, each followed by a new attempt. The fourth failure finds 3, removes the
   * entry and stops, so four attempts are made in total. After removal, a later failure for the
   * same token counts from 1 again.
   */
  private void retryUpdatePurchaseAndCreateOrder(Purchase purchase) {
    mainHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        String orderToken = purchase.getPurchaseToken();
        Integer curUpdatePurchaseTimes = retryUpdatePurchaseTimesMap.get(orderToken);
        if (curUpdatePurchaseTimes != null
                && curUpdatePurchaseTimes == RETRY_UPDATE_PURCHASE_TIMES_MAX) {
          //达到了最大值，重置状态
          retryUpdatePurchaseTimesMap.remove(orderToken);
          return;
        }

        //未达到最大次数，更新缓存值
        final Integer finalCurUpdatePurchaseTimes;
        if (curUpdatePurchaseTimes == null || curUpdatePurchaseTimes == 0) {
          //首次进来（或被重置后进来）
          finalCurUpdatePurchaseTimes = 1;
        } else {
          //未达上限，继续尝试上报
          finalCurUpdatePurchaseTimes = curUpdatePurchaseTimes + 1;
        }
        retryUpdatePurchaseTimesMap.put(orderToken, finalCurUpdatePurchaseTimes);

        // The rerun passes through updatePurchaseAndCreateOrder again, so its activity and network
        // checks apply; if one of them returns early, no further retry is scheduled.
        updatePurchaseAndCreateOrder(purchase);
      }
    }, RETRY_UPDATE_PURCHASE_DELAY_MS);
  }

  /**
   * Logs the consumed purchase without waiting on the outcome. The user id and first SKU are
   * chosen as in updatePurchaseAndCreateOrder, the response is ignored and an error only prints a
   * stack trace.
   */
  private void payConsumePurchaseLog(Purchase purchase, String platOrderId) {
    if (purchase == null) return;

    String finalPlatUserId;
    AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
    if (accountIdentifiers != null && StringU.isNotNullOrEmpty(accountIdentifiers.getObfuscatedAccountId())) {
      //优先使用订单中携带的用户id
      finalPlatUserId = accountIdentifiers.getObfuscatedAccountId();
    } else {
      //否则使用当前用户openId
      finalPlatUserId = openId;
    }

    ArrayList<String> skus = purchase.getSkus();
    //防止出现多个的情况，只要第一个
    String finalProductId = "";
    if (!skus.isEmpty()) {
      finalProductId = skus.get(0);
    }

    String googlePurchaseToken = purchase.getPurchaseToken();

    ApiClientPay.getInstance().payConsumePurchase(
            wrAct.get(),
            finalPlatUserId,
            platOrderId,
            googlePurchaseToken,
            finalProductId
    ).subscribe(new Observer<Response<String>>() {
      @Override
      public void onSubscribe(Disposable d) {
        addDisposable(d);
      }

      @Override
      public void onNext(Response<String> response) {
      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
      }

      @Override
      public void onComplete() {
      }
    });
  }


  //生命周期相关处理，仅在已有登录用户时执行
  public void onActivityCreate() {
    //实例准备
    if (!ActivityU.isActivityValid(wrAct)) return;
    // Each lifecycle forwarder passes its event to the billing helper only when the stored
    // activity is valid and a user is stored; otherwise the event is dropped.
    if (UserHelper.getInstance().getUser(wrAct.get()) == null) return;

    GooglePlayBillingHelper.getInstance().onActivityCreate();
  }

  public void onActivityResume() {
    //实例准备
    if (!ActivityU.isActivityValid(wrAct)) return;
    if (UserHelper.getInstance().getUser(wrAct.get()) == null) return;

    GooglePlayBillingHelper.getInstance().onActivityResume();
  }

  public void onUserLogin() {
    //实例准备
    if (!ActivityU.isActivityValid(wrAct)) return;
    if (UserHelper.getInstance().getUser(wrAct.get()) == null) return;

    GooglePlayBillingHelper.getInstance().onUserLogin();
  }

  protected interface OnJapanBirthdayUpdateListener {
    void onSuccess();
  }

  //==UI===
  public OnJapanBirthdayUpdateListener onJapanBirthdayUpdateListener;

  private MsgDialog msgDialog;

  /**
   * Built once against the activity current at first use, then reused; clearMsgDialog drops it so
   * the next call builds one for the activity stored at that time.
   */
  private MsgDialog getMsgDialog() {
    if (msgDialog == null)
      msgDialog = new MsgDialog(wrAct.get());
    return msgDialog;
  }

  private void clearMsgDialog() {
    if (msgDialog != null) {
      if (msgDialog.isShowing())
        msgDialog.dismiss();
      msgDialog = null;
    }
  }

  //不会自动关闭的loadingDialog，需主动调用show、dismiss
  private LoadingDialog loadingDialogCantAutoDismiss;

  /**
   * Same lazy pattern as getMsgDialog. setCancelable(true) lets the user close a dialog that never
   * closes on its own.
   */
  private LoadingDialog getLoadingDialogCantAutoDismiss() {
    if (loadingDialogCantAutoDismiss == null) {
      loadingDialogCantAutoDismiss = new LoadingDialog(wrAct.get(),
              wrAct.get().getString(R.string.mts_need_check_net_setting));
      loadingDialogCantAutoDismiss.setNeedCountDownTimer(false);
      loadingDialogCantAutoDismiss.setCancelable(true);
    }
    return loadingDialogCantAutoDismiss;
  }

  private void clearLoadingDialog() {
    if (loadingDialogCantAutoDismiss != null) {
      if (loadingDialogCantAutoDismiss.isShowing()) {
        loadingDialogCantAutoDismiss.dismiss();
      }
      loadingDialogCantAutoDismiss = null;
    }
  }
  //==UI===

  public void onActivityDestroy() {
    // Requests are disposed before the dialogs are dropped, so disposed requests deliver no
    // further callbacks.
    LogU.d("支付工具销毁 -- onActivityDestroy -- start");
    GooglePlayBillingHelper.getInstance().onActivityDestroy();

    //动态依赖
    clearDisposable();
    //对话框
    clearMsgDialog();
    clearLoadingDialog();
  }


  //==RXjava===
  private final HashSet<Disposable> disposableSet = new HashSet<>();

  private void addDisposable(Disposable d) {
    disposableSet.add(d);
  }

  /**
   * Disposes every tracked request that is still running, then empties the set; disposables of
   * finished requests also stay in the set until this runs.
   */
  private void clearDisposable() {
    if (disposableSet == null || disposableSet.isEmpty()) {
      return;
    }
    for (Disposable disposable : disposableSet) {
      if (disposable != null && !disposable.isDisposed()) {
        disposable.dispose();
      }
    }
    disposableSet.clear();
  }
  //==RXjava===
}
