package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solsatra.android.ANMP.GloftJDHM.GameActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platform.storage.records.RecordFile;

@RunWith(RobolectricTestRunner.class)
public class SyncCounterTest {

    private static Activity startApp() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private static SaveData data(String text, boolean encrypted) {
        SaveData d = new SaveData(text);
        d.encrypted = encrypted;
        return d;
    }

    @Test
    public void recordsAreReadBackAfterTheAppStartsAgain() {
        startApp();
        SyncCounter counter = new SyncCounter();
        counter.saveRecord(data("{\"coins\":10}", true));
        assertEquals(1, counter.advanceWriteCounter());
        counter.saveRecord(data("{\"coins\":25}", false));

        startApp();
        SyncCounter again = new SyncCounter();
        assertEquals(1, again.getWriteCounter());
        SaveData first = again.loadReadRecord();
        assertEquals("{\"coins\":10}", first.toString());
        assertTrue(first.encrypted);
        assertEquals(1, again.advanceReadCounter());
        assertEquals("{\"coins\":25}", again.loadReadRecord().toString());
        // The reader has caught up: its record is deleted but it stays; with nothing left to delete
        // it stays too.
        assertEquals(1, again.advanceReadCounter());
        assertNull(again.loadReadRecord());
        assertEquals(1, again.advanceReadCounter());
    }

    @Test
    public void missingOrDamagedStores() throws Exception {
        Activity app = startApp();
        assertNull(ByteUtils.openRecordFile("GLOT_synchronizerCounter", false));
        SyncCounter counter = new SyncCounter();
        assertNotNull(ByteUtils.openRecordFile("GLOT_synchronizerCounter", false));
        assertNull(counter.loadWriteRecord());
        counter.advanceWriteCounter();
        counter.advanceWriteCounter();
        assertEquals(2, new SyncCounter().getWriteCounter());

        // A store cut short reads as failed: the counters stay at 0.
        try (FileOutputStream out = new FileOutputStream(new File(app.getDir("records", 0), "GLOT_synchronizerCounter"))) {
            out.write(new byte[] {0, 0, 0, 1, 0, 0});
        }
        assertEquals(0, new SyncCounter().getWriteCounter());
        // A record too short for its flag loads as nothing.
        RecordFile.open("GLOT_0", true).appendRecord(new byte[2], 0, 2);
        assertNull(new SyncCounter().loadReadRecord());
    }
}
