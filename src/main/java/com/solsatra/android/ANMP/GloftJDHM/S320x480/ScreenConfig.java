/*
 * Holds screen size, frame rate and retry settings as mutable static fields.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

final class ScreenConfig {
    public static int screenWidth = 320;
    public static int screenHeight = 480;
    public static int frameRate = 60;
    public static int retryCount = 5;
    public static int fpsCap = 60;
}
