package com.solsatra.android.ANMP.GloftJDHM.S320x480;

interface Text {
  /**
   * Sizes scale from an 800-pixel reference height, multiplying before dividing. At screenHeight
   * 480, thumbHeight is 120 and panelWidth is 372.
   */
  int thumbHeight = ScreenConfig.screenHeight * 200 / 800;
  int panelWidth = (250 + ScreenConfig.screenHeight * 340 / 800 * ScreenConfig.screenHeight / 800);
  /** The camera's height above the road while the player runs on the ground. */
  int cameraBaseHeight = ScreenConfig.screenHeight * 450 / 800;
  int bottomY = GameConfig.screenHeight - ScreenConfig.screenHeight * 340 / 800;
}
