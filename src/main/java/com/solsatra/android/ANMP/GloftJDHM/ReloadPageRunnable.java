/*
 * On the UI thread, detaches the host's web view from its current parent, adds it to the container
 * with the host's layout params, and loads the URL.
 */
package com.solsatra.android.ANMP.GloftJDHM;

import android.view.ViewGroup;

final class ReloadPageRunnable implements Runnable
{
    private AdLoadRunnable parent;
    private String url;
    
    ReloadPageRunnable(final AdLoadRunnable parent, final String url) {
        this.parent = parent;
        this.url = url;
    }
    
    @Override
    public final void run() {
        // getParent is null when the view is not attached; the resulting exception is ignored, so
        // the add still runs.
        try {
            ((ViewGroup)this.parent.host.webView.getParent()).removeView(this.parent.host.webView);
        }
        catch (Exception ex) {}
        this.parent.container.addView(this.parent.host.webView, this.parent.host.layoutParams);
        this.parent.host.webView.loadUrl(this.url);
    }
}
