/*
 * Prepares and runs a GameCore transaction, waits two seconds, then sets result 2 if it succeeded
 * and 10 otherwise.
 */
package com.solsatra.android.ANMP.GloftJDHM.S480x800;

final class ResultDelayTask implements Runnable {
	private final GameCore activity;

	ResultDelayTask(GameCore game) {
		this.activity = game;
	}

	@Override
	public final void run() {
		this.activity.prepareTransaction();
		GameCore.runTransaction();

		try {
			Thread.sleep(2000L);
		} catch (Exception localException) {
		}

		if (GameCore.transactionSucceeded) {
			GameCore.setResult(2);
		} else {
			GameCore.setResult(10);
		}
	}
}
