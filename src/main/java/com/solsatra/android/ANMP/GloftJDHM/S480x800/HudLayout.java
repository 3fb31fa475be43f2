package com.solsatra.android.ANMP.GloftJDHM.S480x800;

interface HudLayout {
  /**
   * Sizes scale from an 800-pixel reference height, multiplying before dividing. At displayHeight
   * 480, thumbHeight is 120 and panelWidth is 372.
   */
  int thumbHeight = ScreenSize.displayHeight * 200 / 800;
  int panelWidth = (250 + ScreenSize.displayHeight * 340 / 800 * ScreenSize.displayHeight / 800);
  int buttonY = ScreenSize.displayHeight * 450 / 800;
  int bottomY = FeatureFlags.screenHeight - ScreenSize.displayHeight * 340 / 800;
}
