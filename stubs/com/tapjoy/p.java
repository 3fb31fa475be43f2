package com.tapjoy;

import android.view.View;

import com.solsatra.android.ANMP.GloftJDHM.AdManager;
import com.solsatra.android.ANMP.GloftJDHM.WebViewPlacer;

/**
 * Stand-in for the Tapjoy display-ad listener of the banner, which can't be had: it takes the ad's
 * view from {@link d#a(p)}, marks the banner loaded and has WebViewPlacer put the view in it.
 */
public final class p {

	public final AdManager bI;

	public p(AdManager bI) {
		this.bI = bI;
	}

	void adReceived(View adView) {
		AdManager.setLoading(bI, true);
		AdManager.getActivity(bI).runOnUiThread(new WebViewPlacer(this, adView));
	}
}
