/*
 * Shows a promotional web page inside a localized, scaled window frame with a close button, on top
 * of the host app. onCreate takes language, orientation and game code from the launching intent
 * (or reuses the static values when `closed` is still set), records the screen size, configures a
 * WebView, and calls showAd. showAd builds the encoded request URL, sizes the frame, web view and
 * button from a fixed base design, and loads the page. Static fields keep language, orientation,
 * game code, screen size and `closed` across instances. `closed` is set just before showAd, and
 * onPause then finishes the activity.
 */
package com.solsatra.android.ANMP.GloftJDHM;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsatra.android.ANMP.GloftJDHM.util.UrlDataEncoder;
import com.solsatra.android.wrapper.DeviceInfo;
import com.solsatra.android.wrapper.Utils;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class IGPFreemiumActivity extends Activity {
	/**
	 * Set true by onCreate once the ad is shown and cleared by closeAd and onPause; if still true
	 * when onCreate runs, the intent extras are ignored and the static language is reused.
	 */
	public static boolean closed = false;

	/**
	 * Index shared by every per-language array below; onCreate clamps it to
	 * 0..languageCodes.length-1 (0..11).
	 */
	static int language = 0;
	private static boolean isPortrait = false;
	private static String gameCode = "TEST";

	private Display display;
	/**
	 * Static, so the size survives into later instances; showAd subtracts a device-specific
	 * allowance from screenHeight.
	 */
	private static int screenWidth = 800;
	private static int screenHeight = 480;

	private WebView webView;
	private ImageButton closeButton;
	private RelativeLayout windowLayout;
	private RelativeLayout rootLayout;

	/**
	 * Every per-language array must keep the same order and length as languageCodes; indexes 5 and
	 * 6 both hold the BR entry.
	 */
	public static int[] loadingStrings = { R.string.IGP_LOADING_EN,
			R.string.IGP_LOADING_DE, R.string.IGP_LOADING_FR,
			R.string.IGP_LOADING_IT, R.string.IGP_LOADING_SP,
			R.string.IGP_LOADING_BR, R.string.IGP_LOADING_BR,
			R.string.IGP_LOADING_JP, R.string.IGP_LOADING_CN,
			R.string.IGP_LOADING_KR, R.string.IGP_LOADING_RU,
			R.string.IGP_LOADING_TR

	};

	public static int[] netErrorStrings = { R.string.IGP_NET_ERROR_EN,
			R.string.IGP_NET_ERROR_DE, R.string.IGP_NET_ERROR_FR,
			R.string.IGP_NET_ERROR_IT, R.string.IGP_NET_ERROR_SP,
			R.string.IGP_NET_ERROR_BR, R.string.IGP_NET_ERROR_BR,
			R.string.IGP_NET_ERROR_JP, R.string.IGP_NET_ERROR_CN,
			R.string.IGP_NET_ERROR_KR, R.string.IGP_NET_ERROR_RU,
			R.string.IGP_NET_ERROR_TR

	};

	public static int[] okStrings = { R.string.IGP_OK_EN, R.string.IGP_OK_DE,
			R.string.IGP_OK_FR, R.string.IGP_OK_IT, R.string.IGP_OK_SP,
			R.string.IGP_OK_BR, R.string.IGP_OK_BR, R.string.IGP_OK_JP,
			R.string.IGP_OK_CN, R.string.IGP_OK_KR, R.string.IGP_OK_RU,
			R.string.IGP_OK_TR

	};

	private static int[] windowBackgrounds = { R.drawable.window_en,
			R.drawable.window_de, R.drawable.window_fr, R.drawable.window_it,
			R.drawable.window_sp, R.drawable.window_br, R.drawable.window_br,
			R.drawable.window_jp, R.drawable.window_cn, R.drawable.window_kr,
			R.drawable.window_ru, R.drawable.window_tr

	};

	private static int[] portraitWindowBackgrounds = {
			R.drawable.window_portrait_en, R.drawable.window_portrait_de,
			R.drawable.window_portrait_fr, R.drawable.window_portrait_it,
			R.drawable.window_portrait_sp, R.drawable.window_portrait_br,
			R.drawable.window_portrait_br, R.drawable.window_portrait_jp,
			R.drawable.window_portrait_cn, R.drawable.window_portrait_kr,
			R.drawable.window_portrait_ru, R.drawable.window_portrait_tr

	};

	private static String[] languageCodes = { "EN", "DE", "FR", "IT", "SP",
			"BR", "BR", "JP", "CN", "KR", "RU", "TR" };

	/**
	 * When true, the back key navigates the web view back instead of closing the activity.
	 */
	boolean canGoBack = false;

	/**
	 * showAd fills each placeholder with String.replace, which replaces every occurrence, so both
	 * VERSION slots receive the same value.
	 */
	private String urlTemplate = "http://promo.example/redir/freemium/hdfreemium.php?"
			+ "from=GAME_CODE&"
			+ "country=COUNTRY_DETECTED&"
			+ "lg=LANG&"
			+ "udid=UDIDPHONE&"
			+ "ver=VERSION&"
			+ "d=DEVICE&"
			+ "f=FIRMWARE&"
			+ "game_ver=VERSION&"
			+ "os=android&"
			+ "igp_rev=1005";

	private String currentUrl = "";

	String signalUrl = "http://return.example";
	String gameInfoUrl = "http://promo.example/redir/android/index.php?page=gameinformation";
	String redirectPrefix = "http://promo.example/redir/?from=";
	String pendingUrl = null;

	/**
	 * Recursively detaches drawable callbacks and clears background and image resources, releasing
	 * children before removeAllViews while they are still reachable through getChildAt; each step
	 * swallows its own exception so one failure does not stop the rest.
	 */
	private void releaseView(View v) {
		if (v.getBackground() != null) {
			try {
				v.getBackground().setCallback(null);
				v.setBackgroundResource(0);
			} catch (Exception e) {
			}
		}
		if (v instanceof ImageButton) {
			try {
				if (((ImageButton) v).getDrawable() != null) {
					((ImageButton) v).getDrawable().setCallback(null);
					((ImageButton) v).setImageResource(0);
				}
			} catch (Exception e) {
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				releaseView(((ViewGroup) v).getChildAt(i));
			}
			try {
				((ViewGroup) v).removeAllViews();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Requires onCreate to have created webView, windowLayout, rootLayout and closeButton, and
	 * lang to be within languageCodes.
	 */
	private void showAd(int lang, String gCode) {
		language = lang;

		String deviceID = "";

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceID = Utils.getDeviceId();

		String country = Locale.getDefault().getCountry();

		String device = Build.MANUFACTURER + "_" + Build.MODEL;

		String String_FIRMWARE = Build.VERSION.RELEASE;

		if (device.toLowerCase().contains("kindle") && deviceID.length() <= 1) {
			String androidID = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		deviceID = DeviceInfo.getDeviceId();

		currentUrl = urlTemplate.replace("LANG", languageCodes[language]);
		currentUrl = currentUrl.replace("GAME_CODE", gCode);
		currentUrl = currentUrl.replace("COUNTRY_DETECTED", country);
		currentUrl = currentUrl.replace("UDIDPHONE", deviceID);
		currentUrl = currentUrl.replace("DEVICE", device);
		currentUrl = currentUrl.replace("FIRMWARE", String_FIRMWARE);
		currentUrl = currentUrl.replace("VERSION", "1.1.0");

		// Manufacturer or model names may contain spaces, e.g. "Acme_Phone X" becomes
		// "Acme_PhoneX", so the URL carries no spaces.
		currentUrl = currentUrl.replaceAll(" ", "");

		// The template has a single '?', so fields[1] is the whole query string; it is passed
		// through UrlDataEncoder.encode and sent as the data parameter with enc=1.
		String[] fields = currentUrl.split("[?]");
		currentUrl = fields[0] + "?data=" + UrlDataEncoder.encode(fields[1]) + "&enc=1";

		// On API 11 or 12 the usable height loses 48 px and on Kindle devices 20 px, before any
		// sizing below; because screenHeight is static, the reduced value is what stays stored.
		if (Build.VERSION.SDK_INT == 11 || Build.VERSION.SDK_INT == 12) {
			screenHeight -= 48;
		} else if (device.toLowerCase().contains("kindle")) {
			screenHeight -= 20;

		}

		// Treated as a tablet unless the WebView user agent contains "mobile".
		boolean isTablet = true;

		String string = webView.getSettings().getUserAgentString();
		if (string.toLowerCase().contains("mobile")) {
			isTablet = false;
		}

		// The frame art is designed at 912x598 (swapped in portrait), and a 30 base-pixel margin
		// is scaled to the screen. Example for an 800x480 landscape phone: 30*0.877 truncates to
		// 26 and 30*0.803 to 24, giving a desired 774x456.
		int baseWidth = 912;
		int BaseHeight = 598;
		if (isPortrait) {
			baseWidth = 598;
			BaseHeight = 912;
		}

		float ratioWidth = ((float) screenWidth) / baseWidth;
		float ratioHeight = ((float) screenHeight) / BaseHeight;
		int DesiredWidth = screenWidth - ((int) (30 * ratioWidth));
		int DesiredHeight = screenHeight - ((int) (30 * ratioHeight));

		// On tablets the desired size is the larger of 67% of the screen and the base size. At
		// 1280x800, 857 < 912 and 536 < 598, so the desired size is exactly 912x598.
		if (isTablet) {

			if ((int) (screenWidth * 0.67) > baseWidth) {
				DesiredWidth = ((int) (screenWidth * 0.67));
			} else {
				DesiredWidth = baseWidth;
			}

			if ((int) (screenHeight * 0.67) > BaseHeight) {
				DesiredHeight = ((int) (screenHeight * 0.67));
			} else {
				DesiredHeight = BaseHeight;
			}
		}

		// Grow the scale in 1% steps while the window still fits the desired size
		float ratioFinal = 0.0f;
		// Stays 0 if even a 1% scale does not fit. For 774x456 the height limits the scale:
		// 0.76*598 = 454 fits and 0.77 would not, giving about 693x454 (float accumulation can
		// shift the last step).
		int targetWidth = 0;
		int targetHeight = 0;
		while ((ratioFinal + 0.01f) * baseWidth <= DesiredWidth
				&& (ratioFinal + 0.01f) * BaseHeight <= DesiredHeight) {
			ratioFinal += 0.01f;
			targetWidth = (int) (baseWidth * ratioFinal);
			targetHeight = (int) (BaseHeight * ratioFinal);
		}

		if (isPortrait) {
			windowLayout
					.setBackgroundResource(portraitWindowBackgrounds[language]);
		} else {
			windowLayout.setBackgroundResource(windowBackgrounds[language]);
		}

		// The frame is centered in the root layout at the computed size.
		RelativeLayout.LayoutParams RelParams = new RelativeLayout.LayoutParams(
				targetWidth, targetHeight);
		RelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(windowLayout, RelParams);

		int webViewWidth;
		int webViewHeight;

		// The web view is inset by 24 base px left and right, 93 top and 19 bottom, and anchored
		// to the bottom center. At scale 0.76 that gives 693-36 = 657 wide and 454-85 = 369 high.
		// Portrait adds 30 unscaled px to the top margin only. The same insets are also applied as
		// padding inside the web view.
		if (!isPortrait) {
			webViewWidth = targetWidth - (int) (ratioFinal * 48);
			webViewHeight = targetHeight - (int) (ratioFinal * 112);

			RelParams = new RelativeLayout.LayoutParams(webViewWidth,
					webViewHeight);
			RelParams.setMargins((int) (ratioFinal * 24),
					(int) (ratioFinal * 93), (int) (ratioFinal * 24),
					(int) (ratioFinal * 19));
			webView.setPadding((int) (ratioFinal * 24), (int) (ratioFinal * 93),
					(int) (ratioFinal * 24), (int) (ratioFinal * 19));
		} else {
			webViewWidth = targetWidth - (int) (ratioFinal * 48);
			webViewHeight = targetHeight - (int) (ratioFinal * 112);

			RelParams = new RelativeLayout.LayoutParams(webViewWidth,
					webViewHeight);
			RelParams.setMargins((int) (ratioFinal * 24),
					(int) (ratioFinal * 93) + 30, (int) (ratioFinal * 24),
					(int) (ratioFinal * 19));
			webView.setPadding((int) (ratioFinal * 24), (int) (ratioFinal * 93),
					(int) (ratioFinal * 24), (int) (ratioFinal * 19));

		}

		RelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		RelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		windowLayout.addView(webView, RelParams);

		// The touch listener receives this activity; the fixed id 9876 identifies the button.
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setImageResource(R.drawable.close_but);
		closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
		closeButton.setPadding(0, 0, 0, 0);
		closeButton.setId(9876);
		closeButton.setOnTouchListener(new ButtonTouchListener(this));

		// The button is scaled from a base size of 74x66 in landscape or 69x62 in portrait and
		// pinned to the frame's top-right corner.
		if (!isPortrait) {
			RelParams = new RelativeLayout.LayoutParams(
					(int) (74 * ratioFinal), (int) (66 * ratioFinal));
			RelParams.setMargins(0, (int) (15 * ratioFinal),
					(int) (13 * ratioFinal), 0);
		} else {
			RelParams = new RelativeLayout.LayoutParams(
					(int) (69 * ratioFinal), (int) (62 * ratioFinal));
			RelParams.setMargins(0, (int) (17 * ratioFinal),
					(int) (8 * ratioFinal), 0);
		}
		RelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		windowLayout.addView(closeButton, RelParams);

		// Loads only after the frame, web view and button are laid out.
		webView.loadUrl(currentUrl);

	}

	// Opens the link, falling back to the YouTube web page when no app can handle it
	static void openVideoUrl(IGPFreemiumActivity activity, String url) {
		// If no installed activity resolves the URL, the "vnd.youtube:" prefix is stripped and the
		// YouTube web watch page is opened instead, e.g. "vnd.youtube:abc" becomes the watch page
		// with v=abc.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (activity.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.youtube.com/watch?v="
							+ url.replace("vnd.youtube:", "")));
		}
		activity.startActivity(intent);
	}

	// Returns the Location header of the URL without following the redirect
	static String resolveRedirect(String urlAddress) {
		// Runs the network request on the calling thread. Returns null on any exception or when
		// the first response has no Location header, because redirects are not followed.
		HttpURLConnection urlConnection = null;
		String redirectURL = null;
		try {
			urlConnection = (HttpURLConnection) new URL(urlAddress)
					.openConnection();
			urlConnection.setAllowUserInteraction(false);
			urlConnection.setInstanceFollowRedirects(false);
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			redirectURL = urlConnection.getHeaderField("Location");
		} catch (MalformedURLException e) {
			redirectURL = null;
		} catch (Exception e) {
			redirectURL = null;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		System.gc();
		return redirectURL;
	}

	/**
	 * Clearing `closed` first means onPause does not finish a second time, and a later onCreate
	 * reads the intent extras again.
	 */
	public final void closeAd() {

		try {
			closed = false;
			finish();
		} catch (Exception e) {

		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a wrapper context nothing is built and the activity closes at once; rootLayout
		// stays null, which onDestroy checks.
		if (Utils.getContext() == null) {
			closeAd();
			return;
		}

		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		int lang = 0;

		Intent extras = getIntent();
		// Three paths: `closed` still set reuses the static language, orientation, game code and
		// screen size; extras supply new values; no extras forces landscape with the static
		// language.
		if (closed) {
			lang = language;
		} else if (extras.getExtras() != null) {
			lang = extras.getExtras().getInt("language");
			if (lang < 0 || lang >= languageCodes.length)
				lang = 0;

			isPortrait = extras.getExtras().getBoolean("isPortrait");
			gameCode = extras.getExtras().getString("gamecode");
			if (gameCode == null) {
				gameCode = "JDHM";
			}

			if (isPortrait) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				screenHeight = display.getHeight();
				screenWidth = display.getWidth();

				// Swaps the sides so height is always the larger one, whatever orientation the
				// display reports at this moment.
				if (screenHeight < screenWidth) {
					int temp = screenHeight;
					screenHeight = screenWidth;
					screenWidth = temp;
				}
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				screenHeight = display.getHeight();
				screenWidth = display.getWidth();
			}

		} else {
			lang = language;
			isPortrait = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			screenHeight = display.getHeight();
			screenWidth = display.getWidth();
		}

		rootLayout = new RelativeLayout(this);
		webView = new WebView(this);
		windowLayout = new RelativeLayout(this);
		closeButton = new ImageButton(this);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

		// On API 16 and above, setLayerType is called reflectively to force software rendering;
		// any failure leaves the default layer type.
		if (Build.VERSION.SDK_INT >= 16){
			try {
		         Method layerTypeMethod = WebView.class.getDeclaredMethod("setLayerType", Integer.TYPE, Paint.class);
		         if (!layerTypeMethod.isAccessible())
		            layerTypeMethod.setAccessible(true);
		         //Use software rendering on the web view
		         layerTypeMethod.invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
			} catch (Exception e) {}
		}

		webView.setWebViewClient(new AdWebViewClient(this, (byte) 0));
		webView.setWebChromeClient(new SilentChromeClient2(this));
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setBackgroundColor(0);

		setContentView(rootLayout);

		// Clamps again because the `closed` path and the no-extras path take lang from the static
		// field without checking it.
		if (lang < 0 || lang >= languageCodes.length)
			lang = 0;

		// Set before showAd so that the activity finishes as soon as it is paused.
		closed = true;
		showAd(lang, gameCode);
	}

	@Override
	protected void onDestroy() {
		// rootLayout is null when onCreate returned early.
		if (rootLayout != null) {
			releaseView(rootLayout);
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Tracks the menu key so a long press can be reported; other keys return false for default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			event.startTracking();
			return true;
		}

		return false;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// A long press of menu is left unhandled; any other long press is consumed.
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			return false;
		}

		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back either steps the web view back or closes the ad, and both branches return false;
		// any other key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canGoBack) {
				webView.goBack();
				return false;
			} else {
				closeAd();
				return false;
			}

		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Leaving the screen dismisses the ad; resetting `closed` lets the next launch read fresh
		// extras.
		if (closed) {
			closed = false;
			this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}




}
