/*
 * Stand-in for the Sakasho game-server SDK, which cannot be had here. Members called by the
 * project only.
 */
package jp.dena.sakasho.app;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * The Unity player activity that the game's activity extends. Like Unity's, it makes itself the
 * current activity when created.
 */
public class SakashoLinkageCallbackUnityPlayerNativeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
