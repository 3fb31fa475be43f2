package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.ViewGroup;

/**
 * Holds the running activity, its root layout and the device id for the rest of the program.
 */
public final class ActivityHolder {

	/** The screen variant built. */
	public static String resolution = "320x480";

	private static Activity activity;
	private static ViewGroup mainLayout;

	public static void set(Activity a, ViewGroup layout) {
		activity = a;
		mainLayout = layout;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static Context getContext() {
		return activity;
	}

	public static ViewGroup getMainLayout() {
		return mainLayout;
	}

	public static String getDeviceId() {
		String id = activity == null ? null : Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
