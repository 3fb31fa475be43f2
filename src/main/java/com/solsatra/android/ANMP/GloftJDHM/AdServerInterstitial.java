package com.solsatra.android.ANMP.GloftJDHM;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * The interstitial ad: the ad server's interstitial page over the whole screen. An skt: link opens
 * the T store at its product, or says that the store is missing, and closes the ad; BACK closes it.
 */
public class AdServerInterstitial extends Activity {

	WebView webView;
	RelativeLayout rootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootLayout = new RelativeLayout(this);
		webView = new WebView(this);
		webView.setWebViewClient(new InterstitialOwner(this));
		webView.setWebChromeClient(new ConsoleLogChromeClient(this));
		rootLayout.addView(webView, new RelativeLayout.LayoutParams(-1, -1));
		setContentView(rootLayout);
		webView.loadUrl(AdManager.getServerUrl(this) + "/interstitial");
	}

	@Override
	public void onBackPressed() {
		closeAd(this);
	}

	final void showMessage(String message) {
		runOnUiThread(new ToastRunnable(this, message));
	}

	static void releaseView(AdServerInterstitial interstitial, WebView webView) {
		interstitial.webView = webView;
	}

	/**
	 * The T store's intent showing the product, or null when the store is not installed; the banner
	 * (AdWebViewClient2) builds its skt: links here too.
	 */
	static Intent getSktIntent(AdServerInterstitial interstitial, Context context, String productId) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
			intent.setAction("COLLAB_ACTION");
			intent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/" + productId + "/0").getBytes());
			intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
		}
		return intent;
	}

	static void closeAd(AdServerInterstitial interstitial) {
		interstitial.runOnUiThread(new CloseInterstitialRunnable(interstitial));
	}
}
