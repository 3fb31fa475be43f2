/*
 * Runs every moving thing of a three-lane runner: the player, a monster that trails it along the
 * track, and short-lived visual effect actors, together with a pool of 100 particles. Actors sit
 * in three doubly linked lists sorted by Actor_idx. updateList applies queued state changes and
 * sends each actor the entry (0), exit (1) and per-frame update (4) events, and notifyList sends
 * the draw event (6). runStateMachine dispatches those events by ActorType and State. The player's
 * update reads one gesture, slides toward its target lane, then update() moves it along 512-unit
 * track segments, applies speed rules and gravity, and resolves collisions with track objects.
 * Static fields hold the player's jump and slide phases, the target lane X and the lists, so they
 * describe a single player at a time.
 */
package com.solsatra.android.ANMP.GloftJDHM.S480x800;

/**
 * New instances come from allocate(), called by the static factories createPlayer, createMonster
 * and initActor, which fill in the per-type fields afterwards.
 */
final class Actor {
	/**
	 * Neighbours in the list given by Actor_listOffset; unlink() sets both to null.
	 */
	private Actor	next, prev;
	/**
	 * Slot indices into Actor_layers for visual actors (type 2); the other slots, 5 to 11, are
	 * used by literal index, with their meaning set in initActor.
	 */
	private static final int ACTOR_DATA_ANIMATION = 0;
	private static final int ACTOR_DATA_SEQUENCE = 1;
	private static final int ACTOR_DATA_FOLLOWPLAYER = 2;
	private static final int ACTOR_DATA_ISANIMATION = 3;
	private static final int ACTOR_DATA_TIME = 4;

	/**
	 * Holds 100 particles once initParticlePool has run; every loop below hard-codes 100, so that
	 * call must come before updateParticles, emitParticles, countSparks or flushRender.
	 */
	private static Particle[]								pool;
	/**
	 * Most recent actor built by a factory; the factories also use it as their working reference.
	 */
	private static Actor									Actor_lastCreated;
	/**
	 * Slide phases: rising, held at the top, then sinking. Slide entry sets only isSlidingUp, and
	 * each phase hands over to the next, so at most one of the three is true; all false means the
	 * slide is over.
	 */
	private static boolean 									isSlidingUp;
	private static boolean 									isSlidingAtTop;
	private static boolean 									isSlidingDown;
	/**
	 * GLLib.currentTime when the slide reached the top; the hold ends params[19] ms later.
	 */
	private static long 									slideTime;
	/**
	 * Target laneX for the lane in Actor_layers[4], set by changeLane and approached by
	 * moveToLane.
	 */
	private static int 										lanePosition;
	/**
	 * State queued for the end of a jump: 0 normally, or 1 when an up swipe during the hang or
	 * fall asks for another jump.
	 */
	private static int										jumpNextState;
	/**
	 * Jump phases, as the jump code uses them: isLaneWallRunning is true while rising,
	 * isLaneWallJumping while hanging at the top, and isRolling while falling.
	 */
	private static boolean									isLaneWallRunning;
	private static boolean									isLaneWallJumping;
	private static boolean									isRolling;
	/**
	 * State queued for the end of a slide: 0, 1 after an up swipe, or 2 after a down swipe.
	 */
	private static int										slideNextState;
	/**
	 * Set on every jump entry and cleared by update() when a type 15 object is cleared by jumping;
	 * if it was cleared, jump exit starts ConsecutiveCollectible at 1.
	 */
	private static boolean									touchStartLaneLogic;
	/**
	 * Heads and tails of the three actor lists. List 0 gets the player and monster, list 1 gets
	 * effects from initActorBasic, and list 2 gets track actors, which moveToward moves.
	 */
	private static Actor									ActorList[] = new Actor[3];
	private static Actor									ActorListEnd[] = new Actor[3];
	/**
	 * Per-list hold bits: value 1 pauses updateList and moveToward, and value 4 pauses notifyList.
	 */
	private static int										ActorListHoldFlags[] = new int[3];
	/**
	 * Set when the player reaches a fork in the exact middle and crashes; at the next segment
	 * boundary a player at laneX 0 is then sent onto the right track.
	 */
	private static boolean									PlayerAtEnd = false;
	/**
	 * Actor_y at which a slide stops rising; it is computed from Display.height once, when the
	 * class is initialised.
	 */
	private static int										slideEndPoint = Display.height - 30;
	/**
	 * Zero when idle. Once set to 1 it grows by one on each collision pass and fires event 4 on
	 * reaching 5, or resets if the player is in state 3.
	 */
	static int												ConsecutiveCollectible = 0;
	/**
	 * Scratch arrays that checkCollision fills with box and overlap values: tempCollideBox for the
	 * test at the true position, Actor_tempCollideBox for the side and height probes.
	 */
	private static int										[]tempCollideBox = new int[10];
	private static int										[]Actor_tempCollideBox = new int[10];

	/**
	 * Animation player for this actor, used through playAnim, advance, isFinished, render and its
	 * _xPos/_yPos.
	 */
	SoundManager											Actor_visual;
	/**
	 * Set to true by project() when the actor lies in front of the camera; project() never resets
	 * it.
	 */
	boolean													Actor_bDrawable;
	private int												Actor_collected;
	/**
	 * Equal to ActorType (allocate sets both). 0 picks camera-relative height in project(), curve
	 * and slope accumulation and forks in advanceTrack, and pickup and crash handling in update().
	 */
	private int												ActorSubType;
	boolean													collisionEnabled;
	/**
	 * Track units per second; update() turns it into a step of speed × ms / 1000 and keeps it at 0
	 * or above through setSpeed.
	 */
	int														Actor_speed;
	/**
	 * Milliseconds gathered toward the next 500 ms speed step; the remainder carries over.
	 */
	private int												speedStepTimer;
	/**
	 * True after revive(); it selects the params[2] speed step until the speed passes
	 * Actor_bestSpeed again.
	 */
	private boolean											recovering;
	private int												Actor_delta;
	/**
	 * Highest speed reached on a 500 ms step; beating it ends recovery.
	 */
	private int												Actor_bestSpeed;
	/**
	 * An angle that update() moves toward GameCore.cameraAngle and uses to hold the camera within
	 * maxAngleLag of it.
	 */
	private int												Actor_offRoad;
	/**
	 * Track position: segment index, lateral laneX, and segOffset within the segment, which
	 * advanceTrack keeps in 0..511.
	 */
	int														Actor_segment;
	int														Actor_laneX;
	int														Actor_segOffset;
	/**
	 * Height above the ground, integrated from jumpVelocity; 0 means grounded, and it never stays
	 * negative.
	 */
	private int 											groundY;
	int														Actor_lapNum;
	/**
	 * List sort key. allocate inserts with key 0 and the factories write the real key afterwards;
	 * for the monster it is also the starting segOffset.
	 */
	private int												Actor_idx;
	private int												Actor_dx;
	private int												Actor_dy;
	/**
	 * Milliseconds a timed visual actor has lived; starts at 1.
	 */
	private int												Actor_timer;
	private int												Actor_screenX;
	private int												Actor_screenY;
	/**
	 * Key used while placing the actor in its list.
	 */
	private int												Actor_prevOrder;
	/**
	 * Per-type data. For the player: [0] sprite set, [1] animation, [2] set to 1, [3] current
	 * lane, [4] target lane, [5] step size for jump and slide motion. The monster has 3 slots, and
	 * visual actors 12 (see initActor).
	 */
	int														Actor_layers[];
	/**
	 * Screen position computed by project() and used by the draw events and by effects that follow
	 * the player.
	 */
	int														Actor_drawX;
	int														Actor_drawY;
	/**
	 * Screen Y of the ground under the actor, ignoring groundY; the shadow is drawn there.
	 */
	private int												Actor_visY;
	/**
	 * Vertical velocity in fixed point (Settings.fixedShift). Gravity lowers it in update() while
	 * airborne, and its value also drives the jump phase changes.
	 */
	private int												jumpVelocity;
	private boolean											airborne;
	int														Actor_flags;
	/**
	 * 0 player, 1 monster, 2 visual actor; selects the block of runStateMachine that runs.
	 */
	private int												ActorType;
	/**
	 * Lane-change speed in units per ms (params[20]); the slide also starts with it as its rising
	 * step.
	 */
	private int												laneSpeed;
	/**
	 * For the player, Actor_y is the jump or slide height stepped by the state machine. For visual
	 * actors, x and y are screen or player-relative offsets.
	 */
	private int												Actor_x;
	private int												Actor_y;
	/**
	 * Milliseconds spent on the ground in the dead or drowning state; after 2000 the run ends or
	 * the player revives.
	 */
	private int 											subStateTimer = 0;
	/**
	 * Previous state. It stays -1 until the first state change, so that change sends no exit
	 * event.
	 */
	private int												Actor_prepareCounter = -1;
	public int												State = 0;
	/**
	 * setState only fills these; updateList applies them at the start of this actor's next update.
	 */
	private int												Actor_nextState = -1;
	private boolean											StateHandled = false;
	private boolean											SetStateWasCalled = false;
	/**
	 * When true, updateList sends the entry event (0) before the next update event.
	 */
	private boolean											Actor_firstUpdate = true;
	/**
	 * Results of the side and height probes in update(), valid until its next full pass.
	 * collisionL and collisionR block lane changes toward lower and higher lane indices,
	 * collisionG is a hit at ground height, and wIsWallAbove a hit 100 units lower than the
	 * current height.
	 */
	private boolean											collisionL = false;
	private boolean											wIsWallAbove = false;
	private boolean											collisionR = false;
	private boolean											collisionG = false;
	/**
	 * Milliseconds of hang at the top of a jump during which update() applies no gravity.
	 */
	private int 											jumpTimer = 0;
	/**
	 * Set when a jump or fast fall starts. The hang phase clears it the first time velocity
	 * reaches zero, so jumpTimer is started only once per jump.
	 */
	private boolean 										justJumped = false;
	/**
	 * Index into GameCore.tracks; changes when the player takes a fork.
	 */
	public int												Actor_track = 0;
	/**
	 * Index of the list this actor is linked into, or -1.
	 */
	private int												Actor_listOffset = -1;

