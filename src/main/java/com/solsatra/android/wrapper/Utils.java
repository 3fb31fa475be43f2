package com.solsatra.android.wrapper;

import android.content.Context;

public final class Utils {

	public static Context getContext() {
		return ActivityHolder.getContext();
	}

	public static String getDeviceId() {
		return ActivityHolder.getDeviceId();
	}
}
