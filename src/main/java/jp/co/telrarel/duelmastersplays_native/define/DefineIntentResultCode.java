/*
 * Request codes passed to startActivityForResult and to the Play services error dialog.
 * PlaysUnityPlayerActivity.onActivityResult acts only on the sign-in code, so the values must stay
 * distinct.
 */
package jp.co.telrarel.duelmastersplays_native.define;

public class DefineIntentResultCode {
	/** ActivityResultID:GooglePlayゲームインストールダイアログ */
	public final static int RESULT_CODE_GOOGLE_PLAY_INSTALL_DIALOG_UI = 10010000;
	/** ActivityResultID:GooglePlayゲームサインイン */
	public final static int RESULT_CODE_GOOGLE_PLAY_GAME_SINGN_IN = 90010000;
	/** ActivityResultID:GooglePlayゲーム実績表示UI */
	public final static int RESULT_CODE_GOOGLE_PLAY_GAME_SHOW_ACHIEVEMENTS_UI = 50010000;
	/** ActivityResultID:GooglePlayゲームリーダーボード表示UI */
	public final static int RESULT_CODE_GOOGLE_PLAY_GAME_SHOW_LEADERBOARDS_UI = 50020000;
	
}
