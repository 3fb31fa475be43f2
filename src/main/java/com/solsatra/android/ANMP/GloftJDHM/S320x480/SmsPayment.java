package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import java.io.Closeable;

/**
 * The state of an SMS payment's connection, which CloseConnectionTask closes when its timer runs
 * out: the connection, whether the payment has closed it already, and whether the timer did.
 */
final class SmsPayment {
    static volatile boolean closed, timedOut;
    static volatile Closeable connection;
}
