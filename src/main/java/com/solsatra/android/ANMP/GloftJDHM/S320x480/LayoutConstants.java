package com.solsatra.android.ANMP.GloftJDHM.S320x480;

/**
 * Layout constant derived from the screen height.
 */
interface LayoutConstants {

    /** Top Y offset scaled for current screen height. */
    int TOP_OFFSET = ((ScreenConfig.screenHeight * 76) / 800) - 5;
}
