/*
 * Runs the actors of a three-lane track game: the player (kind 0), a monster that advances by the
 * player's last step (kind 1), short-lived visual actors (kind 2), and a fixed pool of 100
 * particle effects. Actors live in three static doubly linked lists. updateList applies queued
 * state changes and sends enter, exit and update events to runState, and notifyList sends the draw
 * event, so each frame updates before it draws. Positions are kept along the track as loop,
 * segment and offset inside a 512-unit segment, plus lateral and height offsets, and
 * computeScreenPos projects them onto the screen. The player's update moves it, integrates jumps,
 * checks the track's object grid and writes distance, camera and event state back into
 * OnlineServices.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

/**
 * Much of the player's jump, slide and lane state lives in static fields, so two actors running
 * the player states at once would share and overwrite it.
 */
final class Actor {
    /**
     * Within this class it is only ever set to true, in computeScreenPos when the projection
     * succeeds.
     */
    boolean visible;
    /**
     * Track units per second: updateState moves stepTime * speed / 1000 units per call. Accepted
     * values below 0 are stored as 0 by setSpeed.
     */
    int speed;
    /**
     * Runs from 0 to mainTrackNbSegment - 1; moveAlongTrack wraps it and counts each wrap in
     * loopCount.
     */
    int segmentIndex;
    /**
     * Sideways position in road units, where laneX(1) is 0. updateState clamps it to plus or minus
     * roadHalfWidth + roadMargin.
     */
    int lateralOffset;
    /**
     * Height above the track. Exactly 0 means isOnGround, and a jump that would take it below 0
     * lands at 0.
     */
    private int heightOffset;
    int loopCount;
    /**
     * Lets updateState run the player's collision pass over the object grid.
     */
    boolean isTrackActive;
    /**
     * Position inside the current segment, kept in 0..511 by moveAlongTrack after every move.
     */
    int segmentOffset;
    int screenX;
    int screenY;
    int jumpDelta;
    /**
     * Screen y of the ground point under the actor, where the shadow goes; screenY also includes
     * heightOffset.
     */
    private int screenBaseY;
    /**
     * Milliseconds of hang at the top of a jump; while it is positive the player gets no gravity.
     */
    private int airTimer = 0;
    /**
     * True from the start of a jump until its velocity first drops to 0, which is when the hang
     * time is granted.
     */
    private boolean jumpFirstPhase = false;
    /**
     * While true, updateState integrates jumpVelocity into heightOffset; landing clears it.
     */
    private boolean jumping;
    /**
     * Accumulates milliseconds so acceleration is applied in steps of 500 ms.
     */
    private int speedTimer;
    /**
     * Index into OnlineServices.tracks; a fork in moveAlongTrack switches it to a branch track.
     */
    public int trackIndex = 0;
    /**
     * Distance moved along the track by the last on-track updateState call.
     */
    private int moveDelta;
    private int bonusPoints;
    /**
     * Set by die, so acceleration steps use tuning[2] instead of tuning[1] until speed exceeds
     * maxSpeed.
     */
    private boolean speedBoost;
    /**
     * Highest speed reached; passing it clears speedBoost.
     */
    private int maxSpeed;
    /**
     * Chooses the outer switch in runState: 0 player, 1 monster, 2 visual actor.
     */
    private int kind;
    /**
     * Probe flags rebuilt by every collision pass: collidedHigh tests the player at ground height,
     * collidedLow at 100 units below its height, collidedCenter in the lane with the next lower
     * index, collidedRight in the lane with the next higher index. Each is true if any checked
     * obstacle blocks that probe.
     */
    private boolean collidedHigh = false;
    private boolean collidedLow = false;
    private boolean collidedCenter = false;
    private boolean collidedRight = false;
    /**
     * 0 when idle; set to 1 when a jump ends with jumpPending cleared, then counted up by
     * updateState until event 4 fires.
     */
    static int nearMissCount = 0;
    /**
     * Static scratch arrays written by collidesWithSegment: hitBuffer takes the real hit test and
     * hitBufferB the probes. Every call overwrites them.
     */
    private static int[] hitBuffer = new int[10];
    private static int[] hitBufferB = new int[10];
    /**
     * Copied from kind. 0 turns on the player-only paths: camera height in projection, camera
     * curves and forks in moveAlongTrack, and hit effects.
     */
    private int ownerType;
    private int offsetX;
    private int offsetY;
    private int drawX;
    private int drawY;
    /**
     * Ordering value used during list insertion; allocateActor copies zOrder into it before
     * linking.
     */
    private int sortKey;
    private Actor prevInList;
    private Actor nextInList;
    /**
     * Heads and tails of the three actor lists, indexed by listId 0, 1 and 2.
     */
    private static Actor[] listHeads = new Actor[3];
    private static Actor[] listTails = new Actor[3];
    /**
     * -1 while the actor is in no list; release checks it, so a second release does nothing.
     */
    private int listIndex = -1;
    /**
     * Per-list switches: bit 0 stops updateList and followTarget, bit 2 (value 4) stops
     * notifyList.
     */
    private static int[] listFlags = new int[3];
    /**
     * Milliseconds spent on the ground in the dead or drown state; the run ends or the player
     * revives at 2000.
     */
    private int deadTimer = 0;
    /**
     * State before the last applied transition. It is -1 until the first one, and updateList sends
     * no exit event while it is -1.
     */
    private int prevState = -1;
    public int state = 0;
    private int nextState = -1;
    private boolean stateChanged = false;
    private boolean stateRequested = false;
    /**
     * Starts true so the first updateList pass sends the enter event for state 0.
     */
    private boolean stateEntered = true;
    /**
     * Per-kind parameters. For the player: [0] sprite, [1] animation sequence, [3] current lane,
     * [4] target lane, [5] vertical step of a jump or slide. For visual actors the layout is set
     * in createVisualActor.
     */
    int[] data;
    /**
     * Animation player. Its drawX and drawY must be set before draw(), and advance() moves it in
     * time.
     */
    SoundPlayer animator;
    /**
     * Placement value compared against a new actor's sortKey during insertion; the create methods
     * set it after linking.
     */
    private int zOrder;
    private int posX;
    private int posY;
    /**
     * Lateral movement per millisecond during a lane change, and the first vertical step of a
     * slide.
     */
    private int moveSpeed;
    /**
     * Jump phases shared by all actors: rising, then descending with hang time, then fast falling
     * until the ground. A jump is over when all three are false.
     */
    private static boolean jumpRising;
    private static boolean jumpDescending;
    private static boolean fastFalling;
    /**
     * Vertical speed in fixed point scaled by 2^tileSize; positive moves up.
     */
    private int jumpVelocity;
    /**
     * Lateral target of the current lane change, set by handleLaneChange and reached by
     * moveTowardLane.
     */
    private static int finalLaneX;
    /**
     * Set when a jump starts and cleared when a type 15 object is passed while jumping with
     * collidedHigh set.
     */
    private static boolean jumpPending;
    /**
     * State to enter when the slide ends: 0 idle, 1 jump, 2 another slide.
     */
    private static int slidePhase;
    /**
     * Slide phases: moving down to slideTargetY, holding there, then moving back toward groundY.
     */
    private static boolean slideStartPhase;
    private static boolean slideHoldPhase;
    private static boolean slideEndPhase;
    /**
     * Computed once when the class loads, from displayHeight at that time.
     */
    private static int slideTargetY = DisplayConfig.displayHeight - 30;
    /**
     * When the hold phase began; an up swipe sets it to 0 so the hold can end early.
     */
    private static long slideTimeStamp;
    /**
     * Pool of 100 particles created by initEffects; each other particle method indexes it
     * directly.
     */
    private static ParticleEffect[] effects;
    private int tiltAngle;
    /**
     * Set by each create method to the actor it just built.
     */
    private static Actor lastCreated;
    /**
     * Milliseconds a visual actor has existed, starting from 1; compared with its lifetime in
     * data[4].
     */
    private int lifeTimer;
    /**
     * State to enter when a jump ends: 0 idle, or 1 after an up swipe during the descent.
     */
    private static int jumpPhase;
    /**
     * Set when the player crashes at a fork while exactly centred; the next forward segment
     * crossing then picks a branch regardless of roadStatus.
     */
    private static boolean diedAtTrackEnd = false;

    /**
     * Builds an actor of the given kind and links it into list listId when that is 0 or more; a
     * negative listId leaves it unlinked. zOrder is still 0 at insertion, so sortKey is 0 and the
     * new actor lands after the leading run of nodes with negative zOrder and before the first
     * node with zOrder 0 or more. Callers change zOrder afterwards, which affects where later
     * actors go but does not move this one.
     */
    private static Actor allocateActor(int actorKind, int listId) {
        Actor actorInstance = new Actor();
        actorInstance.kind = actorKind;
        actorInstance.ownerType = actorKind;
        actorInstance.zOrder = 0;
        // A new actor's listIndex is -1, so only the listId test decides whether it is linked.
        if (listId >= 0 && actorInstance.listIndex != listId) {
            actorInstance.listIndex = listId;
            actorInstance.sortKey = actorInstance.zOrder;
            Actor prevNode = null;
            Actor currentNode;
            // insert into the list sorted by sort key
            for (currentNode = listHeads[listId]; currentNode != null && (actorInstance.sortKey > currentNode.zOrder || actorInstance.sortKey == Integer.MIN_VALUE); currentNode = currentNode.nextInList) {
                prevNode = currentNode;
            }
            // Splices the actor between prevNode and currentNode; a null prevNode makes it the
            // head and a null currentNode the tail.
            actorInstance.prevInList = prevNode;
            actorInstance.nextInList = currentNode;
            if (prevNode == null) {
                listHeads[listId] = actorInstance;
            } else {
                prevNode.nextInList = actorInstance;
            }
            if (currentNode != null) {
                currentNode.prevInList = actorInstance;
            } else {
                listTails[listId] = actorInstance;
            }
        }
        return actorInstance;
    }

    /**
     * Builds the player in list 0 with sprite spriteIndex and places it on the main track in lane
     * 1 of 0..2, at segment 1, offset 256 of 512, on the ground and at rest. data[3] and data[4]
     * both start at 1, so no lane move is in progress. Input is cleared at the end so a swipe made
     * before the start is not acted on.
     */
    public static Actor createPlayer(int spriteIndex) {
        GLLib.debugLog("cActor_Player_Init.h:41:CreatePlayer1 ");
        lastCreated = allocateActor(0, 0);
        lastCreated.posX = 0;
        lastCreated.posY = 0;
        lastCreated.zOrder = 0;
        lastCreated.moveSpeed = OnlineServices.tuning[20][0];
        lastCreated.data = new int[6];
        lastCreated.data[1] = 0;
        lastCreated.data[0] = spriteIndex;
        lastCreated.data[2] = 1;
        lastCreated.data[3] = 1;
        lastCreated.data[4] = 1;
        // Starting vertical step for jump and slide phases.
        lastCreated.data[5] = 10;
        lastCreated.animator = new SoundPlayer(OnlineServices.sprites[spriteIndex], lastCreated.posX, lastCreated.posY);
        lastCreated.animator.setSequence(0, -1);
        lastCreated.animator.pendingFrame = OnlineServices.characterId;
        lastCreated.offsetX = 0;
        lastCreated.offsetY = 0;
        lastCreated.drawX = lastCreated.posX;
        lastCreated.drawY = lastCreated.posY;
        lastCreated.drawX += lastCreated.offsetX;
        lastCreated.drawY += lastCreated.offsetY;
        Actor playerInstance = lastCreated;
        // Cleared before resetTrack moves the player, so a crash flag left from an earlier run
        // does not force a branch choice.
        diedAtTrackEnd = false;
        // variableA is half the lane count; it cancels out of the expression below.
        int variableA = OnlineServices.laneCount >> 1;
        GLLib.debugLog("cActor_Player_Init.h:106:InitPlayer() - cGame.s_iBifurcationTrack_Main:" + OnlineServices.bifurcationTrackMain);
        GLLib.debugLog("cActor_Player_Init.h:107:InitPlayer() - cGame.s_cTrack[cGame.s_iBifurcationTrack_Main]:" + OnlineServices.tracks[OnlineServices.bifurcationTrackMain]);
        GLLib.debugLog("cActor_Player_Init.h:108:InitPlayer() - cGame.s_cTrack[cGame.s_iBifurcationTrack_Main].s_trackTabFlags:" + OnlineServices.tracks[OnlineServices.bifurcationTrackMain].trackTabFlags);
        GLLib.debugLog("cActor_Player_Init.h:109:InitPlayer() - cGame.s_cTrack[cGame.s_iBifurcationTrack_Main].s_trackTabFlags[0]:" + OnlineServices.tracks[OnlineServices.bifurcationTrackMain].trackTabFlags[0]);
        int firstFlag = OnlineServices.tracks[OnlineServices.bifurcationTrackMain].trackTabFlags[0] & 1;
        // Because + binds tighter than the shifts, this reduces to ((bit0 - bit1) << tileSize >>
        // 1) * roadHalfWidth, rounded and shifted back, about (bit0 - bit1) * roadHalfWidth / 2
        // with bits 0 and 1 of trackTabFlags[0]. Example with tileSize 8 and roadHalfWidth 300:
        // bit0 1, bit1 0 gives 128 * 300 + 128 = 38528, shifted right 8 is 150; bit0 0, bit1 1
        // gives -150; equal bits give 0.
        int fixedOffset = (variableA - (OnlineServices.tracks[OnlineServices.bifurcationTrackMain].trackTabFlags[0] >> 1 & 1) + -(variableA - firstFlag) << FeatureFlags.tileSize >> 1) * OnlineServices.roadHalfWidth + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize;
        // resetTrack advances one segment, adding that segment's camera curve because ownerType is
        // 0; the position fields are then set again below.
        playerInstance.resetTrack();
        playerInstance.tiltAngle = 0;
        playerInstance.lateralOffset = fixedOffset;
        playerInstance.loopCount = 0;
        playerInstance.segmentIndex = 1;
        playerInstance.segmentOffset = 256;
        // A zero move leaves the position alone but still runs the finish check for the start
        // segment.
        playerInstance.moveAlongTrack(0);
        playerInstance.tiltAngle = 0;
        playerInstance.heightOffset = 0;
        playerInstance.jumpVelocity = 0;
        playerInstance.setSpeed(0);
        playerInstance.moveDelta = 0;
        playerInstance.isTrackActive = true;
        // Clears input state through GLLib before the player accepts swipes.
        GLLib.resetKeys(0, 2);
        playerInstance.jumping = false;
        playerInstance.trackIndex = 0;
        playerInstance.setSpeed(0);
        playerInstance.speedTimer = 0;
        playerInstance.speedBoost = false;
        playerInstance.bonusPoints = 0;
        OnlineServices.clearInput();
        return lastCreated;
    }

