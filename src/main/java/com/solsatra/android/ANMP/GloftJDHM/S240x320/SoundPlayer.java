/*
 * Combines two separate roles: static sound playback over channelCount channels, and per-instance
 * timing and drawing of a Sprite animation. Sound calls such as queueCommand and stopChannel never
 * touch a Player directly. pushCommand writes five-int records into a per-channel ring in
 * commandQueue, and processCommands drains every ring, creating, starting, pausing and stopping
 * Players. With enableTextB set, init starts a thread that drains the rings each frame; otherwise
 * resume drains them on the caller's thread. init must run first, because every sound path checks
 * ready and the arrays it allocates.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

import java.io.ByteArrayInputStream;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class SoundPlayer implements Runnable {
	/**
	 * The level is n2*100*volumeScale/10000. With volumeScale 100 the level equals n2; with
	 * volumeScale 50, n2 = 80 gives 40.
	 */
	static void setVolume(final int n, final int n2) {
		if (!FeatureFlags.enableTextA || !SoundPlayer.ready || SoundPlayer.players[n] == null) {
			return;
		}
		try {
			if (SoundPlayer.players[n] != null && FeatureFlags.enableRenderC) {
				((VolumeControl) ((Controllable) SoundPlayer.players[n]).getControl("VolumeControl")).setLevel(n2 * 100 * SoundPlayer.volumeScale / 10000);
			}
		}
		catch (Exception ex) {}
	}

	/**
	 * Queues a play record for channel n with sound id n2, loop count n3, volume n4 and priority
	 * n5. A negative id or a zero volume queues nothing.
	 */
	static void queueCommand(final int n, final int n2, final int n3, final int n4, final int n5) {
		if (FeatureFlags.enableTextA && n2 >= 0 && n4 != 0) {
			SoundPlayer.pushCommand(n, 3, n2, n5, n4, n3);
		}
	}

	/**
	 * Record layout is [type, id, priority, volume, loops]. Channel n owns soundChannels slots
	 * starting at n*soundChannels*5. Older records of the same type are cleared to type 0. For
	 * types 1 and 3 this happens only when their priority field is at least the new one. Type 0
	 * matches no case in processCommands, so cleared records are skipped.
	 */
	private static synchronized void pushCommand(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
		if (!SoundPlayer.ready) {
			return;
		}
		final int n7 = SoundPlayer.queueHeads[n];
		final int n8 = SoundPlayer.queueCounts[n];
		// a is the slot after the newest record. With soundChannels 4, head 3 and count 2, a =
		// wrap(5) = 1, and the scan visits slots 0, then 3.
		final int a = wrap(n7 + n8);
		for (int i = 0; i < n8; ++i) {
			final int n9 = wrap(a - i - 1) * 5 + n * FeatureFlags.soundChannels * 5;
			if (SoundPlayer.commandQueue[n9 + 0] == n2 && (n2 != 3 && n2 != 1 || SoundPlayer.commandQueue[n9 + 2] >= n4)) {
				SoundPlayer.commandQueue[n9 + 0] = 0;
			}
		}
		final int n10 = n * FeatureFlags.soundChannels * 5 + a * 5;
		SoundPlayer.commandQueue[n10 + 0] = n2;
		SoundPlayer.commandQueue[n10 + 1] = n3;
		SoundPlayer.commandQueue[n10 + 2] = n4;
		SoundPlayer.commandQueue[n10 + 3] = n5;
		SoundPlayer.commandQueue[n10 + 4] = n6;
		final int[] queueCounts = SoundPlayer.queueCounts;
		final int n11 = n;
		++queueCounts[n11];
	}

	/**
	 * array[5] gets the count before removal. A positive value means array[0..4] now holds the
	 * oldest record; zero leaves array[0..4] unchanged.
	 */
	private static synchronized void popCommand(final int n, final int[] array) {
		array[5] = SoundPlayer.queueCounts[n];
		if (SoundPlayer.queueCounts[n] > 0) {
			final int n2 = SoundPlayer.queueHeads[n] * 5 + n * FeatureFlags.soundChannels * 5;
			System.arraycopy(SoundPlayer.commandQueue, n2, array, 0, 5);
			SoundPlayer.queueHeads[n] = wrap(SoundPlayer.queueHeads[n] + 1);
			final int[] queueCounts = SoundPlayer.queueCounts;
			final int n3 = n;
			--queueCounts[n3];
		}
	}

	/**
	 * Folds n into 0..soundChannels-1; with 4 slots, 5 becomes 1 and -1 becomes 3. soundChannels
	 * must be positive for the loops to end.
	 */
	private static final int wrap(int n) {
		while (n >= FeatureFlags.soundChannels) {
			n -= FeatureFlags.soundChannels;
		}
		while (n < 0) {
			n += FeatureFlags.soundChannels;
		}
		return n;
	}

	static boolean hasSound(final int n) {
		return (SoundPlayer.soundData != null && n < SoundPlayer.soundData.length && SoundPlayer.soundData[n] != null) || (SoundPlayer.cachedPlayers != null && n < SoundPlayer.cachedPlayers.length && SoundPlayer.cachedPlayers[n] != null);
	}

	/**
	 * Type 4 stops the player but keeps it on the channel in state 1.
	 */
	final static void stopChannel(final int n) {
		if (FeatureFlags.enableTextA) {
			pushCommand(n, 4, -1, -1, -1, -1);
		}
	}

	/**
	 * 400 is the MIDP Player.STARTED state.
	 */
	protected static boolean isPlaying(final int n) {
		return FeatureFlags.enableTextA && SoundPlayer.ready && n < SoundPlayer.channelCount && SoundPlayer.players[n] != null && SoundPlayer.players[n].getState()==400;
	}

	/**
	 * A player that is the cached one for the playing id is stopped but not closed, so later plays
	 * can reuse it from cachedPlayers.
	 */
	private static void releaseChannel(final int n) {
		if (!FeatureFlags.enableTextA || !SoundPlayer.ready) {
			return;
		}
		if (SoundPlayer.players[n] != null) {
			SoundPlayer.players[n].stop();
			if (!FeatureFlags.enableRenderA) {
				SoundPlayer.players[n].deallocate();
			}
			final int n2;
			if (!FeatureFlags.enableTextC || (n2 = SoundPlayer.playingIds[n]) < 0 || SoundPlayer.cachedPlayers[n2] == null) {
				SoundPlayer.players[n].close();
			}
			SoundPlayer.players[n] = null;
		}
		SoundPlayer.channelStates[n] = 0;
		SoundPlayer.playingIds[n] = -1;
	}

	static int getPlayingId(final int n) {
		if (SoundPlayer.ready && SoundPlayer.playingIds != null) {
			return SoundPlayer.playingIds[n];
		}
		return -1;
	}

	/**
	 * Stores entry n of pack s as raw bytes. With enableTextC and b set, a Player is built at once
	 * and kept in cachedPlayers, and the bytes are dropped, so startChannel uses the cached
	 * player. n must be below soundCount (49).
	 */
	static void loadSound(final String s, final int n, final boolean b) {
		if (FeatureFlags.enableTextA && SoundPlayer.ready && n >= 0) {
			GLLib.openPack(s);
			final byte[] y = GLLib.readPackData(n);
			final int iU = GLLib.lastDataType;
			if (FeatureFlags.enableTextA && SoundPlayer.ready && y != null && y.length > 0) {
				SoundPlayer.soundData[n] = y;
				SoundPlayer.soundIds[n] = iU;
				if (FeatureFlags.enableTextC && b) {
					Manager.S(false);
					final ByteArrayInputStream stream = new ByteArrayInputStream(SoundPlayer.soundData[n]);
					GLLib.setDataType(SoundPlayer.soundIds[n]);
					SoundPlayer.cachedPlayers[n] = Manager.h(stream);
					if (FeatureFlags.enableTextD) {
						if (FeatureFlags.enableRenderA) {
							SoundPlayer.cachedPlayers[n].prefetch();
						}
					}
					SoundPlayer.soundData[n] = null;
				}
			}
		}
	}

	/**
	 * A reset instance has no sequence, counts as finished and would play once.
	 */
	private void reset() {
		this.drawX = 0;
		this.drawY = 0;
		this.animIndex = -1;
		this.frameIndex = 0;
		this.animation = null;
		this.frameTime = 0;
		this.loopsLeft = 1;
		this.pendingFrame = -1;
		this.finished = true;
		if (FeatureFlags.enableUiB) {
			this.effectId = -1;
		}
	}

	SoundPlayer() {
		this.reset();
	}

	SoundPlayer(final Sprite animation, final int drawX, final int drawY) {
		this.reset();
		this.drawX = drawX;
		this.drawY = drawY;
		this.setAnimation(animation);
	}

	private int getSequenceLength() {
		return (this.animIndex >= 0) ? this.animation.getAnimFrameCount(this.animIndex) : -1;
	}

	/**
	 * Frame time units times milliseconds per tick; 3 units at 33 ms give 99 ms.
	 */
	private int getFrameDuration() {
		return (this.animIndex >= 0) ? (this.animation.getAnimFrameTime(this.animIndex, this.frameIndex) * this.frameDuration) : 0;
	}

	/**
	 * Lower priority numbers win. If the channel is playing at priority 1, a request at 2 is
	 * ignored and one at 0 replaces it. A request for the id already loaded on an active channel
	 * changes nothing. Otherwise the channel is released and refilled from the cached player or
	 * the raw bytes, and left in state 1 for the caller to start.
	 */
	private static void startChannel(final int n, final int n2, final int n3) {
		if (!FeatureFlags.enableTextA) {
			return;
		}
		if (SoundPlayer.channelStates[n] == 2 && SoundPlayer.channelPriorities[n] < n3) {
			return;
		}
		if (SoundPlayer.playingIds[n] == n2 && SoundPlayer.channelStates[n] != 0) {
			return;
		}
		final int n4 = SoundPlayer.playingIds[n];
		releaseChannel(n);
		if (FeatureFlags.enableTextC) {
			SoundPlayer.players[n] = (FeatureFlags.enableTextA ? SoundPlayer.cachedPlayers[n2] : null);
		}
		if (SoundPlayer.players[n] == null) {
			if (SoundPlayer.soundData[n2] == null) {
				return;
			}
			Manager.S(false);
			final ByteArrayInputStream stream = new ByteArrayInputStream(SoundPlayer.soundData[n2]);
			GLLib.setDataType(SoundPlayer.soundIds[n2]);
			SoundPlayer.players[n] = Manager.h(stream);
		}
		if (SoundPlayer.players[n] != null) {
			if (!FeatureFlags.enableRenderA) {
				SoundPlayer.players[n].prefetch();
			}
			SoundPlayer.channelStates[n] = 1;
			SoundPlayer.playingIds[n] = n2;
			// The previous sound's cached player can still be running after release skipped
			// closing it, so it is stopped here if its state is STARTED.
			if (n4 >= 0 && n4 < SoundPlayer.soundCount && FeatureFlags.enableTextC && (FeatureFlags.enableTextA && SoundPlayer.ready && n4 >= 0 && n4 < SoundPlayer.soundCount && SoundPlayer.cachedPlayers != null && SoundPlayer.cachedPlayers[n4] != null ? SoundPlayer.cachedPlayers[n4].getState() : -1) == 400) {
				SoundPlayer.cachedPlayers[n4].stop();
			}
		}
	}

	static void init() {
		if (FeatureFlags.enableTextA) {
			SoundPlayer.players = new Player[SoundPlayer.channelCount];
			if (FeatureFlags.enableTextC) {
				SoundPlayer.cachedPlayers = new Player[49];
			}
			SoundPlayer.playingIds = new int[SoundPlayer.channelCount];
			SoundPlayer.channelPriorities = new int[SoundPlayer.channelCount];
			SoundPlayer.channelStates = new int[SoundPlayer.channelCount];
			SoundPlayer.channelVolumes = new int[SoundPlayer.channelCount];
			SoundPlayer.channelLoops = new int[SoundPlayer.channelCount];
			// Each channel gets soundChannels ring slots of five ints.
			SoundPlayer.commandQueue = new int[SoundPlayer.channelCount * FeatureFlags.soundChannels * 5];
			SoundPlayer.queueHeads = new int[SoundPlayer.channelCount];
			SoundPlayer.queueCounts = new int[SoundPlayer.channelCount];
			SoundPlayer.commandBuffer = new int[6];
			for (int i = 0; i < SoundPlayer.channelCount; ++i) {
				SoundPlayer.playingIds[i] = -1;
				SoundPlayer.queueHeads[i] = 0;
				SoundPlayer.queueCounts[i] = 0;
			}
			SoundPlayer.soundCount=49;
			SoundPlayer.soundData = new byte[SoundPlayer.soundCount][];
			SoundPlayer.soundIds = new int[SoundPlayer.soundCount];
			SoundPlayer.volumeScale = 100;
			SoundPlayer.ready = true;
			if (FeatureFlags.enableTextB) {
				SoundPlayer.thread = new Thread(SoundPlayer.instance = new SoundPlayer());
				SoundPlayer.thread.start();
			}
		}
	}

	/**
	 * Resets the scale to 100 and reapplies each channel's last play volume.
	 */
	static void restoreVolumes() {
		if (!FeatureFlags.enableTextA || !SoundPlayer.ready) {
			return;
		}
		SoundPlayer.volumeScale = 100;
		try {
			for (int i = 0; i < SoundPlayer.channelCount; ++i) {
				setVolume(i, SoundPlayer.channelVolumes[i]);
			}
		}
		catch (Exception ex) {}
	}

	/**
	 * In thread mode this only restarts a thread that is not alive; otherwise it drains the queues
	 * directly.
	 */
	static void resume() {
		if (FeatureFlags.enableTextB) {
			if (SoundPlayer.thread != null && !SoundPlayer.thread.isAlive()) {
				SoundPlayer.thread.start();
			}
			return;
		}
		processCommands();
	}

	private static void processCommands() {
		if (!FeatureFlags.enableTextA || !SoundPlayer.ready) {
			return;
		}
		if (FeatureFlags.enableTextB) {
			// Keeps the draining thread and a direct call from running the loop at the same time.
			if (SoundPlayer.processing) {
				return;
			}
			SoundPlayer.processing = true;
		}
		for (int i = 0; i < SoundPlayer.channelCount; ++i) {
			popCommand(i, SoundPlayer.commandBuffer);
			if (SoundPlayer.commandBuffer[5] > 0) {
				// A channel still marked playing whose player has stopped, for example because a
				// sound ended, drops to state 1. The priority check in startChannel then no longer
				// blocks new sounds.
				if (SoundPlayer.channelStates[i] == 2) {
					boolean playing = false;
					try {
						playing = isPlaying(i);
					}
					catch (Exception ex) {}
					if (!playing) {
						SoundPlayer.channelStates[i] = 1;
					}
				}
				// Records are applied oldest first until the ring is empty. Each one's exception
				// is swallowed, so one failing command does not stop the rest.
				while (SoundPlayer.commandBuffer[5] > 0) {
					try {
						switch (SoundPlayer.commandBuffer[0]) {
							case 1: {
								startChannel(i, SoundPlayer.commandBuffer[1], SoundPlayer.commandBuffer[2]);
								break;
							}
							case 2: {
								releaseChannel(i);
								break;
							}
							case 5: {
								if (SoundPlayer.channelStates[i] == 2 && SoundPlayer.players[i] != null) {
									SoundPlayer.players[i].stop();
									SoundPlayer.channelStates[i] = 3;
									break;
								}
								break;
							}
							case 6: {
								if (SoundPlayer.channelStates[i] == 3 && SoundPlayer.players[i] != null) {
									SoundPlayer.players[i].start();
									SoundPlayer.channelStates[i] = 2;
									break;
								}
								break;
							}
							case 3: {
								final int n = SoundPlayer.commandBuffer[1];
								final int n2 = SoundPlayer.commandBuffer[2];
								final int n3 = SoundPlayer.commandBuffer[4];
								final int n4 = SoundPlayer.commandBuffer[3];
								if (!FeatureFlags.enableTextA) {
									break;
								}
								if (GLLib.isInterrupted) {
									break;
								}
								startChannel(i, n, n2);
								if (GLLib.isInterrupted || SoundPlayer.channelStates[i] != 1 || SoundPlayer.players[i] == null) {
									break;
								}
								// A loop count of 0 means loop forever (-1); any other count is
								// passed through.
								if (n3 == 0) {
									SoundPlayer.players[i].setLoopCount(-1);
								}
								else {
									SoundPlayer.players[i].setLoopCount(n3);
								}
								if (FeatureFlags.enableRenderC) {
									((VolumeControl) ((Controllable) SoundPlayer.players[i]).getControl("VolumeControl")).setLevel(n4 * 100 * SoundPlayer.volumeScale / 10000);
								}
								SoundPlayer.players[i].start();
								SoundPlayer.channelStates[i] = 2;
								SoundPlayer.channelVolumes[i] = n4;
								SoundPlayer.channelLoops[i] = n3;
								SoundPlayer.channelPriorities[i] = n2;
								SoundPlayer.playingIds[i] = n;
								break;
							}
							case 4: {
								if (SoundPlayer.players[i] != null) {
									SoundPlayer.players[i].stop();
									SoundPlayer.channelStates[i] = 1;
									break;
								}
								break;
							}
						}
					}
					catch (Exception ex2) {}
					popCommand(i, SoundPlayer.commandBuffer);
				}
			}
		}
		if (FeatureFlags.enableTextB) {
			SoundPlayer.processing = false;
		}
	}

	/**
	 * Queues a stop on every channel. Without the thread the queues are drained now; with it, they
	 * are drained now only when interrupted.
	 */
	static void stopAllChannels() {
		for (int i = 0; i < SoundPlayer.channelCount; ++i) {
			stopChannel(i);
		}
		if (!FeatureFlags.enableTextB) {
			resume();
		}
		else if (GLLib.isInterrupted) {
			processCommands();
		}
	}

	static void update() {
		if (FeatureFlags.enableRenderB) {
			try {
				stopAllChannels();
				if (FeatureFlags.enableTextB && GLLib.isInterrupted) {
					processCommands();
				}
			}
			catch (Exception ex) {}
		}
	}

	/**
	 * Restarts only when finished or given a different sequence. loopsLeft = n2-1, so n2 = 1 plays
	 * once and n2 = 0 gives -1. Negative counts are never decremented, so that sequence loops
	 * forever.
	 */
	final void setSequence(final int n, final int n2) {
		if (this.finished || n != this.animIndex) {
			this.animIndex = n;
			this.frameDuration = SoundPlayer.tickMillis;
			if (this.animIndex >= 0) {
				this.frameIndex = 0 % this.getSequenceLength();
				this.frameTime = 0;
			}
			this.loopsLeft = n2 - 1;
			this.finished = false;
		}
	}

	/**
	 * setSequence(-1, -1) leaves animIndex at -1, so nothing is drawn until a real sequence is
	 * chosen.
	 */
	final void setAnimation(final Sprite animation) {
		if ((this.animation = animation) != null) {
			this.setSequence(-1, -1);
		}
		else {
			this.animIndex = -1;
		}
	}

	/**
	 * Whole frame durations are consumed from frameTime before n is added, so the elapsed time
	 * takes effect on the next call. With 100 ms frames and frameTime 250, two frames advance and
	 * 50 remains. The zero-duration guard stops the loop from spinning when enableStoreD is set.
	 */
	final void advance(int n) {
		if (!this.finished && this.animIndex >= 0) {
			int frameDuration = this.getFrameDuration();
			if (FeatureFlags.enableStoreD && frameDuration == 0) {
				return;
			}
			while (this.frameTime >= frameDuration) {
				this.frameTime -= frameDuration;
				if (this.frameIndex < this.animation.getAnimFrameCount(this.animIndex) - 1) {
					++this.frameIndex;
				}
				else if (this.loopsLeft == 0) {
					this.finished = true;
					break;
				}
				else {
					if (this.loopsLeft > 0) {
						--this.loopsLeft;
					}
					this.frameIndex = 0;
				}
				frameDuration = this.getFrameDuration();
				if (FeatureFlags.enableStoreD && frameDuration == 0) {
					break;
				}
			}
			this.frameTime += n;
		}
	}

	final void randomizeFrame() {
		this.frameIndex = GLLib.random(0, this.getSequenceLength());
		this.frameTime = 0;
	}

	final int getFrameId() {
		if (this.animation != null && this.animIndex!=-1) {
			return this.animation.getAnimFrame(this.animIndex, this.frameIndex);
		}
		return -1;
	}

	/**
	 * An endlessly looping sequence (loopsLeft below 0) never reports finished.
	 */
	final boolean isFinished() {
		return this.animIndex < 0 || (this.loopsLeft >= 0 && this.finished);
	}

	/**
	 * With enableStoreC, the last frame keeps being drawn after finishing. A non-default effectId
	 * switches render mode 13 on for this paint, unless flag 0x2000 is set, and the mode bits are
	 * cleared afterwards. pendingFrame is used as a palette index and the old palette is restored.
	 */
	final void draw() {
		if (this.animIndex < 0) {
			return;
		}
		if (!FeatureFlags.enableStoreC&&this.finished) {
			return;
		}
		int n = 0;
		if (FeatureFlags.enableUiB) {
			if (FeatureFlags.enableUiB && this.effectId != -1 && this.effectId != 100 && (GLLib.renderFlags & 0x2000) == 0) {
				GLLib.setRenderMode(13);
				GLLib.setRenderParam(this.effectId);
				n = 1;
			}
		}
		if (this.pendingFrame != -1) {
			final int aA = this.animation.getCurrentPalette();
			this.animation.setCurrentPalette(this.pendingFrame);
			this.animation.paintAnimFrame(GLLib.graphics, this.animIndex, this.frameIndex, this.drawX, this.drawY, 0);
			this.animation.setCurrentPalette(aA);
		}
		else {
			this.animation.paintAnimFrame(GLLib.graphics, this.animIndex, this.frameIndex, this.drawX, this.drawY, 0);
		}
		if (FeatureFlags.enableUiB && n != 0) {
			GLLib.renderFlags &= ~0xff7e0;
		}
	}

	@Override
	public final void run() {
		// Runs until thread is set to null, draining every 1000/frameRate ms, which is 33 ms at
		// 30.
		while (SoundPlayer.thread != null) {
			processCommands();
            try {
                Thread.sleep(1000 / FeatureFlags.frameRate);
            } catch (Exception e) {
            }
        }
	}

	private static int[] commandBuffer;
	private static Player[] cachedPlayers;
	private static int[] channelLoops;
	private static int[] channelPriorities;
	private static int[] channelVolumes;
	/**
	 * Channel states: 0 empty, 1 loaded or stopped, 2 playing, 3 paused.
	 */
	private static int[] channelStates;
	private static int[] queueCounts;
	private static int[] queueHeads;
	private static int[] playingIds;
	private static int[] commandQueue;
	private static int[] soundIds;
	private static Player[] players;
	private static byte[][] soundData;
	private static boolean ready;
	private static int volumeScale;
	private static int tickMillis;
	private static SoundPlayer instance;
	private static Thread thread;
	private static int soundCount;
	private static final int channelCount;
	private static boolean processing;
	int pendingFrame;
	Sprite animation;
	int animIndex;
	int frameIndex;
	private int frameTime;
	private int frameDuration;
	private int loopsLeft;
	private boolean finished;
	int effectId;
	int drawX;
	int drawY;

	static {
		// tickMillis is 1000/targetFps, e.g. 33 at 30. The channel count comes from
		// FeatureFlags.animDelay.
		SoundPlayer.tickMillis = 1000 / FeatureFlags.targetFps;
		channelCount = FeatureFlags.animDelay;
	}
}
