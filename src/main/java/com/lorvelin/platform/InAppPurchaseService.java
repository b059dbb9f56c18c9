/*
 * Front for in-app purchases. Setup stores the activity, and the other static methods log the
 * public key from native code, the size of a product list, or the id of an item being bought.
 * Native methods are declared for reporting items, purchase results and inventory errors back to
 * game code.
 */
package com.lorvelin.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class InAppPurchaseService
{
    private static final String TAG = "InAppPurchaseService";
    private static Activity context = null;
    private static InAppPurchaseService mInstance = null;

    public static void SetupService(Bundle savedInstanceState, Activity app)
    {
        mInstance = new InAppPurchaseService ();
        context = app;
    }

    public static void SetupGooglePlay()
    {
        // The key comes from native code through GetPublicKey, so the native game library must be
        // loaded before this runs.
        String key = GetPublicKey ();

        Log.i(TAG, "In app billing public key: " + key);
    }

    public static void GetItems(String[] shopItemIdList)
    {
        // A null array throws NullPointerException here, and an empty one logs a count of 0.
        int count = shopItemIdList.length;

        Log.i(TAG, String.format("Getting information for products: %d", count));
    }

    public static void BuyItem (String shopItemId)
    {
        Log.i(TAG, String.format("Buying shop item id: %s", shopItemId));
    }

    public static void OnActivityResult(int requestCode, int resultCode, Intent intent)
    {
    }

    public static void OnDestroy()
    {
    }

    private static native void AddItem(boolean isBought, boolean isRestored, String shopItemId, String promoItemId, String icon, String shopDisplay);
    private static native void AddNonConsumable(String shopItemId);
    private static native void PurchaseSucceed(String shopItemId);
    private static native void PurchaseFailed(String shopItemId);
    private static native boolean IsConsumable(String shopItemId);
    private static native void QueryInventoryError();
    private static native String GetPublicKey();
}
