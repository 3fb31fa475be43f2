package com.solsatra.android.ANMP.GloftJDHM.S320x480;

/**
 * The game's instance: OnlineServicesThread hands it to Display2.access$2700, and the game to the
 * store's tasks.
 */
final class FeatureFlags {
    static Display2 onlineConfig = new Display2();
}
