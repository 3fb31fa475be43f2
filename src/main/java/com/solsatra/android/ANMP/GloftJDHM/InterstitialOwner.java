package com.solsatra.android.ANMP.GloftJDHM;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The interstitial's web view client: an skt: link opens the T store off the UI thread; other
 * links load in the view.
 */
final class InterstitialOwner extends WebViewClient {

	final AdServerInterstitial interstitial;

	InterstitialOwner(AdServerInterstitial interstitial) {
		this.interstitial = interstitial;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!url.startsWith("skt:")) {
			return false;
		}
		new Thread(new SktStoreLaunchRunnable(this, url)).start();
		return true;
	}
}
