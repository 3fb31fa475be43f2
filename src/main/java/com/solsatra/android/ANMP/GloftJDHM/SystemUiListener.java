/*
 * Whenever the system bars become fully visible (visibility 0), posts a SystemUiRestorer with a
 * three-second delay on a Handler bound to the current thread's looper, which dims the bars again.
 */
package com.solsatra.android.ANMP.GloftJDHM;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

final class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {

	final Activity activity;

	SystemUiListener(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onSystemUiVisibilityChange(int visibility) {
		if (visibility == 0) {
			SystemUiRestorer runnable = new SystemUiRestorer(this);
			Handler handler = new Handler();
			handler.postDelayed(runnable, 3000L);
		}
	}
}
