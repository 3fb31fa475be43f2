package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.solsatra.android.ANMP.GloftJDHM.GameActivity;

import engine.render.gl.StandInGL10;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void soundsFromThePackStartLoopAndStopOnChannelsByPriority() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        List<MediaPlayer> created = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        SoundManager.init();
        Map<Integer, MediaPlayer> players = new HashMap<>();
        for (int id : new int[] {1, 4, 6, 7, 8, 42, 46}) {
            SoundManager.loadSound("sounds.pack", id, true);
            assertEquals("RIFF", new String(GLLib.readPackData(id), 0, 4));
            assertTrue(SoundManager.hasSound(id));
            players.put(id, created.get(created.size() - 1));
        }
        assertFalse(SoundManager.hasSound(2));

        SoundManager.queuePlay(0, 6, 1, 50, 1);
        SoundManager.queuePlay(1, 42, 0, 100, 1);
        SoundManager.processCommands();
        waitFor(() -> shadowOf(players.get(6)).getState() == State.STARTED && shadowOf(players.get(42)).getState() == State.STARTED);
        assertFalse(players.get(6).isLooping());
        assertEquals(0.5f, shadowOf(players.get(6)).getLeftVolume(), 0);
        assertTrue(players.get(42).isLooping());

        // A larger priority value waits while the channel plays; a smaller or equal one takes it.
        SoundManager.queuePlay(0, 7, 1, 80, 5);
        SoundManager.processCommands();
        Thread.sleep(100);
        SoundManager.queuePlay(0, 8, 1, 80, 0);
        SoundManager.stopChannel(1);
        waitFor(() -> shadowOf(players.get(8)).getState() == State.STARTED && shadowOf(players.get(42)).getState() == State.PAUSED);
        assertEquals(State.PAUSED, shadowOf(players.get(6)).getState());
        assertEquals(State.PREPARED, shadowOf(players.get(7)).getState());
        assertEquals(8, SoundManager.getChannelSlot(0));

        // Once its sound has ended the channel takes any priority.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertFalse(SoundManager.isPlaying(0));
        SoundManager.queuePlay(0, 7, 1, 80, 5);
        waitFor(() -> shadowOf(players.get(7)).getState() == State.STARTED);
    }

    @Test
    public void theAnimationPlayerStepsFramesAtTheirTimesAndPaintsThem() {
        StandInGL10 gl = new StandInGL10();
        GLLib.setupGL(gl.gl, 320, 480);
        SoundManager anim = new SoundManager(SpriteTest.shapeSprite(), 10, 20);
        anim.setSequence(0, 1);
        anim.render();
        assertEquals("[10.0, 20.0, 26.0, 20.0, 10.0, 36.0, 26.0, 36.0]", SpriteTest.lastVertices(gl));
        anim.advance(15);
        anim.advance(0);
        assertEquals(0, anim.getFrameId());
        anim.advance(1);
        anim.advance(0);
        assertEquals(1, anim.getFrameId());
        anim.render();
        assertEquals("[10.0, 20.0, 18.0, 20.0, 10.0, 28.0, 18.0, 28.0]", SpriteTest.lastVertices(gl));
        anim.advance(16);
        anim.advance(0);
        assertTrue(anim.isFinished());

        // An image frame drawn at twice its size, the scale undone after.
        SoundManager scaled = new SoundManager(SpriteTest.pageSprite(), 10, 20);
        scaled.setSequence(0, 0);
        scaled.volumeLevel = 200;
        scaled.render();
        assertEquals("[10.0, 20.0, 14.0, 20.0, 10.0, 24.0, 14.0, 24.0]", SpriteTest.lastVertices(gl));
        assertEquals(0, GLLib.effectFlags & 0x2000);
    }
}
