/*
 * Turns the billing client's asynchronous connect and SKU-detail callbacks into blocking calls,
 * through WaitableTask's start, complete and await cycle. querySkuDetails connects first when
 * needed, then asks the store about one SKU type, or about in-app then subscription when no type
 * is given, and indexes the answers by SKU. A failed step reports UNKNOWN_ERROR with no body to
 * the callback before InventoryException is thrown, so the callback has already heard of the
 * failure when the exception reaches the caller.
 */
package unnamed;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Waits on the billing client's connection and SKU queries, in the order start(), dispatch,
 * awaitCompletion(), reset(), then read taskState. A failure is reported to callback before
 * InventoryException is thrown.
 */
public class BillingHelper extends WaitableTask {

    /**
     * Each constant carries the skuType string that SkuDetailsParams expects.
     */
    public enum ItemType {
        IN_APP(BillingClient.SkuType.INAPP),
        SUBS(BillingClient.SkuType.SUBS),
        ;

        final String skuType;

        ItemType(String skuType) {
            this.skuType = skuType;
        }
    }

    final BillingClientHolder clientHolder;
    final ResponseCallback callback;
    /**
     * This is written by the response listener and read after awaitCompletion returns, and it is
     * overwritten by each query.
     */
    private List<SkuDetails> skuDetailsList;

    public BillingHelper(BillingClientHolder clientHolder, ResponseCallback callback) {
        this.clientHolder = clientHolder;
        this.callback = callback;
    }

    /**
     * Connects the client when it is not ready.
     */
    void ensureConnected() throws InventoryException {
        // Returning early skips start(), so taskState keeps whatever the previous task left.
        if (clientHolder.client.isReady()) {
            return;
        }
        start();
        clientHolder.client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                complete(result.getResponseCode() == BillingClient.BillingResponseCode.OK);
            }

            // A disconnect completes nothing here; only the setup result settles the task.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        awaitCompletion();
        reset();
        if (!taskState.isSucceeded()) {
            fail("Failed connecting to Google Play.");
        }
    }

    /**
     * @return the details that the store has, by SKU
     */
    Map<String, SkuDetails> querySkuDetails(List<String> skus, ItemType itemType) throws InventoryException {
        ensureConnected();
        start();
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(itemType.skuType).build();
        clientHolder.client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                // The list is stored before complete(), so the waiting thread finds it once
                // awaitCompletion returns.
                skuDetailsList = list;
                complete(result.getResponseCode() == BillingClient.BillingResponseCode.OK);
            }
        });
        awaitCompletion();
        reset();
        if (!taskState.isSucceeded()) {
            fail("Failed getting sku details from Google.");
        }
        Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
        // This runs only after a successful query, since fail() throws. A SKU the store doesn't
        // know is simply absent: asking for [gem_100, no_such_gem] when only gem_100 exists gives
        // one entry.
        for (SkuDetails skuDetails : skuDetailsList) {
            skuDetailsMap.put(skuDetails.getSku(), skuDetails);
        }
        return skuDetailsMap;
    }

    /**
     * Queries both item types.
     */
    Map<String, SkuDetails> querySkuDetails(List<String> skus) throws InventoryException {
        // Each call connects only if the client is not ready. For ["gem_100", "sub_gold"], gem_100
        // comes from the in-app query and sub_gold from the subscription query; a SKU found by
        // both keeps the SUBS details, because putAll runs second.
        Map<String, SkuDetails> skuDetailsMap = querySkuDetails(skus, ItemType.IN_APP);
        skuDetailsMap.putAll(querySkuDetails(skus, ItemType.SUBS));
        return skuDetailsMap;
    }

    private void fail(String message) throws InventoryException {
        // The body is null, so the callback gets onError(0, UNKNOWN_ERROR's code, null), and the
        // message goes only into the exception.
        ApiErrors.report(callback, ErrorCode.UNKNOWN_ERROR, null);
        throw new InventoryException(message);
    }
}
