/*
 * Checks that each server API call builds the expected method, path and body and reports the
 * answer, against the local server that OnDevice runs. The test itself is passed as the callback,
 * and each answer is added to events as a string such as "success 200 {...}" or "error 404
 * RESOURCE_NOT_FOUND <body>". Calls with a missing argument are checked without waiting, so they
 * must report INVALID_PARAMETER before returning and send nothing; server.requests is never
 * cleared, so a sent request would show up in the later request sets.
 */
package jp.co.telrarel.duelmastersplays_native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import unnamed.ApiVersion;
import unnamed.DebugTimeApi;
import unnamed.GooglePaymentApi;
import unnamed.LeagueApi;
import unnamed.SerialCodeApi;

public class ServerApiTest extends OnDevice {
    /**
     * Status is 0 because no HTTP answer exists, and INVALID_PARAMETER is the error code.
     */
    private static final String INVALID = "error 0 INVALID_PARAMETER";

    /**
     * Compares as sets, so the order in which the answers arrive does not matter. Set.of throws on
     * a repeated expected request, so each one must be distinct. Every event must be a 200 success
     * with a JSON object body.
     */
    private void assertRequests(String... expected) throws InterruptedException {
        awaitEvents(expected.length);
        assertEquals(Set.of(expected), Set.copyOf(server.requests));
        assertTrue(events.toString(), events.stream().allMatch(event -> event.startsWith("success 200 {")));
    }

    @Test
    public void debugTimeIsUpdatedFetchedAndDeleted() throws Exception {
        DebugTimeApi.updateDebugTime(3600, this);
        DebugTimeApi.fetchDebugTime(this);
        DebugTimeApi.deleteDebugTime(this);
        assertRequests("PUT /v1/player_debug_time {\"adjust_sec\":3600}", "GET /v1/player_debug_time", "DELETE /v1/player_debug_time");
    }

    @Test
    public void leagueCallsNeedEveryId() throws Exception {
        LeagueApi.fetchGroupPlayers("L1", "", this);
        LeagueApi.fetchPlayerGroup(null, this);
        LeagueApi.fetchGradePlayers("", this);
        assertEquals(List.of(INVALID, INVALID, INVALID), events);
        events.clear();
        LeagueApi.fetchGroupPlayers("L1", "G2", this);
        LeagueApi.fetchPlayerGroup("L1", this);
        LeagueApi.fetchGradePlayers("L1", this);
        assertRequests("POST /v1/yami/leagues/L1/grades/G2/groups/players/@me", "GET /v1/yami/leagues/L1/grades/players/@me/group",
                "GET /v1/yami/leagues/L1/grades/groups/players/@me");
    }

    @Test
    public void serialCodeIsOneEncodedSegment() throws Exception {
        SerialCodeApi.fetchSerialCode("", this);
        assertEquals(List.of(INVALID), events);
        events.clear();
        SerialCodeApi.fetchSerialCode("AB C/1", this);
        // The space becomes %20, not +, and the slash becomes %2F, so the code stays one path
        // segment.
        assertRequests("POST /v1/serial_codes/AB%20C%2F1");
    }

    @Test
    public void paymentHistoryOfMonth() throws Exception {
        GooglePaymentApi.fetchPaymentHistory(2026, 3, this);
        assertRequests("GET /v1/platform_payment/payment_histories?year=2026&month=3");
    }

    @Test
    public void purchasedCountOfEncodedSku() throws Exception {
        GooglePaymentApi.fetchPurchasedCount(null, this);
        assertEquals(List.of(INVALID), events);
        events.clear();
        GooglePaymentApi.fetchPurchasedCount("gem pack/1", this);
        assertRequests("GET /v1/platform_payment/purchased_count/gem%20pack%2F1");
    }

    @Test
    public void subscriptionBonusAndPendingOrders() throws Exception {
        GooglePaymentApi.fetchSubscriptionContinuationBonus(this);
        awaitEvents(1);
        GooglePaymentApi.fetchPendingOrders(this);
        awaitEvents(2);
        // This is a list, not a set: the wait after each call fixes the order, and both calls are
        // expected to post to the continuation bonus path.
        assertEquals(List.of("POST /v1/platform_payment/google/subscription_continuation_bonus",
                "POST /v1/platform_payment/google/subscription_continuation_bonus"), server.requests);
    }

    @Test
    public void errorAnswersAndFailedConnectionsReachOnError() throws Exception {
        String body = "{\"error_code\":\"RESOURCE_NOT_FOUND\"}";
        server.answer("GET /v1/player_debug_time", 404, body);
        DebugTimeApi.fetchDebugTime(this);
        awaitEvents(1);
        assertEquals("error 404 RESOURCE_NOT_FOUND " + body, events.get(0));
        server.stop();
        DebugTimeApi.fetchDebugTime(this);
        awaitEvents(2);
        // With the server stopped there is no answer or error body, so the status is 0, the code
        // is null and the text starts with the exception.
        assertTrue(events.get(1), events.get(1).startsWith("error 0 null java.net.ConnectException"));
    }

    @Test
    public void apiVersionFromCode() {
        assertEquals(List.of(ApiVersion.Mixed, ApiVersion.V1, ApiVersion.V2),
                List.of(ApiVersion.fromCode(0), ApiVersion.fromCode(1), ApiVersion.fromCode(2)));
        // A code outside 0 to 2 gives null rather than throwing.
        assertNull(ApiVersion.fromCode(3));
    }
}
