package com.solsatra.android.ANMP.GloftJDHM.S480x800;

final class OnlineServiceThread extends Thread {
    // 0 = waiting to launch, 1 = running, negative = stopped
    private int phase = 0;
    private Object[] args;

    OnlineServiceThread(Object[] args) {
        this.args = args;
    }

    /**
     * Any negative phase makes run return on its next pass.
     */
    private void markStopped() {
        phase = -1;
        GameCore.access$3000();
        GLLib.logDebug("cGame_OnlineServices.h:1385:oss: thread stopped");
    }

    @Override
    public final void run() {
        while (true) {
            if (phase >= 0) {
                // Launch waits while GameCore.closing is set, polling every 250 ms.
                if (phase == 0 && !GameCore.closing) {
                    GLLib.logDebug("cGame_OnlineServices.h:1398:oss: thread launching");
                    // Set before dispatch so the request runs once even if the call below is slow.
                    phase = 1;
                    Object[] a = this.args;
                    boolean z = false;
                    // args[0] selects the request type, the rest are its parameters
                    int t = (Integer) a[0];
                    // An unknown type leaves z false, which stops the thread at once.
                    switch (t) {
                        case 0:
                            z = GameCore.access$2000((String) a[1], (Boolean) a[2], (Integer) a[3]);
                            break;
                        case 1:
                            z = GameCore.access$2100((String) a[1], (Boolean) a[2], (Integer) a[3],
                                    (String) a[4], (String) a[5], (String) a[6], (Integer) a[7]);
                            break;
                        case 2:
                            ((Integer) a[7]).intValue();
                            z = GameCore.access$1900((String) a[1], (String) a[2], (String) a[3], (Boolean) a[4],
                                    (String) a[5], (Boolean) a[6]);
                            break;
                        case 3:
                            z = GameCore.access$1800((String) a[1], (String) a[2], (String) a[3],
                                    (String) a[4], (Boolean) a[5], (Integer) a[6]);
                            break;
                        case 4:
                            int value = (Integer) a[1];
                            z = GameCore.access$2700(Globals.onlineContext, value);
                            break;
                        case 5:
                            z = GameCore.access$2200((String) a[1], (Boolean) a[2], (String) a[3], (Integer) a[4],
                                    (String) a[5], (String) a[6], (String) a[7], (String) a[8], (String) a[9],
                                    (String[]) a[10], (Integer) a[11]);
                            break;
                        case 6:
                            z = GameCore.access$2300((Boolean) a[1], (Integer) a[2]);
                            break;
                        case 7:
                            z = GameCore.access$2900((Integer) a[1]);
                            break;
                        case 8:
                            z = GameCore.access$2600((Boolean) a[1], (Integer) a[2]);
                            break;
                        case 9:
                            z = GameCore.access$2400((String) a[1], (String) a[2], (Integer) a[3]);
                            break;
                        case 10:
                            z = GameCore.access$2500((String) a[1], (String) a[2], (String) a[3], (Integer) a[4]);
                            break;
                        case 11:
                            z = GameCore.access$2800((String) a[1], (String) a[2], (String) a[3], (Integer) a[4]);
                            break;
                        case 12:
                            z = GameCore.access$3300((String) a[1], (Integer) a[2]);
                            break;
                        case 13:
                            z = GameCore.access$3400((String) a[1], (Integer) a[2]);
                            break;
                    }
                    // A false result from any request ends the thread instead of moving to the
                    // running checks.
                    if (!z) this.markStopped();
                } else if (phase == 1) {
                    GLLib.logDebug("cGame_OnlineServices.h:1408:oss: thread running");
                    // Once running, the thread lives only while connectionState stays 1.
                    if (GameCore.connectionState != 1) this.markStopped();
                }
                // A stopped phase skips the sleep; the loop top then returns.
                if (phase < 0) continue;
                try {
                    Thread.sleep(250L);
                } catch (Exception ignored) {
                }
                continue;
            }
            return;
        }
    }
}
