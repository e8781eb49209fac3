/*
 * Runs every manager and payment job once, in order, against the app that OnDevice sets up, and
 * prints each callback line as it arrives so the run reads as a transcript. Play Games, Play
 * services, one achievement and one in-app product are put in place first, so that sign-in and the
 * store have something to answer. Each job goes through call, which waits for a new event and for
 * any purchase flow to end before the next job starts.
 */
package jp.co.telrarel.duelmastersplays_native;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.games.Games;

import org.junit.Test;
import unnamed.DebugTimeApi;
import unnamed.GooglePaymentApi;
import unnamed.LeagueApi;
import unnamed.PurchaseRecoveryHandler;
import unnamed.SerialCodeApi;

/**
 * The start: plays Unity on the device that OnDevice sets up (PlaysUnityPlayerActivity launched,
 * the game-server stand-in on a loopback port as sakasho.baseUrl), calls each job once and prints
 * what the callbacks receive. Run it with: mvn -q test -Dtest=Example
 */
public class Example extends OnDevice {

    /**
     * super.record runs first, so the events list that awaitEvents counts is the same one the
     * tests check; printing is only added on top.
     */
    @Override
    protected void record(String event) {
        super.record(event);
        System.out.println("  -> " + event);
    }

    private void call(String job, Runnable call) throws InterruptedException {
        System.out.println(job);
        // The count is taken before the job runs, so awaitEvents(before + 1) waits for at least
        // one new line; a job that answers with two callbacks is only awaited up to its first.
        int before = events.size();
        call.run();
        awaitEvents(before + 1);
        // Waiting until no recovery handler exists keeps one purchase flow from overlapping the
        // next job; GooglePaymentApiTest shows a purchase started during a running one is refused
        // with ALREADY_RUNNING.
        runUntil(() -> PurchaseRecoveryHandler.getInstance() == null);
        idle();
    }

    @Test
    public void run() throws Exception {
        installPlayGames();
        installPlayServices();
        Games.setAchievements("first_win");
        addProduct("gem_100", BillingClient.SkuType.INAPP);

        call("authenticate (no access given yet)", manager::authenticate);
        // This job is not run through call, because its callback only comes once
        // answerSignInScreen has returned the picked account.
        System.out.println("interactiveAuthenticate, the user picks ann@example.com");
        manager.interactiveAuthenticate();
        answerSignInScreen("ann@example.com");
        call("loadProfile", manager::loadProfile);
        // players is filled by OnLoadProfileInterface, so it can only be read after loadProfile's
        // event has arrived.
        System.out.println("     " + players.get(0).getDisplayName());
        call("reportProgress first_win", () -> manager.reportProgress("first_win", 100));
        call("loadAchievements", manager::loadAchievements);
        call("loadAchievementDescriptions", manager::loadAchievementDescriptions);
        // Neither call answers with a callback, so idle() drains the main looper instead of
        // waiting on events.
        System.out.println("showAchievementsUI, showDefaultCompletionBanner");
        manager.showAchievementsUI();
        manager.showDefaultCompletionBanner();
        idle();

        call("updateDebugTime 3600", () -> DebugTimeApi.updateDebugTime(3600, this));
        call("fetchDebugTime", () -> DebugTimeApi.fetchDebugTime(this));
        call("deleteDebugTime", () -> DebugTimeApi.deleteDebugTime(this));
        call("fetchGroupPlayers L1 G2", () -> LeagueApi.fetchGroupPlayers("L1", "G2", this));
        call("fetchPlayerGroup L1", () -> LeagueApi.fetchPlayerGroup("L1", this));
        call("fetchGradePlayers L1", () -> LeagueApi.fetchGradePlayers("L1", this));
        call("fetchSerialCode AB C/1", () -> SerialCodeApi.fetchSerialCode("AB C/1", this));
        call("fetchPaymentHistory 2026 3", () -> GooglePaymentApi.fetchPaymentHistory(2026, 3, this));
        call("fetchPurchasedCount gem_100", () -> GooglePaymentApi.fetchPurchasedCount("gem_100", this));
        call("fetchSubscriptionContinuationBonus", () -> GooglePaymentApi.fetchSubscriptionContinuationBonus(this));
        call("fetchPendingOrders", () -> GooglePaymentApi.fetchPendingOrders(this));

        // BillingClient.setPaid(true) is never called here, so the store leaves the purchase
        // unpaid; GooglePaymentApiTest shows this ends in USER_CANCELED.
        call("executePurchase gem_100 (the store answers unpaid)", () -> GooglePaymentApi.executePurchase("gem_100", this));
        call("execute gem_100", () -> GooglePaymentApi.execute("gem_100", this));
        call("queryPurchases", () -> GooglePaymentApi.queryPurchases(this));
        System.out.println("disconnect");
        GooglePaymentApi.disconnect();
    }
}
