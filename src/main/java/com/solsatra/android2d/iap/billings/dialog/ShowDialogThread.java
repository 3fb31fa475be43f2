/*
 * Shows the dialog held by the handler's controller on a separate thread when started.
 */
package com.solsatra.android2d.iap.billings.dialog;

final class ShowDialogThread extends Thread {

	private DialogHandler handler;
	
	ShowDialogThread(DialogHandler handler) {
	    this.handler = handler;
	}

	public final void run() {
		handler.controller.dialog.show();
	}
}
