package com.solsatra.android.wrapper;

public final class DeviceInfo {

	public static String getDeviceId() {
		return ActivityHolder.getDeviceId();
	}
}
