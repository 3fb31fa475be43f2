package com.solsatra.android.ANMP.GloftJDHM.S480x800;

final class LargeBatchSender implements Runnable {
    @Override
    public final void run() {
        // Sends the first 14 batch fields whenever a batch is queued
        while (true) {
            // Exits only when the batch worker is cleared; exceptions are swallowed and the loop
            // continues.
            if (GameCore.batchWorker == null) return;
            try {
                // batchFields must hold at least 14 entries or the array read throws and the batch
                // retries each cycle.
                if (GameCore.batchCount > 0) {
                    GameCore.batchSender.send(GameCore.batchTarget,
                            new String[]{GameCore.batchFields[0], GameCore.batchFields[1], GameCore.batchFields[2],
                                    GameCore.batchFields[3], GameCore.batchFields[4], GameCore.batchFields[5],
                                    GameCore.batchFields[6], GameCore.batchFields[7], GameCore.batchFields[8],
                                    GameCore.batchFields[9], GameCore.batchFields[10], GameCore.batchFields[11],
                                    GameCore.batchFields[12], GameCore.batchFields[13]});
                    // Reset only after a successful send, so a throwing send is retried every 62
                    // ms.
                    GameCore.batchCount = 0;
                }
                Thread.sleep(62L);
            } catch (Exception ignored) {
            }
        }
    }
}
