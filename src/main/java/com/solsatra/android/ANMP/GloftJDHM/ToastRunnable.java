/*
 * Shows the message as a short toast, with the interstitial as the context; 0 is
 * Toast.LENGTH_SHORT.
 */
package com.solsatra.android.ANMP.GloftJDHM;

import android.widget.Toast;

final class ToastRunnable implements Runnable
{
    private AdServerInterstitial interstitial;
    private String message;
    
    ToastRunnable(final AdServerInterstitial interstitial, final String message) {
        this.interstitial = interstitial;
        this.message = message;
    }
    
    @Override
    public final void run() {
        Toast.makeText(this.interstitial, this.message, 0).show();
    }
}
