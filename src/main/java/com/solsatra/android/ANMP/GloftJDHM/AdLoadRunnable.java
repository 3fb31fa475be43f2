/*
 * Runs on a worker thread to choose and show an ad. It fills the placeholders in the host's ad
 * server and ad view URL templates with device data, then fetches the server's provider list and
 * tries each provider in turn. Each attempt clears the loading state through AdManager.setLoading
 * and starts the load on the UI thread through posted runnables. It then sleeps for up to ten
 * seconds and shows the ad only if host.loading is true again and host.showOnLaunch is still
 * false. AdWebViewClient2 updates the loading state when the page finishes and interrupts the
 * host's worker, so the wait can end early.
 */
package com.solsatra.android.ANMP.GloftJDHM;

import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import com.solsatra.android.ANMP.GloftJDHM.util.UrlDataEncoder;
import com.solsatra.android.wrapper.ActivityHolder;

import java.util.Locale;

final class AdLoadRunnable implements Runnable
{
    /**
     * The web view, layout, state strings and flags are shared with the posted runnables and with
     * AdWebViewClient2, which read and write them through this reference.
     */
    final AdManager host;
    ViewGroup container;
    
    AdLoadRunnable(final AdManager host, final ViewGroup container) {
        this.host = host;
        this.container = container;
    }
    
    /**
     * Rewrites adViewResponse as the part before the first '?', then "?data=", the encoded query
     * and "&enc=1". For example, "h/ad?x=1" becomes "h/ad?data=" plus the encoding of "x=1" plus
     * "&enc=1". A URL with no '?' makes split[1] throw, the catch sets adState to "none", and the
     * method returns false.
     */
    private boolean loadSolsatraPage() {
        boolean b = false;
        try {
            AdManager.setLoading(this.host, false);
            this.host.adState = "SOLSATRA_LOADING";
            final String[] split = this.host.adViewResponse.split("[?]");
            this.host.adViewResponse = String.valueOf(split[0]) + "?data=" + UrlDataEncoder.encode(split[1]) + "&enc=1";
            final String adViewResponse = this.host.adViewResponse;
            // Views must be changed on the UI thread, so both branches post. If the web view is
            // not yet in the container, it is moved there before loading; otherwise only the URL
            // is loaded.
            if (this.container.indexOfChild(this.host.webView) == -1) {
                this.container.post(new ReloadPageRunnable(this, adViewResponse));
            }
            else {
                this.container.post(new LoadUrlRunnable(this, adViewResponse));
            }
            // An interrupt from the page-finished callback ends this wait early, and the exception
            // is swallowed so the check below still runs.
            try {
                Thread.sleep(10000L);
            }
            catch (InterruptedException ex) {}
            // The ad counts as shown only if the page reported success and no show-on-launch
            // request arrived during the wait. Returning true stops the provider loop in run.
            if (this.host.loading && !this.host.showOnLaunch) {
                this.host.webView.post(new ShowWebViewRunnable(this));
                this.host.adState = "SOLSATRA";
                b = true;
            }
            else {
                this.host.adState = "none";
            }
        }
        catch (Exception ex2) {
            this.host.adState = "none";
        }
        return b;
    }
    
    /**
     * Same wait-then-check pattern as the page path, but it also needs host.layout to be non-null.
     * On failure, adState is left unchanged instead of being set to "none".
     */
    private boolean loadTapjoyPage() {
        boolean b = false;
        AdManager.setLoading(this.host, false);
        com.tapjoy.d.nH();
        com.tapjoy.d.a(this.host.tapjoyPublisher);
        try {
            Thread.sleep(10000L);
        }
        catch (InterruptedException ex) {}
        if (this.host.loading && !this.host.showOnLaunch && this.host.layout != null) {
            this.container.post(new ShowBannerRunnable(this));
            this.host.adState = "TAPJOY";
            b = true;
        }
        return b;
    }
    
    @Override
    public final void run() {
        // Looper.prepare throws if the thread already has a Looper, so each run needs a thread it
        // has not run on before.
        Looper.prepare();
        this.host.showOnLaunch = false;
        final String udid = ActivityHolder.getDeviceId();
        final String deviceName = String.valueOf(Build.MANUFACTURER) + "_" + Build.MODEL;
        final String firmware = Build.VERSION.RELEASE;
        final String country = Locale.getDefault().getCountry();
        // Every occurrence of each placeholder is replaced, and spaces are stripped last. For
        // example, the device name "Acme_Model X" ends up as "Acme_ModelX". languageIndex must be
        // a valid index into languageCodes.
        this.host.adServerResponse = this.host.adServerUrl.replace("LANGUAGE", this.host.languageCodes[this.host.languageIndex]);
        this.host.adServerResponse = this.host.adServerResponse.replace("COUNTRY", country);
        this.host.adServerResponse = this.host.adServerResponse.replace("GAME_CODE", this.host.gameCode);
        this.host.adServerResponse = this.host.adServerResponse.replace("UDID", udid);
        this.host.adServerResponse = this.host.adServerResponse.replace("DEVICE_NAME", deviceName);
        this.host.adServerResponse = this.host.adServerResponse.replace("FIRMWARE", firmware);
        this.host.adServerResponse = this.host.adServerResponse.replace("GAMEVERSION", this.host.gameVersion);
        this.host.adServerResponse = this.host.adServerResponse.replaceAll(" ", "");
        // The view URL gets the same substitutions as the server URL except COUNTRY.
        this.host.adViewResponse = this.host.adViewUrl.replace("LANGUAGE", this.host.languageCodes[this.host.languageIndex]);
        this.host.adViewResponse = this.host.adViewResponse.replace("GAME_CODE", this.host.gameCode);
        this.host.adViewResponse = this.host.adViewResponse.replace("UDID", udid);
        this.host.adViewResponse = this.host.adViewResponse.replace("DEVICE_NAME", deviceName);
        this.host.adViewResponse = this.host.adViewResponse.replace("FIRMWARE", firmware);
        this.host.adViewResponse = this.host.adViewResponse.replace("GAMEVERSION", this.host.gameVersion);
        this.host.adViewResponse = this.host.adViewResponse.replaceAll(" ", "");
        // A null reply skips every provider, but adShown is still cleared below.
        final String response = AdManager.fetchResponse(this.host.adServerResponse);
        if (response != null) {
            // The reply is a '|'-separated list. For example, "TAPJOY|SOLSATRA" tries the banner
            // path first and falls back to the page path. Unknown tokens count as not shown.
            final String[] split = response.split("\\|");
            // Try the providers in the server's order until one is shown
            for (int i = 0; i < split.length; ++i) {
                final String token = split[i];
                final boolean shown;
                if (token.equals("SOLSATRA")) {
                    shown = this.loadSolsatraPage();
                }
                else if (token.equals("TAPJOY")) {
                    shown = this.loadTapjoyPage();
                }
                else {
                    shown = false;
                }
                if (shown) {
                    break;
                }
            }
        }
        // Cleared whatever the outcome, including when no provider succeeded.
        this.host.adShown = false;
    }
}
