/*
 * Stand-in for Google Play Games services (play-services-games), which cannot be had here. Members
 * called by the project only.
 */
package com.google.android.gms.games;

public class Player {
    private final String displayName;

    Player(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Player freeze() {
        return new Player(displayName);
    }
}
