/*
 * Every 62 ms while Display2.batchSenderThread is non-null, sends batchId with a new array of the
 * first eight batchStrings entries whenever batchPending is positive, then resets it to 0.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

final class StringBatchSender8 implements Runnable {
    StringBatchSender8() {
    }

    @Override
    public final void run() {
        while (Display2.batchSenderThread != null) {
            try {
                if (Display2.batchPending > 0) {
                    Display2.batchSender.send(Display2.batchId, new String[]{Display2.batchStrings[0], Display2.batchStrings[1], Display2.batchStrings[2], Display2.batchStrings[3], Display2.batchStrings[4], Display2.batchStrings[5], Display2.batchStrings[6], Display2.batchStrings[7]});
                    // An exception skips this reset, so the batch is sent again on the next pass.
                    Display2.batchPending = 0;
                }
                Thread.sleep(62);
            } catch (Exception ex) {
            }
        }
    }
}
