/*
 * Stand-in for Google Play Games services (play-services-games), which cannot be had here. Members
 * called by the project only.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

public class AchievementsClient {
    /** The status of an achievement id that the game does not have. */
    static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;

    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        synchronized (Games.class) {
            return Games.answer(account, new AnnotatedData<>(new AchievementBuffer(Games.achievements)));
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return Games.answer(account, new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    public Task<Void> unlockImmediate(String id) {
        synchronized (Games.class) {
            Task<Void> task = Games.answer(account, null);
            if (task.isSuccessful() && Games.achievements.replace(id, true) == null) {
                return new Task<>(null, new ApiException(new Status(STATUS_ACHIEVEMENT_UNKNOWN)));
            }
            return task;
        }
    }
}
