/*
 * Reports every JavaScript console message as handled, so none go on to the default console
 * logging.
 */
package com.solsatra.android.ANMP.GloftJDHM;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

final class SilentChromeClient extends WebChromeClient {
	SilentChromeClient(SplashScreenActivity owner) {
	}

	@Override
	public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		return true;
	}
}
