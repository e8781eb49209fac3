/*
 * Drives GooglePaymentApi end to end on the OnDevice app, with the store set up through static
 * BillingClient calls and the game server answering by request text. Each test waits for both its
 * callback and the end of the purchase flow, then checks the recorded event lines, the requests
 * the server saw and which SKUs the store still owns. The cases cover canceled, paid, refused and
 * subscription purchases, the recovery of owned purchases, and building a new connection after
 * disconnect.
 */
package jp.co.telrarel.duelmastersplays_native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import unnamed.GooglePaymentApi;
import unnamed.PurchaseRecoveryHandler;

public class GooglePaymentApiTest extends OnDevice {
    /**
     * Server answers match by substring, so this key answers any POST to the inventories path,
     * whatever its body.
     */
    private static final String INVENTORIES = "POST /v1/platform_payment/google/inventories";
    private static final String TIER = "GET /v1/platform_payment/google/subscription_tier?sku_to_buy=sub_gold";

    private void awaitPurchaseEnd(int eventCount) throws InterruptedException {
        // Both conditions are needed: the event can arrive while the recovery handler still
        // exists, and a purchase started in that window is refused with ALREADY_RUNNING.
        runUntil(() -> events.size() >= eventCount && PurchaseRecoveryHandler.getInstance() == null);
    }

    private static void own(String sku, String type, String token) throws Exception {
        // The receipt JSON holds only productId and purchaseToken, and the signature is the fixed
        // text "sig".
        BillingClient.addOwnedPurchase(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}", "sig"), type);
    }

    private JSONObject successBody(int index) throws Exception {
        String event = events.get(index);
        // A success line has the form "success 200 <body>", so the body is parsed from just after
        // that prefix.
        assertTrue(event, event.startsWith("success 200 "));
        return new JSONObject(event.substring("success 200 ".length()));
    }

