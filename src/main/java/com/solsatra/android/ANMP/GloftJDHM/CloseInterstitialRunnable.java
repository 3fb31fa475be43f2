/*
 * Tears down the interstitial's web view and layout, then finishes the activity.
 */
package com.solsatra.android.ANMP.GloftJDHM;

final class CloseInterstitialRunnable implements Runnable
{
    private AdServerInterstitial interstitial;
    
    CloseInterstitialRunnable(final AdServerInterstitial interstitial) {
        this.interstitial = interstitial;
    }
    
    @Override
    public final void run() {
        // Any exception during teardown is ignored, so the activity still finishes.
        try {
            this.interstitial.webView.destroy();
            AdServerInterstitial.releaseView(this.interstitial, null);
            this.interstitial.rootLayout.removeAllViews();
        }
        catch (Exception ex) {}
        System.gc();
        this.interstitial.finish();
    }
}