	/**
	 * Entry (0) comes from updateList after a state change or on the first update, exit (1) just
	 * before a change, update (4) once per updateList pass and draw (6) from notifyList; event 3
	 * only logs. setState calls made here switch the state only on the next updateList pass, so
	 * the rest of the current handler still runs.
	 */
	public final void runStateMachine(int aEvent) {
		switch (ActorType) {
			case 0: // player
				switch (State) {
					case 0: { // running
						if (aEvent == 0) {
							// Entering the run: camera back to base height and animation 0, unless
							// the landing animation 14 is still playing, so a landing that ends a
							// jump or slide is not cut short.
							GameCore.setCameraHeight(false, ViewConfig.cameraBaseHeight, GameCore.cameraTransitionTime);

							GameCore.player.Actor_layers[1] = 0;
							if (GameCore.player.Actor_visual._animIdx != 14)
								GameCore.player.Actor_visual.playAnim(
									GameCore.player.Actor_layers[1], -1);
						}

						if (aEvent == 3) {
							GLLib.Dbg("cActor_Player_State_Idle.h:39:calculate player input");
						}

						if (aEvent == 4) {
							// Our controls have to run separately because
							// they can cause the state to change
							GameCore.readInput();

							// Gesture 1 is up, 3 is down, and 2 and 4 are lane changes. Jump and
							// slide input is cleared even in power mode, where it is ignored; a
							// lane swipe is cleared only when the lane change was allowed.
							switch(GameCore.inputGesture){
							case 1: // move up = jump
								if(!GameCore.powerMode)
									setState(1);
								GameCore.clearInput();
								break;
							case 2:
								// collisionR and collisionL come from the previous full update(),
								// so a blocking object seen last frame stops the swipe.
								if(!this.collisionR){
									changeLane(false);
									GameCore.clearInput();
								}
								break;
							case 3: // move down = slide
								if (!GameCore.powerMode) {
									setState(2);
								}
								GameCore.clearInput();
								break;
							case 4:
								if(!this.collisionL){
									changeLane(true);
									GameCore.clearInput();
								}
								break;
							}

							// Move to target lane
							moveToLane(GLLib.frameTime);

							// Game logic
							advance(GameCore.gameFrameTime);

							// Start frame
							if (Actor_visual.isFinished()) {
								// Restarts the looping run animation once a one-shot animation,
								// such as a lane change or landing, has finished.
								Actor_visual.playAnim(0, -1);
							}

							// Animation
							if (Actor_visual != null) {
								int actorFrameDT;
								if (GameCore.speedBoostTime > 0) {
									actorFrameDT = GLLib.frameTime * 3 / 2;
								} else {
									if (GameCore.slowdownTime > 0) {
										actorFrameDT = GLLib.frameTime * 2 / 3;
									} else {
										// While running, animation speed follows track speed
										// linearly between params[75] percent at params[0][0] and
										// params[76] percent at params[3][0]. For example, with
										// bounds 1000 and 3000 and percents 80 and 120, speed 2000
										// gives 80 + 1000*40/2000 = 100, so a 33 ms frame advances
										// 33 ms.
										if (Actor_visual._animIdx == 0 || Actor_visual._animIdx == 23) {
											int scaler = 100;
											if (Actor_speed >= GameCore.params[3][0]) {
												scaler = GameCore.params[76][0];
											} else {
												if (Actor_speed <= GameCore.params[0][0]) {
													scaler = GameCore.params[75][0];
												} else {
													scaler = GameCore.params[75][0] + ((Actor_speed - GameCore.params[0][0]) * (GameCore.params[76][0] - GameCore.params[75][0]) / (GameCore.params[3][0] - GameCore.params[0][0]));
												}
											}
											GLLib.Dbg("cActor_Player_State_Idle.h:177:Speed rate! " + scaler + ", speed: " + Actor_speed + ", min: " + GameCore.params[0][0] + ", max: " + GameCore.params[3][0]);
											actorFrameDT = scaler * GLLib.frameTime / 100;
										} else {
											actorFrameDT = GLLib.frameTime;
										}
									}
								}
								GLLib.Dbg("cActor_Player_State_Idle.h:133:getPlayerFrameDT(): " + actorFrameDT);
								// Boost and slowdown are applied again here with the same 3/2 and
								// 2/3 factors; otherwise the scaled actorFrameDT is used. Integer
								// division truncates: a 33 ms frame becomes 49 or 22.
								if (GameCore.speedBoostTime > 0)
									Actor_visual.advance(GLLib.frameTime * 3 / 2);
								else
									if (GameCore.slowdownTime > 0)
										Actor_visual.advance(GLLib.frameTime * 2 / 3);
									else
										Actor_visual.advance(actorFrameDT);
							}
						}

						if (aEvent == 6) {
							drawActor(Actor_drawX, Actor_drawY);
						}
						break;
					}
					case 1: { // jumping

						if (aEvent == 0) {
							// The camera follows half of groundY; it is 0 at takeoff and is raised
							// again each frame further below.
							GameCore.setCameraHeight(false, ViewConfig.cameraBaseHeight + GameCore.player.groundY/2, 2000);
							if (!GameCore.powerMode) {
								GameCore.player.Actor_layers[1] = 8;
							}
							jumpNextState = 0;
							// Rising step size in Actor_layers[5], and the launch velocity from
							// params[33]; both are consumed by the phase logic and by update().
							GameCore.player.Actor_layers[5] = 10;
							GameCore.player.Actor_visual.playAnim(
								GameCore.player.Actor_layers[1],
								1);
							isLaneWallRunning = true;
							isRolling = false;
							isLaneWallJumping = false;
							GameCore.player.justJumped = true;
							jumpVelocity = GameCore.params[33][0] * 1;
							airborne = true;

							// Character 1 has its own jump sound.
							if (GameCore.characterIndex != 1){
								GameCore.playSound(6, false);
							}
							else {
								GameCore.playSound(46, false);
							}
							touchStartLaneLogic = true;
						}

						if (aEvent == 3) {
							GLLib.Dbg("cActor_Player_State_Jumping.h:64:calculate player input");
						}

						if (aEvent == 4) {
							// Jump finished: go to the queued state
							if (!isLaneWallRunning && !isLaneWallJumping
								&& !isRolling) {
								if (GameCore.powerMode) {
									GameCore.shakeScreen(400, 40);
								}
								setState(jumpNextState);
							}
							GameCore.readInput();

							switch(GameCore.inputGesture){
							case 1:
								// An up swipe queues another jump only during the hang or fall;
								// while rising it is ignored.
								if(isLaneWallJumping || isRolling){
									jumpNextState = 1;
								}
								break;

							case 2:
								changeLane(false);
								break;

							case 3: // swipe down when jumping -> fast fall
								// Fast fall restarts the phase flags in its own entry handler.
								setState(5);
								break;

							case 4:
								changeLane(true);
								break;
							}
							// Unlike running, every gesture is dropped here after one look,
							// whether it was used or not.
							GameCore.clearInput();

							// Move to target lane
							moveToLane(GLLib.frameTime);

							// Jump logic: rising, hanging, falling
							if (isLaneWallRunning) {
								// Rising: jumpUpdateDT is a tenth of the frame time, and the step
								// shrinks by 2*DT/10 each frame, never below 1. With a 33 ms
								// frame, DT is 3, the shrink (6/10) is 0, and Actor_y drops by 30
								// per frame.
								int jumpUpdateDT = GLLib.frameTime / 10;
								GameCore.player.Actor_layers[5] -= (jumpUpdateDT * 2) / 10;
								GameCore.player.Actor_layers[5] = Math
									.max(
										GameCore.player.Actor_layers[5],
										1);
								int posY = GameCore.player.Actor_y
									- jumpUpdateDT
									* GameCore.player.Actor_layers[5];
								// The switch to the hang is timed by jumpVelocity, which gravity
								// in update() lowers, not by Actor_y; once it is at or below 6000,
								// Actor_y is pinned to 6500.
								if (GameCore.player.jumpVelocity <= 6000) {
									isLaneWallRunning = false;
									isLaneWallJumping = true;
									if (!GameCore.powerMode) {
										GameCore.player.Actor_visual.playAnim(10, 1);
									}
									GameCore.player.Actor_y = 6500;
									GameCore.player.Actor_layers[5] = 10;
								}
								else {
									GameCore.player.Actor_y = posY;
									if (GameCore.player.Actor_visual.isFinished()) {
										if (!GameCore.powerMode) {
											GameCore.player.Actor_visual.playAnim(9, -1);
										}
									}
								}
							} else if (isLaneWallJumping) {
								// The first hang frame with velocity at or below zero zeroes it
								// and loads jumpTimer from params[18]. Gravity then waits for that
								// timer, and the fall starts when velocity reaches -100 or less.
								if (GameCore.player.justJumped
									&& GameCore.player.jumpVelocity <= 0) {
									GameCore.player.justJumped = false;
									GameCore.player.jumpVelocity = 0;
									GameCore.player.jumpTimer = GameCore.params[18][0];
								}

								if (GameCore.player.jumpVelocity <= -100) {
									isLaneWallJumping = false;
									isRolling = true;
									if (!GameCore.powerMode) {
										GameCore.player.Actor_visual.playAnim(12, 1);
									}
								} else {
									if (GameCore.player.Actor_visual.isFinished()) {
										if (!GameCore.powerMode) {
											GameCore.player.Actor_visual.playAnim(
												11, -1);
										}
									}
								}
							} else if (isRolling) {
								// Falling mirrors the rise: the same shrinking step now lowers the
								// sprite by adding to Actor_y.
								int jumpUpdateDT = GLLib.frameTime / 10;
								GameCore.player.Actor_layers[5] -= (jumpUpdateDT * 2) / 10;
								GameCore.player.Actor_layers[5] = Math
									.max(
										GameCore.player.Actor_layers[5],
										1);

								// Lower the character!
								int currentPosition = GameCore.player.Actor_y;
								int posY = currentPosition + jumpUpdateDT
									* GameCore.player.Actor_layers[5];
								// Landing is decided by groundY from update(), not by Actor_y,
								// which is then snapped to groundLevel. advance() runs after this
								// block, so the test uses the height from the previous frame.
								if (GameCore.player.isGrounded()) {
									isRolling = false;
									GameCore.player.Actor_y = GameCore.groundLevel;
									GameCore.player.Actor_layers[5] = 10;
									if (!GameCore.powerMode) {
										GameCore.player.Actor_visual.playAnim(14, 1);
									}
									// Dust effect at the landing position: a list-1 actor that
									// removes itself when its animation ends.
									spawnEffect(GameCore.player.Actor_drawX, GameCore.player.Actor_drawY, 0);
									GameCore.playSound(7, false);
								} else {
									GameCore.player.Actor_y = posY;
									if (GameCore.player.Actor_visual.isFinished()) {
										if (!GameCore.powerMode) {
											GameCore.player.Actor_visual.playAnim(13, 1);
										}
									}
								}
							}

							// Game logic
							advance(GameCore.gameFrameTime);

							// Animation
							if (Actor_visual != null) {
								Actor_visual.advance(GLLib.frameTime);
							}

							// Camera height is recomputed after advance() so it tracks the new
							// groundY.
							GameCore.setCameraHeight(false, ViewConfig.cameraBaseHeight + GameCore.player.groundY/2, 2000);
						}

						if (aEvent == 6) {
							drawActor(Actor_drawX, Actor_drawY);
						}

						if (aEvent == 1) {
							GameCore.setCameraHeight(false, ViewConfig.cameraBaseHeight, 2000);
							// touchStartLaneLogic is cleared only by clearing a type 15 object
							// during this jump; in that case the consecutive counter starts.
							if(!touchStartLaneLogic){
								ConsecutiveCollectible = 1;
							}
						}
						break;
					}
					case 2: { // sliding
						if (aEvent == 0) {
							// The camera is lowered 150 units over 800 ms while sliding and is
							// restored by the exit handler.
							GameCore.setCameraHeight(false, ViewConfig.cameraBaseHeight -150, 800);
							GameCore.player.Actor_layers[1] = 5;
							slideNextState = 0;
							// The rise starts at laneSpeed and grows by 7 each frame, so the slide
							// accelerates toward slideEndPoint.
							GameCore.player.Actor_layers[5] = GameCore.player.laneSpeed;
							GameCore.player.Actor_visual.playAnim(
									GameCore.player.Actor_layers[1],
									1);
							isSlidingUp = true;
							isSlidingAtTop = false;
							isSlidingDown = false;
							GameCore.playSound(8, false);
							// Shadow animation 3 during the slide; animation 1 comes back when the
							// slide finishes.
							GameCore.shadow.playAnim(3, -1);
						}

						if (aEvent == 3) {
							GLLib.Dbg("cActor_Player_State_Sliding.h:42:calculate player input");
						}

						if (aEvent == 4) {
							// Slide finished: go to the queued state
							if (!isSlidingUp && !isSlidingAtTop
									&& !isSlidingDown) {
								GameCore.shadow.playAnim(1, -1);
								setState(slideNextState);
							}

							GameCore.readInput();
							// Our controls have to run separately because
							// they can cause the state to change
							switch(GameCore.inputGesture){
							case 1:
								// An up swipe speeds the rise, queues a jump and zeroes slideTime.
								// If the slide is already at the top, the hold deadline is then
								// already past and the sinking starts at once, unless a wall is
								// above.
								GameCore.player.Actor_layers[5] += 7;
								slideNextState = 1;
								slideTime = 0L;
								break;

							case 2:
								changeLane(false);
								break;

							case 3:
								// A down swipe queues another slide after this one.
								slideNextState = 2;
								break;

							case 4:
								changeLane(true);
								break;
							}
							GameCore.clearInput();

							// Move to target lane
							moveToLane(GLLib.frameTime);

							if (isSlidingUp) {
								int DistanceLeft = GameCore.player.Actor_y
										+ GameCore.player.Actor_layers[5];
								// Reaching slideEndPoint clamps Actor_y to it, starts the looping
								// top animation 6, and records the time for the hold.
								if (DistanceLeft >= slideEndPoint) {
									isSlidingUp = false;
									isSlidingAtTop = true;
									GameCore.player.Actor_layers[1] = 6;
									GameCore.player.Actor_visual.playAnim(
											GameCore.player.Actor_layers[1],
											-1);
									GameCore.player.Actor_y = slideEndPoint;
									slideTime = GLLib.currentTime;
								} else {
									if (GameCore.player.Actor_visual.isFinished()) {
										GameCore.player.Actor_layers[1] = 6;
										GameCore.player.Actor_visual.playAnim(
												GameCore.player.Actor_layers[1],
												-1);
									}
									GameCore.player.Actor_y = DistanceLeft;
									GameCore.player.Actor_layers[5] += 7;
								}
							}
							// The hold lasts at least params[19] ms and continues while a blocking
							// object is overhead, so the slide does not end under an obstacle.
							if (isSlidingAtTop
									&& (slideTime + GameCore.params[19][0] < GLLib.currentTime) && !GameCore.player.wIsWallAbove) {
								isSlidingAtTop = false;
								isSlidingDown = true;
								GameCore.player.Actor_layers[1] = 7;
								GameCore.player.Actor_visual.playAnim(
										GameCore.player.Actor_layers[1],
										1);
							}
							if (isSlidingDown) {
								int DistanceLeft = GameCore.player.Actor_y
										- GameCore.player.Actor_layers[5];
								// The sinking step drops by 7 each frame; the phase ends when the
								// next position would be at or below groundLevel, and Actor_y is
								// left at its last value above it.
								if (DistanceLeft <= GameCore.groundLevel) {
									isSlidingDown = false;
								} else {
									GameCore.player.Actor_y = DistanceLeft;
									GameCore.player.Actor_layers[5] -= 7;
								}
							}

							advance(GameCore.gameFrameTime);

							// Animation
							if (Actor_visual != null) {
								Actor_visual.advance(GLLib.frameTime);
							}
						}

						if (aEvent == 6) {
							// The slide dust is drawn before drawActor sets its position, so it
							// uses the position stored by the previous draw.
							GameCore.slideEffect.render();
							drawActor(Actor_drawX, Actor_drawY);
						}
						if(aEvent == 1){
							GameCore.setCameraHeight(false, ViewConfig.cameraBaseHeight , 800);
						}
						break;
					}
					case 3: { // dead

						if (aEvent == 0) {
							// A drop to 0 always passes setSpeed's cap on increases.
							GameCore.player.setSpeed(0);
							subStateTimer = 0;
							// Any remaining upward velocity is cancelled so an airborne death
							// falls straight down.
							if (jumpVelocity > 0) {
								jumpVelocity = 0;
							}
							// Death animation 3 on the ground, or 18 in the air; the shadow
							// switches to animation 0.
							if (GameCore.player.isGrounded()) {
								GameCore.player.Actor_layers[1] = 3;
								GameCore.player.Actor_visual.playAnim(GameCore.player.Actor_layers[1], 1);
							} else {
								GameCore.player.Actor_layers[1] = 18;
								GameCore.player.Actor_visual.playAnim(GameCore.player.Actor_layers[1], 1);
							}
							GameCore.shadow.playAnim(0, -1);

							if (GameCore.player.Actor_speed != 0) {
								initActorBasic(0, 0, -10, 50, 3, 1, false, -1, true, 1, true, 0);
							}
						}

						if (aEvent == 3) {
							GLLib.Dbg("cActor_Player_State_Dead.h:40:calculate player input");
						}

						if (aEvent == 4) {

							// No track movement and no collisions: update() only applies half-rate
							// gravity while airborne, and clamps the lateral position and the
							// angle.
							update(GameCore.gameFrameTime, false, false);

							// keep counting the time.
							if (GameCore.player.isGrounded()) {
								// Once the ground death animation ends, animation 22 holds the
								// last pose, unless 3 or 22 is still the current one.
								if (GameCore.player.Actor_visual.isFinished()
										&& GameCore.player.Actor_visual._animIdx != 3 && GameCore.player.Actor_visual._animIdx != 22) {
									GameCore.player.Actor_visual.playAnim(22, 1);
								}

								subStateTimer += GLLib.frameTime;
								if (subStateTimer >= 2000) {
									// After 2000 ms on the ground, a shield or a bonus run leads
									// to revive() and the run continues; otherwise the game is
									// over.
									if (!GameCore.savedByShield && !GameCore.bonusRun) {
										GameCore.gameOver();
									} else {
										GameCore.player.Actor_visual.playAnim(7, 1);
										revive();
									}
								}
							} else {
								// In the air, animation 20 follows 18, and any other finished
								// animation is followed by 21.
								if (GameCore.player.Actor_visual.isFinished()) {
									if (GameCore.player.Actor_visual._animIdx == 18) {
										GameCore.player.Actor_visual.playAnim(20, 1);
									} else {
										GameCore.player.Actor_visual.playAnim(21, 1);
									}
								}
							}

							if (Actor_visual != null) {
								Actor_visual.advance(GLLib.frameTime);
							}
						}

						if (aEvent == 6) {
							drawActor(Actor_drawX, Actor_drawY);
						}
						break;
					}
					case 4: { // drowning

						if (aEvent == 0) {
							subStateTimer = 0;
							if (jumpVelocity > 0) {
								jumpVelocity = 0;
							}

							// Drowning animation 41; shadow animation -1.
							GameCore.player.Actor_layers[1] = 41;
							GameCore.player.Actor_visual.playAnim(GameCore.player.Actor_layers[1], 1);

							GameCore.shadow.playAnim(-1, -1);
						}

						if (aEvent == 3) {
							GLLib.Dbg("cActor_Player_State_Drown.h:35:calculate player input");
						}

						if (aEvent == 4) {

							// The speed drops by 2 per ms of frame time, so a 33 ms frame removes
							// 66; setSpeed stops it at 0.
							setSpeed(Actor_speed - GLLib.frameTime*2);
							// Scoring stays on, so the track still advances as the player slows,
							// but without a full update no collisions are checked.
							update(GameCore.gameFrameTime, false, true);
							if(GameCore.player.isGrounded()){
								subStateTimer += GLLib.frameTime;
								if (subStateTimer >= 2000) {
									if (!GameCore.savedByShield && !GameCore.bonusRun) {
										GameCore.gameOver();
									} else {
										revive();
									}
								}
							}

							if (Actor_visual != null) {
								Actor_visual.advance(GLLib.frameTime);
							}
						}

						if (aEvent == 6) {
							drawActor(Actor_drawX, Actor_drawY);
						}
						break;
					}
					case 5: { // fast fall

						if (aEvent == 0) {
							// A fixed downward velocity of 20 in fixed point, with the fall phase
							// set directly.
							jumpVelocity = -20 << Settings.fixedShift;
							GameCore.setCameraHeight(false, ViewConfig.cameraBaseHeight + GameCore.player.groundY/2, 2000);
							GameCore.player.Actor_visual.playAnim(13, -1); // falling anim
							isLaneWallRunning = false;
							isRolling = true;
							isLaneWallJumping = false;

							GameCore.player.justJumped = true;
						}

						if (aEvent == 3) {
							GLLib.Dbg("cActor_Player_State_FastFall.h:28:calculate player input");
						}

						if (aEvent == 4) {
							// Gestures are read and thrown away, so none act during a fast fall.
							GameCore.readInput();

							GameCore.clearInput();

							// Move to target lane
							moveToLane(GLLib.frameTime);

							// Landing uses groundY from the previous advance(), as in the jump.
							if (GameCore.player.isGrounded()) {
								GLLib.Dbg("cActor_Player_State_FastFall.h:82:Player is on ground");
								isRolling = false;
								GameCore.player.Actor_y = GameCore.groundLevel;
								GameCore.player.Actor_layers[5] = 10;
								if (!GameCore.powerMode) {
									GameCore.player.Actor_visual.playAnim(14, 1); // landing anim
								}

								spawnEffect(GameCore.player.Actor_drawX, GameCore.player.Actor_drawY, 0);

								GameCore.playSound(7, false);
								if (GameCore.powerMode)
									GameCore.shakeScreen(400, 40);

								// A fast fall that lands turns straight into a slide.
								setState(2);
							}
							advance(GameCore.gameFrameTime);
							if (Actor_visual != null) {
								Actor_visual.advance(GLLib.frameTime);
							}

							GameCore.setCameraHeight(false, ViewConfig.cameraBaseHeight + GameCore.player.groundY/2, 2000);
						}

						if (aEvent == 6) {
							drawActor(Actor_drawX,
									Actor_drawY);
						}
						if(aEvent == 1){
							GameCore.setCameraHeight(false, ViewConfig.cameraBaseHeight, 2000);
						}
						break;
					}
					default:
						GLLib.Dbg("cActor_Player_StateMachine.h:17:State ["
								+ State + "] is undefined.");
						GLLib.Dbg("cActor_Player_StateMachine.h:18:Please make sure to register any state");
				}
				break;
			case 1: // monster
				switch (State) {
					case 0: {

						if (aEvent == 0) {
							Actor_visual.playAnim(0, -1);
							Actor_visual.resetFrame();
						}

						if (aEvent == 4) {

							int Actor_frameDelta = GameCore.gameFrameTime;
							// The monster moves by GameCore.lastDelta, which the player's update
							// writes, so it keeps pace with the player except in game mode 1.
							// Which frame's step it copies depends on the order of the two in list
							// 0.
							if(GameCore.gameMode != 1)
								advanceTrack(GameCore.lastDelta);

							// Unlinking leaves the rest of this update running; updateList has
							// already cached the next actor.
							if (GameCore.destroyMonster) {
								GLLib.Dbg("cActor_Monster_Update.h:44:Destroying monster...");
								unlink();
							}

							if (Actor_visual.isFinished()) {
								Actor_visual.playAnim(0, -1);
							}

							if (Actor_visual != null) {
								Actor_visual.advance(GLLib.frameTime);
							}
						}

						if (aEvent == 6) {

							int x = Actor_drawX;
							int y = Actor_drawY;
							// The clip is reset here and again after the draw, so the monster is
							// clipped only when drawn in State 4.
							clearScreen();
							if (State == 4) {
								GLLib.setClip(0, 0, GameCore.screenWidth, y);
							} else {
								GLLib.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
							}

							SoundManager actorvis_HUD = GameCore.shadow;

							actorvis_HUD._xPos = x;
							actorvis_HUD._yPos = Actor_visY;
							GameCore.shadow.render();

							GameCore.slideEffect._xPos = x;
							GameCore.slideEffect._yPos = y;

							// Distance of the camera to this actor
							int StuffHappensAnimCounter = GameCore.cameraDistance + GameCore.cameraExtraDistance + distanceTo(GameCore.player);
							// The palette is forced to 0 on every draw. The camera distance is
							// cameraDistance plus cameraExtraDistance plus how far the monster is
							// ahead of the player in 1/512 segment units.
							Actor_visual.palette = 0;
							Actor_visual.sprite.setPalette(0);
							if (StuffHappensAnimCounter == ViewConfig.referenceDistance) {
								if (Actor_visual != null) {
									Actor_visual._xPos = x;
									Actor_visual._yPos = y;
									Actor_visual.render();
								}
							} else {
								// Scale in percent is about referenceDistance × 100 / distance:
								// focalLength 300 and reference 1000 give refL14 300, and distance
								// 2000 gives 300000/2000*100/300 = 50. A zero distance is treated
								// as 1.
								int Actor_refL14 = GameCore.focalLength * 1000 / ViewConfig.referenceDistance;
								int Actor_firstScaleFactor = (GameCore.focalLength * 1000)
										/ (StuffHappensAnimCounter == 0 ? 1
												: StuffHappensAnimCounter) * 100
										/ Actor_refL14;
								// The scale is passed through aVolume only when
								// Settings.scalingEnabled, and reset to 100 after the render.
								if (Settings.scalingEnabled) {
									Actor_visual.aVolume = Actor_firstScaleFactor;
								}

								Actor_visual._xPos = x;
								Actor_visual._yPos = y;
								Actor_visual.render();
								if (Settings.scalingEnabled) {
									Actor_visual.aVolume = 100;
								}
							}
							GLLib.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
							// Unowned particles are drawn after each actor draw.
							flushRender();
						}
						break;
					}
					default:
						GLLib.Dbg("cActor_Monster_StateMachine.h:12:State ["
								+ State + "] is undefined.");
						GLLib.Dbg("cActor_Monster_StateMachine.h:13:Please make sure to register any state");
				}
				break;
			case 2: // visual actor
				switch (State) {
					case 0: {

						if (aEvent == 3) {
							GLLib.Dbg("cActor_VisualActor_State_Idle.h:16:calculate player input");
						}

						if (aEvent == 4) {

							// Wait for delay
							if (Actor_layers[9] > 0) {
								// A positive delay in [9] counts down by frame time; while it
								// stays positive the actor neither ages, animates nor draws.
								Actor_layers[9] -= GLLib.frameTime;
								if (Actor_layers[9] > 0) {
									return;
								}
							}

							// Remove when the animation ends, or when the life time runs out
							if (Actor_layers[ACTOR_DATA_ISANIMATION] > 0 && Actor_layers[7] > 0) {
								// Removed when its animation finishes if [7] is set; otherwise
								// removed once Actor_timer passes a positive lifetime in [4].
								if (Actor_visual.isFinished()) {
									unlink();
								}
							} else {
								if (Actor_layers[ACTOR_DATA_TIME] > 0) {
									Actor_timer += GLLib.frameTime;
									if (Actor_timer > Actor_layers[ACTOR_DATA_TIME]) {
										unlink();
									}
								}
							}

							// Screen position is x + dx, with dx added a second time when [8] is
							// set; initActor sets dx and dy to 0.
							Actor_screenX = Actor_x;
							Actor_screenY = Actor_y;
							Actor_screenX += Actor_dx;
							Actor_screenY += Actor_dy;

							// Animation
							if (Actor_visual != null) {
								Actor_visual.advance(GLLib.frameTime);
							}

							if (Actor_layers[8] != 0) {
								Actor_screenX += Actor_dx;
								Actor_screenY += Actor_dy;
							}

							// Animated actors take the position here; if they follow the player,
							// the draw event adds the player's draw position.
							if (Actor_layers[ACTOR_DATA_ISANIMATION] > 0) {
								Actor_visual._xPos = Actor_screenX;
								Actor_visual._yPos = Actor_screenY;
							}
						}

						if (aEvent == 6) {
							// Only draw if the delay was finished
							if (Actor_layers[9] <= 0) {
								if (Actor_layers[ACTOR_DATA_ISANIMATION] > 0) {
									GLLib.Dbg("cActor_VisualActor_State_Idle.h:97:m_data[IVisualActor.ACTOR_DATA_ISANIMATION");

									// Following actors treat their position as an offset from the
									// player's current draw position.
									if (Actor_layers[ACTOR_DATA_FOLLOWPLAYER] > 0) {
										Actor_visual._xPos = Actor_screenX
												+ GameCore.player.Actor_drawX;
										Actor_visual._yPos = Actor_screenY
												+ GameCore.player.Actor_drawY;
									} else {
										Actor_visual._xPos = Actor_screenX;
										Actor_visual._yPos = Actor_screenY;
									}
									Actor_visual.render();
								} else {
									ParticleFrames imgData;

									// Without an animation object, one frame, numbered by
									// SEQUENCE, is painted from altSprites when [5] is positive or
									// from sprites otherwise.
									if (Actor_layers[5] > 0) {
										imgData = GameCore.altSprites[Actor_layers[ACTOR_DATA_ANIMATION]];
									} else {
										imgData = GameCore.sprites[Actor_layers[ACTOR_DATA_ANIMATION]];
									}

									if (Actor_layers[ACTOR_DATA_FOLLOWPLAYER] > 0) {

										GLLib.Dbg("cActor_VisualActor_State_Idle.h:127:m_data[IVisualActor.ACTOR_DATA_FOLLOWPLAYER **TRUE** - cGame.s_player._drawX:"
														+ GameCore.player.Actor_drawX
														+ "  cGame.s_player._drawY:"
														+ GameCore.player.Actor_drawY);

										imgData.paintFrame(GLLib.graphics,
												Actor_layers[ACTOR_DATA_SEQUENCE],
												Actor_screenX + GameCore.player.Actor_drawX,
												Actor_screenY + GameCore.player.Actor_drawY, 0);
									} else {

										GLLib.Dbg("cActor_VisualActor_State_Idle.h:133:m_data[IVisualActor.ACTOR_DATA_FOLLOWPLAYER **FALSE** - cGame.s_player._drawX:"
														+ GameCore.player.Actor_drawX
														+ "  cGame.s_player._drawY:"
														+ GameCore.player.Actor_drawY);

										imgData.paintFrame(GLLib.graphics,
												Actor_layers[ACTOR_DATA_SEQUENCE], Actor_screenX,
												Actor_screenY, 0);
									}
								}
							}
						}
						break;
					}
					default:
						GLLib.Dbg("cActor_VisualActor_StateMachine.h:12:State ["
								+ State + "] is undefined.");
						GLLib.Dbg("cActor_VisualActor_StateMachine.h:13:Please make sure to register any state");
				}
				break;
			default:
				GLLib.Dbg("cActor_StateMachine.h:124:Entity type [" + ActorType
						+ "] is undefined.");
				GLLib.Dbg("cActor_StateMachine.h:125:Please make sure to register any type");
		}
	}

