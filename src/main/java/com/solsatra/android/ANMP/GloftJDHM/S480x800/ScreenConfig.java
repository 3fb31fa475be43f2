/*
 * Holds mutable static screen size, frame-rate and retry settings shared across the game.
 */
package com.solsatra.android.ANMP.GloftJDHM.S480x800;

final class ScreenConfig {
	public static int screenWidth =480;
	public static int screenHeight = 854;
	public static int frameRateLimit = 60;

	public static int maxRetries = 5;
	public static int fpsTarget = 60;
}
