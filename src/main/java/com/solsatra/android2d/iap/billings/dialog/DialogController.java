package com.solsatra.android2d.iap.billings.dialog;

import android.app.Dialog;

/**
 * Holds the billing dialog that DialogHandler shows.
 */
public final class DialogController {

	final Dialog dialog;

	public DialogController(Dialog dialog) {
		this.dialog = dialog;
	}
}
