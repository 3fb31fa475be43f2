/*
 * Mutable static settings shared by the network code; HttpRequestTask copies requestTimeoutMs,
 * 5000 ms here, once at class load.
 */
package com.solsatra.android.ANMP.GloftJDHM.S480x800;

public class NetworkConfig {

	public static int retryLimit = 99;
	public static int pollIntervalMs = 1000;
	public static int maxAttempts = 2;
	public static int connectRetries = 3;
	public static int sessionTimeoutMs = 300000;
	public static int shortDelayMs = 3000;
    public static boolean DEBUG = true;
    public static int requestTimeoutMs = 5000;
}
