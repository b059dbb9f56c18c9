/*
 * Keeps the activity and an id table for achievements and leaderboards in static fields, filled by
 * SetupService, and declares the native callbacks through which results go back to game code. The
 * table comes from an XML resource, and the survival-mode leaderboard id is taken from it during
 * setup.
 */
package com.lorvelin.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prinenor.darklands.premium.R;
import com.lorvelin.utils.Common;

import java.util.Map;

public class AchievementsService
{
    private static final String TAG = "AchievementsService";
    /**
     * Static, so a second SetupService call replaces the activity, instance and id table for every
     * caller.
     */
    private static Activity context = null;
    private static AchievementsService mInstance = null;

    private static Map<String, String> achIds;
    private static String LEADERBOARD_ID;

    public static void SetupService(Bundle savedInstanceState, Activity app)
    {
        mInstance = new AchievementsService();
        context = app;

        achIds = Common.getHashMapResource(context, R.xml.games_ids);

        // Map.get returns null when the resource has no "leaderboard_survival_mode" key, so
        // LEADERBOARD_ID can be null.
        LEADERBOARD_ID = achIds.get("leaderboard_survival_mode");
    }

    public static void SetupGoogleServices()
    {
    }

    public static void SubmitScore(final String board, final int score, final String scoreAddedList)
    {
    }

    public static void LoadLeaderboards()
    {
    }

    public static void DownloadAchievements()
    {
    }

    public static void MainMenuLoaded()
    {
        // Loading the main menu triggers an achievement download through DownloadAchievements.
        DownloadAchievements();
    }

    public static void SubmitAchievement(String achId, int achValue)
    {
    }

    public static void ShowAchievements()
    {
    }

    public static void ShowLeaderboards()
    {
    }

    public static void OnStart()
    {
    }

    public static void OnActivityResult(int requestCode, int resultCode, Intent intent)
    {
    }

    public static void OnStop()
    {
    }

    private static native void AchievementSet(String achId, boolean achComplete, int achValue);
    private static native void AchievementComplete();
    private static native void LeadeboardComplete();
    private static native void LeadeboardFailed();
    private static native void LeadeboardAdd(long boardId, long score, String achName, boolean hasAchChanged);
}
