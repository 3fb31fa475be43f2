package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.ANMP.GloftJDHM.GameActivity;
import com.solsatra.android.wrapper.ActivityHolder;

import engine.render.gl.StandInGL10;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The game as the launcher runs it: its view's renderer on the GL stand-in, fed with swipes. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	StandInGL10 gl = new StandInGL10();
	ActivityController<GameActivity> activity;
	GameView view;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(GameActivity.class).setup();
		view = (GameView) ActivityHolder.getMainLayout().getChildAt(0);
		view.onSurfaceCreated(gl.gl, null);
		view.onSurfaceChanged(gl.gl, 320, 480);
		Display2.ignoreObstacles = false;
	}

	/** Closing the launcher stops the game's report loops, so that no later test finds them running. */
	@After
	public void close() throws InterruptedException {
		Thread batches = Display2.batchSenderThread;
		Thread reports = Display2.drawRequestThread;
		activity.pause().stop().destroy();
		batches.join(10000);
		reports.join(10000);
		assertFalse(batches.isAlive() || reports.isAlive());
	}

	/** Plays frames of 33 ms until the condition holds; false if it does not within the frames. */
	boolean play(int frames, BooleanSupplier until) {
		for (int i = 0; i < frames; i++) {
			gl.calls.clear();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			view.onDrawFrame(gl.gl);
			if (until.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	void swipe(int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 300, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160 + dx, 300 + dy, 0));
	}

	/** Puts an object of the type and model in the player's lane, some segments ahead (medal slot 90 + ahead). */
	static void place(int type, int model, int ahead) {
		TrackRenderer track = Display2.tracks[Display2.player.trackIndex];
		int segment = (Display2.player.segment + ahead) % Display2.segmentCount;
		track.medals[90 + ahead] = new int[]{type, model, 0, 0, 0, Display2.player.lateralX - Display2.roadHalfWidth, 0, 0, 0};
		track.cellData[segment * Display2.cellsPerSegment + 3] = 0x10000000 | 90 + ahead;
	}

	boolean drawn(String rgb) {
		return gl.calls.stream().anyMatch(c -> c.startsWith("glColor4f " + rgb));
	}

	/** The vertices drawn first after the colour was set. */
	String drawnAt(String rgb) {
		int i = gl.calls.indexOf("glColor4f " + rgb + " 1.0");
		while (i >= 0 && i < gl.calls.size() && !gl.calls.get(i).startsWith("glVertexPointer")) i++;
		return i < 0 || i >= gl.calls.size() ? null : gl.calls.get(i);
	}

	@Test
	public void aRunStartsAndTheTrackStreamsAhead() {
		assertEquals(Display2.STATE_RUNNING, Display2.gameState);
		assertTrue(play(60, () -> Display2.player.segment > 20));
		assertTrue(Display2.distanceTravelled > 0 && Display2.decodeValue(Display2.timeValue) > 0 && Display2.summaryValue() > 0);
		int ahead = (Display2.tracks[0].tempIndexA - Display2.player.segment + 200) % 200;
		assertTrue("written ahead: " + ahead, ahead >= Display2.STREAM_AHEAD && Display2.stepIndex > 2);
		assertTrue(drawn("0.3764706 0.3764706 0.40784314") && drawn("0.1254902 0.3764706 1.0")); // road, player
	}

	@Test
	public void swipesChangeLaneWithinTheLanesJumpSlideAndFallFast() {
		swipe(-100, 0);
		swipe(-100, 0);
		play(20, () -> false);
		assertEquals(0, Display2.player.data[3]);
		assertEquals(-200, Display2.player.lateralX);
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		play(20, () -> false);
		assertEquals(1, Display2.player.data[3]);
		swipe(0, -100);
		assertTrue(play(5, () -> Display2.player.state == 1));
		swipe(0, 100);
		assertTrue(play(5, () -> Display2.player.state == 5));
		assertTrue(play(20, () -> Display2.player.state == 2));
		assertTrue(play(80, () -> Display2.player.state == 0));
		// walls in the lane beside the player block a lane change towards them
		for (int ahead = 0; ahead < 4; ahead++) {
			place(12, 30, ahead);
			Display2.tracks[0].medals[90 + ahead][5] -= Display2.laneWidth;
		}
		play(2, () -> false);
		swipe(-100, 0);
		play(3, () -> false);
		assertEquals(1, Display2.player.data[4]);
	}

	@Test
	public void coinsAndItemsAreCollectedWithTheirEffects() {
		Display2.ignoreObstacles = true;
		int[][] items = {{2, 1}, {5, 10}, {6, 11}, {7, 12}, {11, 13}, {18, 14}, {19, 15}, {26, 18}, {27, 19}, {28, 20}};
		for (int[] item : items) {
			int coins = Display2.coins;
			int count = Display2.itemCount;
			Display2.lastSound = -1;
			place(item[0], item[1], 2);
			assertTrue("type " + item[0], play(40, () -> Display2.lastSound != -1));
			assertEquals(2, Display2.tracks[0].medals[92][7]);
			assertTrue(item[0] == 2 ? Display2.coins == coins + 1 : Display2.itemCount == count + 1 && Display2.pickupEffectAnim != null);
			switch (item[0]) {
				case 5: assertTrue(Display2.magnetTime > 0 && Display2.auraTime > 0); break;
				case 6: assertEquals(1, Display2.shieldCount); break;
				case 7: assertTrue(Display2.boostActive && Display2.powerMode && Display2.speedBoostTime > 0); break;
				case 11: assertTrue(Display2.multiplierTime > 0); break;
				case 18: assertTrue(Display2.slowDownTime > 0); break;
				case 19: assertEquals(1, Display2.letterCount); break;
				case 26: assertTrue(Display2.coins >= coins + 5); break;
				case 27: assertEquals(1, Display2.keyCount); break;
				case 28: assertEquals(1, Display2.charmCount); break;
				default: break;
			}
		}
		// the bonus coin counts only inside a bonus section
		place(23, 16, 2);
		play(20, () -> false);
		assertEquals(0, Display2.tracks[0].medals[92][7]);
	}

	@Test
	public void obstaclesKillAreJumpedSmashedOrBroken() {
		place(14, 32, 4);
		play(4, () -> false);
		swipe(0, -100);
		assertTrue(play(30, () -> Display2.eventCounts[4] > 0));
		assertTrue(play(40, () -> Display2.player.state == 0));
		place(17, 35, 4);
		play(4, () -> false);
		swipe(0, 100);
		assertTrue(play(30, () -> Display2.eventCounts[5] > 0));
		assertTrue(play(80, () -> Display2.player.state == 0));
		place(20, 36, 3);
		assertTrue(play(30, () -> Display2.breakCount == 1));
		assertTrue(Display2.shakeTime > 0 && Display2.player.state == 0);
		assertTrue(play(3, () -> drawn("1.0 0.627451 0.2509804"))); // the debris
		place(7, 12, 2);
		assertTrue(play(30, () -> Display2.powerMode));
		place(12, 30, 3);
		assertTrue(play(30, () -> Display2.smashCount > 0));
		assertEquals(0, Display2.player.state);
		Display2.setBoostActive(false);
		place(6, 11, 2);
		assertTrue(play(30, () -> Display2.shieldCount == 1));
		int coins = Display2.coins;
		// the shield also holds when two obstacles are hit in the same pass
		place(13, 31, 3);
		TrackRenderer track = Display2.tracks[0];
		track.medals[89] = track.medals[93].clone();
		track.cellData[(Display2.player.segment + 3) % Display2.segmentCount * Display2.cellsPerSegment + 2] = 0x10000000 | 89;
		assertTrue(play(30, () -> Display2.player.state == 3));
		assertTrue(Display2.savedByShield && Display2.shieldCount == 0 && Display2.eventCounts[18] == 1);
		assertTrue(play(100, () -> Display2.player.state == 0));
		assertEquals(Display2.STATE_RUNNING, Display2.gameState);
		assertTrue(Display2.reviveGraceTime > 0 && Display2.reviveCount == 1 && Display2.coins == coins);
	}

	@Test
	public void aDeathEndsTheRunOutsideABonusSectionAndASwipeStartsANewOne() {
		place(12, 30, 3);
		assertTrue(play(30, () -> Display2.player.state == 3));
		assertTrue(play(100, () -> Display2.gameState == Display2.STATE_GAME_OVER));
		assertEquals(0, Display2.reviveCount);
		int distance = Display2.distanceTravelled;
		assertTrue(distance > 0 && Display2.summaryDistance == distance / 512);
		play(40, () -> false);
		swipe(0, -100);
		assertTrue(play(5, () -> Display2.gameState == Display2.STATE_RUNNING));
		assertTrue(Display2.distanceTravelled < distance && Display2.player.state == 0);
		// in a bonus section a death goes back to the section's start
		Display2.ignoreObstacles = true;
		assertTrue(play(400, () -> Display2.inBonusSection && Display2.bonusSectionDistance > 2048));
		Display2.ignoreObstacles = false;
		int segment = Display2.player.segment;
		place(12, 30, 2);
		assertTrue(play(30, () -> Display2.player.state == 3));
		assertTrue(play(100, () -> Display2.player.state == 0));
		assertTrue(Display2.gameState == Display2.STATE_RUNNING && Display2.player.segment < segment && Display2.reviveCount == 1);
		// a revive to be paid costs coins
		Display2.coins = 150;
		Display2.inBonusSection = false;
		Display2.reviveNeedsPayment = true;
		Display2.player.resetRun();
		assertEquals(50, Display2.coins);
	}

	@Test
	public void aBranchIsTakenToTheChosenSideAndTheTrackEnds() {
		Display2.ignoreObstacles = true;
		assertTrue(play(600, () -> Display2.player.segment >= 124));
		swipe(100, 0);
		assertTrue(play(100, () -> Display2.player.trackIndex != 0));
		assertEquals(Display2.rightBranchTrack, Display2.player.trackIndex);
		assertEquals(1, Display2.eventCounts[16]);
		assertEquals(0, Display2.player.data[3]);
		assertTrue(play(300, () -> Display2.gameState == Display2.STATE_TRACK_END));
		assertEquals(4, Display2.tracks[2].segmentKinds[Display2.player.segment]);
		play(40, () -> false);
		swipe(0, -100);
		assertTrue(play(600, () -> Display2.player.segment >= 124));
		swipe(-100, 0);
		assertTrue(play(100, () -> Display2.player.trackIndex != 0));
		assertEquals(Display2.leftBranchTrack, Display2.player.trackIndex);
		assertEquals(2, Display2.player.data[3]);
	}

	@Test
	public void effectsAndTheChaserAppearAndMove() {
		Display2.ignoreObstacles = true;
		Actor monster = Actor.getFirstActor() != Display2.player ? Actor.getFirstActor() : Actor.getNext(Actor.getFirstActor());
		int from = monster.segment * 512 + monster.segmentOffset;
		assertTrue(play(20, () -> drawn("0.5019608 0.1254902 0.1254902")));
		play(5, () -> false);
		assertTrue(monster.segment * 512 + monster.segmentOffset > from);
		assertTrue(play(200, () -> Actor.getFirstActor() == Display2.player && Actor.getNext(Display2.player) == null));
		place(6, 11, 2);
		assertTrue(play(30, () -> drawnAt("1.0 0.9411765 0.3764706") != null));
		String at = drawnAt("1.0 0.9411765 0.3764706");
		play(1, () -> false);
		assertNotEquals(at, drawnAt("1.0 0.9411765 0.3764706"));
		assertTrue(play(60, () -> Display2.pickupEffectAnim == null));
	}
}
