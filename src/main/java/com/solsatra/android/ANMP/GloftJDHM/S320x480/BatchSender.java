package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import org.json.JSONObject;

/**
 * Display2.batchSender: StringBatchSender8 and StringBatchSender14 hand it the batch, which it
 * posts to the game's server on /batch as {"id": id, "strings": [...]}.
 */
final class BatchSender {

    void send(int id, String[] strings) {
        GLLib.request("/batch", "{\"id\":" + id + ",\"strings\":" + JSONObject.wrap(strings) + "}");
    }
}
