/*
 * Layout sizes scaled from an 800-pixel design height, computed with integer arithmetic left to
 * right.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

interface LayoutConstants {
   int buttonWidth = 200 * DisplayConfig.displayHeight / 800;
   int buttonY     = 570 + 340 * DisplayConfig.displayHeight / 800 * DisplayConfig.displayHeight / 800;
   int bottomMargin = FeatureFlags.screenHeight - 340 * DisplayConfig.displayHeight / 800;
}