	/**
	 * Records the request only: several calls before the next updateList leave the last one, which
	 * then gets exit (1) for the old state and entry (0) for the new one. Returns -1.
	 */
	public final int setState(int aState) {
		int curtime = GLLib.currentTime;
		Actor_nextState = aState;
		SetStateWasCalled = true;
		StateHandled = false;
		return -1;
	}

	/**
	 * An increase of more than GameCore.scaledSpeed(100) over the current speed is ignored, not
	 * clamped, while any decrease is accepted and floored at 0. If scaledSpeed(100) returned 200,
	 * a speed of 1000 would accept 1150 and ignore 1300.
	 */
	public final void setSpeed(int speed) {
		// cap the acceleration of the player
		if (speed - Actor_speed <= GameCore.scaledSpeed(100)) {
			Actor_speed = speed;
			if (Actor_speed < 0) {
				Actor_speed = 0;
			}
		}
	}

	final boolean project(int idx)
	{
		// 1 << Settings.fixedShift - 1 shifts by fixedShift-1, which is half a unit in fixed point
		// and rounds the interpolated depth to the nearest integer.
		int Actor_splitZ = ((GameCore.tracks[Actor_track].zStep[idx] * Actor_segOffset + (1 << Settings.fixedShift - 1)) >> Settings.fixedShift) + GameCore.tracks[Actor_track].zBase[idx];
		boolean result;
		// Depth at or below 0 is behind the camera: false is returned, and the draw fields and
		// Actor_bDrawable keep their old values.
		if (Actor_splitZ <= 0)
		{
			result = false;
		}
		else
		{
			int Actor_krd = ((GameCore.tracks[Actor_track].xStep[idx] * Actor_segOffset + (1 << Settings.fixedShift - 1))
						>> Settings.fixedShift) + Actor_laneX
						+ GameCore.tracks[Actor_track].xBase[idx];
			// Perspective: with focalLength 200, lateral 100 and depth 400, the actor is 50 pixels
			// right of screen centre.
			int Actor_drawingX = GameCore.screenCenterX + Actor_krd * GameCore.focalLength / Actor_splitZ;
			int Actor_relY;
			// The player (subtype 0) sits at a fixed height below the camera; other actors use the
			// track's interpolated height.
			if (ActorSubType == 0)
			{
				Actor_relY = -GameCore.cameraHeight;
			}
			else
			{
				Actor_relY = ((GameCore.tracks[Actor_track].yStep[idx] * Actor_segOffset
											+ (1 << Settings.fixedShift - 1))
										>> Settings.fixedShift)
						 + GameCore.tracks[Actor_track].yBase[idx];
			}
			int Actor_otherRel;
			int Actor_drawingY;
			// With groundY 0 the body and its ground point project to the same Y; otherwise the
			// body is lifted by groundY before projection.
			if (groundY == 0)
			{
				Actor_otherRel = GameCore.screenCenterY - Actor_relY * GameCore.focalLength / Actor_splitZ;
				Actor_drawingY = Actor_otherRel;
			}
			else
			{
				Actor_otherRel = GameCore.screenCenterY - GameCore.focalLength * Actor_relY / Actor_splitZ;
				int Actor_raisedY = Actor_relY + groundY;
				Actor_drawingY = GameCore.screenCenterY - Actor_raisedY * GameCore.focalLength / Actor_splitZ;
			}

			Actor_drawX = Actor_drawingX;
			Actor_drawY = Actor_drawingY;
			// visY keeps the ground-level Y for the shadow.
			Actor_visY = Actor_otherRel;
			Actor_bDrawable = true;
			result = true;
		}
		return result;
	}

