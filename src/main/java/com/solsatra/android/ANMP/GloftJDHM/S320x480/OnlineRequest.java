package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import org.json.JSONObject;

/**
 * The request of an online operation (Display2.access$NNNN, run by OnlineServicesThread): it posts
 * the operation's selector and arguments to the game's server on /online as
 * {"op": selector, "args": [...]}. While it works Display2.onlineStatus is 1; then it is 0 when
 * the server answered, -1 when it did not.
 */
final class OnlineRequest implements Runnable {

    private final String body;

    private OnlineRequest(String body) {
        this.body = body;
    }

    /**
     * Starts the request on its own thread unless another operation still works, and returns
     * whether it started. The operation holds Display2.onlineBusy until its thread halts.
     */
    static synchronized boolean start(int selector, Object... args) {
        if (Display2.onlineStatus == 1) {
            return false;
        }
        Display2.onlineStatus = 1;
        Display2.onlineBusy = true;
        new Thread(new OnlineRequest("{\"op\":" + selector + ",\"args\":" + JSONObject.wrap(args) + "}")).start();
        return true;
    }

    @Override
    public void run() {
        Display2.onlineStatus = GLLib.answer(GLLib.request("/online", body)) != null ? 0 : -1;
    }
}
