/*
 * Supplies a debug switch, set to false, and a toast helper.
 */
package com.lorvelin.utils;

import android.content.Context;

public final class Debug
{
	/**
	 * As a constant false, branches guarded by it compile away.
	 */
	public static final boolean ON = false;
	
	public static void Toast(Context context, String message )
	{
	}
}
