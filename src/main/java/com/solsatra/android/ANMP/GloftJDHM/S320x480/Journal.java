/*
 * Collects text entries in a Vector and joins incoming byte chunks into one growing buffer,
 * counting the chunks and their total length.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import java.util.Vector;

public final class Journal {
    String label;
    String version;
    ByteChunk buffer;
    private int chunkCount;
    private long totalBytes;
    String userName;
    private Vector entries;
    String title;
    long timestamp;

    Journal() {
        this.entries = new Vector();
        this.totalBytes = 0;
        this.chunkCount = 0;
        this.timestamp = 0;
        this.userName = "anonymous";
        this.version = "1";
        this.buffer = new ByteChunk();
    }

    public final void addEntry(String s) {
        this.entries.addElement(s);
    }

    /**
     * Each call builds a new array, copying the old bytes first and then the chunk after them. For
     * example, 10 stored bytes plus a 6-byte chunk give a 16-byte buffer. chunk.bytes must not be
     * null.
     */
    public final void appendData(ByteChunk chunk) {
        if (this.buffer.bytes != null) {
            int oldLen = this.buffer.bytes.length;
            int newLen = chunk.bytes.length + oldLen;
            byte[] temp = new byte[oldLen];
            System.arraycopy(this.buffer.bytes, 0, temp, 0, oldLen);
            this.buffer.bytes = new byte[newLen];
            System.arraycopy(temp, 0, this.buffer.bytes, 0, oldLen);
            System.arraycopy(chunk.bytes, 0, this.buffer.bytes, oldLen, chunk.bytes.length);
        } else {
            this.buffer.bytes = new byte[chunk.bytes.length];
            System.arraycopy(chunk.bytes, 0, this.buffer.bytes, 0, chunk.bytes.length);
        }
        this.totalBytes += chunk.bytes.length;
        this.chunkCount++;
    }

    /**
     * Vector.lastElement throws NoSuchElementException when no entry has been added.
     */
    public final String lastEntry() {
        return (String) this.entries.lastElement();
    }
}
