/*
 * Shows a full-screen interstitial ad whose WebView is obtained from a shared FuseInterstitial
 * object through an InterstitialFetcher. onCreate reads the ad id, action, orientation and
 * portrait and landscape sizes from the intent extras. It wraps the WebView in a centered
 * transparent layout, attaches a Client that relays WebViewClient callbacks to this activity, and
 * reports the ad as displayed. Links in the ad open a browser or an app store, each reporting a
 * click once started, or close the activity. Destroying the activity reports the ad as closed.
 */
package com.zalvebex.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class FuseInterstitialActivity extends Activity {
	
	private WebView webView;
	private int adId;
	private RelativeLayout layout;
	private FrameLayout.LayoutParams layoutParams;
	private RelativeLayout.LayoutParams params;
	private int orientation;
	private int pWidth;
	private int pHeight;
	private int lWidth;
	private int lHeight;
	private String action;
	private int webViewScale;

	public static final String EXTRA_AD_ID = "AD_ID";
	public static final String EXTRA_AD_HTML = "AD_HTML";
	public static final String EXTRA_AD_ACTION = "AD_ACTION";
	public static final String EXTRA_AD_ORIENTATION = "o";
	public static final String EXTRA_AD_PWIDTH = "PW";
	public static final String EXTRA_AD_PHEIGHT = "PH";
	public static final String EXTRA_AD_LWIDTH = "LW";
	public static final String EXTRA_AD_LHEIGHT = "LH";



	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remote WebView inspection is turned on only for debuggable builds on API 19 or later,
		// where this method exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		// Window features must be requested before any content is added, so this runs before
		// addContentView below.
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Bundle b = getIntent ().getExtras ();

		// Without extras there is no ad to show, so the activity closes at once. onDestroy still
		// runs afterwards.
		if (b == null) {
			finish ();
			return;
		}
        // Makes the bundle unparcel its values with this app's class loader.
        b.setClassLoader(getClassLoader());

        action = b.getString(EXTRA_AD_ACTION);
		// Missing int extras read as 0, so an absent orientation means the ad follows the device.
		adId = b.getInt (EXTRA_AD_ID);
		orientation = b.getInt(EXTRA_AD_ORIENTATION);
		pWidth = b.getInt(EXTRA_AD_PWIDTH);
		pHeight = b.getInt(EXTRA_AD_PHEIGHT);
		lWidth = b.getInt (EXTRA_AD_LWIDTH);
		lHeight = b.getInt (EXTRA_AD_LHEIGHT);

		layout = new RelativeLayout (this);
		params = new RelativeLayout.LayoutParams (
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT
		);
		layout.setGravity (Gravity.CENTER);
		layout.setLayoutParams (params);
		layout.setBackgroundColor (Color.TRANSPARENT);
		params.addRule (RelativeLayout.CENTER_IN_PARENT);

		// The WebView is not created here but taken from the shared interstitial.
		webView = loadWebView();


		webView.setWebViewClient (new Client (this));
		layout.addView (webView);
		OrientationProvider orientationProvider = new OrientationProvider (this);
		// The computed size only feeds calculateWebViewScale, which returns 100 whatever the size,
		// so the page starts at 100% scale.
		Size size = calculateAdSize(orientation, orientationProvider, pWidth, pHeight, lWidth, lHeight);
		layoutParams = new FrameLayout.LayoutParams (
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT
		);
		layoutParams.gravity = Gravity.CENTER;

		DisplayMetrics metrics = getResources ().getDisplayMetrics ();

		webViewScale = calculateWebViewScale(size, metrics);
		webView.setInitialScale (webViewScale);

		addContentView(layout, layoutParams);
		interstitialFetcher.fetchInterstitial().onAdDisplayed();
	}

	/**
	 * Ignores both arguments and returns 100, the percentage passed to setInitialScale.
	 */
	public int calculateWebViewScale(Size containerSize, DisplayMetrics metrics) {
		return 100;
	}

	/**
	 * Example: with portrait 320x480 and landscape 480x320, orientation 0 on a device held in
	 * landscape gives Size(480, 320). Orientation 2 gives the same size regardless of how the
	 * device is held.
	 */
	public Size calculateAdSize (int orientation, OrientationProvider orientationProvider, int pWidth, int pHeight, int lWidth, int lHeight) {
		int containerWidth;
		int containerHeight;

		// orientation 0 follows the device, 1 forces portrait, anything else landscape
		if (orientation == 0) {
			if (orientationProvider.isPortrait ()) {
				containerHeight = pHeight;
				containerWidth = pWidth;
			} else {
				containerHeight = lHeight;
				containerWidth = lWidth;
			}
		}
		else if (orientation == 1) {
			containerHeight = pHeight;
			containerWidth = pWidth;
		} else {
			containerHeight = lHeight;
			containerWidth = lWidth;
		}

		return new Size (containerWidth, containerHeight);
	}

	public static class Size {
		public final int width;
		public final int height;

		public Size (int width, int height) {
			this.width = width;
			this.height = height;
		}
	}
	
	public WebView loadWebView () {
		return interstitialFetcher.fetchInterstitial().getWebView();
	}

	public void onPageFinished (WebView view, String url) {
	}

	public void onReceiveError (WebView view, int error, String description, String url) {
	}
	
	
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.toLowerCase ().contains("http://") || url.toLowerCase ().contains("https://")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			// The browser is started in its own task.
			browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent.setData(Uri.parse(url));
            startActivity(browserIntent);
			interstitialFetcher.fetchInterstitial().onAdClicked();
        }
        else if (url.toLowerCase ().contains("market://")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			try {
				startActivity(intent);
				interstitialFetcher.fetchInterstitial().onAdClicked();
			} catch (ActivityNotFoundException e) {
				// No app store on the device: the ad stays shown.
			}
        }
        else if (url.toLowerCase ().contains("exit://")) {
            // Finishing leads to onDestroy, which reports the ad as closed.
            finish ();
        }

		// Returning true for every URL keeps the WebView from loading any link itself, so URLs
		// that match none of the schemes are dropped.
		return true;
	}

	public void onPageStarted (WebView view, String url, Bitmap icon) {
	}
	
	/**
	 * A non-static inner class that still keeps its own activity reference and relays each
	 * WebViewClient callback to the matching public method. onReceivedError maps to
	 * onReceiveError.
	 */
	private class Client extends WebViewClient {
		FuseInterstitialActivity activity;
		
		public Client(FuseInterstitialActivity activity) {
			this.activity = activity;
		}
		
		public void onPageStarted(WebView view, String url, Bitmap icon) {
			activity.onPageStarted(view, url, icon);
		}
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return activity.shouldOverrideUrlLoading(view, url);
		}
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			activity.onReceiveError(view, errorCode, description, failingUrl);
		}
		public void onPageFinished(WebView view, String url) {
			activity.onPageFinished(view, url);
		}
		
	};
	
	
	
	@Override
	public void onBackPressed () {
		super.onBackPressed();
		finish ();
	}
	
	
	@Override
	protected void onDestroy () {
		super.onDestroy ();

		interstitialFetcher.fetchInterstitial().onAdClosed();
	}

	/**
	 * Final and set only by the constructors. Every use calls fetchInterstitial again rather than
	 * caching the result.
	 */
	private final InterstitialFetcher interstitialFetcher;

	public static class InterstitialFetcher {

		public FuseInterstitial fetchInterstitial() {
			return FuseInterstitial.getInstance();
		}
	}

	/**
	 * Android creates activities through the no-argument constructor, which supplies the default
	 * fetcher.
	 */
	public FuseInterstitialActivity() {
		this(new InterstitialFetcher());
	}

	/**
	 * Lets a caller pass another fetcher, which then supplies the WebView and receives the
	 * display, click and close reports.
	 */
	public FuseInterstitialActivity (final InterstitialFetcher interstitialFetcher) {
		this.interstitialFetcher = interstitialFetcher;
	}
}
