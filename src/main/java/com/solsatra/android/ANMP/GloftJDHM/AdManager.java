package com.solsatra.android.ANMP.GloftJDHM;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solsatra.android.wrapper.ActivityHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The banner and the free-cash offers: the ad server's URL templates, the state the loader and
 * the views share, and the calls that set the banner up, show it in a language and hide it.
 */
public class AdManager {

	/** The ad server's base; null reads the ad_server_url setting. */
	public static String serverUrl;

	String adState = "none";
	/** A load cycle is running. */
	boolean adShown;
	/** A hide was asked for. */
	boolean showOnLaunch;
	/** The page or the Tapjoy view loaded and may show. */
	boolean loading;
	/** Free-cash offers are ready. */
	protected boolean adReady;
	protected int languageIndex;
	/** -1 is the 320x50 banner, else 448x70. */
	int orientation = -1;
	/** The banner's place: 0 to 5 for top centre, left, right, then bottom centre, left, right. */
	int mode;
	String adServerUrl;
	String adViewUrl;
	String freecashUrl;
	String adServerResponse;
	String adViewResponse;
	String freecashResponse;
	String[] languageCodes = { "EN", "DE", "FR", "IT", "SP", "BR", "BR", "JP", "CN", "KR", "RU", "TR" };
	String gameCode = "JDHM";
	String gameVersion = "1.1.0";
	String appId;
	String appSecret;
	com.tapjoy.OfferClient offerClient = new com.tapjoy.OfferClient();
	com.tapjoy.p tapjoyPublisher = new com.tapjoy.p(this);
	WebView webView;
	RelativeLayout layout;
	FrameLayout.LayoutParams layoutParams;
	Display display;
	DisplayMetrics metrics;
	Thread worker;

	public AdManager() {
		this(0);
	}

	public AdManager(int mode) {
		this.mode = mode;
		String serverUrl = getServerUrl();
		String query = "?lang=LANGUAGE&game=GAME_CODE&udid=UDID&d=DEVICE_NAME&f=FIRMWARE&ver=GAMEVERSION";
		adServerUrl = serverUrl + "/order" + query + "&country=COUNTRY";
		adViewUrl = serverUrl + "/banner" + query;
		freecashUrl = serverUrl + "/freecash" + query;
	}

	/** The ad server's base, read from the ad_server_url setting unless set before. */
	public static String getServerUrl() {
		return getServerUrl(ActivityHolder.getContext());
	}

	static String getServerUrl(Context context) {
		if (serverUrl == null) {
			serverUrl = context.getString(R.string.ad_server_url);
		}
		return serverUrl;
	}

	public static void setLoading(AdManager host, boolean loading) {
		host.loading = loading;
	}

	public static Thread getWorker(AdManager host) {
		return host.worker;
	}

	public static Activity getActivity(AdManager host) {
		return ActivityHolder.getActivity();
	}

	/** An HTTP GET: the reply's body, or null when it fails. */
	static String fetchResponse(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
				StringBuilder body = new StringBuilder();
				for (String line; (line = reader.readLine()) != null;) {
					body.append(line);
				}
				return body.toString();
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** Puts the banner's views above the rest of the main layout. */
	void showBanner() {
		webView.bringToFront();
		layout.bringToFront();
	}

	public final void setUp() {
		getActivity(this).runOnUiThread(new AdViewSetup(this));
	}

	public final void show(String language) {
		getActivity(this).runOnUiThread(new LanguageSetter(this, language));
	}

	public final void hide() {
		getActivity(this).runOnUiThread(new AdShutdown(this));
	}
}
