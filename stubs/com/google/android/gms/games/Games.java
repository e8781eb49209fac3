/*
 * Stand-in for Google Play Games services (play-services-games), which cannot be had here. Members
 * called by the project only.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Games {
    /** The game's achievements, by id, with whether each is unlocked. */
    static final Map<String, Boolean> achievements = new LinkedHashMap<>();

    /** The device's side: the game's achievements, all locked. */
    public static synchronized void setAchievements(String... ids) {
        achievements.clear();
        for (String id : ids) {
            achievements.put(id, false);
        }
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(account);
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    /** The answer of a client of account: result while it has access, else SIGN_IN_REQUIRED. */
    static <T> Task<T> answer(GoogleSignInAccount account, T result) {
        if (account == null || account != GoogleSignIn.getLastSignedInAccount(null)) {
            return new Task<>(null, new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return new Task<>(result, null);
    }
}