	// Unlink from a linked list of Actors.
	final void unlink() {
		// Also fixes the list head or tail when this actor was at an end; calling it on an actor
		// not in any list does nothing.
		if(Actor_listOffset != -1) {
			if(prev != null)
				prev.next = next;
			else
				ActorList[Actor_listOffset] = next;

			if (next != null)
				next.prev = prev;
			else
				ActorListEnd[Actor_listOffset] = prev;

			Actor_listOffset = -1;
			next = null;
			prev = null;
		}
	}

	// Reset the clip to the full screen
	private static void clearScreen(){
		GLLib.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
	}

	/**
	 * Called after 2000 ms dead or drowned when a shield or bonus run saved the player; it resumes
	 * running with short invulnerability.
	 */
	public final void revive() {
		GameCore.playSound(1, false);
		GameCore.savedByShield = false;

		// The restart speed params[0][0] goes through setSpeed, so it applies only when it is
		// within scaledSpeed(100) of the current speed.
		GameCore.player.setSpeed(GameCore.params[0][0]);
		GameCore.player.recovering = true;
		// Invulnerability is one eighth of the normal duration, and recovering selects the
		// params[2] step.
		GameCore.invulnerableTime = GameCore.invulnerableDuration / 8;
		// In a bonus run, the distance covered in it is wound back by a negative advanceTrack
		// before the counter is cleared.
		if (GameCore.bonusRun) {
			advanceTrack(-GameCore.bonusRunDistance);
			GameCore.bonusRunDistance = 0;
		}
		// A continue is used only for a crash without a shield outside a bonus run (needsContinue
		// is set by crash).
		if(GameCore.needsContinue && !GameCore.bonusRun){
			GameCore.needsContinue = false;
			GameCore.useContinue();
		}
		GameCore.player.setState(0);
		// Sparks with animation 53 follow the player for 1000 ms.
		spawnSparks(53, 0, 1000);
		GameCore.shadow.playAnim(1, -1);

		// Refreshes the score, time and coin texts shown for the result.
		String str = new StringBuffer().append(
				GameCore.readStat(GameCore.score))
				.toString();
		GameCore.scoreText = str;

		GameCore.timeText = new StringBuffer().append(
				GameCore.readStat(GameCore.playTime)/1000).toString();
		GameCore.coinsText = new StringBuffer().append(
				GameCore.readStat(GameCore.coins))
				.toString();
		String s = new StringBuffer().append(GameCore.getFinalScore()).toString();

		s = new StringBuffer().append(GameCore.bestScore).toString();

		s = new StringBuffer().append(
				GameCore.missionCount).toString();
		s = new StringBuffer().append(GameCore.level).toString();

		// The pre-increment raises GameCore.reviveCount.
		s = new StringBuffer().append(++GameCore.reviveCount).toString();

		GameCore.resultSeconds = GameCore.elapsedMillis / 1000;

		s = new StringBuffer().append(GameCore.stage + 1)
				.toString();

		GameCore.clearInput();

	}


	/**
	 * Moves along the track by anOff units, carrying whole 512-unit steps into segments and
	 * wrapping into a new lap at mainTrackSegmentCount. Segment 5 at offset 400 plus 300 becomes
	 * segment 6 at 188. The player also adds each segment's curve and slope to the camera
	 * accumulators as it leaves it.
	 */
	private void advanceTrack(int anOff) {
		GLLib.Dbg("cActor_Player_Update.h:508:yMove: " + anOff);
		Actor_segOffset += anOff;

		while (Actor_segOffset >= 512) {
			if (ActorSubType == 0) {

				GameCore.curveAccum += GameCore.tracks[Actor_track].segmentCurve[Actor_segment];
				GameCore.slopeAccum += GameCore.tracks[Actor_track].segmentSlope[Actor_segment];
			}
			Actor_segOffset -= 512;

			Actor_segment++;
			// The lap wrap uses the main track's segment count, whichever track is current.
			if (Actor_segment >= GameCore.mainTrackSegmentCount) {
				Actor_lapNum++;
				Actor_segment = 0;
			}
			if(ActorSubType == 0){
				// Reaching a fork (or the end of the track) moves the player onto a side track
				if( (PlayerAtEnd || ( anOff > 0 && GameCore.tracks[Actor_track].roadStatus[Actor_segment] ==3 ) )){
					// laneBound is one lane width. With roadHalfWidth 300 it is 200, so a player
					// at 200 in the right lane becomes -200, the left lane of the new track.
					int laneBound = (GameCore.roadHalfWidth << 1) / 3;
					// The lane indices become 0 (right track) or 2 (left track), and the camera
					// shifts by two lanes and is clamped the same way.
					if( (this.Actor_laneX == 0 && PlayerAtEnd) || this.Actor_laneX > 0){
					Actor_track = GameCore.bifurcationTrackRight;
					GameCore.shiftCamera(laneBound*-2);
					this.Actor_laneX -= laneBound << 1;
					if (this.Actor_laneX < -laneBound) this.Actor_laneX = -laneBound;
					this.Actor_layers[3] = 0;
					this.Actor_layers[4] = 0;
					GameCore.cameraX -= laneBound << 1;
					if (GameCore.cameraX < -laneBound) {
						GameCore.cameraX = -laneBound;
					}
					GameCore.notifyEvent(16);
					GameCore.displayEvent(16);
					PlayerAtEnd = false;
					} else if (this.Actor_laneX < 0) {
						Actor_track = GameCore.bifurcationTrackLeft;

						GameCore.shiftCamera(laneBound << 1);
						this.Actor_laneX += laneBound << 1;
						if (this.Actor_laneX > laneBound) this.Actor_laneX = laneBound;
						this.Actor_layers[3] = 2;
						this.Actor_layers[4] = 2;
						GameCore.cameraX += laneBound << 1;
						if (GameCore.cameraX > laneBound) GameCore.cameraX = laneBound;
						GameCore.notifyEvent(15);
						GameCore.displayEvent(15);

						PlayerAtEnd = false;
					} else {
						crash(3, true);
						GLLib.Dbg("cActor_Player_Update.h:611:DIED AT TRACK END!");
						PlayerAtEnd = true;
					}
				}
			}
		}

		// Checked once per call after the forward carry, so the checkpoint is reported on every
		// update while the actor is in a roadStatus 4 segment.
		if (GameCore.tracks[Actor_track].roadStatus[Actor_segment] == 4) {
			GameCore.reachCheckpoint();
		}

		GLLib
			.Dbg("cActor_Player_Update.h:626:m_iCurrentTrack:" + Actor_track +"  _segOn:"+Actor_segment+"  s_mainTrackNbSegment:"+GameCore.mainTrackSegmentCount + "  s_roadStatus.length:"+GameCore.tracks[Actor_track].roadStatus.length);

		// Backward carry for negative steps, such as the bonus-run rewind in revive(). The
		// accumulators of each segment moved back into are subtracted.
		while (Actor_segOffset < 0) {
			// Moving back past segment 0 wraps to the last segment and lowers the lap count.
			Actor_segOffset += 512;
			Actor_segment--;
			if (Actor_segment < 0) {
				Actor_segment = GameCore.mainTrackSegmentCount - 1;
				Actor_lapNum--;
			}
			if (ActorSubType == 0) {
				GameCore.curveAccum -= GameCore.tracks[Actor_track].segmentCurve[Actor_segment];
				GameCore.slopeAccum -= GameCore.tracks[Actor_track].segmentSlope[Actor_segment];
			}
		}
	}
	private static void changeLane(boolean up) {
		// A swipe only counts when no lane change is in progress (current lane equals target).
		// up=true lowers the lane index and up=false raises it. Swipes outward from lanes 0 and 2
		// do nothing and play no sound.
		if (GameCore.player.Actor_layers[3] == GameCore.player.Actor_layers[4]) {
			switch (GameCore.player.Actor_layers[3]) {
				case 0: {
					if (!up) {
						GameCore.notifyEvent(11);
						GameCore.displayEvent(11);
						GameCore.player.Actor_layers[4] = 1;
						if (GameCore.player.State == 0) {
							if (GameCore.powerMode) {
								GameCore.player.Actor_visual.playAnim(2, 1);
							} else {
								GameCore.player.Actor_visual.playAnim(16, 1);
							}
						}
						GameCore.playSound(42, false);
					}
					break;
				}
				case 1: {
					if (up) {
						GameCore.notifyEvent(11);
						GameCore.displayEvent(11);
						GameCore.player.Actor_layers[4] = 0;
						if (GameCore.player.State == 0) {
							if (GameCore.powerMode) {
								GameCore.player.Actor_visual.playAnim(1, 1);
							} else {
								GameCore.player.Actor_visual.playAnim(15, 1);
							}
						}
					} else {
						GameCore.notifyEvent(11);
						GameCore.displayEvent(11);
						GameCore.player.Actor_layers[4] = 2;
						if (GameCore.player.State == 0) {
							if (GameCore.powerMode) {
								GameCore.player.Actor_visual.playAnim(2, 1);
							} else {
								GameCore.player.Actor_visual.playAnim(16, 1);
							}
						}
					}
					GameCore.playSound(42, false);
					break;
				}
				case 2: {
					if (up) {
						GameCore.notifyEvent(11);
						GameCore.displayEvent(11);
						GameCore.player.Actor_layers[4] = 1;
						if (GameCore.player.State == 0) {
							if (GameCore.powerMode) {
								GameCore.player.Actor_visual.playAnim(1, 1);
							} else {
								GameCore.player.Actor_visual.playAnim(15, 1);
							}
						}
						GameCore.playSound(42, false);
					}
					break;
				}
			}

			// The target X is recomputed even when the lane did not change.
			lanePosition = laneToX(GameCore.player.Actor_layers[4]);
			GLLib.Dbg("cActor_Player_Update.h:106:m_iPositionForFinalLane = " + lanePosition);

		}
	}

