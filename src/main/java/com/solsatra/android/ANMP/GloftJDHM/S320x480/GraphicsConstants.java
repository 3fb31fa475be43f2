/*
 * Viewport size fixed to GLLib's screen dimensions when the interface initializes.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

interface GraphicsConstants {
    int viewportWidth  = GLLib.screenWidth;
    int viewportHeight = GLLib.screenHeight;
}
