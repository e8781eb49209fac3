/*
 * Callbacks through which GooglePlayGameServiceManager reports results to the receiver set by
 * setInterface. When nothing could be obtained, the manager's loaders pass an empty list rather
 * than null.
 */
package jp.co.telrarel.duelmastersplays_native.androidjavaproxy;

public interface IFGPGSAndroidJavaProxy {
    void OnAuthenticateInterface(boolean isSuccess);
    void OnLoadProfileInterface(java.util.List<com.google.android.gms.games.Player> playerList);
    void OnLoadAchievementsInterface(java.util.List<com.google.android.gms.games.achievement.Achievement> achievementList);
    void OnLoadAchievementDescriptionsInterface(java.util.List<com.google.android.gms.games.achievement.Achievement> achievementList);
    void OnReportProgressInterface(boolean isSuccess);
	void OnNetWorkErrorInterface(String errorMessage);
}
