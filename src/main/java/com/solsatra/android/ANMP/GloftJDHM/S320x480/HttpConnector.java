/*
 * Runs one HTTP GET or POST at a time on its own worker thread and leaves the body text in
 * response and the server's date in serverDate. startGet or startPost first waits in 50 ms steps
 * while a request is still running, cancelling it once requestTimeout milliseconds have passed
 * since the new call. It then joins the old worker, clears state and starts a new thread on run().
 * run() builds the request, checks for status 200, reads the body and always ends in cancel(),
 * which closes the streams and clears inProgress. Callers poll isInProgress(); a null response
 * after it turns false means the request failed or was cancelled.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class HttpConnector implements Runnable {
    /**
     * Milliseconds, copied from NetConfig when the class loads, so later changes to
     * NetConfig.requestTimeout do not affect it.
     */
    private static final long timeout = NetConfig.requestTimeout;
    public String response;
    private long startTime;
    private Thread worker = null;
    private b.a.a.c connection = null;
    private InputStream input = null;
    private OutputStream output = null;
    private boolean isPost = false;
    private String url;
    private String body;
    private boolean inProgress = false;
    /**
     * Set by cancel() and checked by run() between steps; it stays true after a request ends until
     * the next start call resets it.
     */
    private boolean cancelled = false;
    public long serverDate;

    public final synchronized void cancel() {
        // Repeat calls do nothing, including the one in run()'s finally block after an earlier
        // cancel.
        if (cancelled)
            return;
        cancelled = true;
        if (connection != null) {
            try {
                // input is closed under the connection's lock, the same lock run() holds while
                // assigning input.
                synchronized (connection) {
                    input.close();
                }
            } catch (Exception e) {
            }
            try {
                synchronized (connection) {
                    connection.close();
                }
            } catch (Exception e) {
            }
            try {
                synchronized (output) {
                    output.close();
                }
            } catch (Exception e) {
            }
            output = null;
        }
        input = null;
        connection = null;
        inProgress = false;
        worker = null;
    }

    /**
     * Also drops the last response, so a caller must read response before starting another
     * request.
     */
    public final void cleanup() {
        cancel();
        response = null;
    }

    public final boolean isInProgress() {
        return inProgress;
    }

    public final void startGet(String URL, String nanoId) {
        ByteUtils.log("CONNECT TO SERVER" + URL + nanoId);
        Thread previous = worker;
        isPost = false;
        startTime = System.currentTimeMillis();
        // Timing counts from this call, so a running request still active after timeout
        // milliseconds is cancelled.
        while (inProgress) {
            try {
                long timeDiff = System.currentTimeMillis() - startTime;
                if (timeDiff > timeout) {
                    cancel();
                }
                synchronized (this) {
                    wait(50);
                }
            } catch (Exception e) {
            }
        }

        if (previous != null) {
            try {
                previous.join();
            } catch (Exception e) {
            }
        }

        // cleanup() leaves cancelled true, so the flags are reset only after it.
        cleanup();

        inProgress = true;
        cancelled = false;
        // The id is appended directly to the URL.
        this.url = URL + nanoId;

        worker = new Thread(this);

        worker.start();
    }

    public final void startPost(String URL, String body) {
        ByteUtils.log("CONNECT TO SERVER" + URL + "\t"
                + body);
        Thread previous = worker;
        isPost = true;
        startTime = System.currentTimeMillis();
        while (inProgress) {
            try {
                long timeDiff = System.currentTimeMillis() - startTime;
                if (timeDiff > timeout) {
                    cancel();
                }
                synchronized (this) {
                    wait(50);
                }
            } catch (Exception e) {
            }
        }

        if (previous != null) {
            try {
                previous.join();
            } catch (Exception e) {
            }
        }

        cleanup();
        
        inProgress = true;
        cancelled = false;
        this.url = URL;
        this.body = body;

        worker = new Thread(this);

        worker.start();
    }

    @Override
    public final void run() {
        // A missing URL, or a POST without a body, ends the request with response left null.
        if (url == null) {
            cancel();
            inProgress = false;
            return;
        }

        if (isPost && body == null) {
            cancel();
            inProgress = false;
            return;
        }

        try {
            if (cancelled) {
                inProgress = false;
                return;
            }
            connection = (b.a.a.c) a.b.a.a.a_2.d(url);

            if (isPost) {
                connection.setRequestMethod("POST");
            } else {
                connection.setRequestMethod("GET");
            }

            connection.setRequestProperty("Connection", "close");

            if (isPost) {
                connection.setRequestProperty("Content-Type", "application/json");

                // Content-Length counts UTF-8 bytes, not characters, so it matches what is written
                // below.
                byte[] data = body.getBytes("UTF-8");
                int dataLen = data.length;
                connection.setRequestProperty("Content-Length", String.valueOf(dataLen));
                connection.setRequestProperty("Accept-Charset", "UTF-8");

                output = connection.ot();
                output.write(data, 0, dataLen);
                output.flush();
            }
            int rc;

            rc = connection.getResponseCode();

            // Read before the status check, so it is set even when the status is not 200.
            serverDate = connection.getDate();

            // Any status other than 200 counts as failure and leaves response null.
            if (rc != 200) {
                cancel();
                inProgress = false;
                return;
            }

            if (cancelled) {
                inProgress = false;
                return;
            }

            synchronized (connection) {
                input = connection.os();
            }

            Thread.yield();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final int BUFFER_SIZE = 16;
            byte[] buffer = new byte[BUFFER_SIZE];

            while (true) {
                // Checked before every 16-byte read so that cancel() from another thread stops the
                // loop.
                if (cancelled) {
                    inProgress = false;
                    return;
                }

                int readL = input.read(buffer, 0, BUFFER_SIZE);
                if (readL == -1) {
                    break;
                }

                baos.write(buffer, 0, readL);
            }

            // ByteArrayOutputStream.toString() decodes with the platform default charset.
            response = baos.toString();
            buffer = baos.toByteArray();
        } catch (Exception e) {
            inProgress = false;
        } finally {
            // Runs on success too, closing the streams and clearing inProgress and worker.
            cancel();
        }
    }
}
