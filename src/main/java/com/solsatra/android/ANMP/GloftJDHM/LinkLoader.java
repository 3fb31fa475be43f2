/*
 * Resolves the link's redirect through SplashScreenActivity and falls back to the link itself on
 * null, then strips every "link:" occurrence and loads the result.
 */
package com.solsatra.android.ANMP.GloftJDHM;

final class LinkLoader implements Runnable {
	
	private AdWebViewClient loader;
	private String link;
	
	LinkLoader(AdWebViewClient loader, String link) {
		this.loader = loader;
		this.link = link;
	}
	
	@Override
	public final void run() {
		String tempLink = SplashScreenActivity.resolveRedirect(this.loader.activity, link);
		if (tempLink == null){
			tempLink = link;
		}
		this.loader.loadUrl(tempLink.replace("link:", ""));
	}
}
