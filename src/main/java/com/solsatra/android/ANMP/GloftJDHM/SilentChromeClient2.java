/*
 * Chrome client that returns true for every console message, marking each one as handled.
 */
package com.solsatra.android.ANMP.GloftJDHM;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

final class SilentChromeClient2 extends WebChromeClient
{
    SilentChromeClient2(final IGPFreemiumActivity interstitial) {
    }
    
    @Override
    public final boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        return true;
    }
}
