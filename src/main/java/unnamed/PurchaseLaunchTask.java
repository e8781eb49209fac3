/*
 * Buys a single SKU on a worker thread, using the handler's blocking steps in a fixed order. It
 * first claims the handler's static slot, then looks the SKU up as an in-app product and, failing
 * that, as a subscription. It then starts the purchasing activity and waits for it, runs the Play
 * purchase flow, grants the items on the server and consumes in-app purchases. Results reach
 * handler.callback either as an ApiErrors report or as a 200-style success carrying the server's
 * JSON plus exist_uncompleted_transactions.
 */
package unnamed;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.dena.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable whose fields pick the handler, with its shared wait state and callback, and the one SKU
 * to buy.
 */
public final class PurchaseLaunchTask implements Runnable {
    final PurchaseRecoveryHandler handler;
    final String sku;
    public PurchaseLaunchTask(PurchaseRecoveryHandler handler, String sku) {
        this.handler = handler;
        this.sku = sku;
    }

    @Override
    public final void run() {
        SakashoSystem.isDebugLogEnabled();
        String taskName = PurchaseRecoveryHandler.TAG2;
        StringBuilder action = new StringBuilder("execute start runOnWaitActionWorkerThread. this: ");
        action.append(this);

        try {
            // When another handler already holds the slot, this reports ALREADY_RUNNING and stops;
            // the finally still calls releaseInstance, but that clears the slot only when this
            // handler is the holder, so the other purchase keeps it.
            if (!PurchaseRecoveryHandler.claimInstance(handler)) {
                ApiErrors.report(handler.callback, ErrorCode.ALREADY_RUNNING, null);
                return;
            }
            // Starts as IN_APP and becomes SUBS only when the SKU is missing from the in-app
            // results; it later chooses the purchase flow and whether the purchase is consumed.
            BillingHelper.ItemType itemType = BillingHelper.ItemType.IN_APP;

            List<String> skus = new ArrayList<>();
            skus.add(sku);

            Map<String, SkuDetails> skuDetailsMap = null;
            try {
                // A failed in-app query ends the task here without a report from this method.
                skuDetailsMap = handler.billingHelper.querySkuDetails(skus, BillingHelper.ItemType.IN_APP);
            } catch (InventoryException e) {
                SakashoSystem.isDebugLogEnabled();
                taskName = PurchaseRecoveryHandler.TAG2;
                action = new StringBuilder();
                action.append("e: ");
                action.append(e);
                return;
            }
            // 見つからなかった場合サブスクのIDとして探す
            if (!skuDetailsMap.containsKey(sku)) {
                SakashoSystem.isDebugLogEnabled();
                taskName = PurchaseRecoveryHandler.TAG2;
                itemType = BillingHelper.ItemType.SUBS;
                try {
                    // Subscription results are merged into the same map, so the later
                    // skuDetailsMap.get(sku) works for either item type.
                    Map<String, SkuDetails>  subsSkuDetailsMap = handler.billingHelper.querySkuDetails(skus, BillingHelper.ItemType.SUBS);
                    skuDetailsMap.putAll(subsSkuDetailsMap);
                } catch (InventoryException e) {
                    SakashoSystem.isDebugLogEnabled();
                    taskName = PurchaseRecoveryHandler.TAG2;
                    action = new StringBuilder();
                    action.append("e: ");
                    action.append(e);
                    return;
                }
                // Found in neither query: UNKNOWN_ERROR with a message, and no activity has been
                // started yet.
                if (!skuDetailsMap.containsKey(sku)) {
                    SakashoSystem.isDebugLogEnabled();
                    taskName = PurchaseRecoveryHandler.TAG2;
                    action = new StringBuilder();
                    action.append("skuDetails: ");
                    action.append(skuDetailsMap);
                    ApiErrors.report(handler.callback, ErrorCode.UNKNOWN_ERROR, "Target sku product not found");
                    return;
                }
            }
            SakashoSystem.isDebugLogEnabled();
            taskName = PurchaseRecoveryHandler.TAG2;
            action = new StringBuilder();
            action.append("skuDetailsMap: ");
            action.append(skuDetailsMap);

            // Stored in launchedActivity so the finally's releaseInstance can finish the
            // purchasing activity on any later exit.
            handler.launchedActivity = handler.startPurchaseActivity();
            // Polls for the activity for up to 5 seconds; on timeout the error is reported by
            // LaunchTimeoutReporter, which is why this branch returns without reporting.
            boolean isActivityLaunched = handler.waitForActivityLaunch(handler.callback);
            if (!isActivityLaunched) {
                SakashoSystem.isDebugLogEnabled();
                taskName = PurchaseRecoveryHandler.TAG2;
                action = new StringBuilder();
                action.append("isActivityLaunched ");
                action.append(isActivityLaunched);
                return;
            }
            SkuDetails skuDetails = skuDetailsMap.get(sku);

            Purchase purchase = null;
            try {
                // Blocks until Play reports the purchase result and returns the purchase whose SKU
                // matches skuDetails.
                purchase = handler.launchPurchaseFlow(handler.launchedActivity, skuDetails, itemType);
            } catch (PurchaseFlowException e) {
                SakashoSystem.isDebugLogEnabled();
                taskName = PurchaseRecoveryHandler.TAG2;
                action = new StringBuilder();
                action.append("Purchase flow failed. e: ");
                action.append(e);

                ApiErrors.report(handler.callback, ErrorCode.UNKNOWN_ERROR, null);
                return;
            }
            // A purchase in any other state, such as pending, is neither granted nor consumed.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                SakashoSystem.isDebugLogEnabled();
                taskName = PurchaseRecoveryHandler.TAG2;

                ApiErrors.report(handler.callback, ErrorCode.UNKNOWN_ERROR, null);
                return;
            }

            try {
                // Posts receipt, signature and price to the inventories endpoint. On a server
                // error the request callback has already forwarded the error to handler.callback
                // before SakashoErrorException is thrown, so that catch reports nothing more.
                JSONObject responseJSON = handler.giveItemsToInventory(purchase, skuDetails, handler.callback);
                boolean transactionCompleted = true;
                // Subscriptions stay completed without a consume. An in-app purchase counts as
                // incomplete only when consumeInAppPurchase returns false, and ITEM_NOT_OWNED
                // counts as success there.
                if (itemType == BillingHelper.ItemType.IN_APP) {
                    transactionCompleted = handler.consumeInAppPurchase(purchase);
                }
                responseJSON.put("exist_uncompleted_transactions", !transactionCompleted);

                String responseBody = responseJSON.toString();

                SakashoSystem.isDebugLogEnabled();
                taskName = PurchaseRecoveryHandler.TAG2;
                action = new StringBuilder();
                action.append("Updated Response Body JSON: ");
                action.append(responseBody);

                // The app sees the result as an HTTP 200 with no headers and the updated JSON as
                // the body.
                handler.callback.onSuccess(200, new Header[0], ByteUtils.toBytes(responseBody));
                return;
            } catch (SakashoErrorException e) {
                SakashoSystem.isDebugLogEnabled();
                taskName = PurchaseRecoveryHandler.TAG2;
                // Error call back is already called, so ignore.
                return;
            } catch (JSONException e) {
                // Raised while building the request JSON, parsing the server reply, or adding the
                // flag to it.
                SakashoSystem.isDebugLogEnabled();
                taskName = PurchaseRecoveryHandler.TAG2;
                action = new StringBuilder();
                action.append("JSON Parse Error. e: ");
                action.append(e);
                ApiErrors.report(handler.callback, ErrorCode.INTERNAL_ERROR, null);
                return;
            }
        } finally {
            // Runs on every exit path, including the early returns. It clears this handler's slot
            // and finishes the purchasing activity.
            handler.releaseInstance();
        }
    }
}
