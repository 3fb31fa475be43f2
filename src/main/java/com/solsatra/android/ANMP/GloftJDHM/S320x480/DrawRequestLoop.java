/*
 * Polls Display2 every 62 ms, forwarding a pending draw request through GLLib.sendRequest until
 * drawRequestThread becomes null.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

final class DrawRequestLoop implements Runnable {
    DrawRequestLoop() {
    }

    @Override
    public final void run() {
        while (Display2.drawRequestThread != null) {
            try {
                if (Display2.drawRequestPending) {
                    GLLib.sendRequest("DD", Display2.drawRequestArgs[0], Display2.drawRequestValue);
                    // Cleared only after the send returns; if it throws, the flag stays set and
                    // the request is retried on the next pass.
                    Display2.drawRequestPending = false;
                }
                Thread.sleep(62);
            } catch (Exception ex) {
            }
        }
    }
}
