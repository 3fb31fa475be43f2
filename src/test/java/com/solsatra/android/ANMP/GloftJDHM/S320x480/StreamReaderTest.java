package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.junit.Test;

public class StreamReaderTest {

    private static Vector read(InputStream in, boolean framed, StreamConnection conn) throws Exception {
        Vector messages = new Vector();
        StreamReader reader = new StreamReader(conn, in, messages, framed, conn);
        reader.start();
        reader.join(5000);
        assertFalse(reader.running);
        return messages;
    }

    @Test
    public void framedMessagesAreQueuedUntilTheStopMarker() throws Exception {
        byte[] stream = {0, 3, 'a', 'b', 'c', 0, 0, 0, 2, 'd', 'e', -1, -1, 0, 1, 'x'};
        Vector messages = read(new ByteArrayInputStream(stream), true, new StreamConnection());
        assertEquals(2, messages.size());
        assertArrayEquals(new byte[] {'a', 'b', 'c'}, (byte[]) messages.get(0));
        assertArrayEquals(new byte[] {'d', 'e'}, (byte[]) messages.get(1));
    }

    @Test
    public void rawChunksAreQueuedUntilTheStreamEnds() throws Exception {
        Vector messages = read(new ByteArrayInputStream(new byte[] {1, 2, 3}), false, new StreamConnection());
        assertEquals(1, messages.size());
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) messages.get(0));
    }

    @Test
    public void aReadFailureIsReportedUnlessClosedLocally() throws Exception {
        final IOException broken = new IOException("reset");
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw broken;
            }
        };
        StreamConnection conn = new StreamConnection();
        read(failing, true, conn);
        assertTrue(conn.failed);
        assertSame(broken, conn.error);

        StreamConnection closed = new StreamConnection();
        closed.closedLocally = true;
        read(failing, false, closed);
        assertFalse(closed.failed);
    }
}
