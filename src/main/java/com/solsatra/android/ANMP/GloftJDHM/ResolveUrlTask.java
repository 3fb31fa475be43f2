/*
 * Like OfferUrlTask, fills the freecash URL template with device data, fetches it and sets
 * host.adReady, but it only records availability and posts nothing to the UI thread.
 */
package com.solsatra.android.ANMP.GloftJDHM;

import android.os.Build;
import com.solsatra.android.wrapper.ActivityHolder;

public final class ResolveUrlTask implements Runnable
{
    private AdManager host;
    
    public ResolveUrlTask(AdManager host) {
        this.host = host;
    }
    
    @Override
    public final void run() {
        final String udid = ActivityHolder.getDeviceId();
        final String deviceName = String.valueOf(Build.MANUFACTURER) + "_" + Build.MODEL;
        final String firmware = Build.VERSION.RELEASE;
        // Writes host.freecashResponse, the same field OfferUrlTask fills, with the same
        // substitutions and no COUNTRY placeholder.
        this.host.freecashResponse = this.host.freecashUrl.replace("LANGUAGE", this.host.languageCodes[this.host.languageIndex]);
        this.host.freecashResponse = this.host.freecashResponse.replace("GAME_CODE", this.host.gameCode);
        this.host.freecashResponse = this.host.freecashResponse.replace("UDID", udid);
        this.host.freecashResponse = this.host.freecashResponse.replace("DEVICE_NAME", deviceName);
        this.host.freecashResponse = this.host.freecashResponse.replace("FIRMWARE", firmware);
        this.host.freecashResponse = this.host.freecashResponse.replace("GAMEVERSION", this.host.gameVersion);
        this.host.freecashResponse = this.host.freecashResponse.replaceAll(" ", "");
        final String response = AdManager.fetchResponse(this.host.freecashResponse);
        // Ready means a non-null reply that is neither empty nor "0". For example, "FREE:TAPVIDEO"
        // counts as ready.
        if (response != null && !response.equals("") && !response.equals("0")) {
            this.host.adReady = true;
        }
        else {
            this.host.adReady = false;
        }
    }
}
