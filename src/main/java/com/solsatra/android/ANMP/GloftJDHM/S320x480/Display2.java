package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import android.content.Context;
import android.os.Vibrator;

import com.solsatra.android.wrapper.ActivityHolder;
import com.solsatra.android2d.socialnetwork.SocialNetworkRouter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The game: loads the data packs, runs the player, the track and the effects one frame at a time,
 * turns input into actions and keeps the run's score, time and coins.
 */
public class Display2 extends GLLib {

    static final int STATE_LOADING = 0;
    static final int STATE_RUNNING = 1;
    static final int STATE_GAME_OVER = 2;
    static final int STATE_TRACK_END = 3;

    /** Sprite ids of the player, the shadow, the slide dust, the shield and the aura. */
    static final int SPRITE_PLAYER = 0;
    static final int SPRITE_SHADOW = 52;
    static final int SPRITE_SLIDE = 54;
    static final int SPRITE_SHIELD = 55;
    static final int SPRITE_AURA = 58;

    /** Sound ids of a coin and of an item in the sound pack, beside those the actors play. */
    static final int SOUND_COIN = 2;
    static final int SOUND_ITEM = 3;

    /** How long a timed item lasts, and how long the chaser follows the player, in ms. */
    static final int ITEM_TIME = 8000;
    static final int MONSTER_TIME = 4000;
    /** Segments kept written ahead of the player. */
    static final int STREAM_AHEAD = 30;
    /** Coins a revive costs. */
    static final int REVIVE_COST = 100;
    /** Values are kept xor'ed with this key and decoded for display. */
    private static final int VALUE_KEY = 0x5A3C96E1;

    static int gameState = STATE_LOADING;
    static int stateTime;

    // the player and its state
    static Actor player;
    static int playerVariant = 0;
    static boolean powerMode;
    static int shieldCount;
    static int auraTime;
    static int speedBoostTime;
    static boolean speedBoostPending;
    static int slowDownTime;
    static boolean slowDownPending;
    static boolean boostActive;
    static boolean inBonusSection;
    static int movementMode = 0;
    static boolean movementPaused;
    static boolean fixedSpeedMode;
    static int fixedSpeed;
    static int[][] tuning;
    static int lastFrameDistance;
    static int totalDistance;
    static int runDistance;
    static int distanceTravelled;
    static int bonusSectionDistance;
    static int trackTotalDeltaX;
    static int trackTotalDeltaY;
    static int lastCollisionSegment;
    static int roadOffsetX;
    static int bigCoinCount;
    static int reviveCount;
    static int reviveGraceTime;
    static int reviveGraceDuration = 8000;
    static boolean ignoreObstacles;
    static boolean savedByShield;
    static boolean reviveNeedsPayment;
    static boolean destroyMonsters;
    static boolean nearTrackEnd;
    static int levelIndex;
    static int groundY = 0;
    static int bifurcationTrackMain = 0;
    static int leftBranchTrack = 1;
    static int rightBranchTrack = 2;
    static int bifurcationShift;

    // timed item effects and run counters
    static int magnetTime;
    static int multiplierTime;
    static int monsterTime;
    static int letterCount;
    static int keyCount;
    static int charmCount;
    static int smashCount;
    static int breakCount;
    static int itemCount;
    static int coins;
    static int score;
    private static int scoredDistance;
    static int[] eventCounts = new int[32];
    static int lastSound = -1;
    private static boolean soundLoaded;
    static int shakeTime;
    static int shakeAmplitude;
    static int frameOne;
    static int frameTwo;

    // camera and projection
    static int cameraZ;
    static int cameraAngle;
    static int cameraSegment;
    static int cameraSegmentOffset;
    static int cameraX;
    static int cameraDistance = 450;
    static int cameraZoom;
    static int cameraHeight = Text.cameraBaseHeight;
    static int cameraDuration = 400;
    private static int cameraFrom;
    private static int cameraTarget = Text.cameraBaseHeight;
    private static int cameraTime = 1;
    private static int cameraElapsed;
    static final int HORIZON_Y = 240;
    static int horizonY = HORIZON_Y;
    static int centerX = ScreenConfig.screenWidth / 2;
    static int screenCenterX = ScreenConfig.screenWidth / 2;
    static int projectionScale = 240;
    static int nearClip = 100;
    static int viewHeight = ScreenConfig.screenHeight;
    static int maxSegmentDistance = 1 << 20;
    static int roadHalfWidth = 300;
    static int laneCount = 3;
    static int laneWidth = 2 * 300 / 3;
    static int roadMargin = 0;
    static int roadTilt;
    static int maxTiltDelta = 10;