	/**
	 * Centre X of a lane: width is roadHalfWidth*2/3, and lanes run from the left edge. With
	 * roadHalfWidth 300 the lane centres are -200, 0 and 200.
	 */
	private static int laneToX(int laneIndex) {
		int laneWidth = GameCore.roadHalfWidth * 2/3;
		// Start at the left edge of the road
		int laneXPosition = 0 - GameCore.roadHalfWidth;
		// Add half of this lane
		laneXPosition += laneWidth / 2;
		// Add the lane width for every occurring lane index
		laneXPosition += laneWidth * laneIndex;
		return laneXPosition;
		// Lane 0 is the left lane, lane 2 the right lane.
	}
	public static int getLane(int xPosition){
		int laneWidth = GameCore.roadHalfWidth * 2/3;
		int maxXPos = laneWidth * 3/2 + xPosition;
		GLLib.Dbg("cActor_Player_Update.h:165:GET LANE! pos: " + xPosition + " - > " + maxXPos +", width: " + laneWidth);
		// Thresholds on -xPosition: less than one lane width gives 2, less than two gives 1,
		// otherwise 0. With width 200: x 0 gives 2, x -200 gives 1, and x -400 gives 0. maxXPos is
		// only logged.
		if( 0 - xPosition < laneWidth){
			GLLib.Dbg("cActor_Player_Update.h:169:GET LANE! RIGHT");
			return 2;
		} else if ( 0 - xPosition < 2* laneWidth){
			GLLib.Dbg("cActor_Player_Update.h:172:GET LANE! MIDDLE");
			return 1;
		}
		GLLib.Dbg("cActor_Player_Update.h:175:GET LANE! LEFT");
		return 0;
	}

	/**
	 * Full update with scoring: speed rules, track movement, gravity and collisions.
	 */
	private void advance(int anOff) {
		update(anOff, true, true);
	}
	/**
	 * Signed track distance in 1/512 segment units, positive when this actor is ahead: segment 10
	 * at 100 against segment 9 at 400 gives 512 + 100 - 400 = 212.
	 */
	private int distanceTo(Actor aObject) {

		int Actor_d = ((Actor_lapNum - aObject.Actor_lapNum) * GameCore.mainTrackSegmentCount)
				+ (Actor_segment - aObject.Actor_segment);
		int Actor_f = (((Actor_d << 9) + Actor_segOffset) - aObject.Actor_segOffset);

		return Actor_f;
	}

	// Obstacle types that block the lane checks
	private static boolean isBlockingType(int aType) {
		// Objects that can block: the crash obstacles 12 to 17 and the destructibles 20 to 22.
		// Only these set the probe flags.
		switch (aType) {
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 20:
			case 21:
			case 22:
				return true;
			default:
				return false;
		}
	}

	/**
	 * doScoreNextStep runs the speed rules and track movement; doFullUpdate selects full gravity
	 * with hang time, and the collision pass. Every call clamps the lateral position and moves the
	 * angle.
	 */
	private void update(int dt, boolean doFullUpdate, boolean doScoreNextStep) {
		if (doScoreNextStep) {
			// Above the maximum speed params[3] with no boost, speed decays by params[66] × dt /
			// params[67].
			if (Actor_speed > GameCore.params[3][0] && GameCore.speedBoostTime == 0) {
				Actor_speed -= (GameCore.params[66][0] * dt / GameCore.params[67][0]);
			}

			// Speed up again every 500 ms
			speedStepTimer += dt;
			// Every 500 ms outside bonus runs, speed below the maximum rises by half of params[2]
			// while recovering, or half of params[1] otherwise, capped at the maximum.
			if (speedStepTimer >= 500) {
				speedStepTimer -= 500;
				if (Actor_speed < GameCore.params[3][0] && !GameCore.bonusRun) {
					if (recovering) {
						Actor_speed += (GameCore.params[2][0] / 2);
					} else {
						Actor_speed += (GameCore.params[1][0] / 2);
					}
					if (Actor_speed > GameCore.params[3][0]) {
						Actor_speed = GameCore.params[3][0];
					}
				}
				if (Actor_speed > Actor_bestSpeed) {
					Actor_bestSpeed = Actor_speed;
					recovering = false;
				}
			}

			// A pending boost adds params[64] once, and the same amount is removed when its timer
			// runs out; slowdown below mirrors this with params[66].
			if (GameCore.speedBoostTime > 0) {
				if (GameCore.speedBoostPending) {
					Actor_speed += GameCore.params[64][0];
					GameCore.speedBoostPending = false;
				}
				if (GameCore.speedBoostTime > 0) {
					GameCore.speedBoostTime -= dt;
					if (GameCore.speedBoostTime <= 0) {
						GameCore.speedBoostTime = 0;
						Actor_speed -= GameCore.params[64][0];
					}
				}
			}

			if (GameCore.slowdownTime > 0) {
				if (GameCore.slowdownPending) {
					Actor_speed -= GameCore.params[66][0];
					GameCore.slowdownPending = false;
				}
				if (GameCore.slowdownTime > 0) {
					GameCore.slowdownTime -= dt;
					if (GameCore.slowdownTime <= 0) {
						GameCore.slowdownTime = 0;
						Actor_speed += GameCore.params[66][0];
					}
				}
			}

			// dt of 0 or less counts as 1 ms for the distance step.
			int KrdAlso = dt <= 0 ? 1 : dt;

			// Setting the current speed again only applies setSpeed's floor at 0.
			setSpeed(Actor_speed);

			// Step this update: forced speed, the fixed params[106] in game mode 1, or own speed,
			// each per second scaled by dt/1000. Speed 3000 over 33 ms gives 99.
			if (GameCore.forcedSpeedMode) {
				Actor_delta = GameCore.forcedSpeed * KrdAlso / 1000;
			} else if (GameCore.gameMode == 1){
				Actor_delta = KrdAlso * GameCore.params[106][0] / 1000;
			} else {
				Actor_delta = KrdAlso * Actor_speed / 1000;
			}

			// A frozen track keeps the actor in place, but the step still goes into lastDelta and
			// the distance counters.
			if(!GameCore.trackFrozen) {
				advanceTrack(Actor_delta);
			}

			// The monster reads this step in its own update.
			GameCore.lastDelta = Actor_delta;
			GameCore.distanceTotal += Actor_delta;
			GameCore.distanceSession += Actor_delta;

			if (!GameCore.bonusRun) {
				GameCore.distance += Actor_delta;
			} else {
				GameCore.bonusRunDistance += Actor_delta;
			}
		}

		// Vertical movement while in the air
		if (airborne) {
			// A full update pauses gravity while jumpTimer runs; a reduced update applies half
			// gravity and ignores the timer.
			if (doFullUpdate) {
				if (jumpTimer > 0) {
					jumpTimer -= dt;
				} else {
					jumpVelocity -= GameCore.params[32][0] * dt;
				}
			} else {
				jumpVelocity -= GameCore.params[32][0] * dt / 2;
			}
			// Height changes by the rounded whole part of velocity × dt / 10; with fixedShift 8,
			// velocity 2560 gives 10, so a 33 ms frame adds 33.
			this.groundY += (jumpVelocity + (1 << Settings.fixedShift - 1) >> Settings.fixedShift) * dt / 10;
			// Landing happens only when the height goes below zero; exactly 0 keeps the actor
			// airborne for another update.
			if (this.groundY < 0) {
				airborne = false;
				jumpVelocity = 0;
				this.groundY = 0;
			}
		}

		// The lateral position stays within roadHalfWidth plus roadMargin on either side.
		if (Actor_laneX >= GameCore.roadHalfWidth + GameCore.roadMargin) {
			Actor_laneX = (GameCore.roadHalfWidth + GameCore.roadMargin);
		} else {
			if (Actor_laneX <= -(GameCore.roadHalfWidth + GameCore.roadMargin)) {
				Actor_laneX = -(GameCore.roadHalfWidth + GameCore.roadMargin);
			}
		}

		// Actor_offRoad moves 5*dt/180 toward cameraAngle without passing it. The gap measured
		// before the move then pulls cameraAngle so it stays within maxAngleLag.
		int Actor_angleDiff = Actor_offRoad - GameCore.cameraAngle;
		if (Actor_angleDiff > 0) {
			Actor_offRoad -= ((5 * dt) / 180);
			if (Actor_offRoad < GameCore.cameraAngle) {
				Actor_offRoad = GameCore.cameraAngle;
			}
		} else if (Actor_angleDiff < 0) {
			Actor_offRoad += ((5 * dt) / 180);
			if (Actor_offRoad > GameCore.cameraAngle) {
				Actor_offRoad = GameCore.cameraAngle;
			}
		}

		if (Actor_angleDiff > GameCore.maxAngleLag) {
			GameCore.cameraAngle = Actor_offRoad - GameCore.maxAngleLag;
		} else if (Actor_angleDiff < -GameCore.maxAngleLag) {
			GameCore.cameraAngle = Actor_offRoad + GameCore.maxAngleLag;
		}

		// Player collision with track objects
		if (doFullUpdate && collisionEnabled) {
			// Probe flags are rebuilt each full pass. The next segment is included when within 50
			// units of the current segment's end, unless it is past the last segment.
			this.collisionL = false;
			this.wIsWallAbove = false;
			this.collisionR = false;
			this.collisionG = false;
			int Actor_splitCheck = Actor_segOffset + 50 > 512 ? 1 : 0;
			for (int counterY = 0; counterY <= Actor_splitCheck; counterY++) {
				boolean Actor_firstIteration = counterY == 0;
				int Actor_segIdx = this.Actor_segment + counterY;
				if (Actor_segIdx >= GameCore.mainTrackSegmentCount) break;
				// segmentObjects has a fixed stride of objectsPerSegment per segment.
				int Actor_p = GameCore.objectsPerSegment * Actor_segIdx - 1;
				for (int i = 0; i < GameCore.objectsPerSegment; i++) {
					Actor_p++;
					int Actor_objref = GameCore.tracks[Actor_track].segmentObjects[Actor_p];
					// Entries are packed: the top 4 bits are a code and the low 16 bits an object
					// row. Only code 1 gets past the next check.
					int Actor_objcode = Actor_objref >> 28 & 0xf;
					boolean Actor_filter = GameCore.skipAiOnlyObjects && Actor_objcode == 12;
					if (Actor_objcode == 3 || Actor_filter || Actor_objcode != 1) continue;

					int Actor_objname = Actor_objref & 0xffff;
					// Object rows: [0] type, [1] collision box, [2] value, [5] lateral offset, [6]
					// base height, [7] state (0 active, 2 consumed).
					int Actor_idx = GameCore.tracks[Actor_track].objects[Actor_objname][1];
					int Actor_itemOffset = GameCore.tracks[Actor_track].objects[Actor_objname][5];
					int Actor_itemHeight = GameCore.tracks[Actor_track].objects[Actor_objname][6];
					if (GameCore.collisionBoxes[Actor_idx] == null) continue;

					// Check the lane on the left
					int savedLaneX = this.Actor_laneX;
					boolean hitLeft;
					// Tests the lane with the next lower index by placing laneX at that lane's
					// centre, then restoring it; in lane 0 there is no such lane.
					if (Actor_layers[3] == 0) {
						hitLeft = false;
					} else {
						if (Actor_layers[3] == 1) {
							this.Actor_laneX = laneToX(0);
						} else if (Actor_layers[3] == 2) {
							this.Actor_laneX = laneToX(1);
						}
						hitLeft = checkCollision(Actor_tempCollideBox, Actor_idx, Actor_itemOffset, Actor_itemHeight, false);
						this.Actor_laneX = savedLaneX;
						if (Actor_objname != -1) {
							hitLeft = hitLeft && isBlockingType(GameCore.tracks[Actor_track].objects[Actor_objname][0]);
						}
					}
					collisionL |= hitLeft;

					// Check slightly lower than the current height
					int savedGroundY = this.groundY;
					// Probe 100 units lower than the current height; a blocking hit sets
					// wIsWallAbove, which keeps a slide held at the top.
					this.groundY -= 100;
					boolean hitAbove = checkCollision(Actor_tempCollideBox, Actor_idx, Actor_itemOffset, Actor_itemHeight, false);
					this.groundY = savedGroundY;
					if (Actor_objname != -1) {
						hitAbove = hitAbove && isBlockingType(GameCore.tracks[Actor_track].objects[Actor_objname][0]);
					}
					wIsWallAbove |= hitAbove;

					// Check at ground height
					savedGroundY = this.groundY;
					// Probe at ground height; collisionG lets the pass rewards below tell that a
					// jump cleared a real obstacle.
					this.groundY = 0;
					boolean hitGround = checkCollision(Actor_tempCollideBox, Actor_idx, Actor_itemOffset, Actor_itemHeight, false);
					this.groundY = savedGroundY;
					if (Actor_objname != -1) {
						hitGround = hitGround && isBlockingType(GameCore.tracks[Actor_track].objects[Actor_objname][0]);
					}
					collisionG |= hitGround;

					// The only test at the true position; it decides pickups and crashes.
					boolean hitHere = checkCollision(tempCollideBox, Actor_idx, Actor_itemOffset, Actor_itemHeight, false);

					// Check the lane on the right
					savedLaneX = this.Actor_laneX;
					boolean hitRight;
					// Tests the lane with the next higher index; lane 2 has none.
					if (Actor_layers[3] == 2) {
						hitRight = false;
					} else {
						if (Actor_layers[3] == 0) {
							this.Actor_laneX = laneToX(1);
						} else if (Actor_layers[3] == 1) {
							this.Actor_laneX = laneToX(2);
						}
						hitRight = checkCollision(Actor_tempCollideBox, Actor_idx, Actor_itemOffset, Actor_itemHeight, false);
						this.Actor_laneX = savedLaneX;
						if (Actor_objname != -1) {
							hitRight = hitRight && isBlockingType(GameCore.tracks[Actor_track].objects[Actor_objname][0]);
						}
					}
					collisionR |= hitRight;

					// Some obstacles are passed by jumping or sliding
					if (hitHere) {
						// For active objects: 14 hits only a running player, 15, 16 and 21 are
						// cleared by jumping (state 1), and 17 hits in states 0 and 1, so a slide
						// passes under it. Consumed objects still count as hit but trigger
						// nothing.
						int Actor_objBaseType = GameCore.tracks[Actor_track].objects[Actor_objname][0];
						if (GameCore.tracks[Actor_track].objects[Actor_objname][7] == 0) {
							switch (Actor_objBaseType) {
								case 14:
									hitHere = State == 0;
									break;
								case 15:
								case 16:
								case 21:
									hitHere = State != 1;
									break;
								case 17:
									hitHere = State == 0 || State == 1;
									break;
							}
						}
					}

					if (hitHere) {
						GLLib.Dbg("cActor_Race.h:755:COLLISION INDEX! " + Actor_objname);
						// Only the player collects or crashes; for other actors a hit has no
						// effect.
						if (ActorSubType == 0) {
							int Actor_objBaseType = GameCore.tracks[Actor_track].objects[Actor_objname][0];
							GLLib.Dbg("cActor_Race.h:760:COLLISION TYPE! " + Actor_objBaseType);
							int Actor_objState = GameCore.tracks[Actor_track].objects[Actor_objname][7];
							int Actor_value = GameCore.tracks[Actor_track].objects[Actor_objname][2];
							int Actor_objIdx = GameCore.tracks[Actor_track].objects[Actor_objname][1];
							int Actor_dist = distanceTo(GameCore.player);
							// Pickups are consumed when GameCore.player is 0 to 5119 units (under
							// 10 segments) behind this actor; the player's distance to itself is
							// 0.
							boolean Actor_inReach = Actor_dist == 0 || Actor_dist > 0 && Actor_dist < 5120;
							boolean Actor_consumed = false;
							// Coins: types -4, -3 and 2 are kind 0, 3 is kind 1 and adds a special
							// item, and 4 is kind 2. Other pickups call their GameCore handler.
							if (Actor_objState == 0) {
								switch (Actor_objBaseType) {
									case -4:
									case -3:
									case 2:
										Actor_collected += Actor_value;
										GameCore.collectCoin(0);
										if (Actor_inReach) Actor_consumed = true;
										break;
									case 3:
										Actor_collected += Actor_value;
										GameCore.specialItemCount++;
										GameCore.collectCoin(1);
										if (Actor_inReach) Actor_consumed = true;
										break;
									case 4:
										Actor_collected += Actor_value;
										GameCore.collectCoin(2);
										if (Actor_inReach) Actor_consumed = true;
										break;
									case 5:
										GameCore.pickupPowerUp();
										if (Actor_inReach) Actor_consumed = true;
										break;
									case 6:
										GameCore.pickupBonus();
										if (Actor_inReach) Actor_consumed = true;
										break;
									case 7:
										GameCore.pickupCharm();
										if (Actor_inReach) Actor_consumed = true;
										break;
									case 11:
										GameCore.pickupToken();
										if (Actor_inReach) Actor_consumed = true;
										break;
									case 12:
									case 13:
									case 14:
										// Obstacles are smashed in power mode; otherwise they
										// crash the player unless invulnerable or invincible. Only
										// a hit in the current segment resets segOffset to 0.
										if (GameCore.powerMode) {
											GameCore.smashObstacle();
											break;
										}
										if (GameCore.invulnerableTime == 0 && !GameCore.invincible) {
											crash(3, Actor_firstIteration);
										}
										break;
									case 15:
										GLLib.Dbg("cActor_Race.h:1042:COLLISION OBSTACLE GROUND!");
										if (GameCore.powerMode) {
											GameCore.smashObstacle();
											break;
										}
										if (GameCore.invulnerableTime == 0 && !GameCore.invincible) {
											crash(3, Actor_firstIteration);
										}
										break;
									// Type 16 crashes into state 4, drowning; the other obstacles
									// crash into state 3.
									case 16:
										if (GameCore.powerMode) {
											GameCore.smashObstacle();
											break;
										}
										if (GameCore.invulnerableTime == 0 && !GameCore.invincible) {
											crash(4, Actor_firstIteration);
										}
										break;
									case 17:
										GLLib.Dbg("cActor_Race.h:1023:COLLISION OBSTACLE HIGH!");
										if (GameCore.powerMode) {
											GameCore.smashObstacle();
											break;
										}
										if (GameCore.invulnerableTime == 0 && !GameCore.invincible) {
											crash(3, Actor_firstIteration);
										}
										break;
									case 18:
										GameCore.pickupGem();
										if (Actor_inReach) Actor_consumed = true;
										break;
									case 19:
										GameCore.pickupStar();
										if (Actor_inReach) Actor_consumed = true;
										break;
									// Destructibles are destroyed whatever the player's state,
									// with shake and vibration but no crash.
									case 20:
									case 21:
									case 22:
										GLLib.Dbg("cActor_Race.h:1118:COLLISION DESTRUCTIBLE LOW!");
										GameCore.destroyObject(Actor_segIdx, Actor_objIdx);
										if (Actor_inReach) Actor_consumed = true;
										GameCore.shakeScreen(800, 80);
										GameCore.vibrate(300);
										break;
									// Types 23 and 24 matter only during a bonus run; 23 enters
									// the bonus gate.
									case 23:
										if (GameCore.bonusRun) {
											GameCore.enterBonusGate();
											Actor_consumed = true;
										}
										break;
									case 24:
										if (GameCore.bonusRun) {
											Actor_consumed = true;
										}
										break;
									case 26:
										GameCore.pickupKey();
										if (Actor_inReach) Actor_consumed = true;
										break;
									case 27:
										GameCore.pickupRelic();
										if (Actor_inReach) Actor_consumed = true;
										break;
									case 28:
										GameCore.pickupCrate();
										if (Actor_inReach) Actor_consumed = true;
										break;
									default:
										GLLib.Dbg("cActor_Race.h:1186:COLLISION OBJECT OF ITEM TYPE:" + Actor_objBaseType);
										break;
								}
							}
							// Marking the row consumed (state 2) stops it counting again in later
							// passes.
							if (Actor_consumed) {
								GameCore.tracks[Actor_track].objects[Actor_objname][7] = 2;
							}
						}
					} else if (Actor_segIdx == this.Actor_segment && GameCore.lastSegment != this.Actor_segment && ActorSubType == 0) {
						// Rewards for passing an obstacle by jumping or sliding
						int Actor_objBaseType = GameCore.tracks[Actor_track].objects[Actor_objname][0];
						// Pass rewards run only on the first pass in a new segment. A jump over
						// type 14 with a ground hit gives event 4, and a slide under 14 or 17 with
						// a wall overhead gives event 5. Clearing 15 by jumping clears
						// touchStartLaneLogic.
						if (GameCore.tracks[Actor_track].objects[Actor_objname][7] == 0) {
							switch (Actor_objBaseType) {
								case 14:
									if (State == 1 && this.collisionG) {
										GameCore.notifyEvent(4);
										GameCore.displayEvent(4);
										break;
									}
									if (State == 2 && this.wIsWallAbove) {
										GameCore.notifyEvent(5);
										GameCore.displayEvent(5);
									}
									break;
								case 15:
									if (State == 1 && this.collisionG && touchStartLaneLogic) {
										touchStartLaneLogic = false;
									}
									break;
								case 17:
									if (State == 2 && this.wIsWallAbove) {
										GameCore.notifyEvent(5);
										GameCore.displayEvent(5);
									}
									break;
							}
						}
					}
				}
			}
			// The count grows once per full pass; the fifth pass gives event 4 and ends the run of
			// counts.
			if (ConsecutiveCollectible > 0) {
				if (GameCore.player.State == 3) {
					ConsecutiveCollectible = 0;
				} else if (++ConsecutiveCollectible >= 5) {
					GameCore.notifyEvent(4);
					GameCore.displayEvent(4);
					ConsecutiveCollectible = 0;
				}
			}
			// Updated only on full collision passes, so pass rewards are checked against the last
			// segment seen there.
			GameCore.lastSegment = this.Actor_segment;
		}

		// Power mode is ticked on every call, including reduced updates.
		if(GameCore.powerMode){
			GameCore.tickPowerMode(1000, GameCore.cameraExtraDistance, 100);
		}
	}

