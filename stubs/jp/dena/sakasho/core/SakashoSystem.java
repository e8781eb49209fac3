/*
 * Stand-in for the Sakasho game-server SDK, which cannot be had here. Members called by the
 * project only.
 */
package jp.dena.sakasho.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

public final class SakashoSystem {

    /** The current activity, UnityPlayer's. */
    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    /** Debug logging is off in this stand-in. */
    public static boolean isDebugLogEnabled() {
        return false;
    }

    /** Runs task on a thread of its own, so that several tasks can run at once. */
    public static void runAsync(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    /** Hands task to the UI thread. */
    public static void a(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void b(Runnable task) {
        a(task);
    }
}
