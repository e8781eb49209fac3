/*
 * Turns each asynchronous Play Billing or server step into a blocking call on a worker thread.
 * Each step arms the WaitableTask wait, starts the work, waits, resets, and reads the outcome from
 * taskState and from fields that callbacks fill in before calling complete(). The static sInstance
 * slot admits one purchasing handler at a time: claimInstance takes it, and releaseInstance frees
 * it and finishes the launched activity. A purchase runs startPurchaseActivity,
 * waitForActivityLaunch, launchPurchaseFlow (subscriptions first fetch their tier from the
 * server), giveItemsToInventory and consumeInAppPurchase. recover() instead runs RecoverTask,
 * which grants and consumes owned purchases and merges the server replies with
 * buildRecoveryResponse.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.dena.sakasho.app.SakashoIabPurchasingActivityV2;
import jp.dena.sakasho.core.SakashoSystem;
import jp.dena.sakasho.core.delegate.CookedResponseDelegate;
import jp.dena.sakasho.core.http.CookedRequestBody;
import jp.dena.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives Play Billing purchases and the recovery of unfinished purchases on a worker thread. Each
 * asynchronous step runs in the same order: start(), dispatch, awaitCompletion(), reset(), then
 * read taskState. The callbacks end each wait by calling complete() with the outcome.
 */
public class PurchaseRecoveryHandler extends WaitableTask {
	static final String TAG2 = "do";

	/**
	 * Static slot for the handler that currently owns a purchase; it is filled by claimInstance
	 * and cleared by releaseInstance only by its holder.
	 */
	static PurchaseRecoveryHandler sInstance;
	/**
	 * Returns false and leaves the slot unchanged whenever it is occupied, even by this same
	 * handler.
	 */
	public static boolean claimInstance(PurchaseRecoveryHandler handler) {
		if (sInstance != null) {
			return false;
		}
		sInstance = handler;
		return true;
	}

	public static PurchaseRecoveryHandler getInstance() {
		return sInstance;
	}

	private String baseUrl;
	/**
	 * Derived once in the constructor as baseUrl plus "/inventories", for example "base" gives
	 * "base/inventories".
	 */
	String inventoriesUrl;
	/**
	 * Set by a server request's onSuccess and cleared to null before each request, so after a
	 * successful wait it holds that request's reply.
	 */
	Response response;
	/**
	 * Error code built from a failed server reply; it is cleared before each request and carried
	 * into SakashoErrorException.
	 */
	String errorCode;
	/**
	 * Filled from outside this class; startPurchaseActivity returns it and ActivityLaunchWaiter
	 * polls it for a non-null value.
	 */
	public Activity purchasingActivity;
	BillingClientHolder iabHelper;
	BillingHelper billingHelper;
	/**
	 * Written by the purchase listener; launchPurchaseFlow reads them after its wait ends.
	 */
	private List<Purchase> purchases;
	private BillingResult billingResult;
	ResponseCallback callback;
    /**
     * Set by PurchaseLaunchTask and finished and cleared by releaseInstance.
     */
    Activity launchedActivity;

	/**
	 * BillingHelper gets the same holder and callback, so the errors it reports reach the same app
	 * callback.
	 */
	public PurchaseRecoveryHandler(BillingClientHolder iabHelper, ResponseCallback callback, String baseUrl) {
		billingHelper = new BillingHelper(iabHelper, callback);
		this.iabHelper = iabHelper;
		this.callback = callback;
		this.baseUrl = baseUrl;
		this.inventoriesUrl = baseUrl + "/inventories";
	}

    /**
     * Hands RecoverTask to SakashoSystem.runAsync and then waits on this handler's task state
     * before resetting it; the outcome reaches callback from RecoverTask rather than through a
     * return value.
     */
    public final void recover()
    {
        SakashoSystem.isDebugLogEnabled();
        final StringBuilder builder = new StringBuilder();
        builder.append("executeRecover() this: ");
        builder.append(this);
        SakashoSystem.runAsync(new RecoverTask());
        awaitCompletion();
        reset();
        return;
    }

