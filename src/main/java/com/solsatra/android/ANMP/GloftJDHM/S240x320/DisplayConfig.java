/*
 * Holds mutable static defaults for screen size, frame rate, retry count and time limit.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

final class DisplayConfig {

    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int frameRate = 60;
    public static int retryCount = 5;
    public static int timeLimit = 60;

}
