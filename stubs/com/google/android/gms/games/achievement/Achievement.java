/*
 * Stand-in for Google Play Games services (play-services-games), which cannot be had here. Members
 * called by the project only.
 */
package com.google.android.gms.games.achievement;

/**
 * An entry of an AchievementBuffer is valid until the buffer is released; freeze() gives a copy
 * that outlives it.
 */
public class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String achievementId;
    private final boolean unlocked;
    private final AchievementBuffer buffer;

    Achievement(String achievementId, boolean unlocked, AchievementBuffer buffer) {
        this.achievementId = achievementId;
        this.unlocked = unlocked;
        this.buffer = buffer;
    }

    private void checkValid() {
        if (buffer != null && buffer.released) {
            throw new IllegalStateException("The achievement buffer was released.");
        }
    }

    public String getAchievementId() {
        checkValid();
        return achievementId;
    }

    public int getState() {
        checkValid();
        return unlocked ? STATE_UNLOCKED : STATE_REVEALED;
    }

    public Achievement freeze() {
        checkValid();
        return new Achievement(achievementId, unlocked, null);
    }
}
