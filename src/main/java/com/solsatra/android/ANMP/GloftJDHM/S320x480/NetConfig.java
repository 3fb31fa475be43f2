/*
 * Mutable static network and retry settings; requestTimeout is in milliseconds, since
 * HttpConnector compares it with elapsed milliseconds.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

public class NetConfig {
    public static int threadPoolSize = 20;
    public static int readTimeout = 5000;
    public static int requestTimeout = 5000;
    public static int pollInterval = 3000;
    public static int maxAttempts = 99;
    public static int sessionTimeout = 120000;
    public static int retryCount = 3;
    public static boolean DEBUG = true;
}
