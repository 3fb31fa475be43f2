package com.solsatra.android.ANMP.GloftJDHM;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * The promotion window's web view client: the return signal closes the window, videos and store
 * links open outside, the game information page stays inside, and a network error offers OK to
 * close.
 */
final class AdWebViewClient extends WebViewClient {

	final IGPFreemiumActivity activity;

	AdWebViewClient(IGPFreemiumActivity activity, byte b) {
		this.activity = activity;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		Toast.makeText(activity, IGPFreemiumActivity.loadingStrings[IGPFreemiumActivity.language], Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		// BACK steps back through the pages opened inside the window
		activity.canGoBack = view.canGoBack();
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		new AlertDialog.Builder(activity)
				.setMessage(IGPFreemiumActivity.netErrorStrings[IGPFreemiumActivity.language])
				.setPositiveButton(IGPFreemiumActivity.okStrings[IGPFreemiumActivity.language], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.closeAd();
					}
				}).show();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith(activity.signalUrl)) {
			activity.closeAd();
		} else if (url.startsWith("vnd.youtube:")) {
			IGPFreemiumActivity.openVideoUrl(activity, url);
		} else if (url.startsWith(activity.gameInfoUrl)) {
			return false;
		} else if (url.startsWith(activity.redirectPrefix) || url.startsWith("link:")) {
			activity.pendingUrl = url;
			new Thread(new LinkLoader(this, url)).start();
		} else {
			return false;
		}
		return true;
	}

	/** Opens a resolved link outside the window. */
	final void loadUrl(String url) {
		activity.pendingUrl = null;
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
