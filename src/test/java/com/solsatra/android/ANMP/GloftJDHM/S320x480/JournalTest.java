package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JournalTest {

    @Test
    public void chunksAreJoinedInOrder() {
        Journal journal = new Journal();
        for (byte[] bytes : new byte[][] {{1, 2}, {3}, {4, 5}}) {
            ByteChunk chunk = new ByteChunk();
            chunk.bytes = bytes;
            journal.appendData(chunk);
        }
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, journal.buffer.bytes);
        journal.addEntry("start");
        journal.addEntry("end");
        assertEquals("end", journal.lastEntry());
    }
}