	/**
	 * Vertical test first. With box height h from collisionBoxes[i][2] (0 counts as always
	 * overlapping), the actor overlaps when groundY ≤ h + itemHeight and groundY + 200 ≥
	 * itemHeight. Then the box edges, shifted by itemOffset and the road base, are compared with
	 * the feet at laneX ± 79.
	 */
	private final boolean checkCollision(int[] Actor_points, int Actor_index, int Actor_itemOffset, int Actor_itemHeight, boolean checkY)
	{
		boolean Actor_collides = false;
		if (GameCore.collisionBoxes[Actor_index] != null)
		{
			short Actor_mask = GameCore.collisionBoxes[Actor_index][2];
			Actor_points[9] = GameCore.collisionBoxes[Actor_index][2];

			if (Actor_mask == 0 || groundY <= Actor_mask + Actor_itemHeight && groundY + 200 >= Actor_itemHeight)
			{
				// The road base is roadHalfWidth, minus laneOffset when bit 1 of the main track's
				// flags for the actor's segment is set.
				int Actor_flag = GameCore.tracks[GameCore.bifurcationTrackMain].trackTabFlags[Actor_segment] >> 1 & 1;
				int Actor_base = GameCore.roadHalfWidth - Actor_flag * GameCore.laneOffset;
				int Actor_boxLeft = GameCore.collisionBoxes[Actor_index][0] + Actor_itemOffset + Actor_base;
				int Actor_boxRight = Actor_base + (GameCore.collisionBoxes[Actor_index][1] + Actor_itemOffset);
				short Actor_boxHeight = GameCore.collisionBoxes[Actor_index][2];
				Actor_points[6] = Actor_boxLeft;
				Actor_points[7] = Actor_boxRight;
				Actor_points[8] = Actor_boxHeight;
				// Values 0 to 9 of Actor_points are written for callers: overlaps, edge flags,
				// edges widened by 82, the box and its height.
				int Actor_footLeft = Actor_laneX - 79;
				int Actor_footRight = Actor_laneX + 79;
				Actor_points[0] = Actor_boxRight - Actor_footLeft;
				Actor_points[1] = Actor_footRight - Actor_boxLeft;
				Actor_points[4] = Actor_boxRight + 79 + 3;
				Actor_points[5] = Actor_boxLeft - 79 - 3;
				boolean Actor_rightInside = (Actor_boxRight > Actor_footLeft) && (Actor_boxRight < Actor_footRight);
				boolean Actor_leftInside = (Actor_boxLeft > Actor_footLeft) && (Actor_boxLeft < Actor_footRight);
				boolean Actor_enclosed = Actor_footLeft > Actor_boxLeft && Actor_footRight < Actor_boxRight;
				Actor_points[2] = Actor_rightInside ? 1 : 0;
				Actor_points[3] = Actor_leftInside ? 1 : 0;
				// Edges exactly on a foot edge don't count. A box at 300..400 against feet
				// 171..329 (laneX 250) collides because its left edge lies inside.
				if (Actor_rightInside || Actor_leftInside || Actor_enclosed) {
					Actor_collides = true;
				}
			}
		}

		return Actor_collides;
	}

	/**
	 * Returns null for a null node, so callers can walk a list without their own check.
	 */
	static Actor getNext(Actor aNode) {
		return aNode == null ? null : aNode.next;
	}

	/**
	 * Looping animation 63 in list 2 with key -1, removed by its 1000 ms lifetime since
	 * remove-on-end is off; moveToward moves these actors.
	 */
	public static Actor createTrackActor(int x, int y, int palette, int sequence) {

		return initActor(x, y, -1, 63, palette, sequence, true,
				2, 0, 0,
				false, -1,
				1000, false, false, -1,
				true, 0);
	}

	/**
	 * One-shot animation 50 at a screen point in list 1 (key -9), removed when the animation
	 * finishes.
	 */
	public static Actor spawnEffect(int anX, int anY, int aSequence) {

		return initActorBasic(anX, anY, -9, 50, aSequence, 1,
				false, -1, true,
				1, true, 0);
	}

	/**
	 * Looping animation that follows the player (list 1, key -10) and is removed after aTime ms.
	 */
	public static Actor spawnSparks(int anAnim, int aSequence, int aTime) {

		return initActorBasic(0, 0, -10, anAnim, aSequence, 1, true, aTime,
				false, -1, true, 0);
	}

	/**
	 * Takes the first free slot of 100 as a type 2 particle; when all are alive nothing is
	 * spawned.
	 */
	private static void spawnFromPool(int anX, int anY, int aSpeed) {
		int Actor_iIndex = 0;

		while (Actor_iIndex < 100 && pool[Actor_iIndex].isAlive()) {
			Actor_iIndex++;
		}

		if (Actor_iIndex < 100) {
			pool[Actor_iIndex].configure(anX, anY, (byte) 2, aSpeed, 0, null, -1);
		}
	}

