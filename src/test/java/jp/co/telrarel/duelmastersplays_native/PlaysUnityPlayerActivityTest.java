/*
 * Robolectric tests of the game's Unity activity, which OnDevice starts before each test and whose
 * callbacks land in events. Launching must make it UnityPlayer.currentActivity, create a
 * low-importance notification channel and build the sign-in client. A new intent must be passed on
 * to Firebase's MessageForwardingService as a received message.
 */
package jp.co.telrarel.duelmastersplays_native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import jp.co.telrarel.duelmastersplays_native.define.DefineIntentResultCode;
import org.junit.Test;

public class PlaysUnityPlayerActivityTest extends OnDevice {

    @Test
    public void launchBuildsSignInClientAndCreatesNotificationChannel() {
        assertSame(activity, UnityPlayer.currentActivity);
        // getNotificationChannel gives null for an id that was never created, so a missing channel
        // shows up as a NullPointerException on the next line rather than as a failed assert.
        NotificationChannel channel = activity.getSystemService(NotificationManager.class).getNotificationChannel("default_channel");
        assertEquals("Notifications", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        // A sign-in screen closed with no account needs the client that onCreate built.
        activity.onActivityResult(DefineIntentResultCode.RESULT_CODE_GOOGLE_PLAY_GAME_SINGN_IN, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("auth false"), events);
    }

    @Test
    public void newIntentIsForwardedToMessagingService() {
        Intent push = new Intent().setData(Uri.parse("app://push/7")).putExtra("message", "hello");
        activity.onNewIntent(push);
        // The next started service is null when the activity started none, which would fail at
        // getComponent.
        Intent forwarded = shadowOf(activity).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("hello", forwarded.getStringExtra("message"));
        assertEquals(push.getData(), forwarded.getData());
    }
}
