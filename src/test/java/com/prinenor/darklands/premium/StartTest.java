/*
 * launch() starts the game as Android would: it resolves the manifest's launcher activity through
 * the package manager and runs it to resumed. FacebookTest and GameCallsTest use it too.
 * ShadowPackageName replaces the hand-off of names to the native game and keeps them in a static
 * map keyed by number, so a test can check what the start passed.
 */
package com.prinenor.darklands.premium;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.lorvelin.darklands.DarkLands;
import com.lorvelin.utils.PackageName;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;

/**
 * The start: Android launches the manifest's launcher activity and runs it to resumed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.ShadowPackageName.class)
public class StartTest {

	/** Records the names handed to the native game. */
	@Implements(PackageName.class)
	public static class ShadowPackageName {
		/**
		 * Static and never cleared, so a later name for the same number replaces the earlier one.
		 */
		static final Map<Integer, String> names = new HashMap<Integer, String>();

		@Implementation
		protected static void SetPackageName(int number, String name) {
			names.put(number, name);
		}
	}

	/** Resolves the launcher through the package manager and runs it to resumed. */
	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		// Limiting the intent to this package keeps the resolution to the app's own launcher.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Expects the manifest to declare a launcher activity; the class is taken from its name
		// rather than written into the test.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		Class<? extends Activity> activity = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		// The same launcher intent is handed to the activity, which is driven through create,
		// start and resume.
		return Robolectric.buildActivity(activity, main).create().start().resume();
	}

	@Test
	public void launcherStartsTheGame() throws Exception {
		// The model is set before launch so the start sees it.
		ShadowBuild.setModel("Nexus 4");
		Activity game = launch().get();
		Stage stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(game);
		System.out.println(game.getClass().getName() + " " + stage);

		assertEquals(DarkLandsPrinenor.class, game.getClass());
		assertEquals(Stage.RESUMED, stage);
		// Number 0 gets the launcher activity's class name in slash form.
		assertEquals("com/prinenor/darklands/premium/DarkLandsPrinenor", ShadowPackageName.names.get(0));
		// "Nexus 4" gives quality 1 and an unlisted model gives 0. The second check runs after
		// launch, so the quality follows the model at the time of the call.
		assertEquals(1, DarkLands.getDeviceQuality());
		ShadowBuild.setModel("Unlisted Phone");
		assertEquals(0, DarkLands.getDeviceQuality());
	}
}
