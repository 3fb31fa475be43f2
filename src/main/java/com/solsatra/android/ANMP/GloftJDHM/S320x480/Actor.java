/*
 * Runs every actor of a three-lane track game: the player, monsters and timed visual effects, each
 * a node in one of three doubly linked lists kept in static head and tail arrays, with a 100-slot
 * particle pool beside them. updateActorList applies a state change queued by setState, then fires
 * exit, enter and update events into dispatchEvent, and broadcastDraw fires draw events in list
 * order. The player's update reads input, steers towards the lane chosen by changeLane and calls
 * updatePhysics. updatePhysics advances speed, walks the track 512 units per segment through
 * moveAlongTrack, integrates the jump and scans the track cells for obstacles and pickups. Jump
 * and slide phases, the lane target and the near-miss counter are static and shared, and
 * initParticles must run before any particle method touches the pool.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

/**
 * Each instance carries its list links, track position, physics and animation. entityType picks
 * its state machine in dispatchEvent and listIndex picks which of the three lists holds it, so the
 * player and monsters share list 0 although their kinds differ.
 */
final class Actor {
    /**
     * Size of the particle pool. Every particle loop scans all slots up to it, and spawnParticles
     * keeps the live count of kind 2 particles at 60 or 20 at most before a spawn batch.
     */
    private static final int MAX_PARTICLES = 100;

    /**
     * Bit 0 of actorFlags[type] inhibits the update loop for that list.
     */
    private static final int FLAG_NO_UPDATE = 1;

    /**
     * Bit 2 of actorFlags[type] inhibits the draw loop for that list.
     */
    private static final int FLAG_NO_DRAW = 4;

    /**
     * Player actor.
     */
    private static final int KIND_PLAYER = 0;

    /**
     * Monster actor.
     */
    private static final int KIND_GENERIC = 1;

    /**
     * Visual/cosmetic actor.
     */
    private static final int KIND_VISUAL = 2;

    /**
     * Player state numbers handled by dispatchEvent. Other code uses the same numbers as raw
     * values: state == 3 in the near-miss reset, state == 4 in the draw clip, onDeath(3, ...) at a
     * fork, and setState(jumpStep) or setState(slideStep), where 0, 1 and 2 mean idle, jumping and
     * sliding.
     */
    private static final int PSTATE_IDLE = 0;
    private static final int PSTATE_JUMPING = 1;
    private static final int PSTATE_SLIDING = 2;
    private static final int PSTATE_DEAD = 3;
    private static final int PSTATE_DROWN = 4;
    private static final int PSTATE_FASTFALL = 5;
    /**
     * Monsters and visual actors each handle only state 0; any other state just logs in
     * dispatchEvent.
     */
    private static final int MSTATE_IDLE = 0;
    private static final int VSTATE_IDLE = 0;

    /**
     * Stays null until initParticles runs, and spawnParticle, updateParticles,
     * countActiveParticles and drawParticles all index it directly, so initParticles must come
     * first.
     */
    private static Particle[] particles; // particle pool (MAX_PARTICLES particles)
    /**
     * Each factory writes the new actor's fields through this field and returns it; the next
     * factory call overwrites it.
     */
    private static Actor lastCreated; // last actor created by a factory method
    /**
     * Three phases of a slide: moving down to slideTopY, holding there, then moving back to the
     * ground. The sliding state sets at most one at a time, and when all are false its next update
     * queues slideStep.
     */
    private static boolean slideStarting;
    private static boolean slideHolding;
    private static boolean slideEnding;
    /**
     * GLLib.currentTime when the hold phase began; the hold ends once tuning[19][0] ms have
     * passed. Jump input during a slide sets it to 0, so the check then passes as soon as the
     * current time exceeds that duration.
     */
    private static long slideStartTime;
    private static int laneTargetX; // X the player steers towards after a lane change
    private static int jumpStep; // state entered once the jump is over
    /**
     * Phases of a jump: rising, held at the peak, falling. The jumping state queues jumpStep once
     * all three are false, and fast fall enters with only jumpFalling set.
     */
    private static boolean jumpRising;
    private static boolean jumpPeak;
    private static boolean jumpFalling;
    private static int slideStep; // state entered once the slide is over
    /**
     * Set on entering a jump and cleared by the collision scan when a type 15 obstacle is passed
     * while jumping and blocked at ground height. On leaving the jump, a cleared flag starts the
     * near-miss count.
     */
    private static boolean skipGroundHit;
    private static Actor[] actorHeads = new Actor[3]; // head of each actor list
    private static Actor[] actorTails = new Actor[3]; // tail of each actor list
    private static int[] actorFlags = new int[3]; // per-list inhibit flags (bit 0=update, bit 2=draw)
    /**
     * Set when the player dies at a fork while centred at lateralX 0. While it is true, every
     * forward segment crossing runs the fork logic even away from a fork segment, and lateralX 0
     * then takes the right branch, after which it is cleared.
     */
    private static boolean trackEnded = false;
    /**
     * Screen Y where the downward slide motion stops, 30 above the bottom. It is computed once at
     * class load from ScreenConfig.screenHeight, so a later change of that value is not seen here.
     */
    private static int slideTopY = ScreenConfig.screenHeight - 30;
    /**
     * Near-miss counter shared by all actors: 0 is idle, and the jump exit sets it to 1 to start
     * the counting done in updatePhysics.
     */
    static int nearMissCount = 0;
    private static int[] laneHitsB = new int[10]; // collision result buffer for the front test
    private static int[] laneHitsA = new int[10]; // collision result buffer for the side/height tests

    private Actor nextActor; // next actor in the same list
    private Actor prevActor; // previous actor in the same list
    /**
     * Animated sprite of the actor. Every factory in this class creates one, and its sequence,
     * frame and anchor drive both rendering and the isFinished checks in the state machines.
     */
    SoundManager animation;
    boolean visible;
    /**
     * Sum of medals[..][2] for the coin pickups (types -4, -3, 2, 3 and 4) this actor hit while
     * they were fresh.
     */
    private int bonusScore;
    /**
     * Copied from the kind in allocActor; only 0 gets the track totals, fork handling and pickup
     * effects.
     */
    private int controlType; // 0 = player
    boolean active;
    /**
     * Track units per second: a frame moves dt * speed / 1000 units unless a fixed or tuned speed
     * mode applies. setSpeed keeps it at 0 or above.
     */
    int speed;
    /**
     * Milliseconds towards the next half-second speed step in updatePhysics. It keeps the
     * remainder past 500, so the steps do not drift.
     */
    private int speedTick;
    /**
     * Selects tuning[2][0] rather than tuning[1][0] as the half-second gain. resetRun sets it and
     * a new top speed clears it, so the stronger gain lasts until the player passes its earlier
     * top speed.
     */
    private boolean speedBoosted;
    /**
     * Distance moved in the latest physics frame, also published as Display2.lastFrameDistance for
     * monsters to follow.
     */
    private int frameDistance;
    private int currentMaxSpeed;
    /**
     * Eases towards Display2.roadTilt in updatePhysics and in turn bounds how far the road tilt
     * may lag behind it.
     */
    private int tiltAngle;
    int segment; // current segment index
    /**
     * Side offset from the road centre in track units. laneToX gives the lane centres, and
     * updatePhysics clamps it to roadHalfWidth + roadMargin on either side.
     */
    int lateralX;
    int segmentOffset; // offset within the current segment (0..511)
    /**
     * Height above the track. isOnGround tests for exactly 0, and the landing code snaps any
     * negative value back to 0.
     */
    private int jumpHeight;
    /**
     * Raised when the segment wraps past mainTrackSegmentCount and lowered on a backward wrap, so
     * distanceTo can compare actors across laps.
     */
    int lapCount;
    /**
     * Set after insertion by the factories, so it plays no part in where allocActor puts the
     * actor; monsters also use it as their starting segmentOffset.
     */
    private int depth;
    private int offsetX;
    private int offsetY;
    /**
     * Milliseconds a visual actor with a duration has lived. It starts at 1, and the actor is
     * removed once it passes data[4].
     */
    private int fallTimer;
    /**
     * Draw position of a visual actor: posX/posY plus the offsets, which are added twice when
     * data[8] is set.
     */
    private int drawX;
    private int drawY;
    private int sortKey;
    /**
     * Per-kind slots. Player: [0] sprite index, [1] current sequence, [3] current lane, [4] target
     * lane, [5] jump or slide step. Visual actors: [0] sprite index, [1] sequence, [2] follows the
     * player, [3] animated, [4] duration, [5] alternate sprite set, [7] remove when the animation
     * ends, [8] offsets added twice, [9] start delay, [11] palette.
     */
    int[] data;
    /**
     * Screen position written by projectSegment: X and the top Y including the jump height. Visual
     * actors that follow the player draw relative to these.
     */
    int projectedX;
    int projectedY;
    private int projectedBaseY; // projected screen Y without the jump height
    /**
     * Vertical speed scaled by 2^GameConfig.fontSize; updatePhysics rounds it back to whole units
     * before adding it to jumpHeight.
     */
    private int verticalSpeed;
    /**
     * True from jump start until jumpHeight drops below 0; gravity applies only while it is set.
     */
    private boolean airborne;
    int spawnDelay;
    /**
     * Kind that selects the state machine in dispatchEvent: 0 player, 1 monster, 2 visual.
     */
    private int entityType;
    /**
     * For the player, track units per millisecond of sideways steering, and the first step of the
     * slide descent.
     */
    private int baseSpeed;
    /**
     * For visual actors this is the drawing position. For the player, posY only follows the jump
     * and slide phases, while drawing uses projectedX and projectedY.
     */
    private int posX;
    private int posY;
    /**
     * Milliseconds spent on the ground while dead or drowning; reaching 2000 ends the death.
     */
    private int deadTicks = 0;
    /**
     * State before the last change. It is -1 until the first change, so that change fires no exit
     * event for the initial state.
     */
    private int prevState = -1;
    /**
     * Current state; the collision code reads it to let jumps and slides pass obstacles.
     */
    public int state = 0;
    /**
     * State applied at the next updateActorList; -1 when none is queued.
     */
    private int pendingState = -1;
    private boolean stateQueued = false;
    /**
     * Set by setState; updateActorList consumes it by swapping in pendingState.
     */
    private boolean stateChanged = false;
    /**
     * True for a new actor and after each state swap, so updateActorList fires one enter event
     * before the first update in a state, including the initial state 0.
     */
    private boolean firstTick = true;
    /**
     * Recomputed on every collision pass. Left and right say the neighbouring lane holds a solid
     * obstacle; above and ground say one would hit at jumpHeight - 100 or at ground level. Idle
     * refuses lane changes into a blocked side, and a slide keeps holding while something is
     * above.
     */
    private boolean blockedLeftFlag = false;
    private boolean blockedAboveFlag = false;
    private boolean blockedRightFlag = false;
    private boolean blockedGroundFlag = false;
    /**
     * Milliseconds during which updatePhysics skips gravity; set once at the jump peak from
     * tuning[18][0].
     */
    private int jumpHoldTicks = 0;
    /**
     * Lets the peak hold start only once per jump. It is set on jump and fast-fall entry and
     * cleared when the hold begins.
     */
    private boolean jumpStartLatch = false;
    /**
     * Index into Display2.tracks for the segment data; it changes to a branch track at a fork.
     */
    public int trackIndex = 0;
    /**
     * List this actor is linked into, or -1 when unlinked, which makes removeFromList a no-op.
     */
    private int listIndex = -1;

    /**
     * Puts a visual actor in list 2 with sprite 57 at depth -1. It is not removed when its
     * animation ends but after about 1000 ms, and easeFlyers moves the actors of this list.
     */
    public static Actor createVisualActor(int x, int y, int palette, int sequence) {
        return createActor(x, y, -1, 57, palette, sequence, true, 2, 0, 0, false, -1, 1000, false, false, -1, true, 0);
    }

    /**
     * Puts a visual actor in list 1 with sprite 50 that plays the sequence once and is removed
     * when it finishes. The jump and fast-fall landings create one at the player's projected
     * position.
     */
    public static Actor createTimedActor(int x, int y, int sequence) {
        return createSimpleActor(x, y, -9, 50, sequence, 1, false, -1, true, 1, true, 0);
    }

    /**
     * Puts a visual actor in list 1 at offset (0, 0) that follows the player, so it draws at the
     * player's projected position. It lives for duration ms whatever its animation does.
     */
    public static Actor createEffect(int gfx, int sequence, int duration) {
        return createSimpleActor(0, 0, -10, gfx, sequence, 1, true, duration, false, -1, true, 0);
    }

    /**
     * Spawn a particle in the first free slot of the pool.
     */
    private static void spawnParticle(int x, int y, int speed) {
        int i;
        for (i = 0; i < MAX_PARTICLES && particles[i].isAlive(); i++) {
        }
        // When every slot is alive the request is dropped; each new particle is of kind 2 and
        // takes the given speed.
        if (i < MAX_PARTICLES) {
            particles[i].spawn(x, y, (byte) 2, speed, 0, null, -1);
        }
    }

