/*
 * Acts as the web view client for the banner ad. pendingError links the error and page-finished
 * callbacks: an error reported during a load makes the following page finish count as a failure.
 * Every link tap is intercepted here, not loaded by the web view itself.
 */
package com.solsatra.android.ANMP.GloftJDHM;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;
import com.solsatra.android.wrapper.ActivityHolder;

/**
 * Tracks page load result for the Solsatra ad and routes link taps to the store, the web view or
 * the system browser.
 */
final class AdWebViewClient2 extends WebViewClient
{
    private AdManager host;
    /**
     * Set by onReceivedError or by a link tap that throws, and cleared after each page finish, so
     * an error only affects the load that reported it.
     */
    private boolean pendingError;
    
    private AdWebViewClient2(final AdManager host) {
        this.pendingError = false;
        this.host = host;
    }
    
    /**
     * The byte parameter only selects this constructor and is not stored.
     */
    AdWebViewClient2(final AdManager adManager, final byte b) {
        this(adManager);
    }
    
    @Override
    public final void onPageFinished(final WebView webView, final String url) {
        // Only while the page load is pending does a finished page decide the outcome: an earlier
        // error marks it failed, otherwise it is marked loaded. Interrupting the host's worker
        // then ends its ten-second wait early, and any failure of that call is ignored.
        if (this.host.adState == "SOLSATRA_LOADING") {
            if (this.pendingError) {
                AdManager.setLoading(this.host, false);
            }
            else {
                AdManager.setLoading(this.host, true);
            }
            try {
                AdManager.getWorker(this.host).interrupt();
            }
            catch (Exception ex) {}
        }
        this.pendingError = false;
    }
    
    @Override
    public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        this.pendingError = true;
        // Once the ad is showing, a load error hides the view; 8 is View.GONE.
        if (this.host.adState == "SOLSATRA") {
            view.setVisibility(8);
        }
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
        try {
            if (url.startsWith("goto:")) {
                url.replace("goto:", "");
                if (ActivityHolder.resolution.indexOf("240x320") < 0 && ActivityHolder.resolution.indexOf("320x480") < 0) {
                    ActivityHolder.resolution.indexOf("480x800");
                }
            }
            else if (url.startsWith("skt:")) {
                final String productId = url.replace("skt:", "");
                final Intent launchIntentForPackage = AdServerInterstitial.getSktIntent(null, AdManager.getActivity(this.host), productId);
                if (launchIntentForPackage != null) {
                    AdManager.getActivity(this.host).startActivity(launchIntentForPackage);
                }
                else {
                    Toast.makeText(AdManager.getActivity(this.host), "T store not found...", 0).show();
                }
            }
            else if (url.contains("ingameads.solsatra.com/redir/")) {
                webView.loadUrl(url);
            }
            else {
                AdManager.getActivity(this.host).startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            }
        }
        catch (Exception ex) {
            this.pendingError = true;
        }
        // Every path returns true, so the web view never follows a tapped link on its own; the
        // redirect case loads it explicitly.
        return true;
    }
}
