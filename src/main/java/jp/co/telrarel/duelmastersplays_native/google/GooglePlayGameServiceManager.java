/*
 * Singleton bridge between Unity and Google Play Games. It signs the player in, keeps per-account
 * achievement, player and games clients, and reports results through the IFGPGSAndroidJavaProxy
 * given to setInterface. Sign-in completes in onGooglePlaySetting, reached either directly from a
 * silent sign-in or later through the activity's onActivityResult; that method fills or nulls the
 * clients and then notifies Unity. The load, show and report methods first refuse when their
 * client is null or the Play Games app is missing, then run an asynchronous task and forward its
 * result.
 */
package jp.co.telrarel.duelmastersplays_native.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import jp.co.telrarel.duelmastersplays_native.androidjavaproxy.IFGPGSAndroidJavaProxy;
import jp.co.telrarel.duelmastersplays_native.define.DefineCommon;
import jp.co.telrarel.duelmastersplays_native.define.DefineIntentResultCode;

public class GooglePlayGameServiceManager {
	private static GooglePlayGameServiceManager _instance = new GooglePlayGameServiceManager();
	/**
	 * Receiver of the result callbacks. While it is null, results are still computed but nothing
	 * reaches Unity.
	 */
	private IFGPGSAndroidJavaProxy javaProxy = null;
	/**
	 * Refreshed from UnityPlayer.currentActivity on every getInstance call. Listeners, dialogs,
	 * client factories and startActivityForResult all use this activity.
	 */
	private Activity currentActivity = null;
	
	// 現在ログインしているユーザーの情報を保持しておくためのクライアント
	private GoogleSignInClient mGoogleSignInClient = null;
	/**
	 * These three clients are set together from a signed-in account and cleared together on
	 * sign-out. Gated methods read a null mAchievementsClient or mPlayersClient as "not signed
	 * in".
	 */
	private AchievementsClient mAchievementsClient = null;
	private PlayersClient mPlayersClient = null;
	private GamesClient mGameClient = null;
	
    private GooglePlayGameServiceManager()
    {
    }

    /**
     * Returns the shared instance and, as a side effect, rebinds it to
     * UnityPlayer.currentActivity. Each call from Unity therefore works against the activity that
     * is current at that moment.
     */
    public static GooglePlayGameServiceManager getInstance()
    {
        if (_instance == null) {
        	_instance = new GooglePlayGameServiceManager();
        }
        _instance.currentActivity = UnityPlayer.currentActivity;
        return _instance;
    }
    
    /**
     * Call this before any request whose result Unity needs. Pending tasks read
     * _instance.javaProxy only when they complete, so a replacement proxy also receives results of
     * requests started earlier.
     */
    public void setInterface(IFGPGSAndroidJavaProxy javaProxy)
    {    	
        if (_instance == null) {
        	_instance = new GooglePlayGameServiceManager();
        }
        
        _instance.javaProxy = javaProxy;
	}
    
    /**
     * Builds the sign-in client with the default games options plus the email scope.
     * currentActivity must already be set. authenticate and interactiveAuthenticate call this
     * lazily when the client is still missing.
     */
    public void Initialize() {
    	// ログイン
    	mGoogleSignInClient = GoogleSignIn.getClient(currentActivity,
    			new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestEmail().build());
    }
	
