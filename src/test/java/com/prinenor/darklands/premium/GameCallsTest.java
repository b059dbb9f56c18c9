/*
 * Tests for the static entry points the native game calls: saved game data, device and environment
 * queries, leaving the game, and the store and achievement services. Each test first runs
 * StartTest.launch() and then calls the statics directly. Results are checked through the
 * activity's preferences and started intents, Robolectric shadows, the log, or private fields read
 * by reflection.
 */
package com.prinenor.darklands.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.lorvelin.darklands.DarkLands;
import com.lorvelin.platform.AchievementsService;
import com.lorvelin.platform.InAppPurchaseService;
import com.lorvelin.services.AndroidPersister;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The static calls that the native game makes into Java, made after the game is launched.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

	/**
	 * Missing keys give the caller's default for ints (3 here) and an empty string for strings.
	 */
	@Test
	public void gameDataIsKeptAcrossARestart() throws Exception {
		Activity game = StartTest.launch().get();
		AndroidPersister.saveInt("level", 7);
		AndroidPersister.saveString("hero", "dwarf");
		assertEquals(7, AndroidPersister.loadInt("level", 0));
		assertEquals("dwarf", AndroidPersister.loadString("hero"));
		assertEquals(3, AndroidPersister.loadInt("missing", 3));
		assertEquals("", AndroidPersister.loadString("missing"));

		// The process ends: the static cache is lost, the preferences stay.
		((Map<?, ?>) ReflectionHelpers.getStaticField(AndroidPersister.class, "m_intData")).clear();
		((Map<?, ?>) ReflectionHelpers.getStaticField(AndroidPersister.class, "m_stringData")).clear();
		game.finish();
		StartTest.launch();
		assertEquals(7, AndroidPersister.loadInt("level", 0));
		assertEquals("dwarf", AndroidPersister.loadString("hero"));
	}

	/**
	 * Saves go to the activity's own preferences, getPreferences(0). Between beginBatch() and
	 * endBatch() they stay out of the preferences and are written together at endBatch().
	 */
	@Test
	public void batchWritesOnlyAtItsEnd() throws Exception {
		Activity game = StartTest.launch().get();
		SharedPreferences preferences = game.getPreferences(0);
		AndroidPersister.beginBatch();
		AndroidPersister.saveInt("gold", 50);
		AndroidPersister.saveString("name", "Ur");
		assertFalse(preferences.contains("gold"));
		assertFalse(preferences.contains("name"));
		AndroidPersister.endBatch();
		assertEquals(50, preferences.getInt("gold", 0));
		assertEquals("Ur", preferences.getString("name", null));
	}

	@Test
	public void deviceAndEnvironment() throws Exception {
		Activity game = StartTest.launch().get();
		assertEquals("1.2 rev. 12", DarkLands.getBundleVersion());
		assertFalse(DarkLands.IsAmazonStore());

		// The default locale is process-wide, so it is restored in finally and other tests keep
		// their locale even if an assertion fails.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE);
		try {
			// The expected values are three-letter ISO codes, "FRA" and "fra" for Locale.FRANCE.
			assertEquals("FRA", DarkLands.getEnvironmentCountry());
			assertEquals("fra", DarkLands.getEnvironmentLang());
		} finally {
			Locale.setDefault(locale);
		}

		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no networks at all, the game must report no connection.
		shadowOf(cm).clearAllNetworks();
		assertFalse(DarkLands.isConnectedToInternet());
		// Each pass installs a single connected network of one type, so Wi-Fi and mobile are each
		// checked alone.
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
			// Android names the type; the shadow leaves the name unset.
			ReflectionHelpers.setField(network, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
			// Clearing first leaves only the current type's network, so the previous pass cannot
			// make the check pass.
			shadowOf(cm).clearAllNetworks();
			shadowOf(cm).setNetworkInfo(type, network);
			assertTrue(DarkLands.isConnectedToInternet());
		}
	}

	/**
	 * openWebSite starts a view intent for the URL as given. CloseApplication starts the home
	 * screen and finishes the game activity.
	 */
	@Test
	public void leavingTheGame() throws Exception {
		Activity game = StartTest.launch().get();
		DarkLands.openWebSite("http://www.studio.example/dark-lands");
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(Uri.parse("http://www.studio.example/dark-lands"), page.getData());

		DarkLands.CloseApplication();
		Intent home = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(game.isFinishing());
	}

	/**
	 * The store calls are checked through their log lines. The billing key is unset and logs as
	 * null, the product count is the array length (2), and the item id is logged unchanged,
	 * including its "%".
	 */
	@Test
	public void storeAndServices() throws Exception {
		Activity game = StartTest.launch().get();
		InAppPurchaseService.SetupGooglePlay();
		InAppPurchaseService.GetItems(new String[] {"gems", "gold"});
		InAppPurchaseService.BuyItem("gems_100%");
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InAppPurchaseService"))
			logged.add(item.msg);
		assertEquals(List.of("In app billing public key: null", "Getting information for products: 2",
				"Buying shop item id: gems_100%"), logged);

		// A null first argument is accepted here; the test then reads the private leaderboard id
		// by reflection.
		AchievementsService.SetupService(null, game);
		assertEquals("CgkI0000000000EAIQAQ", ReflectionHelpers.getStaticField(AchievementsService.class, "LEADERBOARD_ID"));
	}
}
