package com.solsatra.android.ANMP.GloftJDHM.S320x480;

/**
 * One saved text record; toString gives the text that is stored.
 */
public final class SaveData {
    boolean encrypted;
    private final String content;

    SaveData(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return content;
    }
}
