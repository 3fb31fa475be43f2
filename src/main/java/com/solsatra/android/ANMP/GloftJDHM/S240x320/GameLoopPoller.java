package com.solsatra.android.ANMP.GloftJDHM.S240x320;

/**
 * Runs until OnlineServices.session becomes null; any exception in a pass is swallowed and the
 * loop continues.
 */
final class GameLoopPoller implements Runnable{

	// Flushes pending slot data while the online session is alive.
	@Override
	public final void run() {
		while (OnlineServices.session != null) {

			try {
				if (OnlineServices.syncPending == true) {
					// Only slotIds[0] is passed, so one commit covers the whole slotValues array.
					GLLib.commitData("DD", OnlineServices.slotIds[0], OnlineServices.slotValues);
					OnlineServices.syncPending = false;
				}

				// Checks the pending flag roughly sixteen times a second.
				Thread.sleep(62L);
			} catch (Exception var3) {
			}
		}

	}
}