	/**
	 * Builds the player in list 0, positions it on the main track at segment 1 offset 256, resets
	 * speed and flags and clears input. Lane indices start at 1, the middle.
	 */
	public static Actor createPlayer( int aFace ) {

		GLLib.Dbg("cActor_Player_Init.h:41:CreatePlayer1 ");

		Actor_lastCreated = allocate(0, 0);

		Actor_lastCreated.Actor_x = 0;
		Actor_lastCreated.Actor_y = 0;
		Actor_lastCreated.Actor_idx = 0;

		Actor_lastCreated.laneSpeed = GameCore.params[20][0];

		Actor_lastCreated.Actor_layers = new int[6];
		Actor_lastCreated.Actor_layers[1] = 0;
		Actor_lastCreated.Actor_layers[0] = aFace;
		Actor_lastCreated.Actor_layers[2] = 1;
		Actor_lastCreated.Actor_layers[3] = 1;
		Actor_lastCreated.Actor_layers[4] = 1;
		Actor_lastCreated.Actor_layers[5] = 10;

		Actor_lastCreated.Actor_visual = new SoundManager(GameCore.sprites[aFace], Actor_lastCreated.Actor_x, Actor_lastCreated.Actor_y);
		Actor_lastCreated.Actor_visual.playAnim(0, -1);
		Actor_lastCreated.Actor_visual.palette = GameCore.characterIndex;
		// Palette follows the character index, except that the alternate skin of character 0 uses
		// palette 1.
		if (GameCore.altSkinEnabled && GameCore.characterIndex == 0){
			Actor_lastCreated.Actor_visual.palette = 1;
		}
		Actor_lastCreated.Actor_dx = 0;
		Actor_lastCreated.Actor_dy = 0;
		Actor_lastCreated.Actor_screenX = Actor_lastCreated.Actor_x;
		Actor_lastCreated.Actor_screenY = Actor_lastCreated.Actor_y;
		Actor_lastCreated.Actor_screenX += Actor_lastCreated.Actor_dx;
		Actor_lastCreated.Actor_screenY += Actor_lastCreated.Actor_dy;

		final Actor Actor_retA = Actor_lastCreated;

		PlayerAtEnd = false;
		int Actor_iRightBorder = GameCore.laneCount >> 1;
		GLLib.Dbg("cActor_Player_Init.h:106:InitPlayer() - cGame.s_iBifurcationTrack_Main:" + GameCore.bifurcationTrackMain);
		GLLib.Dbg("cActor_Player_Init.h:107:InitPlayer() - cGame.s_cTrack[cGame.s_iBifurcationTrack_Main]:" + GameCore.tracks[GameCore.bifurcationTrackMain]);
		GLLib.Dbg("cActor_Player_Init.h:108:InitPlayer() - cGame.s_cTrack[cGame.s_iBifurcationTrack_Main].s_trackTabFlags:"
				+ GameCore.tracks[GameCore.bifurcationTrackMain].trackTabFlags);
		GLLib.Dbg("cActor_Player_Init.h:109:InitPlayer() - cGame.s_cTrack[cGame.s_iBifurcationTrack_Main].s_trackTabFlags[0]:"
				+ GameCore.tracks[GameCore.bifurcationTrackMain].trackTabFlags[0]);

		// Start position from the track flags of the first segment
		int Actor_laneFlag = GameCore.tracks[GameCore.bifurcationTrackMain].trackTabFlags[0] & 1;
		// Additive terms bind before the shifts, so this is round((b0 - b1) × roadHalfWidth / 2),
		// with b0 and b1 the low two bits of the first segment's flags. Flags 1 with roadHalfWidth
		// 300 give 150, flags 2 give -150, and flags 0 or 3 give 0.
		int Actor_iStart = (Actor_iRightBorder - (GameCore.tracks[GameCore.bifurcationTrackMain].trackTabFlags[0] >> 1 & 1) + -(Actor_iRightBorder - Actor_laneFlag) << Settings.fixedShift >> 1) * GameCore.roadHalfWidth + (1 << Settings.fixedShift - 1) >> Settings.fixedShift;

		// reset() runs with the track defaults before the fields below overwrite the position.
		Actor_retA.reset();
		Actor_retA.Actor_offRoad = 0;
		Actor_retA.Actor_laneX = Actor_iStart;
		Actor_retA.Actor_lapNum = 0;
		Actor_retA.Actor_segment = 1;
		Actor_retA.Actor_segOffset = 256;
		// A zero step moves nothing but still runs the checkpoint test.
		Actor_retA.advanceTrack(0);
		Actor_retA.Actor_offRoad = 0;
		Actor_retA.groundY = 0;
		Actor_retA.jumpVelocity = 0;
		Actor_retA.setSpeed(0);
		Actor_retA.Actor_delta = 0;
		Actor_retA.collisionEnabled = true;
		GLLib.resetTimer(0, 2);
		Actor_retA.airborne = false;
		Actor_retA.Actor_track = 0;
		Actor_retA.setSpeed(0);
		Actor_retA.speedStepTimer = 0;
		Actor_retA.recovering = false;
		Actor_retA.Actor_collected = 0;
		GameCore.clearInput();
		return Actor_lastCreated;
	}

	/**
	 * aX is the lateral position and aZ the offset into segment 1, which is also stored as the
	 * sort key, after the list position was chosen with key 0.
	 */
	public static Actor createMonster(int aX, int aZ) {

		GLLib.Dbg("cActor_Monster_Init.h:26:CreateMonster1 ");

		Actor_lastCreated = allocate(1, 0);

		Actor_lastCreated.Actor_x = aX;
		Actor_lastCreated.Actor_y = 0;
		Actor_lastCreated.Actor_idx = aZ;

		Actor_lastCreated.laneSpeed = GameCore.params[20][0];

		Actor_lastCreated.Actor_layers = new int[3];
		Actor_lastCreated.Actor_layers[1] = 0;
		Actor_lastCreated.Actor_layers[0] = 62;
		Actor_lastCreated.Actor_layers[2] = 1;

		Actor_lastCreated.Actor_visual = new SoundManager(
				GameCore.sprites[62],
				Actor_lastCreated.Actor_x, Actor_lastCreated.Actor_y);
		Actor_lastCreated.Actor_visual.playAnim(0, -1);
		Actor_lastCreated.Actor_visual.palette = GameCore.characterIndex;
		Actor_lastCreated.Actor_dx = 0;
		Actor_lastCreated.Actor_dy = 0;
		Actor_lastCreated.Actor_screenX = Actor_lastCreated.Actor_x;
		Actor_lastCreated.Actor_screenY = Actor_lastCreated.Actor_y;
		Actor_lastCreated.Actor_screenX += Actor_lastCreated.Actor_dx;
		Actor_lastCreated.Actor_screenY += Actor_lastCreated.Actor_dy;

		final Actor Actor_refA = Actor_lastCreated;
		GLLib.Dbg("cActor_Monster_Init.h:107:InitMonster() - cGame.s_iBifurcationTrack_Main:"
						+ GameCore.bifurcationTrackMain);
		GLLib.Dbg("cActor_Monster_Init.h:108:InitMonster() - cGame.s_cTrack[cGame.s_iBifurcationTrack_Main]:"
						+ GameCore.tracks[GameCore.bifurcationTrackMain]);
		GLLib.Dbg("cActor_Monster_Init.h:109:InitMonster() - cGame.s_cTrack[cGame.s_iBifurcationTrack_Main].s_trackTabFlags:"
						+ GameCore.tracks[GameCore.bifurcationTrackMain].trackTabFlags);
		GLLib.Dbg("cActor_Monster_Init.h:110:InitMonster() - cGame.s_cTrack[cGame.s_iBifurcationTrack_Main].s_trackTabFlags[0]:"
						+ GameCore.tracks[GameCore.bifurcationTrackMain].trackTabFlags[0]);
		int Actor_iStart = Actor_refA.Actor_idx + 0;

		int Actor_iLane = Actor_refA.Actor_x;

		Actor_refA.reset();
		Actor_refA.Actor_offRoad = 0;
		Actor_refA.Actor_laneX = Actor_iLane;
		Actor_refA.Actor_lapNum = 0;
		Actor_refA.Actor_segment = 1;
		Actor_refA.Actor_segOffset = Actor_iStart;
		Actor_refA.advanceTrack(0);
		Actor_refA.Actor_offRoad = 0;
		Actor_refA.groundY = 0;
		Actor_refA.jumpVelocity = 0;
		Actor_refA.setSpeed(0);
		Actor_refA.Actor_delta = 0;
		Actor_refA.collisionEnabled = true;
		GLLib.resetTimer(0, 2);
		Actor_refA.airborne = false;
		Actor_refA.Actor_track = 0;
		Actor_refA.setSpeed(0);
		Actor_refA.speedStepTimer = 0;
		Actor_refA.recovering = false;
		Actor_refA.Actor_collected = 0;
		return Actor_lastCreated;
	}

	/**
	 * Actor_idx is 0 here, so a new actor goes before the first node with a key of 0 or more:
	 * after every negative-key effect and ahead of existing key-0 actors. A negative aContainerIdx
	 * leaves it unlinked.
	 */
	private static Actor allocate(int anEntityType, int aContainerIdx) {

		final Actor Actor_refB = new Actor();
		Actor_refB.ActorType = anEntityType;
		Actor_refB.ActorSubType = anEntityType;
		Actor_refB.Actor_idx = 0;

		// Insert into the list, sorted by Actor_idx
		if (aContainerIdx >= 0 && Actor_refB.Actor_listOffset != aContainerIdx) {
			Actor_refB.Actor_listOffset = aContainerIdx;
			Actor_refB.Actor_prevOrder = Actor_refB.Actor_idx;

			Actor Actor_ListRight = null;
			Actor Actor_ListLeft = ActorList[aContainerIdx];

			for (; Actor_ListLeft != null && (Actor_refB.Actor_prevOrder > Actor_ListLeft.Actor_idx || Actor_refB.Actor_prevOrder == Integer.MIN_VALUE); Actor_ListLeft = Actor_ListLeft.next) {
				Actor_ListRight = Actor_ListLeft;
			}

			Actor_refB.prev = Actor_ListRight;
			Actor_refB.next = Actor_ListLeft;
			if (Actor_ListRight == null) {
				ActorList[aContainerIdx] = Actor_refB;
			} else {
				Actor_ListRight.next = Actor_refB;
			}

			if (Actor_ListLeft == null) {
				ActorListEnd[aContainerIdx] = Actor_refB;
			} else {
				Actor_ListLeft.prev = Actor_refB;
			}
		}

		return Actor_refB;
	}

	static void updateList(int aList) {

		// Per actor: a queued state gets exit (unless first) then the swap, entry runs on the
		// first update after a change, then the update event.
		if ((ActorListHoldFlags[aList] & 1) == 0) {
			Actor Actor_ActorAlso = ActorList[aList];
			while (Actor_ActorAlso != null) {
				// Cache the next actor, the current one may unlink itself
				final Actor Actor_CachedActor = Actor_ActorAlso.next;
				if (Actor_ActorAlso.SetStateWasCalled) {

					if (Actor_ActorAlso.Actor_prepareCounter != -1) {
						Actor_ActorAlso.runStateMachine(1);
					}

					Actor_ActorAlso.SetStateWasCalled = false;
					Actor_ActorAlso.Actor_firstUpdate = true;
					// The old state is kept so the next change knows an exit event is due.
					Actor_ActorAlso.Actor_prepareCounter = Actor_ActorAlso.State;
					Actor_ActorAlso.State = Actor_ActorAlso.Actor_nextState;
					Actor_ActorAlso.Actor_nextState = -1;
					Actor_ActorAlso.StateHandled = false;
				}

				if (Actor_ActorAlso.Actor_firstUpdate) {
					Actor_ActorAlso.Actor_firstUpdate = false;
					Actor_ActorAlso.runStateMachine(0);
				}

				Actor_ActorAlso.runStateMachine(4);

				Actor_ActorAlso = Actor_CachedActor;
			}
		}
	}

	static void notifyList(int aList) {

		// Sends the draw event to each actor in list order, unless bit value 4 holds the list.
		if ((ActorListHoldFlags[aList] & 4) == 0) {
			Actor Actor_ActorAlso = ActorList[aList];

			while (Actor_ActorAlso != null) {
				Actor_ActorAlso.runStateMachine(6);

				Actor_ActorAlso = Actor_ActorAlso.next;
			}
		}
	}

	/**
	 * Head of list 0, where the player and monster live.
	 */
	static Actor getHead() {

		return ActorList.length <= 0 ? null : ActorList[0];
	}

	private void reset() {
		Actor_laneX = 0;
		Actor_segOffset = 256;
		// Offset 256 plus one 512 step moves the actor one segment on, to the middle of it; speed
		// goes to 0.
		advanceTrack(512);
		setSpeed(0);
	}
	private static void moveToLane(int dt) {
		if (GameCore.player.Actor_layers[3] != GameCore.player.Actor_layers[4]) {

			// Direction comes from comparing lane indices. With laneSpeed 2 and a 33 ms frame, a
			// change from 0 to 200 moves 66, 132, 198, then snaps to 200 and marks the lane
			// reached.
			boolean wentLeft = GameCore.player.Actor_layers[4] < GameCore.player.Actor_layers[3];
			int speed = 0;
			if (wentLeft) {
				speed = -GameCore.player.laneSpeed * dt;
			} else {
				speed = GameCore.player.laneSpeed * dt;
			}
			if (wentLeft) {
				if (GameCore.player.Actor_laneX + speed > lanePosition) {
					GameCore.player.Actor_laneX += speed;
				} else {
					GameCore.player.Actor_laneX = lanePosition;
					GameCore.player.Actor_layers[3] = GameCore.player.Actor_layers[4];
				}
			} else {
				if (GameCore.player.Actor_laneX + speed < lanePosition) {
					GameCore.player.Actor_laneX += speed;
				} else {
					GameCore.player.Actor_laneX = lanePosition;
					GameCore.player.Actor_layers[3] = GameCore.player.Actor_layers[4];
				}
			}
		}
	}

