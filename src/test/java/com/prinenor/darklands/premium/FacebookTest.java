/*
 * Robolectric tests that drive AndroidFacebook's static calls against the real Facebook SDK and
 * check what reaches the native side. ShadowAndroidFacebook replaces each native callback with a
 * line added to one shared list. heard() first runs the main looper's pending work, then returns
 * and empties that list, so each assertion sees only the callbacks since the previous call. Before
 * each test the SDK's static session state is cleared and its executor made synchronous.
 * cacheToken() can then seed a saved token before StartTest.launch() starts the game, which
 * decides whether the session opens at start.
 */
package com.prinenor.darklands.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.lorvelin.services.AndroidFacebook;

import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Facebook sign-in, profile, like and post on the real SDK; Facebook's servers are not reachable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookTest.ShadowAndroidFacebook.class)
public class FacebookTest {

	/**
	 * The token and expiry written by cacheToken(); getAccessToken() and getExpirationDate() must
	 * return exactly these.
	 */
	private static final String TOKEN = "cached-token";
	private static final long EXPIRES = 4102444800000L;

	/** Records what native code hears. */
	@Implements(AndroidFacebook.class)
	public static class ShadowAndroidFacebook {
		/**
		 * Static, so every shadowed instance writes to the same list. It is emptied in
		 * resetFacebook() and by each heard().
		 */
		static final List<String> calls = new ArrayList<String>();

		/**
		 * Both flags are kept, in order, e.g. "loginComplete true false".
		 */
		@Implementation protected void loginComplete(boolean opened, boolean loginFailed) { calls.add("loginComplete " + opened + " " + loginFailed); }
		@Implementation protected void connectionComplete(boolean connected) { calls.add("connectionComplete " + connected); }
		/**
		 * Only the id is recorded, so the tests never depend on the name.
		 */
		@Implementation protected void facebookIdReady(String facebookId, String name) { calls.add("facebookIdReady " + facebookId); }
		@Implementation protected void addFriend(String facebookId, String name) { calls.add("addFriend " + facebookId); }
		@Implementation protected void completeFriends() { calls.add("completeFriends"); }
		@Implementation protected void isLiked(String objectId, boolean hasLiked, boolean succeeded) { calls.add("isLiked " + objectId + " " + hasLiked + " " + succeeded); }
		/**
		 * An empty post id leaves two spaces in the line, as in "postMessageResult  true true".
		 */
		@Implementation protected void postMessageResult(String postId, boolean succeeded, boolean canceled) { calls.add("postMessageResult " + postId + " " + succeeded + " " + canceled); }
		@Implementation protected void onAppForeground() { calls.add("onAppForeground"); }
	}

	@Before
	public void resetFacebook() {
		// The SDK keeps its session and context in statics that outlive each test's application.
		ReflectionHelpers.setStaticField(Session.class, "activeSession", null);
		ReflectionHelpers.setStaticField(Session.class, "staticContext", null);
		// Requests run on the calling thread; their results arrive through the main looper.
		Settings.setExecutor(Runnable::run);
		// Drops callbacks left by the previous test, since the list is static.
		ShadowAndroidFacebook.calls.clear();
	}

	/**
	 * Builds a token bundle with the fixed token and expiry, a last refresh of now, the user_likes
	 * permission and a Facebook-application source. It saves the bundle to the application's
	 * shared preferences, where the launch in cachedTokenOpensTheSessionAtStart picks it up and
	 * opens the session without a login screen.
	 */
	private static void cacheToken() {
		Bundle token = new Bundle();
		TokenCachingStrategy.putToken(token, TOKEN);
		TokenCachingStrategy.putExpirationMilliseconds(token, EXPIRES);
		TokenCachingStrategy.putLastRefreshMilliseconds(token, System.currentTimeMillis());
		TokenCachingStrategy.putPermissions(token, Arrays.asList("user_likes"));
		TokenCachingStrategy.putSource(token, AccessTokenSource.FACEBOOK_APPLICATION_WEB);
		new SharedPreferencesTokenCachingStrategy(RuntimeEnvironment.getApplication()).save(token);
	}

