package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/** The online operations, the batch and report loops and the store's tasks against the game's server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    GameServer server;
    final List<String> passed = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // loops and store tasks a launched game left running end before a test starts its own
        Display2.batchSenderThread = Display2.drawRequestThread = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().matches(".*\\.(StringBatchSender\\d+|DrawRequestLoop|IapReadyTask)"))) {
                t.join();
            }
        }
        server = new GameServer();
        GLLib.gameServerUrl = server.url();
        Display2.onlineStatus = 0;
        Display2.onlineBusy = false;
    }

    @After
    public void stopServer() {
        Display2.batchSenderThread = Display2.drawRequestThread = null;
        server.stop();
    }

    /** Waits for the request to come in; those passed over are kept for later. */
    void await(String request) throws InterruptedException {
        for (String r; !passed.remove(request); passed.add(r)) {
            if ((r = server.received.poll(5, TimeUnit.SECONDS)) == null) {
                fail("no " + request);
            }
        }
    }

    /** Whether a request on path came or comes within the time. */
    boolean comes(String path, int ms) throws InterruptedException {
        for (String r; (r = server.received.poll(ms, TimeUnit.MILLISECONDS)) != null; ) {
            passed.add(r);
        }
        return passed.stream().anyMatch(r -> r.contains(" " + path + " "));
    }

    @Test
    public void anOperationReachesTheServerAndItsThreadRunsWhileItWorks() throws Exception {
        server.holding = "/online";
        Thread first = new OnlineServicesThread(new Object[]{5, "a", true, "b", 2, "c", "d", "e", "f", "g", new String[]{"x", "y"}, 9});
        first.start();
        await("POST /online {\"op\":5,\"args\":[\"a\",true,\"b\",2,\"c\",\"d\",\"e\",\"f\",\"g\",[\"x\",\"y\"],9]}");
        // a second thread waits while the first one's operation holds the online services
        Thread second = new OnlineServicesThread(new Object[]{7, 3});
        second.start();
        Thread.sleep(700);
        assertTrue(first.isAlive());
        assertEquals(1, Display2.onlineStatus);
        server.release();
        first.join(10000);
        assertFalse(first.isAlive());
        await("POST /online {\"op\":7,\"args\":[3]}");
        server.release();
        second.join(10000);
        assertFalse(second.isAlive());
        assertEquals(0, Display2.onlineStatus);
        assertFalse(Display2.onlineBusy);
    }

    @Test
    public void aThreadHaltsAtOnceWhenItsOperationDoesNotStartOrItsSelectorIsUnknown() throws Exception {
        server.failing = "/online";
        Thread failed = new OnlineServicesThread(new Object[]{12, "name", 4});
        failed.start();
        failed.join(10000);
        assertFalse(failed.isAlive());
        assertEquals(-1, Display2.onlineStatus);
        await("POST /online {\"op\":12,\"args\":[\"name\",4]}");

        Display2.onlineStatus = 1;
        for (Object[] args : new Object[][]{{4, 6}, {14}}) {
            // a running thread would wait while onlineStatus is 1
            Thread halted = new OnlineServicesThread(args);
            halted.start();
            halted.join(10000);
            assertFalse(halted.isAlive());
        }
        assertFalse(comes("/online", 300));
    }

    @Test
    public void aPendingBatchIsSentOnceAndAPendingDrawRequestAsDD() throws Exception {
        Display2.batchId = 5;
        for (int i = 0; i < 14; i++) {
            Display2.batchStrings[i] = "s" + i;
        }
        Display2.batchPending = 3;
        Display2.drawRequestArgs[0] = 4;
        Display2.drawRequestValue = 9;
        Display2.drawRequestPending = true;
        (Display2.batchSenderThread = new Thread(new StringBatchSender14())).start();
        (Display2.drawRequestThread = new Thread(new DrawRequestLoop())).start();
        await("POST /batch {\"id\":5,\"strings\":[\"s0\",\"s1\",\"s2\",\"s3\",\"s4\",\"s5\",\"s6\",\"s7\",\"s8\",\"s9\","
                + "\"s10\",\"s11\",\"s12\",\"s13\"]}");
        await("POST /request {\"tag\":\"DD\",\"arg\":4,\"value\":9}");
        for (int i = 0; i < 200 && (Display2.batchPending != 0 || Display2.drawRequestPending); i++) {
            Thread.sleep(50);
        }
        assertEquals(0, Display2.batchPending);
        assertFalse(Display2.drawRequestPending);
        assertFalse(comes("/batch", 300));
    }

    @Test
    public void delayedResultTaskPreparesThenSetsTenOrTwoWhenLoadingFailed() throws Exception {
        new DelayedResultTask(FeatureFlags.onlineConfig).run();
        await("GET /data ");
        assertEquals(10, Display2.result);

        server.failing = "/data";
        new DelayedResultTask(FeatureFlags.onlineConfig).run();
        assertTrue(Display2.loadFailed);
        assertEquals(2, Display2.result);
    }

    @Test
    public void iapReadyTaskReportsTheStoreReadyThenSetsTwelve() throws Exception {
        Display2.storeReady = false;
        new IapReadyTask(FeatureFlags.onlineConfig).run();
        assertTrue(Display2.storeReady);
        assertEquals(12, Display2.result);
    }
}
