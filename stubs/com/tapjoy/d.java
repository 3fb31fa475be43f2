package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * Stand-in for the Tapjoy ad SDK's connection, which can't be had: only the members the game
 * calls. It makes a plain display ad (a 320x50 web view) for the banner and shows a notice where
 * the offer wall would open; the configuration calls keep nothing.
 */
public final class d {

	private static Context context;

	/** Connects with the app's id and secret. */
	public static void a(Context c, String appId, String appSecret) {
		context = c;
	}

	/** The connection; called between the steps. */
	public static void nH() {
	}

	public static void dj(String userId) {
	}

	public static void eR(int value) {
	}

	public static void a(OfferClient client) {
	}

	public static void nJ() {
	}

	public static void L(boolean value) {
	}

	/** Asks for a display ad; the listener gets its view on the UI thread. */
	public static void a(final p listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				WebView ad = new WebView(context);
				ad.setLayoutParams(new ViewGroup.LayoutParams(320, 50));
				ad.loadData("<html><body style=\"margin:0;background:#e65100;color:#fff\">Tapjoy stand-in ad</body></html>", "text/html", null);
				listener.adReceived(ad);
			}
		});
	}

	/** Opens the offer wall. */
	public static void nI() {
		Toast.makeText(context, "Offer wall (stand-in): no offers", Toast.LENGTH_SHORT).show();
	}
}