	/**
	 * Idling first lets callbacks posted to the main looper run before the snapshot is taken.
	 * Returning a copy and then clearing keeps later assertions independent.
	 */
	private static List<String> heard() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> heard = new ArrayList<String>(ShadowAndroidFacebook.calls);
		ShadowAndroidFacebook.calls.clear();
		return heard;
	}

	/** Signed in with a cached token, the start's own callbacks heard. */
	private static ActivityController<? extends Activity> signedIn() throws Exception {
		cacheToken();
		ActivityController<? extends Activity> game = StartTest.launch();
		// Discards the start's own callbacks, "onAppForeground", "loginComplete true false" and
		// "connectionComplete false", so each test sees only what it triggers.
		heard();
		return game;
	}

	/**
	 * With no cached token, the start reports only onAppForeground. fbLogin() starts the SDK's
	 * LoginActivity for a result and reports a closed session that has not failed. A canceled
	 * result then reports the failed login and the lost connection, in that order.
	 */
	@Test
	public void signInStartsTheLoginScreen() throws Exception {
		Activity game = StartTest.launch().get();
		assertEquals("100000000000001", AndroidFacebook.getAppId());
		assertFalse(AndroidFacebook.logged());
		assertEquals(Arrays.asList("onAppForeground"), heard());

		AndroidFacebook.fbLogin();
		Intent login = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
		assertEquals(Arrays.asList("loginComplete false false"), heard());

		shadowOf(game).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("loginComplete false true", "connectionComplete false"), heard());
	}

	/**
	 * With a cached token, the session opens during start. No activity is started, and the token
	 * and expiry come back unchanged from the cache.
	 */
	@Test
	public void cachedTokenOpensTheSessionAtStart() throws Exception {
		cacheToken();
		Activity game = StartTest.launch().get();
		assertEquals(Arrays.asList("onAppForeground", "loginComplete true false", "connectionComplete false"), heard());
		assertTrue(AndroidFacebook.logged());
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(TOKEN, AndroidFacebook.getAccessToken());
		assertEquals(EXPIRES, AndroidFacebook.getExpirationDate());
	}

	/**
	 * Logout closes the session and reports loginComplete false false.
	 */
	@Test
	public void logoutClearsTheCachedToken() throws Exception {
		signedIn();
		AndroidFacebook.fbLogout();
		assertFalse(AndroidFacebook.logged());
		assertEquals(Arrays.asList("loginComplete false false"), heard());

		// The process ends and the game starts again.
		ReflectionHelpers.setStaticField(Session.class, "activeSession", null);
		StartTest.launch();
		assertFalse(AndroidFacebook.logged());
	}

	/**
	 * Covers the path where the only source of the session is the activity's saved instance state.
	 */
	@Test
	public void sessionIsRestoredFromTheSavedState() throws Exception {
		ActivityController<? extends Activity> game = signedIn();
		Bundle state = new Bundle();
		game.saveInstanceState(state);

		// The process ends: no active session and no cached token, only the saved state.
		ReflectionHelpers.setStaticField(Session.class, "activeSession", null);
		// Clearing the cache makes sure the restored session can come only from the bundle.
		new SharedPreferencesTokenCachingStrategy(RuntimeEnvironment.getApplication()).clear();
		// Built directly because StartTest.launch() creates the activity without saved state.
		Robolectric.buildActivity(DarkLandsPrinenor.class).create(state).start().resume();
		assertTrue(AndroidFacebook.logged());
		assertEquals(TOKEN, AndroidFacebook.getAccessToken());
	}

	/**
	 * Signed in, the profile request cannot reach the server and reports connectionComplete false.
	 * Signed out, the request reports nothing at all.
	 */
	@Test
	public void profileRequestFailsWithoutTheServer() throws Exception {
		signedIn();
		AndroidFacebook.InvokeMeRequest(true);
		assertEquals(Arrays.asList("connectionComplete false"), heard());

		AndroidFacebook.fbLogout();
		heard();
		AndroidFacebook.InvokeMeRequest(true);
		assertEquals(Arrays.asList(), heard());
	}

	/**
	 * Signed in, the like check for object 42 reports not liked and not succeeded, since no server
	 * answers. Signed out, it reports nothing.
	 */
	@Test
	public void likeIsAskedOnlyWhenSignedIn() throws Exception {
		signedIn();
		AndroidFacebook.isLiked("42");
		assertEquals(Arrays.asList("isLiked 42 false false"), heard());

		AndroidFacebook.fbLogout();
		heard();
		AndroidFacebook.isLiked("42");
		assertEquals(Arrays.asList(), heard());
	}

	@Test
	public void likeLinkOpensTheFacebookAppWhenInstalled() throws Exception {
		Activity game = StartTest.launch().get();
		AndroidFacebook.openLinkForLike("https://www.facebook.example/darklands", "42");
		assertEquals(Uri.parse("https://www.facebook.example/darklands"), shadowOf(game).getNextStartedActivity().getData());

		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		shadowOf(game.getPackageManager()).installPackage(facebookApp);
		AndroidFacebook.openLinkForLike("https://www.facebook.example/darklands", "42");
		assertEquals(Uri.parse("fb://profile/42"), shadowOf(game).getNextStartedActivity().getData());
	}

	/** Posts the message and gives the feed dialog's WebView. */
	private static WebView feedDialogFor(String message) {
		AndroidFacebook.postMessage(message);
		WebView page = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "webView");
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("description=" + Uri.encode(message)));
		return page;
	}

	@Test
	public void postShowsTheFeedDialog() throws Exception {
		signedIn();
		feedDialogFor("I survived 10 waves");
		// Canceling the dialog reports an empty post id with succeeded and canceled both true.
		ShadowDialog.getLatestDialog().cancel();
		assertEquals(Arrays.asList("postMessageResult  true true"), heard());

		WebView page = feedDialogFor("I survived 10 waves");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success?post_id=1_2");
		assertEquals(Arrays.asList("postMessageResult 1_2 true false"), heard());
		assertEquals("Posting successful.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		page = feedDialogFor("I survived 10 waves");
		// A load error reports an empty id with failure and canceled true, and shows an error
		// alert.
		shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", "https://m.facebook.com/dialog/feed");
		assertEquals(Arrays.asList("postMessageResult  false true"), heard());
		assertEquals("Some error occured during posting.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * Without a session, postMessage opens no dialog.
	 */
	@Test
	public void postShowsNothingWhenSignedOut() throws Exception {
		StartTest.launch();
		AndroidFacebook.postMessage("I survived 10 waves");
		assertNull(ShadowDialog.getLatestDialog());
	}
}
