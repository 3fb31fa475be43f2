/*
 * Runs on the UI thread with the offer reply, already stripped of "FREE:", and scans its
 * '|'-separated tokens.
 */
package com.solsatra.android.ANMP.GloftJDHM;

final class TapOfferRunnable implements Runnable
{
    private OfferUrlTask owner;
    private String tokens;
    
    TapOfferRunnable(final OfferUrlTask owner, final String tokens) {
        this.owner = owner;
        this.tokens = tokens;
    }
    
    @Override
    public final void run() {
        // For example, "X|TAPVIDEO|TAPOFFERS" makes the calls at TAPVIDEO and stops there. A reply
        // with neither token makes no calls.
        final String[] split = this.tokens.split("\\|");
        for (int n = 0; n < split.length; ++n) {
            final String s = split[n];
            // The first Tapjoy token triggers the Tapjoy calls once
            if (s.equals("TAPOFFERS") || s.equals("TAPVIDEO")) {
                com.tapjoy.d.nH();
                com.tapjoy.d.nI();
                break;
            }
        }
    }
}
