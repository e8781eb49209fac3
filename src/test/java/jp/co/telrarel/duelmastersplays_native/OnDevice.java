/*
 * Sets up a fresh app for each test and records every callback it gives as one text line in
 * events, which the tests compare. startApp clears the manager singleton, the payment connection,
 * the store, achievements and sign-in, then starts a Server and points sakasho.baseUrl at it.
 * After that it launches PlaysUnityPlayerActivity and registers itself as the manager's interface.
 * Tests drive the work by running the main looper through idle, runUntil or awaitEvents. runUntil
 * also builds the purchasing activity whenever the app starts one, since Robolectric only records
 * started intents.
 */
package jp.co.telrarel.duelmastersplays_native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;
import jp.co.telrarel.duelmastersplays_native.androidjavaproxy.IFGPGSAndroidJavaProxy;
import jp.co.telrarel.duelmastersplays_native.define.DefineCommon;
import jp.co.telrarel.duelmastersplays_native.define.DefineIntentResultCode;
import jp.co.telrarel.duelmastersplays_native.google.GooglePlayGameServiceManager;
import jp.dena.sakasho.app.SakashoIabPurchasingActivityV2;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unnamed.ByteUtils;
import unnamed.GooglePaymentApi;
import unnamed.Header;
import unnamed.ResponseCallback;

