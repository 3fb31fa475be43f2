package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectorTest {

    private HttpServer server;
    private String base;
    private final Semaphore hung = new Semaphore(0);
    private final Semaphore release = new Semaphore(0);

    @Before
    public void startServer() throws Exception {
        NetConfig.requestTimeout = 500;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/hang")) {
                hung.release();
                try {
                    release.tryAcquire(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) >= 0; ) body.write(b);
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body).getBytes("UTF-8");
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        release.release(10);
        server.stop(0);
    }

    private static void await(HttpConnector c) throws InterruptedException {
        for (int i = 0; i < 500 && c.isInProgress(); i++) Thread.sleep(10);
        assertFalse(c.isInProgress());
    }

    @Test
    public void getAndPostHandBackTheReply() throws Exception {
        HttpConnector c = new HttpConnector();
        long before = System.currentTimeMillis() / 1000 * 1000;
        c.startGet(base + "/scores", "?id=7");
        await(c);
        assertEquals("GET id=7 null ", c.response);
        assertTrue(c.serverDate >= before && c.serverDate <= System.currentTimeMillis());

        c.startPost(base + "/save", "{\"coins\":3}");
        await(c);
        assertEquals("POST null application/json {\"coins\":3}", c.response);

        c.startGet(base + "/missing", "");
        await(c);
        assertNull(c.response);
    }

    @Test
    public void aHungRequestIsCancelledByTimeoutOrByCancel() throws Exception {
        HttpConnector c = new HttpConnector();
        c.startGet(base + "/hang", "");
        assertTrue(hung.tryAcquire(5, TimeUnit.SECONDS));
        long start = System.currentTimeMillis();
        c.startGet(base + "/next", "?n=2");
        assertTrue(System.currentTimeMillis() - start >= 500);
        await(c);
        assertEquals("GET n=2 null ", c.response);

        c.startGet(base + "/hang", "");
        assertTrue(hung.tryAcquire(5, TimeUnit.SECONDS));
        c.cancel();
        assertFalse(c.isInProgress());
        release.release();
        Thread.sleep(200);
        assertNull(c.response);
    }
}