    // the track, its models and tables
    static TrackRenderer[] tracks;
    static int trackIndex;
    static int segmentCount = 200;
    static int mainTrackSegmentCount = 200;
    static int cellsPerSegment = 4;
    static int markedSegment;
    static short[][][] f3dCommands;
    static int[] f3dCommandCounts;
    private static byte[] modelData;
    private static int[] modelOffsets;
    static int[] segmentColorTable;
    static int[][] shadowColors;
    static byte[] shadowFlags;
    static int[] shadowSizes;
    static short[][] obstacleShapes;
    static int[] medalValues;
    static Texture[] friendImages = new Texture[0];
    static int[] rectBuffer = new int[4];
    static boolean forceVariant;
    static int forcedVariant;
    static int[] rewardTypes;
    static int[] rewardAmounts;
    static int[] rewardParams;
    static int penaltyMode;
    static int[][] itemValues;
    private static int[] itemTypes;
    private static int itemCursor;
    static boolean specialItemSpawned;
    static int lastAnimationId;
    static Animation[] chunks;
    /** Per step of the track: flags (1 = bonus section), then the chunk of the main, left and right track. */
    static int[][] trackSteps;
    static int stepIndex;
    private static boolean[] bonusSegments = new boolean[200];
    static boolean showStartObjects = true;
    static boolean skipSpecialObjects;
    static boolean lodEnabled;
    static boolean textureAnimEnabled;
    static boolean drawRects = true;
    static boolean drawSprites = true;
    static boolean countPrimitives;
    static int primitiveCount;
    static boolean countSprites;
    static int spriteCount;
    static boolean groundDrawn;

    // fog and colour
    static int fogColor = 0x9DC8F0;
    static int farColor = 0x4E8A3A;
    static int fogStart = 2560;
    static int paletteBase;
    static boolean fogOverlay;

    // timing
    static int frameTime;
    static int elapsedMillis;
    static int elapsedSeconds;

    // input: a small queue filled by the view, polled by the player
    static int inputAction;
    private static final int[] pendingInput = new int[8];
    private static int pendingHead;
    private static int pendingSize;

    // scoring and texts
    static int scoreValue = VALUE_KEY;
    static int timeValue = VALUE_KEY;
    static int coinValue = VALUE_KEY;
    static String scoreText = "0";
    static String timeText = "0";
    static String coinText = "0";
    static int summaryDistance;
    static int summaryBonus;
    static int summaryItems;

    // sprites and effects
    static Sprite[] sprites;
    static Sprite[] altSprites;
    static SoundManager shadowAnim;
    static SoundManager slideAnim;
    static SoundManager shieldAnim;
    static SoundManager auraAnim;
    static ParticleEmitter frontOverlayAnim;
    static ParticleEmitter pickupEffectAnim;
    static ParticleEmitter bonusEffectAnim;
    static ParticleEmitter labelEffectAnim;

