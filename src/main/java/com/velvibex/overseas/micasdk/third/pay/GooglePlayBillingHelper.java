/*
 * Wraps the Play Billing client in a process-wide singleton that sells one-time in-app products
 * and recovers purchases that were never finished. initGooglePlayBilling stores the context and
 * result listener, builds the client and starts a connection. A purchase runs startPay →
 * getSkuDetailsThenStartGooglePay → queryProduct → payLaunchBilling → launchBillingFlow. A feature
 * check picks either the ProductDetails calls or the older SkuDetails calls. The result arrives in
 * purchasesUpdatedListener, which passes each purchase to the OnGooglePayListener, and the caller
 * later calls consumePurchase. Billing callbacks are reposted through the shared main-thread
 * handler, and billingClient is shared state that onActivityDestroy clears and later calls
 * rebuild.
 */
package com.velvibex.overseas.micasdk.third.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayBillingHelper {
    /**
     * Every billing-library callback and every launch is reposted through this handler, so the
     * listener callbacks and the reads and writes of billingClient happen on the main thread. It
     * is static, but only the single instance uses it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The context and listener are set only by initGooglePlayBilling. Both must be non-null before
     * initBillingClient will build a client.
     */
    private Context appContext;
    private OnGooglePayListener onGooglePayListener;
    /**
     * Is null before init, after a failed build and after onActivityDestroy. Every path reaches it
     * through isBillingClientNoNull, which rebuilds it when possible.
     */
    private BillingClient billingClient;


    /**
     * Set on the client when it is built, so it receives the outcome of every launchBillingFlow.
     * An OK result hands each purchase to handlePurchase. USER_CANCELED reports onCancel. Any
     * other code reports onFailed. For example, buying a product whose earlier purchase was never
     * consumed yields ITEM_ALREADY_OWNED: the caller sees onFailed, and about 1.5 s later the old
     * purchase is delivered again through the recovery query.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener =
            new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchasesList) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogU.d("billingResult.getResponseCode() = " + billingResult.getResponseCode());
                            // An OK code with a null list does not match this branch or the cancel
                            // branch, so it ends in onFailed.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    && purchasesList != null) {
                                for (Purchase purchase : purchasesList) {
                                    //Google 返回数据
                                    LogU.d("purchase = " + purchase.toString());
                                    //处理购买
                                    LogCatU.i("purchases listener, had purchase, to handle");
                                    handlePurchase(purchase);
                                }
                            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                                // 用户取消购买
                                if (onGooglePayListener != null) {
                                    onGooglePayListener.onCancel();
                                }
                                LogCatU.i("purchases listener, user cancelling");
                            } else {
                                // 其他问题
                                if (onGooglePayListener != null) {
                                    onGooglePayListener.onFailed();
                                }
                                LogCatU.i("purchases listener, any other error");

                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                    //已拥有该商品，则应调用检查历史有效订单接口: 将其上报验证并销单
                                    LogU.d("已拥有该商品，则应调用检查历史有效订单接口, 将其上报验证并销单");
                                    LogCatU.i("purchases listener, item already owned, handle it");
                                    queryPurchasesAndHandleIt();
                                }
                            }
                        }
                    });
                }
            };

    /**
     * Shared by both queryPurchasesAsync variants in queryPurchases. Every purchase returned is
     * passed to handlePurchase without checking its state, while a non-OK result produces no
     * callback at all.
     */
    private final PurchasesResponseListener purchasesResponseListener =
            new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogCatU.i("gpbh onQPRes, code = " + billingResult.getResponseCode() + "; lists = " + purchasesList.size());
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (!purchasesList.isEmpty()) {
                                    for (Purchase purchase : purchasesList) {
                                        LogCatU.i("gpbh onQPRes -- to handlePurchase(purchase)");
                                        handlePurchase(purchase);
                                    }
                                }
                            }
                        }
                    });
                }
            };

    /**
     * Uses the holder-class idiom. INSTANCE is created when SingleHolder is first initialised, and
     * the JVM makes that class initialisation thread-safe.
     */
    public static GooglePlayBillingHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    private static class SingleHolder {
        private static final GooglePlayBillingHelper INSTANCE = new GooglePlayBillingHelper();
    }

    private GooglePlayBillingHelper() {
    }

    /**
     * Must run before any other public method, because without a context and listener no client
     * can ever be built. The connect callbacks here do nothing, so a failed first connection is
     * only logged, and later calls reconnect on demand. Calling this again replaces the listener
     * and context but keeps an existing client.
     */
    public void initGooglePlayBilling(Context appContext, OnGooglePayListener onGooglePayListener) {
        this.appContext = appContext;
        this.onGooglePayListener = onGooglePayListener;
        initBillingClient();
        billingConnectToGooglePlay(new OnBillingConnectedListener() {
            @Override
            public void onSuccess() {
                //初始化时暂无操作
            }

            @Override
            public void onFailed() {
                //初始化时暂无操作
            }
        });
    }

    /**
     * Builds the client at most once while the field is non-null. If the context or listener is
     * missing it returns and leaves billingClient null, which every caller treats as failure. The
     * client is built with purchasesUpdatedListener and pending purchases enabled.
     */
    private void initBillingClient() {
        if (billingClient == null) {
            if (appContext == null || onGooglePayListener == null) {
                LogU.e("appContext ==null || onGooglePlayBillingResultListener == null");
                return;
            }
            LogCatU.i("billingClient create");

            billingClient = BillingClient.newBuilder(appContext)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
    }

    /**
     * Asks the listener to record the purchase and create the order first, then reports success.
     * Consuming the purchase is left to the caller through consumePurchase.
     */
    private void handlePurchase(Purchase purchase) {
        if (onGooglePayListener != null) {
            onGooglePayListener.onNeedUpdatePurchaseAndCreateOrder(purchase);
            onGooglePayListener.onSuccess();
        }
    }

    /**
     * Has a side effect: it tries to build the client first, so after onActivityDestroy the next
     * billing call recreates the client from the stored context and listener.
     */
    private boolean isBillingClientNoNull() {
        initBillingClient();
        return billingClient != null;
    }

    /**
     * Answers with the readiness at the moment of the call. When the client is not connected it
     * starts a connection but does not wait for it, so that call returns false and its caller
     * fails. A later call can succeed once setup has finished. For example, startPay right after
     * onActivityDestroy rebuilds the client, starts connecting and reports onFailed.
     */
    private boolean isBillingClientNoNullAndConnectReady() {
        if (!isBillingClientNoNull()) {
            LogU.d("isBillingClientNoNullAndConnectReady() = false");
            return false;
        }

        if (!billingClient.isReady()) {
            billingConnectToGooglePlay(new OnBillingConnectedListener() {
                @Override
                public void onSuccess() {
                    LogU.d("isBillingClientNoNullAndConnectReady() -- billingConnectToGooglePlay onSuccess");
                }

                @Override
                public void onFailed() {
                    LogU.d("isBillingClientNoNullAndConnectReady() -- billingConnectToGooglePlay onFailed");
                }
            });
        }

        LogU.d("isBillingClientNoNullAndConnectReady() = " + billingClient.isReady());
        return billingClient.isReady();
    }

    /**
     * Reports through the given listener. It reports onFailed at once when no client can be built
     * and onSuccess at once when the client is already ready. Otherwise it starts an asynchronous
     * connection whose setup result is reposted to the main thread.
     */
    private void billingConnectToGooglePlay(OnBillingConnectedListener onBillingConnectedListener) {
        if (!isBillingClientNoNull()) {
            if (onBillingConnectedListener != null) {
                onBillingConnectedListener.onFailed();
            }
            LogCatU.w("billingConnect... BillingClient is null");
            return;
        }

        if (billingClient.isReady()) {
            if (onBillingConnectedListener != null) {
                onBillingConnectedListener.onSuccess();
            }
            LogCatU.w("billingConnect... BillingClient is not ready");
            return;
        }
        LogCatU.i("billingConnect... start");

        // startConnection returns immediately, and the outcome arrives later in one of the two
        // callbacks below.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogCatU.i("onBillingSetup -- Finished, billing Setup Result.getResponseCode() = " + billingResult.getResponseCode());
                        // Only an OK setup counts as connected; every other setup code reports
                        // onFailed.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (onBillingConnectedListener != null) {
                                onBillingConnectedListener.onSuccess();
                            }
                        } else {
                            if (onBillingConnectedListener != null) {
                                onBillingConnectedListener.onFailed();
                            }
                        }
                    }
                });

            }

            /**
             * 收到此调用时，延迟后重新连接
             * */
            @Override
            public void onBillingServiceDisconnected() {
                // Reports onFailed at once and schedules a reconnect with the same listener 1500
                // ms later. A single connect request can therefore see onFailed and later
                // onSuccess. The retry is scheduled only when the listener is non-null.
                LogU.e("onBillingServiceDisconnected onBillingService -- Disconnected");
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (onBillingConnectedListener != null) {
                            LogCatU.i("onBillingServiceDisconnected recall(delay call) billingConnect...");
                            // Reuses the same listener, so disconnects keep retrying every 1.5 s
                            // for as long as the service keeps dropping.
                            billingConnectToGooglePlay(onBillingConnectedListener);
                        }
                    }
                }, 1500);

                if (onBillingConnectedListener != null) {
                    onBillingConnectedListener.onFailed();
                }
            }
        });
    }

    /**
     * 销单（消耗购买）
     *
     * @param purchase 购买商品
     */
    public void consumePurchase(Purchase purchase, String platOrderId) {
        // Consumes the purchase token so the same in-app product can be bought again, and is meant
        // to be called after the server has verified the purchase. purchase must be non-null,
        // because its token is read before any check.
        LogU.d("验证成功，客户端开始销单......");
        LogCatU.i("consume start");

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();


        // onConsumed is reported only for an OK result and carries the original purchase and
        // platOrderId back. A failed consume produces no callback.
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogCatU.i("consume , on consume response");
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            LogU.d("验证成功，客户端销单");
                            LogCatU.i("consume , consumed");
                            if (onGooglePayListener != null) {
                                onGooglePayListener.onConsumed(purchase, platOrderId);
                            }
                        }
                    }
                });

            }
        };

        // Checks only that a client exists, not that it is connected. If no client can be built,
        // nothing is consumed and no callback fires.
        if (isBillingClientNoNull()) {
            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * 启动支付
     *
     * @param activity 上下文
     * @param productId 商品id
     * @param platUserId 平台用户id
     */
    public void startPay(Activity activity, String productId, String platUserId) {
        LogCatU.i("gpbh start ");

        getSkuDetailsThenStartGooglePay(activity, productId, platUserId);
    }
    /**
     * 启动支付
     *
     * @param productId 商品id
     */
    private void getSkuDetailsThenStartGooglePay(Activity activity, String productId, String platUserId) {
        // Fails fast when the client is not connected yet. This call may also start the
        // connection, so a retry by the user can succeed.
        if (!isBillingClientNoNullAndConnectReady()) {
            LogU.e("isBillingClientNoNullAndConnectReady == false");
            if (onGooglePayListener != null) {
                onGooglePayListener.onFailed();
            }
            return;
        }
        LogCatU.i("gpbh q P ");

        List<String> productIdList = new ArrayList<>();
        productIdList.add(productId);
        // A single id is queried. The query helpers report onSuccess only with a non-empty list,
        // so taking element 0 stays in range.
        queryProduct(productIdList, new OnQueryProductListener() {
            @Override
            public void onSuccess(List<GoogleProductBean> productBeans) {
                if(productBeans.size() > 0){
                    GoogleProductBean googleProductBean = productBeans.get(0);
                    payLaunchBilling(activity,googleProductBean,platUserId);
                }
            }

            @Override
            public void onFailed() {
                if (onGooglePayListener != null) {
                    onGooglePayListener.onFailed();
                }
            }
        });
    }

    private void payLaunchBilling(Activity activity, GoogleProductBean googleProductBean,String platUserId){
        // Checks again on the main thread because the connection can drop between the product
        // query and the launch.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                //1.判断状态：查询之后可能发生状态的变更
                if (!isBillingClientNoNullAndConnectReady()) {
                    LogU.e("queryProduct() isBillingClientNoNullAndConnectReady == false");
                    if (onGooglePayListener != null) {
                        onGooglePayListener.onFailed();
                    }
                    return;
                }

                //2.判断Google支付版本
                if (isProductDetailsFeatureSupported() &&
                        googleProductBean.getSourceProductDetails() != null&&
                        googleProductBean.getSourceGooglePayDataVersion() == GoogleProductBean.SourceGooglePayDataVersion.V_5_PLUS) {
                    //6+：5.x 以上版本可以用新的调用方式
                    payLaunchBillingByProduct(activity, googleProductBean.getSourceProductDetails(),platUserId);
                } else {
                    //4--5：4.x旧版本用旧的调用方式
                    payLaunchBillingBySku(activity, googleProductBean.getSourceSkuDetails(),platUserId);

                }
            }
        });
    }

    private void payLaunchBillingByProduct(Activity activity, ProductDetails productDetails,String platUserId) {
        // Posted to the main thread so launchBillingFlow, which needs an activity, is called from
        // the UI thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogU.d("productDetails = " + productDetails);
                //判断状态：查询或跟单或其他操作之后可能发生状态的变更
                if (!isBillingClientNoNullAndConnectReady()) {
                    LogU.w("isBillingClientNoNullAndConnectReady() = false");

                    if (onGooglePayListener != null) {
                        onGooglePayListener.onFailed();
                    }
                    return;
                }

                LogCatU.i("gpbh payLaunch 6+ ");

                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build());
                // The flow holds exactly one product, and platUserId is attached so the purchase
                // can be tied to the platform account.
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(platUserId)
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                // launchBillingFlow returns once the purchase screen is requested. An OK code only
                // means the flow started, and the real outcome arrives later in
                // purchasesUpdatedListener.
                int responseCode = billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();

                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    LogU.d("payByBilling, responseCode = " + responseCode);
                    if (onGooglePayListener != null) {
                        onGooglePayListener.onFailed();
                    }
                }
            }
        });
    }

    private void payLaunchBillingBySku(Activity activity, SkuDetails skuDetails,String platUserId) {
        // Older-library counterpart of payLaunchBillingByProduct; the flow is built from a
        // SkuDetails instead of a ProductDetails list.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogU.d("payByBilling, skuDetails = " + skuDetails.toString());
                //判断状态：查询或跟单或其他操作之后可能发生状态的变更
                if (!isBillingClientNoNullAndConnectReady()) {
                    LogU.d("payByBilling, isBillingClientNoNullAndConnectReady() = false");
                    if (onGooglePayListener != null) {
                        onGooglePayListener.onFailed();
                    }
                    return;
                }

                LogCatU.i("gpbh payLaunch older ");

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(platUserId)
                        .setSkuDetails(skuDetails)
                        .build();
                LogU.d("billingClient.launchBillingFlow");
                // As on the ProductDetails path, a non-OK launch code is the only failure reported
                // here.
                int responseCode = billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();

                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    LogU.d("payByBilling, responseCode = " + responseCode);
                    if (onGooglePayListener != null) {
                        onGooglePayListener.onFailed();
                    }
                }
            }
        });
    }

    /**
     * @param productIdList         传入的商品id列表
     * @param onQueryProductListener 查询商品回调
     */
    public void queryProduct(List<String> productIdList, OnQueryProductListener onQueryProductListener) {
        // Posted to the main thread so the readiness check and the choice between ProductDetails
        // and SkuDetails queries happen there. The library's response is posted back to the main
        // thread before it is converted into GoogleProductBean objects.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                //1.判断状态：查询之前并不知道连接状态
                if (!isBillingClientNoNullAndConnectReady()) {
                    LogU.e("queryProduct() isBillingClientNoNullAndConnectReady == false");
                    if (onQueryProductListener != null) {
                        onQueryProductListener.onFailed();
                    }
                    return;
                }

                //2.判断Google支付版本
                if (isProductDetailsFeatureSupported()) {
                    //6+：5.x 以上版本可以用新的调用方式
                    queryProductDetailsAsync(productIdList, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    executeProductDetailsResponse(billingResult, productDetailsList, onQueryProductListener);
                                }
                            });
                        }
                    });
                } else {
                    //4--5：4.x旧版本用旧的调用方式
                    querySkuDetailsAsync(productIdList, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    executeSkuDetailsResponse(billingResult, skuDetailsList, onQueryProductListener);
                                }
                            });

                        }
                    });
                }
            }
        });
    }

    /**
     * Accepts only an OK result with a non-empty list and skips null entries. If every entry is
     * null, the listener gets onFailed rather than an empty success. Each bean keeps the original
     * ProductDetails and is tagged V_5_PLUS, which lets payLaunchBilling take the ProductDetails
     * path.
     */
    private void executeProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList, OnQueryProductListener onQueryProductListener) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
            LogCatU.i("gpbh onSkuDetailsResponse skuDetailsList have item");
            LogU.d("billingResult.getResponseCode() = " + billingResult.getResponseCode() + " ;  skuDetailsList.size() = " + productDetailsList.size());

            List<GoogleProductBean> googleProductBeanList = new ArrayList<>();
            for (ProductDetails productDetails : productDetailsList) {
                if (productDetails != null) {
                    // 获取一次性产品信息
                    GoogleProductBean.ProductDetailForOneTime productDetailForOneTime = null;
                    // A product with no one-time offer leaves productDetailForOneTime null on its
                    // bean.
                    ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                    if (oneTimePurchaseOfferDetails != null) {
                        productDetailForOneTime = new GoogleProductBean.ProductDetailForOneTime();
                        productDetailForOneTime.setFormattedPrice(oneTimePurchaseOfferDetails.getFormattedPrice());
                        // Prices are in micros, millionths of the currency unit, so a price of
                        // 0.99 arrives as 990000.
                        productDetailForOneTime.setPriceAmountMicros(oneTimePurchaseOfferDetails.getPriceAmountMicros());
                        productDetailForOneTime.setPriceCurrencyCode(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                    }
                    GoogleProductBean googleProductBean = new GoogleProductBean();
                    googleProductBean.setProductId(productDetails.getProductId());
                    googleProductBean.setName(productDetails.getName());
                    googleProductBean.setDescription(productDetails.getDescription());
                    googleProductBean.setProductType(productDetails.getProductType());
                    googleProductBean.setTitle(productDetails.getTitle());
                    googleProductBean.setProductDetailForOneTime(productDetailForOneTime);
                    googleProductBean.setSourceProductDetails(productDetails);
                    googleProductBean.setSourceGooglePayDataVersion(GoogleProductBean.SourceGooglePayDataVersion.V_5_PLUS);
                    googleProductBeanList.add(googleProductBean);
                }
            }
            if (onQueryProductListener != null) {
                if (!googleProductBeanList.isEmpty()) {
                    onQueryProductListener.onSuccess(googleProductBeanList);
                } else {
                    onQueryProductListener.onFailed();
                }
            }
        } else {
            LogU.e("Cant find skus by productIds ");
            if (onQueryProductListener != null) {
                onQueryProductListener.onFailed();
            }
        }
    }

    /**
     * Same conversion for the older library. Here the one-time price block is always filled from
     * the SkuDetails price fields, and each bean is tagged V_4 so launches use the SkuDetails
     * path.
     */
    private void executeSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList, OnQueryProductListener onQueryProductListener) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && skuDetailsList != null && !skuDetailsList.isEmpty()) {
            LogCatU.i("gpbh onSkuDetailsResponse skuDetailsList have item");

            LogU.d("billingResult.getResponseCode() = " + billingResult.getResponseCode() + " ;  skuDetailsList.size() = " + skuDetailsList.size());

            List<GoogleProductBean> googleProductBeanList = new ArrayList<>();


            for (SkuDetails skuDetails : skuDetailsList) {
                if (skuDetails != null) {
                    // 获取一次性产品信息
                    GoogleProductBean.ProductDetailForOneTime productDetailForOneTime = new GoogleProductBean.ProductDetailForOneTime();
                    productDetailForOneTime.setFormattedPrice(skuDetails.getPrice());
                    productDetailForOneTime.setPriceAmountMicros(skuDetails.getPriceAmountMicros());
                    productDetailForOneTime.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());

                    GoogleProductBean googleProductBean = new GoogleProductBean();
                    // The SKU string stands in as the product id so both paths give beans the same
                    // shape.
                    googleProductBean.setProductId(skuDetails.getSku());
                    googleProductBean.setName("");
                    googleProductBean.setDescription(skuDetails.getDescription());
                    googleProductBean.setProductType(skuDetails.getType());
                    googleProductBean.setTitle(skuDetails.getTitle());
                    googleProductBean.setProductDetailForOneTime(productDetailForOneTime);
                    googleProductBean.setSourceSkuDetails(skuDetails);
                    googleProductBean.setSourceGooglePayDataVersion(GoogleProductBean.SourceGooglePayDataVersion.V_4);
                    googleProductBeanList.add(googleProductBean);
                }
            }
            if (onQueryProductListener != null) {
                if (!googleProductBeanList.isEmpty()) {
                    onQueryProductListener.onSuccess(googleProductBeanList);
                } else {
                    onQueryProductListener.onFailed();
                }
            }
        } else {
            LogU.e("Cant find skus by productIds ");
            if (onQueryProductListener != null) {
                onQueryProductListener.onFailed();
            }
        }
    }

    /**
     * Returns without calling the listener when the client is not ready or the id list is null or
     * empty. In those cases the listener passed to queryProduct receives no callback.
     */
    private void queryProductDetailsAsync(List<String> skuList, ProductDetailsResponseListener productDetailsResponseListener) {
        if (!isBillingClientNoNullAndConnectReady()) {
            LogU.e("queryProductDetailsAsync()  isBillingClientNoNullAndConnectReady == false");
            return;
        }
        if (skuList == null || skuList.isEmpty()) {
            LogU.w("queryProductDetailsAsync() --- skuList is null or Empty");
            return;
        }
        // Every id is queried as an INAPP product, so subscription ids are not found on this path.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // 商品类型暂时只支持内购
        for (String skuId : skuList) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skuId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        billingClient.queryProductDetailsAsync(params, productDetailsResponseListener);
    }

    /**
     * Older-library query; every id in skuList is requested as an INAPP SKU.
     */
    private void querySkuDetailsAsync(List<String> skuList, SkuDetailsResponseListener skuDetailsResponseListener) {
        if (!isBillingClientNoNullAndConnectReady()) {
            LogU.e("querySkuDetailsAsync() isBillingClientNoNullAndConnectReady == false");
        }
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(builder.build(), skuDetailsResponseListener);
    }

    /**
     * 判断使用的Google支付sdk版本是否支持产品详情（5.x以上支持）
     *
     * @return boolean
     */
    private boolean isProductDetailsFeatureSupported() {
        // Asks the connected client whether the feature named by this constant string is
        // supported, and any non-OK code selects the SkuDetails calls. billingClient must be
        // non-null here, and each caller reaches this method only after a successful readiness
        // check.
        return billingClient.isFeatureSupported("fff")
                .getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Checks, when an activity is created, for purchases that were paid but never finished.
     */
    public void onActivityCreate() {

        LogCatU.i("gpbh onActivityCreate");

        queryPurchasesAndHandleIt();
    }

    /**
     * Repeats the recovery query on each resume, so purchases completed outside the app are picked
     * up. The same purchase may be delivered to the listener more than once.
     */
    public void onActivityResume() {

        LogCatU.i("gpbh onActivityResume");

        queryPurchasesAndHandleIt();
    }

    /**
     * Ends the connection only if it is ready, and drops the client in either case. The context
     * and listener are kept, so the next billing call rebuilds and reconnects.
     */
    public void onActivityDestroy() {

        LogCatU.i("gpbh onActivityDestroy");

        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
        billingClient = null;

    }

    /**
     * Runs the recovery query after login, so unfinished purchases are reported once a user is
     * known.
     */
    public void onUserLogin() {

        LogCatU.i("gpbh onUserLogin");

        queryPurchasesAndHandleIt();
    }

    /**
     * 处理丢单
     */
    private void queryPurchasesAndHandleIt() {

        // The 1500 ms delay puts the readiness check after a connection started during init or a
        // lifecycle event has had time to finish. If the client is still not ready, queryPurchases
        // starts connecting and returns without retrying.
        LogCatU.i("gpbh queryPurchasesAndHandleIt");

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GooglePlayBillingHelper.this.queryPurchases();
            }
        }, 1500);
    }

    private void queryPurchases() {
        // Returning early here reports nothing to the listener, and the query waits for the next
        // lifecycle hook or ITEM_ALREADY_OWNED result.
        if (!isBillingClientNoNullAndConnectReady()) {
            return;
        }
        LogCatU.i("gpbh queryPurchases");
        // Both branches query INAPP purchases only and send the results to
        // purchasesResponseListener, which treats every returned purchase alike.
        if (isProductDetailsFeatureSupported()) {
            LogCatU.i("gpbh queryPurchasesByProduct -- start 6+");
            QueryPurchasesParams queryPurchasesParams =
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();
            billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
        } else {
            LogCatU.i("gpbh queryPurchasesBySku -- start older");
            //4--5：4.x旧版本用旧的调用方式
            billingClient.queryPurchasesAsync(
                    BillingClient.SkuType.INAPP,
                    purchasesResponseListener);
        }
    }

}
