/*
 * Plays sounds on channelCount channels through a per-channel command queue, and per instance
 * steps and paints one animation sequence of a Sprite. initChannels must run first: it allocates
 * every static array and sets enabled, and with GameConfig.enableTextB it starts a thread whose
 * run drains the queues. Without that flag, processQueue drains them directly. Callers only push
 * commands through the synchronized pushCommand; drainQueue pops them and drives the players,
 * tracking each channel's state, sound id, priority, volume and loops in parallel arrays.
 * Instances take setModel and setSequence, then advance with elapsed time, and render draws the
 * current frame.
 */
package com.solsatra.android.ANMP.GloftJDHM.S480x800;

import java.io.ByteArrayInputStream;

final class SoundManager implements Runnable
{
    private static b.a.c.e[] players;
    /**
     * Players prepared by loadSound, indexed by sound id; startSound reuses them and
     * releaseChannel does not close them.
     */
    private static b.a.c.e[] cachedPlayers;
    private static byte[][] soundData;
    /**
     * Per channel: 0 after releaseChannel, 1 once a player is set up or stopped, 2 once started, 3
     * once paused by command 5.
     */
    private static int[] playerStates;
    private static int[] playerVolumes;
    private static int[] playerLoops;
    private static int[] playingIds;
    /**
     * Holds the priority of the sound last started on each channel, which startSound compares
     * against.
     */
    private static int[] startTimes;
    // Per channel ring buffer of commands, 5 ints each: type, sound id, priority, volume, loops
    private static int[] commandQueue;
    private static int[] queueHeads;
    private static int[] queueSizes;
    // Popped command; index 5 holds the queue size before the pop
    private static int[] currentCommand;
    private static Thread thread;
    /**
     * Milliseconds per frame at targetFps, used as frameDelay; 20 fps gives 50.
     */
    private static int tickInterval = 1000 / GameConfig.targetFps;
    private static int[] soundIds;
    private static boolean enabled;
    private static int volume;
    private static boolean processing;
    private static int maxSlots;
    private static SoundManager instance;
    private static final int channelCount = GameConfig.animDelay;
    Sprite model;
    int anchorX;
    int anchorY;
    int sequenceIndex;
    int frameIndex;
    int overrideSequence;
    int volumeLevel;
    private int elapsedTicks;
    private int frameDelay;
    private int repeatsLeft;
    private boolean finished;

    SoundManager()
    {
	this.reset();
    }

    SoundManager(Sprite sprite, int x, int y)
    {
	this.reset();
	this.anchorX = x;
	this.anchorY = y;
	this.setModel(sprite);
    }

    /**
     * The value handed on is volume * level * 100 / 10000, so global volume 100 and level 50 give
     * 50.
     */
    static void setChannelVolume(int channel, int level)
    {
	if (GameConfig.enableTextA && enabled && players[channel] != null)
	{
	    try
	    {
		if (players[channel] != null && GameConfig.enableRenderC)
		{
		    ((b.a.c.a.a_2) ((b.a.c.b_2) players[channel]).dw("VolumeControl")).fa(volume * level * 100 / 10000);
		}
	    }
	    catch (Exception e)
	    {
	    }
	}
    }

    /**
     * A negative id or zero level is dropped. Note the order change: level and loops swap places
     * when passed to pushCommand.
     */
    static void enqueueCommand(int channel, int soundId, int loops, int level, int priority)
    {
	if (GameConfig.enableTextA && soundId >= 0 && level != 0)
	{
	    pushCommand(channel, 3, soundId, priority, level, loops);
	}
    }

    private static synchronized void pushCommand(int channel, int type, int soundId, int priority, int level, int loops)
    {
	if (enabled)
	{
	    int head = queueHeads[channel];
	    int size = queueSizes[channel];
	    int tail = wrapQueueIndex(head + size);

	    // Drop queued commands of the same type that the new one supersedes
	    for (int n = 0; n < size; ++n)
	    {
		// n walks back from the newest entry, at tail - 1, to the oldest, at head.
		int offset = wrapQueueIndex(tail - n - 1) * 5 + GameConfig.soundChannels * channel * 5;
		// Other types always give way, while for types 1 and 3 a queued entry is blanked only when
		// its priority is at least the new one; a blanked type 0 later hits the default case.
		if (commandQueue[offset] == type && (type != 3 && type != 1 || commandQueue[offset + 2] >= priority))
		{
		    commandQueue[offset] = 0;
		}
	    }

	    // Each channel owns soundChannels slots of 5 ints; with soundChannels 4, channel 1 and
	    // tail 2 give 1*4*5 + 2*5 = 30.
	    int slot = GameConfig.soundChannels * channel * 5 + tail * 5;
	    commandQueue[slot] = type;
	    commandQueue[slot + 1] = soundId;
	    commandQueue[slot + 2] = priority;
	    commandQueue[slot + 3] = level;
	    commandQueue[slot + 4] = loops;
	    ++queueSizes[channel];
	}
    }

