package com.solsatra.android2d.iap.billings.dialog;

import android.os.Handler;
import android.os.Looper;

/**
 * Shows the controller's billing dialog on the UI thread, from any thread.
 */
public final class DialogHandler extends Handler {

	final DialogController controller;

	public DialogHandler(DialogController controller) {
		super(Looper.getMainLooper());
		this.controller = controller;
	}

	public final void showDialog() {
		post(new ShowDialogThread(this));
	}
}
