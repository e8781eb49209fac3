/*
 * Wraps one BillingClient built on an activity, and routes its purchase updates to whichever
 * PurchaseFinishedListener the latest launch stored. Launching, consuming and querying owned
 * purchases all go through this client. The listener field is overwritten on each launch, so only
 * the latest flow's listener hears updates, and an update that arrives before any launch is
 * dropped. PurchaseMode turns the server's purchase_mode text into the constant that decides
 * whether a subscription launch names an old SKU.
 */
package unnamed;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Holds the Play Billing client and hands each purchase update to the listener of the flow that
 * was launched last.
 */
public class BillingClientHolder {

    /**
     * Public because BillingHelper connects and queries SKU details through this client directly.
     */
    public BillingClient client;
    /**
     * Set by launch before the flow starts and left set afterwards, even when the launch fails.
     */
    private PurchaseFinishedListener purchaseFinishedListener;

    public BillingClientHolder(Activity activity) {
        client = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                // This is null until the first launch, so updates before that point reach no one.
                if (purchaseFinishedListener != null) {
                    purchaseFinishedListener.onPurchaseFinished(result, purchases);
                }
            }
        }).build();
    }

    /**
     * @return whether the billing flow began
     */
    public boolean launchPurchase(Activity activity, SkuDetails skuDetails, PurchaseFinishedListener listener) {
        return launch(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails), listener);
    }

    /**
     * A replacement passes oldSku as the subscription that the new one replaces.
     */
    public boolean launchSubscriptionPurchase(Activity activity, SkuDetails skuDetails, int mode, String oldSku, PurchaseFinishedListener listener) {
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
        // NEW_SUBSCRIPTION and UNKNOWN both launch without an old SKU, in the same way as an
        // in-app purchase.
        if (mode == PurchaseMode.REPLACE_SUBSCRIPTION) {
            builder.setOldSku(oldSku);
        }
        return launch(activity, builder, listener);
    }

    private boolean launch(Activity activity, BillingFlowParams.Builder params, PurchaseFinishedListener listener) {
        // The listener is stored before launchBillingFlow, so an update delivered for this flow
        // finds it in place.
        purchaseFinishedListener = listener;
        // Only OK counts as begun, and any other response code gives false. The purchase's outcome
        // arrives later through onPurchasesUpdated.
        return client.launchBillingFlow(activity, params.build()).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * @return whether the consume request was made
     */
    public boolean consumePurchase(String purchaseToken, ConsumeResponseListener listener) {
        // On a client that is not connected, nothing is requested and the listener is never
        // called, so the caller must act on the false result.
        if (!client.isReady()) {
            return false;
        }
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), listener);
        return true;
    }

    /**
     * Fills out with the owned in-app and subscription purchases.
     */
    public boolean queryPurchases(List<Purchase> out) {
        // INAPP is queried before SUBS. A non-OK result returns false at once, and any in-app
        // purchases already added stay in out.
        for (String skuType : new String[] {BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            Purchase.PurchasesResult result = client.queryPurchases(skuType);
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                return false;
            }
            out.addAll(result.getPurchasesList());
        }
        return true;
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, List<Purchase> purchases);
    }

    /**
     * 購入モード (サーバーの purchase_mode)
     */
    public static final class PurchaseMode {
        public static final int UNKNOWN = 0;
        public static final int NEW_SUBSCRIPTION = 1;
        public static final int REPLACE_SUBSCRIPTION = 2;

        /**
         * Maps "new_subscription" and "replace_subscription"; any other text gives UNKNOWN.
         */
        public static int fromValue(String value) {
            // equals is called on the literal, so a null value falls through to UNKNOWN.
            if ("new_subscription".equals(value)) {
                return NEW_SUBSCRIPTION;
            }
            if ("replace_subscription".equals(value)) {
                return REPLACE_SUBSCRIPTION;
            }
            return UNKNOWN;
        }
    }
}