    @Test
    public void unpaidPurchaseIsCanceledAndFreesTheSlot() throws Exception {
        addProduct("gem_100", BillingClient.SkuType.INAPP);
        GooglePaymentApi.executePurchase("gem_100", this);
        awaitPurchaseEnd(1);
        // Because the store never marks the purchase paid, the flow ends in USER_CANCELED with
        // status 0, and the purchasing activity is finishing.
        assertEquals("error 0 USER_CANCELED", events.get(0));
        assertTrue(purchasing.isFinishing());
        events.clear();
        // A second purchase of the same SKU starts without ALREADY_RUNNING, which shows the first
        // flow freed its slot; no server request is made because nothing was paid.
        GooglePaymentApi.execute("gem_100", this);
        awaitPurchaseEnd(1);
        assertEquals("error 0 USER_CANCELED", events.get(0));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void paidPurchaseIsGrantedAndConsumed() throws Exception {
        addProduct("gem_100", BillingClient.SkuType.INAPP);
        BillingClient.setPaid(true);
        server.answer(INVENTORIES, 200, "{\"inventories\":[{\"item\":\"gem\",\"count\":100}]}");
        GooglePaymentApi.executePurchase("gem_100", this);
        awaitPurchaseEnd(1);
        JSONObject result = successBody(0);
        assertFalse(result.getBoolean("exist_uncompleted_transactions"));
        assertEquals(100, result.getJSONArray("inventories").getJSONObject(0).getInt("count"));
        // A recorded request is "METHOD URI BODY", so cutting off the method and URI leaves the
        // space and the JSON body, and JSONObject skips the leading space.
        JSONObject sent = new JSONObject(server.requests.get(0).substring(INVENTORIES.length()));
        assertEquals("gem_100", new JSONObject(sent.getString("receipt")).getString("productId"));
        assertFalse(sent.getString("signature").isEmpty());
        // 1990000 micros and JPY come from the SkuDetails that addProduct builds for every
        // product.
        assertEquals(1990000, sent.getLong("price_amount_micros"));
        assertEquals("JPY", sent.getString("price_currency_code"));
        // The granted purchase is consumed, so the store no longer owns it.
        assertFalse(BillingClient.owns("gem_100"));
    }

    @Test
    public void unknownSkuAndSecondPurchaseAreRefused() throws Exception {
        GooglePaymentApi.executePurchase("no_such_gem", this);
        awaitPurchaseEnd(1);
        assertEquals("error 0 UNKNOWN_ERROR Target sku product not found", events.get(0));
        events.clear();
        addProduct("gem_100", BillingClient.SkuType.INAPP);
        GooglePaymentApi.executePurchase("gem_100", this);
        // This polls until the first flow is running, so that the next call lands inside it. That
        // call is refused with ALREADY_RUNNING, and the first flow still ends in USER_CANCELED
        // because it is unpaid.
        while (PurchaseRecoveryHandler.getInstance() == null) {
            Thread.sleep(5);
        }
        GooglePaymentApi.executePurchase("gem_100", this);
        awaitPurchaseEnd(2);
        assertEquals(List.of("error 0 ALREADY_RUNNING", "error 0 USER_CANCELED"), events.subList(0, 2));
    }

    @Test
    public void subscriptionLaunchesInServerTierMode() throws Exception {
        addProduct("sub_gold", BillingClient.SkuType.SUBS);
        own("sub_silver", BillingClient.SkuType.SUBS, "t-sub_silver");
        BillingClient.setPaid(true);
        // The answer names replace mode with current_sku sub_silver, so the launch passes
        // sub_silver as the old SKU. The store then owns sub_gold and no longer owns sub_silver.
        server.answer(TIER, 200, "{\"subscription_tier\":{\"purchase_mode\":\"replace_subscription\",\"current_sku\":\"sub_silver\"}}");
        GooglePaymentApi.executePurchase("sub_gold", this);
        awaitPurchaseEnd(1);
        assertFalse(successBody(0).getBoolean("exist_uncompleted_transactions"));
        // The tier lookup is the first request made, before any inventory grant.
        assertEquals(TIER, server.requests.get(0));
        assertTrue(BillingClient.owns("sub_gold"));
        assertFalse(BillingClient.owns("sub_silver"));
        events.clear();
        // answer() replaces the earlier entry for the same key, so this lookup now fails with 500,
        // and the purchase reports TIER_FETCH_FAILED as the second event line after the clear.
        server.answer(TIER, 500, "{\"error_code\":\"INTERNAL_ERROR\"}");
        GooglePaymentApi.executePurchase("sub_gold", this);
        awaitPurchaseEnd(2);
        assertEquals("error 0 TIER_FETCH_FAILED Failed to retrieve subscription tier information", events.get(1));
    }

    @Test
    public void recoveryWithNothingOwned() throws Exception {
        GooglePaymentApi.queryPurchases(this);
        awaitEvents(1);
        // With nothing owned, recovery answers with an empty list and the flag false.
        assertEquals("success 200 {\"recovered_inventories\":[],\"exist_uncompleted_transactions\":false}", events.get(0));
    }

    @Test
    public void recoveryGrantsConsumesAndMergesBalances() throws Exception {
        // Five in-app purchases are owned, each with token t-<sku>. Each server answer matches on
        // the SKU text in the request body.
        for (String sku : new String[] {"gem_a", "gem_b", "gem_acked", "gem_v1", "gem_failing"}) {
            addProduct(sku, BillingClient.SkuType.INAPP);
            own(sku, BillingClient.SkuType.INAPP, "t-" + sku);
        }
        String granted = "{\"already_given_inventory\":false,\"inventories\":[],\"balances\":[{\"client_virtual_currency_id\":\"gold\",\"amount\":";
        server.answer("gem_a", 200, granted + "10}]}");
        server.answer("gem_b", 200, granted + "20}]}");
        // The outcomes by SKU: gem_a and gem_b are granted, and gem_acked's 409
        // ALREADY_ACKNOWLEDGED still gets it consumed. gem_v1 (404) and gem_failing (500) stay
        // owned and set exist_uncompleted_transactions.
        server.answer("gem_acked", 409, "{\"error_code\":\"ALREADY_ACKNOWLEDGED\"}");
        server.answer("gem_v1", 404, "{\"error_code\":\"RESOURCE_NOT_FOUND\"}");
        server.answer("gem_failing", 500, "{\"error_code\":\"INTERNAL_ERROR\"}");
        GooglePaymentApi.queryPurchases(this);
        awaitEvents(1);
        JSONObject result = successBody(0);
        // Only gem_a and gem_b were granted, so two inventories are recovered.
        assertEquals(2, result.getJSONArray("recovered_inventories").length());
        // The gold amounts 10 and 20 come back as a single balances entry.
        assertEquals(1, result.getJSONArray("balances").length());
        assertTrue(result.getBoolean("exist_uncompleted_transactions"));
        assertEquals(List.of(false, false, false, true, true),
                List.of(BillingClient.owns("gem_a"), BillingClient.owns("gem_b"), BillingClient.owns("gem_acked"),
                        BillingClient.owns("gem_v1"), BillingClient.owns("gem_failing")));
    }

    @Test
    public void consumeOfPurchaseNoLongerOwnedCountsAsConsumed() throws Exception {
        for (String sku : new String[] {"gem_a", "gem_b"}) {
            addProduct(sku, BillingClient.SkuType.INAPP);
            // Both purchases share one token, so once the first is consumed the second's token is
            // no longer owned. That consume still counts as done, so the flag stays false.
            own(sku, BillingClient.SkuType.INAPP, "shared-token");
        }
        // An answer saying the inventory was already given still lets both purchases complete.
        server.answer(INVENTORIES, 200, "{\"already_given_inventory\":true,\"inventories\":[],\"balances\":[]}");
        GooglePaymentApi.queryPurchases(this);
        awaitEvents(1);
        assertFalse(successBody(0).getBoolean("exist_uncompleted_transactions"));
    }

    @Test
    public void disconnectEndsConnectionAndNextCallBuildsNewClient() throws Exception {
        GooglePaymentApi.queryPurchases(this);
        awaitEvents(1);
        GooglePaymentApi.disconnect();
        // A second disconnect with no connection left is allowed. The next query then builds a new
        // client and answers exactly as the first query did.
        GooglePaymentApi.disconnect();
        GooglePaymentApi.queryPurchases(this);
        awaitEvents(2);
        assertEquals(events.get(0), events.get(1));
    }
}
