/*
 * Makes the host's web view visible on the UI thread; 0 is View.VISIBLE.
 */
package com.solsatra.android.ANMP.GloftJDHM;

final class ShowWebViewRunnable implements Runnable
{
    private AdLoadRunnable parent;
    
    ShowWebViewRunnable(final AdLoadRunnable parent) {
        this.parent = parent;
    }
    
    @Override
    public final void run() {
        this.parent.host.webView.setVisibility(0);
    }
}
