/*
 * Logs a silent-ready message, waits two seconds, then notifies GameCore and sets result 12; the
 * constructor ignores its argument.
 */
package com.solsatra.android.ANMP.GloftJDHM.S480x800;

final class SilentReadyTask implements Runnable {
	SilentReadyTask(GameCore game) {
	}

	@Override
	public final void run() {
		GLLib
				.debugLog("cGame_fake_IAP.h:177:\n\n **************** IAP_SILENT_READY ****************\n\n");

		try {
			Thread.sleep(2000L);
		} catch (Exception localException) {
		}

		GameCore.notifySilentReady();
		GameCore.setResult(12);
	}
}
