package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import android.util.Log;

import platform.storage.records.RecordFile;

/**
 * Byte helpers for saved records: big-endian ints, text, joining, and opening a record file.
 */
final class ByteUtils {

    /** Returns null when the file is missing and create is false, or when it can't be opened. */
    static RecordFile openRecordFile(String name, boolean create) {
        try {
            return RecordFile.open(name, create);
        } catch (Exception e) {
            return null;
        }
    }

    static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    static void writeInt(int value, byte[] data, int offset) {
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }

    /** Decodes in the default charset, the one String.getBytes() encodes with. */
    static String decodeString(byte[] data) {
        return new String(data);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    static void log(String message) {
        Log.d("GloftJDHM", message);
    }
}