    /**
     * Draws the shadow, the player sprite (scaled by its depth), the
     * shield/aura effects, the HUD overlays and the particles.
     */
    private void drawActor(int x, int y) {
        clearScreen();
        // State 4 (drowning) clips drawing to the rows above y, so the part of the sprite drawn
        // below its anchor is hidden.
        if (state == 4) {
            GLLib.setClip(0, 0, Display2.screenWidth, y);
        } else {
            GLLib.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        }
        Display2.shadowAnim.anchorX = x;
        // The shadow sits at the player's projected ground point, which excludes the jump height,
        // so it stays on the track while the sprite rises.
        Display2.shadowAnim.anchorY = Display2.player.projectedBaseY;
        Display2.shadowAnim.render();

        Display2.slideAnim.anchorX = x;
        Display2.slideAnim.anchorY = y;
        // At the reference depth 450 the normal animation render is used, except for player
        // variant 1. Any other depth takes the manual, scaled path below.
        int cameraDepth = Display2.cameraDistance + Display2.cameraZoom;
        if (cameraDepth == 450 && Display2.playerVariant != 1) {
            if (animation != null) {
                animation.anchorX = x;
                animation.anchorY = y;
                animation.render();
            }
        } else {
            // The manual path draws the current frame from its first piece offset, mirrored when
            // flag bit 0 is set.
            Sprite sprite = animation.source;
            int seq = animation.sequence;
            int frame = animation.frame;
            int currentKartId = animation.getFrameId();
            int spriteOffX = sprite.getFramePieceX(seq, frame);
            int spriteOffY = sprite.getFramePieceY(seq, frame);
            int transFlags = sprite.getFramePieceFlags(seq, frame);
            // bit 0 of the frame flags mirrors the sprite horizontally
            int mirroredOffX = (transFlags & 1) != 0 ? -spriteOffX : spriteOffX;

            // Percent scale relative to depth 450, about 45000 / cameraDepth. Example:
            // projectionScale 300 gives base 666; cameraDepth 300 gives 300000 / 300 = 1000, times
            // 100 is 100000, and divided by 666 that is 150 percent. A depth of 0 is treated as 1
            // to avoid dividing by zero.
            int base = Display2.projectionScale * 1000 / 450;
            int resultReal = Display2.projectionScale * 1000 / (cameraDepth == 0 ? 1 : cameraDepth) * 100 / base;

            // Power mode passes 1 and normal play passes 0 to setCurrentFrame before drawing.
            if (Display2.powerMode) {
                sprite.setCurrentFrame(1);
            } else {
                sprite.setCurrentFrame(0);
            }

            // Effect 13 carries the scale percent only for this draw. It is reset to 100 and
            // disabled right after, so later draws are not scaled.
            if (resultReal != 100) {
                GLLib.enableEffect(13);
                GLLib.effectParams[13][1] = resultReal;
            }

            // Offsets are scaled with the sprite so it stays on its anchor: an offset of -20 at
            // 150 percent becomes -30.
            sprite.drawModules(GLLib.graphics, currentKartId, mirroredOffX * resultReal / 100 + x,
                    spriteOffY * resultReal / 100 + y, transFlags);

            if (resultReal != 100) {
                GLLib.effectParams[13][1] = 100;
                GLLib.disableEffect(13);
            }
        }

        // Shield and aura effects are drawn over the player, raised by a quarter of the player
        // height and by 30.
        if (Display2.shieldCount > 0) {
            Display2.shieldAnim.anchorX = x;
            Display2.shieldAnim.anchorY = y - Layout.playerHeight / 4;
            Display2.shieldAnim.render();
        }
        if (Display2.auraTime > 0) {
            Display2.auraAnim.anchorX = x;
            Display2.auraAnim.anchorY = y - 30;
            Display2.auraAnim.render();
        }
        // Each screen overlay draws only while its animation object exists.
        if (Display2.frontOverlayAnim != null) {
            Display2.frontOverlayAnim.drawSimple(GLLib.graphics, Display2.sprites[57], 0, 0);
        }
        if (Display2.pickupEffectAnim != null) {
            Display2.pickupEffectAnim.drawSimple(GLLib.graphics, Display2.sprites[51], 13, 0);
        }
        if (Display2.bonusEffectAnim != null) {
            Display2.bonusEffectAnim.drawSimple(GLLib.graphics, Display2.sprites[51], 13, 0);
        }
        if (Display2.labelEffectAnim != null) {
            Display2.labelEffectAnim.drawAll(GLLib.graphics, Display2.sprites[51], 14, 12, 0, 0, false, ScreenConfig.fpsCap);
        }
        // The full clip is restored before the particles, since the drowning clip may still be
        // set.
        GLLib.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        drawParticles();
    }

    /**
     * Null-safe walk helper: returns null for a null actor or at the end of a list.
     */
    static Actor getNext(Actor a) {
        return (a == null) ? null : a.nextActor;
    }

    /**
     * Tests whether the player's lane zone [lateralX-79 .. lateralX+79]
     * overlaps the given obstacle shape. The intermediate values are written
     * into out[0..9].
     */
    private final boolean checkCollision(int[] out, int shape, int offset, int objectDepth, boolean reservedFlag) {
        boolean hit = false;
        if (Display2.obstacleShapes[shape] != null) {
            // Shape rows hold [0] left edge, [1] right edge and [2] length; a null row never
            // collides.
            short length = Display2.obstacleShapes[shape][2];
            out[9] = Display2.obstacleShapes[shape][2];
            // obstacles with a length only collide while the jump height is within it
            if (length == 0 || jumpHeight <= length + objectDepth && jumpHeight + 200 >= objectDepth) {
                int seg = this.segment;
                // Bit 1 of the edge flags of the main bifurcation track at this segment moves the
                // road offset by bifurcationShift. It reads bifurcationTrackMain, not trackIndex.
                int bif = Display2.tracks[Display2.bifurcationTrackMain].segmentEdgeFlags[seg] >> 1 & 1;
                // Adding roadOffset moves the shape edges into the same coordinates as lateralX.
                int roadOffset = Display2.roadHalfWidth - bif * Display2.bifurcationShift;
                int left = Display2.obstacleShapes[shape][0] + offset + roadOffset;
                int right = roadOffset + (Display2.obstacleShapes[shape][1] + offset);
                short shapeLength = Display2.obstacleShapes[shape][2];
                out[6] = left;
                out[7] = right;
                out[8] = shapeLength;
                // The player occupies a zone 158 units wide, 79 on each side of lateralX.
                int laneLeft = lateralX - 79;
                int laneRight = lateralX + 79;
                // out[0] and out[1] are the overlaps from each side, and out[4] and out[5] are
                // lateral positions 3 units clear of the shape on either side. out[6..8] hold the
                // shape edges and length, and out[9] holds the length again.
                out[0] = right - laneLeft;
                out[1] = laneRight - left;
                out[4] = right + 79 + 3;
                out[5] = left - 79 - 3;
                // A hit needs an edge strictly inside the zone or the zone strictly inside the
                // shape; edges that only touch do not count. With lateralX 0 the zone is -79..79:
                // a shape at -50..50 hits by both edges, -200..200 hits by containment, and
                // 79..150 or exactly -79..79 misses.
                boolean inRight = right > laneLeft && right < laneRight;
                boolean inLeft = left > laneLeft && left < laneRight;
                boolean inRange = laneLeft > left && laneRight < right;
                out[2] = inRight ? 1 : 0;
                out[3] = inLeft ? 1 : 0;
                if (inRight || inLeft || inRange) {
                    hit = true;
                }
            }
        }
        return hit;
    }

    /**
     * For each actor, a queued state swaps in first, with an exit event for the old state unless
     * prevState is still -1. Then comes the enter event on the first tick in a state, then the
     * update event. A setState made during an update applies on the next call: setState(1) in
     * frame N gives exit 0, enter 1 and update 1 in frame N+1.
     */
    static void updateActorList(int actorType) {
        // FLAG_NO_UPDATE on a list freezes all its actors, including their pending state changes.
        if ((actorFlags[actorType] & FLAG_NO_UPDATE) == 0) {
            Actor next;
            // An actor created during the pass is visited only if it lands after the saved next
            // node.
            for (Actor a = actorHeads[actorType]; a != null; a = next) {
                // the next pointer is read first since the update may unlink the actor
                next = a.nextActor;
                if (a.stateChanged) {
                    if (a.prevState != -1) {
                        a.dispatchEvent(1); // state exit
                    }
                    a.stateChanged = false;
                    a.firstTick = true;
                    a.prevState = a.state;
                    a.state = a.pendingState;
                    a.pendingState = -1;
                    a.stateQueued = false;
                }
                if (a.firstTick) {
                    a.firstTick = false;
                    a.dispatchEvent(0); // state enter
                }
                a.dispatchEvent(4); // update
            }
        }
    }

    /**
     * Draw order is list order, so later actors in a list paint over earlier ones.
     */
    static void broadcastDraw(int actorType) {
        if ((actorFlags[actorType] & FLAG_NO_DRAW) == 0) {
            for (Actor a = actorHeads[actorType]; a != null; a = a.nextActor) {
                a.dispatchEvent(6); // draw
            }
        }
    }

    /**
     * Moves the player baseSpeed * i units per call towards laneTargetX, snaps onto it when the
     * step would reach or pass it, and then records the target lane as current. Example: baseSpeed
     * 2 and i 50 give 100 per call, so from 0 towards 133 the player goes to 100 and then snaps to
     * 133.
     */
    private static void steerPlayer(int i) {
        // Nothing happens while the current and target lanes match.
        if (Display2.player.data[3] != Display2.player.data[4]) {
            // A lower target lane index means moving towards negative X.
            boolean flag = Display2.player.data[4] < Display2.player.data[3];

            int j = (flag ? -Display2.player.baseSpeed * i : Display2.player.baseSpeed * i);

            if (flag) {
                if (Display2.player.lateralX + j > laneTargetX) {
                    Display2.player.lateralX += j;
                } else {
                    Display2.player.lateralX = laneTargetX;
                    Display2.player.data[3] = Display2.player.data[4];
                }
            } else {
                if (Display2.player.lateralX + j < laneTargetX) {
                    Display2.player.lateralX += j;
                } else {
                    Display2.player.lateralX = laneTargetX;
                    Display2.player.data[3] = Display2.player.data[4];
                }
            }
        }
    }

    /**
     * Centre of lane 0, 1 or 2 when the full road width is split into thirds. Example:
     * roadHalfWidth 300 gives w 200 and centres -200, 0 and 200. Integer division can leave a
     * centre a unit off.
     */
    private static int laneToX(int index) {
        int w = (Display2.roadHalfWidth << 1) / 3;
        return -Display2.roadHalfWidth + index * w + w / 2;
    }

    /**
     * Example with trackWidth 200: x -150 gives 2, x -350 gives 1 and x -500 gives 0. Any x above
     * -200, positive ones included, gives 2.
     */
    public static int getLane(int x) {
        int trackWidth = (Display2.roadHalfWidth << 1) / 3;

        GLLib.debugLog("cActor_Player_Update.h:165:GET LANE! pos: " + x + " - > " + (trackWidth * 3 / 2 + x) + ", width: " + trackWidth);

        int result;

        // Lanes are chosen by -x, so a more positive x gives a higher index. x is measured from
        // the right road edge, as checkCollision adds roadHalfWidth to it: the right lane is
        // within one lane width of it.
        if (-x < trackWidth) {
            GLLib.debugLog("cActor_Player_Update.h:169:GET LANE! RIGHT");
            result = 2;
        } else {
            // The early return gives the same result as falling through to the end.
            if (-x < (trackWidth << 1)) {
                GLLib.debugLog("cActor_Player_Update.h:172:GET LANE! MIDDLE");
                result = 1;
                return result;
            }
            GLLib.debugLog("cActor_Player_Update.h:175:GET LANE! LEFT");
            result = 0;
        }

        return result;
    }

    /**
     * Full physics step with movement and collisions. The living player states use it, while the
     * dead and drowning states call updatePhysics with collisions off.
     */
    private void advanceActor(int dtMs) {
        this.updatePhysics(dtMs, true, true);
    }

