/*
 * Hosts the game as a Cocos2d-x activity and exposes static helpers that native game code or other
 * Java classes can call through the single live instance kept in mInstance. onCreate stores that
 * instance and loads the high-end device table from an XML resource. It then sets up packages and
 * the AndroidFacebook and AndroidPersister services, and ends with the SetupServices hook, which
 * subclasses can override alongside GetClassName. Lifecycle callbacks are forwarded to
 * AndroidFacebook, and onResume also notifies native code. Many static helpers dereference
 * mInstance or highDevices, so they depend on onCreate having run first.
 */
package com.lorvelin.darklands;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.prinenor.darklands.premium.R;
import com.lorvelin.services.AndroidFacebook;
import com.lorvelin.services.AndroidPersister;
import com.lorvelin.utils.Common;
import com.lorvelin.utils.PackageName;

import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DarkLands extends Cocos2dxActivity
{
    /**
     * Read through IsAmazonStore. It starts false and nothing in this class changes it, so only
     * subclasses or other classes in the package can set it.
     */
    protected static boolean        mAmazonStore = false;
    protected static boolean        mUseAppirater = true;
    
    /**
     * Set to the newest activity in onCreate and never cleared here, so static helpers act on that
     * activity. Before the first onCreate it is null.
     */
    protected static DarkLands      mInstance;

    private static final String     TAG = "DarkLands";
    /**
     * Filled from the high-device XML resource in onCreate. getDeviceQuality looks up Build.MODEL
     * among its keys.
     */
    private static Map<String, String> highDevices;

	static { System.loadLibrary("game"); }

	@Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        // Assigned before the resource load on the next line, because that load is given mInstance
        // as its context.
        mInstance = this;

        highDevices = Common.getHashMapResource(mInstance, R.xml.android_high);
        // GetClassName is overridable, so a subclass changes the name handed to package setup
        // without touching onCreate.
        PackageName.SetupPackages(this, GetClassName());

        AndroidFacebook.SetupService(savedInstanceState, this);
        AndroidPersister.SetupService(savedInstanceState, this);

        // Called last, after the base services are set up, so an override can rely on them.
        SetupServices();
	}

    protected String GetClassName()
    {
        return "DarkLands";
    }

    protected void SetupServices()
    {
    }


    @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult (requestCode, resultCode, intent);

        AndroidFacebook.OnActivityResult (requestCode, resultCode, intent);
    }

    @Override public void onStart()
    {
        super.onStart ();

        AndroidFacebook.OnStart ();
    }

    @Override public void onStop()
    {
        super.onStop ();

        AndroidFacebook.OnStop ();
    }

    @Override protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState (outState);

        AndroidFacebook.OnSaveInstanceState (outState);
    }

    @Override protected void onResume()
    {
        super.onResume();

        AndroidFacebook.OnResume();

        // Native code hears of the resume only after super.onResume and AndroidFacebook.OnResume
        // have run. It needs the game library loaded by the static initializer.
        OnResumeApp();
    }

    @Override protected void onPause()
    {
        super.onPause();
    }

    @Override protected void onDestroy()
    {
        super.onDestroy ();
    }

    public boolean isConnectedToWifi() {
        return isConnectedTo("WIFI");
    }
    public boolean isConnectedToMobile() {
        return isConnectedTo("MOBILE");
    }
    public boolean isConnected() {
        return isConnectedToWifi() || isConnectedToMobile();
    }

    // Only the first network of the given type is checked
    private boolean isConnectedTo(final String type) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo allNetworkInfo[] = cm.getAllNetworkInfo();
        for (NetworkInfo ni : allNetworkInfo) {
            // Type names are compared ignoring case. If no network of that type exists, or the
            // array is empty, result stays false.
            if (type.equalsIgnoreCase(ni.getTypeName())) {
                if (ni.isConnected()) {
                    result = true;
                }
                break;
            }
        }

        return result;
    }

    public static void rateGame() {
    }

	public static boolean isConnectedToInternet()
	{
		// Throws NullPointerException if no activity has been created yet, because mInstance is
		// still null.
		return mInstance.isConnected();
	}

    public static boolean IsAmazonStore()
    {
        return mAmazonStore;
    }

    public static void openWebSite(final String url) { Common.openWebSite(mInstance, url); }

    public static void sendOnMainMenuLoading()
    {
        mInstance.runOnUiThread(new Runnable()
        {
            public void run()
            {
            }
        });
    }

    public static void appiraterAppLaunched(boolean canShow)
    {
    }

    public static void appiraterUserDidSignificantEvent(boolean canShow)
    {
    }

    public static void appiraterOpen()
    {
        mInstance.runOnUiThread(new Runnable()
        {
            public void run()
            {
            }
        });
    }

    public String GetVersion()
    {
        String version = "";
        PackageManager packageManager = getPackageManager();
        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // Produces text such as "1.4 rev. 23" from versionName and versionCode. If the package
            // cannot be found, the stack trace is printed and the empty string is returned.
            version = packageInfo.versionName + " rev. " + packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return version;
    }

    public static String getBundleVersion()
    {
        return mInstance.GetVersion();
    }

    public static int getDeviceQuality()
    {
        int quality = 0;

        Log.i (TAG, "Model type: " + Build.MODEL);

        // Memory is checked first, so a listed model with memory below 600 still gets 2 (for
        // example 512 gives 2). A result of 1 needs both enough memory and a model listed in
        // highDevices, and everything else gets 0.
        if (Common.getTotalMemory() < 600L)
            quality = 2;
        else if (highDevices.containsKey(Build.MODEL))
            quality = 1;
        else
            quality = 0;

        return quality;
    }

    public static String getEnvironmentCountry()
    {
        // Gives a three-letter ISO 3166 code, for example "FRA" for France, or an empty string
        // when the locale has no country.
        return Locale.getDefault ().getISO3Country ();
    }

    public static String getEnvironmentLang()
    {
        // Gives a three-letter ISO 639-2 code, for example "fra" for French.
        return Locale.getDefault ().getISO3Language ();
    }

    public static void CloseApplication() {
        // Starts the home screen with an ACTION_MAIN and CATEGORY_HOME intent, then finishes this
        // activity, so the user lands on the launcher.
        Intent startMain = new Intent();
        startMain.setAction(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        mInstance.startActivity(startMain);
        mInstance.finish();
    }


    private native void OnResumeApp();
}
