/*
 * Keeps a read counter and a write counter that name a ring of record files numbered 0 to
 * maxCounter, and stores both counters in a record file of their own so they survive restarts.
 * saveRecord writes a save under the write counter's name, and loadReadRecord and loadWriteRecord
 * read one back. advanceReadCounter deletes the read slot before moving on, and each advance saves
 * the counters at once.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import platform.storage.records.RecordFile;
import platform.storage.records.RecordFileException;

public final class SyncCounter {
    private static String keyPrefix = "GLOT_";
    private int maxCounter = 1000;
    private int readCounter;
    private int writeCounter;

    public SyncCounter() {
        // When the counter file does not exist, both counters start at 0 and are written out at
        // once.
        RecordFile aFile = ByteUtils.openRecordFile("GLOT_synchronizerCounter", false);
        if (aFile != null) {
            try {
                byte[] data = aFile.readRecord(1);
                this.readCounter = ByteUtils.readInt(data, 0);
                this.writeCounter = ByteUtils.readInt(data, 4);
            } catch (Exception e) {
            }
            new StringBuffer("AAAA ").append(this.readCounter).append("/").append(this.writeCounter).toString();
        } else {
            save();
        }
    }

    private void save() {
        try {
            // Record 1 holds the read counter in bytes 0-3 and the write counter in bytes 4-7. The
            // record is overwritten when present and appended otherwise.
            byte[] data = new byte[8];
            ByteUtils.writeInt(this.readCounter, data, 0);
            ByteUtils.writeInt(this.writeCounter, data, 4);
            RecordFile rf = ByteUtils.openRecordFile("GLOT_synchronizerCounter", true);
            if (rf.recordCount() > 0) {
                rf.writeRecord(1, data, 0, data.length);
            } else {
                rf.appendRecord(data, 0, data.length);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Bytes 0-3 hold the flag that saveRecord writes, with 1 meaning encrypted, and the string
     * starts at byte 4. A missing or empty file, or any failure, returns null.
     */
    private static SaveData loadRecord(int id) {
        boolean encrypt = false;
        RecordFile aFile = ByteUtils.openRecordFile(new StringBuffer().append(keyPrefix).append(id).toString(), false);
        if (aFile != null) {
            try {
                if (aFile.recordCount() > 0) {
                    byte[] data = aFile.readRecord(1);
                    String content = ByteUtils.decodeString(java.util.Arrays.copyOfRange(data, 4, data.length));
                    if (ByteUtils.readInt(data, 0) == 1) {
                        encrypt = true;
                    }
                    SaveData saveData = new SaveData(content);
                    saveData.encrypted = encrypt;
                    return saveData;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    public final void saveRecord(SaveData saveData) {
        int flag = 1;
        byte[] data = saveData.toString().getBytes();
        byte[] additionalData = new byte[4];
        if (!saveData.encrypted) {
            flag = 0;
        }
        ByteUtils.writeInt(flag, additionalData, 0);
        byte[] result = ByteUtils.concat(additionalData, data);
        try {
            RecordFile aFile = ByteUtils.openRecordFile(new StringBuffer().append(keyPrefix).append(this.writeCounter).toString(), true);
            if (aFile.recordCount() > 0) {
                aFile.writeRecord(1, result, 0, result.length);
            } else {
                aFile.appendRecord(result, 0, result.length);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Wraps from 1000 back to 0, and steps back one if the counter would land on the read counter.
     * For example, with read at 5 and write at 4, the write counter stays at 4.
     */
    public final int advanceWriteCounter() {
        this.writeCounter++;
        if (this.writeCounter > this.maxCounter) {
            this.writeCounter = 0;
        }
        if (this.writeCounter == this.readCounter) {
            this.writeCounter--;
        }
        save();
        return this.writeCounter;
    }

    /**
     * Deletes the read slot's file first. When the reader has caught up, the counter stays in
     * place, and if the delete throws RecordFileException it does not move either.
     */
    public final int advanceReadCounter() {
        try {
            RecordFile.delete(new StringBuffer().append(keyPrefix).append(this.readCounter).toString());
            if (this.readCounter == this.writeCounter) {
                return this.readCounter;
            }
            this.readCounter++;
            if (this.readCounter > this.maxCounter) {
                this.readCounter = 0;
            }
            save();
            return this.readCounter;
        } catch (RecordFileException e) {
            return this.readCounter;
        }
    }

    final int getWriteCounter() {
        return this.writeCounter;
    }

    public final SaveData loadWriteRecord() {
        return loadRecord(this.writeCounter);
    }

    public final SaveData loadReadRecord() {
        return loadRecord(this.readCounter);
    }
}
