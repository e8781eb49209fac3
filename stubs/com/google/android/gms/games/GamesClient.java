/*
 * Stand-in for Google Play Games services (play-services-games), which cannot be had here. Members
 * called by the project only.
 */
package com.google.android.gms.games;

import android.view.View;

/**
 * Popups show over the view and at the gravity last given, which the device's side reads.
 */
public class GamesClient {
    public static View viewForPopups;
    public static int gravityForPopups;

    public void setViewForPopups(View view) {
        viewForPopups = view;
    }

    public void setGravityForPopups(int gravity) {
        gravityForPopups = gravity;
    }
}