    /**
     * Throws PurchaseFlowException when the launch fails, the subscription tier cannot be fetched,
     * Play returns a non-OK result, the purchase list is null or no purchase matches the SKU.
     */
    final Purchase launchPurchaseFlow(Activity activity, SkuDetails skuDetails, BillingHelper.ItemType itemType) throws PurchaseFlowException {
        SakashoSystem.isDebugLogEnabled();

        StringBuilder builder = new StringBuilder();
        boolean launched;

        builder.append("START launchPurchaseFlow purchasingActivity: ");
        builder.append(activity);
        builder.append(", sku: ");
        builder.append(skuDetails.getSku());
        builder.append(", itemType: ");
        builder.append(itemType);

        // Arms the wait that the purchase listener's complete() ends; the SUBS branch re-arms it
        // for the tier request and again before launching.
        start();
        launched = false;
        // Any itemType other than IN_APP or SUBS leaves launched false, and the launch is reported as
        // failed below.
        if (itemType == BillingHelper.ItemType.IN_APP) {
            // Only IN_APP and SUBS launch anything; any other itemType keeps launched false and
            // fails below.
            launched = iabHelper.launchPurchase(activity, skuDetails, createPurchaseListener());
        } else if (itemType == BillingHelper.ItemType.SUBS) {
            int mode;
            String currentSku;
            try {
                String sku = skuDetails.getSku();
                start();
                response = null;
                errorCode = null;
                // Asks the server which tier applies to the SKU; the reply's subscription_tier
                // object supplies purchase_mode and current_sku.
                String url = baseUrl + "/subscription_tier?sku_to_buy=" + sku;
                SakashoRequest sakashorequest = new SakashoRequest();
                sakashorequest.path = url;
                sakashorequest.method = 0;
                sakashorequest.send(new CookedResponseDelegate(new ResponseCallback() {
                    @Override
                    public final void onSuccess(int status, Header headers[], byte body[]) {
                        response = new Response(status, headers, body);
                        complete(true);
                    }

                    @Override
                    public final void onError(int status, String code, byte body[]) {
                        SakashoSystem.isDebugLogEnabled();

                        StringBuilder builder = new StringBuilder();
                        builder.append("Sakasho request onError. errorCode: ");
                        builder.append(code);
                        builder.append(", this: ");
                        builder.append(this);

                        // Kept so the SakashoErrorException thrown after the wait can carry the
                        // server's code.
                        errorCode = ErrorFactory.create(code, body);
                        if (callback != null) {
                            callback.onError(status, code, body);
                        }
                        complete(false);
                    }

                    @Override
                    public final int getPriority() {
                        if (callback != null) {
                            return callback.getPriority();
                        } else {
                            return 0;
                        }
                    }
                }));
                awaitCompletion();
                reset();
                // This SakashoErrorException, like JSON errors or missing keys below, lands in the
                // catch(Exception) that reports TIER_FETCH_FAILED and throws
                // PurchaseFlowException.
                if (!taskState.isSucceeded())
                {
                    SakashoSystem.isDebugLogEnabled();
                    StringBuilder stringbuilder = new StringBuilder();
                    stringbuilder.append("sakashoErrorCode: ");
                    stringbuilder.append(errorCode);
                    throw new SakashoErrorException("Sakasho onError called", errorCode);
                }
                String responseBody = ByteUtils.toText(response.body);
                SakashoSystem.isDebugLogEnabled();

                StringBuilder stringbuilder4 = new StringBuilder();
                stringbuilder4.append("Response Body JSON: ");
                stringbuilder4.append(responseBody);

                JSONObject subscriptionTier = (new JSONObject(responseBody)).getJSONObject("subscription_tier");
                mode = BillingClientHolder.PurchaseMode.fromValue(JsonUtils.getString(subscriptionTier, "purchase_mode"));
                currentSku = JsonUtils.getString(subscriptionTier, "current_sku");
            }
            catch(Exception exception)
            {
                SakashoSystem.isDebugLogEnabled();
                ApiErrors.report(callback, ErrorCode.TIER_FETCH_FAILED, "Failed to retrieve subscription tier information");
                throw new PurchaseFlowException("failed in fetching subscription tier information");
            }
            // Re-arms the wait after the tier request, so the purchase listener's complete() ends
            // the wait at awaitCompletion below.
            start();
            // A mode other than NEW_SUBSCRIPTION or REPLACE_SUBSCRIPTION launches nothing.
            // launched stays false and the launch is reported as failed.
            if (mode == BillingClientHolder.PurchaseMode.NEW_SUBSCRIPTION) {
                launched = iabHelper.launchSubscriptionPurchase(activity, skuDetails, BillingClientHolder.PurchaseMode.NEW_SUBSCRIPTION, null, createPurchaseListener());
            } else if (mode == BillingClientHolder.PurchaseMode.REPLACE_SUBSCRIPTION) {
                // Replacing passes the server's current_sku as the subscription to replace; a new
                // subscription passes null.
                launched = iabHelper.launchSubscriptionPurchase(activity, skuDetails, mode, currentSku, createPurchaseListener());
            }
        }
        // The method throws here, before waiting, when nothing was launched.
        if (!launched)
        {
            ApiErrors.report(callback, ErrorCode.UNKNOWN_ERROR, "Failed to begin launching purchase flow");
            throw new PurchaseFlowException("launchPurchaseFlow Failed");
        }
        awaitCompletion();
        reset();
        SakashoSystem.isDebugLogEnabled();

        StringBuilder stringbuilder1 = new StringBuilder();
        stringbuilder1.append("END launchPurchaseFlow isLastResultSucceeded(): ");
        stringbuilder1.append(taskState.isSucceeded());

        Purchase purchase;
        // Failures map USER_CANCELED and ITEM_ALREADY_OWNED to their own codes and anything else
        // to UNKNOWN_ERROR. With no billingResult recorded, the failure is reported as a
        // cancellation.
        if (!taskState.isSucceeded())
        {
            if (billingResult != null)
            {
                SakashoSystem.isDebugLogEnabled();
                StringBuilder stringbuilder2 = new StringBuilder();
                stringbuilder2.append("iabResult: ");
                stringbuilder2.append(billingResult.getResponseCode());
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        ApiErrors.report(callback, ErrorCode.USER_CANCELED, null);
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        ApiErrors.report(callback, ErrorCode.ITEM_ALREADY_OWNED, null);
                        break;
                    default:
                        SakashoSystem.isDebugLogEnabled();
                        StringBuilder stringbuilder3 = new StringBuilder();
                        stringbuilder3.append("Unhandled response occured. ");
                        stringbuilder3.append(billingResult.getDebugMessage());
                        ApiErrors.report(callback, ErrorCode.UNKNOWN_ERROR, "unknown error occured");
                }

            } else
            {
                SakashoSystem.isDebugLogEnabled();
                ApiErrors.report(callback, ErrorCode.USER_CANCELED, null);
            }
            throw new PurchaseFlowException("onIabPurchaseFinished isFailure");
        }
        // An OK result with a null list throws without reporting to callback.
        if (purchases == null)
        {
            SakashoSystem.isDebugLogEnabled();
            throw new PurchaseFlowException("onIabPurchaseFinished isFailure");
        }
        // Scans for the purchase that matches the requested SKU. purchase is reset to null at the
        // top of each pass, so it is null after the loop only when nothing matched. With purchases
        // [A, B], target B stops on B and target C ends with purchase == null.
        Iterator<Purchase> iterator = purchases.iterator();
        do
        {
            purchase = null;
            if (!iterator.hasNext())
                break;
            purchase = iterator.next();
        } while (!purchase.getSku().equals(skuDetails.getSku()));
        if (purchase == null)
        {
            SakashoSystem.isDebugLogEnabled();
            ApiErrors.report(callback, ErrorCode.UNKNOWN_ERROR, "unknown error occured");
            throw new PurchaseFlowException("Returned purchases do not contain the target sku");
        } else
        {
            return purchase;
        }
    }

    /**
     * Stores the result and list in fields before complete(), so the waiting worker sees them once
     * awaitCompletion returns. Only response code OK counts as success, even when purchases were
     * delivered.
     */
    private BillingClientHolder.PurchaseFinishedListener createPurchaseListener() {
		return (result, purchases) -> {
			if (purchases != null) {
				SakashoSystem.isDebugLogEnabled();
				StringBuilder stringbuilder = new StringBuilder("Purchase finished, received ");
				stringbuilder.append(purchases.size());
				stringbuilder.append("purchases");
			}
			PurchaseRecoveryHandler.this.billingResult = result;
			PurchaseRecoveryHandler.this.purchases = purchases;
			PurchaseRecoveryHandler.this.complete(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
		};
 	}

    /**
     * Starts SakashoIabPurchasingActivityV2 from the current activity and waits; it returns
     * whatever purchasingActivity holds when that wait ends.
     */
    Activity startPurchaseActivity() {
        SakashoSystem.isDebugLogEnabled();
        start();
        Activity curAct = SakashoSystem.getActivity();
        curAct.startActivity(new Intent(curAct.getApplicationContext(), SakashoIabPurchasingActivityV2.class));
        awaitCompletion();
        reset();
        SakashoSystem.isDebugLogEnabled();
        return purchasingActivity;
    }

    /**
     * Runs ActivityLaunchWaiter on its own thread and returns true only when purchasingActivity
     * became non-null within 5 seconds.
     */
    boolean waitForActivityLaunch(final ResponseCallback callback) {
        SakashoSystem.isDebugLogEnabled();
        start();
        (new ActivityLaunchWaiter(callback)).start();
        awaitCompletion();
        reset();
        SakashoSystem.isDebugLogEnabled();
        return taskState.isSucceeded();
    }

    /**
     * Consumes one in-app purchase by token inside a Runnable given to SakashoSystem.b and blocks
     * for the result.
     */
    boolean consumeInAppPurchase(final Purchase purchase) {
        start();
        SakashoSystem.b(new Runnable() {
            @Override
            public final void run() {
                if (!iabHelper.consumePurchase(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                    @Override
                    public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        StringBuilder stringbuilder;
                        SakashoSystem.isDebugLogEnabled();
                        stringbuilder = new StringBuilder();
                        stringbuilder.append("Consume purchase ");
                        stringbuilder.append(purchase.getSku());
                        stringbuilder.append(", result: ");
                        stringbuilder.append(billingResult.getDebugMessage());
                        // An OK response counts as consumed. Other responses fail, except
                        // ITEM_NOT_OWNED.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            complete(true);
                        } else {
                            SakashoSystem.isDebugLogEnabled();
                            StringBuilder stringbuilder1 = new StringBuilder();
                            stringbuilder1.append(billingResult.getResponseCode());
                            stringbuilder1.append(" : ");
                            stringbuilder1.append(billingResult.getDebugMessage());
                            // ITEM_NOT_OWNED completes as success, so callers do not flag the
                            // transaction as uncompleted.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                                SakashoSystem.isDebugLogEnabled();
                                complete(true);
                                return;
                            }
                            complete(false);
                        }
                    }
                })) {
                    // consumePurchase returning false means no response will be handled, so the
                    // wait is ended here as a failure.
                    complete(false);
                }
            }
        });
        awaitCompletion();
        reset();
        return taskState.isSucceeded();
    }

    /**
     * Grants a purchase on the server and returns the parsed reply. price_amount_micros is the
     * Play price in millionths, so 1.99 is sent as 1990000.
     */
    JSONObject giveItemsToInventory(Purchase purchase, SkuDetails skuDetails, final ResponseCallback callback) throws JSONException, SakashoErrorException {
        JSONObject requestJSON = new JSONObject();
        requestJSON.put("receipt", purchase.getOriginalJson());
        requestJSON.put("signature", purchase.getSignature());
        requestJSON.put("price_amount_micros", skuDetails.getPriceAmountMicros());
        requestJSON.put("price_currency_code", skuDetails.getPriceCurrencyCode());
        start();
        response = null;
        errorCode = null;
        SakashoRequest sakashorequest = new SakashoRequest();
        sakashorequest.path = inventoriesUrl;
        sakashorequest.method = 1;
        sakashorequest.body = new CookedRequestBody(requestJSON.toString());
        sakashorequest.send(new CookedResponseDelegate(new ResponseCallback() {
            @Override
            public final void onSuccess(int status, Header headers[], byte body[])
            {
                response = new Response(status, headers, body);
                complete(true);
            }

            @Override
            public final void onError(int status, String code, byte body[]) {
                SakashoSystem.isDebugLogEnabled();
                StringBuilder stringbuilder = new StringBuilder();
                stringbuilder.append("Sakasho request onError. errorCode: ");
                stringbuilder.append(code);
                stringbuilder.append(", this: ");
                stringbuilder.append(this);

                errorCode = ErrorFactory.create(code, body);
                // RecoverTask passes null here, so during recovery server errors are only recorded
                // in errorCode and not forwarded.
                if (callback != null) {
                    callback.onError(status, code, body);
                }
                complete(false);
            }

            @Override
            public final int getPriority() {
                if (callback != null) {
                    return callback.getPriority();
                } else {
                    return 0;
                }
            }

        }));
        awaitCompletion();
        reset();
        // The SakashoErrorException carries errorCode. RecoverTask compares it with ErrorCode
        // values, while PurchaseLaunchTask relies on the error already forwarded.
        if (!taskState.isSucceeded()) {
            SakashoSystem.isDebugLogEnabled();
            StringBuilder stringbuilder1 = new StringBuilder();
            stringbuilder1.append("sakashoErrorCode: ");
            stringbuilder1.append(errorCode);
            throw new SakashoErrorException("Sakasho onError called", errorCode);
        } else {
            String responseBody = ByteUtils.toText(response.body);
            SakashoSystem.isDebugLogEnabled();
            StringBuilder stringbuilder2 = new StringBuilder();
            stringbuilder2.append("Response Body JSON: ");
            stringbuilder2.append(responseBody);
            return new JSONObject(responseBody);
        }
    }

    /**
     * Merges recovery grant replies. Each reply adds one entry with already_given_inventory and
     * inventories to recovered_inventories, in reply order. Balances are keyed by
     * client_virtual_currency_id, with the later reply winning: [gold 10] then [gold 12, gem 3]
     * leaves gold 12 and gem 3. A reply missing any of these keys throws JSONException.
     */
    JSONObject buildRecoveryResponse(ArrayList<JSONObject> responses, boolean existUncompletedTransactions) throws JSONException {
        JSONObject result = new JSONObject();
        JSONArray recoveredInventories = new JSONArray();
        Map<String, JSONObject> balances = new HashMap<>();

        for (JSONObject responseJSON : responses) {
            JSONObject recovered = new JSONObject();
            recovered.put("already_given_inventory", responseJSON.getBoolean("already_given_inventory"));
            recovered.put("inventories", responseJSON.getJSONArray("inventories"));
            recoveredInventories.put(recovered);

            JSONArray responseBalances = responseJSON.getJSONArray("balances");
            for (int j = 0; j < responseBalances.length(); j++) {
                JSONObject balance = responseBalances.getJSONObject(j);
                String currencyId = balance.getString("client_virtual_currency_id");
                if (balances.containsKey(currencyId)) {
                    SakashoSystem.isDebugLogEnabled();
                    StringBuilder stringbuilder = new StringBuilder();
                    stringbuilder.append("Same key already added. Remove data. clientVirtualCurrencyId: ");
                    stringbuilder.append(currencyId);

                    balances.remove(currencyId);
                }
                balances.put(currencyId, balance);
            }
        }

        // Built from HashMap values, so the order of balances is unspecified; the key is omitted
        // when no reply had balances.
        JSONArray balanceArray = new JSONArray(balances.values());
        if (balanceArray.length() > 0) {
            result.put("balances", balanceArray);
        }
        result.put("recovered_inventories", recoveredInventories);
        result.put("exist_uncompleted_transactions", existUncompletedTransactions);
        return result;
    }

    /**
     * Clears the single-instance slot if this handler holds it, and finishes the purchasing
     * activity, if one was recorded.
     */
    void releaseInstance() {
		if (sInstance == this) sInstance = null;
		if (launchedActivity != null) {
			launchedActivity.finish();
			launchedActivity = null;
		}
	}

    /**
     * Recovery pass. Grants every pending Play purchase on the server, consumes the in-app ones,
     * then sends one combined JSON to callback. existUncompletedTransactions becomes
     * exist_uncompleted_transactions. It is set when a grant fails with an unlisted error, when a
     * consume fails, or when a purchase's JSON cannot be built.
     */
    class RecoverTask implements Runnable {
        @Override
        public final void run() {
            SakashoSystem.isDebugLogEnabled();

            final StringBuilder builder = new StringBuilder();
            builder.append("execute start runOnWaitActionWorkerThread. this: ");
            builder.append(this);
            try {
                SakashoSystem.isDebugLogEnabled();
                // An InventoryException from connecting or from the purchase query ends the pass
                // at the outer catch, without calling callback.onSuccess.
                billingHelper.ensureConnected();
                
                ArrayList<Purchase> purchases = new ArrayList<Purchase>();
                // Fills the list in place and returns whether the query worked.
                boolean succeeded = billingHelper.clientHolder.queryPurchases(purchases);
                if (!succeeded) {
                    SakashoSystem.isDebugLogEnabled();

                    ApiErrors.report(billingHelper.callback, ErrorCode.UNKNOWN_ERROR, null);
                    throw new InventoryException("Failed getting inventory from Google.");
                }
                SakashoSystem.isDebugLogEnabled();
                StringBuilder unusedString = new StringBuilder();
                unusedString.append("END getIabInventory() isSuccess: ");
                unusedString.append(succeeded);
                // Indexes the purchases by SKU; the loop below walks its SKUs and looks each
                // purchase up in purchasesBySku.
                PurchaseIndex purchaseObject = new PurchaseIndex(purchases);
                SakashoSystem.isDebugLogEnabled();

                StringBuilder builder1 = new StringBuilder();
                builder1.append("inventory: ");
                builder1.append(purchaseObject);

                Map<String, SkuDetails> skuDetails = null;
                try {
                    skuDetails = billingHelper.querySkuDetails(purchaseObject.getSkus());
                } catch (InventoryException inventoryException) {
                    SakashoSystem.isDebugLogEnabled();

                    StringBuilder builder2 = new StringBuilder();
                    builder2.append("e: ");
                    builder2.append(inventoryException);
                    // A SkuDetails query failure ends recovery; BillingHelper has already reported it.
                    return;
                }
                boolean existUncompletedTransactions = false;
                ArrayList<JSONObject> responses = new ArrayList<>();
                // Each SKU is handled on its own: a skip or a failure moves on to the next SKU,
                // except for the purchase-state check, which ends the whole pass.
                for (String sku : purchaseObject.getSkus()) {
                    try {
                        Purchase purchase = purchaseObject.purchasesBySku.get(sku);
                        // A purchase that is not PURCHASED reports UNKNOWN_ERROR and stops the
                        // pass, so later SKUs are not granted and no combined reply is sent.
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            SakashoSystem.isDebugLogEnabled();
                            ApiErrors.report(callback, ErrorCode.UNKNOWN_ERROR, null);
                            return;
                        }
                        SakashoSystem.isDebugLogEnabled();

                        StringBuilder builder4 = new StringBuilder();
                        builder4.append("sku: ");
                        builder4.append(sku);
                        builder4.append(", purchase: ");
                        builder4.append(purchase);
                        SkuDetails skuDetail = skuDetails.get(sku);
                        // A SKU without details is skipped and does not set
                        // existUncompletedTransactions.
                        if (skuDetail == null) {
                            SakashoSystem.isDebugLogEnabled();

                            StringBuilder builder6 = new StringBuilder();
                            builder6.append("SkuDetails not found for the sku: ");
                            builder6.append(sku);
                            continue;
                        }
                        try {
                            // A null callback keeps server errors from reaching the app; they are
                            // classified below instead.
                            JSONObject responseJSON = giveItemsToInventory(purchase, skuDetail, null);
                            responses.add(responseJSON);
                        } catch (SakashoErrorException e) {
                            // ALREADY_ACKNOWLEDGED falls through to the consume step, as a
                            // successful grant would, but adds no reply to responses.
                            if (ErrorCode.ALREADY_ACKNOWLEDGED.code.equals(e.errorCode)) {
                                SakashoSystem.isDebugLogEnabled();

                                StringBuilder builder5 = new StringBuilder();
                                builder5.append("ALREADY ACKNOWLEDGED consume ");
                                builder5.append(sku);
                            } else if (ErrorCode.RESOURCE_NOT_FOUND.code.equals(e.errorCode)) {
                                SakashoSystem.isDebugLogEnabled();
                                StringBuilder builder7 = new StringBuilder();
                                builder7.append("RESOURCE_NOT_FOUND probably payment v1 purchase. Do nothing. ");
                                builder7.append(sku);
                                continue;
                            } else {
                                SakashoSystem.isDebugLogEnabled();
                                StringBuilder builder7 = new StringBuilder();
                                builder7.append("giveItemsToInventory Failed. Sakasho return onError. e: ");
                                builder7.append(e);
                                existUncompletedTransactions = true;
                                continue;
                            }
                        }
                        // succeeded is reused for the consume outcome. Subscriptions count as
                        // completed without being consumed.
                        if (skuDetail.getType().equals(BillingClient.SkuType.INAPP)) {
                            succeeded = consumeInAppPurchase(purchase);
                        } else {
                            succeeded = true;
                        }
                        if (!succeeded) {
                            existUncompletedTransactions = true;
                        }
                    } catch (JSONException e) {
                        SakashoSystem.isDebugLogEnabled();
                        StringBuilder stringbuilder4 = new StringBuilder();
                        stringbuilder4.append("JSON Parse Error. e: ");
                        stringbuilder4.append(e);
                        stringbuilder4.append(", sku: ");
                        stringbuilder4.append(sku);
                        existUncompletedTransactions = true;
                    }
                }

                try {
                    // One combined reply is sent even when no purchase was granted; it then has an
                    // empty recovered_inventories and no balances key.
                    JSONObject jsonobject = buildRecoveryResponse(responses, existUncompletedTransactions);
                    String s = jsonobject.toString();
                    SakashoSystem.isDebugLogEnabled();

                    StringBuilder stringbuilder8 = new StringBuilder();
                    stringbuilder8.append("Updated Response Body JSON: ");
                    stringbuilder8.append(s);
                    callback.onSuccess(200, new Header[0], ByteUtils.toBytes(s));
                    return;
                } catch (JSONException e) {
                    SakashoSystem.isDebugLogEnabled();
                    StringBuilder stringbuilder9 = new StringBuilder();
                    stringbuilder9.append("JSON Parse Error. e: ");
                    stringbuilder9.append(e);
                    ApiErrors.report(callback, ErrorCode.INTERNAL_ERROR, null);
                    return;
                }

            } catch (InventoryException e) {
                SakashoSystem.isDebugLogEnabled();

                StringBuilder builder2 = new StringBuilder();
                builder2.append("Getting inventory failed. getInventoryEx: ");
                builder2.append(e);
                return;
            }
        }

        RecoverTask() {
        }
    }

    /**
     * Polls purchasingActivity every 100 ms for up to 5000 ms; an interrupted sleep just continues
     * the loop. An activity that appears after 320 ms is seen at the check near 400 ms.
     */
    class ActivityLaunchWaiter extends Thread {
        final ResponseCallback callback;

        ActivityLaunchWaiter(ResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void run() {
            SakashoSystem.isDebugLogEnabled();

            // Timeoutまでアクティビティの起動を待つ
            boolean isTimeout;
            long startTime = System.currentTimeMillis();
            while (purchasingActivity == null &&
                    (System.currentTimeMillis() - startTime) < 5000) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    SakashoSystem.isDebugLogEnabled();

                    StringBuilder builder1 = new StringBuilder();
                    builder1.append("InterruptedException e: ");
                    builder1.append(e);
                }
            }
            // Re-read after the loop, so an activity set during the last sleep still counts as
            // launched.
            isTimeout = purchasingActivity == null;

            if (isTimeout) {
                SakashoSystem.isDebugLogEnabled();

                // On timeout the error report goes to LaunchTimeoutReporter through
                // SakashoSystem.a, and the wait ends as a failure.
                SakashoSystem.a(new LaunchTimeoutReporter(callback));
                complete(false);
                return;
            } else {
                SakashoSystem.isDebugLogEnabled();

                complete(true);
                return;
            }
        }
    }

    /**
     * Reports INTERNAL_ERROR with the timeout message to the callback it was given.
     */
    class LaunchTimeoutReporter implements Runnable {
        final ResponseCallback callback;

        LaunchTimeoutReporter(ResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void run() {
            ApiErrors.report(callback, ErrorCode.INTERNAL_ERROR, "Launching purchase activity timeout");
        }
    }
}
