package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import com.solsatra.android.ANMP.GloftJDHM.AdManager;

/**
 * The ad strings of this screen size, from the ad server setting (ad_server_url, or
 * AdManager.serverUrl when it is set).
 */
public final class MediumAdStrings {

    /** The ad's page on the ad server. */
    public static String getAdUrl() {
        return getAdText() + "/banner";
    }

    /** The ad server's address. */
    public static String getAdText() {
        return AdManager.getServerUrl();
    }
}
