/*
 * Builds the offer URL from the freecash template with device data, fetches it, and records in
 * host.adReady whether an offer is available. A reply counts as an offer if it is non-null,
 * non-empty and not "0". In that case the reply, with "FREE:" removed, is passed to
 * TapOfferRunnable on the UI thread.
 */
package com.solsatra.android.ANMP.GloftJDHM;

import android.os.Build;
import com.solsatra.android.wrapper.ActivityHolder;

public final class OfferUrlTask implements Runnable
{
    private AdManager host;
    
    public OfferUrlTask(final AdManager host) {
        this.host = host;
    }
    
    @Override
    public final void run() {
        final String udid = ActivityHolder.getDeviceId();
        final String deviceName = String.valueOf(Build.MANUFACTURER) + "_" + Build.MODEL;
        final String firmware = Build.VERSION.RELEASE;
        // Uses the same placeholders as the ad view URL, with no COUNTRY substitution, and strips
        // spaces last. The result is stored in host.freecashResponse, the same field
        // ResolveUrlTask writes.
        this.host.freecashResponse = this.host.freecashUrl.replace("LANGUAGE", this.host.languageCodes[this.host.languageIndex]);
        this.host.freecashResponse = this.host.freecashResponse.replace("GAME_CODE", this.host.gameCode);
        this.host.freecashResponse = this.host.freecashResponse.replace("UDID", udid);
        this.host.freecashResponse = this.host.freecashResponse.replace("DEVICE_NAME", deviceName);
        this.host.freecashResponse = this.host.freecashResponse.replace("FIRMWARE", firmware);
        this.host.freecashResponse = this.host.freecashResponse.replace("GAMEVERSION", this.host.gameVersion);
        this.host.freecashResponse = this.host.freecashResponse.replaceAll(" ", "");
        final String response = AdManager.fetchResponse(this.host.freecashResponse);
        if (response != null && !response.equals("") && !response.equals("0")) {
            this.host.adReady = true;
            // For example, the reply "FREE:TAPOFFERS|X" is passed on as "TAPOFFERS|X".
            AdManager.getActivity(this.host).runOnUiThread(new TapOfferRunnable(this, response.replace("FREE:", "")));
        }
        else {
            this.host.adReady = false;
        }
    }
}
