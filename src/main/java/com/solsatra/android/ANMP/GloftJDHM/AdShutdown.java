/*
 * Run as a task, it interrupts the host's ad worker thread, ignoring any error. When no ad is
 * flagged as shown, it posts WebViewClearer to the UI thread and sets the host's ad state to
 * "none".
 */
package com.solsatra.android.ANMP.GloftJDHM;

import com.solsatra.android.wrapper.ActivityHolder;

final class AdShutdown implements Runnable {
	
	final AdManager host;

  	AdShutdown(AdManager host) {
		this.host = host;
  	}
  
	@Override
	public final void run() {
		ActivityHolder.getMainLayout();    
        this.host.showOnLaunch = true;
        try {
	        // Stop worker thread
	        AdManager.getWorker(this.host).interrupt();
        }
        catch (Exception ex) {
        	// Ignored
        }
        
		if (!this.host.adShown) {			
	    	// Hide the ad views on the UI thread
	    	AdManager.getActivity(this.host).runOnUiThread(new WebViewClearer(this));
			this.host.adState = "none";	    		    	
		}
	}
}
