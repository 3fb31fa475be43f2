/*
 * Runs one online request on its own thread, then watches it until it finishes. `state` moves from
 * 0 (waiting to launch) to 1 (launched) to -1 (stopped), and each pass of `run` acts on the
 * current value. The launch waits while `OnlineServices.requestBlocked` is set and picks the call
 * from `args[0]`. Afterwards the thread polls `OnlineServices.requestState` every 250 ms and calls
 * `shutdown` once it is no longer 1.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

final class OnlineServiceThread extends Thread {

    /**
     * The loop in `run` continues while this is 0 or 1, and only `shutdown` sets it negative.
     */
    private int state = 0;
    /**
     * Element 0 must be an Integer request code, and the other elements are cast to the types its
     * case expects. A null code, a wrong type or a short array throws inside `run`, which ends the
     * thread without calling `shutdown`.
     */
    private Object[] args;

    OnlineServiceThread(Object[] args) {
        this.args = args;
    }

    /**
     * Setting -1 first makes this the last pass of the loop, and the check before the sleep then
     * lets the thread exit at once.
     */
    private void shutdown() {
        state = -1;
        OnlineServices.access$3000();
        GLLib.debugLog("cGame_OnlineServices.h:1392:oss: thread stopped");
    }

    @Override
    public final void run() {
        while (state >= 0) {
            // While requests are blocked, a state-0 pass does nothing but sleep and check again.
            if (state == 0 && !OnlineServices.requestBlocked) {
                GLLib.debugLog("cGame_OnlineServices.h:1405:oss: thread launching");
                // Moving to 1 before the dispatch ensures the request is started only once, even
                // if it returns quickly.
                state = 1;

                // args[0] selects the request type, the rest are its parameters
                boolean success;
                switch ((Integer) args[0]) {

                case 0:
                    success = OnlineServices.access$2000((String) args[1], (Boolean) args[2], (Integer) args[3]);
                    break;

                case 1:
                    success = OnlineServices.access$2100((String) args[1], (Boolean) args[2], (Integer) args[3], (String) args[4], (String) args[5],
                            (String) args[6], (Integer) args[7]);
                    break;

                case 2: {
                    String text1 = (String) args[1];
                    String text2 = (String) args[2];
                    String text3 = (String) args[3];
                    boolean flag1 = (Boolean) args[4];
                    String text4 = (String) args[5];
                    boolean flag2 = (Boolean) args[6];
                    ((Integer) args[7]).intValue();
                    success = OnlineServices.access$1900(text1, text2, text3, flag1, text4, flag2);
                    break;
                }

                case 3:
                    success = OnlineServices.access$1800((String) args[1], (String) args[2], (String) args[3], (String) args[4], (Boolean) args[5],
                            (Integer) args[6]);
                    break;

                case 4:
                    success = OnlineServices.access$2700(Game.onlineServices, (Integer) args[1]);
                    break;

                case 5:
                    success = OnlineServices.access$2200((String) args[1], (Boolean) args[2], (String) args[3], (Integer) args[4], (String) args[5],
                            (String) args[6], (String) args[7], (String) args[8], (String) args[9], (String[]) args[10], (Integer) args[11]);
                    break;

                case 6:
                    success = OnlineServices.access$2300((Boolean) args[1], (Integer) args[2]);
                    break;

                case 7:
                    success = OnlineServices.access$2900((Integer) args[1]);
                    break;

                case 8:
                    success = OnlineServices.access$2600((Boolean) args[1], (Integer) args[2]);
                    break;

                case 9:
                    success = OnlineServices.access$2400((String) args[1], (String) args[2], (Integer) args[3]);
                    break;

                case 10:
                    success = OnlineServices.access$2500((String) args[1], (String) args[2], (String) args[3], (Integer) args[4]);
                    break;

                case 11:
                    success = OnlineServices.access$2800((String) args[1], (String) args[2], (String) args[3], (Integer) args[4]);
                    break;

                case 12:
                    success = OnlineServices.access$3300((String) args[1], (Integer) args[2]);
                    break;
                    
                case 13:
                    success = OnlineServices.access$3400((String) args[1], (Integer) args[2]);
                    break;

                // An unknown code counts as a failure, so the thread stops straight away.
                default:
                    success = false;
                    break;
                }

                // On success the state stays 1, so later passes switch to monitoring.
                if (!success)
                    shutdown();
            } else if (state == 1) {
                GLLib.debugLog("cGame_OnlineServices.h:1415:oss: thread running");
                // For example, a requestState of 2 or 0 stops the thread on the next 250 ms pass.
                if (OnlineServices.requestState != 1)
                    shutdown();
            }
            // Any interruption of the sleep is swallowed, so the loop just carries on with the
            // next pass.
            if (state >= 0)
                try {
                    Thread.sleep(250L);
                } catch (Exception var4) {
                }
        }
    }
}
