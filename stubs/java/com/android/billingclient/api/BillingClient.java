// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library 5.x AAR); a small
// stand-in, not Google's code.
// - startConnection answers onBillingSetupFinished(OK) on the main looper; isReady is true from then until
//   endConnection (a closed client cannot connect again). Every listener is answered on the main looper.
// - isFeatureSupported: FeatureType.PRODUCT_DETAILS -> OK, anything else -> FEATURE_NOT_SUPPORTED.
// - Products (in-app only) come from the catalog file billing/catalog.json on the class path
//   (stubs/resources/billing/catalog.json).
// - launchBillingFlow returns OK, then answers the PurchasesUpdatedListener: USER_CANCELED with no purchases
//   (the stand-in never completes a purchase by itself); ITEM_ALREADY_OWNED while a purchase of that product
//   is still unconsumed. Only test code in this package can turn "paid" mode on (setPaidMode): the flow then
//   answers OK with a new Purchase (the flow's obfuscated account id, an order id "GPA.nnnn-nnnn-nnnn-nnnnn",
//   a purchase token), which queryPurchasesAsync returns until consumeAsync consumes it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String PRODUCT_DETAILS = "fff";
    }

    private static final String TAG = "BillingClient";
    private static final String CATALOG = "/billing/catalog.json";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    /** The device's Play store: unconsumed purchases (shared by all clients). */
    private static final List<Purchase> UNCONSUMED = new ArrayList<>();
    private static volatile boolean paidMode;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile int state = DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Test code only (package-private): whether a launched flow completes the purchase. */
    static void setPaidMode(boolean paid) {
        paidMode = paid;
    }

    /** Test code only (package-private): forgets every unconsumed purchase. */
    static void clearPurchases() {
        synchronized (UNCONSUMED) {
            UNCONSUMED.clear();
        }
    }

    public boolean isReady() {
        return state == CONNECTED;
    }

    public void startConnection(final BillingClientStateListener listener) {
        if (state == CLOSED) {
            answer(new Runnable() {
                @Override
                public void run() {
                    listener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.DEVELOPER_ERROR,
                            "Client was already closed and can't be reused. Please create another instance."));
                }
            });
            return;
        }
        if (state != CONNECTED) {
            state = CONNECTING;
        }
        answer(new Runnable() {
            @Override
            public void run() {
                if (state == CLOSED) {
                    return;
                }
                state = CONNECTED;
                Log.i(TAG, "Billing service connected.");
                listener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        state = CLOSED;
        Log.i(TAG, "Billing service connection ended.");
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!isReady()) {
            return disconnected();
        }
        if (FeatureType.PRODUCT_DETAILS.equals(feature)) {
            return BillingResult.of(BillingResponseCode.OK, "");
        }
        return BillingResult.of(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        if (!isReady()) {
            answer(new Runnable() {
                @Override
                public void run() {
                    listener.onProductDetailsResponse(disconnected(), new ArrayList<ProductDetails>());
                }
            });
            return;
        }
        final List<ProductDetails> found = new ArrayList<>();
        try {
            for (QueryProductDetailsParams.Product p : params.getProductList()) {
                JSONObject product = catalogProduct(p.getProductId(), p.getProductType());
                if (product != null) {
                    JSONObject json = new JSONObject()
                            .put("productId", product.getString("productId"))
                            .put("type", product.getString("type"))
                            .put("title", product.optString("title"))
                            .put("name", product.optString("name"))
                            .put("description", product.optString("description"))
                            .put("oneTimePurchaseOfferDetails", new JSONObject()
                                    .put("priceAmountMicros", product.getLong("priceAmountMicros"))
                                    .put("priceCurrencyCode", product.getString("priceCurrencyCode"))
                                    .put("formattedPrice", product.getString("formattedPrice")));
                    found.add(new ProductDetails(json.toString()));
                }
            }
        } catch (JSONException | IOException e) {
            answerError(e, new Runnable() {
                @Override
                public void run() {
                    listener.onProductDetailsResponse(BillingResult.of(BillingResponseCode.ERROR, "catalog unreadable"),
                            new ArrayList<ProductDetails>());
                }
            });
            return;
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(BillingResult.of(BillingResponseCode.OK, ""), found);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!isReady()) {
            answer(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsResponse(disconnected(), null);
                }
            });
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                JSONObject product = catalogProduct(sku, params.getSkuType());
                if (product != null) {
                    JSONObject json = new JSONObject()
                            .put("productId", product.getString("productId"))
                            .put("type", product.getString("type"))
                            .put("title", product.optString("title"))
                            .put("description", product.optString("description"))
                            .put("price", product.getString("formattedPrice"))
                            .put("price_amount_micros", product.getLong("priceAmountMicros"))
                            .put("price_currency_code", product.getString("priceCurrencyCode"));
                    found.add(new SkuDetails(json.toString()));
                }
            }
        } catch (JSONException | IOException e) {
            answerError(e, new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.ERROR, "catalog unreadable"), null);
                }
            });
            return;
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.OK, ""), found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return disconnected();
        }
        final String productId = params.productId();
        JSONObject product;
        try {
            product = catalogProduct(productId, ProductType.INAPP);
        } catch (JSONException | IOException e) {
            Log.e(TAG, "catalog unreadable: " + e);
            return BillingResult.of(BillingResponseCode.ERROR, "catalog unreadable");
        }
        if (product == null) {
            return BillingResult.of(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase.");
        }
        Log.i(TAG, "Billing flow launched for " + productId);
        if (unconsumedFor(productId) != null) {
            answerPurchase(BillingResult.of(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned."), null);
        } else if (!paidMode) {
            answerPurchase(BillingResult.of(BillingResponseCode.USER_CANCELED, "User canceled the purchase flow."), null);
        } else {
            Purchase purchase;
            try {
                purchase = newPurchase(productId, params.getObfuscatedAccountId(), params.getObfuscatedProfileId());
            } catch (JSONException e) {
                return BillingResult.of(BillingResponseCode.ERROR, e.toString());
            }
            synchronized (UNCONSUMED) {
                UNCONSUMED.add(purchase);
            }
            Log.i(TAG, "Purchase completed: " + purchase.getOrderId());
            answerPurchase(BillingResult.of(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        }
        return BillingResult.of(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final BillingResult result;
        if (!isReady()) {
            result = disconnected();
        } else {
            boolean removed = false;
            synchronized (UNCONSUMED) {
                for (int i = 0; i < UNCONSUMED.size(); i++) {
                    if (UNCONSUMED.get(i).getPurchaseToken().equals(token)) {
                        UNCONSUMED.remove(i);
                        removed = true;
                        break;
                    }
                }
            }
            result = removed ? BillingResult.of(BillingResponseCode.OK, "")
                    : BillingResult.of(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
            Log.i(TAG, "consume " + token + ": " + result.getResponseCode());
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, token);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.getProductType(), listener);
    }

    public void queryPurchasesAsync(String productType, final PurchasesResponseListener listener) {
        final BillingResult result;
        final List<Purchase> purchases = new ArrayList<>();
        if (!isReady()) {
            result = disconnected();
        } else {
            result = BillingResult.of(BillingResponseCode.OK, "");
            if (ProductType.INAPP.equals(productType)) {
                synchronized (UNCONSUMED) {
                    purchases.addAll(UNCONSUMED);
                }
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, purchases);
            }
        });
    }

    private void answerPurchase(final BillingResult result, final List<Purchase> purchases) {
        answer(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
            }
        });
    }

    private static void answer(Runnable r) {
        MAIN.post(r);
    }

    private static void answerError(Exception e, Runnable r) {
        Log.e(TAG, "catalog unreadable: " + e);
        MAIN.post(r);
    }

    private static BillingResult disconnected() {
        return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private static Purchase unconsumedFor(String productId) {
        synchronized (UNCONSUMED) {
            for (Purchase p : UNCONSUMED) {
                if (p.getSkus().contains(productId)) {
                    return p;
                }
            }
        }
        return null;
    }

    private Purchase newPurchase(String productId, String accountId, String profileId) throws JSONException {
        JSONObject json = new JSONObject()
                .put("orderId", String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d",
                        RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(10000), RANDOM.nextInt(100000)))
                .put("packageName", context.getPackageName())
                .put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", newToken())
                .put("quantity", 1)
                .put("acknowledged", false);
        if (accountId != null) {
            json.put("obfuscatedAccountId", accountId);
        }
        if (profileId != null) {
            json.put("obfuscatedProfileId", profileId);
        }
        return new Purchase(json.toString(), "");
    }

    private static String newToken() {
        String letters = "abcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            sb.append(letters.charAt(RANDOM.nextInt(letters.length())));
        }
        byte[] tail = new byte[48];
        RANDOM.nextBytes(tail);
        return sb.append(".AO-J1O").append(java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(tail)).toString();
    }

    /** The catalog entry for productId of productType, or null. */
    private static JSONObject catalogProduct(String productId, String productType) throws IOException, JSONException {
        JSONArray products = catalog().getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            if (p.getString("productId").equals(productId) && p.getString("type").equals(productType)) {
                return p;
            }
        }
        return null;
    }

    private static JSONObject catalog() throws IOException, JSONException {
        try (InputStream in = BillingClient.class.getResourceAsStream(CATALOG)) {
            if (in == null) {
                throw new IOException("missing " + CATALOG + " on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled. Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
            }
            return new BillingClient(context, listener);
        }
    }
}
