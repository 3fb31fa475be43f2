package com.solsatra.android.ANMP.GloftJDHM.S320x480;

/**
 * Background task that prepares the Display2 data, waits 2 seconds (sleep)
 * and then sets the result code.
 */
final class DelayedResultTask
        implements Runnable {

    /**
     * Parent instance of Display2.
     */
    private final Display2 owner;

    /**
     * owner must be non-null; run() calls prepare on it first.
     */
    DelayedResultTask(Display2 aDisplay2) {
        this.owner = aDisplay2;
    }

    @Override
    public final void run() {
        this.owner.prepare();
        Display2.cleanup();
        try {
            // The result is set only after this pause, even when prepare fails.
            Thread.sleep((long) 2000);
        } catch (Exception e) {
        }

        // 2 is reported on load failure and 10 otherwise.
        if (Display2.loadFailed) {
            Display2.setResult(2);
        } else {
            Display2.setResult(10);
        }
    }
}
