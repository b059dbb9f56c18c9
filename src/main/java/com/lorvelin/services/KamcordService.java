/*
 * Offers the SetupService and SetupKamcord entry points, but both method bodies are empty, so
 * calls do nothing.
 */
package com.lorvelin.services;

import android.app.Activity;
import android.os.Bundle;

public class KamcordService {

    public static void SetupService (Bundle savedInstanceState, Activity context) {
    }

    public static void SetupKamcord(String devKey, String devSecret, String appName) { 
    }
}
