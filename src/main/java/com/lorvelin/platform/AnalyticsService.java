/*
 * Receives analytics events from the game through static Log methods, and purchase completions
 * through the InAppPurchaseDelegate interface. It also declares native methods for ad confirmation
 * and for clearing, adding and committing configuration values. SetupService creates the delegate
 * instance that getInstance hands out, and SetupFuse marks the service as set up in m_isSetup.
 */
package com.lorvelin.platform;

import android.app.Activity;
import android.os.Bundle;

import com.lorvelin.services.InAppPurchaseDelegate;
import com.lorvelin.utils.Purchase;

public class AnalyticsService implements InAppPurchaseDelegate
{
    private static final String TAG = "AnalyticsService";
    private static Activity context = null;
    /**
     * Created by SetupService, so getInstance returns null before that call.
     */
    private static AnalyticsService mInstance = null;
    private static final int CurrencyCode = 1;
    /**
     * Becomes true in SetupFuse and is never set back to false within this class.
     */
    private static boolean m_isSetup = false;

    public static void SetupService(Bundle savedInstanceState, Activity app)
    {
        mInstance = new AnalyticsService();
        context = app;
    }

    public static void SetupFuse(String id)
    {
        m_isSetup = true;
    }

    public static AnalyticsService getInstance()
    {
        // Returns the object to register as a purchase delegate. A later SetupService call
        // replaces it, so anyone holding the old one keeps a different instance.
        return mInstance;
    }

    public static void OnStart()
    {
    }

    public static void OnStop()
    {
    }

    public static void OnDestroy()
    {
    }

    public static void OnResume()
    {
    }

    public static void OnPause()
    {
    }

    public static void MainMenuLoaded()
    {
    }

    public static boolean IsAdAvailable()
    {
        // Returns false in every case, whatever has been set up.
        return false;
    }

    public static void ShowAd()
    {
    }

    public static void LogStart(int nb)
    {
    }

    public static void LogLevelStart(int level, int lvl, boolean lvlUpgrade, int numberOfPlays)
    {
    }

    public static void LogLevelFinish(int level, int dists, int distType, int diff, int diffType,
                                      int powerUps, boolean isXp, int numberOfPlays, int damge, int xpGain)
    {
    }

    public static void LogIAP(String prodName, int level, int exp, int crystals, int numberOfPlays)
    {
    }

    public static void LogUpgrade(String upgradeName, int level, int exp, int crystals)
    {
    }

    public static void LogInventory(String itemName, String upgradeName, int exp, int crystals)
    {
    }

    public static void LogAchievement(String achievementCode, int level, int numberOfPlays)
    {
    }

    public static void LogRevive(int nbRevives, int level)
    {
    }

    public static void LogException(String transactionId, String exception, String type, int level)
    {
    }

    @Override
    public void OnPurchaseComplete(final Purchase purchase)
    {
    }

    private native void ConfirmAd();
    private native void ClearConfiguration();
    private native void AddConfiguration(String name, String value);
    private native void CommitConfiguration();
}
