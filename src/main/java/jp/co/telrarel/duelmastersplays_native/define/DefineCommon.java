/*
 * Shared constants: the log tag, and the package name used to detect the Play Games app.
 */
package jp.co.telrarel.duelmastersplays_native.define;

public class DefineCommon {
	/** LOG TAG */
	public final static String LOG_TAG = "plays_plugin";
	/** GooglePlayゲームサービスパッケージ名 */
	public final static String GOOGLE_PLAY_GAME_SERVICE_APP_PACKAGE_NAME = "com.google.android.play.games";
}