    /**
     * Reads the packs: tables, models, track chunks and sprites, then starts the first run. Runs
     * on the GL thread, since sprites make their textures while loading.
     */
    public static void load() {
        try {
            openPack("game");
            readTables(new DataInputStream(new ByteArrayInputStream(readPackData(0))));
            modelData = readPackData(1);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(modelData));
            int count = in.readUnsignedShort();
            modelOffsets = new int[count];
            for (int i = 0; i < count; i++) {
                modelOffsets[i] = in.readInt();
            }
            f3dCommands = new short[count][][];
            f3dCommandCounts = new int[count];
            readSteps(new DataInputStream(new ByteArrayInputStream(readPackData(2))));
            for (int i = 0; i < chunks.length; i++) {
                chunks[i] = readChunk(i, new DataInputStream(new ByteArrayInputStream(readPackData(3 + i))));
            }
        } catch (IOException e) {
            debugLog("Display2: bad game pack " + e);
        }
        openPack("sprites");
        sprites = new Sprite[60];
        for (int i = 0; i < sprites.length; i++) {
            byte[] data = readPackData(i);
            if (data != null && data.length > 0) {
                sprites[i] = new Sprite();
                sprites[i].load(data);
            }
        }
        altSprites = sprites;
        shadowAnim = new SoundManager(sprites[SPRITE_SHADOW], 0, 0);
        slideAnim = new SoundManager(sprites[SPRITE_SLIDE], 0, 0);
        shieldAnim = new SoundManager(sprites[SPRITE_SHIELD], 0, 0);
        auraAnim = new SoundManager(sprites[SPRITE_AURA], 0, 0);
        slideAnim.setSequence(0, -1);
        shieldAnim.setSequence(0, -1);
        auraAnim.setSequence(0, -1);
        if (!soundLoaded) {
            soundLoaded = true;
            SoundManager.init();
            for (int id = 0; id < 49; id++) {
                SoundManager.loadSound("sounds.pack", id, true);
            }
        }
        tracks = new TrackRenderer[3];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = new TrackRenderer();
        }
        startRun();
    }

    private static void readTables(DataInputStream in) throws IOException {
        tuning = new int[in.readUnsignedShort()][1];
        for (int i = 0; i < tuning.length; i++) {
            tuning[i][0] = in.readInt();
        }
        segmentColorTable = new int[in.readUnsignedShort()];
        for (int i = 0; i < segmentColorTable.length; i++) {
            segmentColorTable[i] = in.readInt();
        }
        int n = in.readUnsignedShort();
        shadowFlags = new byte[n];
        shadowSizes = new int[n];
        shadowColors = new int[n][2];
        for (int i = 0; i < n; i++) {
            shadowFlags[i] = in.readByte();
            shadowSizes[i] = in.readShort();
            shadowColors[i][0] = in.readInt();
            shadowColors[i][1] = in.readInt();
        }
        obstacleShapes = new short[in.readUnsignedShort()][];
        for (int i = 0; i < obstacleShapes.length; i++) {
            if (in.readByte() != 0) {
                obstacleShapes[i] = new short[]{in.readShort(), in.readShort(), in.readShort()};
            }
        }
        medalValues = new int[]{in.readInt(), in.readInt(), in.readInt()};
        n = in.readUnsignedShort();
        rewardTypes = new int[n];
        rewardAmounts = new int[n];
        rewardParams = new int[n];
        for (int i = 0; i < n; i++) {
            rewardTypes[i] = in.readShort();
            rewardAmounts[i] = in.readShort();
            rewardParams[i] = in.readShort();
        }
        itemValues = new int[5][laneCount];
        for (int i = 0; i < itemValues.length; i++) {
            for (int j = 0; j < laneCount; j++) {
                itemValues[i][j] = in.readShort();
            }
        }
        itemTypes = new int[in.readUnsignedShort()];
        for (int i = 0; i < itemTypes.length; i++) {
            itemTypes[i] = in.readShort();
        }
    }

    private static void readSteps(DataInputStream in) throws IOException {
        trackSteps = new int[in.readUnsignedShort()][4];
        chunks = new Animation[in.readUnsignedShort()];
        for (int i = 0; i < trackSteps.length; i++) {
            for (int j = 0; j < 4; j++) {
                trackSteps[i][j] = in.readUnsignedShort();
            }
        }
    }

    private static Animation readChunk(int id, DataInputStream in) throws IOException {
        Animation a = new Animation(id);
        int frames = a.frameCount = in.readUnsignedShort();
        int cells = a.cellCount = in.readUnsignedShort();
        a.duration = in.readUnsignedShort();
        a.srcX = new short[frames];
        a.srcY = new short[frames];
        a.srcWidth = new short[frames];
        a.anchorX = new int[frames];
        a.offsetX = new int[frames];
        a.alphas = new byte[frames];
        a.mirrored = new boolean[frames];
        a.colorR = new int[frames];
        a.colorG = new int[frames];
        a.tags = new byte[frames];
        a.extraData = new byte[frames];
        a.clips = new int[frames][];
        a.cellColors = new int[frames * cells];
        a.cellX = new short[frames * cells];
        a.cellY = new short[frames * cells];
        for (int f = 0; f < frames; f++) {
            a.srcY[f] = in.readShort();
            a.anchorX[f] = in.readShort();
            a.offsetX[f] = in.readShort();
            a.srcWidth[f] = in.readShort();
            a.alphas[f] = in.readByte();
            a.colorR[f] = in.readUnsignedByte();
            a.colorG[f] = in.readUnsignedByte();
            a.tags[f] = in.readByte();
            a.extraData[f] = in.readByte();
            for (int c = f * cells; c < (f + 1) * cells; c++) {
                a.cellColors[c] = in.readInt();
                a.cellX[c] = in.readShort();
                a.cellY[c] = in.readShort();
            }
        }
        a.eventCounts = new int[a.duration];
        a.events = new int[a.duration][];
        for (int v = 0; v < a.duration; v++) {
            a.eventCounts[v] = in.readUnsignedShort();
            a.events[v] = new int[a.eventCounts[v] * 9];
            for (int k = 0; k < a.events[v].length; k++) {
                a.events[v][k] = in.readShort();
            }
        }
        return a;
    }

    /** Parses a model from the model pack the first time it is drawn. */
    static void loadF3d(int id) {
        if (f3dCommands[id] == null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(modelData, modelOffsets[id], modelData.length - modelOffsets[id]));
                short[][] commands = new short[in.readUnsignedShort()][];
                for (int i = 0; i < commands.length; i++) {
                    commands[i] = new short[in.readUnsignedByte()];
                    for (int j = 0; j < commands[i].length; j++) {
                        commands[i][j] = in.readShort();
                    }
                }
                f3dCommandCounts[id] = commands.length;
                f3dCommands[id] = commands;
            } catch (IOException e) {
                debugLog("Display2: bad model " + id);
            }
        }
    }

    /** Starts a run: the track from its first step, a new player and the chaser behind it. */
    static void startRun() {
        Actor.releaseAll();
        for (int i = 0; i < tracks.length; i++) {
            tracks[i].reset();
            tracks[i].initTextureAnimations();
        }
        bonusSegments = new boolean[segmentCount];
        stepIndex = 0;
        itemCursor = 0;
        playStep();
        playStep();
        powerMode = boostActive = inBonusSection = speedBoostPending = slowDownPending = false;
        savedByShield = reviveNeedsPayment = destroyMonsters = nearTrackEnd = specialItemSpawned = false;
        shieldCount = auraTime = speedBoostTime = slowDownTime = magnetTime = multiplierTime = 0;
        totalDistance = runDistance = distanceTravelled = bonusSectionDistance = scoredDistance = 0;
        bigCoinCount = reviveCount = reviveGraceTime = elapsedMillis = elapsedSeconds = 0;
        letterCount = keyCount = charmCount = smashCount = breakCount = itemCount = coins = score = 0;
        shakeTime = cameraZoom = roadOffsetX = roadTilt = 0;
        eventCounts = new int[32];
        frontOverlayAnim = pickupEffectAnim = bonusEffectAnim = labelEffectAnim = null;
        scoreValue = timeValue = coinValue = VALUE_KEY;
        bifurcationShift = laneWidth;
        // the friends' pictures, by friend record, for the friend boards of the track
        friendImages = new Texture[SocialNetworkRouter.getFriendCount()];
        for (int i = 0; i < friendImages.length; i++) {
            friendImages[i] = ((SocialProfile) SocialNetworkRouter.getUser(i)).getUser();
        }
        clearPendingInput();
        Actor.initParticles();
        Actor.nearMissCount = 0;
        player = Actor.createPlayer(SPRITE_PLAYER);
        player.setSpeed(tuning[0][0]);
        trackTotalDeltaX = trackTotalDeltaY = 0;
        lastCollisionSegment = -1;
        Actor.createMonster(0, 56);
        monsterTime = MONSTER_TIME;
        cameraHeight = cameraTarget = Text.cameraBaseHeight;
        cameraX = player.lateralX * 2 / 3;
        shadowAnim.setSequence(1, -1);
        gameState = STATE_RUNNING;
        stateTime = 0;
    }

    /** Writes the next step's chunks into the main and both branch tracks. */
    private static void playStep() {
        if (stepIndex < trackSteps.length) {
            int[] step = trackSteps[stepIndex++];
            int start = tracks[0].tempIndexA;
            for (int t = 0; t < tracks.length; t++) {
                chunks[step[1 + t]].playFrame(tracks[t]);
            }
            for (int i = 0; i < chunks[step[1]].frameCount; i++) {
                bonusSegments[(start + i) % segmentCount] = (step[0] & 1) != 0;
            }
        }
    }

    /** One frame: sets the frame time and the clock, updates the game and paints it. */
    public static void step(int dt, int clock) {
        frameDt = dt;
        currentTime = clock;
        frameTime = scaleTime(dt);
        if (gameState != STATE_LOADING) {
            if (!paused) {
                update();
            }
            paint();
        }
    }

    static void update() {
        stateTime += frameTime;
        if (gameState != STATE_RUNNING) {
            // after a second on the summary, any input starts a new run
            pollInput();
            if (inputAction != 0 && stateTime > 1000) {
                clearInput();
                startRun();
            }
            clearInput();
            return;
        }
        elapsedMillis += frameTime;
        elapsedSeconds = elapsedMillis / 1000;
        timeValue = elapsedMillis ^ VALUE_KEY;
        if (reviveGraceTime > 0) {
            reviveGraceTime = Math.max(0, reviveGraceTime - frameTime);
        }
        Actor.updateActorList(0);
        Actor.updateActorList(1);
        Actor.updateActorList(2);
        Actor.updateParticles(frameTime);
        if (gameState != STATE_RUNNING) {
            return;
        }
        updateItems();
        addScore((distanceTravelled - scoredDistance) / 16);
        scoredDistance = distanceTravelled;
        if (bonusSegments[player.segment] != inBonusSection) {
            inBonusSection = !inBonusSection;
            bonusSectionDistance = 0;
            if (inBonusSection) {
                bonusEffectAnim = burst(player.projectedX, player.projectedY - 60);
            }
        }
        if (monsterTime > 0 && (monsterTime -= frameTime) <= 0) {
            destroyMonsters = true;
        }
        frontOverlayAnim = updateEffect(frontOverlayAnim);
        pickupEffectAnim = updateEffect(pickupEffectAnim);
        bonusEffectAnim = updateEffect(bonusEffectAnim);
        labelEffectAnim = updateEffect(labelEffectAnim);
        while (stepIndex < trackSteps.length && (tracks[0].tempIndexA - player.segment + segmentCount) % segmentCount < STREAM_AHEAD) {
            playStep();
        }
        followCamera();
        for (int i = 0; i < tracks.length; i++) {
            tracks[i].updateTextureAnimations();
            tracks[i].updateAnimationTimers(frameTime);
        }
    }

    /** Counts the timed items down and applies the magnet, the boost's end and the shake. */
    private static void updateItems() {
        if (magnetTime > 0) {
            magnetTime = Math.max(0, magnetTime - frameTime);
            TrackRenderer track = tracks[player.trackIndex];
            for (int s = 0; s < 2; s++) {
                int seg = (player.segment + s) % segmentCount;
                for (int k = 0; k < cellsPerSegment; k++) {
                    int cell = track.cellData[seg * cellsPerSegment + k];
                    if ((cell >>> 28) == 1) {
                        int[] object = track.medals[cell & 4095];
                        int kind = object[0] == 3 ? 1 : object[0] == 4 ? 2 : 0;
                        if (object[7] == 0 && (object[0] == 2 || object[0] == 3 || object[0] == 4 || object[0] == -3 || object[0] == -4)) {
                            object[7] = 2;
                            collectCoin(kind);
                        }
                    }
                }
            }
        }
        auraTime = Math.max(0, auraTime - frameTime);
        multiplierTime = Math.max(0, multiplierTime - frameTime);
        shakeTime = Math.max(0, shakeTime - frameTime);
        if (boostActive && speedBoostTime == 0) {
            setBoostActive(false);
        }
        if (powerMode) {
            Actor.spawnParticles();
            if (frontOverlayAnim == null) {
                // speed streaks falling over the screen while the boost lasts
                frontOverlayAnim = ParticleEmitter.create(12, 600, 600, 0, 0, screenHeight, 0, 0, 200 << 8, 400 << 8);
                frontOverlayAnim.initialize();
            }
        }
        if (!powerMode && cameraZoom != 0) {
            easeZoom(1000, cameraZoom, 0);
        }
    }

    /** Keeps the camera the player's depth behind it, easing its height and its side offset. */
    private static void followCamera() {
        int pos = (player.segment << 9) + player.segmentOffset - (cameraDistance + cameraZoom);
        if (pos < 0) {
            pos += segmentCount << 9;
        }
        cameraSegment = pos >> 9;
        cameraSegmentOffset = pos & 511;
        trackIndex = player.trackIndex;
        cameraAngle = tracks[trackIndex].segmentZ[cameraSegment];
        cameraX += (player.lateralX * 2 / 3 - cameraX) * Math.min(frameTime, 200) / 200;
        cameraElapsed = Math.min(cameraElapsed + frameTime, cameraTime);
        cameraHeight = interpolate(cameraFrom, cameraTarget, cameraElapsed, cameraTime);
        int dx = 0;
        int dy = 0;
        if (shakeTime > 0) {
            dx = random(-shakeAmplitude, shakeAmplitude + 1) / 10;
            dy = random(-shakeAmplitude, shakeAmplitude + 1) / 10;
        }
        centerX = screenCenterX = ScreenConfig.screenWidth / 2 + dx;
        horizonY = HORIZON_Y + dy;
        for (int i = 0; i < tracks.length; i++) {
            tracks[i].buildTrackSegments(cameraSegment, 0, -cameraX, -cameraSegmentOffset, -cameraHeight);
        }
        for (Actor a = Actor.getFirstActor(); a != null; a = Actor.getNext(a)) {
            a.visible = false;
            tracks[trackIndex].insertObject(a);
        }
    }

    /** Draws the sky and the ground, the ten track slots from far to near, then the effects. */
    static void paint() {
        setClip(0, 0, screenWidth, screenHeight);
        setColor(fogColor);
        fillRect(0, 0, screenWidth, horizonY);
        setColor(farColor);
        fillRect(0, horizonY, screenWidth, screenHeight - horizonY);
        TrackRenderer track = tracks[trackIndex];
        for (int i = 0; i < 10; i++) {
            track.drawSegmentTextures(i, true, false);
            track.drawSegment(i);
            track.renderSegmentObjects(i);
        }
        setClip(0, 0, screenWidth, screenHeight);
        Actor.broadcastDraw(1);
        Actor.broadcastDraw(2);
    }

    private static ParticleEmitter updateEffect(ParticleEmitter effect) {
        if (effect != null) {
            effect.update(frameTime);
            if (effect.activeCount == 0) {
                return null;
            }
        }
        return effect;
    }

    /** A short burst of particles rising from the given point. */
    private static ParticleEmitter burst(int x, int y) {
        ParticleEmitter effect = ParticleEmitter.create(8, 200, 600, x - 20, y, 20, -60 << 8, 60 << 8, -160 << 8, -40 << 8);
        effect.initialize();
        return effect;
    }

    // ---- the player's state, called by Actor

    static void setBoostActive(boolean active) {
        boostActive = active;
        powerMode = active;
        if (!active) {
            speedBoostTime = 0;
            frontOverlayAnim = null;
        }
    }

    static void moveCamera(boolean now, int height, int ms) {
        cameraFrom = cameraHeight;
        cameraTarget = height;
        cameraTime = now || ms <= 0 ? 1 : ms;
        cameraElapsed = now ? 1 : 0;
    }

    static void easeZoom(int ms, int current, int target) {
        int step = (target - current) * frameTime / ms;
        cameraZoom = current + (step != 0 ? step : Integer.signum(target - current));
    }

    static void shiftRoad(int dx) {
        cameraX += dx;
    }

    static void notifyEvent(int code) {
        if (player != null) {
            labelEffectAnim = burst(player.projectedX, player.projectedY - 80);
        }
    }

    static void recordEvent(int code) {
        eventCounts[code]++;
    }

    /** A revive costs coins. */
    static void payForRevive() {
        coins = Math.max(0, coins - REVIVE_COST);
        coinValue = coins ^ VALUE_KEY;
    }

    static void showGameOver() {
        endRun(STATE_GAME_OVER);
    }

    static void reachTrackEnd() {
        if (gameState == STATE_RUNNING) {
            endRun(STATE_TRACK_END);
        }
    }

    private static void endRun(int state) {
        gameState = state;
        stateTime = 0;
        summaryDistance = distanceTravelled / 512;
        summaryBonus = coins;
        summaryItems = itemCount;
        scoreText = String.valueOf(decodeValue(scoreValue));
        timeText = String.valueOf(decodeValue(timeValue) / 1000);
        coinText = String.valueOf(decodeValue(coinValue));
        clearPendingInput();
    }

    static int summaryValue() {
        return decodeValue(scoreValue);
    }

    // ---- scoring and items

    private static void addScore(int points) {
        score += points * (multiplierTime > 0 ? 2 : 1);
        scoreValue = score ^ VALUE_KEY;
    }

    static int decodeValue(int value) {
        return value ^ VALUE_KEY;
    }

    /** Kind 0 is a coin, 1 a big coin and 2 a bronze coin. */
    static void collectCoin(int kind) {
        coins += kind == 1 ? 5 : 1;
        coinValue = coins ^ VALUE_KEY;
        addScore(kind == 1 ? 50 : 10);
        playSound(SOUND_COIN, false);
    }

    private static void collectItem() {
        itemCount++;
        addScore(100);
        playSound(SOUND_ITEM, false);
        pickupEffectAnim = burst(player.projectedX, player.projectedY - 40);
    }

    /** Magnet: coins in every lane come to the player, under an aura. */
    static void collectItemType5() {
        magnetTime = auraTime = ITEM_TIME;
        collectItem();
    }

    /** Shield: the next death is survived. */
    static void collectItemType6() {
        shieldCount++;
        collectItem();
    }

    /** Speed boost: faster, and obstacles are smashed while it lasts. */
    static void collectItemType7() {
        if (speedBoostTime == 0) {
            speedBoostPending = true;
        }
        speedBoostTime = ITEM_TIME;
        setBoostActive(true);
        collectItem();
    }

    /** Multiplier: score counts double. */
    static void collectItemType11() {
        multiplierTime = ITEM_TIME;
        collectItem();
    }

    /** Slow-down. */
    static void collectItemType18() {
        if (slowDownTime == 0) {
            slowDownPending = true;
        }
        slowDownTime = ITEM_TIME;
        collectItem();
    }

    /** Letter. */
    static void collectItemType19() {
        letterCount++;
        collectItem();
    }

    /** Bonus coin, inside a bonus section. */
    static void collectItemType23() {
        coins += 10;
        coinValue = coins ^ VALUE_KEY;
        collectItem();
    }

    /** Mystery box: a handful of coins. */
    static void collectItemType26() {
        coins += randomInt(5, 20);
        coinValue = coins ^ VALUE_KEY;
        collectItem();
    }

    /** Key. */
    static void collectItemType27() {
        keyCount++;
        collectItem();
    }

    /** Charm. */
    static void collectItemType28() {
        charmCount++;
        collectItem();
    }

    /** Obstacles in the player's lane, on its segment or the next, are knocked off the track. */
    static void smashObstacle() {
        TrackRenderer track = tracks[player.trackIndex];
        for (int i = 0; i < 2 * cellsPerSegment; i++) {
            int cell = track.cellData[(player.segment + i / cellsPerSegment) % segmentCount * cellsPerSegment + i % cellsPerSegment];
            int[] object = (cell >>> 28) == 1 ? track.medals[cell & 4095] : null;
            if (object != null && object[7] == 0 && (object[0] >= 12 && object[0] <= 17 || object[0] >= 20 && object[0] <= 22)
                    && Math.abs(object[5] + roadHalfWidth - player.lateralX) < laneWidth) {
                object[7] = 2;
                smashCount++;
                addScore(50);
                shakeScreen(300, 40);
            }
        }
    }

    static void breakObstacle(int segment, int model) {
        breakCount++;
        addScore(20);
        Actor.createVisualActor(player.projectedX, player.projectedY - 40, 0, 1);
    }

    static void shakeScreen(int ms, int amplitude) {
        shakeTime = ms;
        shakeAmplitude = amplitude;
    }

    /** Vibrates the device. */
    static void flashScreen(int ms) {
        Context context = ActivityHolder.getContext();
        if (GameConfig.vibrationEnabled && context != null) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(ms);
            }
        }
    }

    static void playSound(int id, boolean loop) {
        lastSound = id;
        SoundManager.queuePlay(0, id, loop ? -1 : 1, 100, 1);
        SoundManager.processCommands();
    }

    // ---- the track streamed into the ring, and the item and reward pickers that Animation calls

    static int nextSegment(int id) {
        return (id + 1) % segmentCount;
    }

    /** Picks the reward tier of a coin from its position in the chunk. */
    static int rewardIndex(int position) {
        return position % rewardTypes.length;
    }

    /** The next item in the data's item cycle: -1 none, 0 a coin, else the item type. */
    static int nextItemType() {
        return itemTypes[itemCursor++ % itemTypes.length];
    }

    // ---- drawing

    static void setClip(int width, int height) {
        setClip(0, 0, width, height);
    }

    /**
     * Draws a triangle given in camera space (x, depth, height): clips it at nearClip, projects
     * it and fills it with the colour, or maps the sprite frame in colorOrTex (bits 0-15 sprite,
     * 16-23 palette, 24-31 frame) onto it.
     */
    static void drawTriangle(int x1, int z1, int y1, int x2, int z2, int y2, int x3, int z3, int y3, int refX, int refY, int colorOrTex, int flags, int flip) {
        int[] in = {x1, z1, y1, x2, z2, y2, x3, z3, y3};
        float[] out = new float[8];
        int n = 0;
        for (int i = 0; i < 3; i++) {
            int a = i * 3;
            int b = (i + 1) % 3 * 3;
            boolean aIn = in[a + 1] >= nearClip;
            if (aIn) {
                n = project(out, n, in[a], in[a + 1], in[a + 2]);
            }
            if (aIn != in[b + 1] >= nearClip) {
                int t = ((nearClip - in[a + 1]) << 8) / (in[b + 1] - in[a + 1]);
                n = project(out, n, in[a] + ((in[b] - in[a]) * t >> 8), nearClip, in[a + 2] + ((in[b + 2] - in[a + 2]) * t >> 8));
            }
        }
        if (n < 3) {
            return;
        }
        if (countPrimitives) {
            primitiveCount++;
        }
        if ((flags & 3) == 0) {
            setColor(colorOrTex);
            fillTriangle(out[0], out[1], out[2], out[3], out[4], out[5]);
            if (n == 4) {
                fillTriangle(out[0], out[1], out[4], out[5], out[6], out[7]);
            }
        } else {
            Sprite sprite = sprites[colorOrTex & 0xFFFF];
            sprite.setCurrentFrame(colorOrTex >> 16 & 0xFF);
            int frame = colorOrTex >>> 24;
            int w = Math.max(1, sprite.getFrameRectW(frame));
            int h = Math.max(1, sprite.getFrameRectH(frame));
            // effect 15 maps the frame's rectangle onto the triangle: its top-left corner to the
            // first vertex, its top-right to the second and its bottom-left to the last
            float ax = (out[2] - out[0]) / w;
            float ay = (out[3] - out[1]) / w;
            float bx = (out[n * 2 - 2] - out[0]) / h;
            float by = (out[n * 2 - 1] - out[1]) / h;
            int[] m = effectParams[15];
            m[1] = (int) (ax * 100);
            m[2] = (int) (bx * 100);
            m[3] = (int) (ay * 100);
            m[4] = (int) (by * 100);
            m[5] = (int) ((ax - 1) * w / 2 + bx * h / 2);
            m[6] = (int) (ay * w / 2 + (by - 1) * h / 2);
            enableEffect(15);
            sprite.drawModules(graphics, frame, out[0], out[1], flip & 3);
            disableEffect(15);
        }
    }

    private static int project(float[] out, int n, int x, int z, int y) {
        out[n * 2] = centerX + (float) x * projectionScale / z;
        out[n * 2 + 1] = horizonY - (float) y * projectionScale / z;
        return n + 1;
    }

    // ---- fog and colour

    static int blendColor(int a, int b, int t) {
        int r = ((b >> 16 & 0xFF) * (256 - t) + (a >> 16 & 0xFF) * t) >> 8;
        int g = ((b >> 8 & 0xFF) * (256 - t) + (a >> 8 & 0xFF) * t) >> 8;
        int bl = ((b & 0xFF) * (256 - t) + (a & 0xFF) * t) >> 8;
        return rgb(r, g, bl);
    }

    private static int fogFraction(int depth) {
        return depth <= fogStart ? 0 : Math.min(256, (depth - fogStart << 8) / (5120 - fogStart));
    }

    static int applyFog(int depth, int rgb, int fog) {
        return blendColor(fog, rgb, fogFraction(depth));
    }

    static int fogLevel(int depth) {
        return fogFraction(depth) * 9 / 256;
    }

    static int fogAlpha(int depth) {
        return Math.min(255, fogFraction(depth));
    }

    /** Scales each channel by brightness percent a and then b percent, clamped to 255. */
    static int adjustColor(int rgb, int a, int b) {
        return rgb(Math.min(255, (rgb >> 16 & 0xFF) * a * b / 10000), Math.min(255, (rgb >> 8 & 0xFF) * a * b / 10000), Math.min(255, (rgb & 0xFF) * a * b / 10000));
    }

    static int rgb(int r, int g, int b) {
        return r << 16 | g << 8 | b;
    }

    static int intensityOf(int speed) {
        return speed / 100;
    }

    // ---- projection and timing helpers

    static int curveHeight(int z) {
        return 0;
    }

    static int fixedScale(int v, int shift) {
        return v * 512 + (1 << shift - 1) >> shift;
    }

    static int scaleTime(int ms) {
        return ms;
    }

    /** v percent of the top speed. */
    static int scaleValue(int v) {
        return v * tuning[3][0] / 100;
    }

    static int interpolate(int a, int b, int t, int total) {
        return total == 0 ? b : a + (b - a) * t / total;
    }

    // ---- input

    /** Queues an action from the view: 1 up, 2 right, 3 down, 4 left. */
    public static synchronized void queueInput(int action) {
        if (pendingSize < pendingInput.length) {
            pendingInput[(pendingHead + pendingSize++) % pendingInput.length] = action;
        }
    }

    private static synchronized void clearPendingInput() {
        pendingSize = 0;
    }

    static synchronized void pollInput() {
        if (inputAction == 0 && pendingSize > 0) {
            inputAction = pendingInput[pendingHead];
            pendingHead = (pendingHead + 1) % pendingInput.length;
            pendingSize--;
        }
    }

    static void clearInput() {
        inputAction = 0;
    }

    /** What the game holds, in a line: state, time, distance, score, coins, lane and the rest. */
    public static String describe() {
        String[] states = {"loading", "running", "game over", "track end"};
        String[] moves = {"runs", "jumps", "slides", "is down", "drowns", "falls"};
        if (player == null) {
            return states[gameState];
        }
        return states[gameState] + ": time " + decodeValue(timeValue) / 1000 + " s, distance " + distanceTravelled / 512
                + ", score " + decodeValue(scoreValue) + ", coins " + decodeValue(coinValue) + ", track " + player.trackIndex
                + " lane " + player.data[3] + ", segment " + player.segment + ", player " + moves[player.state]
                + " at speed " + player.speed + ", items " + itemCount + ", near misses " + (eventCounts[4] + eventCounts[5])
                + (shieldCount > 0 ? ", shield" : "") + (powerMode ? ", power" : "") + (inBonusSection ? ", bonus" : "");
    }

    // ---- pause, and the social layer's post results

    /** Stops the game and its sound, or lets it run again. */
    public static void setPaused(boolean pause) {
        paused = pause;
        if (pause) {
            SoundManager.update();
        }
    }

    public static void setFrameOne(int result) {
        frameOne = result;
    }

    public static void setFrameTwo(int result) {
        frameTwo = result;
    }

    // ---- online: the operations OnlineServicesThread runs (OnlineRequest), the batch and report
    // loops the game runs while its view lives, and the store's tasks; all reach the game's server

    /** Set from an online operation's start until its thread halts; meanwhile other threads wait to launch. */
    static volatile boolean onlineBusy;
    /** 1 while an online operation works; then 0 when the server answered it, -1 when it did not. */
    static volatile int onlineStatus;
    /** The thread of StringBatchSender8 or 14, which runs until this is null. */
    static volatile Thread batchSenderThread;
    /** Above 0 when batchStrings are to be sent under batchId. */
    static volatile int batchPending;
    static int batchId;
    static String[] batchStrings = new String[14];
    static BatchSender batchSender = new BatchSender();
    /** DrawRequestLoop's thread; it runs until this is null. */
    static volatile Thread drawRequestThread;
    /** Set when drawRequestArgs[0] and drawRequestValue are to be reported as "DD". */
    static volatile boolean drawRequestPending;
    static int[] drawRequestArgs = new int[1];
    static int drawRequestValue;
    /** Set by prepare when the game's data did not load. */
    static boolean loadFailed;

    static boolean access$2000(String text, boolean flag, int value) {
        return OnlineRequest.start(0, text, flag, value);
    }

    static boolean access$2100(String text1, boolean flag, int value1, String text2, String text3, String text4, int value2) {
        return OnlineRequest.start(1, text1, flag, value1, text2, text3, text4, value2);
    }

    static boolean access$1900(String text1, String text2, String text3, boolean flag1, String text4, boolean flag2) {
        return OnlineRequest.start(2, text1, text2, text3, flag1, text4, flag2);
    }

    static boolean access$1800(String text1, String text2, String text3, String text4, boolean flag, int value) {
        return OnlineRequest.start(3, text1, text2, text3, text4, flag, value);
    }

    static boolean access$2700(Display2 game, int value) {
        return OnlineRequest.start(4, value);
    }

    static boolean access$2200(String text1, boolean flag, String text2, int value1, String text3, String text4, String text5,
            String text6, String text7, String[] texts, int value2) {
        return OnlineRequest.start(5, text1, flag, text2, value1, text3, text4, text5, text6, text7, texts, value2);
    }

    static boolean access$2300(boolean flag, int value) {
        return OnlineRequest.start(6, flag, value);
    }

    static boolean access$2900(int value) {
        return OnlineRequest.start(7, value);
    }

    static boolean access$2600(boolean flag, int value) {
        return OnlineRequest.start(8, flag, value);
    }

    static boolean access$2400(String text1, String text2, int value) {
        return OnlineRequest.start(9, text1, text2, value);
    }

    static boolean access$2500(String text1, String text2, String text3, int value) {
        return OnlineRequest.start(10, text1, text2, text3, value);
    }

    static boolean access$2800(String text1, String text2, String text3, int value) {
        return OnlineRequest.start(11, text1, text2, text3, value);
    }

    static boolean access$3300(String text, int value) {
        return OnlineRequest.start(12, text, value);
    }

    static boolean access$3400(String text, int value) {
        return OnlineRequest.start(13, text, value);
    }

    /** OnlineServicesThread halted: the next operation may launch. */
    static void access$3000() {
        onlineBusy = false;
    }

    /**
     * Loads the game's data from its server (GET /data) on DelayedResultTask's own thread, so it
     * makes no texture; loadFailed when the server gives no answer.
     */
    void prepare() {
        loadFailed = answer(request("/data", null)) == null;
    }

    /** Frees what the loading left behind. */
    static void cleanup() {
        System.gc();
    }

    /** The last task's result: 2 loading failed, 10 ready, 12 the store ready. */
    static int result;
    /** Set once the store reports itself ready; nothing is bought or granted. */
    static boolean storeReady;

    static void setResult(int code) {
        result = code;
    }

    static void handleIapReady() {
        storeReady = true;
    }
}
