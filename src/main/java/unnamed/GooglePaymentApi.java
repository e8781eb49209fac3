/*
 * Static entry points for Google Play billing and related server calls. One lazily built
 * BillingClientHolder, made from the activity SakashoSystem returns, is shared by the purchase,
 * recovery and disconnect paths; disconnect drops it so the next use builds a fresh one. Purchase
 * launches go through SakashoSystem.runAsync, while history, purchased-count and bonus lookups are
 * plain SakashoRequest calls answered through a CookedResponseDelegate.
 */
package unnamed;

import jp.dena.sakasho.core.SakashoSystem;
import jp.dena.sakasho.core.delegate.CookedResponseDelegate;
import jp.dena.sakasho.core.network.SakashoRequest;

public class GooglePaymentApi {

    private static final String TAG = "di";
    /**
     * Shared holder; null until first needed and again after disconnect().
     */
    private static BillingClientHolder billingClient;

    /**
     * Creates the holder on first call and returns that same instance until disconnect() clears
     * the field.
     */
    private static BillingClientHolder getBillingClient() {
        if (billingClient == null) {
            billingClient = new BillingClientHolder(SakashoSystem.getActivity());
        }
        return billingClient;
    }

    /**
     * @param sku 対象の SKU
     * @param responseCallback
     */
    public static void execute(final String sku, final ResponseCallback responseCallback) {
        // Each call gets its own PurchaseRecoveryHandler bound to the shared client, the caller's
        // callback and the Google payment endpoint; the launch is handed to SakashoSystem.runAsync
        // together with the SKU.
        PurchaseRecoveryHandler executor = new PurchaseRecoveryHandler(getBillingClient(), responseCallback, "/v1/platform_payment/google");
        SakashoSystem.isDebugLogEnabled();
        new StringBuilder("execute() this: ").append(executor);
        SakashoSystem.runAsync(new PurchaseLaunchTask(executor, sku));
    }

    /**
     * @param sku 購入する SKU
     * @param responseCallback
     */
    public static void executePurchase(final String sku, final ResponseCallback responseCallback) {
        PurchaseRecoveryHandler executor = new PurchaseRecoveryHandler(getBillingClient(), responseCallback, "/v1/platform_payment/google");
        SakashoSystem.isDebugLogEnabled();
        new StringBuilder("executePurchase() sku: ").append(sku).append(", this: ").append(executor);
        SakashoSystem.runAsync(new PurchaseLaunchTask(executor, sku));
    }

    /**
     * @param responseCallback
     */
    public static void queryPurchases(ResponseCallback responseCallback) {
        // Unlike the other payment entry points, this runs no PurchaseLaunchTask: recover() hands
        // its own RecoverTask to runAsync.
        new PurchaseRecoveryHandler(GooglePaymentApi.getBillingClient(), responseCallback, "/v1/platform_payment/google").recover();
    }

    /**
     * @param responseCallback
     */
    public static void fetchPendingOrders(ResponseCallback responseCallback) {
        // Delegates straight to the subscription continuation bonus request, so both methods send
        // the same request.
        fetchSubscriptionContinuationBonus(responseCallback);
    }

    public static void disconnect() {
        if (billingClient != null) {
            // The connection is ended only if the client reports ready; either way the client and
            // holder are cleared so getBillingClient() rebuilds them.
            BillingClientHolder holder = billingClient;
            if (holder.client.isReady()) {
                holder.client.endConnection();
                SakashoSystem.isDebugLogEnabled();
            }
            holder.client = null;
            billingClient = null;
        }
    }

    /**
     * Fetch player payment histories.
     *
     * @param year The target year.
     * @param month The target month.
     */
    public static void fetchPaymentHistory(int year, int month, ResponseCallback responseCallback) {
        // Year and month are appended as plain decimal ints, so month 4 gives month=4 rather than
        // month=04.
        String path = "/v1/platform_payment/payment_histories?year=" + year + "&month=" + month;
        SakashoRequest request = new SakashoRequest();
        request.path = path;
        request.method = 0;
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * Fetch purchased count for the given sku
     *
     * @param sku sku
     */
    public static void fetchPurchasedCount(String sku, ResponseCallback responseCallback) {
        try {
            // An SKU rejected by InputValidator ends the call with INVALID_PARAMETER and no
            // request.
            InputValidator.validate(sku);
        } catch (IllegalArgumentException e) {
            ApiErrors.notifyError(responseCallback, ErrorCode.INVALID_PARAMETER, null);
            return;
        }

        // The SKU is passed through PathEncoder before becoming a single path segment.
        String skuSegment = "/" + PathEncoder.encode(sku);
        String path = "/v1/platform_payment/purchased_count" + skuSegment;
        SakashoRequest request = new SakashoRequest();
        request.path = path;
        request.method = 0;
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * サブスクリプション継続ボーナスの獲得
     *
     * @param responseCallback
     */
    public static void fetchSubscriptionContinuationBonus(ResponseCallback responseCallback) {
        String path = "/v1/platform_payment/google/subscription_continuation_bonus";
        SakashoRequest request = new SakashoRequest();
        request.path = path;
        request.method = 1;
        request.send(new CookedResponseDelegate(responseCallback));
    }

}
