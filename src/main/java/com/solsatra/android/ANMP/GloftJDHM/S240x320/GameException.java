/*
 * Checked exception that carries a message; wrapping a Throwable keeps only that Throwable's
 * message.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

public final class GameException extends Exception {
    public GameException(String detailMessage) {
        super(detailMessage);
    }

    public GameException(Throwable t) {
        this(t.getMessage());
    }
}
