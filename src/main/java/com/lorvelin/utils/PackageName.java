package com.lorvelin.utils;

import android.app.Activity;

public class PackageName
{
	/**
	 * Slot numbers passed to the native side; each index holds one name.
	 */
	private static final int P_GAME = 0;
	private static final int P_SERVICES = 1;
	private static final int P_UTILS = 2;
	private static final int P_PLATFORM = 3;
	
	//Set package names
	private static native void SetPackageName( int number, String name );

	//Set the names of the main Activity and the other packages
	public static void SetupPackages(Activity activity, String activityClassName) 
	{
		
		String nameString;
		
		//Set the name of the main Activity
		nameString = activity.getPackageName();
		// Native code looks classes up by JNI internal name, which uses slashes, so
		// "com.example.game" becomes "com/example/game".
		nameString = nameString.replace('.', '/');
		nameString += "/";
		nameString += activityClassName;
		// For example, package "com.example.game" and class "MainActivity" give
		// "com/example/game/MainActivity".
		SetPackageName( P_GAME, nameString );
		
		//Set the names of the rest of the packages
		SetPackageName(P_SERVICES, "com/lorvelin/services/classname" );
		SetPackageName(P_UTILS, "com/lorvelin/utils/classname" );
		SetPackageName(P_PLATFORM, "com/lorvelin/platform/classname" );
		
		
	}

}
