/*
 * Combines a static sound mixer with per-instance sprite animation playback. The static side keeps
 * a fixed number of channels, each with its own ring of queued commands. Callers enqueue play,
 * stop and other commands, and runCommands() drains every channel, either on a worker thread
 * started by init() or directly through processCommands(). Commands load a player per slot, from
 * raw bytes or a preloaded one, and start it with a volume and loop count while tracking
 * per-channel state. Queued commands are ignored until init() sets ready. Instances step through a
 * Sprite sequence with advance() and draw the current frame with render().
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import java.io.ByteArrayInputStream;

final class SoundManager implements Runnable {

    // Background worker that drains the command queue when
    // GameConfig.enableTutorial is set.
    private static SoundManager worker;
    /**
     * Also the stop signal for run(): the worker loops while this is non-null.
     */
    private static Thread thread;
    /**
     * Keeps runCommands() from overlapping itself when the worker thread is in use.
     */
    private static boolean dispatching;

    // Milliseconds per tick, used to scale animation frame times.
    private static int tickMillis = 1000 / GameConfig.fpsCap;

    /**
     * Sizes every per-channel array in init() and bounds isPlaying().
     */
    private static final int channelCount = GameConfig.retryCount;
    /**
     * Per channel: 0 released, 1 player ready but not started, 2 started, 3 stopped by opcode 5
     * and resumable by opcode 6.
     */
    private static int[]     channelState;
    private static int[]     channelVolume;
    private static int[]     channelLoops;
    /**
     * Priority of the sound last started on each channel; startChannel() lets a new sound replace
     * a started one only when its priority value is not larger.
     */
    private static int[]     playPriority;
    /**
     * Slot loaded on each channel, -1 when released.
     */
    private static int[]     playingSlot;

    private static boolean ready;
    private static int slotCount;
    /**
     * Raw bytes per slot from loadSound(); cleared for slots whose player was built ahead of time.
     */
    private static byte[][] soundData;
    /**
     * Data type per slot recorded by loadSound() and passed to GLLib.getSoundType() before a
     * player is built.
     */
    private static int[] soundIds;

    private static b.a.c.e[] players;
    /**
     * Players built by loadSound() when enableHints is set; releaseChannel() keeps them open for
     * reuse.
     */
    private static b.a.c.e[] cachedPlayers;
    
    // Per-channel ring buffer; each entry is 5 ints:
    // opcode, slot, priority, volume, loops.
    private static int[] commandQueue;
    private static int[] queueHead, queueSize;
    /**
     * Master volume, set to 100 by init() and restoreVolumes(), which scales each channel's level.
     */
    private static int volume;

    
    /**
     * Scratch for dequeueCommand(): five command ints, plus at index 5 the queue length before the
     * dequeue.
     */
    private static int[] commandBuffer;

    /**
     * Sprite sequence being played, -1 for none.
     */
    int sequence;
    int frame;
    private int elapsed;
    private int frameDuration;

    /**
     * Further passes after the current one; a negative value loops without end.
     */
    private int repeatsLeft;
    private boolean finished;

    /**
     * When not -1, render() draws with the sprite's current frame set to this value and then
     * restores it.
     */
    int pendingIndex;
    /**
     * Parameter for effect 13 in render(); -1 or 100 skips the effect.
     */
    int volumeLevel;

    /* Draw position. */
    int anchorX, anchorY;
    

    /* Sprite */
    Sprite  source;    

    SoundManager() {
        this.reset();
    }

    SoundManager(Sprite sprite, int referencePixelX, int referencePixelY) {
        this.reset();
        this.anchorX = referencePixelX;
        this.anchorY = referencePixelY;
        this.setSource(sprite);
    }

    /**
     * Scales the level by master volume: volume 100 and level 50 give 100*50*100/10000 = 50. Acts
     * only on a channel that has a player.
     */
    static void setChannelVolume(int channel, int volumeLevel) {
        if (GameConfig.enableReplay && ready && players[channel] != null) {
            try {
                if (players[channel] != null && GameConfig.enableChallenges) {
                    ((b.a.c.a.a_2) ((b.a.c.b_2) players[channel])
                            .dw("VolumeControl")).fa(volume * volumeLevel * 100 / 10000);
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Priority is passed before volume so the entry reads opcode, slot, priority, volume, loops; a
     * negative sound id or zero volume is dropped.
     */
    static void queuePlay(int channel, int soundId, int loops, int volumeLevel, int priority) {
        if (GameConfig.enableReplay && soundId >= 0 && volumeLevel != 0) {
            enqueueCommand(channel, 3, soundId, priority, volumeLevel, loops);
        }
    }

    /**
     * Before appending, voids older entries on the channel with the same opcode by setting their
     * opcode to 0, which runCommands() ignores. For opcodes 3 and 1, an older entry survives when
     * its priority value is lower: a new priority-3 play keeps a queued priority-1 play but voids
     * a queued priority-5 one.
     */
    private static synchronized void enqueueCommand(int channel, int opcode, int soundId, int priority, int volumeLevel, int loops) {
        if (ready) {
            int count = queueHead[channel];
            int i = queueSize[channel];
            // Next free entry, e.g. with maxPlayers 8, head 6 and size 3 it wraps to entry 1.
            int pos = wrapIndex(count + i);
            for (int k = 0; k < i; k++) {
                // Walks back from the newest entry; each channel owns maxPlayers entries of 5 ints
                // starting at maxPlayers*channel*5.
                int offset = wrapIndex(pos - k - 1) * 5 + GameConfig.maxPlayers * (channel * 5);
                boolean shouldOverride = (commandQueue[offset] == opcode);
                if (opcode == 3 || opcode == 1) {
                    if (commandQueue[offset + 2] < priority) shouldOverride = false;
                }
                if (shouldOverride) {
                    commandQueue[offset] = 0;
                }
            }
            // With maxPlayers 8, channel 1 and pos 1 the entry starts at 40 + 5 = 45.
            int base = GameConfig.maxPlayers * (channel * 5) + pos * 5;
            commandQueue[base]     = opcode;
            commandQueue[base + 1] = soundId;
            commandQueue[base + 2] = priority;
            commandQueue[base + 3] = volumeLevel;
            commandQueue[base + 4] = loops;
            queueSize[channel]++;
        }
    }

    /**
     * output[5] receives the length before removal, so a positive value means output[0..4] holds
     * the entry just removed; on an empty queue output[0..4] keep their old contents.
     */
    private static synchronized void dequeueCommand(int channel, int[] output) {
        output[5] = queueSize[channel];
        if (queueSize[channel] > 0) {
            int idx = queueHead[channel] * 5 + GameConfig.maxPlayers * (channel * 5);
            System.arraycopy(commandQueue, idx, output, 0, 5);
            queueHead[channel] = wrapIndex(queueHead[channel] + 1);
            queueSize[channel]--;
        }
    }

    // Used by dequeueCommand and enqueueCommand
    private final static int wrapIndex(int idx) {
        // Brings the index into 0..maxPlayers-1 by repeated steps, e.g. with 8, 9 becomes 1 and -1
        // becomes 7.
        for (; idx >= GameConfig.maxPlayers; idx -= GameConfig.maxPlayers) {
            
        }
        for (; idx < 0; idx += GameConfig.maxPlayers) {
            
        }
        return idx;
    }

    /**
     * A slot counts as loaded if it has raw bytes or a prebuilt player; slots past either array
     * count as empty.
     */
    static boolean hasSound(int slot) {
        return ((soundData != null && slot < soundData.length && soundData[slot] != null)
                || (cachedPlayers != null && slot < cachedPlayers.length && cachedPlayers[slot] != null));
    }

    /**
     * Only queues opcode 4; nothing stops until runCommands() drains the channel.
     */
    static final void stopChannel(int channel) {
        if (GameConfig.enableReplay) enqueueCommand(channel, 4, -1, -1, -1, -1);
    }

    /**
     * A channel counts as playing when its player reports state 400, the same value startChannel()
     * checks on cached players.
     */
    protected static boolean isPlaying(int channel) {
        return GameConfig.enableReplay && ready && channel < channelCount && 
                players[channel] != null && players[channel].getState() == 400;
    }

    /**
     * Stops the channel's player and closes it unless, with enableHints, it is the prebuilt player
     * of the slot in use, which stays open for the next start. Leaves the channel in state 0 with
     * no slot.
     */
    private static void releaseChannel(int channel) {
        if (GameConfig.enableReplay && ready) {
            int spin;
            if (players[channel] != null) {
                players[channel].stop();
                if (!GameConfig.enableCombo) {
                    players[channel].oW();
                }
                if (!GameConfig.enableHints || ((spin = playingSlot[channel]) < 0
                        || cachedPlayers[spin] == null)) {
                    players[channel].close();
                }
                players[channel] = null;
            }
            channelState[channel] = 0;
            playingSlot[channel] = -1;
        }
    }

    static int getChannelSlot(int channel) {
        return (ready && playingSlot != null ? playingSlot[channel] : -1);
    }

    /**
     * Reads a slot's bytes from a GLLib pack and records its data type. With enableHints and
     * preload, a player is built at once into cachedPlayers and the raw bytes are dropped, so
     * later starts on that slot reuse that player.
     */
    static void loadSound(String fileName, int slot, boolean preload) {
        if (GameConfig.enableReplay && ready && slot >= 0) {
            GLLib.openPack(fileName);
            byte[] data = GLLib.readPackData(slot);
            int ressx = GLLib.lastDataType;
            if (GameConfig.enableReplay && ready && data != null && data.length > 0) {
                soundData[slot] = data;
                soundIds[slot] = ressx;
                if (GameConfig.enableHints && preload) {
                    b.a.c.c.S(false);
                    ByteArrayInputStream stream = new ByteArrayInputStream(soundData[slot]);
                    GLLib.getSoundType(soundIds[slot]);
                    cachedPlayers[slot] = b.a.c.c.h(stream);
                    if (GameConfig.enableTips) {
                        if (GameConfig.enableCombo) cachedPlayers[slot].oV();
                    }
                    soundData[slot] = null;
                }
            }
        }
    }

    private void reset() {
        this.anchorY = 0;
        this.anchorX = 0;

        this.sequence = -1;
        this.repeatsLeft = 1;
        this.frame = 0;
        this.source = null;
        this.elapsed = 0;

        this.pendingIndex = -1;
        this.finished = true;

        if (GameConfig.enableTimeoutCheck)
            this.volumeLevel = -1;
    }

    private int getSequenceLength() { 
        return (this.sequence >= 0) ? this.source.getSeqLength(this.sequence) : -1; 
    }
    
    /**
     * Milliseconds the current frame lasts: the sprite's per-frame byte times frameDuration, e.g.
     * 3 ticks at 50 ms give 150; 0 with no sequence.
     */
    private int getFrameDuration() { 
        return (this.sequence >= 0) ? this.source
                .getPieceYByte(this.sequence, this.frame) * this.frameDuration : 0; 
    }

    /**
     * Ignored when the channel is started with a priority value below the request's, so a started
     * priority-2 sound blocks a priority-5 request but yields to priority 1. Also ignored when the
     * same slot is already loaded. Otherwise the channel is released and given the slot's prebuilt
     * player, or one built from raw bytes; with neither, the channel stays released.
     */
    private static void startChannel(int channel, int slot, int priority) {
        if (GameConfig.enableReplay) {
            if ((channelState[channel] != 2 || playPriority[channel] >= priority) 
                    && (playingSlot[channel] != slot || channelState[channel] == 0)) {
                // Kept before releaseChannel() resets playingSlot to -1.
                int prevSlot = playingSlot[channel];
                releaseChannel(channel);
                if (GameConfig.enableHints) {
                    players[channel] = (GameConfig.enableReplay ? cachedPlayers[slot] : null);
                }
                if (players[channel] == null) {
                    if (soundData[slot] == null)
                        return;
                    b.a.c.c.S(false);
                    ByteArrayInputStream stream = new ByteArrayInputStream(soundData[slot]);
                    GLLib.getSoundType(soundIds[slot]);
                    players[channel] = b.a.c.c.h(stream);
                }
                if (players[channel] != null) {
                    if (!GameConfig.enableCombo) {
                        players[channel].oV();
                    }
                    channelState[channel] = 1;
                    playingSlot[channel] = slot;
                    // stop the previously assigned cached sound if it is still playing
                    if (prevSlot >= 0 && prevSlot < slotCount && GameConfig.enableHints) {
                        int playerState = -1;
                        if (GameConfig.enableReplay && ready) { 
                            playerState = (prevSlot >= 0 && prevSlot < slotCount && cachedPlayers != null 
                                    && cachedPlayers[prevSlot] != null ? cachedPlayers[prevSlot].getState() : -1);
                        } 
                        if (playerState == 400) {
                            cachedPlayers[prevSlot].stop();
                        }
                    }
                }
            }
        }
    }

    /**
     * Allocates 49 sound slots and, per channel, a queue of maxPlayers entries, then sets ready
     * once the arrays exist. With enableTutorial it starts the worker thread that drains the
     * queues.
     */
    static void init() {
        if (GameConfig.enableReplay) {
            players = new b.a.c.e[channelCount];
            if (GameConfig.enableHints)
                cachedPlayers = new b.a.c.e[49];
            playingSlot = new int[channelCount];
            playPriority = new int[channelCount];
            channelState = new int[channelCount];
            channelVolume = new int[channelCount];
            channelLoops = new int[channelCount];
            commandQueue = new int[channelCount * GameConfig.maxPlayers * 5];
            queueHead = new int[channelCount];
            queueSize = new int[channelCount];
            commandBuffer = new int[6];
            for (int i = 0; i < channelCount; i++) {
                playingSlot[i] = -1;
                queueHead[i] = 0;
                queueSize[i] = 0;
            }
            slotCount = 49;
            soundData = new byte[49][];
            soundIds = new int[slotCount];
            volume = 100;
            ready = true;
            if (GameConfig.enableTutorial) {
                worker = new SoundManager();
                (thread = new Thread(worker)).start();
            }
        }
    }

    /**
     * Resets master volume to 100 and reapplies each channel's last level.
     */
    static void restoreVolumes() {
        if (GameConfig.enableReplay && ready) {
            volume = 100;
            try {
                for (int i = 0; i < channelCount; i++) {
                    setChannelVolume(i, channelVolume[i]);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * With a worker thread the queues are drained there, so this only starts the thread when it is
     * not alive.
     */
    static void processCommands() {
        if (GameConfig.enableTutorial) {
            if (thread != null && !thread.isAlive()) {
                thread.start();
            }
        } else {
            // Run directly if we have no dedicated thread.
            runCommands();
        }
    }

    /**
     * Drains every channel in order. A channel marked started whose player no longer plays first
     * drops back to state 1, so its old priority no longer blocks new sounds.
     */
    private static void runCommands() {
        if (GameConfig.enableReplay && ready) {
            if (GameConfig.enableTutorial) {
                if (dispatching) return;
                dispatching = true;
            }
            for (int i = 0; i < channelCount; i++) {
                dequeueCommand(i, commandBuffer);
                if (commandBuffer[5] > 0) {
                    if (channelState[i] == 2) {
                        boolean playing = false;
                        try {
                            playing = isPlaying(i);
                        } catch (Exception e) {
                            playing = false;
                        }
                        if (!playing) {
                            channelState[i] = 1;
                        }
                    }
                    // Runs until dequeueCommand() reports an empty queue; an exception in one
                    // command skips only that command.
                    while (commandBuffer[5] > 0) {
                        try {
                            switch (commandBuffer[0]) {
                            case 1:
                                int soundId = commandBuffer[1];
                                int priority = commandBuffer[2];
                                startChannel(i, soundId, priority);
                                break;
                            case 2:
                                releaseChannel(i);
                                break;
                            // Play: load through startChannel(), then start only if that left the
                            // channel in state 1 with a player. A request refused while another
                            // sound is started leaves state 2, and nothing changes.
                            case 3:
                                if (GameConfig.enableReplay 
                                        && !GLLib.paused) {
                                    startChannel(i, commandBuffer[1], commandBuffer[2]);
                                    if (!GLLib.paused 
                                            && channelState[i] == 1 
                                            && players[i] != null) {
                                        // A loop count of 0 is passed on as -1.
                                        if (commandBuffer[4] == 0) {
                                            players[i].eZ(-1);
                                        } else {
                                            players[i].eZ(commandBuffer[4]);
                                        }
                                        // Same volume formula as setChannelVolume().
                                        if (GameConfig.enableChallenges) {
                                            ((b.a.c.a.a_2) ((b.a.c.b_2) players[i])
                                                    .dw("VolumeControl")).fa(volume
                                                    * commandBuffer[3]
                                                    * 100
                                                    / 10000);
                                        }
                                        players[i].start();
                                        channelState[i] = 2;
                                        channelVolume[i] = commandBuffer[3];
                                        channelLoops[i] = commandBuffer[4];
                                        playPriority[i] = commandBuffer[2];
                                        playingSlot[i] = commandBuffer[1];
                                    }
                                }
                                break;
                            case 4:
                                if (players[i] != null) {
                                    players[i].stop();
                                    channelState[i] = 1;
                                }
                                break;
                            // Stops with state 3 so that opcode 6 can start the player again.
                            case 5:
                                if (channelState[i] == 2 
                                        && players[i] != null) {
                                    players[i].stop();
                                    channelState[i] = 3;
                                }
                                break;
                            case 6:
                                if (channelState[i] == 3 
                                        && players[i] != null) {
                                    players[i].start();
                                    channelState[i] = 2;
                                }
                                break;
                            }
                        } catch (Exception e) {
                        }
                        dequeueCommand(i, commandBuffer);
                    }
                }
            }
            if (GameConfig.enableTutorial) {
                dispatching = false;
            }
        }
    }

    /**
     * Queues a stop on every channel, then drains at once unless a worker thread is running and
     * the game is not paused.
     */
    static void stopAllChannels() {
        for (int i = 0; i < channelCount; i++) {
            stopChannel(i);
        }
        if (!GameConfig.enableTutorial) {
            processCommands();
        } else if (GLLib.paused) {
            runCommands();
        }
    }

    static void update() {
        // With enableTrophies set, every call stops all channels.
        if (GameConfig.enableTrophies) {
            try {
                stopAllChannels();
                if (GameConfig.enableTutorial
                        && GLLib.paused) {
                    runCommands();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Restarts only when the last run finished or the id changes, so calling it each frame with
     * the same id does not rewind. repeat is the total number of passes: 1 plays once, 3 gives
     * repeatsLeft 2, and 0 gives -1, which loops without end.
     */
    final void setSequence(int sequenceId, int repeat) {
        if (this.finished || sequenceId != this.sequence) {
            this.sequence = sequenceId;
            // E.g. fpsCap 20 makes each tick 50 ms.
            this.frameDuration = tickMillis;
            if (this.sequence >= 0) {
                this.frame = 0 % getSequenceLength();
                this.elapsed = 0;
            }

            this.repeatsLeft = (repeat - 1);
            this.finished = false;
        }
    }

    /**
     * A non-null sprite clears the sequence through setSequence(-1, -1); a null one only clears
     * the sequence id.
     */
    final void setSource(Sprite image) {
        this.source = image;
        if (this.source != null)
            setSequence(-1, -1);
        else
            this.sequence = -1;
    }

    /**
     * Consumes the time stored so far before adding this call's elapsed, so each call's time takes
     * effect on the next call. E.g. with 50 ms frames and 120 ms stored, two frames are stepped
     * and 20 ms remain.
     */
    final void advance(int elapsed) {
        if (!this.finished && (this.sequence >= 0)) {
            int maxDelay = getFrameDuration();
            if (GameConfig.skipZeroTimeFrames && maxDelay == 0) {
                return;
            }
            while (this.elapsed >= maxDelay) {
                this.elapsed -= maxDelay;
                if (this.frame < (this.source.getSeqLength(this.sequence) - 1)) {
                    this.frame++;
                } else {
                    // At the last frame, finish when no repeats remain, else wrap to frame 0,
                    // counting down only positive repeat counts.
                    if (this.repeatsLeft == 0) {
                        this.finished = true;
                        break;
                    }
                    
                    if (this.repeatsLeft > 0) this.repeatsLeft--;
                    this.frame = 0;
                }
                maxDelay = getFrameDuration();
                // With skipZeroTimeFrames, a zero-length frame stops stepping for this call.
                if (GameConfig.skipZeroTimeFrames && maxDelay == 0) {
                    break;
                }
            }
            this.elapsed += elapsed;
        }
    }

    /**
     * Jumps to a random frame of the sequence through GLLib.randomInt and clears accumulated time.
     */
    final void resetFrame() {
        this.frame = GLLib.randomInt(0, getSequenceLength());
        this.elapsed = 0;
    }

    final int getFrameId() { 
        return (this.source != null && this.sequence != -1) ? this.source.getFrameModuleId(this.sequence, this.frame) : -1; 
    }
    
    /**
     * No sequence counts as finished, and an endless loop never does.
     */
    final boolean isFinished() { 
        return (this.sequence < 0 ? true : this.repeatsLeft < 0 ? false : this.finished); 
    }

    final void render() {
        // Draws only while a sequence is set and, unless enableBadges is set, not finished.
        if (this.sequence >= 0 && (GameConfig.enableBadges || !this.finished)) {
            boolean objectAlpha = false;
            // Enables effect 13 with volumeLevel as its parameter only if bit 0x2000 of the effect
            // flags is not already set, and records that so the flags are masked back afterwards.
            if (GameConfig.enableTimeoutCheck && GameConfig.enableTimeoutCheck 
                    && this.volumeLevel != -1
                    && this.volumeLevel != 100
                    && ((GLLib.effectFlags & 0x2000) != 0 ? true : false) == false) {
                GLLib.enableEffect(13);
                GLLib.effectParams[13][1] = this.volumeLevel;
                objectAlpha = true;
            }
            // Draws with pendingIndex as the sprite's current frame, then restores the frame it
            // had.
            if (this.pendingIndex != -1) {
                int secondFrameIndex = this.source.getCurrentFrame();
                this.source.setCurrentFrame(this.pendingIndex);
                this.source
                        .drawFrameModule(GLLib.graphics, this.sequence, this.frame, this.anchorX, this.anchorY,
                                0);
                this.source.setCurrentFrame(secondFrameIndex);
            } else {
                this.source
                        .drawFrameModule(GLLib.graphics, this.sequence, this.frame, this.anchorX, this.anchorY,
                                0);
            }
            if (GameConfig.enableTimeoutCheck && objectAlpha) {
                GLLib.effectFlags = (GLLib.effectFlags & 0xfff0081f);
            }
        }
    }

    @Override
    public final void run() {
        // Drains the queues every 1000/frameRate ms until thread is set to null.
        while (thread != null) {
            runCommands();
            try {
                Thread.sleep(1000 / GameConfig.frameRate);
            } catch (Exception e) {
            }
        }
    }
}
