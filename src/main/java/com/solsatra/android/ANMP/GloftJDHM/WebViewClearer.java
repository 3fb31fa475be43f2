/*
 * Posted to the UI thread by AdShutdown: it loads empty HTML into the host's ad web view and hides
 * it. If the host's layout exists, it also empties and hides it, ignoring any error there.
 */
package com.solsatra.android.ANMP.GloftJDHM;

import android.view.View;

final class WebViewClearer implements Runnable {
	
	private AdShutdown parent;
	
	WebViewClearer(AdShutdown parent) {
		this.parent = parent;
	}
	
	@Override
	public final void run() {	    	    	
		parent.host.webView.loadData("", "text/html", null);
    	parent.host.webView.setVisibility(View.GONE);
    	if (parent.host.layout != null) {
    		try {
    			parent.host.layout.removeAllViews();
    			parent.host.layout.setVisibility(View.GONE);
        	}
    		catch (Exception ignored) {
        	}
    	}
	}
}
