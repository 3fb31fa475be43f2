/*
 * Logs a ready marker, waits about two seconds, then calls Display2.handleIapReady and sets the
 * result to 12.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

final class IapReadyTask implements Runnable {

    IapReadyTask(Display2 display) {
    }

    @Override
    public final void run() {
        GLLib.debugLog("cGame_fake_IAP.h:177:\n\n **************** IAP_SILENT_READY ****************\n\n");
        try {
            Thread.sleep(2000);
        } catch (Exception ex) {
        }
        Display2.handleIapReady();
        Display2.setResult(12);
    }
}
