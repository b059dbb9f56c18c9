/*
 * Tests the full-screen interstitial ad activity, started with the same intent extras the ad
 * network uses. Before each test a fresh AdWebView is handed to the FuseInterstitial singleton,
 * which the activity takes and shows. The activity's reports (displayed, clicked, closed) are read
 * back in order from log lines under the "FuseInterstitial" tag. Links are followed by calling the
 * ad view's WebViewClient directly and checking which activity, if any, was started.
 */
package com.zalvebex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The interstitial ad screen, started as the ad network starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class FuseInterstitialActivityTest {

	/** The ad network's WebView holding the loaded ad; remembers the scale it is shown at. */
	static class AdWebView extends WebView {
		/**
		 * The last scale passed to setInitialScale, so the test can check the scale the screen
		 * chose.
		 */
		int scale;

		AdWebView(Context context) {
			super(context);
		}

		@Override
		public void setInitialScale(int scale) {
			super.setInitialScale(scale);
			this.scale = scale;
		}
	}

	/** Remembers whether the ad page was opened to remote inspection. */
	@Implements(WebView.class)
	public static class InspectedWebView extends ShadowWebView {
		/**
		 * A Boolean, so null means the setting was never made. It is static and must be reset by
		 * the test that reads it.
		 */
		static Boolean debugging;

		@Implementation
		public static void setWebContentsDebuggingEnabled(boolean enabled) {
			debugging = enabled;
		}
	}

	private AdWebView ad;

	/**
	 * A new view for each test, because the singleton would otherwise keep a view already attached
	 * to an earlier screen.
	 */
	@Before
	public void loadAd() {
		ad = new AdWebView(RuntimeEnvironment.getApplication());
		FuseInterstitial.getInstance().setWebView(ad);
	}

	private static ActivityController<FuseInterstitialActivity> start(boolean withExtras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FuseInterstitialActivity.class);
		if (withExtras) {
			// The sizes are 320 by 480 and 480 by 320, matching the arguments used in
			// adSizeFollowsTheOrientation.
			intent.putExtra("AD_ID", 7).putExtra("AD_ACTION", "show").putExtra("o", 0)
					.putExtra("PW", 320).putExtra("PH", 480).putExtra("LW", 480).putExtra("LH", 320);
		}
		// setup() takes the activity through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(FuseInterstitialActivity.class, intent).setup();
	}

	/**
	 * Gathers the reported events in the order they were logged.
	 */
	private static List<String> events() {
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FuseInterstitial"))
			events.add(item.msg);
		return events;
	}

	/** Follows a link in the ad; gives the screen that it opens, or null. */
	private Intent follow(FuseInterstitialActivity screen, String url) {
		WebViewClient client = shadowOf(ad).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(ad, url));
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void showsTheAdFullScreen() {
		FuseInterstitialActivity screen = start(true).get();
		assertTrue(ad.isAttachedToWindow());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ((ViewGroup) ad.getParent()).getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ((ViewGroup) ad.getParent()).getLayoutParams().height);
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(100, ad.scale);
		assertEquals(List.of("Ad displayed"), events());
	}

	/**
	 * As asserted: in portrait, modes 0 and 1 give height 480 and mode 2 gives 320. In landscape,
	 * mode 0 turns into 480 by 320 while mode 1 keeps height 480. The same OrientationProvider
	 * sees the qualifier change because it reads the configuration on every call.
	 */
	@Test
	public void adSizeFollowsTheOrientation() {
		FuseInterstitialActivity screen = start(true).get();
		OrientationProvider device = new OrientationProvider(screen);
		// Changing qualifiers after the screen exists updates the configuration that isPortrait()
		// reads.
		RuntimeEnvironment.setQualifiers("port");
		assertEquals(480, screen.calculateAdSize(0, device, 320, 480, 480, 320).height);
		assertEquals(480, screen.calculateAdSize(1, device, 320, 480, 480, 320).height);
		assertEquals(320, screen.calculateAdSize(2, device, 320, 480, 480, 320).height);
		RuntimeEnvironment.setQualifiers("land");
		FuseInterstitialActivity.Size size = screen.calculateAdSize(0, device, 320, 480, 480, 320);
		assertEquals(480, size.width);
		assertEquals(320, size.height);
		assertEquals(480, screen.calculateAdSize(1, device, 320, 480, 480, 320).height);
	}

	@Test
	public void linksOpenOutsideAndCountAClick() {
		FuseInterstitialActivity screen = start(true).get();
		Intent page = follow(screen, "HTTPS://www.studio.example/offer");
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(Uri.parse("HTTPS://www.studio.example/offer"), page.getData());
		assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(Intent.ACTION_VIEW, follow(screen, "http://www.studio.example/offer").getAction());

		Intent store = follow(screen, "market://details?id=com.studio.example");
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.studio.example"), store.getData());
		assertEquals(List.of("Ad displayed", "Ad clicked", "Ad clicked", "Ad clicked"), events());

		assertNull(follow(screen, "about:blank"));
		assertFalse(screen.isFinishing());
		assertNull(follow(screen, "exit://close"));
		assertTrue(screen.isFinishing());
		assertEquals(4, events().size());
	}

	@Test
	public void storeLinkWithoutAStoreKeepsTheAd() {
		FuseInterstitialActivity screen = start(true).get();
		// With activity checks on, starting an intent that nothing resolves fails, as on a device
		// without a store.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// The failed store link opens nothing, leaves the ad running and counts no click.
		assertNull(follow(screen, "market://details?id=com.studio.example"));
		assertFalse(screen.isFinishing());
		assertEquals(List.of("Ad displayed"), events());
	}

	/**
	 * Remote WebView inspection is turned on only when the application is marked debuggable, and
	 * is otherwise never touched.
	 */
	@Test
	@Config(shadows = InspectedWebView.class)
	public void onlyDebugBuildsOpenTheAdToInspection() {
		InspectedWebView.debugging = null;
		start(true);
		assertNull(InspectedWebView.debugging);
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		// A fresh view is needed because the previous one is already attached to the first screen.
		loadAd();
		start(true);
		assertTrue(InspectedWebView.debugging);
	}

	/**
	 * Back finishes the screen, and the close is logged once after destroy.
	 */
	@Test
	public void backAndDestroyCloseTheAd() {
		ActivityController<FuseInterstitialActivity> screen = start(true);
		screen.get().onBackPressed();
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
		assertEquals(List.of("Ad displayed", "Ad closed"), events());
	}

	/**
	 * Without the extras the screen finishes during create, so "Ad displayed" never appears and
	 * destroy still reports the close.
	 */
	@Test
	public void withoutExtrasItFinishesAtOnce() {
		ActivityController<FuseInterstitialActivity> screen = start(false);
		assertTrue(screen.get().isFinishing());
		screen.destroy();
		assertEquals(List.of("Ad closed"), events());
	}
}
