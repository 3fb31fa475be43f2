package com.solsatra.android.ANMP.GloftJDHM.S480x800;

final class FlagWatcher implements Runnable {
    @Override
    public final void run() {
        // Polls every 62 ms while the worker exists and forwards a pending report once
        while (true) {
            // The loop only ends once the worker reference is cleared; any exception is swallowed
            // and polling resumes.
            if (GameCore.worker == null) return;
            try {
                if (GameCore.reportPending) {
                    GLLib.report("DD", GameCore.reportArgs[0], GameCore.reportValue);
                    // Cleared after reporting, so a flag set during the call is lost.
                    GameCore.reportPending = false;
                }
                Thread.sleep(62L);
            } catch (Exception ignored) {
            }
        }
    }
}