    /**
     * Projects the actor at the given segment of its track and returns false, leaving screenX,
     * screenY, screenBaseY and visible untouched, when the depth there is 0 or less. Depth, x and
     * y come from per-segment tables as slope * segmentOffset, rounded and divided by 2^tileSize,
     * plus base. Screen x is screenCenterX + worldX * projectionScale / depth; screen y is
     * horizonY - height * projectionScale / depth + 10. screenBaseY leaves heightOffset out and
     * screenY includes it, so the two differ only in the air.
     */
    final boolean computeScreenPos(int segment) {
        // fixed-point projection of the actor's track position onto the screen
        int depth = (OnlineServices.tracks[trackIndex].depthSlope[segment] * segmentOffset + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize) + OnlineServices.tracks[trackIndex].depthBase[segment];
        boolean onScreen;
        if (depth <= 0) {
            onScreen = false;
        } else {
            int worldX = (OnlineServices.tracks[trackIndex].xSlope[segment] * segmentOffset + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize) + lateralOffset + OnlineServices.tracks[trackIndex].xBase[segment];
            // Example: screenCenterX 120, worldX 100, projectionScale 450 and depth 900 give 120 +
            // 45000 / 900 = 170.
            int projectedScale = OnlineServices.screenCenterX + worldX * OnlineServices.projectionScale / depth;
            int cameraOffset;
            // For the player the height is the fixed -cameraHeight, so its ground line depends
            // only on depth and not on the track's y tables.
            if (ownerType == 0) {
                cameraOffset = -OnlineServices.cameraHeight;
            } else {
                cameraOffset = (OnlineServices.tracks[trackIndex].ySlope[segment] * segmentOffset + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize) + OnlineServices.tracks[trackIndex].yBase[segment];
            }
            int depthOffset1;
            int depthOffset2;
            // With no height both screen values share one formula; otherwise screenY is computed
            // from cameraOffset + heightOffset.
            if (heightOffset == 0) {
                depthOffset1 = OnlineServices.horizonY - cameraOffset * OnlineServices.projectionScale / depth + 10;
                depthOffset2 = depthOffset1;
            } else {
                depthOffset1 = OnlineServices.horizonY - OnlineServices.projectionScale * cameraOffset / depth + 10;
                int raisedOffset = cameraOffset + heightOffset;
                depthOffset2 = OnlineServices.horizonY - raisedOffset * OnlineServices.projectionScale / depth + 10;
            }
            screenX = projectedScale;
            screenY = depthOffset2;
            screenBaseY = depthOffset1;
            visible = true;
            onScreen = true;
        }
        return onScreen;
    }

    /**
     * Builds the monster in list 0 from sprite 57, at lateral offset positionX and zMark units
     * past the start of segment 1; zMark also becomes its zOrder. moveAlongTrack(0) carries a
     * large offset into later segments, so zMark 1300 ends at segment 3, offset 276. Since
     * ownerType is 1, the camera curve accumulators and fork switching are left alone. Unlike
     * createPlayer it does not clear input or diedAtTrackEnd.
     */
    public static Actor createMonster(int positionX, int zMark) {
        GLLib.debugLog("cActor_Monster_Init.h:26:CreateMonster1 ");
        lastCreated = allocateActor(1, 0);
        lastCreated.posX = positionX;
        lastCreated.posY = 0;
        lastCreated.zOrder = zMark;
        lastCreated.moveSpeed = OnlineServices.tuning[20][0];
        lastCreated.data = new int[3];
        lastCreated.data[1] = 0;
        lastCreated.data[0] = 57;
        lastCreated.data[2] = 1;
        lastCreated.animator = new SoundPlayer(OnlineServices.sprites[57], lastCreated.posX, lastCreated.posY);
        lastCreated.animator.setSequence(0, -1);
        lastCreated.animator.pendingFrame = OnlineServices.characterId;
        lastCreated.offsetX = 0;
        lastCreated.offsetY = 0;
        lastCreated.drawX = lastCreated.posX;
        lastCreated.drawY = lastCreated.posY;
        lastCreated.drawX += lastCreated.offsetX;
        lastCreated.drawY += lastCreated.offsetY;
        Actor monsterInstance = lastCreated;
        GLLib.debugLog("cActor_Monster_Init.h:107:InitMonster() - cGame.s_iBifurcationTrack_Main:" + OnlineServices.bifurcationTrackMain);
        GLLib.debugLog("cActor_Monster_Init.h:108:InitMonster() - cGame.s_cTrack[cGame.s_iBifurcationTrack_Main]:" + OnlineServices.tracks[OnlineServices.bifurcationTrackMain]);
        GLLib.debugLog("cActor_Monster_Init.h:109:InitMonster() - cGame.s_cTrack[cGame.s_iBifurcationTrack_Main].s_trackTabFlags:" + OnlineServices.tracks[OnlineServices.bifurcationTrackMain].trackTabFlags);
        GLLib.debugLog("cActor_Monster_Init.h:110:InitMonster() - cGame.s_cTrack[cGame.s_iBifurcationTrack_Main].s_trackTabFlags[0]:" + OnlineServices.tracks[OnlineServices.bifurcationTrackMain].trackTabFlags[0]);
        // The start offset along the track comes straight from zMark.
        int startOffset = monsterInstance.zOrder + 0;
        int startLateral = monsterInstance.posX;
        monsterInstance.resetTrack();
        monsterInstance.tiltAngle = 0;
        monsterInstance.lateralOffset = startLateral;
        monsterInstance.loopCount = 0;
        monsterInstance.segmentIndex = 1;
        monsterInstance.segmentOffset = startOffset;
        monsterInstance.moveAlongTrack(0);
        monsterInstance.tiltAngle = 0;
        monsterInstance.heightOffset = 0;
        monsterInstance.jumpVelocity = 0;
        monsterInstance.setSpeed(0);
        monsterInstance.moveDelta = 0;
        monsterInstance.isTrackActive = true;
        GLLib.resetKeys(0, 2);
        monsterInstance.jumping = false;
        monsterInstance.trackIndex = 0;
        monsterInstance.setSpeed(0);
        monsterInstance.speedTimer = 0;
        monsterInstance.speedBoost = false;
        monsterInstance.bonusPoints = 0;
        return lastCreated;
    }

    /**
     * Builds a kind 2 actor in list listId. data holds [0] sprite index, [1] animation or frame,
     * [2] 1 to draw relative to the player's screen position, [3] 1 for an animated actor, [4]
     * lifetime in ms, [5] 1 to use altSprites, [7] 1 to release when the animation ends, [8] 1 to
     * add the offsets twice, [9] start delay in ms, [11] palette. data[3] is set to 1 here, so an
     * animator is always created.
     */
    private static Actor createVisualActor(int startX, int startY, int zMark, int spriteIdx, int palette, int animIndex, boolean shown, int listId, int frameOffsetX, int frameOffsetY, boolean followPlayer, int sortOffset, int lifetime, boolean flipped, boolean destroyOnAnimEnd, int loopCount, boolean doubleOffset, int startDelay) {
        GLLib.debugLog("cActor_VisualActor_Init.h:96:CreateVisualActor1 ");
        lastCreated = allocateActor(2, listId);
        lastCreated.posX = startX;
        lastCreated.posY = startY;
        lastCreated.zOrder = zMark;
        lastCreated.lifeTimer = 1;
        lastCreated.data = new int[12];
        lastCreated.data[2] = followPlayer ? 1 : 0;
        lastCreated.data[1] = animIndex;
        lastCreated.data[0] = spriteIdx;
        lastCreated.data[3] = 1;
        lastCreated.data[4] = lifetime;
        lastCreated.data[5] = 0;
        lastCreated.data[6] = -1;
        lastCreated.data[7] = destroyOnAnimEnd ? 1 : 0;
        lastCreated.data[8] = doubleOffset ? 1 : 0;
        lastCreated.data[9] = startDelay;
        lastCreated.data[10] = 0;
        lastCreated.data[11] = palette;
        if (lastCreated.data[3] > 0) {
            lastCreated.animator = new SoundPlayer(OnlineServices.sprites[spriteIdx], lastCreated.posX, lastCreated.posY);
            // loopCount goes to the animator as the play count, where -1 is used elsewhere in this
            // class for a looping sequence.
            lastCreated.animator.setSequence(animIndex, loopCount);
            lastCreated.animator.pendingFrame = palette;
        }
        lastCreated.offsetX = 0;
        lastCreated.offsetY = 0;
        lastCreated.drawX = lastCreated.posX;
        lastCreated.drawY = lastCreated.posY;
        lastCreated.drawX += lastCreated.offsetX;
        lastCreated.drawY += lastCreated.offsetY;
        return lastCreated;
    }

    /**
     * Forwards to createVisualActor with list 1, palette 0, doubled offsets and no start delay;
     * startX, startY, zMark, spriteIdx, animIndex, followPlayer, lifetime, destroyOnAnimEnd and
     * loopCount are the values passed on.
     */
    private static Actor createSimpleVisualActor(int startX, int startY, int zMark, int spriteIdx, int animIndex, int layer, boolean followPlayer, int lifetime, boolean destroyOnAnimEnd, int loopCount, boolean doubleOffset, int startDelay) {
        return createVisualActor(startX, startY, zMark, spriteIdx, 0, animIndex, true, 1, 0, 0, followPlayer, -1, lifetime, false, destroyOnAnimEnd, loopCount, true, 0);
    }

    /**
     * Queues a move to state targetIndex. updateList applies it on its next pass over this actor's
     * list, sending the old state's exit event (1) and the new state's enter event (0) before the
     * update event (4). A second call before that replaces the target. The return value is always
     * -1.
     */
    public final int setNextState(int targetIndex) {
        this.nextState = targetIndex;
        this.stateRequested = true;
        this.stateChanged = false;
        return -1;
    }

    /**
     * Tests this actor against obstacle bounds row obstacleIndex placed at x offset offsetA and
     * height offsetB; a null row returns false. Rows hold left edge, right edge and height. The
     * actor is a span 158 units wide, lateralOffset plus or minus 79, and 200 units tall from
     * heightOffset. collisionResult receives overlap measures, edge flags, the obstacle range and
     * its height; when the height test fails only slot 9 is written.
     */
    private final boolean collidesWithSegment(int[] collisionResult, int obstacleIndex, int offsetA, int offsetB, boolean altCollision) {
        boolean collision = false;
        if (OnlineServices.obstacleBounds[obstacleIndex] != null) {
            short segmentHeight = OnlineServices.obstacleBounds[obstacleIndex][2];
            collisionResult[9] = segmentHeight;
            // Height overlap with ends included: actor heightOffset..heightOffset+200 against
            // offsetB..offsetB+height, and a height of 0 matches at any height. Example: height 50
            // at offsetB 0 matches heightOffset up to 50, so a player at 60 passes over it.
            if (segmentHeight == 0 || (heightOffset <= segmentHeight + offsetB && heightOffset + 200 >= offsetB)) {
                // The lane shift uses bit 1 of the main bifurcation track's flags at this actor's
                // segmentIndex, also when the caller is testing the next segment.
                int laneIndex = (OnlineServices.tracks[OnlineServices.bifurcationTrackMain].trackTabFlags[this.segmentIndex] >> 1) & 1;
                int laneOffsetX = OnlineServices.roadHalfWidth - (laneIndex * OnlineServices.roadShift);
                int baseRangeStart = OnlineServices.obstacleBounds[obstacleIndex][0] + offsetA + laneOffsetX;
                int baseRangeEnd = laneOffsetX + (OnlineServices.obstacleBounds[obstacleIndex][1] + offsetA);
                short topOffset = OnlineServices.obstacleBounds[obstacleIndex][2];
                collisionResult[6] = baseRangeStart;
                collisionResult[7] = baseRangeEnd;
                collisionResult[8] = topOffset;
                int collisionWidthMinus = lateralOffset - 79;
                int collisionWidthPlus = lateralOffset + 79;
                // Slots 0 and 1 are how far the obstacle reaches into the actor from each side;
                // slots 4 and 5 are the lateral offsets just past each edge with a 3-unit margin.
                collisionResult[0] = baseRangeEnd - collisionWidthMinus;
                collisionResult[1] = collisionWidthPlus - baseRangeStart;
                collisionResult[4] = (baseRangeEnd + 79) + 3;
                collisionResult[5] = (baseRangeStart - 79) - 3;
                // An edge counts only when strictly inside the actor's span. Example: with
                // lateralOffset 0 the span is -79..79; an obstacle from 50 to 300 hits by its left
                // edge, while one from exactly -79 to 79 fails every test, since no edge is
                // strictly inside and the actor is not strictly inside it.
                boolean hitRight = baseRangeEnd > collisionWidthMinus && baseRangeEnd < collisionWidthPlus;
                boolean hitLeft = baseRangeStart > collisionWidthMinus && baseRangeStart < collisionWidthPlus;
                boolean hitMiddle = collisionWidthMinus > baseRangeStart && collisionWidthPlus < baseRangeEnd;
                collisionResult[2] = hitRight ? 1 : 0;
                collisionResult[3] = hitLeft ? 1 : 0;
                if (hitRight || hitLeft || hitMiddle) {
                    collision = true;
                }
            }
        }
        return collision;
    }

    /**
     * Runs one update pass over list listId unless bit 0 of its listFlags is set. For each actor a
     * queued state change is applied first, then a pending enter event, then the update event 4. A
     * change requested during event 4 waits for the next pass, because the check for it has
     * already run.
     */
    static void updateList(int listId) {
        if ((listFlags[listId] & 1) == 0) {
            Actor next;
            for (Actor actor = listHeads[listId]; actor != null; actor = next) {
                // next is read before any event runs, because an event may release this actor, and
                // release clears nextInList.
                next = actor.nextInList;
                if (actor.stateRequested) {
                    if (actor.prevState != -1) {
                        actor.runState(1);
                    }
                    actor.stateRequested = false;
                    actor.stateEntered = true;
                    actor.prevState = actor.state;
                    actor.state = actor.nextState;
                    actor.nextState = -1;
                    actor.stateChanged = false;
                }
                if (actor.stateEntered) {
                    actor.stateEntered = false;
                    actor.runState(0);
                }
                // Event 4 runs on every pass, including the one right after an enter event.
                actor.runState(4);
            }
        }
    }