    // GooglePlayGameService接続(Activity未設定時の再ログイン用)
    public void interactiveAuthenticate() {	    	
    	// Checks Play services availability rather than whether the Play Games app is installed.
    	// Unlike authenticate, a failed silent sign-in opens the interactive sign-in screen
    	// instead of reporting failure; the outcome arrives later through onActivityResult.
    	Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::interactiveAuthenticate start ##");
    
    	// GoogleApi Availables を確認
    	if (!isGoogleApiAvailable()) {
    		// Reports false immediately. Any result from the repair dialog lands in
    		// onActivityResult's default branch, so sign-in is not retried automatically.
    		if (_instance.javaProxy != null) {
        		Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::OnAuthenticateInterface isGoogleApiAvailable=false ##");
        		_instance.javaProxy.OnAuthenticateInterface(false);
        	}
    		return;
    	}
    	
    	// SignInClient がまだない場合は取得しておく
    	if (mGoogleSignInClient == null) {
    		_instance.Initialize();
    	}
    	
    	// A listener registered with an activity is removed when that activity stops, so a
    	// completion after onStop is not delivered and Unity gets no callback.
    	mGoogleSignInClient.silentSignIn().addOnCompleteListener(this.currentActivity,
    			new OnCompleteListener<GoogleSignInAccount>() {
    				@Override public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
    					// ログイン状態
    					if (task.isSuccessful()) {
    						// ログイン接続成功
    						Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::interactiveAuthenticate ログイン成功 ##");
    						onGooglePlaySetting(task.getResult());
    					} else {
    						Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::interactiveAuthenticate ログイン失敗 ##");
    						
    						// 未サインイン時は、サインインの画面を表示
    						Intent intent = mGoogleSignInClient.getSignInIntent();
    						// onActivityResult recognises this request code and passes the
    						// returned account, or null, to onGooglePlaySetting.
    						currentActivity.startActivityForResult(intent, DefineIntentResultCode.RESULT_CODE_GOOGLE_PLAY_GAME_SINGN_IN);
    					}
    				}
    			});
    }
    
    // GooglePlayGameService接続
    public void authenticate() {	    	
    	// Non-interactive sign-in. It requires the Play Games app, then tries a silent sign-in. On
    	// failure it logs the status code and calls onGooglePlaySetting(null), so Unity receives
    	// false without any UI being shown.
    	Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::authenticate start ##");
    
    	// Google Play Game ServiceがＯｋかを判定
    	if (!isGooglePlayGameServiceInstalled()){
    		Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::authenticate not executed, but was not installed GooglePlayGameService! ##");
    		
    		if (_instance.javaProxy != null) {
    			Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::OnAuthenticateInterface start ##");
    			
    			// Android側の処理結果をUnity側へ通達
    			_instance.javaProxy.OnAuthenticateInterface(false);
    		}
    		
    		return;
    	}
    	
    	// SignInClient がまだない場合は取得しておく
    	if (mGoogleSignInClient == null) {
    		_instance.Initialize();
    	}

    	mGoogleSignInClient.silentSignIn().addOnCompleteListener(this.currentActivity,
    			new OnCompleteListener<GoogleSignInAccount>() {
    				@Override public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
    					// ログイン状態
    					if (task.isSuccessful()) {
    						// ログイン接続成功
    						Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::authenticate ログイン成功 ##");
    						onGooglePlaySetting(task.getResult());
    					} else {
    						Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::authenticate ログイン失敗 ##");
    	    				Exception exception = task.getException();
    	    				if (exception instanceof ApiException) {
    	    					Log.e(DefineCommon.LOG_TAG, "!! GooglePlayGameServiceManager::authenticate Error:" + ((ApiException) exception).getStatusCode());
    	    				} else {
    	    					Log.e(DefineCommon.LOG_TAG, "!! GooglePlayGameServiceManager::authenticate Error:" + exception.toString());
    	    				}
    						// Signing out here clears all clients and revokes the app's access, so
    						// the next attempt starts from a signed-out state.
    						onGooglePlaySetting(null);
    					}
    				}
    			});
    } 
    
    // サインイン時のイベント
    public void onGooglePlaySetting(GoogleSignInAccount signedInAccount) {
    	// The single place where sign-in state changes. Clients are updated before Unity is
    	// notified, so any request Unity issues from inside OnAuthenticateInterface already sees
    	// the new state.
    	Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::onGooglePlaySetting start ##");
    	
    	boolean isSignedIn = (signedInAccount != null);
    	
	    if (isSignedIn) {
	    	//サインイン済みの場合は、各種のクライアントを取得
	    	mAchievementsClient = Games.getAchievementsClient(this.currentActivity, signedInAccount);
			mPlayersClient = Games.getPlayersClient(this.currentActivity, signedInAccount);
			// The games client is built from GoogleSignIn.getLastSignedInAccount rather than from
			// signedInAccount. A non-null mGameClient is what enables showDefaultCompletionBanner.
			mGameClient = Games.getGamesClient(this.currentActivity, GoogleSignIn.getLastSignedInAccount(this.currentActivity));
   	    } else {
       		// Null account path: every gated method now reports failure. revokeAccess needs
       		// mGoogleSignInClient, which Initialize must have created first.
       		mAchievementsClient = null;
    		mPlayersClient = null;
    		mGameClient = null;
    		// ログアウト(アプリのグーグルプレイ接続のみ)
    		mGoogleSignInClient.revokeAccess();
   	    }
    	
    	if (_instance.javaProxy != null) {
			Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::OnAuthenticateInterface start ##");
			
			// Android側の処理結果をUnity側へ通達
    		_instance.javaProxy.OnAuthenticateInterface(isSignedIn);
		}
    }
    
    /**
     * Anchors Play Games pop-ups to the activity's content view at the top centre. It does nothing
     * before a successful sign-in, because mGameClient is still null then.
     */
    public void showDefaultCompletionBanner() {
    	if (mGameClient != null) {
    		View view = currentActivity.findViewById(android.R.id.content);
    		mGameClient.setViewForPopups(view);
    		mGameClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    	}
    }
    
    // 実績の読み込み
    public void loadAchievements() {
    	
    	// With a proxy set, Unity always gets a list. It is empty when the player is not signed
    	// in, the Play Games app is missing, or the task fails; otherwise it holds a frozen copy
    	// of every achievement. The client check runs before the install check.
    	Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::loadAchievements start ##");
    	
    	// サインインしていないと、ClientがnullになるはずなのでClientの状態を確認
    	if (mAchievementsClient == null) {
    		Log.w(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::loadAchievements not executed, but was not signed in! ##");
    		
    		// Unity側にエラー結果を返す
    		if (_instance.javaProxy != null) {
    			Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::OnLoadAchievementsInterface start ##");
    			
    			List<Achievement> achievementList = new ArrayList<Achievement>();
    			
    			// Android側の処理結果をUnity側へ通達
    			_instance.javaProxy.OnLoadAchievementsInterface(achievementList);
    		}
    		return;
    	}
    	
    	// Google Play Game ServiceがＯｋかを判定
    	if (!isGooglePlayGameServiceInstalled()){
    		Log.w(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::loadAchievements not executed, but was not installed GooglePlayGameService! ##");
    		
    		// Unity側にエラー結果を返す
    		if (_instance.javaProxy != null) {
    			Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::OnLoadAchievementsInterface start ##");
    			
    			List<Achievement> achievementList = new ArrayList<Achievement>();
    			
    			// Android側の処理結果をUnity側へ通達
    			_instance.javaProxy.OnLoadAchievementsInterface(achievementList);
    		}
    		
    		return;
    	}
    	
    	// load(false) accepts cached data instead of forcing a server reload.
    	mAchievementsClient.load(false).addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
			@Override
			public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> task) {
				// 非同期処理コンプリート
				List<Achievement> achievementList = new ArrayList<Achievement>();
				if (task.isSuccessful()) {
					// getResult().get() unwraps the AnnotatedData. A null buffer is reported as an
					// empty list.
					AchievementBuffer buffer = task.getResult().get();
					if (buffer != null) {
						for (Achievement achievement : buffer) {
							// freeze copies each entry out of the buffer. The buffer is released
							// right after the loop, so only the copies stay valid for Unity.
							achievementList.add(achievement.freeze());
						}
						buffer.release();
					}
				} else {
					// 失敗した場合
					// ロギングアウト状態かチェック ログインＯｋならなにもしない
					updateLoginConnectByException(task.getException());
					
					// updateLoginConnectByException runs before Unity is told, so a
					// sign-in-related status first triggers OnAuthenticateInterface(false) and
					// then delivers the empty list.
					Log.e(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::loadAchievements errorMessage:" + _instance.getAPIExceptionErrorMessage(task.getException()));
				}
				
				if (_instance.javaProxy != null) {
					Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::OnLoadAchievementsInterface start ##");
					
					// Android側の処理結果をUnity側へ通達
	    			_instance.javaProxy.OnLoadAchievementsInterface(achievementList);
				}
			}
    	});
    }
    
    // 実績の説明読み込み
    public void loadAchievementDescriptions() {
    	
    	// Same gating, request and freezing as loadAchievements. Only the callback that receives
    	// the list differs.
    	Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::loadAchievementDescriptions start ##");
    	
    	// サインインしていないと、ClientがnullになるはずなのでClientの状態を確認
    	if (mAchievementsClient == null) {
    		Log.w(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::loadAchievementDescriptions not executed, but was not signed in! ##");
    		
    		// Unity側にエラー結果を返す
    		if (_instance.javaProxy != null) {
    			Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::OnLoadAchievementDescriptionsInterface start ##");
    			
    			List<Achievement> achievementList = new ArrayList<Achievement>();
    			
    			// Android側の処理結果をUnity側へ通達
    			_instance.javaProxy.OnLoadAchievementDescriptionsInterface(achievementList);
    		}
    		return;
    	}
    	
    	// Google Play Game ServiceがＯｋかを判定
    	if (!isGooglePlayGameServiceInstalled()){
    		Log.w(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::loadAchievementDescriptions not executed, but was not installed GooglePlayGameService! ##");
    		
    		// Unity側にエラー結果を返す
    		if (_instance.javaProxy != null) {
    			Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::OnLoadAchievementDescriptionsInterface start ##");
    			
    			List<Achievement> achievementList = new ArrayList<Achievement>();
    			
    			// Android側の処理結果をUnity側へ通達
    			_instance.javaProxy.OnLoadAchievementDescriptionsInterface(achievementList);
    		}
    		
    		return;
    	}
    	
    	mAchievementsClient.load(false).addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
			@Override
			public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> task) {
				// 非同期処理コンプリート
				List<Achievement> achievementList = new ArrayList<Achievement>();
				if (task.isSuccessful()) {
					AchievementBuffer buffer = task.getResult().get();
					if (buffer != null) {
						for (Achievement achievement : buffer) {
							achievementList.add(achievement.freeze());
						}
						buffer.release();
					}
				} else {
					// ロギングアウト状態かチェック ログインＯｋならなにもしない
					updateLoginConnectByException(task.getException());
					
					Log.e(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::loadAchievementDescriptions errorMessage:" + _instance.getAPIExceptionErrorMessage(task.getException()));
					
				}
				if (_instance.javaProxy != null) {
					Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::OnLoadAchievementDescriptionsInterface start ##");
					
					// Android側の処理結果をUnity側へ通達
	    			_instance.javaProxy.OnLoadAchievementDescriptionsInterface(achievementList);
				}
			}
    	});
    }	
    
    // プロフィールの読み込み(プレイヤーの読み込み)
    public void loadProfile() {
    	
    	// Reports a one-element list holding the frozen current player on success, and an empty
    	// list when refused or on failure.
    	Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::loadProfile start ##");
    	
    	// サインインしていないと、ClientがnullになるはずなのでClientの状態を確認
    	if (mPlayersClient == null) {
    		Log.w(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::loadProfile not executed, but was not signed in! ##");
    		
    		// Unity側にエラー結果を返す
    		if (_instance.javaProxy != null) {
    			Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::OnLoadProfileInterface start ##");
    			
    			List<Player> dataPlayerList = new ArrayList<Player>();
    			
    			// Android側の処理結果をUnity側へ通達
    			_instance.javaProxy.OnLoadProfileInterface(dataPlayerList);
    		}
    		return;
    	}
    	
    	// Google Play Game ServiceがＯｋかを判定
    	if (!isGooglePlayGameServiceInstalled()){
    		Log.w(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::loadProfile not executed, but was not installed GooglePlayGameService! ##");
    		
    		// Unity側にエラー結果を返す
    		if (_instance.javaProxy != null) {
    			Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::OnLoadProfileInterface start ##");
    			
    			List<Player> dataPlayerList = new ArrayList<Player>();
    			
    			// Android側の処理結果をUnity側へ通達
    			_instance.javaProxy.OnLoadProfileInterface(dataPlayerList);
    		}
    		
    		return;
    	}
    	
    	mPlayersClient.getCurrentPlayer()
		.addOnCompleteListener(new OnCompleteListener<Player>() {
			@Override
			public void onComplete(@NonNull Task<Player> task) {
				// 非同期処理コンプリート
				List<Player> playerList = new ArrayList<Player>();
				if(task.isSuccessful()){
					Player player = task.getResult();
	    			// freeze gives a standalone copy, so the Player handed to Unity does not
	    			// depend on the task's result object.
	    			playerList.add(player.freeze());
				} else {					
					// ロギングアウト状態かチェック ログインＯｋならなにもしない
					updateLoginConnectByException(task.getException());
					
					Log.e(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::loadProfile errorMessage:" + _instance.getAPIExceptionErrorMessage(task.getException()));
				}
				if (_instance.javaProxy != null) {
					Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::OnLoadProfileInterface start ##");
					
					// Android側の処理結果をUnity側へ通達
	    			_instance.javaProxy.OnLoadProfileInterface(playerList);
				}
			}
    	});
    }
    
    // 実績表示
    public void showAchievementsUI() {
    		
    	// Opens the Play Games achievements screen. Unlike the loaders, it reports nothing to
    	// Unity, whether it refuses or proceeds; only the log records the reason.
    	Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::showAchievementsUI start ##");
    	
    	// サインインしていないと、ClientがnullになるはずなのでClientの状態を確認
    	if (mAchievementsClient == null) {
    		Log.w(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::showAchievementsUI not executed, but was not signed in! ##");
    		return;
    	}
    	
    	// Google Play Game ServiceがＯｋかを判定
    	if (!isGooglePlayGameServiceInstalled()){
    		Log.w(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::showAchievementsUI not executed, but was not installed GooglePlayGameService! ##");
    		return;
    	}
    	
    	mAchievementsClient.getAchievementsIntent().addOnCompleteListener(new OnCompleteListener<Intent>() {
			@Override
			public void onComplete(@NonNull Task<Intent> task) {
				// 非同期処理コンプリート
				if(task.isSuccessful()){
					// 実績画面を表示するIntentが返ってくる
					Intent intent = task.getResult();
					// This request code reaches onActivityResult's default branch, so closing the
					// screen changes no state here.
					currentActivity.startActivityForResult(intent, DefineIntentResultCode.RESULT_CODE_GOOGLE_PLAY_GAME_SHOW_ACHIEVEMENTS_UI);
				} else {
					// ロギングアウト状態かチェック ログインＯｋならなにもしない
					updateLoginConnectByException(task.getException());
					
					Log.e(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::showAchievementsUI errorMessage:" + _instance.getAPIExceptionErrorMessage(task.getException()));
				}
			}
		});
    }
    
    // 進捗更新 achievementId:実績のID score:実績進捗
    public void reportProgress(String achievementId, int score) {
    	// Unlocks achievementId and reports true or false through OnReportProgressInterface. Both
    	// refusal paths report false without contacting the service.
    	Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::reportProgress start ##");
    	
    	// サインインしていないと、ClientがnullになるはずなのでClientの状態を確認
    	if (mAchievementsClient == null) {
    		Log.w(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::reportProgress not executed, but was not signed in! ##");
    		// Unity側にエラー結果を返す
    		if (_instance.javaProxy != null) {
    			Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::OnReportProgressInterface start ##");
    			
    			// Android側の処理結果をUnity側へ通達
    			_instance.javaProxy.OnReportProgressInterface(false);
    		}
    		return;
    	}
    	
    	// Google Play Game ServiceがＯｋかを判定
    	if (!isGooglePlayGameServiceInstalled()){
    		Log.w(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::reportProgress not executed, but was not installed GooglePlayGameService! ##");
    		// Unity側にエラー結果を返す
    		if (_instance.javaProxy != null) {
    			Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::OnReportProgressInterface start ##");
    			
    			// Android側の処理結果をUnity側へ通達
    			_instance.javaProxy.OnReportProgressInterface(false);
    		}
    		return;
    	}
    	
    	Log.w(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::reportProgress achievementId " + achievementId + " score " + score );
    	
    	// The completion forwards task.isSuccessful(). If the failure carries a sign-in-related
    	// status, Unity receives OnAuthenticateInterface(false) first and then
    	// OnReportProgressInterface(false).
    	mAchievementsClient.unlockImmediate(achievementId).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				// 非同期処理コンプリート
				if(!task.isSuccessful()){
					// ロギングアウト状態かチェック ログインＯｋならなにもしない
					updateLoginConnectByException(task.getException());
					
					Log.e(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::incrementImmediate errorMessage:" + _instance.getAPIExceptionErrorMessage(task.getException()));
				}
				
				if (_instance.javaProxy != null) {
					Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::OnReportProgressInterface start ##");
					
					// Android側の処理結果をUnity側へ通達
	    			_instance.javaProxy.OnReportProgressInterface(task.isSuccessful());
				}
			}
		});
    }
	
    // GooglePlayGame がインストール済か判定
    public boolean isGooglePlayGameServiceInstalled() {
        // Detects the Play Games app by whether its package has a launch intent. Any exception,
        // such as one from a null currentActivity, is logged and yields false.
        Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::isGooglePlayGameServiceInstalled start ##");
        boolean ret = false;
        try {
            ret = currentActivity.getPackageManager().getLaunchIntentForPackage(DefineCommon.GOOGLE_PLAY_GAME_SERVICE_APP_PACKAGE_NAME) != null;
            Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager isGooglePlayGameServiceInstalled:" + ret + " ##");
        } catch (Exception e) {
            Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::isGooglePlayGameServiceInstalled Exception ##");
            Log.e(DefineCommon.LOG_TAG, e.getMessage());
        }
        return ret;
    }
	
    // Google Api Availavles チェック＆ダイアログ表示
    public boolean isGoogleApiAvailable() {
		// Returns true only for SUCCESS. For missing, outdated or disabled Play services it also
		// shows the library's error dialog using the install request code. Any other status
		// returns false without a dialog.
		Log.d(DefineCommon.LOG_TAG, "## GooglePlayGameServiceManager::isGoogleApiAvailable start ##");
		
		final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		int resultCode = availability.isGooglePlayServicesAvailable(currentActivity);
		Log.d(DefineCommon.LOG_TAG, "## availability resultCode : " + resultCode);
		boolean shouldStop = true;
		switch (resultCode) {
		case ConnectionResult.SUCCESS:
			shouldStop = false;
			break;
		case ConnectionResult.SERVICE_MISSING:
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
		case ConnectionResult.SERVICE_DISABLED:
			Dialog d = availability.getErrorDialog(currentActivity, resultCode, DefineIntentResultCode.RESULT_CODE_GOOGLE_PLAY_INSTALL_DIALOG_UI, null);
			d.show();
			break;
		default:
			break;
		}
		return !shouldStop;
	}
    
	// Exceptionからエラー内容を取得
	private String getAPIExceptionErrorMessage(Exception exception) {
		if (exception instanceof ApiException) {
			return CommonStatusCodes.getStatusCodeString(((ApiException) exception).getStatusCode());
		} else {
			return "システムエラーが発生しました。";
		}
	}
	
	// ログイン状態の更新
	private void updateLoginConnectByException(Exception exception) {

		// Treats developer error, API not connected, sign-in required and invalid account as a
		// lost sign-in: it clears the clients, revokes access and reports false to Unity. Other
		// status codes and non-API exceptions leave state unchanged. Example: a SIGN_IN_REQUIRED
		// failure in loadProfile nulls mPlayersClient, so the next loadProfile call is refused
		// before any request is made.
		if (exception instanceof ApiException) {
			switch(((ApiException)exception).getStatusCode()) {
				case CommonStatusCodes.DEVELOPER_ERROR:
				case CommonStatusCodes.API_NOT_CONNECTED:
				case CommonStatusCodes.SIGN_IN_REQUIRED:
				case CommonStatusCodes.INVALID_ACCOUNT:
					onGooglePlaySetting(null);
					break;
			}
		}
	}
}