    /**
     * Moves the actor along the track by the given distance, crossing
     * segment boundaries and handling the track ends and bifurcations.
     */
    private void moveAlongTrack(int dtMs) {
        GLLib.debugLog("cActor_Player_Update.h:508:yMove: " + dtMs);

        // Negative distances are allowed; resetRun passes one to rewind, and the second loop
        // handles them.
        this.segmentOffset += dtMs;

        // Each segment is 512 units, and the loop crosses as many as needed: offset 500 plus 1100
        // gives 1600, which is three crossings with offset 64 left.
        while (this.segmentOffset >= 512) {
            if (controlType == 0) {
                // The player's track totals gain the length and Z of the segment being left,
                // before the index moves. The backward loop subtracts the segment being entered
                // after the index moves, so a step back undoes a step forward.
                Display2.trackTotalDeltaX += Display2.tracks[trackIndex].segmentLengths[segment];
                Display2.trackTotalDeltaY += Display2.tracks[trackIndex].segmentZ[segment];
            }
            this.segmentOffset -= 512;
            this.segment++;
            // Wrapping uses the main track's segment count even when trackIndex names a branch.
            if (this.segment >= Display2.mainTrackSegmentCount) {
                this.lapCount++;
                this.segment = 0;
            }

            if (controlType == 0) {
                // A fork is a kind 3 segment reached while moving forward, and a fork death sets
                // trackEnded, which reruns this block at the next crossing. The sign of lateralX
                // picks the side: positive goes right, negative goes left, and 0 dies unless
                // trackEnded is set.
                if (trackEnded || (dtMs > 0 && Display2.tracks[trackIndex].segmentKinds[segment] == 3)) {
                    int trackWidth = (Display2.roadHalfWidth << 1) / 3;
                    if ((this.lateralX == 0 && trackEnded) || this.lateralX > 0) {
                        // Taking the right branch shifts the road and the player two lane widths
                        // left and clamps at -trackWidth, which is lane 0's centre, so lane 0
                        // becomes both current and target. Example with width 200: lateralX 200
                        // becomes -200, while lateralX 50 would become -350 and clamps to -200.
                        this.trackIndex = Display2.rightBranchTrack;
                        Display2.shiftRoad(trackWidth * -2);
                        this.lateralX -= (trackWidth << 1);
                        if (this.lateralX < -trackWidth) {
                            this.lateralX = -trackWidth;
                        }
                        this.data[3] = 0;
                        this.data[4] = 0;
                        Display2.roadOffsetX -= (trackWidth << 1);
                        if (Display2.roadOffsetX < -trackWidth) {
                            Display2.roadOffsetX = -trackWidth;
                        }
                        Display2.notifyEvent(16);
                        Display2.recordEvent(16);
                        trackEnded = false;
                    } else if (this.lateralX < 0) {
                        // The mirror case moves two lane widths right and clamps at trackWidth,
                        // which is lane 2's centre.
                        this.trackIndex = Display2.leftBranchTrack;
                        Display2.shiftRoad(trackWidth << 1);
                        this.lateralX += (trackWidth << 1);
                        if (this.lateralX > trackWidth) {
                            this.lateralX = trackWidth;
                        }
                        this.data[3] = 2;
                        this.data[4] = 2;
                        Display2.roadOffsetX += (trackWidth << 1);
                        if (Display2.roadOffsetX > trackWidth) {
                            Display2.roadOffsetX = trackWidth;
                        }
                        Display2.notifyEvent(15);
                        Display2.recordEvent(15);
                        trackEnded = false;
                    } else {
                        // onDeath queues state 3 and zeroes the segment offset.
                        this.onDeath(3, true);
                        GLLib.debugLog("cActor_Player_Update.h:611:DIED AT TRACK END!");
                        trackEnded = true;
                    }
                }
            }
        }

        // Checked after the forward crossings on whatever segment the actor is on, for every actor
        // kind and on every call, a zero move included.
        if (Display2.tracks[this.trackIndex].segmentKinds[this.segment] == 4) {
            Display2.reachTrackEnd();
        }

        GLLib.debugLog("cActor_Player_Update.h:626:m_iCurrentTrack:" + this.trackIndex + "  _segOn:" + this.segment + "  s_mainTrackNbSegment:" + Display2.mainTrackSegmentCount + "  s_roadStatus.length:" + Display2.tracks[this.trackIndex].segmentKinds.length);

        // moving backward takes away what moving forward into the segment added
        while (this.segmentOffset < 0) {
            this.segmentOffset += 512;
            this.segment--;
            // The backward walk runs no fork logic.
            if (this.segment < 0) {
                this.segment = Display2.mainTrackSegmentCount - 1;
                this.lapCount--;
            }
            if (controlType == 0) {
                Display2.trackTotalDeltaX -= Display2.tracks[trackIndex].segmentLengths[segment];
                Display2.trackTotalDeltaY -= Display2.tracks[trackIndex].segmentZ[segment];
            }
        }
    }

    /**
     * Signed track distance from other to this, positive when this actor is ahead. The lap
     * difference times the segment count plus the segment difference is shifted by 9, since
     * segments are 512 units, and the offset difference is added. Example with 100 segments, the
     * same lap, segments 12 and 10 and offsets 100 and 300: 2 << 9 = 1024, plus 100 - 300, gives
     * 824.
     */
    private int distanceTo(Actor other) {
        int myLap = this.lapCount;
        int mySegment = this.segment;
        int myOffset = this.segmentOffset;
        int theirLap = other.lapCount;
        int theirSegment = other.segment;
        int theirOffset = other.segmentOffset;
        // Addition binds before the shift, so the shift scales the whole segment count.
        return ((myLap - theirLap) * Display2.mainTrackSegmentCount + (mySegment - theirSegment) << 9) + myOffset - theirOffset;
    }

    /**
     * Builds a kind 2 visual actor in list listType. It stores position, depth and the data slots
     * described on the data field, then creates the animation from gfx with the given sequence,
     * loop mode and palette.
     */
    private static Actor createActor(int x, int y, int depth, int gfx, int palette, int sequence, boolean reservedFlag,
            int listType, int reservedMode, int reservedValue, boolean followPlayer, int reservedIndex, int duration,
            boolean reservedToggle, boolean removeWhenDone, int loopMode, boolean doubleOffset, int delay) {
        GLLib.debugLog("cActor_VisualActor_Init.h:96:CreateVisualActor1 ");

        (lastCreated = allocActor(KIND_VISUAL, listType)).posX = x;
        lastCreated.posY = y;
        lastCreated.depth = depth;
        lastCreated.fallTimer = 1;
        // data[3] is always 1 here, so every actor from this factory gets an animation.
        lastCreated.data = new int[12];
        lastCreated.data[2] = followPlayer ? 1 : 0;
        lastCreated.data[1] = sequence;
        lastCreated.data[0] = gfx;
        lastCreated.data[3] = 1;
        lastCreated.data[4] = duration;
        lastCreated.data[5] = 0;
        lastCreated.data[6] = -1;
        lastCreated.data[7] = removeWhenDone ? 1 : 0;
        lastCreated.data[8] = doubleOffset ? 1 : 0;
        lastCreated.data[9] = delay;
        lastCreated.data[10] = 0;
        lastCreated.data[11] = palette;

        // data[3] marks an animated actor
        if (lastCreated.data[3] > 0) {
            lastCreated.animation = new SoundManager(Display2.sprites[gfx], lastCreated.posX, lastCreated.posY);
            lastCreated.animation.setSequence(sequence, loopMode);
            lastCreated.animation.pendingIndex = palette;
        }

        // Offsets start at 0, so the draw position equals the spawn position until the first
        // update rebuilds it.
        lastCreated.offsetX = 0;
        lastCreated.offsetY = 0;
        lastCreated.drawX = lastCreated.posX;
        lastCreated.drawY = lastCreated.posY;
        lastCreated.drawX += lastCreated.offsetX;
        lastCreated.drawY += lastCreated.offsetY;

        return lastCreated;
    }

    /**
     * Forwards to createActor with list 1, palette 0 and doubled offsets. From its own arguments
     * it passes position, depth, gfx, sequence, the follow flag, duration, the remove flag and the
     * loop mode.
     */
    private static Actor createSimpleActor(int x, int y, int depth, int gfx, int sequence, int reservedCount,
            boolean followPlayer, int duration, boolean removeWhenDone, int loopMode, boolean reservedFlag,
            int reservedValue) {
        return createActor(x, y, depth, gfx, 0, sequence, true, 1, 0, 0, followPlayer, -1, duration, false, removeWhenDone, loopMode, true, 0);
    }

