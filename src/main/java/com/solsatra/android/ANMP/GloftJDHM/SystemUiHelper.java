package com.solsatra.android.ANMP.GloftJDHM;

import android.app.Activity;
import android.os.Build;

public final class SystemUiHelper {

	private static SystemUiListener listener = null;
	public static void enableImmersive(Activity activity) {
		if (Build.VERSION.SDK_INT >= 11) {			    
			try {
				// Dim the system bars (low profile)
				activity.getWindow().getDecorView().setSystemUiVisibility(1);
				// A new listener is made only when the activity changes, so one activity keeps a
				// single listener and a recreated one gets its own.
				if (listener == null || listener.activity != activity) {
					listener = new SystemUiListener(activity);
				}
				activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(listener);
			} catch (Exception exp) {
	        	// Ignored
	        }		       
		}		
	}

	public static void disableImmersive(Activity activity) {
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
				// Clear all flags
				activity.getWindow().getDecorView().setSystemUiVisibility(0);
			} catch (Exception exp) {
	        	// Ignored
	        }		       
		}
	}
}