/**
 * Plays Unity and the device for the tests: a fresh app process with PlaysUnityPlayerActivity
 * launched, a game server on a loopback port, and every callback recorded as a line in events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OnDevice implements IFGPGSAndroidJavaProxy, ResponseCallback {
    /**
     * Callbacks may be added on a thread other than the test's while the test polls the list, so a
     * copy-on-write list lets both sides read and append without locking.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * players and achievements hold the last list delivered, and achievements is shared by both
     * achievement callbacks.
     */
    protected List<Player> players;
    protected List<Achievement> achievements;
    protected PlaysUnityPlayerActivity activity;
    /**
     * This is set by runUntil when the app starts SakashoIabPurchasingActivityV2.
     */
    protected Activity purchasing;
    protected GooglePlayGameServiceManager manager;
    protected Server server;

    /** The game server, with answers by a text that the request "METHOD URI BODY" contains. */
    protected static class Server extends GameServer {
        public final List<String> requests = new CopyOnWriteArrayList<>();
        /**
         * When several keys match the same request, the map's iteration order decides which answer
         * is used, so keys meant for one request should not overlap.
         */
        private final Map<String, String> answers = new ConcurrentHashMap<>();

        Server() throws IOException {
        }

        public void answer(String match, int status, String body) {
            // The entry is stored as "status body": answer(TIER, 500, "{...}") keeps "500 {...}",
            // and splitting at the first space below leaves any spaces in the body intact.
            answers.put(match, status + " " + body);
        }

        @Override
        protected void handle(HttpExchange exchange, String method, String uri, String body) throws IOException {
            // trim drops the trailing space when the body is empty, which is why a GET is recorded
            // exactly as TIER.
            String request = (method + " " + uri + " " + body).trim();
            // Every request is recorded, whether it is answered here or not.
            requests.add(request);
            for (Map.Entry<String, String> answer : answers.entrySet()) {
                if (request.contains(answer.getKey())) {
                    String[] statusAndBody = answer.getValue().split(" ", 2);
                    respond(exchange, Integer.parseInt(statusAndBody[0]), statusAndBody[1]);
                    return;
                }
            }
            // A request with no matching key is handled by GameServer itself.
            super.handle(exchange, method, uri, body);
        }
    }

    @Before
    public void startApp() throws Exception {
        // Clearing _instance by reflection makes getInstance build a new manager, so no sign-in or
        // interface carries over from the previous test.
        Field instance = GooglePlayGameServiceManager.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GooglePaymentApi.disconnect();
        BillingClient.resetStore();
        Games.setAchievements();
        GoogleSignIn.getClient(null, null).revokeAccess();
        server = new Server();
        // This is set before the activity starts, so that any read of sakasho.baseUrl from then on
        // gets this test's server.
        System.setProperty("sakasho.baseUrl", server.baseUrl());
        activity = Robolectric.buildActivity(PlaysUnityPlayerActivity.class).setup().get();
        manager = GooglePlayGameServiceManager.getInstance();
        // The manager's callbacks from now on arrive in the IFGPGSAndroidJavaProxy methods below.
        manager.setInterface(this);
    }

    @After
    public void stopServer() {
        // Each test creates its own Server in startApp, so each is stopped here.
        server.stop();
    }

    protected void installPlayGames() {
        // Play Games is made present as its package with a launcher activity named Main.
        ComponentName main = new ComponentName(DefineCommon.GOOGLE_PLAY_GAME_SERVICE_APP_PACKAGE_NAME, "Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    protected void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        // Only the package name is set for Play services.
        playServices.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(playServices);
    }

    /** The sign-in screen, as the host shows it, answers with the account the user picked. */
    protected void answerSignInScreen(String pickedAccount) {
        idle();
        // This fails unless the app has started the sign-in screen with the sign-in request code,
        // which it takes off the started-activity queue.
        assertEquals(DefineIntentResultCode.RESULT_CODE_GOOGLE_PLAY_GAME_SINGN_IN, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // A null pickedAccount returns RESULT_OK with no data, which the manager reports as a
        // failed sign-in.
        activity.onActivityResult(DefineIntentResultCode.RESULT_CODE_GOOGLE_PLAY_GAME_SINGN_IN, Activity.RESULT_OK,
                pickedAccount == null ? null : new Intent().putExtra(GoogleSignInResult.EXTRA_ACCOUNT, pickedAccount));
        idle();
    }

    /** Signs in through the sign-in screen with Play Games and Play services installed. */
    protected void signIn() {
        installPlayGames();
        installPlayServices();
        manager.interactiveAuthenticate();
        answerSignInScreen("ann@example.com");
        // The auth true line is removed, so a test's event list holds only its own calls; if
        // sign-in failed, the assertion fails here instead.
        assertEquals("auth true", events.remove(events.size() - 1));
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, and launches the purchasing activity when the app starts it, until done. */
    protected void runUntil(BooleanSupplier done) throws InterruptedException {
        // There is a 20 second limit, and the failure message lists the events recorded so far.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out; events: " + events, System.currentTimeMillis() < end);
            idle();
            // peek leaves the intent queued; only the purchasing activity is taken off the queue,
            // so a sign-in screen intent stays there for answerSignInScreen.
            Intent started = shadowOf(activity).peekNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && SakashoIabPurchasingActivityV2.class.getName().equals(started.getComponent().getClassName())) {
                purchasing = Robolectric.buildActivity(SakashoIabPurchasingActivityV2.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            }
            // The short sleep gives other threads time to deliver callbacks between passes of the
            // looper.
            Thread.sleep(5);
        }
    }

    protected void awaitEvents(int count) throws InterruptedException {
        runUntil(() -> events.size() >= count);
    }

    protected static void addProduct(String sku, String type) throws Exception {
        // Every product costs 1990000 micros in JPY, which the paid-purchase test checks in the
        // request.
        BillingClient.addProduct(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"" + type
                + "\",\"price_amount_micros\":1990000,\"price_currency_code\":\"JPY\"}"));
    }

    protected void record(String event) {
        events.add(event);
    }

    @Override
    public void OnAuthenticateInterface(boolean isSuccess) {
        record("auth " + isSuccess);
    }

    @Override
    public void OnLoadProfileInterface(List<Player> playerList) {
        players = playerList;
        // Only the list size goes into the line; the list itself is kept in players.
        record("profile " + playerList.size());
    }

    @Override
    public void OnLoadAchievementsInterface(List<Achievement> achievementList) {
        achievements = achievementList;
        record("achievements " + achievementList.size());
    }

    @Override
    public void OnLoadAchievementDescriptionsInterface(List<Achievement> achievementList) {
        achievements = achievementList;
        record("descriptions " + achievementList.size());
    }

    @Override
    public void OnReportProgressInterface(boolean isSuccess) {
        record("progress " + isSuccess);
    }

    @Override
    public void OnNetWorkErrorInterface(String errorMessage) {
        record("network " + errorMessage);
    }

    @Override
    public void onSuccess(int status, Header[] headers, byte[] body) {
        record("success " + status + " " + ByteUtils.toText(body));
    }

    @Override
    public void onError(int status, String errorCode, byte[] body) {
        // An error line reads "error <status> <code>", with " <body>" added when there is one, for
        // example "error 0 UNKNOWN_ERROR Target sku product not found".
        record("error " + status + " " + errorCode + (body == null ? "" : " " + ByteUtils.toText(body)));
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
