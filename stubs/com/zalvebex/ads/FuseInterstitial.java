package com.zalvebex.ads;

import android.util.Log;
import android.webkit.WebView;

/**
 * Stand-in for the ad network's FuseInterstitial, which is not built here: it holds the WebView
 * with the loaded ad, handed in by whoever plays the ad network, and logs the events that the ad
 * screen reports.
 */
public class FuseInterstitial
{
	private static final String TAG = "FuseInterstitial";
	private static final FuseInterstitial instance = new FuseInterstitial();

	private WebView webView;

	public static FuseInterstitial getInstance()
	{
		return instance;
	}

	/**
	 * Hands in the WebView that holds the loaded ad.
	 */
	public void setWebView(WebView webView)
	{
		this.webView = webView;
	}

	public WebView getWebView()
	{
		return webView;
	}

	public void onAdDisplayed()
	{
		Log.i(TAG, "Ad displayed");
	}

	public void onAdClicked()
	{
		Log.i(TAG, "Ad clicked");
	}

	public void onAdClosed()
	{
		Log.i(TAG, "Ad closed");
	}
}