    private static synchronized void popCommand(int channel, int[] command)
    {
	// On an empty queue only command[5] changes, to 0, and entries 0 to 4 keep the previous
	// command, so callers test command[5] first.
	command[5] = queueSizes[channel];
	if (queueSizes[channel] > 0)
	{
	    int offset = queueHeads[channel] * 5 + GameConfig.soundChannels * channel * 5;
	    System.arraycopy(commandQueue, offset, command, 0, 5);
	    queueHeads[channel] = wrapQueueIndex(queueHeads[channel] + 1);
	    --queueSizes[channel];
	}
    }

    /**
     * Wraps into 0 to soundChannels - 1, the ring length per channel; with soundChannels 4, 5
     * becomes 1 and -1 becomes 3.
     */
    private static final int wrapQueueIndex(int index)
    {
	while (index >= GameConfig.soundChannels)
	{
	    index -= GameConfig.soundChannels;
	}

	while (index < 0)
	{
	    index += GameConfig.soundChannels;
	}

	return index;
    }

    static boolean hasSound(int index)
    {
	// Either form counts, since loadSound may keep only the cached player and drop the bytes.
	return soundData != null && index < soundData.length && soundData[index] != null || cachedPlayers != null && index < cachedPlayers.length && cachedPlayers[index] != null;
    }

    static final void stopChannel(int channel)
    {
	if (GameConfig.enableTextA)
	{
	    pushCommand(channel, 4, -1, -1, -1, -1);
	}
    }

    protected static boolean isChannelPlaying(int channel)
    {
	// Only a non-null player whose getState() is 400 counts; channels at or beyond channelCount
	// give false.
	return GameConfig.enableTextA && enabled && channel < channelCount && players[channel] != null && players[channel].getState() == 400;
    }

    private static void releaseChannel(int channel)
    {
	if (GameConfig.enableTextA && enabled)
	{
	    if (players[channel] != null)
	    {
		players[channel].stop();
		if (!GameConfig.enableRenderA)
		{
		    players[channel].oW();
		}

		// Close is skipped when the player is the cached one for the playing id, so startSound can
		// reuse it.
		if (!GameConfig.enableTextC || playingIds[channel] < 0 || cachedPlayers[playingIds[channel]] == null)
		{
		    players[channel].close();
		}

		players[channel] = null;
	    }

	    playerStates[channel] = 0;
	    playingIds[channel] = -1;
	}
    }

    /**
     * index must be below 64, the size of soundData. With enableTextC and preload, the result of
     * b.a.c.c.h on a stream over the bytes goes into cachedPlayers and the bytes are dropped.
     */
    static void loadSound(String packName, int index, boolean preload)
    {
	if (GameConfig.enableTextA && enabled && index >= 0)
	{
	    GLLib.openPack(packName);
	    byte[] data = GLLib.readPackEntry(index);
	    int type = GLLib.lastEntryType;
	    if (GameConfig.enableTextA && enabled)
	    {
		if (data != null && data.length > 0)
		{
		    soundData[index] = data;
		    soundIds[index] = type;
		    if (GameConfig.enableTextC && preload)
		    {
			b.a.c.c.S(false);
			ByteArrayInputStream stream = new ByteArrayInputStream(soundData[index]);
			GLLib.getMimeType(soundIds[index]);
			cachedPlayers[index] = b.a.c.c.h(stream);
			if (GameConfig.enableTextD)
			{
			    if (GameConfig.enableRenderA)
			    {
				cachedPlayers[index].oV();
			    }
			}

			soundData[index] = null;
		    }

		}
	    }
	}
    }

