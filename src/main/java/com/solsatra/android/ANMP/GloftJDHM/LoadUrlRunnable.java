/*
 * Loads the URL into the host's web view. It is posted to the container so that the call runs on
 * the UI thread.
 */
package com.solsatra.android.ANMP.GloftJDHM;

final class LoadUrlRunnable implements Runnable
{
    private AdLoadRunnable parent;
    private String url;
    
    LoadUrlRunnable(final AdLoadRunnable parent, final String url) {
        this.parent = parent;
        this.url = url;
    }
    
    @Override
    public final void run() {
        this.parent.host.webView.loadUrl(this.url);
    }
}