    /**
     * Per-frame physics: speed, forward movement, jump gravity, tilt and,
     * when collide is set, the collision tests against the track objects.
     */
    private void updatePhysics(int dtMs, boolean collide, boolean move) {
        if (move) {
            int currentSegment = this.segment;
            // Above the speed cap tuning[3][0] and without a boost, speed decays by tuning[66][0]
            // * dt / tuning[67][0] each frame.
            if (this.speed > Display2.tuning[3][0] && Display2.speedBoostTime == 0) {
                this.speed -= Display2.tuning[66][0] * dtMs / Display2.tuning[67][0];
            }

            // Every 500 ms outside bonus sections, a speed below the cap gains half of
            // tuning[1][0], or half of tuning[2][0] when boosted, and is clipped at the cap.
            // Example: tuning[1][0] 200 adds 100 per half second.
            this.speedTick += dtMs;
            if (this.speedTick >= 500) {
                this.speedTick -= 500;
                if (this.speed < Display2.tuning[3][0] && !Display2.inBonusSection) {
                    if (this.speedBoosted) {
                        this.speed += Display2.tuning[2][0] / 2;
                    } else {
                        this.speed += Display2.tuning[1][0] / 2;
                    }

                    if (this.speed > Display2.tuning[3][0]) {
                        this.speed = Display2.tuning[3][0];
                    }
                }

                // A new top speed is recorded only on these half-second steps.
                if (this.speed > this.currentMaxSpeed) {
                    this.currentMaxSpeed = this.speed;
                    this.speedBoosted = false;
                }
            }

            // A boost adds tuning[64][0] once while pending and takes the same amount back when
            // its timer runs out, so the boost itself nets to zero. The timer counts down inside
            // the condition.
            if (Display2.speedBoostTime > 0) {
                if (Display2.speedBoostPending) {
                    this.speed += Display2.tuning[64][0];
                    Display2.speedBoostPending = false;
                }
                if (Display2.speedBoostTime > 0 && (Display2.speedBoostTime -= dtMs) <= 0) {
                    Display2.speedBoostTime = 0;
                    this.speed -= Display2.tuning[64][0];
                }
            }

            // A slowdown mirrors the boost with tuning[66][0], subtracted at the start and
            // returned at the end.
            if (Display2.slowDownTime > 0) {
                if (Display2.slowDownPending) {
                    this.speed -= Display2.tuning[66][0];
                    Display2.slowDownPending = false;
                }
                if (Display2.slowDownTime > 0 && (Display2.slowDownTime -= dtMs) <= 0) {
                    Display2.slowDownTime = 0;
                    this.speed += Display2.tuning[66][0];
                }
            }

            // A zero or negative frame time still moves as if 1 ms had passed.
            int minDeltaTime = (dtMs <= 0) ? 1 : dtMs;

            // Passes the unchanged speed through setSpeed, which raises a negative value to 0 when
            // its limit check passes.
            setSpeed(this.speed);

            // Distance per frame comes from the fixed speed, from tuning[106][0] in movement mode
            // 1, or from the actor's own speed. Example: speed 6000 over 33 ms gives 198 units.
            if (Display2.fixedSpeedMode) {
                this.frameDistance = minDeltaTime * Display2.fixedSpeed / 1000;
            } else if (Display2.movementMode == 1) {
                this.frameDistance = minDeltaTime * Display2.tuning[106][0] / 1000;
            } else {
                this.frameDistance = minDeltaTime * this.speed / 1000;
            }

            // A paused actor stays put, but the distance counters below still grow.
            if (!Display2.movementPaused) {
                this.moveAlongTrack(this.frameDistance);
            }

            Display2.lastFrameDistance = this.frameDistance;
            Display2.totalDistance += this.frameDistance;
            Display2.runDistance += this.frameDistance;
            // Distance is booked either to the run or to the bonus section; resetRun rewinds by
            // the bonus part.
            if (!Display2.inBonusSection) {
                Display2.distanceTravelled += this.frameDistance;
            } else {
                Display2.bonusSectionDistance += this.frameDistance;
            }
        }

        // With collisions on, gravity waits out the jumpHoldTicks; with them off, as in the death
        // states, gravity is halved.
        if (this.airborne) {
            if (collide) {
                if (this.jumpHoldTicks > 0) {
                    this.jumpHoldTicks -= dtMs;
                } else {
                    this.verticalSpeed -= Display2.tuning[32][0] * dtMs;
                }
            } else {
                this.verticalSpeed -= Display2.tuning[32][0] * dtMs / 2;
            }

            // Rounds the fixed-point speed to whole units and scales it by dt / 10. Example with
            // fontSize 8: speed 2560 gives (2560 + 128) >> 8 = 10, and 30 ms add 30 to the height.
            this.jumpHeight += ((this.verticalSpeed + (1 << GameConfig.fontSize - 1)) >> GameConfig.fontSize) * dtMs / 10;

            // landed
            if (this.jumpHeight < 0) {
                this.airborne = false;
                this.verticalSpeed = 0;
                this.jumpHeight = 0;
            }
        }

        // Keeps the actor within the road plus its margin on both sides.
        if (this.lateralX >= Display2.roadHalfWidth + Display2.roadMargin) {
            this.lateralX = Display2.roadHalfWidth + Display2.roadMargin;
        } else if (this.lateralX <= -(Display2.roadHalfWidth + Display2.roadMargin)) {
            this.lateralX = -(Display2.roadHalfWidth + Display2.roadMargin);
        }

        // The tilt moves towards the road tilt by dt * 5 / 180 per frame and never overshoots.
        // Integer division makes the step 0 for frames under 36 ms and 1 at 36 ms.
        int quantizedAngle = this.tiltAngle - Display2.roadTilt;
        if (quantizedAngle > 0) {
            this.tiltAngle -= dtMs * 5 / 180;
            if (this.tiltAngle < Display2.roadTilt) {
                this.tiltAngle = Display2.roadTilt;
            }
        } else if (quantizedAngle < 0) {
            this.tiltAngle += dtMs * 5 / 180;
            if (this.tiltAngle > Display2.roadTilt) {
                this.tiltAngle = Display2.roadTilt;
            }
        }

        // Uses the gap measured before easing: if the road lagged more than maxTiltDelta behind,
        // roadTilt is pulled to exactly that distance from the actor's new tilt.
        if (quantizedAngle > Display2.maxTiltDelta) {
            Display2.roadTilt = this.tiltAngle - Display2.maxTiltDelta;
        } else if (quantizedAngle < -Display2.maxTiltDelta) {
            Display2.roadTilt = this.tiltAngle + Display2.maxTiltDelta;
        }

        // Collisions run only for active actors with collide set. The four blocked flags are
        // cleared first, so they describe this frame only.
        if (collide && this.active) {
            blockedLeftFlag = false;
            blockedAboveFlag = false;
            blockedRightFlag = false;
            blockedGroundFlag = false;

            // near the end of a segment the next segment is tested too
            int pass = (this.segmentOffset + 50 > 512) ? 1 : 0;

            for (int i = 0; i <= pass; i++) {
                boolean firstPass = (i == 0);

                int curSegment = this.segment + i;
                // The look-ahead stops at the last segment rather than wrapping to 0.
                if (curSegment >= Display2.mainTrackSegmentCount) {
                    break;
                }

                // A segment's cells are cellsPerSegment consecutive entries; the index starts one
                // low because it is increased before use. Example: 8 cells per segment and segment
                // 3 scan cells 24 to 31.
                int idTob = Display2.cellsPerSegment * curSegment - 1;
                for (int id = 0; id < Display2.cellsPerSegment; id++) {
                    idTob++;
                    int idTorlut = Display2.tracks[this.trackIndex].cellData[idTob];
                    // The top 4 bits give the cell type and the low 16 bits index the medals
                    // table. The condition below holds exactly when idType is 1.
                    int idType = (idTorlut >> 28) & 0xf;

                    boolean skipped = Display2.skipSpecialObjects && idType == 12;

                    if (idType != 3 && !skipped && idType == 1) {
                        int idHeaderFeature = idTorlut & 0xffff;
                        // Medal rows used here: [0] object type, [1] shape index, [2] value, [5]
                        // lateral offset, [6] height base, and [7], which is 0 while fresh and 2
                        // once consumed.
                        int tobIndex = Display2.tracks[this.trackIndex].medals[idHeaderFeature][1];
                        int tobOffset = Display2.tracks[this.trackIndex].medals[idHeaderFeature][5];
                        int tobZ = Display2.tracks[this.trackIndex].medals[idHeaderFeature][6];

                        if (Display2.obstacleShapes[tobIndex] != null) {
                            // blocked in the lane on the left
                            boolean tempBlock = false;
                            int savedLateral = this.lateralX;
                            // The left check moves the player to the centre of the lane on its
                            // left (lane 1 to lane 0, lane 2 to lane 1), tests there and restores
                            // lateralX; lane 0 has no left neighbour. Only types 12 to 17 and 20
                            // to 22 count as blocking.
                            if (this.data[3] != 0) {
                                switch (this.data[3]) {
                                    case 1:
                                        this.lateralX = laneToX(0);
                                        break;
                                    case 2:
                                        this.lateralX = laneToX(1);
                                        break;
                                    default:
                                        break;
                                }
                                tempBlock = checkCollision(laneHitsA, tobIndex, tobOffset, tobZ, false);
                                this.lateralX = savedLateral;

                                if (idHeaderFeature != -1) {
                                    int nType = Display2.tracks[this.trackIndex].medals[idHeaderFeature][0];
                                    if (tempBlock) {
                                        switch (nType) {
                                            case 12:
                                            case 13:
                                            case 14:
                                            case 15:
                                            case 16:
                                            case 17:
                                            case 20:
                                            case 21:
                                            case 22:
                                                tempBlock = true;
                                                break;
                                            default:
                                                tempBlock = false;
                                                break;
                                        }
                                    }
                                }
                            }
                            this.blockedLeftFlag |= tempBlock;

                            // blocked above the player
                            {
                                int savedJumpHeightLocal = this.jumpHeight;
                                this.jumpHeight -= 100;
                                // Tests as if jumpHeight were 100 lower, then restores it.
                                boolean tempBlockAbove = checkCollision(laneHitsA, tobIndex, tobOffset, tobZ, false);
                                this.jumpHeight = savedJumpHeightLocal;

                                if (idHeaderFeature != -1) {
                                    int nType = Display2.tracks[this.trackIndex].medals[idHeaderFeature][0];
                                    if (tempBlockAbove) {
                                        switch (nType) {
                                            case 12:
                                            case 13:
                                            case 14:
                                            case 15:
                                            case 16:
                                            case 17:
                                            case 20:
                                            case 21:
                                            case 22:
                                                tempBlockAbove = true;
                                                break;
                                            default:
                                                tempBlockAbove = false;
                                                break;
                                        }
                                    }
                                }
                                this.blockedAboveFlag |= tempBlockAbove;
                            }

                            // blocked at ground height
                            {
                                int savedJumpHeightLocal = this.jumpHeight;
                                this.jumpHeight = 0;
                                // Tests at ground height, whatever the real jump height.
                                boolean tempBlockGround = checkCollision(laneHitsA, tobIndex, tobOffset, tobZ, false);
                                this.jumpHeight = savedJumpHeightLocal;

                                if (idHeaderFeature != -1) {
                                    int nType = Display2.tracks[this.trackIndex].medals[idHeaderFeature][0];
                                    if (tempBlockGround) {
                                        switch (nType) {
                                            case 12:
                                            case 13:
                                            case 14:
                                            case 15:
                                            case 16:
                                            case 17:
                                            case 20:
                                            case 21:
                                            case 22:
                                                tempBlockGround = true;
                                                break;
                                            default:
                                                tempBlockGround = false;
                                                break;
                                        }
                                    }
                                }
                                this.blockedGroundFlag |= tempBlockGround;
                            }

                            // The real test at the player's lane and height, written to its own
                            // buffer.
                            boolean frontHit = checkCollision(laneHitsB, tobIndex, tobOffset, tobZ, false);

                            // blocked in the lane on the right
                            {
                                boolean tempBlockRight = false;
                                // Right check: lane 0 tests lane 1, lane 1 tests lane 2, and lane
                                // 2 tests nothing. lateralX is restored from the value saved
                                // before the left check.
                                if (this.data[3] != 2) {
                                    switch (this.data[3]) {
                                        case 0:
                                            this.lateralX = laneToX(1);
                                            break;
                                        case 1:
                                            this.lateralX = laneToX(2);
                                            break;
                                        default:
                                            break;
                                    }
                                    tempBlockRight = checkCollision(laneHitsA, tobIndex, tobOffset, tobZ, false);
                                    this.lateralX = savedLateral;

                                    if (idHeaderFeature != -1) {
                                        int nType = Display2.tracks[this.trackIndex].medals[idHeaderFeature][0];
                                        if (tempBlockRight) {
                                            switch (nType) {
                                                case 12:
                                                case 13:
                                                case 14:
                                                case 15:
                                                case 16:
                                                case 17:
                                                case 20:
                                                case 21:
                                                case 22:
                                                    tempBlockRight = true;
                                                    break;
                                                default:
                                                    tempBlockRight = false;
                                                    break;
                                            }
                                        }
                                    }
                                }
                                this.blockedRightFlag |= tempBlockRight;
                            }

                            if (frontHit) {
                                frontHit = true;
                                int nType = Display2.tracks[this.trackIndex].medals[idHeaderFeature][0];

                                // some obstacles are passed by jumping or sliding
                                if (Display2.tracks[trackIndex].medals[idHeaderFeature][7] == 0) {
                                    switch (nType) {
                                        case 14:
                                            frontHit = this.state == 0;
                                            break;
                                        case 15:
                                        case 21:
                                            frontHit = this.state != 1;
                                            break;
                                        case 16:
                                            frontHit = this.state != 1;
                                            break;
                                        case 17:
                                            frontHit = this.state == 0 || this.state == 1;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }

                            if (frontHit) {
                                GLLib.debugLog("cActor_Race.h:755:COLLISION INDEX! " + idHeaderFeature);

                                // Only controlType 0 gets effects. nDist is this actor's distance
                                // to Display2.player, positive when this actor is ahead.
                                if (controlType == 0) {
                                    int nType = Display2.tracks[this.trackIndex].medals[idHeaderFeature][0];
                                    GLLib.debugLog("cActor_Race.h:760:COLLISION TYPE! " + nType);

                                    int aux = Display2.tracks[trackIndex].medals[idHeaderFeature][7];
                                    int auxTOB = Display2.tracks[trackIndex].medals[idHeaderFeature][2];
                                    int auxTobIndex = Display2.tracks[trackIndex].medals[idHeaderFeature][1];
                                    int nDist = this.distanceTo(Display2.player);
                                    boolean closeEnough = false;

                                    if (aux == 0) {
                                        switch (nType) {
                                            case -4:
                                            case -3:
                                            case 2:
                                                bonusScore += auxTOB;
                                                Display2.collectCoin(0);
                                                // closeEnough marks the object consumed; it needs
                                                // nDist from 0 up to 5119, which is under ten
                                                // segments.
                                                if (nDist == 0 || (nDist > 0 && nDist < 5120)) {
                                                    closeEnough = true;
                                                }
                                                break;

                                            case 3:
                                                bonusScore += auxTOB;
                                                Display2.bigCoinCount++;
                                                Display2.collectCoin(1);
                                                if (nDist == 0 || (nDist > 0 && nDist < 5120)) {
                                                    closeEnough = true;
                                                }
                                                break;

                                            case 4:
                                                bonusScore += auxTOB;
                                                Display2.collectCoin(2);
                                                if (nDist == 0 || (nDist > 0 && nDist < 5120)) {
                                                    closeEnough = true;
                                                }
                                                break;

                                            case 5:
                                                Display2.collectItemType5();
                                                if (nDist == 0 || (nDist > 0 && nDist < 5120)) {
                                                    closeEnough = true;
                                                }
                                                break;

                                            case 6:
                                                Display2.collectItemType6();
                                                if (nDist == 0 || (nDist > 0 && nDist < 5120)) {
                                                    closeEnough = true;
                                                }
                                                break;

                                            case 7:
                                                Display2.collectItemType7();
                                                if (nDist == 0 || (nDist > 0 && nDist < 5120)) {
                                                    closeEnough = true;
                                                }
                                                break;

                                            case 11:
                                                Display2.collectItemType11();
                                                if (nDist == 0 || (nDist > 0 && nDist < 5120)) {
                                                    closeEnough = true;
                                                }
                                                break;

                                            // Solid obstacles: power mode smashes them; otherwise
                                            // a hit kills unless a revive grace time is running or
                                            // obstacles are ignored. They are never marked
                                            // consumed here. firstPass zeroes the segment offset
                                            // only for hits in the current segment, not in the
                                            // look-ahead one.
                                            case 12:
                                            case 13:
                                            case 14:
                                                if (Display2.powerMode) {
                                                    Display2.smashObstacle();
                                                } else if (Display2.reviveGraceTime == 0 && !Display2.ignoreObstacles) {
                                                    this.onDeath(PSTATE_DEAD, firstPass);
                                                }
                                                break;

                                            case 15:
                                                GLLib.debugLog("cActor_Race.h:1042:COLLISION OBSTACLE GROUND!");
                                                if (Display2.powerMode) {
                                                    Display2.smashObstacle();
                                                } else if (Display2.reviveGraceTime == 0 && !Display2.ignoreObstacles) {
                                                    this.onDeath(PSTATE_DEAD, firstPass);
                                                }
                                                break;

                                            // Type 16 leads to the drowning state instead.
                                            case 16:
                                                if (Display2.powerMode) {
                                                    Display2.smashObstacle();
                                                } else if (Display2.reviveGraceTime == 0 && !Display2.ignoreObstacles) {
                                                    this.onDeath(PSTATE_DROWN, firstPass);
                                                }
                                                break;

                                            case 17:
                                                GLLib.debugLog("cActor_Race.h:1023:COLLISION OBSTACLE HIGH!");
                                                if (Display2.powerMode) {
                                                    Display2.smashObstacle();
                                                } else if (Display2.reviveGraceTime == 0 && !Display2.ignoreObstacles) {
                                                    this.onDeath(PSTATE_DEAD, firstPass);
                                                }
                                                break;

                                            case 18:
                                                Display2.collectItemType18();
                                                if (nDist == 0 || (nDist > 0 && nDist < 5120)) {
                                                    closeEnough = true;
                                                }
                                                break;

                                            case 19:
                                                Display2.collectItemType19();
                                                if (nDist == 0 || (nDist > 0 && nDist < 5120)) {
                                                    closeEnough = true;
                                                }
                                                break;

                                            // Destructible obstacles break at any height by
                                            // segment and shape index, shake and flash the screen,
                                            // and are consumed when close enough.
                                            case 20:
                                            case 21:
                                            case 22:
                                                GLLib.debugLog("cActor_Race.h:1118:COLLISION DESTRUCTIBLE LOW!");
                                                Display2.breakObstacle(curSegment, auxTobIndex);
                                                if (nDist == 0 || (nDist > 0 && nDist < 5120)) {
                                                    closeEnough = true;
                                                }
                                                Display2.shakeScreen(800, 80);
                                                Display2.flashScreen(300);
                                                break;

                                            // Types 23 and 24 count only in bonus sections, where
                                            // they are consumed at any distance.
                                            case 23:
                                                if (Display2.inBonusSection) {
                                                    Display2.collectItemType23();
                                                    closeEnough = true;
                                                }
                                                break;

                                            case 24:
                                                if (Display2.inBonusSection) {
                                                    closeEnough = true;
                                                }
                                                break;

                                            case 26:
                                                Display2.collectItemType26();
                                                if (nDist == 0 || (nDist > 0 && nDist < 5120)) {
                                                    closeEnough = true;
                                                }
                                                break;

                                            case 27:
                                                Display2.collectItemType27();
                                                if (nDist == 0 || (nDist > 0 && nDist < 5120)) {
                                                    closeEnough = true;
                                                }
                                                break;

                                            case 28:
                                                Display2.collectItemType28();
                                                if (nDist == 0 || (nDist > 0 && nDist < 5120)) {
                                                    closeEnough = true;
                                                }
                                                break;

                                            // Unknown types only log and stay fresh.
                                            default:
                                                GLLib.debugLog("cActor_Race.h:1186:COLLISION OBJECT OF ITEM TYPE:" + nType);
                                                break;
                                        }
                                    }

                                    // mark the object as consumed
                                    if (closeEnough) {
                                        Display2.tracks[trackIndex].medals[idHeaderFeature][7] = 2;
                                    }
                                }
                            } else if (curSegment == this.segment && Display2.lastCollisionSegment != this.segment && controlType == 0) {
                                // first frame on a new segment: obstacles dodged by jumping or sliding
                                int nType = Display2.tracks[this.trackIndex].medals[idHeaderFeature][0];
                                // Fresh objects dodged on the first frame in a segment. A type 14
                                // passed by jumping while ground-blocked fires event 4, and one
                                // passed by sliding while blocked above fires event 5; the early
                                // break keeps it to one event. A type 15 jumped over clears
                                // skipGroundHit, and a type 17 slid under fires event 5.
                                if (Display2.tracks[trackIndex].medals[idHeaderFeature][7] == 0) {
                                    switch (nType) {
                                        case 14:
                                            if (this.state == PSTATE_JUMPING && this.blockedGroundFlag) {
                                                Display2.notifyEvent(4);
                                                Display2.recordEvent(4);
                                                break;
                                            }
                                            if (this.state == PSTATE_SLIDING && this.blockedAboveFlag) {
                                                Display2.notifyEvent(5);
                                                Display2.recordEvent(5);
                                            }
                                            break;

                                        case 15:
                                            if (this.state == PSTATE_JUMPING && this.blockedGroundFlag && skipGroundHit) {
                                                skipGroundHit = false;
                                            }
                                            break;

                                        case 17:
                                            if (this.state == PSTATE_SLIDING && this.blockedAboveFlag) {
                                                Display2.notifyEvent(5);
                                                Display2.recordEvent(5);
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

            // Counting runs once per collision pass after nearMissCount is set to 1. It fires
            // event 4 on reaching 5, which is the fourth pass, and the count is dropped if the
            // player is in state 3.
            if (nearMissCount > 0) {
                if (Display2.player.state == 3) {
                    nearMissCount = 0;
                } else if (++nearMissCount >= 5) {
                    Display2.notifyEvent(4);
                    Display2.recordEvent(4);
                    nearMissCount = 0;
                }
            }

            // Remembering the segment makes the dodge checks above run once per segment.
            Display2.lastCollisionSegment = this.segment;
        }

        // Power mode calls easeZoom on every physics frame.
        if (Display2.powerMode) {
            Display2.easeZoom(1000, Display2.cameraZoom, 100);
        }
    }

    /**
     * Creates a monster in list 0 with sprite 56, then places it on the track: resetPosition
     * first, then segment 1 at offset depth, normalised by moveAlongTrack(0). Example: depth 1300
     * is 2 * 512 + 276, so the monster starts on segment 3 at offset 276.
     */
    public static Actor createMonster(int x, int depth) {
        GLLib.debugLog("cActor_Monster_Init.h:26:CreateMonster1 ");

        (lastCreated = allocActor(KIND_GENERIC, 0)).posX = x;
        lastCreated.posY = 0;
        lastCreated.depth = depth;
        // Steering speed comes from tuning[20][0], as for the player.
        lastCreated.baseSpeed = Display2.tuning[20][0];
        lastCreated.data = new int[3];
        lastCreated.data[1] = 0;
        lastCreated.data[0] = 56;
        lastCreated.data[2] = 1;
        lastCreated.animation = new SoundManager(Display2.sprites[56], lastCreated.posX, lastCreated.posY);
        lastCreated.animation.setSequence(0, -1);
        lastCreated.animation.pendingIndex = Display2.playerVariant;
        lastCreated.offsetX = 0;
        lastCreated.offsetY = 0;
        lastCreated.drawX = lastCreated.posX;
        lastCreated.drawY = lastCreated.posY;
        lastCreated.drawX += lastCreated.offsetX;
        lastCreated.drawY += lastCreated.offsetY;

        Actor monster = lastCreated;

        GLLib.debugLog("cActor_Monster_Init.h:107:InitMonster() - cGame.s_iBifurcationTrack_Main:" + Display2.bifurcationTrackMain);
        GLLib.debugLog("cActor_Monster_Init.h:108:InitMonster() - cGame.s_cTrack[cGame.s_iBifurcationTrack_Main]:" + Display2.tracks[Display2.bifurcationTrackMain]);
        GLLib.debugLog("cActor_Monster_Init.h:109:InitMonster() - cGame.s_cTrack[cGame.s_iBifurcationTrack_Main].s_trackTabFlags:" + Display2.tracks[Display2.bifurcationTrackMain].segmentEdgeFlags);
        GLLib.debugLog("cActor_Monster_Init.h:110:InitMonster() - cGame.s_cTrack[cGame.s_iBifurcationTrack_Main].s_trackTabFlags[0]:" + Display2.tracks[Display2.bifurcationTrackMain].segmentEdgeFlags[0]);

        int monsterStartOffset = monster.depth + 0;
        int startLateralX = monster.posX;
        // resetPosition advances one segment through moveAlongTrack, and its result is overwritten
        // by the segment and offset set just after.
        monster.resetPosition();
        monster.tiltAngle = 0;
        monster.lateralX = startLateralX;
        monster.lapCount = 0;
        monster.segment = 1;
        monster.segmentOffset = monsterStartOffset;
        // A zero move only normalises the offset and runs the kind 4 check; as a non-player the
        // monster skips forks and track totals.
        monster.moveAlongTrack(0);
        monster.tiltAngle = 0;
        int seg = monster.segment;
        monster.jumpHeight = 0;
        monster.verticalSpeed = 0;
        monster.setSpeed(0);
        monster.frameDistance = 0;
        monster.active = true;
        GLLib.random(0, 2);
        monster.airborne = false;
        // trackIndex is set after placement, so the placement read the track the actor already
        // had, which is 0 for a new actor.
        monster.trackIndex = 0;
        monster.setSpeed(0);
        monster.speedTick = 0;
        monster.speedBoosted = false;
        monster.bonusScore = 0;

        return lastCreated;
    }

    /**
     * Creates an actor and inserts it into the list of the given type,
     * sorted by depth.
     */
    private static Actor allocActor(int iActType, int archetype) {
        Actor p = new Actor();
        p.entityType = iActType;
        p.controlType = iActType;
        p.depth = 0;

        // listIndex is -1 on a new actor, so any archetype of 0 or more links it, and a negative
        // one leaves it unlinked.
        if (archetype >= 0 && p.listIndex != archetype) {
            p.listIndex = archetype;
            // The key is read while depth is still 0, since the factories set depth after this
            // call. The walk therefore passes only leading actors with negative depth, and the new
            // actor goes before the first one with depth 0 or more. Example: a list with depths
            // -10, -1, 0 gets it between -1 and 0.
            p.sortKey = p.depth;
            Actor previous = null;
            Actor current;
            for (current = actorHeads[archetype]; current != null
                    && (p.sortKey > current.depth || p.sortKey == Integer.MIN_VALUE); current = current.nextActor) {
                previous = current;
            }
            // Linking sets both neighbours, then the head when there is no predecessor and the
            // tail when there is no successor.
            p.prevActor = previous;
            p.nextActor = current;

            if (previous == null) {
                actorHeads[archetype] = p;
            } else {
                previous.nextActor = p;
            }

            if (current != null) {
                current.prevActor = p;
            } else {
                actorTails[archetype] = p;
            }
        }

        return p;
    }

    /**
     * Advances each live particle by dt; dead slots are skipped.
     */
    public static void updateParticles(int dt) {
        for (int particleIt = 0; particleIt < MAX_PARTICLES; particleIt++) {
            if (particles[particleIt].isAlive()) {
                particles[particleIt].advance(dt);
            }
        }
    }

    /**
     * Plays the crash feedback, ends any boost and spends a shield if there is one, then stops the
     * actor and queues deathKind. resetOffset zeroes the segment offset first. The state change
     * takes effect only at the next list update.
     */
    private void onDeath(int deathKind, boolean resetOffset) {
        boolean chargeRevive = true;
        Display2.playSound(4, false);
        Display2.shakeScreen(1000, 80);
        Display2.flashScreen(300);
        if (Display2.boostActive) {
            Display2.setBoostActive(false);
        }

        // a shield saves the run, also from a second hit before the state changes
        boolean shieldSpent = Display2.shieldCount > 0;
        Display2.savedByShield = Display2.savedByShield || shieldSpent;
        // A revive needs payment unless a shield saved this run; savedByShield stays set until
        // resetRun clears it.
        Display2.reviveNeedsPayment = Display2.savedByShield ? false : chargeRevive;

        if (shieldSpent) {
            Display2.shieldCount = 0;
            Display2.notifyEvent(18);
            Display2.recordEvent(18);
        }

        if (resetOffset) {
            this.segmentOffset = 0;
        }

        // Speed is zeroed before the state is queued, so the actor stops at once.
        this.setSpeed(0);
        this.setState(deathKind);
    }

    static void releaseAll() {
        for (int actorType = 0; actorType < 3; actorType++) {
            // removeFromList moves each head forward, so each loop ends when its list is empty.
            while (actorHeads[actorType] != null) {
                actorHeads[actorType].removeFromList();
            }
        }
    }

    /**
     * Creates the player in list 0 from the kart sprite with both lane slots at 1, then places it
     * on segment 1 at offset 256, with a start lateral position taken from the main bifurcation
     * track's flags. It also clears trackEnded and the pending input.
     */
    public static Actor createPlayer(int kartVisual) {
        GLLib.debugLog("cActor_Player_Init.h:41:CreatePlayer1 ");

        (lastCreated = allocActor(KIND_PLAYER, 0)).posX = 0;
        lastCreated.posY = 0;
        lastCreated.depth = 0;
        lastCreated.baseSpeed = Display2.tuning[20][0];
        lastCreated.data = new int[6];
        lastCreated.data[1] = 0;
        lastCreated.data[0] = kartVisual;
        lastCreated.data[2] = 1;
        lastCreated.data[3] = 1;
        lastCreated.data[4] = 1;
        lastCreated.data[5] = 10;
        lastCreated.animation = new SoundManager(Display2.sprites[kartVisual], lastCreated.posX, lastCreated.posY);
        lastCreated.animation.setSequence(0, -1);
        lastCreated.animation.pendingIndex = Display2.playerVariant;
        lastCreated.offsetX = 0;
        lastCreated.offsetY = 0;
        lastCreated.drawX = lastCreated.posX;
        lastCreated.drawY = lastCreated.posY;
        lastCreated.drawX += lastCreated.offsetX;
        lastCreated.drawY += lastCreated.offsetY;

        Actor s_player = lastCreated;
        trackEnded = false;

        // halfTrackW is half of laneCount, not a road width.
        int halfTrackW = Display2.laneCount >> 1;

        GLLib.debugLog("cActor_Player_Init.h:106:InitPlayer() - cGame.s_iBifurcationTrack_Main:" + Display2.bifurcationTrackMain);
        GLLib.debugLog("cActor_Player_Init.h:107:InitPlayer() - cGame.s_cTrack[cGame.s_iBifurcationTrack_Main]:" + Display2.tracks[Display2.bifurcationTrackMain]);
        GLLib.debugLog("cActor_Player_Init.h:108:InitPlayer() - cGame.s_cTrack[cGame.s_iBifurcationTrack_Main].s_trackTabFlags:" + Display2.tracks[Display2.bifurcationTrackMain].segmentEdgeFlags);
        GLLib.debugLog("cActor_Player_Init.h:109:InitPlayer() - cGame.s_cTrack[cGame.s_iBifurcationTrack_Main].s_trackTabFlags[0]:" + Display2.tracks[Display2.bifurcationTrackMain].segmentEdgeFlags[0]);

        // Bits 0 and 1 of the first segment's edge flags pick the start side. Example with
        // laneCount 3 (halfTrackW 1): both bits 0 give 1 - 0 - 1 = 0, so lateralX is 0; bit 0 set
        // gives 1, about roadHalfWidth / 2; bit 1 set gives -1, about -roadHalfWidth / 2. The lane
        // slots stay at 1 in every case.
        int trackOffset = Display2.tracks[Display2.bifurcationTrackMain].segmentEdgeFlags[0] & 1;
        int bifurcationOffset = Display2.tracks[Display2.bifurcationTrackMain].segmentEdgeFlags[0] >> 1 & 1;
        // start lane from the track start flags, in fixed point
        int nNewLateral = ((((halfTrackW - bifurcationOffset + -(halfTrackW - trackOffset)) << GameConfig.fontSize >> 1)
                * Display2.roadHalfWidth) + (1 << GameConfig.fontSize - 1)) >> GameConfig.fontSize;

        // resetPosition's forward step adds segment 0 to the track totals and can run fork logic,
        // since the player is controlType 0. The placement after it sets the segment and offset
        // directly.
        s_player.resetPosition();
        s_player.tiltAngle = 0;
        s_player.lateralX = nNewLateral;
        s_player.lapCount = 0;
        s_player.segment = 1;
        s_player.segmentOffset = 256;
        // A zero move leaves offset 256 as it is but still runs the kind 4 end check.
        s_player.moveAlongTrack(0);
        s_player.tiltAngle = 0;
        int segNew = s_player.segment;
        s_player.jumpHeight = 0;
        s_player.verticalSpeed = 0;
        s_player.setSpeed(0);
        s_player.frameDistance = 0;
        s_player.active = true;
        GLLib.random(0, 2);
        s_player.airborne = false;
        // trackIndex is reset after placement, so the run always starts on track 0.
        s_player.trackIndex = 0;
        s_player.setSpeed(0);
        s_player.speedTick = 0;
        s_player.speedBoosted = false;
        s_player.bonusScore = 0;

        // Clears input so a press made before creation does not act on the first update.
        Display2.clearInput();

        return lastCreated;
    }

    /**
     * Puts the actor at lateral 0, halfway into the next segment, by moving 512 units from offset
     * 256, then zeroes the speed through setSpeed.
     */
    private void resetPosition() {
        lateralX = 0;
        segmentOffset = 256;
        this.moveAlongTrack(512);
        int seg = this.segment;
        setSpeed(0);
    }

    /**
     * Exact test: the landing code snaps negative heights to 0, so any height above 0 counts as
     * airborne.
     */
    private boolean isOnGround() {
        return jumpHeight == 0;
    }

    /**
     * Only resets the clip to the full screen; nothing is painted.
     */
    private static void clearScreen() {
        GLLib.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
    }

    /**
     * Fills every slot with a new Particle; calling it again drops all live particles.
     */
    public static void initParticles() {
        particles = new Particle[MAX_PARTICLES];
        for (int i = 0; i < particles.length; i++) {
            particles[i] = new Particle();
        }
    }

    /**
     * Counts live particles of kind 2, the kind spawnParticle creates.
     */
    private static int countActiveParticles() {
        int count = 0;
        for (int i = 0; i < MAX_PARTICLES; i++) {
            if (particles[i].isAlive() && particles[i].kind == 2) {
                count++;
            }
        }
        return count;
    }

    private static void drawParticles() {
        for (int i = 0; i < MAX_PARTICLES; i++) {
            // Draws live particles with slot -1, except those of kinds 13 and 14.
            if (particles[i].isAlive() && particles[i].slot == -1
                    && particles[i].kind != 13
                    && particles[i].kind != 14) {
                particles[i].draw();
            }
        }
    }

    /**
     * Spawns at the horizon centre with speed player speed / 100 + 30, so 6000 gives 90. With the
     * alternate colour three spawn per call while fewer than 60 are live, otherwise one while
     * fewer than 20 are live. The count is read once, so 59 live particles can become 62.
     */
    public static void spawnParticles() {
        if (Particle.isAlternateColor()) {
            if (countActiveParticles() < 60) {
                for (int trail = 0; trail < 3; trail++) {
                    spawnParticle(Display2.screenWidth / 2, Display2.horizonY, Display2.player.speed / 100 + 30);
                }
            }
        } else {
            if (countActiveParticles() < 20) {
                spawnParticle(Display2.screenWidth / 2, Display2.horizonY, Display2.player.speed / 100 + 30);
            }
        }
    }

    /**
     * Moves the actors of list 2 towards the target point.
     */
    static void easeFlyers(int targetX, int targetY, int rate) {
        if ((actorFlags[2] & FLAG_NO_UPDATE) == 0) {
            Actor next;
            for (Actor rl = actorHeads[2]; rl != null; rl = next) {
                next = rl.nextActor;
                // vy holds the vertical gap before this step and, after the sign flip, its size;
                // it scales the horizontal step.
                int vy;
                if (rl.posY < targetY) {
                    vy = targetY - rl.posY;
                    // The vertical step is frameDt * rate / 1000, so 20 ms at rate 500 gives 10.
                    // It is clipped so the target is not passed.
                    rl.posY += GLLib.frameDt * rate / 1000;
                } else if (rl.posY > targetY) {
                    vy = targetY - rl.posY;
                    rl.posY -= GLLib.frameDt * rate / 1000;
                } else {
                    vy = 0;
                }

                if (vy < 0 && rl.posY < targetY) {
                    rl.posY = targetY;
                } else if (vy > 0 && rl.posY > targetY) {
                    rl.posY = targetY;
                }

                if (vy < 0) {
                    vy = -vy;
                }

                if (rl.posX < targetX) {
                    int vx = targetX - rl.posX;
                    int oldX = rl.posX;
                    // The horizontal step is scaled by vx/vy so both axes arrive together. When vy
                    // is 0 and X still differs, X moves by the vertical step instead.
                    rl.posX = vx * (GLLib.frameDt * rate) / ((vy == 0 ? vx : vy) * 1000) + oldX;
                    // Example: a gap of 100 vertically and 50 horizontally with a step of 10 moves
                    // X by 50 * 10000 / 100000 = 5, half the vertical step, so both axes close
                    // together.
                    if (rl.posX > targetX) {
                        rl.posX = targetX;
                    }
                } else if (rl.posX > targetX) {
                    int vx = rl.posX - targetX;
                    // Mirror of the case above for actors right of the target.
                    rl.posX -= vx * (GLLib.frameDt * rate) / ((vy == 0 ? vx : vy) * 1000);
                    if (rl.posX < targetX) {
                        rl.posX = targetX;
                    }
                }
            }
        }
    }

    /**
     * Head of list 0, which holds the player and monsters; null when that list is empty.
     */
    static Actor getFirstActor() {
        return actorHeads.length <= 0 ? null : actorHeads[0];
    }

    /**
     * Only sets a new target lane. Lane 0 can only go right and lane 2 only left, and the request
     * is ignored while a change is still under way. Idle players also get a side-step animation: 1
     * or 2 in power mode, 15 or 16 otherwise.
     */
    private static void changeLane(boolean toLeft) {
        if (Display2.player.data[3] == Display2.player.data[4]) {
            switch (Display2.player.data[3]) {
                case 0:
                    if (!toLeft) {
                        Display2.notifyEvent(11);
                        Display2.recordEvent(11);
                        Display2.player.data[4] = 1;
                        if (Display2.player.state == PSTATE_IDLE) {
                            if (Display2.powerMode) {
                                Display2.player.animation.setSequence(2, 1);
                            } else {
                                Display2.player.animation.setSequence(16, 1);
                            }
                        }
                        Display2.playSound(42, false);
                    }
                    break;
                case 1:
                    if (toLeft) {
                        Display2.notifyEvent(11);
                        Display2.recordEvent(11);
                        Display2.player.data[4] = 0;
                        if (Display2.player.state == PSTATE_IDLE) {
                            if (Display2.powerMode) {
                                Display2.player.animation.setSequence(1, 1);
                            } else {
                                Display2.player.animation.setSequence(15, 1);
                            }
                        }
                    } else {
                        Display2.notifyEvent(11);
                        Display2.recordEvent(11);
                        Display2.player.data[4] = 2;
                        if (Display2.player.state == PSTATE_IDLE) {
                            if (Display2.powerMode) {
                                Display2.player.animation.setSequence(2, 1);
                            } else {
                                Display2.player.animation.setSequence(16, 1);
                            }
                        }
                    }
                    // In the middle lane the sound plays for either direction, while the edge
                    // lanes play it only when they move.
                    Display2.playSound(42, false);
                    break;
                case 2:
                    if (toLeft) {
                        Display2.notifyEvent(11);
                        Display2.recordEvent(11);
                        Display2.player.data[4] = 1;
                        if (Display2.player.state == PSTATE_IDLE) {
                            if (Display2.powerMode) {
                                Display2.player.animation.setSequence(1, 1);
                            } else {
                                Display2.player.animation.setSequence(15, 1);
                            }
                        }
                        Display2.playSound(42, false);
                    }
                    break;
                default:
                    break;
            }
            // only the target lane is set here; steerPlayer moves towards it
            laneTargetX = laneToX(Display2.player.data[4]);
            GLLib.debugLog("cActor_Player_Update.h:106:m_iPositionForFinalLane = " + laneTargetX);
        }
    }

    /**
     * State machine dispatch. Events: 0 = state enter, 1 = state exit,
     * 3 = input, 4 = update, 6 = draw.
     */
    public final void dispatchEvent(int msg) {
        // Events are matched by kind first, then by state; each state tests msg itself, so an
        // unhandled event passes without effect.
        switch (entityType) {
            case KIND_PLAYER:
                switch (state) {
                    case PSTATE_IDLE:
                        // Entering idle resets the camera height and picks sequence 0, leaving the
                        // landing sequence 14 playing if it is the current one.
                        if (msg == 0) {
                            Display2.moveCamera(false, Text.cameraBaseHeight, Display2.cameraDuration);
                            boolean powered = Display2.powerMode;
                            Display2.player.data[1] = 0;
                            if (Display2.player.animation.sequence != 14) {
                                Display2.player.animation.setSequence(Display2.player.data[1], -1);
                            }
                        }

                        if (msg == 3) {
                            GLLib.debugLog("cActor_Player_State_Idle.h:39:calculate player input");
                        }

                        // Update order is input, steering, physics, then animation. Jump and slide
                        // are refused in power mode but their input is still cleared, while a lane
                        // change into a blocked side leaves the input uncleared.
                        if (msg == 4) {
                            Display2.pollInput();

                            switch (Display2.inputAction) {
                                case 1:
                                    if (!Display2.powerMode) {
                                        setState(PSTATE_JUMPING);
                                    }
                                    Display2.clearInput();
                                    break;
                                case 2:
                                    if (!blockedRightFlag) {
                                        changeLane(false);
                                        Display2.clearInput();
                                    }
                                    break;
                                case 3:
                                    if (!Display2.powerMode) {
                                        setState(PSTATE_SLIDING);
                                    }
                                    Display2.clearInput();
                                    break;
                                case 4:
                                    if (!blockedLeftFlag) {
                                        changeLane(true);
                                        Display2.clearInput();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            steerPlayer(GLLib.frameDt);
                            advanceActor(Display2.frameTime);

                            // A finished one-shot sequence returns to sequence 0.
                            if (animation.isFinished()) {
                                boolean powered = Display2.powerMode;
                                animation.setSequence(0, -1);
                            }

                            if (this.animation != null) {
                                int dtFrame;
                                // A boost plays the animation at 3/2 speed and a slowdown at 2/3;
                                // sequences other than 0 and 23 use the plain frame time.
                                if (Display2.speedBoostTime > 0) {
                                    dtFrame = GLLib.frameDt * 3 / 2;
                                } else if (Display2.slowDownTime > 0) {
                                    dtFrame = (GLLib.frameDt << 1) / 3;
                                } else if (this.animation.sequence != 0 && this.animation.sequence != 23) {
                                    dtFrame = GLLib.frameDt;
                                } else {
                                    // running animation speed follows the player speed
                                    int rate;
                                    // The run-loop rate goes linearly from tuning[75][0] percent
                                    // at speed tuning[0][0] to tuning[76][0] percent at
                                    // tuning[3][0]. Example: 100 to 150 percent over speeds 4000
                                    // to 8000 gives, at speed 6000, 100 + 2000 * 50 / 4000 = 125
                                    // percent.
                                    if (speed >= Display2.tuning[3][0]) {
                                        rate = Display2.tuning[76][0];
                                    } else if (speed <= Display2.tuning[0][0]) {
                                        rate = Display2.tuning[75][0];
                                    } else {
                                        rate = Display2.tuning[75][0] + (speed - Display2.tuning[0][0]) * (Display2.tuning[76][0] - Display2.tuning[75][0])
                                                / (Display2.tuning[3][0] - Display2.tuning[0][0]);
                                    }

                                    GLLib.debugLog("cActor_Player_State_Idle.h:177:Speed rate! " + rate + ", speed: " + speed + ", min: " + Display2.tuning[0][0] + ", max: " + Display2.tuning[3][0]);

                                    dtFrame = rate * GLLib.frameDt / 100;
                                }

                                GLLib.debugLog("cActor_Player_State_Idle.h:133:getPlayerFrameDT(): " + dtFrame);
                                // The boost and slowdown factors are applied again here, giving
                                // the same advance as dtFrame in those cases.
                                if (Display2.speedBoostTime > 0) {
                                    this.animation.advance(GLLib.frameDt * 3 / 2);
                                } else if (Display2.slowDownTime > 0) {
                                    this.animation.advance((GLLib.frameDt << 1) / 3);
                                } else {
                                    this.animation.advance(dtFrame);
                                }
                            }
                        }

                        if (msg == 6) {
                            drawActor(this.projectedX, this.projectedY);
                        }
                        break;

                    case PSTATE_JUMPING:
                        // Entering a jump gives the upward speed tuning[33][0] and starts the
                        // rising phase. jumpStep 0 means a return to idle unless jump is pressed
                        // again later.
                        if (msg == 0) {
                            Display2.moveCamera(false, Text.cameraBaseHeight + Display2.player.jumpHeight / 2, 2000);
                            if (!Display2.powerMode) {
                                Display2.player.data[1] = 8;
                            }
                            jumpStep = 0;
                            Display2.player.data[5] = 10;
                            Display2.player.animation.setSequence(Display2.player.data[1], 1);
                            jumpRising = true;
                            jumpFalling = false;
                            jumpPeak = false;
                            Display2.player.jumpStartLatch = true;

                            int jumpForce = Display2.tuning[33][0];
                            int frameStep = GLLib.frameDt;
                            this.verticalSpeed = jumpForce * 1;
                            this.airborne = true;

                            if (Display2.playerVariant != 1) {
                                Display2.playSound(6, false);
                            } else {
                                Display2.playSound(46, false);
                            }

                            // skipGroundHit is set on every jump, ready for the type 15 dodge
                            // check to clear it.
                            skipGroundHit = true;
                        }

                        if (msg == 3) {
                            GLLib.debugLog("cActor_Player_State_Jumping.h:64:calculate player input");
                        }

                        if (msg == 4) {
                            // Checked before input: once all phases are over, the state in
                            // jumpStep is queued, and this update still runs to the end.
                            if (!jumpRising && !jumpPeak && !jumpFalling) {
                                if (Display2.powerMode) {
                                    Display2.shakeScreen(400, 40);
                                }
                                setState(jumpStep);
                            }

                            Display2.pollInput();

                            switch (Display2.inputAction) {
                                case 1:
                                    // A second jump press counts only at the peak or in the fall,
                                    // and it queues another jump for the landing. Slide input
                                    // turns the jump into a fast fall.
                                    if (jumpPeak || jumpFalling) {
                                        jumpStep = 1;
                                    }
                                    break;
                                case 2:
                                    changeLane(false);
                                    break;
                                case 3:
                                    setState(PSTATE_FASTFALL);
                                    break;
                                case 4:
                                    changeLane(true);
                                    break;
                                default:
                                    break;
                            }

                            Display2.clearInput();
                            steerPlayer(GLLib.frameDt);

                            // The rising phase moves posY up by gravityStep * data[5], where
                            // data[5] shrinks by 2 * gravityStep / 10 but stays at least 1.
                            // Example with 50 ms: the step is 5, data[5] goes from 10 to 9, and
                            // posY drops by 45. The phase ends when verticalSpeed drops to 6000 or
                            // below.
                            if (jumpRising) {
                                int gravityStep = GLLib.frameDt / 10;
                                Display2.player.data[5] -= (gravityStep << 1) / 10;
                                Display2.player.data[5] = Math.max(Display2.player.data[5], 1);
                                int newY = Display2.player.posY - gravityStep * Display2.player.data[5];

                                if (Display2.player.verticalSpeed <= 6000) {
                                    jumpRising = false;
                                    jumpPeak = true;
                                    if (!Display2.powerMode) {
                                        Display2.player.animation.setSequence(10, 1);
                                    }
                                    // At the peak posY is set to 6500 and the step is reset to 10.
                                    Display2.player.posY = 6500;
                                    Display2.player.data[5] = 10;
                                } else {
                                    Display2.player.posY = newY;
                                    if (Display2.player.animation.isFinished() && !Display2.powerMode) {
                                        Display2.player.animation.setSequence(9, -1);
                                    }
                                }
                            } else if (jumpPeak) {
                                // hold the player at the top of the jump for a moment
                                if (Display2.player.jumpStartLatch && Display2.player.verticalSpeed <= 0) {
                                    // The latch makes the hold start once, the first time speed
                                    // reaches 0, freezing gravity for tuning[18][0] ms.
                                    Display2.player.jumpStartLatch = false;
                                    Display2.player.verticalSpeed = 0;
                                    Display2.player.jumpHoldTicks = Display2.tuning[18][0];
                                }
                                // The peak ends once speed drops to -100 after the hold.
                                if (Display2.player.verticalSpeed <= -100) {
                                    jumpPeak = false;
                                    jumpFalling = true;
                                    if (!Display2.powerMode) {
                                        Display2.player.animation.setSequence(12, 1);
                                    }
                                } else if (Display2.player.animation.isFinished() && !Display2.powerMode) {
                                    Display2.player.animation.setSequence(11, -1);
                                }
                            } else if (jumpFalling) {
                                // The falling phase mirrors the rise on posY. Landing is detected
                                // from jumpHeight, which updatePhysics sets, so it lags that step
                                // by one update.
                                int gravityStep = GLLib.frameDt / 10;
                                Display2.player.data[5] -= (gravityStep << 1) / 10;
                                Display2.player.data[5] = Math.max(Display2.player.data[5], 1);
                                int oldY = Display2.player.posY;
                                int newY = gravityStep * Display2.player.data[5] + oldY;

                                // Landing snaps posY to groundY, plays sequence 14 and a sound,
                                // and leaves a timed effect at the player's projected point.
                                if (Display2.player.isOnGround()) {
                                    jumpFalling = false;
                                    Display2.player.posY = Display2.groundY;
                                    Display2.player.data[5] = 10;
                                    if (!Display2.powerMode) {
                                        Display2.player.animation.setSequence(14, 1);
                                    }
                                    createTimedActor(Display2.player.projectedX, Display2.player.projectedY, 0);
                                    Display2.playSound(7, false);
                                } else {
                                    Display2.player.posY = newY;
                                    if (Display2.player.animation.isFinished() && !Display2.powerMode) {
                                        Display2.player.animation.setSequence(13, 1);
                                    }
                                }
                            }

                            // Physics runs after the phase logic, and the camera follows half the
                            // jump height.
                            advanceActor(Display2.frameTime);

                            if (animation != null) {
                                animation.advance(GLLib.frameDt);
                            }

                            Display2.moveCamera(false, Text.cameraBaseHeight + Display2.player.jumpHeight / 2, 2000);
                        }

                        if (msg == 6) {
                            drawActor(this.projectedX, this.projectedY);
                        }

                        // Leaving the jump restores the camera and starts the near-miss count if
                        // the type 15 dodge cleared skipGroundHit.
                        if (msg == 1) {
                            Display2.moveCamera(false, Text.cameraBaseHeight, 2000);
                            if (!skipGroundHit) {
                                nearMissCount = 1;
                            }
                        }
                        break;

                    case PSTATE_SLIDING:
                        // Entering a slide lowers the camera by 50, starts the downward phase with
                        // step baseSpeed and changes the shadow sequence. slideStep 0 means a
                        // return to idle.
                        if (msg == 0) {
                            Display2.moveCamera(false, Text.cameraBaseHeight - 50, 800);
                            Display2.player.data[1] = 5;
                            slideStep = 0;
                            Display2.player.data[5] = Display2.player.baseSpeed;
                            Display2.player.animation.setSequence(Display2.player.data[1], 1);
                            slideStarting = true;
                            slideHolding = false;
                            slideEnding = false;
                            Display2.playSound(8, false);
                            Display2.shadowAnim.setSequence(3, -1);
                        }

                        if (msg == 3) {
                            GLLib.debugLog("cActor_Player_State_Sliding.h:42:calculate player input");
                        }

                        if (msg == 4) {
                            // Once all phases are over, the state in slideStep is queued and the
                            // shadow sequence is restored.
                            if (!slideStarting && !slideHolding && !slideEnding) {
                                Display2.shadowAnim.setSequence(1, -1);
                                setState(slideStep);
                            }

                            Display2.pollInput();

                            switch (Display2.inputAction) {
                                case 1:
                                    // A jump press ends the hold early by clearing slideStartTime
                                    // and queues a jump; a slide press queues another slide.
                                    Display2.player.data[5] += 7;
                                    slideStep = 1;
                                    slideStartTime = 0L;
                                    break;
                                case 2:
                                    changeLane(false);
                                    break;
                                case 3:
                                    slideStep = 2;
                                    break;
                                case 4:
                                    changeLane(true);
                                    break;
                                default:
                                    break;
                            }

                            Display2.clearInput();
                            steerPlayer(GLLib.frameDt);

                            // The descent grows its step by 7 each frame until slideTopY. Example:
                            // from 400 with step 20 and top 450, posY goes to 420, then 447, then
                            // 481 would pass the top, so posY clamps to 450 and the hold starts.
                            if (slideStarting) {
                                int newY = Display2.player.posY + Display2.player.data[5];
                                if (newY >= slideTopY) {
                                    slideStarting = false;
                                    slideHolding = true;
                                    Display2.player.data[1] = 6;
                                    Display2.player.animation.setSequence(Display2.player.data[1], -1);
                                    Display2.player.posY = slideTopY;
                                    slideStartTime = GLLib.currentTime;
                                } else {
                                    if (Display2.player.animation.isFinished()) {
                                        Display2.player.data[1] = 6;
                                        Display2.player.animation.setSequence(Display2.player.data[1], -1);
                                    }
                                    Display2.player.posY = newY;
                                    Display2.player.data[5] += 7;
                                }
                            }

                            // the slide ends after its duration unless something is still above the player
                            if (slideHolding && slideStartTime + Display2.tuning[19][0] < GLLib.currentTime && !Display2.player.blockedAboveFlag) {
                                slideHolding = false;
                                slideEnding = true;
                                Display2.player.data[1] = 7;
                                Display2.player.animation.setSequence(Display2.player.data[1], 1);
                            }

                            // The ascent moves posY up by a step that shrinks by 7 each frame and
                            // ends when the next value would reach groundY; posY keeps its last
                            // value above it.
                            if (slideEnding) {
                                int newY = Display2.player.posY - Display2.player.data[5];
                                if (newY <= Display2.groundY) {
                                    slideEnding = false;
                                } else {
                                    Display2.player.posY = newY;
                                    Display2.player.data[5] -= 7;
                                }
                            }

                            advanceActor(Display2.frameTime);

                            if (animation != null) {
                                animation.advance(GLLib.frameDt);
                            }
                        }

                        if (msg == 6) {
                            // slideAnim renders before the player, so the player covers it; its
                            // anchor is the one drawActor set during the previous draw.
                            Display2.slideAnim.render();
                            drawActor(this.projectedX, this.projectedY);
                        }

                        if (msg == 1) {
                            Display2.moveCamera(false, Text.cameraBaseHeight, 800);
                        }
                        break;

                    case PSTATE_DEAD:
                        // Entering death stops the player, cancels upward speed and picks a ground
                        // or air sequence; the shadow sequence changes too.
                        if (msg == 0) {
                            Display2.player.setSpeed(0);
                            deadTicks = 0;
                            if (verticalSpeed > 0) {
                                verticalSpeed = 0;
                            }

                            if (Display2.player.isOnGround()) {
                                Display2.player.data[1] = 3;
                                Display2.player.animation.setSequence(Display2.player.data[1], 1);
                            } else {
                                // died in the air
                                Display2.player.data[1] = 18;
                                Display2.player.animation.setSequence(Display2.player.data[1], 1);
                            }
                            Display2.shadowAnim.setSequence(0, -1);

                            if (Display2.player.speed != 0) {
                                createSimpleActor(0, 0, -10, 50, 3, 1, false, -1, true, 1, true, 0);
                            }
                        }

                        if (msg == 3) {
                            GLLib.debugLog("cActor_Player_State_Dead.h:40:calculate player input");
                        }

                        if (msg == 4) {
                            // No movement and no collisions here, so the body falls in place under
                            // half gravity.
                            updatePhysics(Display2.frameTime, false, false);

                            // On the ground a finished one-shot sequence becomes 22. After 2000 ms
                            // on the ground the run ends with game over, unless a shield saved it
                            // or a bonus section is running, in which case resetRun continues it.
                            if (Display2.player.isOnGround()) {
                                if (Display2.player.animation.isFinished() && Display2.player.animation.sequence != 3
                                        && Display2.player.animation.sequence != 22) {
                                    Display2.player.animation.setSequence(22, 1);
                                }

                                deadTicks += GLLib.frameDt;

                                if (deadTicks >= 2000) {
                                    if (!Display2.savedByShield && !Display2.inBonusSection) {
                                        Display2.showGameOver();
                                    } else {
                                        Display2.player.animation.setSequence(7, 1);
                                        resetRun();
                                    }
                                }
                            } else if (Display2.player.animation.isFinished()) {
                                // In the air, sequence 18 chains to 20 and any other sequence
                                // chains to 21.
                                if (Display2.player.animation.sequence == 18) {
                                    Display2.player.animation.setSequence(20, 1);
                                } else {
                                    Display2.player.animation.setSequence(21, 1);
                                }
                            }

                            if (animation != null) {
                                animation.advance(GLLib.frameDt);
                            }
                        }

                        if (msg == 6) {
                            drawActor(this.projectedX, this.projectedY);
                        }
                        break;

                    case PSTATE_DROWN:
                        // Drowning cancels upward speed, plays sequence 41 and sets the shadow
                        // sequence to -1.
                        if (msg == 0) {
                            deadTicks = 0;
                            if (verticalSpeed > 0) {
                                verticalSpeed = 0;
                            }
                            Display2.player.data[1] = 41;
                            Display2.player.animation.setSequence(Display2.player.data[1], 1);
                            Display2.shadowAnim.setSequence(-1, -1);
                        }

                        if (msg == 3) {
                            GLLib.debugLog("cActor_Player_State_Drown.h:35:calculate player input");
                        }

                        if (msg == 4) {
                            // Speed drops by 2 per millisecond of frame, and movement continues
                            // without collisions.
                            setSpeed(speed - GLLib.frameDt * 2);
                            updatePhysics(Display2.frameTime, false, true);

                            // After 2000 ms on the ground, the same game-over or continue choice
                            // as in death is made.
                            if (Display2.player.isOnGround()) {
                                deadTicks += GLLib.frameDt;

                                if (deadTicks >= 2000) {
                                    if (!Display2.savedByShield && !Display2.inBonusSection) {
                                        Display2.showGameOver();
                                    } else {
                                        resetRun();
                                    }
                                }
                            }

                            if (animation != null) {
                                animation.advance(GLLib.frameDt);
                            }
                        }

                        if (msg == 6) {
                            drawActor(this.projectedX, this.projectedY);
                        }
                        break;

                    case PSTATE_FASTFALL:
                        if (msg == 0) {
                            // Fast fall starts with a downward speed of 20 units in fixed point
                            // and goes straight into the falling phase.
                            verticalSpeed = -20 << GameConfig.fontSize;
                            Display2.moveCamera(false, Text.cameraBaseHeight + Display2.player.jumpHeight / 2, 2000);
                            Display2.player.animation.setSequence(13, -1);
                            jumpRising = false;
                            jumpFalling = true;
                            jumpPeak = false;
                            Display2.player.jumpStartLatch = true;
                        }

                        if (msg == 3) {
                            GLLib.debugLog("cActor_Player_State_FastFall.h:28:calculate player input");
                        }

                        if (msg == 4) {
                            // Input is polled and thrown away, so no lane change or jump happens
                            // during a fast fall.
                            Display2.pollInput();
                            Display2.clearInput();
                            steerPlayer(GLLib.frameDt);

                            // Landing from here queues a slide after the usual landing effects.
                            if (Display2.player.isOnGround()) {
                                GLLib.debugLog("cActor_Player_State_FastFall.h:82:Player is on ground");
                                jumpFalling = false;
                                Display2.player.posY = Display2.groundY;
                                Display2.player.data[5] = 10;
                                if (!Display2.powerMode) {
                                    Display2.player.animation.setSequence(14, 1);
                                }
                                createTimedActor(Display2.player.projectedX, Display2.player.projectedY, 0);
                                Display2.playSound(7, false);
                                if (Display2.powerMode) {
                                    Display2.shakeScreen(400, 40);
                                }
                                // landing from a fast fall goes straight into a slide
                                setState(PSTATE_SLIDING);
                            }

                            advanceActor(Display2.frameTime);

                            if (animation != null) {
                                animation.advance(GLLib.frameDt);
                            }

                            Display2.moveCamera(false, Text.cameraBaseHeight + Display2.player.jumpHeight / 2, 2000);
                        }

                        if (msg == 6) {
                            drawActor(this.projectedX, this.projectedY);
                        }

                        if (msg == 1) {
                            Display2.moveCamera(false, Text.cameraBaseHeight, 2000);
                        }
                        break;

                    default:
                        GLLib.debugLog("cActor_Player_StateMachine.h:17:State [" + state + "] is undefined.");
                        GLLib.debugLog("cActor_Player_StateMachine.h:18:Please make sure to register any state");
                        break;
                }
                break;

            case KIND_GENERIC:
                switch (state) {
                    case MSTATE_IDLE:
                        // Entering resets the monster's loop sequence to its first frame.
                        if (msg == 0) {
                            animation.setSequence(0, -1);
                            animation.resetFrame();
                        }

                        if (msg == 4) {
                            // Monsters move by the player's last frame distance, so they keep
                            // their place relative to the player, except in movement mode 1.
                            int frameStep = Display2.frameTime;
                            if (Display2.movementMode != 1) {
                                this.moveAlongTrack(Display2.lastFrameDistance);
                            }

                            // After removal the rest of this update still runs; the monster is
                            // simply no longer visited.
                            if (Display2.destroyMonsters) {
                                GLLib.debugLog("cActor_Monster_Update.h:44:Destroying monster...");
                                removeFromList();
                            }

                            if (animation.isFinished()) {
                                animation.setSequence(0, -1);
                            }

                            if (this.animation != null) {
                                this.animation.advance(GLLib.frameDt);
                            }
                        }

                        if (msg == 6) {
                            final int drawActorX = this.projectedX;
                            final int drawOrientationY = this.projectedY;

                            clearScreen();
                            if (state == 4) {
                                GLLib.setClip(0, 0, Display2.screenWidth, drawOrientationY);
                            } else {
                                GLLib.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
                            }
                            Display2.shadowAnim.anchorX = drawActorX;
                            Display2.shadowAnim.anchorY = this.projectedBaseY;
                            Display2.shadowAnim.render();

                            Display2.slideAnim.anchorX = drawActorX;
                            Display2.slideAnim.anchorY = drawOrientationY;

                            // The depth includes the monster's track distance from the player, so
                            // a monster ahead is drawn smaller; at exactly 450 it renders at
                            // normal size.
                            int cameraDepth = Display2.cameraDistance + Display2.cameraZoom + distanceTo(Display2.player);
                            // Palette 0 and frame 0 are forced for the monster before every draw.
                            animation.pendingIndex = 0;
                            animation.source.setCurrentFrame(0);
                            if (cameraDepth == 450) {
                                if (animation != null) {
                                    animation.anchorX = drawActorX;
                                    animation.anchorY = drawOrientationY;
                                    animation.render();
                                }
                            } else {
                                // scale the monster by its distance to the camera
                                int base = Display2.projectionScale * 1000 / 450;
                                int scale = Display2.projectionScale * 1000 / (cameraDepth == 0 ? 1 : cameraDepth) * 100 / base;
                                // The scale is applied through volumeLevel only when scaling is
                                // supported, and it is set back to 100 after the render.
                                if (GameConfig.scalingSupported) {
                                    animation.volumeLevel = scale;
                                }
                                animation.anchorX = drawActorX;
                                animation.anchorY = drawOrientationY;
                                animation.render();
                                if (GameConfig.scalingSupported) {
                                    animation.volumeLevel = 100;
                                }
                            }

                            GLLib.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
                            drawParticles();
                        }
                        break;

                    default:
                        GLLib.debugLog("cActor_Monster_StateMachine.h:12:State [" + state + "] is undefined.");
                        GLLib.debugLog("cActor_Monster_StateMachine.h:13:Please make sure to register any state");
                        break;
                }
                break;

            case KIND_VISUAL:
                switch (state) {
                    case VSTATE_IDLE:
                        if (msg == 3) {
                            GLLib.debugLog("cActor_VisualActor_State_Idle.h:16:calculate player input");
                        }

                        if (msg == 4) {
                            // data[9] delays the actor
                            if (data[9] > 0) {
                                // While the delay is above 0 the update ends here, and drawing is
                                // skipped too.
                                data[9] -= GLLib.frameDt;
                                if (data[9] > 0) {
                                    break;
                                }
                            }

                            // Animated actors flagged for removal go when the animation ends;
                            // others with a duration go once fallTimer passes it. Example: with
                            // duration 1000 at 33 ms frames, fallTimer is 991 after 30 frames and
                            // 1024 after 31, so removal comes on the 31st update. Removal does not
                            // stop the rest of this update.
                            if (data[3] > 0 && data[7] > 0) {
                                if (this.animation.isFinished()) {
                                    removeFromList();
                                }
                            } else if (data[4] > 0) {
                                fallTimer += GLLib.frameDt;
                                if (fallTimer > data[4]) {
                                    removeFromList();
                                }
                            }

                            // The draw position is rebuilt from posX/posY on each update, so
                            // offset changes take effect here.
                            drawX = posX;
                            drawY = this.posY;
                            drawX += offsetX;
                            drawY += offsetY;

                            if (this.animation != null) {
                                this.animation.advance(GLLib.frameDt);
                            }

                            // With data[8] set, the offsets count twice.
                            if (this.data[8] != 0) {
                                drawX += this.offsetX;
                                drawY += this.offsetY;
                            }

                            if (data[3] > 0) {
                                this.animation.anchorX = drawX;
                                this.animation.anchorY = drawY;
                            }
                        }

                        // Drawing is placed relative to the player's projected point when data[2]
                        // is set. Non-animated actors draw frame data[1] straight from the sprite,
                        // from the alternate set when data[5] is set.
                        if (msg == 6 && data[9] <= 0) {
                            if (data[3] > 0) {
                                GLLib.debugLog("cActor_VisualActor_State_Idle.h:97:m_data[IVisualActor.ACTOR_DATA_ISANIMATION");
                                // data[2] makes the actor follow the player
                                if (data[2] > 0) {
                                    this.animation.anchorX = drawX + Display2.player.projectedX;
                                    this.animation.anchorY = drawY + Display2.player.projectedY;
                                } else {
                                    this.animation.anchorX = drawX;
                                    this.animation.anchorY = drawY;
                                }
                                this.animation.render();
                            } else {
                                Sprite spr;
                                if (data[5] > 0) {
                                    spr = Display2.altSprites[data[0]];
                                } else {
                                    spr = Display2.sprites[data[0]];
                                }

                                if (data[2] > 0) {
                                    GLLib.debugLog("cActor_VisualActor_State_Idle.h:127:m_data[IVisualActor.ACTOR_DATA_FOLLOWPLAYER **TRUE** - cGame.s_player._drawX:" + Display2.player.projectedX + "  cGame.s_player._drawY:" + Display2.player.projectedY);
                                    spr.drawModules(GLLib.graphics, data[1], drawX + Display2.player.projectedX, drawY + Display2.player.projectedY, 0);
                                } else {
                                    GLLib.debugLog("cActor_VisualActor_State_Idle.h:133:m_data[IVisualActor.ACTOR_DATA_FOLLOWPLAYER **FALSE** - cGame.s_player._drawX:" + Display2.player.projectedX + "  cGame.s_player._drawY:" + Display2.player.projectedY);
                                    spr.drawModules(GLLib.graphics, data[1], drawX, drawY, 0);
                                }
                            }
                        }
                        break;

                    default:
                        GLLib.debugLog("cActor_VisualActor_StateMachine.h:12:State [" + state + "] is undefined.");
                        GLLib.debugLog("cActor_VisualActor_StateMachine.h:13:Please make sure to register any state");
                        break;
                }
                break;

            default:
                GLLib.debugLog("cActor_StateMachine.h:124:Entity type [" + entityType + "] is undefined.");
                GLLib.debugLog("cActor_StateMachine.h:125:Please make sure to register any type");
                break;
        }
    }

    /**
     * Queues a state change; it is applied on the next list update.
     */
    public final int setState(int nextState) {
        int currentTime = GLLib.currentTime;
        // A second call before the update replaces the first; the return value is always -1.
        this.pendingState = nextState;
        this.stateChanged = true;
        this.stateQueued = false;
        return -1;
    }

    public final void setSpeed(int speed) {
        // A value is taken only when its rise over the current speed is at most
        // Display2.scaleValue(100), and a taken value below 0 becomes 0.
        if (speed - this.speed <= Display2.scaleValue(100)) {
            this.speed = speed;

            if (this.speed < 0) {
                this.speed = 0;
            }
        }
    }

    /**
     * Projects the actor at the given track point to the screen and stores
     * the result in projectedX, projectedY and projectedBaseY.
     */
    final boolean projectSegment(int index) {
        // Depth along the segment: the cosine times the offset, rounded from fixed point, plus the
        // depth of track point index.
        int z = ((Display2.tracks[trackIndex].cosValues[index] * segmentOffset + (1 << GameConfig.fontSize - 1)) >> GameConfig.fontSize)
                + Display2.tracks[trackIndex].depths[index];
        boolean g;
        // A point at or behind the camera plane returns false and leaves the projected fields and
        // visible untouched.
        if (z <= 0) {
            g = false;
        } else {
            int worldX = ((Display2.tracks[trackIndex].sinValues[index] * segmentOffset + (1 << GameConfig.fontSize - 1)) >> GameConfig.fontSize)
                    + lateralX + Display2.tracks[trackIndex].offsetX[index];
            // Perspective divide: with projectionScale 300, worldX 200 and z 600, the point lands
            // 100 right of centre.
            int screenX = Display2.screenCenterX + worldX * Display2.projectionScale / z;
            int worldY;
            // The player's ground height is the negative camera height; other actors use the
            // track's tilt and height tables.
            if (controlType == 0) {
                worldY = -Display2.cameraHeight;
            } else {
                worldY = ((Display2.tracks[trackIndex].tiltValues[index] * segmentOffset + (1 << GameConfig.fontSize - 1)) >> GameConfig.fontSize)
                        + Display2.tracks[trackIndex].offsetHeights[index];
            }
            int baseY;
            int topY;
            // Example: horizonY 160, worldY -100, scale 300 and z 600 give baseY 210; a jumpHeight
            // of 60 raises the point to -40 and topY to 180.
            if (jumpHeight == 0) {
                baseY = Display2.horizonY - worldY * Display2.projectionScale / z;
                topY = baseY;
            } else {
                baseY = Display2.horizonY - Display2.projectionScale * worldY / z;
                int raisedY = worldY + jumpHeight;
                topY = Display2.horizonY - raisedY * Display2.projectionScale / z;
            }
            int cameraDistance = Display2.cameraDistance;
            int shift = GameConfig.fontSize;
            // projectedY gets the raised point and projectedBaseY the ground point, which the
            // shadow uses.
            projectedX = screenX;
            projectedY = topY;
            projectedBaseY = baseY;
            int clipX = GLLib.clipX;
            int clipY = GLLib.clipY;
            int shiftX = GameConfig.fontSize;
            int shiftY = GameConfig.fontSize;
            visible = true;
            g = true;
        }
        return g;
    }

    final void removeFromList() {
        if (listIndex != -1) {
            // Unlinking patches the neighbours, or the head and tail when the actor is at an end,
            // then clears this actor's links and listIndex.
            if (prevActor != null) {
                prevActor.nextActor = nextActor;
            } else {
                actorHeads[listIndex] = nextActor;
            }

            if (nextActor != null) {
                nextActor.prevActor = prevActor;
            } else {
                actorTails[listIndex] = prevActor;
            }

            listIndex = -1;
            nextActor = null;
            prevActor = null;
        }
    }

    /**
     * Continues the run after a death: restores the player speed, grants a
     * grace time, and refreshes the summary texts.
     */
    public final void resetRun() {
        Display2.playSound(1, false);
        Display2.savedByShield = false;
        // Speed goes back to the minimum tuning[0][0] with the boosted gain, through setSpeed and
        // its rise limit.
        Display2.player.setSpeed(Display2.tuning[0][0]);
        Display2.player.speedBoosted = true;
        // A grace time of an eighth of the full duration lets obstacles pass without a death.
        Display2.reviveGraceTime = Display2.reviveGraceDuration / 8;
        // In a bonus section the player is moved back by the distance covered there.
        if (Display2.inBonusSection) {
            moveAlongTrack(-Display2.bonusSectionDistance);
            Display2.bonusSectionDistance = 0;
        }
        // A revive is paid for once, only outside bonus sections and only when no shield saved the
        // run.
        if (Display2.reviveNeedsPayment && !Display2.inBonusSection) {
            Display2.reviveNeedsPayment = false;
            Display2.payForRevive();
        }
        // Idle is queued, so its enter event runs on the next list update. A 1000 ms effect 53
        // then follows the player, and the shadow sequence is restored.
        Display2.player.setState(0);
        createEffect(53, 0, 1000);
        Display2.shadowAnim.setSequence(1, -1);
        // The summary texts are rebuilt from the decoded score, the time in whole seconds and the
        // coins.
        Display2.scoreText = new StringBuffer().append(Display2.decodeValue(Display2.scoreValue)).toString();
        Display2.timeText = new StringBuffer().append(Display2.decodeValue(Display2.timeValue) / 1000).toString();
        Display2.coinText = new StringBuffer().append(Display2.decodeValue(Display2.coinValue)).toString();
        new StringBuffer().append(Display2.summaryValue());
        new StringBuffer().append(Display2.summaryDistance);
        new StringBuffer().append(Display2.summaryBonus);
        new StringBuffer().append(Display2.summaryItems);
        // reviveCount grows by one per continue.
        new StringBuffer().append(++Display2.reviveCount);
        // elapsedSeconds is set from elapsedMillis in whole seconds.
        Display2.elapsedSeconds = Display2.elapsedMillis / 1000;
        new StringBuffer().append(Display2.levelIndex + 1);
        Display2.clearInput();
    }
}
