// Stand-in for Google Play Billing's BillingClient. Products come from billing/catalog.json on the class
// path; every answer comes later, on the main looper. A launched purchase ends unpaid (the player cancels)
// unless test code in this package turns paid mode on; a paid purchase is returned by queryPurchasesAsync
// until consumeAsync consumes it, and its product cannot be bought again before that.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiFunction;

public class BillingClient {

    /**
     * OK and USER_CANCELED match the library's codes, but ITEM_ALREADY_OWNED and ERROR do not: the
     * library uses 7 and 6, so code that compares raw numbers instead of these constants behaves
     * differently.
     */
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 2;
        int ERROR = 3;
    }

    public @interface ProductType {
        String INAPP = "one-time";
    }

    public @interface SkuType {
        String INAPP = ProductType.INAPP;
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Bought and not yet consumed, on this device. */
    private static final List<Purchase> UNCONSUMED = new ArrayList<>();
    private static volatile boolean paid;
    private static int orders;

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test code only: whether a launched purchase is paid. */
    static void setPaidMode(boolean on) {
        paid = on;
    }

    /** Test code only: forgets the unconsumed purchases. */
    static void clearPurchases() {
        synchronized (UNCONSUMED) {
            UNCONSUMED.clear();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener l) {
        MAIN.post(() -> {
            ready = true;
            l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Always OK, for any feature, where the library reports what the installed store supports.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        // Answers OK even before startConnection has finished; the library answers a client that
        // is not ready with SERVICE_DISCONNECTED.
        List<ProductDetails> found = catalogued(params.ids, ProductDetails::new);
        MAIN.post(() -> l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> found = catalogued(params.ids, SkuDetails::new);
        MAIN.post(() -> l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = BillingResponseCode.OK;
        List<Purchase> bought = null;
        synchronized (UNCONSUMED) {
            for (Purchase p : UNCONSUMED) {
                if (p.getSkus().contains(params.productId)) {
                    code = BillingResponseCode.ITEM_ALREADY_OWNED;
                }
            }
            if (code == BillingResponseCode.OK && !paid) {
                code = BillingResponseCode.USER_CANCELED;
            } else if (code == BillingResponseCode.OK) {
                bought = List.of(new Purchase("order-" + ++orders, UUID.randomUUID().toString(), params.productId,
                        params.accountId));
                UNCONSUMED.addAll(bought);
            }
        }
        BillingResult result = new BillingResult(code);
        List<Purchase> purchases = bought;
        MAIN.post(() -> listener.onPurchasesUpdated(result, purchases));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        boolean consumed;
        synchronized (UNCONSUMED) {
            consumed = UNCONSUMED.removeIf(p -> p.getPurchaseToken().equals(params.token));
        }
        BillingResult result = new BillingResult(consumed ? BillingResponseCode.OK : BillingResponseCode.ERROR);
        MAIN.post(() -> l.onConsumeResponse(result, params.token));
    }

    /**
     * The params, and in the overload below the product type, are ignored, so every unconsumed
     * purchase is returned.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        queryPurchasesAsync(ProductType.INAPP, l);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener l) {
        List<Purchase> purchases;
        synchronized (UNCONSUMED) {
            purchases = new ArrayList<>(UNCONSUMED);
        }
        MAIN.post(() -> l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    /** The catalog's entry for a product id, null if it has none. */
    /** The catalog's products among those ids, each made into its details; unknown ids are left out. */
    private static <T> List<T> catalogued(List<String> ids, BiFunction<String, JSONObject, T> details) {
        List<T> found = new ArrayList<>();
        for (String id : ids) {
            JSONObject entry = product(id);
            if (entry != null) {
                found.add(details.apply(id, entry));
            }
        }
        return found;
    }

    private static JSONObject product(String id) {
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing/catalog.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optJSONObject(id);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