	/**
	 * Moves every list-2 actor toward (anX, anY). Y moves aType units per second, and X is scaled
	 * by the x gap over the y gap so both arrive together, each snapped at the target. A 100 y gap
	 * and 50 x gap at aType 1000 and 20 ms move y by 20 and x by 10.
	 */
	static void moveToward(int anX, int anY, int aType) {

		if ((ActorListHoldFlags[2] & 1) == 0) {
			Actor Actor_refA = ActorList[2];
			while (Actor_refA != null) {
				final Actor Actor_refB = Actor_refA.next;
				int Actor_k5=0, Actor_l5=0;
				if(Actor_refA.Actor_y < anY) {
					Actor_k5 = (anY - Actor_refA.Actor_y);
					Actor_refA.Actor_y += (GLLib.frameTime * aType / 1000);
				}
				else if(Actor_refA.Actor_y > anY) {
					Actor_k5 = (anY - Actor_refA.Actor_y);
					Actor_refA.Actor_y  -= (GLLib.frameTime * aType / 1000);
				}

				if (Actor_k5 < 0 && Actor_refA.Actor_y < anY)
					Actor_refA.Actor_y = anY;
				else if (Actor_k5 > 0 && Actor_refA.Actor_y > anY)
					Actor_refA.Actor_y = anY;

				if( Actor_k5 < 0){
					Actor_k5 = -Actor_k5;
				}

				if(Actor_refA.Actor_x < anX) {
					Actor_l5 = (anX - Actor_refA.Actor_x);
					// Divides by the y gap; when the y values already match, the x gap is used
					// instead, so x moves at aType units per second.
					Actor_refA.Actor_x += Actor_l5 * (GLLib.frameTime * aType) / (1000 * (Actor_k5 == 0 ? Actor_l5 : Actor_k5));

					if(Actor_refA.Actor_x > anX) {
						Actor_refA.Actor_x = anX;
					}
				} else if(Actor_refA.Actor_x > anX) {
					Actor_l5 = (Actor_refA.Actor_x - anX);
					Actor_refA.Actor_x -= ( Actor_l5 * (GLLib.frameTime * aType) / (1000 * (Actor_k5 == 0 ? Actor_l5 : Actor_k5)) );
					if(Actor_refA.Actor_x < anX) {
						Actor_refA.Actor_x = anX;
					}
				}

			Actor_refA = Actor_refB;
			}
		}
	}
	/**
	 * True only at exactly zero height.
	 */
	private boolean isGrounded() {
		return this.groundY == 0;
	}

	private void drawActor(int x, int y) {
		clearScreen();
		// In state 4 the drawing is clipped above the actor's draw Y.
		if (State == 4) {
			GLLib.setClip(0, 0, GameCore.screenWidth, y);
		} else {
			GLLib.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		}
		GameCore.shadow._xPos = x;
		// The shadow always uses the player's ground Y, whichever actor is drawn.
		GameCore.shadow._yPos = GameCore.player.Actor_visY;
		GameCore.shadow.render();
		GameCore.slideEffect._xPos = x;
		GameCore.slideEffect._yPos = y;
		int viewDistance = GameCore.cameraDistance + GameCore.cameraExtraDistance;
		// At the reference camera distance the animation renders directly, except for character 1.
		// Otherwise the current frame is painted by hand at a scale of about reference × 100 /
		// distance percent.
		if (viewDistance == ViewConfig.referenceDistance && GameCore.characterIndex != 1) {
			if (Actor_visual != null) {
				Actor_visual._xPos = x;
				Actor_visual._yPos = y;
				Actor_visual.render();
			}
		} else {
			// Draw the current frame scaled by the camera distance
			ParticleFrames sprite = Actor_visual.sprite;
			int anim = Actor_visual._animIdx;
			int frame = Actor_visual._frameIdx;
			int frameId = Actor_visual.getCurrentFrame();
			int offsetX = sprite.getFrameOffsetX(anim, frame);
			int offsetY = sprite.getFrameOffsetY(anim, frame);
			int flags = sprite.getFrameFlags(anim, frame);
			// Frame flag bit 1 mirrors the sprite, so the X offset is mirrored too.
			int flippedX = (flags & 1) != 0 ? -offsetX : offsetX;
			int refScale = GameCore.focalLength * 1000 / ViewConfig.referenceDistance;
			int scale = GameCore.focalLength * 1000 / (viewDistance == 0 ? 1 : viewDistance) * 100 / refScale;
			if (GameCore.powerMode) {
				sprite.setPalette(1);
			} else {
				sprite.setPalette(0);
			}
			// The scale is pushed into transform parameter 13 only when it isn't 100, and restored
			// afterwards.
			if (scale != 100) {
				GLLib.pushParam(13);
				GLLib.transformParams[13][1] = scale;
			}
			sprite.paintFrame(GLLib.graphics, frameId, flippedX * scale / 100 + x, offsetY * scale / 100 + y, flags);
			if (scale != 100) {
				GLLib.transformParams[13][1] = 100;
				GLLib.popParam(13);
			}
		}
		// Shield and bonus overlays follow the player while their timers run.
		if (GameCore.shieldTime > 0) {
			GameCore.shieldEffect._xPos = x;
			GameCore.shieldEffect._yPos = y - Metrics.playerHeight / 4;
			GameCore.shieldEffect.render();
		}
		if (GameCore.bonusTime > 0) {
			GameCore.bonusEffect._xPos = x;
			GameCore.bonusEffect._yPos = y - 30;
			GameCore.bonusEffect.render();
		}
		if (GameCore.overlayEffect != null) {
			GameCore.overlayEffect.draw(GLLib.graphics, GameCore.sprites[63], 0, 0);
		}
		if (GameCore.frontEffect != null) {
			GameCore.frontEffect.draw(GLLib.graphics, GameCore.sprites[51], 13, 0);
		}
		if (GameCore.backEffect != null) {
			GameCore.backEffect.draw(GLLib.graphics, GameCore.sprites[51], 13, 0);
		}
		if (GameCore.labelEffect != null) {
			GameCore.labelEffect.draw(GLLib.graphics, GameCore.sprites[51], 14, 12, 0, 0, false, Display.labelStyle);
		}
		GLLib.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		flushRender();
	}

	/**
	 * Advances every live particle of the 100 by aTime.
	 */
	public static void updateParticles(int aTime) {
		for (int i = 0; i < 100; i++) {
			if (pool[i].isAlive()) {
				pool[i].update(aTime);
			}
		}
	}

	/**
	 * Builds a visual actor in aContainerIdx. The layers hold the animation sprite, sequence,
	 * follow flag, an animation flag set to 1, lifetime, alt-sprite flag 0, -1, remove-on-end,
	 * double-offset, delay and palette.
	 */
	private static Actor initActor(int x, int y, int aSortKey, int anAnim, int aPalette, int aSequence,
			boolean aVisible, int aContainerIdx, int anOffsetX, int anOffsetY, boolean aFollowPlayer,
			int aPriority, int aLifeTime, boolean aPersistent, boolean aRemoveOnEnd, int aLoop,
			boolean aDoubleOffset, int aDelay) {
		GLLib.Dbg("cActor_VisualActor_Init.h:96:CreateVisualActor1 ");
		Actor_lastCreated = allocate(2, aContainerIdx);
		Actor_lastCreated.Actor_x = x;
		Actor_lastCreated.Actor_y = y;
		Actor_lastCreated.Actor_idx = aSortKey;
		// Starts at 1, so a timed actor is removed once it has lived more than its lifetime in ms.
		Actor_lastCreated.Actor_timer = 1;
		Actor_lastCreated.Actor_layers = new int[12];
		Actor_lastCreated.Actor_layers[ACTOR_DATA_FOLLOWPLAYER] = aFollowPlayer ? 1 : 0;
		Actor_lastCreated.Actor_layers[ACTOR_DATA_SEQUENCE] = aSequence;
		Actor_lastCreated.Actor_layers[ACTOR_DATA_ANIMATION] = anAnim;
		Actor_lastCreated.Actor_layers[ACTOR_DATA_ISANIMATION] = 1;
		Actor_lastCreated.Actor_layers[ACTOR_DATA_TIME] = aLifeTime;
		Actor_lastCreated.Actor_layers[5] = 0;
		Actor_lastCreated.Actor_layers[6] = -1;
		Actor_lastCreated.Actor_layers[7] = aRemoveOnEnd ? 1 : 0;
		Actor_lastCreated.Actor_layers[8] = aDoubleOffset ? 1 : 0;
		Actor_lastCreated.Actor_layers[9] = aDelay;
		Actor_lastCreated.Actor_layers[10] = 0;
		Actor_lastCreated.Actor_layers[11] = aPalette;
		if (Actor_lastCreated.Actor_layers[ACTOR_DATA_ISANIMATION] > 0) {
			Actor_lastCreated.Actor_visual = new SoundManager(GameCore.sprites[anAnim], Actor_lastCreated.Actor_x, Actor_lastCreated.Actor_y);
			Actor_lastCreated.Actor_visual.playAnim(aSequence, aLoop);
			Actor_lastCreated.Actor_visual.palette = aPalette;
		}
		Actor_lastCreated.Actor_dx = 0;
		Actor_lastCreated.Actor_dy = 0;
		Actor_lastCreated.Actor_screenX = Actor_lastCreated.Actor_x;
		Actor_lastCreated.Actor_screenY = Actor_lastCreated.Actor_y;
		Actor_lastCreated.Actor_screenX += Actor_lastCreated.Actor_dx;
		Actor_lastCreated.Actor_screenY += Actor_lastCreated.Actor_dy;
		return Actor_lastCreated;
	}

	/**
	 * Shortcut for effects in list 1 with palette 0, no delay and double offset on.
	 */
	private static Actor initActorBasic(int x, int y, int aSortKey, int anAnim, int aSequence, int aLayer,
			boolean aFollowPlayer, int aLifeTime, boolean aRemoveOnEnd, int aLoop, boolean aAutoDraw, int aDelay) {
		return initActor(x, y, aSortKey, anAnim, 0, aSequence, true, 1, 0, 0, aFollowPlayer, -1, aLifeTime, false,
				aRemoveOnEnd, aLoop, true, 0);
	}

	/**
	 * Plays the crash feedback, ends any boost, spends a shield if one is running, zeroes speed
	 * and queues aState; the new state starts on the next updateList pass.
	 */
	private void crash(int aState, boolean resetOffset) {
		GameCore.playSound(4, false);
		GameCore.shakeScreen(1000, 80);
		GameCore.vibrate(300);
		if (GameCore.boostActive) {
			GameCore.setBoostActive(false);
		}
		// A running shield absorbs the crash: it is used up, and dying later leads to revive()
		// instead of game over, also for a second hit before the state changes.
		boolean shieldSpent = GameCore.shieldTime > 0;
		GameCore.savedByShield = GameCore.savedByShield || shieldSpent;
		GameCore.needsContinue = !GameCore.savedByShield;
		if (shieldSpent) {
			GameCore.shieldTime = 0;
			GameCore.notifyEvent(18);
			GameCore.displayEvent(18);
		}
		// Zeroing the offset puts the player back at the start of the segment.
		if (resetOffset) {
			Actor_segOffset = 0;
		}
		setSpeed(0);
		setState(aState);
	}

	/**
	 * Empties the three actor lists; the particle pool is left as it is.
	 */
	static void clearLists() {
		for (int i = 0; i < 3; i++) {
			while (ActorList[i] != null) {
				ActorList[i].unlink();
			}
		}
	}

	/**
	 * Creates the 100 particles the other particle methods rely on.
	 */
	public static void initParticlePool() {
		pool = new Particle[100];
		for (int i = 0; i < pool.length; i++) {
			pool[i] = new Particle();
		}
	}

	/**
	 * Counts live type 2 particles; emitParticles uses it as its limit.
	 */
	private static int countSparks() {
		int count = 0;
		for (int i = 0; i < 100; i++) {
			if (pool[i].isAlive() && pool[i].type == 2) {
				count++;
			}
		}
		return count;
	}

	// Draw the particles that belong to no actor
	private static void flushRender() {
		// Types 13 and 14 are left out.
		for (int i = 0; i < 100; i++) {
			if (pool[i].isAlive() && pool[i].owner == -1 && pool[i].type != 13 && pool[i].type != 14) {
				pool[i].draw();
			}
		}
	}

	public static void emitParticles() {
		// High density adds 3 sparks per call while fewer than 60 are alive, otherwise 1 while
		// fewer than 20. They start at screen centre with speed player speed/100 + 30, so 3000
		// gives 60.
		if (Particle.isHighDensity()) {
			if (countSparks() < 60) {
				for (int i = 0; i < 3; i++) {
					spawnFromPool(GameCore.screenWidth / 2, GameCore.screenCenterY, GameCore.player.Actor_speed / 100 + 30);
				}
			}
		} else if (countSparks() < 20) {
			spawnFromPool(GameCore.screenWidth / 2, GameCore.screenCenterY, GameCore.player.Actor_speed / 100 + 30);
		}
	}

}
