package com.tapjoy;

/**
 * Stand-in for a part of the Tapjoy ad SDK, which can't be had: only the member the game calls.
 */
public final class aa {

	/** Turns the SDK's logging on or off; the stand-in logs nothing. */
	public static void O(boolean enable) {
	}
}