    private void reset()
    {
	this.anchorX = this.anchorY = 0;
	this.overrideSequence = this.sequenceIndex = -1;
	this.frameIndex = 0;
	this.model = null;
	this.elapsedTicks = 0;
	this.overrideSequence = -1;
	this.finished = true;
	// finished true makes the next setSequence apply even with the same sequence.
	this.repeatsLeft = 1;
	if (GameConfig.enableUiB)
	{
	    this.volumeLevel = -1;
	}

    }

    private int getSequenceLength()
    {
	return this.sequenceIndex >= 0 ? this.model.getFrameCount(this.sequenceIndex) : -1;
    }

    private int getFrameDuration()
    {
	// Frame time times frameDelay: time 2 at 50 ms gives 100.
	return this.sequenceIndex >= 0 ? this.model.getFrameTime(this.sequenceIndex, this.frameIndex) * this.frameDelay : 0;
    }

    private static void startSound(int channel, int soundId, int priority)
    {
	// Skips when the channel is in state 2 with a stored priority below the new one, or when the
	// same id is already set up on an unreleased channel.
	if (GameConfig.enableTextA && (playerStates[channel] != 2 || startTimes[channel] >= priority) && (playingIds[channel] != soundId || playerStates[channel] == 0))
	{
	    int previousId = playingIds[channel];
	    releaseChannel(channel);
	    if (GameConfig.enableTextC)
	    {
		players[channel] = GameConfig.enableTextA ? cachedPlayers[soundId] : null;
	    }

	    // Without a cached player the slot is filled from a stream over the stored bytes; with
	    // neither, the channel stays released.
	    if (players[channel] == null)
	    {
		if (soundData[soundId] == null)
		{
		    return;
		}

		b.a.c.c.S(false);
		ByteArrayInputStream stream = new ByteArrayInputStream(soundData[soundId]);
		GLLib.getMimeType(soundIds[soundId]);
		players[channel] = b.a.c.c.h(stream);
	    }

	    if (players[channel] != null)
	    {
		if (!GameConfig.enableTextD)
		{
		    ;
		}

		if (!GameConfig.enableRenderA)
		{
		    players[channel].oV();
		}

		// startSound leaves state 1; only command 3 then starts playback.
		playerStates[channel] = 1;
		playingIds[channel] = soundId;
		// Stop the previously used cached player if it is still started
		if (previousId >= 0 && previousId < maxSlots && GameConfig.enableTextC && (GameConfig.enableTextA && enabled
			? previousId >= 0 && previousId < maxSlots && cachedPlayers != null && cachedPlayers[previousId] != null ? cachedPlayers[previousId].getState() : -1 : -1) == 400)
		{
		    cachedPlayers[previousId].stop();
		}

	    }
	}
    }

    static void initChannels()
    {
	if (GameConfig.enableTextA)
	{
	    players = new b.a.c.e[channelCount];
	    if (GameConfig.enableTextC)
	    {
		cachedPlayers = new b.a.c.e[64];
	    }

	    playingIds = new int[channelCount];
	    startTimes = new int[channelCount];
	    playerStates = new int[channelCount];
	    playerVolumes = new int[channelCount];
	    playerLoops = new int[channelCount];
	    // E.g. 4 channels with soundChannels 4 give 80 ints.
	    commandQueue = new int[channelCount * GameConfig.soundChannels * 5];
	    queueHeads = new int[channelCount];
	    queueSizes = new int[channelCount];
	    currentCommand = new int[6];

	    for (int channel = 0; channel < channelCount; ++channel)
	    {
		playingIds[channel] = -1;
		queueHeads[channel] = queueSizes[channel] = 0;
	    }

	    maxSlots = 64;
	    soundData = new byte[maxSlots][];
	    soundIds = new int[maxSlots];
	    volume = 100;
	    enabled = true;
	    if (GameConfig.enableTextB)
	    {
		instance = new SoundManager();
		thread = new Thread(instance);
		thread.start();
	    }
	}

    }

    static void resetVolumes()
    {
	if (GameConfig.enableTextA && enabled)
	{
	    // Reapplies each channel's last level from playerVolumes against the restored global
	    // volume.
	    volume = 100;

	    try
	    {
		for (int channel = 0; channel < channelCount; ++channel)
		{
		    setChannelVolume(channel, playerVolumes[channel]);
		}
	    }
	    catch (Exception e)
	    {
	    }

	}
    }

