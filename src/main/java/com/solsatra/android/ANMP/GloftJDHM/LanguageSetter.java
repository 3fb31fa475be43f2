/*
 * Sets host.languageIndex to the position of the requested code in host.languageCodes. If no ad is
 * shown yet, it shows the banner, marks adShown and starts a worker thread running AdLoadRunnable
 * on the main layout.
 */
package com.solsatra.android.ANMP.GloftJDHM;

import android.view.ViewGroup;

import com.solsatra.android.wrapper.ActivityHolder;

final class LanguageSetter implements Runnable {
	
	private AdManager host;
	private String language;
	
	LanguageSetter(AdManager host, String language) {
		this.host = host;
		this.language = language;
	}
	
	@Override
	public final void run() {
		String verificationResults = "---------- language = " + this.language + " ----------";
	    ViewGroup mainLayout = ActivityHolder.getMainLayout();
	    // A repeated code takes the last match; an unknown code leaves the index unchanged.
	    for (int i = 0; i < this.host.languageCodes.length; i++) {
	    	if (this.host.languageCodes[i].equals(this.language)) {
	    		this.host.languageIndex = i;
	        }
	    }
	    if (!this.host.adShown) {
	    	this.host.showBanner();
	    	this.host.adShown = true;
	    	this.host.worker = new Thread(new AdLoadRunnable(this.host, mainLayout));
	    	AdManager.getWorker(this.host).start();
	    }
	}
}
