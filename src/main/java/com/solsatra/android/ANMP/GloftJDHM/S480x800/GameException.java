package com.solsatra.android.ANMP.GloftJDHM.S480x800;

/**
 * Checked exception carrying a message. When built from another throwable,
 * only that throwable's message is kept.
 */
public final class GameException extends Exception {
	public GameException(String reason) {
		super(reason);
	}

	/**
	 * Only the message is kept, not the cause, so the original stack trace is lost. A null cause
	 * throws NullPointerException.
	 */
	public GameException(Throwable cause) {
		super(cause.getMessage());
	}
}
