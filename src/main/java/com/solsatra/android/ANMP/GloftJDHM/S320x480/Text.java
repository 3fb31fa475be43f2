package com.solsatra.android.ANMP.GloftJDHM.S320x480;

/**
 * Camera layout constant scaled from an 800-pixel reference height.
 */
interface Text {

    /** Camera height above the road when the player runs on the ground. */
    int cameraBaseHeight = ScreenConfig.screenHeight * 450 / 800;
}