    final void setSequence(int sequence, int repeats)
    {
	// Only restarts when finished or the sequence changes, so calling it each frame with the same
	// sequence keeps playing.
	if (this.finished || sequence != this.sequenceIndex)
	{
	    this.sequenceIndex = sequence;
	    this.frameDelay = tickInterval;
	    if (this.sequenceIndex >= 0)
	    {
		this.frameIndex = 0 % this.getSequenceLength();
		this.elapsedTicks = 0;
	    }

	    // repeats 3 leaves 2 more passes after the first, 1 plays once, and 0 or less gives a
	    // negative count that advance never decrements, so it loops.
	    this.repeatsLeft = repeats - 1;
	    this.finished = false;
	}

    }

    final void setModel(Sprite sprite)
    {
	this.model = sprite;
	if (this.model != null)
	{
	    // Clears the sequence; repeatsLeft becomes -2.
	    this.setSequence(-1, -1);
	}
	else
	{
	    this.sequenceIndex = -1;
	}

    }

    final void advance(int ticks)
    {
	if (!this.finished && this.sequenceIndex >= 0)
	{
	    int duration = this.getFrameDuration();
	    if (!GameConfig.enableStoreD || duration != 0)
	    {
		// Time from earlier calls is spent before this call's ticks are added, so those ticks
		// count next call: duration 100 and elapsedTicks 250 step two frames, leaving 50.
		while (this.elapsedTicks >= duration)
		{
		    this.elapsedTicks -= duration;
		    if (this.frameIndex < this.model.getFrameCount(this.sequenceIndex) - 1)
		    {
			++this.frameIndex;
		    }
		    else
		    {
			if (this.repeatsLeft == 0)
			{
			    this.finished = true;
			    break;
			}

			if (this.repeatsLeft > 0)
			{
			    --this.repeatsLeft;
			}

			this.frameIndex = 0;
		    }

		    duration = this.getFrameDuration();
		    // With enableStoreD a zero-length frame halts stepping, as elapsedTicks >= 0 would
		    // always hold.
		    if (GameConfig.enableStoreD && duration == 0)
		    {
			break;
		    }
		}

		this.elapsedTicks += ticks;
	    }
	}

    }

    final void resetFrame()
    {
	this.frameIndex = GLLib.randomInt(0, this.getSequenceLength());
	this.elapsedTicks = 0;
    }

    final int getCurrentFrame()
    {
	return this.model != null && this.sequenceIndex != -1 ? this.model.getAnimFrame(this.sequenceIndex, this.frameIndex) : -1;
    }

    final boolean isFinished()
    {
	// A looping sequence, with negative repeatsLeft, never reports finished.
	return this.sequenceIndex < 0 ? true : (this.repeatsLeft < 0 ? false : this.finished);
    }

    final void render()
    {
	if (this.sequenceIndex >= 0 && (GameConfig.enableStoreC || !this.finished))
	{
	    boolean applied = false;
	    // A volumeLevel other than -1 and 100 is applied through render mode 13 unless bit 8192 of
	    // renderFlags is set; bits 0xff7e0 are cleared afterwards only when applied here.
	    if (GameConfig.enableUiB && GameConfig.enableUiB && this.volumeLevel != -1 && this.volumeLevel != 100 && (GLLib.renderFlags & 8192) == 0)
	    {
		GLLib.setRenderMode(13);
		GLLib.setRenderParam(this.volumeLevel);
		applied = true;
	    }

	    if (this.overrideSequence != -1)
	    {
		// The override is swapped in just for this paint and restored, so other users of the
		// Sprite keep theirs.
		int savedOverride = this.model.getOverride();
		this.model.setOverride(this.overrideSequence);
		this.model.paintAnimFrame(GLLib.graphics, this.sequenceIndex, this.frameIndex, this.anchorX, this.anchorY, 0);
		this.model.setOverride(savedOverride);
	    }
	    else
	    {
		this.model.paintAnimFrame(GLLib.graphics, this.sequenceIndex, this.frameIndex, this.anchorX, this.anchorY, 0);
	    }

	    if (GameConfig.enableUiB && applied)
	    {
		GLLib.renderFlags &= ~0xff7e0;
	    }

	}
    }

    public final void run()
    {
	while(thread != null)
	{
	    drainQueue();

	    try
	    {
		// Sleeps 1000 / frameRate ms between drains, 33 ms at 30.
		Thread.sleep(1000 / GameConfig.frameRate);
	    }
	    catch (Exception e)
	    {
	    }
	}

    }

