package com.solsatra.android.wrapper;

/**
 * Records the social-network state the game last asked for (2 sharing, 3 logging in).
 */
public final class DeviceIdProvider {

	public static int state;

	public static void setState(int s) {
		state = s;
	}
}
