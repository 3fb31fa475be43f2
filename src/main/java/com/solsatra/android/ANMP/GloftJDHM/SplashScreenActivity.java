package com.solsatra.android.ANMP.GloftJDHM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The welcome page: the copy SplashLauncher cached when it could, else the page itself from the ad
 * server, until it is closed.
 */
public class SplashScreenActivity extends Activity {

	/** The welcome page on the ad server (the ad_server_url setting); the launcher sets it. */
	static String adUrl;
	/** Set once the splash has closed; SplashLauncher then starts it no more. */
	static boolean isFinished;

	/** Where the link redirects to, or null. */
	static String resolveRedirect(Activity activity, String link) {
		return IGPFreemiumActivity.resolveRedirect(link);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebChromeClient(new SilentChromeClient(this));
		// the cached copy is a local file, which a WebView opens only when allowed
		webView.getSettings().setAllowFileAccess(true);
		setContentView(webView);
		Intent intent = getIntent();
		webView.loadUrl(intent.getBooleanExtra("wasCached", false) ? "file://" + intent.getStringExtra("filePath") : adUrl);
	}

	@Override
	public void finish() {
		isFinished = true;
		super.finish();
	}
}
