package com.solsatra.android.ANMP.GloftJDHM.S320x480;

/**
 * A block of bytes, null until data is set.
 */
final class ByteChunk {
    byte[] bytes;
}
