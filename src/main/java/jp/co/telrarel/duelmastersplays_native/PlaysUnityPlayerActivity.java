/*
 * Unity host activity that connects platform events to the Google Play Games manager and to
 * Firebase messaging. On creation it builds the sign-in client through the manager singleton. On
 * Android O and later it also registers a low-importance notification channel. Each new intent is
 * re-sent to Firebase's MessageForwardingService as a receive action. The sign-in screen's result
 * is handed back to the manager, which rebuilds or clears its clients and reports the outcome to
 * Unity.
 */
package jp.co.telrarel.duelmastersplays_native;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.firebase.messaging.MessageForwardingService;

import jp.co.telrarel.duelmastersplays_native.define.DefineIntentResultCode;
import jp.co.telrarel.duelmastersplays_native.google.GooglePlayGameServiceManager;
import jp.dena.sakasho.app.SakashoLinkageCallbackUnityPlayerNativeActivity;

public class PlaysUnityPlayerActivity extends SakashoLinkageCallbackUnityPlayerNativeActivity
{

	@Override
	protected void onNewIntent(Intent intent) {
		// 受け取ったIntentの内容をFirebaseのメッセージ処理へ転送する
		super.onNewIntent(intent);
		// The forwarded intent copies the incoming extras and data, so Firebase processes the same
		// payload that arrived with the new intent.
		Intent myService = new Intent(this, MessageForwardingService.class);
		myService.setAction("com.google.android.c2dm.intent.RECEIVE");
		myService.putExtras(intent);
		myService.setData(intent.getData());
		startService(myService);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs after super.onCreate. getInstance captures UnityPlayer.currentActivity, and
		// Initialize passes that activity to GoogleSignIn.getClient, so the sign-in client is
		// ready before any authenticate call.
		GooglePlayGameServiceManager.getInstance().Initialize();
		
		// Android O 以上の場合 Notification Channel を作成する必要あり
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String id = getString(R.string.default_notification_channel_id);
			String name = getString(R.string.default_notification_channel_name);
			// Creating a channel whose id already exists does not make a duplicate, so repeating
			// this on every onCreate is harmless.
			NotificationManager channelManager = getSystemService(NotificationManager.class);
			channelManager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//　GooglePlayGameServices関連のActivity結果通知
		switch(requestCode){
		// サインインのダイアログから戻ってきた場合
		case DefineIntentResultCode.RESULT_CODE_GOOGLE_PLAY_GAME_SINGN_IN:
			// Only the sign-in request code is handled here. A null or unsuccessful result becomes
			// onGooglePlaySetting(null), which clears the clients, revokes access and reports
			// false to Unity.
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if (result != null && result.isSuccess()) {
		      // Get account information
		      GooglePlayGameServiceManager.getInstance().onGooglePlaySetting(result.getSignInAccount());
			} else {
		      GooglePlayGameServiceManager.getInstance().onGooglePlaySetting(null);
		    }
			break;
		default:
			break;
		}	
	}
}