    private static void drainQueue()
    {
	if (GameConfig.enableTextA && enabled)
	{
	    if (GameConfig.enableTextB)
	    {
		// A drain starting while another runs returns at once.
		if (processing)
		{
		    return;
		}

		processing = true;
	    }

	    for (int channel = 0; channel < channelCount; ++channel)
	    {
		popCommand(channel, currentCommand);
		if (currentCommand[5] > 0)
		{
		    // A channel marked playing whose player has stopped drops to state 1, so startSound's
		    // priority check stops blocking.
		    if (playerStates[channel] == 2)
		    {
			boolean playing = false;

			try
			{
			    playing = isChannelPlaying(channel);
			}
			catch (Exception e)
			{
			}

			if (!playing)
			{
			    playerStates[channel] = 1;
			}
		    }

		    // Pops after each command, so one drain empties the queue: two commands read
		    // command[5] as 2, then 1, then 0.
		    while (currentCommand[5] > 0)
		    {
			try
			{
			    switch (currentCommand[0])
			    {
				case 1:
				    startSound(channel, currentCommand[1], currentCommand[2]);
				    break;
				case 2:
				    releaseChannel(channel);
				    break;
				case 3:
				{
				    int soundId = currentCommand[1];
				    int priority = currentCommand[2];
				    int loops = currentCommand[4];
				    int level = currentCommand[3];
				    // While GLLib.isSuspended, play commands are popped and dropped.
				    if (!GameConfig.enableTextA || GLLib.isSuspended)
				    {
					break;
				    }

				    startSound(channel, soundId, priority);
				    if (GLLib.isSuspended || playerStates[channel] != 1 || players[channel] == null)
				    {
					break;
				    }

				    // A loops value of 0 is passed on as -1.
				    if (loops == 0)
				    {
					players[channel].eZ(-1);
				    }
				    else
				    {
					players[channel].eZ(loops);
				    }

				    if (GameConfig.enableRenderC)
				    {
					((b.a.c.a.a_2) ((b.a.c.b_2) players[channel]).dw("VolumeControl")).fa(volume * level * 100 / 10000);
				    }

				    players[channel].start();
				    playerStates[channel] = 2;
				    // startSound later compares startTimes, and resetVolumes reapplies
				    // playerVolumes.
				    playerVolumes[channel] = level;
				    playerLoops[channel] = loops;
				    startTimes[channel] = priority;
				    playingIds[channel] = soundId;
				    break;
				}
				case 4:
				    if (players[channel] != null)
				    {
					players[channel].stop();
					playerStates[channel] = 1;
				    }
				    break;
				// Command 5 moves a playing channel to state 3; command 6 restarts only from state
				// 3.
				case 5:
				    if (playerStates[channel] == 2 && players[channel] != null)
				    {
					players[channel].stop();
					playerStates[channel] = 3;
				    }
				    break;
				case 6:
				    if (playerStates[channel] == 3 && players[channel] != null)
				    {
					players[channel].start();
					playerStates[channel] = 2;
				    }
				    break;
				default:
				    break;
			    }
			}
			catch (Exception e)
			{
			}

			popCommand(channel, currentCommand);
		    }
		}
	    }

	    if (GameConfig.enableTextB)
	    {
		processing = false;
	    }

	}
    }

    static void processQueue()
    {
	if (GameConfig.enableTextB)
	{
	    // With the thread, drains run there and this only starts the thread when not alive.
	    if (thread != null && !thread.isAlive())
	    {
		thread.start();
	    }
	}
	else
	{
	    drainQueue();
	}

    }

    static void flushChannels()
    {
	for (int channel = 0; channel < channelCount; ++channel)
	{
	    stopChannel(channel);
	}

	// Drains at once when no thread is used, or when suspended with one.
	if (!GameConfig.enableTextB)
	{
	    processQueue();
	}
	else if (GLLib.isSuspended)
	{
	    drainQueue();
	}

    }

    static void flushIfEnabled()
    {
	if (GameConfig.enableRenderB)
	{
	    try
	    {
		flushChannels();
		if (GameConfig.enableTextB && GLLib.isSuspended)
		{
		    drainQueue();
		}
	    }
	    catch (Exception e)
	    {
	    }

	}
    }
}