    /**
     * Sends event stateIndex to the code for this actor's kind and state. Events are 0 enter, 1
     * exit, 3 input (it only logs), 4 update and 6 draw; each state ignores the events it does not
     * handle, and an unknown kind or state only logs. Player states are 0 idle, 1 jump, 2 slide, 3
     * dead, 4 drown and 5 fast fall; monsters and visual actors only have state 0.
     */
    public final void runState(int stateIndex) {
        switch (this.kind) {
            case 0:
                switch (this.state) {
                    case 0:
                        if (stateIndex == 0) {
                            // Entering idle returns the camera to its base height and starts
                            // sequence 0, unless sequence 14, started when a jump or fast fall
                            // touches down, is still playing.
                            OnlineServices.setCameraTarget(false, LayoutConstants.buttonY, OnlineServices.cameraTransitionTime);
                            OnlineServices.player.data[1] = 0;
                            if (OnlineServices.player.animator.animIndex != 14) {
                                OnlineServices.player.animator.setSequence(OnlineServices.player.data[1], -1);
                            }
                        }
                        if (stateIndex == 3) {
                            GLLib.debugLog("cActor_Player_State_Idle.h:39:calculate player input");
                        }
                        if (stateIndex == 4) {
                            OnlineServices.readInput();
                            // Swipe codes: 1 jumps and 3 slides (both off in superMode); 2 moves
                            // to the lane with the next higher index and 4 to the next lower. A
                            // lane swipe blocked by collidedRight or collidedCenter leaves the
                            // input uncleared.
                            switch (OnlineServices.swipeDirection) {
                                case 1:
                                    if (!OnlineServices.superMode) {
                                        setNextState(1);
                                    }
                                    OnlineServices.clearInput();
                                    break;
                                case 2:
                                    if (!this.collidedRight) {
                                        handleLaneChange(false);
                                        OnlineServices.clearInput();
                                    }
                                    break;
                                case 3:
                                    if (!OnlineServices.superMode) {
                                        setNextState(2);
                                    }
                                    OnlineServices.clearInput();
                                    break;
                                case 4:
                                    if (!this.collidedCenter) {
                                        handleLaneChange(true);
                                        OnlineServices.clearInput();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Lane motion uses GLLib.frameDt, while track motion below uses
                            // OnlineServices.frameDelta.
                            moveTowardLane(GLLib.frameDt);
                            updateMotion(OnlineServices.frameDelta);
                            if (this.animator.isFinished()) {
                                this.animator.setSequence(0, -1);
                            }
                            if (this.animator != null) {
                                int frameDelta;
                                // Animation time is scaled by 3/2 during a speed boost and 2/3
                                // during a slowdown. For the running sequences 0 and 23 it is a
                                // percentage that grows linearly from tuning[75] at speed
                                // tuning[0] to tuning[76] at speed tuning[3].
                                if (OnlineServices.speedBoostTimer > 0) {
                                    frameDelta = (GLLib.frameDt * 3) / 2;
                                } else if (OnlineServices.slowdownTimer > 0) {
                                    frameDelta = (GLLib.frameDt * 2) / 3;
                                } else if (this.animator.animIndex == 0 || this.animator.animIndex == 23) {
                                    int scaledSpeed;
                                    if (this.speed >= OnlineServices.tuning[3][0]) {
                                        scaledSpeed = OnlineServices.tuning[76][0];
                                    } else if (this.speed <= OnlineServices.tuning[0][0]) {
                                        scaledSpeed = OnlineServices.tuning[75][0];
                                    } else {
                                        // Example: tuning[0] 1000, tuning[3] 3000, tuning[75] 80,
                                        // tuning[76] 150 and speed 2000 give 80 + 1000 * 70 / 2000
                                        // = 115, so the animation advances by 115% of frameDt.
                                        scaledSpeed = OnlineServices.tuning[75][0] + ((((this.speed - OnlineServices.tuning[0][0]) * (OnlineServices.tuning[76][0] - OnlineServices.tuning[75][0])) / (OnlineServices.tuning[3][0] - OnlineServices.tuning[0][0])));
                                    }
                                    GLLib.debugLog("cActor_Player_State_Idle.h:177:Speed rate! " + scaledSpeed + ", speed: " + this.speed + ", min: " + OnlineServices.tuning[0][0] + ", max: " + OnlineServices.tuning[3][0]);
                                    frameDelta = (scaledSpeed * GLLib.frameDt) / 100;
                                } else {
                                    frameDelta = GLLib.frameDt;
                                }
                                GLLib.debugLog("cActor_Player_State_Idle.h:133:getPlayerFrameDT(): " + frameDelta);
                                // These branches repeat the boost and slowdown scaling above, so
                                // the animation always advances by frameDelta.
                                if (OnlineServices.speedBoostTimer > 0) {
                                    this.animator.advance((GLLib.frameDt * 3) / 2);
                                } else if (OnlineServices.slowdownTimer > 0) {
                                    this.animator.advance((GLLib.frameDt * 2) / 3);
                                } else {
                                    this.animator.advance(frameDelta);
                                }
                            }
                        }
                        if (stateIndex == 6) {
                            drawAt(this.screenX, this.screenY);
                        }
                        break;
                    case 1:
                        // Entering a jump starts the rising phase with jumpVelocity tuning[33] and
                        // a character-specific sound. data[1] becomes 8 only outside superMode;
                        // the sequence started is whatever data[1] then holds. jumpPending is set
                        // so the exit event can tell whether a type 15 object was jumped over.
                        if (stateIndex == 0) {
                            OnlineServices.setCameraTarget(false, LayoutConstants.buttonY + OnlineServices.player.heightOffset / 2, 2000);
                            if (!OnlineServices.superMode) {
                                OnlineServices.player.data[1] = 8;
                            }
                            jumpPhase = 0;
                            OnlineServices.player.data[5] = 10;
                            OnlineServices.player.animator.setSequence(OnlineServices.player.data[1], 1);
                            jumpRising = true;
                            fastFalling = false;
                            jumpDescending = false;
                            OnlineServices.player.jumpFirstPhase = true;
                            this.jumpVelocity = OnlineServices.tuning[33][0];
                            this.jumping = true;
                            if (OnlineServices.characterId != 1) {
                                OnlineServices.playSound(6, false);
                            } else {
                                OnlineServices.playSound(46, false);
                            }
                            jumpPending = true;
                        }
                        if (stateIndex == 3) {
                            GLLib.debugLog("cActor_Player_State_Jumping.h:64:calculate player input");
                        }
                        if (stateIndex == 4) {
                            // All three phase flags false means the jump has landed. The next
                            // state is jumpPhase: 0, unless an up swipe came during the descent.
                            if (!jumpRising && !jumpDescending && !fastFalling) {
                                if (OnlineServices.superMode) {
                                    OnlineServices.shakeScreen(400, 40);
                                }
                                setNextState(jumpPhase);
                            }
                            OnlineServices.readInput();
                            // During a jump, swipe 1 only counts while descending or fast falling,
                            // where it queues another jump. Swipe 3 switches to fast fall, and
                            // lane swipes skip the probe checks used in idle. Input is cleared
                            // every frame, whatever was read.
                            switch (OnlineServices.swipeDirection) {
                                case 1:
                                    if (!jumpDescending && !fastFalling) {
                                        break;
                                    }
                                    jumpPhase = 1;
                                    break;
                                case 2:
                                    handleLaneChange(false);
                                    break;
                                case 3:
                                    setNextState(5);
                                    break;
                                case 4:
                                    handleLaneChange(true);
                                    break;
                                default:
                                    break;
                            }
                            OnlineServices.clearInput();
                            moveTowardLane(GLLib.frameDt);
                            // Rising: data[5] shrinks by frameDt / 50 per frame down to 1, and
                            // posY drops by (frameDt / 10) * data[5]. Example with frameDt 50:
                            // deltaY is 5, data[5] goes from 10 to 9 and posY drops by 45. Rising
                            // ends once gravity in updateState has brought jumpVelocity to 6000 or
                            // less.
                            if (jumpRising) {
                                int deltaY = GLLib.frameDt / 10;
                                OnlineServices.player.data[5] -= (deltaY * 2) / 10;
                                OnlineServices.player.data[5] = Math.max(OnlineServices.player.data[5], 1);
                                int newBottomY = OnlineServices.player.posY - (deltaY * OnlineServices.player.data[5]);
                                if (OnlineServices.player.jumpVelocity > 6000) {
                                    OnlineServices.player.posY = newBottomY;
                                    if (OnlineServices.player.animator.isFinished() && !OnlineServices.superMode) {
                                        OnlineServices.player.animator.setSequence(9, -1);
                                    }
                                } else {
                                    jumpRising = false;
                                    jumpDescending = true;
                                    if (!OnlineServices.superMode) {
                                        OnlineServices.player.animator.setSequence(10, 1);
                                    }
                                    OnlineServices.player.posY = 6500;
                                    OnlineServices.player.data[5] = 10;
                                }
                            } else if (jumpDescending) {
                                // The first time velocity reaches 0 it is held at 0 and airTimer
                                // gets tuning[18] ms, during which updateState applies no gravity
                                // to the player.
                                if (OnlineServices.player.jumpFirstPhase && OnlineServices.player.jumpVelocity <= 0) {
                                    OnlineServices.player.jumpFirstPhase = false;
                                    OnlineServices.player.jumpVelocity = 0;
                                    OnlineServices.player.airTimer = OnlineServices.tuning[18][0];
                                }
                                // When gravity has pushed velocity to -100 or lower the fast-fall
                                // phase starts.
                                if (OnlineServices.player.jumpVelocity <= -100) {
                                    jumpDescending = false;
                                    fastFalling = true;
                                    if (!OnlineServices.superMode) {
                                        OnlineServices.player.animator.setSequence(12, 1);
                                    }
                                } else if (OnlineServices.player.animator.isFinished() && !OnlineServices.superMode) {
                                    OnlineServices.player.animator.setSequence(11, -1);
                                }
                            } else if (fastFalling) {
                                // Fast fall moves posY the other way with the same shrinking step,
                                // but it ends when heightOffset reaches 0, not on any posY value.
                                int deltaY = GLLib.frameDt / 10;
                                OnlineServices.player.data[5] -= (deltaY * 2) / 10;
                                OnlineServices.player.data[5] = Math.max(OnlineServices.player.data[5], 1);
                                int bottomY = OnlineServices.player.posY;
                                int newBottomY = (deltaY * OnlineServices.player.data[5]) + bottomY;
                                if (OnlineServices.player.isOnGround()) {
                                    fastFalling = false;
                                    OnlineServices.player.posY = OnlineServices.groundY;
                                    OnlineServices.player.data[5] = 10;
                                    if (!OnlineServices.superMode) {
                                        OnlineServices.player.animator.setSequence(14, 1);
                                    }
                                    // Touching down spawns a one-shot effect from sprite 51 at the
                                    // player's screen position and plays sound 7.
                                    createPickup(OnlineServices.player.screenX, OnlineServices.player.screenY, 0);
                                    OnlineServices.playSound(7, false);
                                } else {
                                    OnlineServices.player.posY = newBottomY;
                                    if (OnlineServices.player.animator.isFinished() && !OnlineServices.superMode) {
                                        OnlineServices.player.animator.setSequence(13, 1);
                                    }
                                }
                            }
                            updateMotion(OnlineServices.frameDelta);
                            if (this.animator != null) {
                                this.animator.advance(GLLib.frameDt);
                            }
                            // The camera target follows half the current height on every frame of
                            // the jump.
                            OnlineServices.setCameraTarget(false, LayoutConstants.buttonY + OnlineServices.player.heightOffset / 2, 2000);
                        }
                        if (stateIndex == 6) {
                            drawAt(this.screenX, this.screenY);
                        }
                        // Leaving a jump returns the camera to base height. If jumpPending was
                        // cleared during the jump, nearMissCount is set to 1, which starts the
                        // count in updateState that later fires event 4.
                        if (stateIndex == 1) {
                            OnlineServices.setCameraTarget(false, LayoutConstants.buttonY, 2000);
                            if (!jumpPending) {
                                nearMissCount = 1;
                            }
                        }
                        break;
                    case 2:
                        // Entering a slide lowers the camera target by 10 over 800 ms, plays
                        // sequence 5 once, starts the downward step at moveSpeed and switches the
                        // shadow to sequence 3.
                        if (stateIndex == 0) {
                            OnlineServices.setCameraTarget(false, LayoutConstants.buttonY - 10, 800);
                            OnlineServices.player.data[1] = 5;
                            slidePhase = 0;
                            OnlineServices.player.data[5] = OnlineServices.player.moveSpeed;
                            OnlineServices.player.animator.setSequence(OnlineServices.player.data[1], 1);
                            slideStartPhase = true;
                            slideHoldPhase = false;
                            slideEndPhase = false;
                            OnlineServices.playSound(8, false);
                            OnlineServices.shadowAnim.setSequence(3, -1);
                        }
                        if (stateIndex == 3) {
                            GLLib.debugLog("cActor_Player_State_Sliding.h:42:calculate player input");
                        }
                        if (stateIndex == 4) {
                            // All slide phases are done. slidePhase picks the next state: 0 idle,
                            // 1 jump after an up swipe, 2 a new slide after a down swipe.
                            if (!slideStartPhase && !slideHoldPhase && !slideEndPhase) {
                                OnlineServices.shadowAnim.setSequence(1, -1);
                                setNextState(slidePhase);
                            }
                            OnlineServices.readInput();
                            switch (OnlineServices.swipeDirection) {
                                case 1:
                                    // An up swipe adds 7 to the step and sets slideTimeStamp to 0,
                                    // so the hold ends at its next check once currentTime is past
                                    // tuning[19], unless collidedLow is set.
                                    OnlineServices.player.data[5] += 7;
                                    slidePhase = 1;
                                    slideTimeStamp = 0;
                                    break;
                                case 2:
                                    handleLaneChange(false);
                                    break;
                                case 3:
                                    slidePhase = 2;
                                    break;
                                case 4:
                                    handleLaneChange(true);
                                    break;
                                default:
                                    break;
                            }
                            OnlineServices.clearInput();
                            moveTowardLane(GLLib.frameDt);
                            // Start phase: posY moves toward slideTargetY by a step that grows by
                            // 7 each frame, then is pinned there as the hold begins. Example: posY
                            // 200, step 10 and target 290 give 210, 227, 251, 282, then 282 + 38 =
                            // 320 reaches the target and posY is set to 290.
                            if (slideStartPhase) {
                                int clampedBottomY = OnlineServices.player.posY + OnlineServices.player.data[5];
                                if (clampedBottomY >= slideTargetY) {
                                    slideStartPhase = false;
                                    slideHoldPhase = true;
                                    OnlineServices.player.data[1] = 6;
                                    OnlineServices.player.animator.setSequence(OnlineServices.player.data[1], -1);
                                    OnlineServices.player.posY = slideTargetY;
                                    slideTimeStamp = GLLib.currentTime;
                                } else {
                                    if (OnlineServices.player.animator.isFinished()) {
                                        OnlineServices.player.data[1] = 6;
                                        OnlineServices.player.animator.setSequence(OnlineServices.player.data[1], -1);
                                    }
                                    OnlineServices.player.posY = clampedBottomY;
                                    OnlineServices.player.data[5] += 7;
                                }
                            }
                            // The hold lasts tuning[19] ms and goes on for as long as collidedLow
                            // is set.
                            if (slideHoldPhase && slideTimeStamp + OnlineServices.tuning[19][0] < GLLib.currentTime && !OnlineServices.player.collidedLow) {
                                slideHoldPhase = false;
                                slideEndPhase = true;
                                OnlineServices.player.data[1] = 7;
                                OnlineServices.player.animator.setSequence(OnlineServices.player.data[1], 1);
                            }
                            // End phase: posY moves back by a step that shrinks by 7 per frame,
                            // stopping when the next step would reach groundY or go past it.
                            if (slideEndPhase) {
                                int descendingBottomY = OnlineServices.player.posY - OnlineServices.player.data[5];
                                if (descendingBottomY <= OnlineServices.groundY) {
                                    slideEndPhase = false;
                                } else {
                                    OnlineServices.player.posY = descendingBottomY;
                                    OnlineServices.player.data[5] -= 7;
                                }
                            }
                            updateMotion(OnlineServices.frameDelta);
                            if (this.animator != null) {
                                this.animator.advance(GLLib.frameDt);
                            }
                        }
                        if (stateIndex == 6) {
                            // slideEffectAnim is painted before drawAt paints the player, so the
                            // player sprite covers it.
                            OnlineServices.slideEffectAnim.draw();
                            drawAt(this.screenX, this.screenY);
                        }
                        if (stateIndex == 1) {
                            OnlineServices.setCameraTarget(false, LayoutConstants.buttonY, 800);
                        }
                        break;
                    case 3:
                        // Entering the dead state stops the actor and drops any upward velocity so
                        // it can only fall. Sequence 3 plays if it is on the ground, 18 if it is
                        // in the air.
                        if (stateIndex == 0) {
                            OnlineServices.player.setSpeed(0);
                            this.deadTimer = 0;
                            if (this.jumpVelocity > 0) {
                                this.jumpVelocity = 0;
                            }
                            if (OnlineServices.player.isOnGround()) {
                                OnlineServices.player.data[1] = 3;
                                OnlineServices.player.animator.setSequence(OnlineServices.player.data[1], 1);
                            } else {
                                OnlineServices.player.data[1] = 18;
                                OnlineServices.player.animator.setSequence(OnlineServices.player.data[1], 1);
                            }
                            OnlineServices.shadowAnim.setSequence(0, -1);
                            if (OnlineServices.player.speed != 0) {
                                createSimpleVisualActor(0, 0, -10, 51, 3, 1, false, -1, true, 1, true, 0);
                            }
                        }
                        if (stateIndex == 3) {
                            GLLib.debugLog("cActor_Player_State_Dead.h:40:calculate player input");
                        }
                        if (stateIndex == 4) {
                            // isOnTrack false keeps the actor in place and isPlayer false gives
                            // half gravity and no collision pass.
                            updateState(OnlineServices.frameDelta, false, false);
                            if (OnlineServices.player.isOnGround()) {
                                if (OnlineServices.player.animator.isFinished() && OnlineServices.player.animator.animIndex != 3 && OnlineServices.player.animator.animIndex != 22) {
                                    OnlineServices.player.animator.setSequence(22, 1);
                                }
                                this.deadTimer += GLLib.frameDt;
                                // After 2000 ms on the ground the run ends unless a shield was
                                // used in the crash or this is a bonus stage; in those cases die()
                                // revives the player.
                                if (this.deadTimer >= 2000) {
                                    if (!OnlineServices.shieldSaved && !OnlineServices.bonusStage) {
                                        OnlineServices.gameOver();
                                    } else {
                                        OnlineServices.player.animator.setSequence(7, 1);
                                        die();
                                    }
                                }
                            } else if (OnlineServices.player.animator.isFinished()) {
                                if (OnlineServices.player.animator.animIndex == 18) {
                                    OnlineServices.player.animator.setSequence(20, 1);
                                } else {
                                    OnlineServices.player.animator.setSequence(21, 1);
                                }
                            }
                            if (this.animator != null) {
                                this.animator.advance(GLLib.frameDt);
                            }
                        }
                        if (stateIndex == 6) {
                            drawAt(this.screenX, this.screenY);
                        }
                        break;
                    case 4:
                        if (stateIndex == 0) {
                            this.deadTimer = 0;
                            if (this.jumpVelocity > 0) {
                                this.jumpVelocity = 0;
                            }
                            OnlineServices.player.data[1] = 41;
                            OnlineServices.player.animator.setSequence(OnlineServices.player.data[1], 1);
                            OnlineServices.shadowAnim.setSequence(-1, -1);
                        }
                        if (stateIndex == 3) {
                            GLLib.debugLog("cActor_Player_State_Drown.h:35:calculate player input");
                        }
                        if (stateIndex == 4) {
                            // Drowning keeps forward motion. Speed drops by 2 for each ms of
                            // frameDt, and the actor still moves along the track with half gravity
                            // and no collision pass.
                            setSpeed(this.speed - (GLLib.frameDt * 2));
                            updateState(OnlineServices.frameDelta, false, true);
                            if (OnlineServices.player.isOnGround()) {
                                this.deadTimer += GLLib.frameDt;
                                if (this.deadTimer >= 2000) {
                                    if (!OnlineServices.shieldSaved && !OnlineServices.bonusStage) {
                                        OnlineServices.gameOver();
                                    } else {
                                        die();
                                    }
                                }
                            }
                            if (this.animator != null) {
                                this.animator.advance(GLLib.frameDt);
                            }
                        }
                        if (stateIndex == 6) {
                            // drawAt clips at the player's own y in this state, so nothing below
                            // that line is drawn.
                            drawAt(this.screenX, this.screenY);
                        }
                        break;
                    case 5:
                        if (stateIndex == 0) {
                            // The start velocity works out to -20 height units per 10 ms after the
                            // fixed-point shift, so with frameDt 50 the actor drops 100 per frame
                            // before gravity adds to it.
                            this.jumpVelocity = -20 << FeatureFlags.tileSize;
                            OnlineServices.setCameraTarget(false, LayoutConstants.buttonY + OnlineServices.player.heightOffset / 2, 2000);
                            OnlineServices.player.animator.setSequence(13, -1);
                            jumpRising = false;
                            fastFalling = true;
                            jumpDescending = false;
                            OnlineServices.player.jumpFirstPhase = true;
                        }
                        if (stateIndex == 3) {
                            GLLib.debugLog("cActor_Player_State_FastFall.h:28:calculate player input");
                        }
                        if (stateIndex == 4) {
                            // Swipes are read and discarded during a fast fall.
                            OnlineServices.readInput();
                            OnlineServices.clearInput();
                            moveTowardLane(GLLib.frameDt);
                            // Touching the ground from a fast fall always leads into a slide
                            // (state 2), with the same landing effect and sound as a jump.
                            if (OnlineServices.player.isOnGround()) {
                                GLLib.debugLog("cActor_Player_State_FastFall.h:82:Player is on ground");
                                fastFalling = false;
                                OnlineServices.player.posY = OnlineServices.groundY;
                                OnlineServices.player.data[5] = 10;
                                if (!OnlineServices.superMode) {
                                    OnlineServices.player.animator.setSequence(14, 1);
                                }
                                createPickup(OnlineServices.player.screenX, OnlineServices.player.screenY, 0);
                                OnlineServices.playSound(7, false);
                                if (OnlineServices.superMode) {
                                    OnlineServices.shakeScreen(400, 40);
                                }
                                setNextState(2);
                            }
                            updateMotion(OnlineServices.frameDelta);
                            if (this.animator != null) {
                                this.animator.advance(GLLib.frameDt);
                            }
                            OnlineServices.setCameraTarget(false, LayoutConstants.buttonY + OnlineServices.player.heightOffset / 2, 2000);
                        }
                        if (stateIndex == 6) {
                            drawAt(this.screenX, this.screenY);
                        }
                        if (stateIndex == 1) {
                            OnlineServices.setCameraTarget(false, LayoutConstants.buttonY, 2000);
                        }
                        break;
                    default:
                        GLLib.debugLog("cActor_Player_StateMachine.h:17:State [" + this.state + "] is undefined.");
                        GLLib.debugLog("cActor_Player_StateMachine.h:18:Please make sure to register any state");
                        break;
                }
                break;
            case 1:
                switch (this.state) {
                    case 0:
                        // Entering picks sequence 0 at a random frame.
                        if (stateIndex == 0) {
                            this.animator.setSequence(0, -1);
                            this.animator.randomizeFrame();
                        }
                        if (stateIndex == 4) {
                            // The monster moves by lastMoveDelta, the distance written by the last
                            // on-track updateState, so it keeps pace with the player; in gameMode
                            // 1 it stays put. Both actors share list 0, so if the monster comes
                            // first in the list it uses the previous frame's distance.
                            if (OnlineServices.gameMode != 1) {
                                moveAlongTrack(OnlineServices.lastMoveDelta);
                            }
                            // release only unlinks the monster; the rest of this update still
                            // runs.
                            if (OnlineServices.monsterDismissed) {
                                GLLib.debugLog("cActor_Monster_Update.h:44:Destroying monster...");
                                release();
                            }
                            if (this.animator.isFinished()) {
                                this.animator.setSequence(0, -1);
                            }
                            if (this.animator != null) {
                                this.animator.advance(GLLib.frameDt);
                            }
                        }
                        // Draws the shared shadow at the monster's ground point, then the monster
                        // scaled by depth. effectiveZ is camera depth plus its offset plus the
                        // monster's track distance to the player, compared with the default depth
                        // 450. shadowAnim and slideEffectAnim keep the positions set here until
                        // the next draw sets them again.
                        if (stateIndex == 6) {
                            int drawPosX = this.screenX;
                            int drawPosY = this.screenY;
                            clearScreen();
                            if (this.state == 4) {
                                GLLib.setClip(0, 0, OnlineServices.screenWidth, drawPosY);
                            } else {
                                GLLib.setClip(0, 0, OnlineServices.screenWidth, OnlineServices.screenHeight);
                            }
                            SoundPlayer shadowPlayer = OnlineServices.shadowAnim;
                            int shadowY = this.screenBaseY;
                            shadowPlayer.drawX = drawPosX;
                            shadowPlayer.drawY = shadowY;
                            OnlineServices.shadowAnim.draw();
                            SoundPlayer effectPlayer = OnlineServices.slideEffectAnim;
                            effectPlayer.drawX = drawPosX;
                            effectPlayer.drawY = drawPosY;
                            int effectiveZ = (OnlineServices.cameraDepth + OnlineServices.cameraDepthOffset) + distanceTo(OnlineServices.player);
                            this.animator.pendingFrame = 0;
                            this.animator.animation.setPalette(0);
                            if (effectiveZ == 450) {
                                if (this.animator != null) {
                                    SoundPlayer monsterPlayer = this.animator;
                                    monsterPlayer.drawX = drawPosX;
                                    monsterPlayer.drawY = drawPosY;
                                    this.animator.draw();
                                }
                            } else {
                                // scale is about 45000 / effectiveZ percent: effectiveZ 900 gives
                                // 50 and 300 gives 150. It reaches the animator only when
                                // FeatureFlags.enableUiB is set, and is set back to 100 after
                                // drawing.
                                int baseScale = (OnlineServices.projectionScale * 1000) / 450;
                                int dynamicScale = (OnlineServices.projectionScale * 1000) / (effectiveZ == 0 ? 1 : effectiveZ);
                                int scale = (dynamicScale * 100) / baseScale;
                                SoundPlayer scaledPlayer = this.animator;
                                if (FeatureFlags.enableUiB) {
                                    scaledPlayer.effectId = scale;
                                }
                                SoundPlayer monsterPlayer = this.animator;
                                monsterPlayer.drawX = drawPosX;
                                monsterPlayer.drawY = drawPosY;
                                this.animator.draw();
                                SoundPlayer resetPlayer = this.animator;
                                if (FeatureFlags.enableUiB) {
                                    resetPlayer.effectId = 100;
                                }
                            }
                            GLLib.setClip(0, 0, OnlineServices.screenWidth, OnlineServices.screenHeight);
                            // Particles are painted after each monster and after each drawAt, so
                            // they appear over both.
                            drawEffects();
                        }
                        break;
                    default:
                        GLLib.debugLog("cActor_Monster_StateMachine.h:12:State [" + this.state + "] is undefined.");
                        GLLib.debugLog("cActor_Monster_StateMachine.h:13:Please make sure to register any state");
                        break;
                }
                break;
            case 2:
                switch (this.state) {
                    case 0:
                        if (stateIndex == 3) {
                            GLLib.debugLog("cActor_VisualActor_State_Idle.h:16:calculate player input");
                        }
                        if (stateIndex == 4) {
                            // A start delay in data[9] counts down by frameDt. While it is still
                            // positive the break leaves the state switch and skips the rest of the
                            // update, and the draw event below is skipped as well.
                            if (this.data[9] > 0) {
                                this.data[9] -= GLLib.frameDt;
                                if (this.data[9] > 0) {
                                    break;
                                }
                            }
                            // Actors that are not animated, or do not end with their animation,
                            // are released once lifeTimer passes data[4]; a lifetime of 0 or less
                            // keeps them until something else releases them. Animated actors with
                            // data[7] set are released when the animation finishes, and the rest
                            // of this update still runs.
                            if (this.data[3] <= 0 || this.data[7] <= 0) {
                                if (this.data[4] > 0) {
                                    this.lifeTimer += GLLib.frameDt;
                                    if (this.lifeTimer > this.data[4]) {
                                        release();
                                    }
                                }
                            } else if (this.animator.isFinished()) {
                                release();
                            }
                            this.drawX = this.posX;
                            this.drawY = this.posY;
                            this.drawX += this.offsetX;
                            this.drawY += this.offsetY;
                            if (this.animator != null) {
                                this.animator.advance(GLLib.frameDt);
                            }
                            if (this.data[8] != 0) {
                                this.drawX += this.offsetX;
                                this.drawY += this.offsetY;
                            }
                            if (this.data[3] > 0) {
                                SoundPlayer soundPlayer7 = this.animator;
                                int drawX = this.drawX;
                                int drawY = this.drawY;
                                soundPlayer7.drawX = drawX;
                                soundPlayer7.drawY = drawY;
                            }
                        }
                        // Non-animated actors paint frame data[1] straight from the sprite set, or
                        // from altSprites when data[5] is set. Animated ones draw the animator.
                        // Actors that follow the player are placed relative to its screen
                        // position, and animated ones also get 20 added to y.
                        if (stateIndex == 6 && this.data[9] <= 0) {
                            if (this.data[3] <= 0) {
                                Sprite sprite = this.data[5] > 0 ? OnlineServices.altSprites[this.data[0]] : OnlineServices.sprites[this.data[0]];
                                if (this.data[2] > 0) {
                                    GLLib.debugLog("cActor_VisualActor_State_Idle.h:127:m_data[IVisualActor.ACTOR_DATA_FOLLOWPLAYER **TRUE** - cGame.s_player._drawX:" + OnlineServices.player.screenX + "  cGame.s_player._drawY:" + OnlineServices.player.screenY);
                                    sprite.paintFrame(GLLib.graphics, this.data[1], this.drawX + OnlineServices.player.screenX, this.drawY + OnlineServices.player.screenY, 0);
                                } else {
                                    GLLib.debugLog("cActor_VisualActor_State_Idle.h:133:m_data[IVisualActor.ACTOR_DATA_FOLLOWPLAYER **FALSE** - cGame.s_player._drawX:" + OnlineServices.player.screenX + "  cGame.s_player._drawY:" + OnlineServices.player.screenY);
                                    sprite.paintFrame(GLLib.graphics, this.data[1], this.drawX, this.drawY, 0);
                                }
                            } else {
                                GLLib.debugLog("cActor_VisualActor_State_Idle.h:97:m_data[IVisualActor.ACTOR_DATA_ISANIMATION");
                                if (this.data[2] > 0) {
                                    SoundPlayer soundPlayer10 = this.animator;
                                    int drawX = this.drawX + OnlineServices.player.screenX;
                                    int drawY = this.drawY + OnlineServices.player.screenY + 20;
                                    soundPlayer10.drawX = drawX;
                                    soundPlayer10.drawY = drawY;
                                } else {
                                    SoundPlayer soundPlayer11 = this.animator;
                                    int drawX = this.drawX;
                                    int drawY = this.drawY;
                                    soundPlayer11.drawX = drawX;
                                    soundPlayer11.drawY = drawY;
                                }
                                this.animator.draw();
                            }
                        }
                        break;
                    default:
                        GLLib.debugLog("cActor_VisualActor_StateMachine.h:12:State [" + this.state + "] is undefined.");
                        GLLib.debugLog("cActor_VisualActor_StateMachine.h:13:Please make sure to register any state");
                        break;
                }
                break;
            default:
                GLLib.debugLog("cActor_StateMachine.h:124:Entity type [" + this.kind + "] is undefined.");
                GLLib.debugLog("cActor_StateMachine.h:125:Please make sure to register any type");
                break;
        }
    }

    /**
     * Slides OnlineServices.player, not the calling actor, toward finalLaneX by moveSpeed *
     * deltaTime per call while data[3] and data[4] differ. On reaching or passing it, the player
     * snaps there and data[3] is set to data[4], which ends the move. Example: moveSpeed 2 and
     * deltaTime 50 give steps of 100, so a move from 0 to 200 goes to 100, then snaps to 200.
     */
    private static void moveTowardLane(int deltaTime) {
        if (OnlineServices.player.data[3] != OnlineServices.player.data[4]) {
            boolean movingLeft = OnlineServices.player.data[4] < OnlineServices.player.data[3];
            int deltaPosX = movingLeft ? -OnlineServices.player.moveSpeed * deltaTime : OnlineServices.player.moveSpeed * deltaTime;
            if (movingLeft) {
                if (OnlineServices.player.lateralOffset + deltaPosX > finalLaneX) {
                    OnlineServices.player.lateralOffset += deltaPosX;
                } else {
                    OnlineServices.player.lateralOffset = finalLaneX;
                    OnlineServices.player.data[3] = OnlineServices.player.data[4];
                }
            } else if (OnlineServices.player.lateralOffset + deltaPosX < finalLaneX) {
                OnlineServices.player.lateralOffset += deltaPosX;
            } else {
                OnlineServices.player.lateralOffset = finalLaneX;
                OnlineServices.player.data[3] = OnlineServices.player.data[4];
            }
        }
    }

    /**
     * Returns the centre of lane 0, 1 or 2 when the road width 2 * roadHalfWidth is split into
     * thirds. Example: roadHalfWidth 300 gives thirds of 200 and centres -200, 0 and 200.
     */
    private static int laneX(int lane) {
        int variableA3 = OnlineServices.roadHalfWidth << 1;
        int variableB3 = -OnlineServices.roadHalfWidth + ((lane) * (variableA3 / 3));
        int variableC3 = (variableA3 / 3) / 2;
        return variableB3 + variableC3;
    }

    /**
     * Maps a lateral value to 2, 1 or 0 by comparing its negation with one and two thirds of the
     * road width. Example: roadHalfWidth 300 gives a third of 200, so 0 and anything above -200
     * return 2, -250 returns 1 and -450 returns 0.
     */
    public static int getLane(int lane) {
        int variableA2 = (OnlineServices.roadHalfWidth << 1) / 3;
        GLLib.debugLog("cActor_Player_Update.h:165:GET LANE! pos: " + lane + " - > " + ((variableA2 * 3) / 2 + lane) + ", width: " + variableA2);
        int variableB2 = -lane;
        int variableC2 = variableA2;
        if (variableB2 < variableC2) {
            GLLib.debugLog("cActor_Player_Update.h:169:GET LANE! RIGHT");
            return 2;
        }
        if (variableB2 < variableC2 << 1) {
            GLLib.debugLog("cActor_Player_Update.h:172:GET LANE! MIDDLE");
            return 1;
        }
        GLLib.debugLog("cActor_Player_Update.h:175:GET LANE! LEFT");
        return 0;
    }

    /**
     * Returns the actor after entry in its list, or null at the end of the list or for a null
     * entry.
     */
    static Actor nextOf(Actor entry) {
        if (entry == null) {
            return null;
        }
        return entry.nextInList;
    }

    /**
     * Returns the head of list 0, which is null while that list is empty.
     */
    static Actor firstActor() {
        return listHeads.length <= 0 ? null : listHeads[0];
    }

    /**
     * Runs the full player update: track movement, gravity with hang time and the collision pass.
     */
    private void updateMotion(int deltaTime) {
        updateState(deltaTime, true, true);
    }

    /**
     * Track distance from other to this actor in 1/512 of a segment, positive when this one is
     * further along. Example: this at loop 0, segment 5, offset 100 and other at loop 0, segment
     * 3, offset 400 give (2 << 9) + 100 - 400 = 724.
     */
    private int distanceTo(Actor other) {
        return (((((this.loopCount - other.loopCount) * OnlineServices.mainTrackNbSegment) + (this.segmentIndex
                - other.segmentIndex)) << 9) + this.segmentOffset) - other.segmentOffset;
    }

    /**
     * Advances one actor by deltaTime ms. With isOnTrack it adjusts speed, moves along the track
     * and adds the distance to the run counters. Jumps are integrated in every case, with player
     * gravity and hang time when isPlayer is set. The lateral offset is then clamped and the tilt
     * eased, and for an active player the object grid is checked for hits and probe flags.
     */
    private void updateState(int deltaTime, boolean isPlayer, boolean isOnTrack) {
        if (isOnTrack) {
            // Above the cap tuning[3], and with no boost running, speed decays by tuning[66] /
            // tuning[67] per ms.
            if (this.speed > OnlineServices.tuning[3][0] && OnlineServices.speedBoostTimer == 0) {
                this.speed -= OnlineServices.tuning[66][0] * deltaTime / OnlineServices.tuning[67][0];
            }
            this.speedTimer += deltaTime;
            // Every 500 ms one acceleration step is added while speed is below the cap and outside
            // bonus stages: half of tuning[1], or half of tuning[2] after a revive. Only one step
            // is taken per call. Example: speedTimer 480 plus 40 gives one step and carries 20
            // over.
            if (this.speedTimer >= 500) {
                this.speedTimer -= 500;
                if (this.speed < OnlineServices.tuning[3][0] && !OnlineServices.bonusStage) {
                    if (this.speedBoost) {
                        this.speed += OnlineServices.tuning[2][0] / 2;
                    } else {
                        this.speed += OnlineServices.tuning[1][0] / 2;
                    }
                    if (this.speed > OnlineServices.tuning[3][0]) {
                        this.speed = OnlineServices.tuning[3][0];
                    }
                }
                if (this.speed > this.maxSpeed) {
                    this.maxSpeed = this.speed;
                    this.speedBoost = false;
                }
            }
            // Boost and slowdown each change speed once when they start and undo it once when
            // their timer runs out; both write speed directly rather than through setSpeed.
            if (OnlineServices.speedBoostTimer > 0) {
                if (OnlineServices.speedBoostStarted) {
                    this.speed += OnlineServices.tuning[64][0];
                    OnlineServices.speedBoostStarted = false;
                }
                if (OnlineServices.speedBoostTimer > 0 && (OnlineServices.speedBoostTimer -= deltaTime) <= 0) {
                    OnlineServices.speedBoostTimer = 0;
                    this.speed -= OnlineServices.tuning[64][0];
                }
            }
            if (OnlineServices.slowdownTimer > 0) {
                if (OnlineServices.slowdownStarted) {
                    this.speed -= OnlineServices.tuning[66][0];
                    OnlineServices.slowdownStarted = false;
                }
                if (OnlineServices.slowdownTimer > 0 && (OnlineServices.slowdownTimer -= deltaTime) <= 0) {
                    OnlineServices.slowdownTimer = 0;
                    this.speed += OnlineServices.tuning[66][0];
                }
            }
            int stepTime;
            // A deltaTime of 0 or less counts as 1 ms for the move distance.
            if (deltaTime <= 0) {
                stepTime = 1;
            } else {
                stepTime = deltaTime;
            }
            setSpeed(this.speed);
            // Example: speed 5120 over 50 ms gives a moveDelta of 256, half a segment.
            if (OnlineServices.fixedSpeedMode) {
                this.moveDelta = stepTime * OnlineServices.fixedSpeed / 1000;
            } else if (OnlineServices.gameMode == 1) {
                this.moveDelta = stepTime * OnlineServices.tuning[106][0] / 1000;
            } else {
                this.moveDelta = stepTime * this.speed / 1000;
            }
            // With movementFrozen the actor stays in place, but the distance counters below still
            // grow.
            if (!OnlineServices.movementFrozen) {
                moveAlongTrack(this.moveDelta);
            }
            OnlineServices.lastMoveDelta = this.moveDelta;
            OnlineServices.totalDistance += this.moveDelta;
            OnlineServices.runDistance += this.moveDelta;
            if (!OnlineServices.bonusStage) {
                OnlineServices.trackDistance += this.moveDelta;
            } else {
                OnlineServices.bonusDistance += this.moveDelta;
            }
        }
        // Player gravity waits while airTimer is positive; other actors fall with half gravity and
        // no hang. heightOffset grows by jumpVelocity rounded back from fixed point, times
        // deltaTime / 10, and a result below 0 ends the jump on the ground.
        if (this.jumping) {
            if (isPlayer) {
                if (this.airTimer > 0) {
                    this.airTimer -= deltaTime;
                } else {
                    this.jumpVelocity -= OnlineServices.tuning[32][0] * deltaTime;
                }
            } else {
                this.jumpVelocity -= OnlineServices.tuning[32][0] * deltaTime / 2;
            }
            this.heightOffset += (this.jumpVelocity + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize) * deltaTime / 10;
            if (this.heightOffset < 0) {
                this.jumping = false;
                this.jumpVelocity = 0;
                this.heightOffset = 0;
            }
        }
        if (this.lateralOffset >= OnlineServices.roadHalfWidth + OnlineServices.roadMargin) {
            this.lateralOffset = OnlineServices.roadHalfWidth + OnlineServices.roadMargin;
        } else if (this.lateralOffset <= -(OnlineServices.roadHalfWidth + OnlineServices.roadMargin)) {
            this.lateralOffset = -(OnlineServices.roadHalfWidth + OnlineServices.roadMargin);
        }
        // Tilt eases toward cameraTilt by deltaTime * 5 / 180 per call and stops on it. If the gap
        // before easing was larger than maxTiltDifference, cameraTilt is pulled along so the gap
        // stays at that limit.
        int angleDelta = this.tiltAngle - OnlineServices.cameraTilt;
        if (angleDelta > 0) {
            this.tiltAngle -= deltaTime * 5 / 180;
            if (this.tiltAngle < OnlineServices.cameraTilt) {
                this.tiltAngle = OnlineServices.cameraTilt;
            }
        } else if (angleDelta < 0) {
            this.tiltAngle += deltaTime * 5 / 180;
            if (this.tiltAngle > OnlineServices.cameraTilt) {
                this.tiltAngle = OnlineServices.cameraTilt;
            }
        }
        if (angleDelta > OnlineServices.maxTiltDifference) {
            OnlineServices.cameraTilt = this.tiltAngle - OnlineServices.maxTiltDifference;
        } else if (angleDelta < -OnlineServices.maxTiltDifference) {
            OnlineServices.cameraTilt = this.tiltAngle + OnlineServices.maxTiltDifference;
        }
        // The four probe flags start false on each pass and collect results from every obstacle
        // checked.
        if (isPlayer && this.isTrackActive) {
            this.collidedCenter = false;
            this.collidedLow = false;
            this.collidedRight = false;
            this.collidedHigh = false;
            // Example: offset 470 plus 50 is 520, past 512, so the next segment is checked as
            // well.
            boolean nearSegmentEnd = this.segmentOffset + 50 > 512;
            // near the end of a segment the next segment's objects are checked too
            for (int step = 0; step <= (nearSegmentEnd ? 1 : 0); step++) {
                boolean currentSegment;
                if (step == 0) {
                    currentSegment = true;
                } else {
                    currentSegment = false;
                }
                int checkedSegment = this.segmentIndex + step;
                // The lookahead stops at the last segment instead of wrapping to segment 0.
                if (checkedSegment >= OnlineServices.mainTrackNbSegment) {
                    break;
                }
                // Each segment owns objectsPerSegment grid slots starting at objectsPerSegment *
                // segment; the index starts one below that and is pre-incremented.
                int gridSlot = OnlineServices.objectsPerSegment * checkedSegment - 1;
                for (int slot = 0; slot < OnlineServices.objectsPerSegment; slot++) {
                    gridSlot++;
                    int gridEntry = OnlineServices.tracks[this.trackIndex].objectGrid[gridSlot];
                    // A grid entry holds its kind in the top 4 bits and an object index in the low
                    // 16; only kind 1 entries are handled.
                    int entryKind = gridEntry >> 28 & 0xf;
                    boolean skipped = OnlineServices.skipSpecialObjects && entryKind == 12;
                    if (entryKind != 3 && !skipped && entryKind == 1) {
                        int objectIndex = gridEntry & 0xffff;
                        // Object rows hold [0] type, [1] bounds index, [2] value, [5] x offset,
                        // [6] height and [7] state, where state 0 is untouched and 2 is consumed.
                        int boundsIndex = OnlineServices.tracks[this.trackIndex].objects[objectIndex][1];
                        int objectX = OnlineServices.tracks[this.trackIndex].objects[objectIndex][5];
                        int objectHeight = OnlineServices.tracks[this.trackIndex].objects[objectIndex][6];
                        if (OnlineServices.obstacleBounds[boundsIndex] != null) {
                            boolean wasCollidedCenter = this.collidedCenter;
                            int savedLateral = this.lateralOffset;
                            boolean leftBlocked;
                            // collidedCenter probe: the same obstacle tested with the player moved
                            // to the centre of the lane with the next lower index. In lane 0 there
                            // is no such lane and the probe is false. lateralOffset is restored
                            // after the test.
                            leftCheck: {
                                switch (this.data[3]) {
                                    case 0:
                                        leftBlocked = false;
                                        break leftCheck;
                                    case 1:
                                        this.lateralOffset = laneX(0);
                                        break;
                                    case 2:
                                        this.lateralOffset = laneX(1);
                                        break;
                                    default:
                                        break;
                                }
                                leftBlocked = collidesWithSegment(hitBufferB, boundsIndex, objectX, objectHeight, false);
                                this.lateralOffset = savedLateral;
                                if (objectIndex != -1) {
                                    int objectType = OnlineServices.tracks[this.trackIndex].objects[objectIndex][0];
                                    if (leftBlocked) {
                                        boolean blocking;
                                        switch (objectType) {
                                            // For every probe only obstacle types 12 to 17 and 20
                                            // to 22 count as blocking; pickups and other types
                                            // never block a lane or height.
                                            case -4:
                                            case -3:
                                            case 2:
                                            case 3:
                                            case 4:
                                                blocking = false;
                                                break;
                                            case 12:
                                            case 13:
                                            case 14:
                                            case 15:
                                            case 16:
                                            case 17:
                                            case 20:
                                            case 21:
                                            case 22:
                                                blocking = true;
                                                break;
                                            default:
                                                blocking = false;
                                                break;
                                        }
                                        leftBlocked = blocking;
                                    } else {
                                        leftBlocked = false;
                                    }
                                }
                            }
                            this.collidedCenter = leftBlocked | wasCollidedCenter;
                            boolean wasCollidedLow = this.collidedLow;
                            int savedHeight = this.heightOffset;
                            // collidedLow probe: the player's height lowered by 100 for the test,
                            // then restored.
                            this.heightOffset -= 100;
                            boolean lowBlocked = collidesWithSegment(hitBufferB, boundsIndex, objectX, objectHeight, false);
                            this.heightOffset = savedHeight;
                            if (objectIndex != -1) {
                                int objectType = OnlineServices.tracks[this.trackIndex].objects[objectIndex][0];
                                if (lowBlocked) {
                                    boolean blocking;
                                    switch (objectType) {
                                        case -4:
                                        case -3:
                                        case 2:
                                        case 3:
                                        case 4:
                                            blocking = false;
                                            break;
                                        case 12:
                                        case 13:
                                        case 14:
                                        case 15:
                                        case 16:
                                        case 17:
                                        case 20:
                                        case 21:
                                        case 22:
                                            blocking = true;
                                            break;
                                        default:
                                            blocking = false;
                                            break;
                                    }
                                    lowBlocked = blocking;
                                } else {
                                    lowBlocked = false;
                                }
                            }
                            this.collidedLow = lowBlocked | wasCollidedLow;
                            boolean wasCollidedHigh = this.collidedHigh;
                            int savedHeight2 = this.heightOffset;
                            // collidedHigh probe: the player tested at ground height 0, whatever
                            // its real height.
                            this.heightOffset = 0;
                            boolean groundBlocked = collidesWithSegment(hitBufferB, boundsIndex, objectX, objectHeight, false);
                            this.heightOffset = savedHeight2;
                            if (objectIndex != -1) {
                                int objectType = OnlineServices.tracks[this.trackIndex].objects[objectIndex][0];
                                if (groundBlocked) {
                                    boolean blocking;
                                    switch (objectType) {
                                        case -4:
                                        case -3:
                                        case 2:
                                        case 3:
                                        case 4:
                                            blocking = false;
                                            break;
                                        case 12:
                                        case 13:
                                        case 14:
                                        case 15:
                                        case 16:
                                        case 17:
                                        case 20:
                                        case 21:
                                        case 22:
                                            blocking = true;
                                            break;
                                        default:
                                            blocking = false;
                                            break;
                                    }
                                    groundBlocked = blocking;
                                } else {
                                    groundBlocked = false;
                                }
                            }
                            this.collidedHigh = groundBlocked | wasCollidedHigh;
                            // The real hit test, at the current lane and height, written to
                            // hitBuffer.
                            boolean hit = collidesWithSegment(hitBuffer, boundsIndex, objectX, objectHeight, false);
                            boolean wasCollidedRight = this.collidedRight;
                            int savedLateral2 = this.lateralOffset;
                            boolean rightBlocked;
                            rightCheck: {
                                // collidedRight probe: the lane with the next higher index, false
                                // in lane 2.
                                switch (this.data[3]) {
                                    case 0:
                                        this.lateralOffset = laneX(1);
                                        break;
                                    case 1:
                                        this.lateralOffset = laneX(2);
                                        break;
                                    case 2:
                                        rightBlocked = false;
                                        break rightCheck;
                                    default:
                                        break;
                                }
                                rightBlocked = collidesWithSegment(hitBufferB, boundsIndex, objectX, objectHeight, false);
                                this.lateralOffset = savedLateral2;
                                if (objectIndex != -1) {
                                    int objectType = OnlineServices.tracks[this.trackIndex].objects[objectIndex][0];
                                    if (rightBlocked) {
                                        boolean blocking;
                                        switch (objectType) {
                                            case -4:
                                            case -3:
                                            case 2:
                                            case 3:
                                            case 4:
                                                blocking = false;
                                                break;
                                            case 12:
                                            case 13:
                                            case 14:
                                            case 15:
                                            case 16:
                                            case 17:
                                            case 20:
                                            case 21:
                                            case 22:
                                                blocking = true;
                                                break;
                                            default:
                                                blocking = false;
                                                break;
                                        }
                                        rightBlocked = blocking;
                                    } else {
                                        rightBlocked = false;
                                    }
                                }
                            }
                            this.collidedRight = rightBlocked | wasCollidedRight;
                            if (hit) {
                                hit = true;
                                int objectType = OnlineServices.tracks[this.trackIndex].objects[objectIndex][0];
                                // An untouched obstacle can still be avoided by state. Type 14
                                // hits only in idle (state 0); 15, 16 and 21 hit in every state
                                // except jumping; 17 hits only in idle or jumping, so a slide
                                // passes under it. All other types hit in every state.
                                if (OnlineServices.tracks[this.trackIndex].objects[objectIndex][7] == 0) {
                                    switch (objectType) {
                                        case 14:
                                            hit = this.state == 0;
                                            break;
                                        case 15:
                                        case 21:
                                            hit = this.state != 1;
                                            break;
                                        case 16:
                                            hit = this.state != 1;
                                            break;
                                        case 17:
                                            hit = this.state == 0 || this.state == 1;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            if (hit) {
                                GLLib.debugLog("cActor_Race.h:755:COLLISION INDEX! " + objectIndex);
                                // Hit effects apply only for ownerType 0 and only to objects still
                                // in state 0.
                                if (this.ownerType == 0) {
                                    int objectType = OnlineServices.tracks[this.trackIndex].objects[objectIndex][0];
                                    GLLib.debugLog("cActor_Race.h:760:COLLISION TYPE! " + objectType);
                                    int objectState = OnlineServices.tracks[this.trackIndex].objects[objectIndex][7];
                                    int objectValue = OnlineServices.tracks[this.trackIndex].objects[objectIndex][2];
                                    int objectBounds = OnlineServices.tracks[this.trackIndex].objects[objectIndex][1];
                                    int playerDistance = distanceTo(OnlineServices.player);
                                    boolean consumed = false;
                                    if (objectState == 0) {
                                        switch (objectType) {
                                            case -4:
                                            case -3:
                                            case 2:
                                                this.bonusPoints += objectValue;
                                                OnlineServices.collectCoin(0);
                                                // The collect call always runs, but the pickup is
                                                // marked consumed only when
                                                // distanceTo(OnlineServices.player) is 0 or from 1
                                                // to 5119, up to ten segments ahead of the player.
                                                // Otherwise it stays in state 0.
                                                if (playerDistance != 0 && (playerDistance <= 0 || playerDistance >= 5120)) {
                                                    break;
                                                }
                                                consumed = true;
                                                break;
                                            case 3:
                                                this.bonusPoints += objectValue;
                                                OnlineServices.rareCoinCount++;
                                                OnlineServices.collectCoin(1);
                                                if (playerDistance != 0 && (playerDistance <= 0 || playerDistance >= 5120)) {
                                                    break;
                                                }
                                                consumed = true;
                                                break;
                                            case 4:
                                                this.bonusPoints += objectValue;
                                                OnlineServices.collectCoin(2);
                                                if (playerDistance != 0 && (playerDistance <= 0 || playerDistance >= 5120)) {
                                                    break;
                                                }
                                                consumed = true;
                                                break;
                                            case 5:
                                                OnlineServices.collectMagnet();
                                                if (playerDistance != 0 && (playerDistance <= 0 || playerDistance >= 5120)) {
                                                    break;
                                                }
                                                consumed = true;
                                                break;
                                            case 6:
                                                OnlineServices.collectShield();
                                                if (playerDistance != 0 && (playerDistance <= 0 || playerDistance >= 5120)) {
                                                    break;
                                                }
                                                consumed = true;
                                                break;
                                            case 7:
                                                OnlineServices.collectSpeedBoost();
                                                if (playerDistance != 0 && (playerDistance <= 0 || playerDistance >= 5120)) {
                                                    break;
                                                }
                                                consumed = true;
                                                break;
                                            case 11:
                                                OnlineServices.collectMultiplier();
                                                if (playerDistance != 0 && (playerDistance <= 0 || playerDistance >= 5120)) {
                                                    break;
                                                }
                                                consumed = true;
                                                break;
                                            case 12:
                                                // In superMode obstacles are smashed. Otherwise they
                                                // crash the player unless invulnerableTimer is
                                                // running or collisions are disabled: type 16 leads
                                                // to drowning (state 4), the others to the dead
                                                // state 3. Obstacles are not marked consumed.
                                                if (OnlineServices.superMode) {
                                                    OnlineServices.smashObstacle();
                                                    break;
                                                }
                                                if (OnlineServices.invulnerableTimer == 0 && !OnlineServices.collisionsDisabled) {
                                                    // currentSegment is false for an obstacle found in
                                                    // the lookahead segment, and crash keeps the track
                                                    // offset in that case.
                                                    crash(3, currentSegment);
                                                }
                                                break;
                                            case 13:
                                                if (OnlineServices.superMode) {
                                                    OnlineServices.smashObstacle();
                                                    break;
                                                }
                                                if (OnlineServices.invulnerableTimer == 0 && !OnlineServices.collisionsDisabled) {
                                                    crash(3, currentSegment);
                                                }
                                                break;
                                            case 14:
                                                if (OnlineServices.superMode) {
                                                    OnlineServices.smashObstacle();
                                                    break;
                                                }
                                                if (OnlineServices.invulnerableTimer == 0 && !OnlineServices.collisionsDisabled) {
                                                    crash(3, currentSegment);
                                                }
                                                break;
                                            case 15:
                                                GLLib.debugLog("cActor_Race.h:1042:COLLISION OBSTACLE GROUND!");
                                                if (OnlineServices.superMode) {
                                                    OnlineServices.smashObstacle();
                                                    break;
                                                }
                                                if (OnlineServices.invulnerableTimer == 0 && !OnlineServices.collisionsDisabled) {
                                                    crash(3, currentSegment);
                                                }
                                                break;
                                            case 16:
                                                if (OnlineServices.superMode) {
                                                    OnlineServices.smashObstacle();
                                                    break;
                                                }
                                                if (OnlineServices.invulnerableTimer == 0 && !OnlineServices.collisionsDisabled) {
                                                    crash(4, currentSegment);
                                                }
                                                break;
                                            case 17:
                                                GLLib.debugLog("cActor_Race.h:1023:COLLISION OBSTACLE HIGH!");
                                                if (OnlineServices.superMode) {
                                                    OnlineServices.smashObstacle();
                                                    break;
                                                }
                                                if (OnlineServices.invulnerableTimer == 0 && !OnlineServices.collisionsDisabled) {
                                                    crash(3, currentSegment);
                                                }
                                                break;
                                            case 18:
                                                OnlineServices.collectSlowdown();
                                                if (playerDistance != 0 && (playerDistance <= 0 || playerDistance >= 5120)) {
                                                    break;
                                                }
                                                consumed = true;
                                                break;
                                            case 19:
                                                OnlineServices.collectLetter();
                                                if (playerDistance != 0 && (playerDistance <= 0 || playerDistance >= 5120)) {
                                                    break;
                                                }
                                                consumed = true;
                                                break;
                                            case 20:
                                            case 21:
                                            case 22:
                                                GLLib.debugLog("cActor_Race.h:1118:COLLISION DESTRUCTIBLE LOW!");
                                                // Destructibles are destroyed and shake the screen
                                                // even in superMode, and never crash the player.
                                                OnlineServices.destroyObject(checkedSegment, objectBounds);
                                                if (playerDistance == 0 || playerDistance > 0 && playerDistance < 5120) {
                                                    consumed = true;
                                                }
                                                OnlineServices.shakeScreen(800, 80);
                                                OnlineServices.vibrate(300);
                                                break;
                                            case 23:
                                                // Types 23 and 24 do nothing outside a bonus stage.
                                                if (OnlineServices.bonusStage) {
                                                    OnlineServices.collectBonusCoin();
                                                    consumed = true;
                                                }
                                                break;
                                            case 24:
                                                if (OnlineServices.bonusStage) {
                                                    consumed = true;
                                                }
                                                break;
                                            case 26:
                                                OnlineServices.collectMysteryBox();
                                                if (playerDistance != 0 && (playerDistance <= 0 || playerDistance >= 5120)) {
                                                    break;
                                                }
                                                consumed = true;
                                                break;
                                            case 27:
                                                OnlineServices.collectKey();
                                                if (playerDistance != 0 && (playerDistance <= 0 || playerDistance >= 5120)) {
                                                    break;
                                                }
                                                consumed = true;
                                                break;
                                            case 28:
                                                OnlineServices.collectCharm();
                                                if (playerDistance != 0 && (playerDistance <= 0 || playerDistance >= 5120)) {
                                                    break;
                                                }
                                                consumed = true;
                                                break;
                                            default:
                                                GLLib.debugLog("cActor_Race.h:1186:COLLISION OBJECT OF ITEM TYPE:" + objectType);
                                                break;
                                        }
                                    }
                                    if (consumed) {
                                        // State 2 makes later passes skip this object's hit
                                        // effects.
                                        OnlineServices.tracks[this.trackIndex].objects[objectIndex][7] = 2;
                                    }
                                }
                            } else if (checkedSegment == this.segmentIndex && OnlineServices.lastCheckedSegment != this.segmentIndex && this.ownerType == 0) {
                                int objectType = OnlineServices.tracks[this.trackIndex].objects[objectIndex][0];
                                if (OnlineServices.tracks[this.trackIndex].objects[objectIndex][7] == 0) {
                                    switch (objectType) {
                                        case 14:
                                            // Type 14 passed in a jump with collidedHigh set fires
                                            // event 4, or in a slide with collidedLow set fires
                                            // event 5. Type 17 slid under fires 5, and type 15
                                            // jumped over clears jumpPending.
                                            if (this.state == 1 && this.collidedHigh) {
                                                OnlineServices.triggerEvent(4);
                                                OnlineServices.recordEvent(4);
                                                break;
                                            }
                                            if (this.state == 2 && this.collidedLow) {
                                                OnlineServices.triggerEvent(5);
                                                OnlineServices.recordEvent(5);
                                            }
                                            break;
                                        case 15:
                                            if (this.state == 1 && this.collidedHigh && jumpPending) {
                                                jumpPending = false;
                                            }
                                            break;
                                        case 17:
                                            if (this.state == 2 && this.collidedLow) {
                                                OnlineServices.triggerEvent(5);
                                                OnlineServices.recordEvent(5);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // After a jump ends and sets it to 1, the count rises by one per pass and fires event
            // 4 on reaching 5, the fourth pass; a player in state 3 resets it without firing.
            if (nearMissCount > 0) {
                if (OnlineServices.player.state == 3) {
                    nearMissCount = 0;
                } else if (++nearMissCount >= 5) {
                    OnlineServices.triggerEvent(4);
                    OnlineServices.recordEvent(4);
                    nearMissCount = 0;
                }
            }
            OnlineServices.lastCheckedSegment = this.segmentIndex;
        }
        if (OnlineServices.superMode) {
            // In superMode the camera zoom is driven on every update.
            OnlineServices.updateCameraZoom(1000, OnlineServices.cameraDepthOffset, 100);
        }
    }

    /**
     * Paints every live particle with parentIndex -1 except types 13 and 14.
     */
    private static void drawEffects() {
        for (int index = 0; index < 100; index++) {
            if (effects[index].isAlive() && effects[index].parentIndex == -1 && effects[index].type != 13 && effects[index].type != 14) {
                effects[index].draw();
            }
        }
    }

    /**
     * Sends the draw event 6 to each actor of a list in list order, so later actors are painted
     * over earlier ones, unless bit 2 (value 4) of the list's flags is set. It reads nextInList
     * after each event, so a draw event must not release its actor.
     */
    static void notifyList(int listId) {
        int method = 4;
        int listId5 = listId;
        int loop1 = listFlags[listId5];
        if ((loop1 & method) == 0) {
            for (Actor actor = listHeads[listId5]; actor != null; actor = actor.nextInList) {
                int event1 = 6;
                actor.runState(event1);
            }
        }
    }

    /**
     * Configures the first dead slot of the pool as a type 2 particle at x, y with the given slot
     * value; when all 100 are alive nothing is spawned.
     */
    private static void spawnParticle(int x, int y, int slot) {
        int counter = 0;
        int size = 100;
        while (counter < size && effects[counter].isAlive()) {
            counter++;
        }
        if (counter < size) {
            effects[counter].configure(x, y, (byte) 2, slot, 0, null, -1);
        }
    }

    /**
     * Creates all 100 pool slots. Calling it again replaces every slot and drops all live
     * particles.
     */
    public static void initEffects() {
        effects = new ParticleEffect[100];
        for (int i = 0; i < effects.length; i++) {
            effects[i] = new ParticleEffect();
        }
    }

    /**
     * Counts live particles of type 2, the type spawnParticle creates.
     */
    private static int countActiveEffects() {
        int count = 0;
        for (int i = 0; i < 100; i++) {
            if (effects[i].isAlive() && effects[i].type == 2) {
                count++;
            }
        }
        return count;
    }

    /**
     * Adds particles at the screen centre on the horizon line with a slot value of speed / 100 +
     * 30, so speed 2000 gives 50. With the alternative palette it adds 3 per call while fewer than
     * 60 are alive, checked once before the three, so up to 62 can be alive. Otherwise it adds 1
     * per call below 20.
     */
    public static void spawnEffects() {
        if (ParticleEffect.isAltPalette()) {
            if (countActiveEffects() < 60) {
                int count = 0;
                int limit = 3;
                while (count < limit) {
                    spawnParticle(OnlineServices.screenWidth / 2, OnlineServices.horizonY, OnlineServices.player.speed / 100 + 30);
                    count++;
                }
                return;
            }
            return;
        }
        int currentEffects = countActiveEffects();
        int maxEffects = 20;
        if (currentEffects < maxEffects) {
            spawnParticle(OnlineServices.screenWidth / 2, OnlineServices.horizonY, OnlineServices.player.speed / 100 + 30);
        }
    }

    /**
     * Advances every live particle by effectDelta; dead slots are skipped and stay free for
     * spawnParticle.
     */
    public static void updateEffects(int effectDelta) {
        int effectIndex = 0;
        while (effectIndex < 100) {
            ParticleEffect effect = effects[effectIndex];
            if (effect.isAlive()) {
                effect.advance(effectDelta);
            }
            effectIndex++;
        }
    }

    /**
     * Moves each actor of list 2 toward targetX, targetY unless bit 0 of the list's flags is set.
     * Y moves by frameDt * moveRate / 1000 and stops on the target. X moves by the same share of
     * its gap that y moved of its gap, so both arrive together along a straight line. Example:
     * gaps of 300 in x and 100 in y, moveRate 1000 and frameDt 50 give a y step of 50 and an x
     * step of 150.
     */
    static void followTarget(int targetX, int targetY, int moveRate) {
        if ((listFlags[2] & 1) == 0) {
            Actor next;
            for (Actor actor = listHeads[2]; actor != null; actor = next) {
                next = actor.nextInList;
                // distanceY is taken before the y step, as target minus position, and is used
                // below to catch an overshoot.
                int distanceY;
                if (actor.posY < targetY) {
                    distanceY = targetY - actor.posY;
                    actor.posY += GLLib.frameDt * moveRate / 1000;
                } else if (actor.posY > targetY) {
                    distanceY = targetY - actor.posY;
                    actor.posY -= GLLib.frameDt * moveRate / 1000;
                } else {
                    distanceY = 0;
                }
                if (distanceY < 0 && actor.posY < targetY) {
                    actor.posY = targetY;
                } else if (distanceY > 0 && actor.posY > targetY) {
                    actor.posY = targetY;
                }
                if (distanceY < 0) {
                    distanceY = -distanceY;
                }
                // horizontal step is proportional to the vertical one
                if (actor.posX < targetX) {
                    int gapX = targetX - actor.posX;
                    int startX = actor.posX;
                    // When y is already aligned the divisor becomes gapX, so x moves at the plain
                    // y step rate.
                    actor.posX = gapX * (GLLib.frameDt * moveRate) / ((distanceY == 0 ? gapX : distanceY) * 1000) + startX;
                    if (actor.posX > targetX) {
                        actor.posX = targetX;
                    }
                } else if (actor.posX > targetX) {
                    int gapX = actor.posX - targetX;
                    actor.posX -= gapX * (GLLib.frameDt * moveRate) / ((distanceY == 0 ? gapX : distanceY) * 1000);
                    if (actor.posX < targetX) {
                        actor.posX = targetX;
                    }
                }
            }
        }
    }

    /**
     * Spawns a one-shot effect from sprite 51 at a screen position in list 1; it is released when
     * its animation ends.
     */
    public static Actor createPickup(int x, int y, int animIndex) {
        return createSimpleVisualActor(x, y, -9, 51, animIndex, 1, false, -1, true, 1, true, 0);
    }

    /**
     * Spawns a looping effect in list 1 that follows the player's screen position and is released
     * after lifetime ms.
     */
    public static Actor createBonus(int spriteIndex, int animIndex, int lifetime) {
        return createSimpleVisualActor(0, 0, -10, spriteIndex, animIndex, 1, true, lifetime, false, -1, true, 0);
    }

    /**
     * Empties all three lists; each release moves the head to its successor, which ends each inner
     * loop.
     */
    static void clearAll() {
        int listId5;
        for (listId5 = 0; listId5 < 3; listId5++) {
            while (listHeads[listId5] != null) {
                listHeads[listId5].release();
            }
        }
    }

    /**
     * Unlinks the actor from its list and relinks its neighbours, head or tail. Only the links are
     * cleared, and releasing it again has no effect.
     */
    final void release() {
        if (this.listIndex != -1) {
            if (this.prevInList != null) {
                this.prevInList.nextInList = this.nextInList;
            } else {
                listHeads[this.listIndex] = this.nextInList;
            }
            if (this.nextInList != null) {
                this.nextInList.prevInList = this.prevInList;
            } else {
                listTails[this.listIndex] = this.prevInList;
            }
            this.listIndex = -1;
            this.nextInList = null;
            this.prevInList = null;
        }
    }

    /**
     * Handles a hit on an obstacle: sound 4, screen shake, vibration and turbo off, then the
     * shield check, then a stop and a queued move to targetStateIndex, 3 for dead or 4 for
     * drowning.
     */
    private void crash(int targetStateIndex, boolean facingRight) {
        int currentState = 4;
        OnlineServices.playSound(currentState, false);
        OnlineServices.shakeScreen(1000, 80);
        OnlineServices.vibrate(300);
        if (OnlineServices.turboActive) {
            OnlineServices.setTurbo(false);
        }
        // Both flags are set before the count is cleared below, and a save from an earlier call
        // is kept, so exactly one of them is true.
        boolean shieldSpent = OnlineServices.shieldCount > 0;
        OnlineServices.shieldSaved = OnlineServices.shieldSaved || shieldSpent;
        OnlineServices.revivePending = !OnlineServices.shieldSaved;
        if (shieldSpent) {
            OnlineServices.shieldCount = 0;
            OnlineServices.triggerEvent(18);
            OnlineServices.recordEvent(18);
        }
        // facingRight is true for crashes in the player's current segment and at a fork; offset 0
        // puts the player at the start of its segment. Inside moveAlongTrack's forward loop this
        // also ends the loop.
        if (facingRight) {
            this.segmentOffset = 0;
        }
        setSpeed(0);
        setNextState(targetStateIndex);
    }

    /**
     * Revives the player after a crash or drowning. It clears shieldSaved, restarts speed at
     * tuning[0] through setSpeed, whose rise limit still applies, sets speedBoost for faster
     * acceleration and grants invulnerability for an eighth of invulnerableDuration. The player
     * returns to idle with a 1000 ms effect from sprite 54 following it, and the score, time and
     * coin texts are refreshed.
     */
    public final void die() {
        OnlineServices.playSound(1, false);
        OnlineServices.shieldSaved = false;
        OnlineServices.player.setSpeed(OnlineServices.tuning[0][0]);
        OnlineServices.player.speedBoost = true;
        OnlineServices.invulnerableTimer = OnlineServices.invulnerableDuration / 8;
        if (OnlineServices.bonusStage) {
            // A negative distance runs moveAlongTrack's backward loop, which for the player also
            // takes the camera curves back off, undoing the distance run in the bonus stage.
            moveAlongTrack(-OnlineServices.bonusDistance);
            OnlineServices.bonusDistance = 0;
        }
        // Outside a bonus stage, a revive left pending by crash is handed to consumeRevive once
        // and then cleared.
        if (OnlineServices.revivePending && !OnlineServices.bonusStage) {
            OnlineServices.revivePending = false;
            OnlineServices.consumeRevive();
        }
        OnlineServices.player.setNextState(0);
        createBonus(54, 0, 1000);
        OnlineServices.shadowAnim.setSequence(1, -1);
        OnlineServices.scoreText = new StringBuffer().append(OnlineServices.decodeValue(OnlineServices.score)).toString();
        // Elapsed time is shown in whole seconds.
        OnlineServices.timeText = new StringBuffer().append(OnlineServices.decodeValue(OnlineServices.elapsedTime) / 1000).toString();
        OnlineServices.coinsText = new StringBuffer().append(OnlineServices.decodeValue(OnlineServices.coins)).toString();
        new StringBuffer().append(OnlineServices.getTotalCoins());
        new StringBuffer().append(OnlineServices.multiplier);
        new StringBuffer().append(OnlineServices.bestScore);
        new StringBuffer().append(OnlineServices.missionLevel);
        // continueCount is incremented inside this append; removing the line would also remove the
        // increment.
        new StringBuffer().append(++OnlineServices.continueCount);
        OnlineServices.playTimeSeconds = OnlineServices.playTimeMs / 1000;
        new StringBuffer().append(OnlineServices.level + 1);
        OnlineServices.clearInput();
    }

    /**
     * Starts a lane change for OnlineServices.player only when no move is in progress, that is
     * when data[3] equals data[4]. right false moves to the next higher lane index and true to the
     * next lower; edge lanes ignore the direction that would leave the road. A change fires event
     * 11, plays sound 42 and, in idle, a side-step sequence: 16 or 15, or 2 or 1 in superMode.
     */
    private static void handleLaneChange(boolean right) {
        if (OnlineServices.player.data[3] == OnlineServices.player.data[4]) {
            switch (OnlineServices.player.data[3]) {
                case 0:
                    if (!right) {
                        OnlineServices.triggerEvent(11);
                        OnlineServices.recordEvent(11);
                        OnlineServices.player.data[4] = 1;
                        if (OnlineServices.player.state == 0) {
                            if (OnlineServices.superMode) {
                                OnlineServices.player.animator.setSequence(2, 1);
                            } else {
                                OnlineServices.player.animator.setSequence(16, 1);
                            }
                        }
                        OnlineServices.playSound(42, false);
                        break;
                    }
                    break;
                case 1:
                    if (right) {
                        OnlineServices.triggerEvent(11);
                        OnlineServices.recordEvent(11);
                        OnlineServices.player.data[4] = 0;
                        if (OnlineServices.player.state == 0) {
                            if (OnlineServices.superMode) {
                                OnlineServices.player.animator.setSequence(1, 1);
                            } else {
                                OnlineServices.player.animator.setSequence(15, 1);
                            }
                        }
                    } else {
                        OnlineServices.triggerEvent(11);
                        OnlineServices.recordEvent(11);
                        OnlineServices.player.data[4] = 2;
                        if (OnlineServices.player.state == 0) {
                            if (OnlineServices.superMode) {
                                OnlineServices.player.animator.setSequence(2, 1);
                            } else {
                                OnlineServices.player.animator.setSequence(16, 1);
                            }
                        }
                    }
                    OnlineServices.playSound(42, false);
                    break;
                case 2:
                    if (right) {
                        OnlineServices.triggerEvent(11);
                        OnlineServices.recordEvent(11);
                        OnlineServices.player.data[4] = 1;
                        if (OnlineServices.player.state == 0) {
                            if (OnlineServices.superMode) {
                                OnlineServices.player.animator.setSequence(1, 1);
                            } else {
                                OnlineServices.player.animator.setSequence(15, 1);
                            }
                        }
                        OnlineServices.playSound(42, false);
                        break;
                    }
                    break;
                default:
                    break;
            }
            // finalLaneX is recomputed from the target even when the lane did not change, which
            // leaves it at the current lane's centre.
            finalLaneX = laneX(OnlineServices.player.data[4]);
            GLLib.debugLog("cActor_Player_Update.h:106:m_iPositionForFinalLane = " + finalLaneX);
        }
    }

    /**
     * Accepts the new value only when it exceeds the current speed by no more than
     * scaleValue(100); otherwise speed is left unchanged. An accepted negative value is stored as
     * 0.
     */
    public final void setSpeed(int speed) {
        if (speed - this.speed <= OnlineServices.scaleValue(100)) {
            this.speed = speed;
            if (this.speed < 0) {
                this.speed = 0;
            }
        }
    }

    /**
     * Centres the actor and advances it one segment from offset 256. For the player this adds that
     * segment's camera curve and runs the fork check on the segment it enters; it then requests
     * speed 0.
     */
    private void resetTrack() {
        this.lateralOffset = 0;
        this.segmentOffset = 256;
        moveAlongTrack(512);
        setSpeed(0);
    }

    private boolean isOnGround() {
        return this.heightOffset == 0;
    }

    private static void clearScreen() {
        GLLib.setClip(0, 0, OnlineServices.screenWidth, OnlineServices.screenHeight);
    }

    /**
     * Moves the actor by deltaDistance track units, carrying the offset into 512-unit segments and
     * wrapping the segment index into loopCount in both directions. For the player each forward
     * crossing adds the curve of the segment left, and entering a fork segment (roadStatus 3)
     * while moving forward switches to a branch track. Any actor on a roadStatus 4 segment calls
     * onTrackFinish, on every call while it stays there.
     */
    private void moveAlongTrack(int deltaDistance) {
        GLLib.debugLog("cActor_Player_Update.h:508:yMove: " + deltaDistance);
        this.segmentOffset += deltaDistance;
        // Example: offset 400 plus 300 is 700, one crossing, leaving the next segment at offset
        // 188.
        while (this.segmentOffset >= 512) {
            if (this.ownerType == 0) {
                OnlineServices.cameraCurveX += OnlineServices.tracks[this.trackIndex].curveX[this.segmentIndex];
                OnlineServices.cameraCurveY += OnlineServices.tracks[this.trackIndex].curveY[this.segmentIndex];
            }
            this.segmentOffset -= 512;
            this.segmentIndex++;
            if (this.segmentIndex >= OnlineServices.mainTrackNbSegment) {
                this.loopCount++;
                this.segmentIndex = 0;
            }
            if (this.ownerType != 0) {
                continue;
            }
            // at a fork the player is moved onto the branch on its side
            if (diedAtTrackEnd || (deltaDistance > 0 && OnlineServices.tracks[this.trackIndex].roadStatus[this.segmentIndex] == 3)) {
                // variableA4 is a third of the road width. A branch switch shifts the lateral
                // offset, the camera and cameraX by two thirds toward the other side and clamps
                // them to one third. Example: roadHalfWidth 300 and lateralOffset 200 go to the
                // right branch at -200, in lane 0.
                int variableA4 = (OnlineServices.roadHalfWidth << 1) / 3;
                if ((this.lateralOffset == 0 && diedAtTrackEnd) || this.lateralOffset > 0) {
                    this.trackIndex = OnlineServices.rightBranchTrack;
                    OnlineServices.shiftCamera((variableA4 << 1) * -1);
                    this.lateralOffset -= variableA4 << 1;
                    if (this.lateralOffset < (-variableA4)) {
                        this.lateralOffset = -variableA4;
                    }
                    this.data[3] = 0;
                    this.data[4] = 0;
                    OnlineServices.cameraX -= variableA4 << 1;
                    if (OnlineServices.cameraX < (-variableA4)) {
                        OnlineServices.cameraX = -variableA4;
                    }
                    OnlineServices.triggerEvent(16);
                    OnlineServices.recordEvent(16);
                    diedAtTrackEnd = false;
                } else if (this.lateralOffset < 0) {
                    this.trackIndex = OnlineServices.leftBranchTrack;
                    OnlineServices.shiftCamera(variableA4 << 1);
                    this.lateralOffset += variableA4 << 1;
                    if (this.lateralOffset > variableA4) {
                        this.lateralOffset = variableA4;
                    }
                    this.data[3] = 2;
                    this.data[4] = 2;
                    OnlineServices.cameraX += variableA4 << 1;
                    if (OnlineServices.cameraX > variableA4) {
                        OnlineServices.cameraX = variableA4;
                    }
                    OnlineServices.triggerEvent(15);
                    OnlineServices.recordEvent(15);
                    diedAtTrackEnd = false;
                } else {
                    crash(3, true);
                    GLLib.debugLog("cActor_Player_Update.h:611:DIED AT TRACK END!");
                    diedAtTrackEnd = true;
                }
            }
        }
        if (OnlineServices.tracks[this.trackIndex].roadStatus[this.segmentIndex] == 4) {
            OnlineServices.onTrackFinish();
        }
        GLLib.debugLog("cActor_Player_Update.h:626:m_iCurrentTrack:" + this.trackIndex + "  _segOn:" + this.segmentIndex + "  s_mainTrackNbSegment:" + OnlineServices.mainTrackNbSegment + "  s_roadStatus.length:" + OnlineServices.tracks[this.trackIndex].roadStatus.length);
        // Backward moves go through this loop. It takes away the camera curve of each segment
        // moved back into.
        while (this.segmentOffset < 0) {
            // Example: offset 100 moved by -700 is -600, then -88 one segment back, then 424 two
            // segments back.
            this.segmentOffset += 512;
            this.segmentIndex--;
            if (this.segmentIndex < 0) {
                this.segmentIndex = OnlineServices.mainTrackNbSegment - 1;
                this.loopCount--;
            }
            if (this.ownerType == 0) {
                OnlineServices.cameraCurveX -= OnlineServices.tracks[this.trackIndex].curveX[this.segmentIndex];
                OnlineServices.cameraCurveY -= OnlineServices.tracks[this.trackIndex].curveY[this.segmentIndex];
            }
        }
    }

    /**
     * Spawns an animated effect from sprite 58 in list 2, the list followTarget moves; it is
     * released 1000 ms after creation.
     */
    public static Actor spawnAt(int x, int y, int palette, int animIndex) {
        return createVisualActor(x, y, -1, 58, palette, animIndex, true, 2, 0, 0, false, -1, 1000, false, false, -1, true, 0);
    }

    /**
     * Draws this actor's sprite at drawX, drawY with its overlays: the shared shadow, the sprite,
     * shield, power-up, HUD and message effects, then the particles. At the default depth 450, and
     * for characters other than 1, the animator draws as usual. Otherwise the current frame is
     * painted by hand and scaled by depth, with palette 1 in superMode.
     */
    private void drawAt(int drawX, int drawY) {
        clearScreen();
        if (this.state == 4) {
            GLLib.setClip(0, 0, OnlineServices.screenWidth, drawY);
        } else {
            GLLib.setClip(0, 0, OnlineServices.screenWidth, OnlineServices.screenHeight);
        }
        SoundPlayer soundPlayer = OnlineServices.shadowAnim;
        // The shadow always uses OnlineServices.player's ground point, not this actor's.
        int screenPosY = OnlineServices.player.screenBaseY;
        soundPlayer.drawX = drawX;
        soundPlayer.drawY = screenPosY;
        OnlineServices.shadowAnim.draw();
        SoundPlayer soundPlayer1 = OnlineServices.slideEffectAnim;
        soundPlayer1.drawX = drawX;
        soundPlayer1.drawY = drawY;
        int effectiveZ = OnlineServices.cameraDepth + OnlineServices.cameraDepthOffset;
        if (effectiveZ == 450 && OnlineServices.characterId != 1) {
            if (this.animator != null) {
                SoundPlayer soundPlayer2 = this.animator;
                soundPlayer2.drawX = drawX;
                soundPlayer2.drawY = drawY;
                this.animator.draw();
            }
        } else {
            Sprite sprite = this.animator.animation;
            int animIndex = this.animator.animIndex;
            int frameIndex = this.animator.frameIndex;
            int frameId = this.animator.getFrameId();
            int frameOffsetX = sprite.getFrameOffsetX(animIndex, frameIndex);
            int frameOffsetY = sprite.getFrameOffsetY(animIndex, frameIndex);
            int frameFlags = sprite.getFrameFlags(animIndex, frameIndex);
            // With bit 0 of the frame flags set the x offset is negated. Both offsets are scaled
            // along with the sprite, so the frame grows around drawX, drawY.
            int flippedOffsetX = (frameFlags & 1) != 0 ? -frameOffsetX : frameOffsetX;
            // Example: effectiveZ 300 gives a scale of about 150, and 600 about 75.
            int baseScale = OnlineServices.projectionScale * 1000 / 450;
            // scale in percent relative to the default camera depth
            int scale = OnlineServices.projectionScale * 1000 / (effectiveZ == 0 ? 1 : effectiveZ) * 100 / baseScale;
            if (OnlineServices.superMode) {
                sprite.setPalette(1);
            } else {
                sprite.setPalette(0);
            }
            // Transform 13 carries the scale percentage only while this frame is painted, and is
            // reset to 100 and turned off afterwards so later drawing is not scaled.
            if (scale != 100) {
                GLLib.enableTransform(13);
                GLLib.transformParams[13][1] = scale;
            }
            sprite.paintFrame(GLLib.graphics, frameId, flippedOffsetX * scale / 100 + drawX, frameOffsetY * scale / 100 + drawY, frameFlags);
            if (scale != 100) {
                GLLib.transformParams[13][1] = 100;
                GLLib.disableTransform(13);
            }
        }
        if (OnlineServices.shieldCount > 0) {
            SoundPlayer soundPlayer3 = OnlineServices.shieldAnim;
            // The shield is drawn a quarter of the screen height above the player's y.
            int shieldY = drawY - ScreenMetrics.screenHeight / 4;
            soundPlayer3.drawX = drawX;
            soundPlayer3.drawY = shieldY;
            OnlineServices.shieldAnim.draw();
        }
        if (OnlineServices.powerupTimer > 0) {
            SoundPlayer soundPlayer4 = OnlineServices.powerupAnim;
            soundPlayer4.drawX = drawX;
            soundPlayer4.drawY = drawY - 30;
            OnlineServices.powerupAnim.draw();
        }
        if (OnlineServices.hudEffect != null) {
            OnlineServices.hudEffect.paint(GLLib.graphics, OnlineServices.sprites[58], 0, 0);
        }
        if (OnlineServices.comboEffect != null) {
            OnlineServices.comboEffect.paint(GLLib.graphics, OnlineServices.sprites[52], 13, 0);
        }
        if (OnlineServices.scoreEffect != null) {
            OnlineServices.scoreEffect.paint(GLLib.graphics, OnlineServices.sprites[52], 13, 0);
        }
        if (OnlineServices.messageText != null) {
            OnlineServices.messageText.paintRegion(GLLib.graphics, OnlineServices.sprites[52], 14, 12, 0, 0, false, DisplayConfig.defaultAnchor);
        }
        GLLib.setClip(0, 0, OnlineServices.screenWidth, OnlineServices.screenHeight);
        drawEffects();
    }
}
