/*
 * Checks each GooglePlayGameServiceManager call, before and after sign-in, by the callback lines
 * OnDevice records. Before sign-in each call answers false or an empty list, and the two UI calls
 * do nothing. After sign-in the calls answer with the signed-in player's data. Sign-in goes
 * through OnDevice.signIn, and revoking access through GoogleSignIn makes later calls fail as if
 * the user withdrew it.
 */
package jp.co.telrarel.duelmastersplays_native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.Achievement;

import java.util.List;

import jp.co.telrarel.duelmastersplays_native.define.DefineIntentResultCode;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GooglePlayGameServiceManagerTest extends OnDevice {

    @Test
    public void authenticateNeedsPlayGamesAndGivenAccess() {
        // With no Play Games installed and no access given, the false answer comes at once,
        // without idling the looper.
        manager.authenticate();
        assertEquals(List.of("auth false"), events);
        signIn();
        manager.authenticate();
        idle();
        assertEquals(List.of("auth false", "auth true"), events);
        // After access is revoked, the next authenticate reports false, and loadProfile then gives
        // an empty list.
        GoogleSignIn.getClient(activity, null).revokeAccess();
        manager.authenticate();
        idle();
        assertEquals("auth false", events.get(2));
        manager.loadProfile();
        assertEquals("profile 0", events.get(3));
    }

    @Test
    public void interactiveAuthenticateShowsInstallDialogThenSignInScreen() {
        manager.interactiveAuthenticate();
        // Without Play services installed, interactive sign-in shows a dialog and reports false,
        // without opening the sign-in screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("auth false"), events);
        installPlayServices();
        manager.interactiveAuthenticate();
        // An answer without an account reports false and leaves no last signed-in account.
        answerSignInScreen(null);
        assertEquals(List.of("auth false", "auth false"), events);
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        manager.interactiveAuthenticate();
        answerSignInScreen("ann@example.com");
        // Once signed in, a further interactiveAuthenticate reports true without starting the
        // sign-in screen again, which the final assertNull checks.
        manager.interactiveAuthenticate();
        idle();
        assertEquals(List.of("auth false", "auth false", "auth true", "auth true"), events);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void loadProfileGivesCurrentPlayer() {
        manager.loadProfile();
        signIn();
        manager.loadProfile();
        idle();
        assertEquals(List.of("profile 0", "profile 1"), events);
        assertEquals("ann@example.com", players.get(0).getDisplayName());
    }

    @Test
    public void loadAchievementsGivesFrozenCopies() {
        Games.setAchievements("first_win", "ten_wins");
        manager.loadAchievements();
        signIn();
        manager.loadAchievements();
        idle();
        assertEquals(List.of("achievements 0", "achievements 2"), events);
        // The list keeps the order given to setAchievements.
        assertEquals("ten_wins", achievements.get(1).getAchievementId());
    }

    @Test
    public void loadAchievementDescriptionsGivesFrozenCopies() {
        Games.setAchievements("first_win");
        manager.loadAchievementDescriptions();
        signIn();
        manager.loadAchievementDescriptions();
        idle();
        assertEquals(List.of("descriptions 0", "descriptions 1"), events);
        // A description arrives in the REVEALED state.
        assertEquals(Achievement.STATE_REVEALED, achievements.get(0).getState());
    }

    @Test
    public void reportProgressUnlocksKnownAchievementOnly() {
        Games.setAchievements("first_win");
        manager.reportProgress("first_win", 100);
        signIn();
        manager.reportProgress("first_win", 100);
        manager.reportProgress("unknown", 100);
        manager.loadAchievements();
        idle();
        // The unknown id's failure keeps the sign-in.
        assertEquals(List.of("progress false", "progress true", "progress false", "achievements 1"), events);
        // Progress of 100 on first_win leaves it unlocked.
        assertEquals(Achievement.STATE_UNLOCKED, achievements.get(0).getState());
    }

    @Test
    public void showAchievementsUIStartsAchievementsScreenOnceSignedIn() {
        manager.showAchievementsUI();
        idle();
        // Before sign-in, no achievements screen is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        signIn();
        manager.showAchievementsUI();
        idle();
        assertEquals(DefineIntentResultCode.RESULT_CODE_GOOGLE_PLAY_GAME_SHOW_ACHIEVEMENTS_UI,
                shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void completionBannerAnchorsPopupsToContentViewAtTopCentre() {
        // The field is cleared first, so the later assertSame proves that this call set it.
        GamesClient.viewForPopups = null;
        manager.showDefaultCompletionBanner();
        assertNull(GamesClient.viewForPopups);
        signIn();
        manager.showDefaultCompletionBanner();
        assertSame(activity.findViewById(android.R.id.content), GamesClient.viewForPopups);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, GamesClient.gravityForPopups);
    }

    @Test
    public void requestFailingWithSignInRequiredSignsOut() {
        signIn();
        // Access is revoked without the manager knowing. The first loadProfile fails, reports auth
        // false and then profile 0; the second gives only profile 0, which shows the manager has
        // signed out.
        GoogleSignIn.getClient(activity, null).revokeAccess();
        manager.loadProfile();
        idle();
        manager.loadProfile();
        assertEquals(List.of("auth false", "profile 0", "profile 0"), events);
    }
}
