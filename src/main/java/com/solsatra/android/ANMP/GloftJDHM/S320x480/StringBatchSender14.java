/*
 * Polls every 62 ms while Display2.batchSenderThread is non-null. When batchPending is positive,
 * it sends batchId with a new array of the first fourteen batchStrings entries through
 * batchSender, then clears batchPending.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

final class StringBatchSender14 implements Runnable {
    StringBatchSender14() {
    }

    @Override
    public final void run() {
        while (Display2.batchSenderThread != null) {
            try {
                if (Display2.batchPending > 0) {
                    Display2.batchSender.send(Display2.batchId, new String[]{Display2.batchStrings[0], Display2.batchStrings[1], Display2.batchStrings[2], Display2.batchStrings[3], Display2.batchStrings[4], Display2.batchStrings[5], Display2.batchStrings[6], Display2.batchStrings[7], Display2.batchStrings[8], Display2.batchStrings[9], Display2.batchStrings[10], Display2.batchStrings[11], Display2.batchStrings[12], Display2.batchStrings[13]});
                    // Reset only after the send returns; an exception leaves the batch pending for
                    // the next pass.
                    Display2.batchPending = 0;
                }
                Thread.sleep(62);
            } catch (Exception ex) {
            }
        }
    }
}
