/*
 * Stand-in for Unity's UnityPlayer, the engine that hosts this plug-in, which is not rebuilt here.
 * It holds only the current activity.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
