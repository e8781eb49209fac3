/*
 * Stand-in for Google Play Billing (the Play Store's billing service), which cannot be had here.
 * Members called by the project only.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store of this device answers unpaid: a billing flow ends USER_CANCELED with no purchase, and
 * the device owns nothing. Its products are added by the example or a test; only a test's own call
 * to setPaid or addOwnedPurchase changes that. Answers reach the listeners on the main thread.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    /** Owned purchases, with the type of each. */
    private static final Map<Purchase, String> owned = Collections.synchronizedMap(new LinkedHashMap<>());
    private static boolean paid;

    public static void addProduct(SkuDetails skuDetails) {
        products.put(skuDetails.getSku(), skuDetails);
    }

    /** For tests only: whether billing flows end paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** For tests only: a purchase that the device owns. */
    public static void addOwnedPurchase(Purchase purchase, String skuType) {
        owned.put(purchase, skuType);
    }

    /** Whether the device owns a purchase of sku. */
    public static boolean owns(String sku) {
        synchronized (owned) {
            return owned.keySet().stream().anyMatch(purchase -> purchase.getSku().equals(sku));
        }
    }

    /** Forgets the products and the owned purchases, and answers unpaid again. */
    public static void resetStore() {
        products.clear();
        owned.clear();
        paid = false;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;
    private boolean closed;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** A client whose connection was ended can't connect again. */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = !closed;
            stateListener.onBillingSetupFinished(closed ? new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Client was closed")
                    : new BillingResult(BillingResponseCode.OK, "Connected"));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
        closed = true;
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        mainHandler.post(() -> {
            List<SkuDetails> found = new ArrayList<>();
            for (String sku : params.getSkusList()) {
                SkuDetails skuDetails = products.get(sku);
                if (skuDetails != null && skuDetails.getType().equals(params.getSkuType())) {
                    found.add(skuDetails);
                }
            }
            responseListener.onSkuDetailsResponse(result(), found);
        });
    }

    /**
     * A paid flow replaces the owned purchase of the old SKU, if one is named, with a new
     * purchase of the SKU.
     */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!ready) {
            return result();
        }
        mainHandler.post(() -> {
            if (!paid) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Not paid"), null);
                return;
            }
            SkuDetails skuDetails = params.getSkuDetails();
            owned.keySet().removeIf(purchase -> purchase.getSku().equals(params.getOldSku()));
            Purchase purchase = newPurchase(skuDetails.getSku());
            owned.put(purchase, skuDetails.getType());
            listener.onPurchasesUpdated(result(), Collections.singletonList(purchase));
        });
        return result();
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        mainHandler.post(() -> {
            boolean wasOwned = owned.keySet().removeIf(purchase -> purchase.getPurchaseToken().equals(params.getPurchaseToken()));
            responseListener.onConsumeResponse(new BillingResult(wasOwned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""), params.getPurchaseToken());
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (owned) {
            for (Map.Entry<Purchase, String> entry : owned.entrySet()) {
                if (entry.getValue().equals(skuType)) {
                    purchases.add(entry.getKey());
                }
            }
        }
        return new Purchase.PurchasesResult(result(), purchases);
    }

    private BillingResult result() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    /** A purchase with a new token, signed with the SHA-256 digest of its JSON. */
    private static Purchase newPurchase(String sku) {
        try {
            JSONObject json = new JSONObject()
                    .put("productId", sku)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.toString().getBytes(StandardCharsets.UTF_8));
            return new Purchase(json.toString(), Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
