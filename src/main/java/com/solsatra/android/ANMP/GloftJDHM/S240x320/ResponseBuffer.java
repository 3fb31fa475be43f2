/*
 * Collects string parts in a Vector and binary data in one ByteChunk that grows on each append. It
 * also counts the bytes and chunks appended. A new instance starts with user name "anonymous",
 * version "1", zero counters and an empty ByteChunk.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

import java.util.Vector;

public class ResponseBuffer {

    private Vector parts;          // Added string parts
    private long totalLength;      // Total appended byte count
    private int partCount;         // Number of appended chunks
    
    String tag;
    String label;
    long timestamp;
    String userName;             // Associated user name
    String version;
    ByteChunk buffer;        // Accumulated data

    ResponseBuffer() {
        parts = new Vector();
        totalLength = 0;
        partCount = 0;
        timestamp = 0;
        userName = "anonymous";
        version = "1";
        buffer = new ByteChunk();
    }

    public final void addPart(final String part) {
        this.parts.addElement(part);
    }

    /**
     * Throws if no part has been added, since Vector.lastElement fails on an empty Vector.
     */
    public final String lastPart() {
        return (String)this.parts.lastElement();
    }

    /**
     * Allocates an array of old plus new length, copies the held bytes first and the incoming
     * bytes after them, so data keeps arrival order; e.g. 3 held bytes plus 2 gives a 5-byte array
     * with the new bytes at indices 3 and 4.
     */
    public final void append(final ByteChunk data) {
        if (this.buffer.bytes != null) {
            final int oldLength = this.buffer.bytes.length;
            final int newLength = oldLength + data.bytes.length;
            final byte[] oldData = new byte[oldLength];
            System.arraycopy(this.buffer.bytes, 0, oldData, 0, oldLength);
            this.buffer.bytes = new byte[newLength];
            System.arraycopy(oldData, 0, this.buffer.bytes, 0, oldLength);
            System.arraycopy(data.bytes, 0, this.buffer.bytes, oldLength, data.bytes.length);
        }
        else {
            this.buffer.bytes = new byte[data.bytes.length];
            System.arraycopy(data.bytes, 0, this.buffer.bytes, 0, data.bytes.length);
        }
        // totalLength and partCount grow only here; addPart does not touch them.
        this.totalLength += data.bytes.length;
        ++this.partCount;
    }

}
