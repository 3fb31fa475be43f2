/*
 * Holds mutable static network settings, with defaults assigned when the class loads. HttpRequest
 * copies connectionTimeoutMillis once at its own load, so changing it afterwards has no effect
 * there.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

public class NetworkConfig {
	public static int connectionTimeoutMillis;
	public static boolean DEBUG;
	public static int retryIntervalMillis;
	public static int waitMillis;
	public static int threadCount;
	public static int retryCount;
	public static int maxAttempts;
	public static int cacheExpiryMillis;

	static {
		NetworkConfig.connectionTimeoutMillis = 5000;
		NetworkConfig.DEBUG = true;
		NetworkConfig.retryIntervalMillis = 1000;
		NetworkConfig.waitMillis = 3000;
		NetworkConfig.threadCount = 2;
		NetworkConfig.retryCount = 3;
		NetworkConfig.maxAttempts = 99;
		NetworkConfig.cacheExpiryMillis = 300000;
	}
}
