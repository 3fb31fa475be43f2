package com.solsatra.android.ANMP.GloftJDHM.S320x480;

/**
 * The state a StreamReader shares with its connection: a close made on this side, and a read that
 * failed with its exception.
 */
final class StreamConnection {
    boolean closedLocally;
    boolean failed;
    Exception error;
}
