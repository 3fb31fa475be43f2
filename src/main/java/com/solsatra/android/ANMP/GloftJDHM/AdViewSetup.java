/*
 * Builds the banner ad views and stores them on the host. It runs a series of Tapjoy calls with
 * the host's app id, secret, device id and offer client, then creates a transparent WebView with
 * JavaScript on. It sizes the view from display density and host.orientation and places it by
 * host.mode. It then adds the view and an empty RelativeLayout to the main layout, both hidden.
 * Other ad code later reads the host fields set here: webView, display, metrics, layoutParams,
 * layout and adViewUrl.
 */
package com.solsatra.android.ANMP.GloftJDHM;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solsatra.android.wrapper.ActivityHolder;

import java.lang.reflect.Method;

final class AdViewSetup implements Runnable {	
	
	private AdManager host;
	
	AdViewSetup(AdManager host) {
		this.host = host;
	}
	
	@Override
	public final void run() {
		ViewGroup mainLayout = ActivityHolder.getMainLayout();	        
        String messageText = "";
        //For Tapjoy
        String ADProviders = messageText + " Tapjoy ";
        // Tapjoy setup
        com.tapjoy.aa.O(true);
        com.tapjoy.d.a(AdManager.getActivity(this.host).getApplicationContext(), host.appId, host.appSecret);
        com.tapjoy.d.nH();
        com.tapjoy.d.dj("udid:" + ActivityHolder.getDeviceId());
        com.tapjoy.d.nH();
        com.tapjoy.d.eR(2);
        com.tapjoy.d.nH();
        com.tapjoy.d.a(this.host.offerClient);
        com.tapjoy.d.nH();
        com.tapjoy.d.nJ();
        com.tapjoy.d.nH();
        com.tapjoy.d.L(false);
        messageText = "Ads providers:" + ADProviders;
        
		host.webView = new WebView(AdManager.getActivity(this.host).getApplicationContext());
		// MoveTouchListener consumes touches whose action is a move, so the ad page can't be
		// dragged or scrolled, while taps still reach it.
		host.webView.setOnTouchListener(new MoveTouchListener(this));
		host.webView.getSettings().setJavaScriptEnabled(true);
		host.webView.setWebViewClient(new AdWebViewClient2(this.host, (byte) 0));
		host.webView.setVerticalScrollBarEnabled(false);
		host.webView.setBackgroundColor(0);

		// Reflection looks up setLayerType(int, Paint) on WebView, and invoking it with 1 and a
		// null Paint selects a software layer; any failure is swallowed, and the view keeps its
		// default layer.
		if (Build.VERSION.SDK_INT >= 14) {
			try {
			    // setLayerType was introduced in API 11
			    Class class_Paint = Class.forName("android.graphics.Paint");
			    Class class_View = Class.forName("android.webkit.WebView");
			    Method method_setLayerType = class_View.getDeclaredMethod("setLayerType", int.class, class_Paint);
			    if (!method_setLayerType.isAccessible()) {
			        method_setLayerType.setAccessible(true);
			    }
			    method_setLayerType.invoke(host.webView, 1, null);
			}
			catch (Exception ex) {
				String verificationResults = "Set Layer Type:" + ex.toString();
			}
		}
		
		host.display = ((WindowManager) AdManager.getActivity(this.host).getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		host.metrics = new DisplayMetrics();
	
		host.display.getMetrics(host.metrics);
	
		// Sizes are dp scaled by density: orientation -1 gives 320x50 dp and any other value
		// 448x70 dp, so at density 2.0 the larger one is 896x140 pixels.
		if (host.orientation == -1) {
			host.layoutParams = new FrameLayout.LayoutParams((int) (320.0f * host.metrics.density), (int) (50.0f * host.metrics.density));
		}
		else {
			host.layoutParams = new FrameLayout.LayoutParams((int) (448.0f * host.metrics.density), (int) (70.0f * host.metrics.density));
		}

		// The values 1, 3 and 5 are Gravity.CENTER_HORIZONTAL, LEFT and RIGHT; a mode outside 0 to
		// 5 leaves the gravity unset.
		switch (host.mode) {
			case 0: // center top
				host.layoutParams.gravity = 1 | Gravity.TOP;
				break;
			case 1: // left top
				host.layoutParams.gravity = 3 | Gravity.TOP;
				break;
			case 2: // right top
				host.layoutParams.gravity = 5 | Gravity.TOP;
				break;
			case 3: // center bottom
				host.layoutParams.gravity = 1 | Gravity.BOTTOM;
				break;
			case 4: // left bottom
				host.layoutParams.gravity = 3 | Gravity.BOTTOM;
				break;
			case 5: // right bottom
				host.layoutParams.gravity = 5 | Gravity.BOTTOM;
				break;
		}
		
		// Both views share the same layout params and start GONE, so nothing shows until other
		// code makes them visible; if adding fails, the error is ignored and the fields stay set.
		try {
			mainLayout.addView(host.webView, host.layoutParams);
			host.webView.setVisibility(View.GONE);
			host.layout = new RelativeLayout(AdManager.getActivity(this.host));
			host.layout.setVisibility(View.GONE);
			mainLayout.addView(host.layout, host.layoutParams);
		}
		catch (Exception e) {
		}
		// Only orientation -2 appends the width parameter, matching the 448 dp width chosen above.
		if (host.orientation == -2) {
			host.adViewUrl = host.adViewUrl + "&width=448";
		}
	}
}
