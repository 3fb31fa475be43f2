/*
 * Runs one online-service request on its own thread, chosen by the integer in args[0], with the
 * other slots cast to that request's parameters. State 0 waits until Display2.onlineBusy is false,
 * then launches once and moves to 1. State 1 polls every 250 ms until Display2.onlineStatus is no
 * longer 1. A failed launch or a status change calls halt, which sets a negative state and ends
 * the loop.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

final class OnlineServicesThread extends Thread {
    /**
     * 0 means waiting to launch, 1 means launched and polling, and -1 means stopped; only run and
     * halt change it.
     */
    private int state = 0;
    /**
     * Slot 0 picks the request, and the count and types of the other slots must match that case's
     * casts, or the launch throws with no handler and the thread ends.
     */
    private Object[] args;

    OnlineServicesThread(Object[] objArr) {
        this.args = objArr;
    }

    /**
     * Setting state to -1 first makes the run loop exit without sleeping again.
     */
    private void halt() {
        this.state = -1;
        Display2.access$3000();
        GLLib.debugLog("cGame_OnlineServices.h:1385:oss: thread stopped");
    }

    @Override
    public final void run() {
        boolean a;
        while (this.state >= 0) {
            // While state is 0 and onlineBusy is true nothing is launched, so the loop only sleeps
            // and checks again.
            if (this.state != 0 || Display2.onlineBusy) {
                if (this.state == 1) {
                    GLLib.debugLog("cGame_OnlineServices.h:1408:oss: thread running");
                    // Any status other than 1 ends the thread; while it stays 1 the thread keeps
                    // logging and polling.
                    if (Display2.onlineStatus != 1) {
                        halt();
                    }
                }
            } else {
                GLLib.debugLog("cGame_OnlineServices.h:1398:oss: thread launching");
                // State moves to 1 before the call, so later passes poll the status instead of
                // launching again.
                this.state = 1;
                int intValue = ((Integer) this.args[0]).intValue();
                switch (intValue) {
                    case 0:
                        a = Display2.access$2000((String) this.args[1], ((Boolean) this.args[2]).booleanValue(), ((Integer) this.args[3]).intValue());
                        break;
                    case 1:
                        a = Display2.access$2100((String) this.args[1], ((Boolean) this.args[2]).booleanValue(), ((Integer) this.args[3]).intValue(), (String) this.args[4], (String) this.args[5], (String) this.args[6], ((Integer) this.args[7]).intValue());
                        break;
                    case 2:
                        // the eighth argument is type-checked but not passed on
                        ((Integer) this.args[7]).intValue();
                        a = Display2.access$1900((String) this.args[1], (String) this.args[2], (String) this.args[3], ((Boolean) this.args[4]).booleanValue(), (String) this.args[5], ((Boolean) this.args[6]).booleanValue());
                        break;
                    case 3:
                        a = Display2.access$1800((String) this.args[1], (String) this.args[2], (String) this.args[3], (String) this.args[4], ((Boolean) this.args[5]).booleanValue(), ((Integer) this.args[6]).intValue());
                        break;
                    case 4:
                        // This case takes its first argument from FeatureFlags.onlineConfig, so
                        // only args[1] is read from the array.
                        a = Display2.access$2700(FeatureFlags.onlineConfig, ((Integer) this.args[1]).intValue());
                        break;
                    case 5:
                        a = Display2.access$2200((String) this.args[1], ((Boolean) this.args[2]).booleanValue(), (String) this.args[3], ((Integer) this.args[4]).intValue(), (String) this.args[5], (String) this.args[6], (String) this.args[7], (String) this.args[8], (String) this.args[9], (String[]) this.args[10], ((Integer) this.args[11]).intValue());
                        break;
                    case 6:
                        a = Display2.access$2300(((Boolean) this.args[1]).booleanValue(), ((Integer) this.args[2]).intValue());
                        break;
                    case 7:
                        a = Display2.access$2900(((Integer) this.args[1]).intValue());
                        break;
                    case 8:
                        a = Display2.access$2600(((Boolean) this.args[1]).booleanValue(), ((Integer) this.args[2]).intValue());
                        break;
                    case 9:
                        a = Display2.access$2400((String) this.args[1], (String) this.args[2], ((Integer) this.args[3]).intValue());
                        break;
                    case 10:
                        a = Display2.access$2500((String) this.args[1], (String) this.args[2], (String) this.args[3], ((Integer) this.args[4]).intValue());
                        break;
                    case 11:
                        a = Display2.access$2800((String) this.args[1], (String) this.args[2], (String) this.args[3], ((Integer) this.args[4]).intValue());
                        break;
                    case 12:
                        a = Display2.access$3300((String) this.args[1], ((Integer) this.args[2]).intValue());
                        break;
                    case 13:
                        a = Display2.access$3400((String) this.args[1], ((Integer) this.args[2]).intValue());
                        break;
                    // An unknown selector counts as a failed launch and halts the thread.
                    default:
                        a = false;
                        break;
                }
                // A false return stops the thread at once; true leaves it in state 1 to poll
                // onlineStatus.
                if (!a) {
                    halt();
                }
            }
            // After halt the sleep is skipped, so the loop ends immediately.
            if (this.state >= 0) {
                try {
                    Thread.sleep(250);
                } catch (Exception e) {
                }
            }
        }
    }
}
