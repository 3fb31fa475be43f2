/*
 * Collects response text lines and gathers appended byte chunks into one growing DataBlock,
 * keeping running totals of bytes and chunks appended.
 */
package com.solsatra.android.ANMP.GloftJDHM.S480x800;

import java.util.Vector;

public final class ResponseBuffer {
    private Vector lines = new Vector();
    private long byteCount = 0;
    private int chunkCount = 0;
    long timestamp = 0;
    String userName = "anonymous";
    String version = "1";
    DataBlock buffer = new DataBlock();
    String sourceName;
    String sourceUrl;

    ResponseBuffer() {
    }

    public final void addLine(String NetPlayContainerTextFieldTitle) {
        lines.addElement(NetPlayContainerTextFieldTitle);
    }

    /**
     * Builds a new array of the stored length plus the appended length, with the old bytes first
     * and the new ones after. For example, 3 stored plus 2 appended gives 5 bytes, with the new
     * ones at index 3. append.bytes must be non-null.
     */
    public final void appendData(DataBlock append) {
        if (buffer.bytes != null) {
            int length = buffer.bytes.length;
            int nlen = buffer.bytes.length + append.bytes.length;
            byte[] temp = new byte[length];
            System.arraycopy(buffer.bytes, 0, temp, 0, length);
            buffer.bytes = new byte[nlen];
            System.arraycopy(temp, 0, buffer.bytes, 0, length);
            System.arraycopy(append.bytes, 0, buffer.bytes, length, append.bytes.length);
        } else {
            buffer.bytes = new byte[append.bytes.length];
            System.arraycopy(append.bytes, 0, buffer.bytes, 0, append.bytes.length);
        }
        byteCount += append.bytes.length;
        chunkCount++;
    }

    /**
     * Vector.lastElement throws NoSuchElementException when no line has been added yet.
     */
    public final String lastLine() {
        return (String) lines.lastElement();
    }
}
