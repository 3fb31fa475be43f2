package com.solsatra.android.ANMP.GloftJDHM;

import android.util.FloatMath;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

public final class WebViewPlacer implements Runnable {
	private View webView;
	private com.tapjoy.p holder;
		
	public WebViewPlacer(com.tapjoy.p holder, View webView) {
		this.holder = holder;
		this.webView = webView;
	}
	
    @Override
    public final void run() {    	
    	// Replace the layout's content with the ad web view
    	holder.bI.layout.removeAllViews();		 
    	// The ad view is scaled from its own width to the banner width; 320 to 448 gives an
    	// initial scale of 140.
    	int desiredWidth = holder.bI.layoutParams.width;
    	int originalWidth = webView.getLayoutParams().width;
    	int desiredHeight = holder.bI.layoutParams.height;    	        	
    	// Apply desired display params
    	webView.setLayoutParams(new FrameLayout.LayoutParams(desiredWidth, desiredHeight));
    	// adjust 'zoom' to the desired width
		((WebView) webView).setInitialScale((int) FloatMath.floor((float) desiredWidth / originalWidth * 100.0F));
    	
    	//Set the background of the ad-webview to transparent
    	holder.bI.layout.setBackgroundColor(0x00000000);
		// Runs on the UI thread because it changes the view tree.
		holder.bI.layout.addView(webView);
    }
}
