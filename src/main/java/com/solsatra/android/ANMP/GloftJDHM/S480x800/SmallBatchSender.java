package com.solsatra.android.ANMP.GloftJDHM.S480x800;

final class SmallBatchSender implements Runnable {
    @Override
    public final void run() {
        // Sends the first 8 batch fields whenever a batch is queued
        while (true) {
            // Exits only when the batch worker is cleared; exceptions are swallowed and the loop
            // continues.
            if (GameCore.batchWorker == null) return;
            try {
                // Fields 8 and up are never sent from here; batchFields must hold at least 8
                // entries.
                if (GameCore.batchCount > 0) {
                    GameCore.batchSender.send(GameCore.batchTarget,
                            new String[]{GameCore.batchFields[0], GameCore.batchFields[1], GameCore.batchFields[2],
                                    GameCore.batchFields[3], GameCore.batchFields[4], GameCore.batchFields[5],
                                    GameCore.batchFields[6], GameCore.batchFields[7]});
                    // If send throws, the count stays set and the same batch is retried next
                    // cycle.
                    GameCore.batchCount = 0;
                }
                Thread.sleep(62L);
            } catch (Exception ignored) {
            }
        }
    }
}
