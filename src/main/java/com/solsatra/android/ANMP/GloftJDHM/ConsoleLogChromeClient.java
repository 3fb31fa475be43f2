/*
 * Web chrome client for the interstitial. It formats each console message with its line number and
 * source into a local string.
 */
package com.solsatra.android.ANMP.GloftJDHM;

import android.webkit.WebChromeClient;

final class ConsoleLogChromeClient extends WebChromeClient
{
    ConsoleLogChromeClient(final AdServerInterstitial interstitial) {
    }
    
    @Override
    public final void onConsoleMessage(final String message, final int lineNumber, final String sourceId) {
        final String text = "data/ADS_SERVER/src_preprocess\\adserver\\AdServerInterstitial.java: 328 : " + message + " -- From line " + lineNumber + " of " + sourceId;
    }
}
