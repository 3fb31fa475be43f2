package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Deflate's bit order over bytes: bits are read and written from the low bit of each byte up, and
 * a value of several bits starts at its low bit. A byte is written once its eight bits are in.
 */
final class BitStream {
    private final InputStream in;
    private final OutputStream out;
    private int readBuffer, readCount, writeBuffer, writeCount;

    BitStream(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    int readBits(int count) throws IOException {
        while (readCount < count) {
            int b = in.read();
            if (b < 0)
                throw new EOFException();
            readBuffer |= b << readCount;
            readCount += 8;
        }
        int value = readBuffer & ((1 << count) - 1);
        readBuffer >>>= count;
        readCount -= count;
        return value;
    }

    void writeBits(int value, int count) throws IOException {
        writeBuffer |= (value & ((1 << count) - 1)) << writeCount;
        for (writeCount += count; writeCount >= 8; writeCount -= 8) {
            out.write(writeBuffer & 0xFF);
            writeBuffer >>>= 8;
        }
    }
}
