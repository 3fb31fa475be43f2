/*
 * Opens the store app for the product id that follows "skt:". If no launch intent exists, it shows
 * a message instead. In both cases it then closes the interstitial ad.
 */
package com.solsatra.android.ANMP.GloftJDHM;

import android.content.Intent;

final class SktStoreLaunchRunnable implements Runnable
{
    private InterstitialOwner owner;
    private String url;
    
    SktStoreLaunchRunnable(final InterstitialOwner owner, final String url) {
        this.owner = owner;
        this.url = url;
    }
    
    @Override
    public final void run() {
        // The interstitial is passed as both arguments. Only the "skt:" prefix is removed, so the
        // rest of the URL is the product id as given.
        final Intent launchIntentForPackage = AdServerInterstitial.getSktIntent(this.owner.interstitial, this.owner.interstitial, this.url.replace("skt:", ""));
        if (launchIntentForPackage != null) {
            this.owner.interstitial.startActivity(launchIntentForPackage);
        }
        else {
            this.owner.interstitial.showMessage("T store application not installed...");
        }
        AdServerInterstitial.closeAd(this.owner.interstitial);
    }
}
