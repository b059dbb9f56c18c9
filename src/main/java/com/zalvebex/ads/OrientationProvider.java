package com.zalvebex.ads;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Tells whether the device is currently held in portrait.
 */
public class OrientationProvider {

	private final Context context;

	public OrientationProvider(Context context) {
		this.context = context;
	}

	public boolean isPortrait() {
		// Landscape, square and undefined orientations all give false.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
}
