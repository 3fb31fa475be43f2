/*
 * Simulates and draws a fixed-size pool of particles kept in parallel arrays, with positions in
 * fixed point scaled by 1 << FixedPoint.shift. create builds an emitter with default settings.
 * reset gives every particle a random velocity and a staggered starting age. update moves
 * particles, applies acceleration, optional attraction toward a centre, speed limits and damping,
 * and spawns particles as their age passes zero. A particle's age is its state: zero or below
 * means waiting, between zero and lifeTime means visible, and lifeTime or more means finished.
 * draw paints only visible particles, picking an animation frame from their age, and stop finishes
 * all of them at once.
 */
package com.solsatra.android.ANMP.GloftJDHM.S480x800;

import platform.ui.graphics.Graphics;

final class ParticleEmitter {
	private int maxParticles = 0;
	private int particleCount = 0;
	/**
	 * Counts particles not yet finished; update recomputes it and reset sets it to the full count.
	 */
	int aliveCount = 0;
	/**
	 * Counts the unfinished particles that are still waiting, that is, with age zero or below.
	 */
	private int deadCount = 0;

	private int emitTime = 0;
	private int lifeTime = 0;

	private int minVelX = 0;
	private int velXRange = 0;
	private int minVelY = 0;
	private int velYRange = 0;
	private int maxVelX = 0;
	private int maxVelY = 0;

	/**
	 * Holds spawn x, spawn y, and the two bounds passed to GLLib.random for the x and y spawn
	 * offsets.
	 */
	private int[] startPos = new int[4];
	/**
	 * Holds left, top, width and height in pixels. update treats them as an inclusive rectangle
	 * that finishes particles when attraction is on, and the centre is derived from them.
	 */
	private int[] emitterBounds = new int[4];

	private int centerX = 0;
	private int centerY = 0;
	private int attractStrength = 0;
	private int accelX = 0;
	private int accelY = 0;

	private int[] offsetBuffer = new int[4];
	private int frameCounter = 0;
	private int cycleCounter = 0;

	private int[] posX;
	private int[] posY;
	private int[] velX;
	private int[] velY;
	private int[] age;

	/**
	 * A value above 1 keeps (damping-1)/damping of the velocity on each update; 1 or below turns
	 * damping off.
	 */
	private int damping = 1;




	// Picks the animation frame for the elapsed time; -1 once a limited cycle count has run out
	private static int selectFrame(
	ParticleFrames particleframes, int animIndex,
	int elapsedTime, int frameDuration, int cycleCheck)
	{
	    int selectedFrame = -1;
	    // Converts elapsed time to frame units; for example, an age of 250 at 50 per frame gives
	    // 5.
	    int totalDuration = elapsedTime/frameDuration;
	    int frameSequenceDuration = 0;
	    int i;

	    for (i = 0; i < particleframes.getFrameCount(animIndex); i++)
	        frameSequenceDuration += particleframes.getFrameTime(animIndex, i);

	    // A cycleCheck of zero or below loops forever. Otherwise the quotient counts completed
	    // cycles, and once it reaches cycleCheck the method returns -1.
	    if ((cycleCheck <= 0) || (totalDuration/frameSequenceDuration < cycleCheck))
	    {
	        totalDuration %= frameSequenceDuration;
	        // Subtracts each frame's time until the remainder goes negative. For example, with
	        // frame times 2 and 3 and position 4: 4-2=2, then 2-3=-1, so frame 1 is chosen.
	        do {
	            selectedFrame++;
	            totalDuration -= particleframes.getFrameTime(animIndex, selectedFrame);
	        } while (!(totalDuration < 0));
	    }

		return selectedFrame;
	}

	//******************************************************************************************

	private boolean isVisible(int particleIndex)
	{
	    (new StringBuffer(" param error _iParticleIdx (")).append(particleIndex).append(") should be less than number of particles (").append(particleCount).append(")");
	    return (age[particleIndex] > 0) && (age[particleIndex] < lifeTime);
	}

	//******************************************************************************************

	private boolean isNotStarted(int particleIndex)
	{
	    (new StringBuffer(" param error _iParticleIdx (")).append(particleIndex).append(") should be less than number of particles (").append(particleCount).append(")");
	    return age[particleIndex] <= 0;
	}

	//******************************************************************************************

	private ParticleEmitter(int maxParticles, int emitDuration, int maxAge,
        int posXStart, int posYStart, int spawnDelay, int spawnRadius, int minVelX,
        int maxVelX, int minVelY, int maxVelY, int rangeX, int rangeY, int worldCenterX,
        int worldCenterY, int damp, int offsetLeft, int offsetRight, int offsetTop,
        int offsetBottom, int attractionStrength)
	{
	    this.particleCount = 0;
	    this.aliveCount = 0;
	    this.deadCount = 0;
	    this.emitTime = 0;
	    this.lifeTime = 0;
	    this.minVelX = 0;
	    this.velXRange = 0;
	    this.minVelY = 0;
	    this.velYRange = 0;
	    this.maxVelX = 0;
	    this.maxVelY = 0;
	    this.maxParticles = 0;
	    this.startPos = new int[4];
	    this.emitterBounds = new int[4];
	    this.centerX = 0;
	    this.centerY = 0;
	    this.attractStrength = 0;
	    this.accelX = 0;
	    this.accelY = 0;
	    this.offsetBuffer = new int[4];
	    this.frameCounter = 0;
	    this.cycleCounter = 0;
	    this.damping = 1;
	    this.maxParticles = maxParticles;
	    this.posX = new int[maxParticles];
	    this.posY = new int[maxParticles];
	    this.velX = new int[maxParticles];
	    this.velY = new int[maxParticles];
	    this.age = new int[maxParticles];
	    this.particleCount = maxParticles;
	    this.emitTime = emitDuration;
	    this.lifeTime = maxAge;
	    this.startPos[0] = posXStart;
	    this.startPos[1] = posYStart;
	    this.startPos[2] = spawnDelay;
	    this.startPos[3] = spawnRadius;
	    this.minVelX = minVelX;
	    // The maxVelX and maxVelY arguments become the upper ends of reset's random velocity
	    // ranges. The worldCenter arguments become the speed clamp limits, and rangeX and rangeY
	    // become the constant acceleration.
	    this.velXRange = maxVelX;
	    this.minVelY = minVelY;
	    this.velYRange = maxVelY;
	    this.accelX = rangeX;
	    this.accelY = rangeY;
	    this.maxVelX = worldCenterX;
	    this.maxVelY = worldCenterY;
	    this.damping = damp;
	    this.emitterBounds[0] = offsetLeft;
	    this.emitterBounds[1] = offsetRight;
	    this.emitterBounds[2] = offsetTop;
	    this.emitterBounds[3] = offsetBottom;
	    // << binds looser than +, so the whole sum is shifted before halving. The result is the
	    // rectangle's centre in fixed point: with left 10 and width 20 it is (20+20<<shift)/2 =
	    // 20<<shift.
	    this.centerX = (emitterBounds[2] + (2 * emitterBounds[0]) << FixedPoint.shift) / 2;
	    this.centerY = (emitterBounds[3] + (2 * emitterBounds[1]) << FixedPoint.shift) / 2;
	    this.attractStrength = attractionStrength;
	    this.offsetBuffer[0] = 0;
	    this.offsetBuffer[1] = 0;
	    this.offsetBuffer[2] = 0;
	    this.offsetBuffer[3] = 0;
	    this.frameCounter = 0;
	    this.cycleCounter = 0;
	}

	//******************************************************************************************

	public static ParticleEmitter create(int maxParticles, int emitDuration, int maxAge,
        int posXStart, int posYStart, int spawnRadius, int minVelX,
        int maxVelX, int minVelY, int maxVelY){

		// The defaults are: x spawn bound 1, no acceleration, clamp limits -1 (so no clamp),
		// damping 8 (each update keeps 7/8 of the velocity), zero bounds and no attraction.
		return new ParticleEmitter(maxParticles, emitDuration, maxAge, posXStart, posYStart,
			1, spawnRadius, minVelX, maxVelX, minVelY, maxVelY, 0, 0, -1, -1, 8, 0, 0, 0, 0, 0);

	}

	//******************************************************************************************

	public final void draw(Graphics g, ParticleFrames particleframes, int animIndex, int offsetX)
	{
	    // Uses one animation for every particle, no y offset and GameConst.frameTime per frame.
	    draw(g, particleframes, animIndex, 1, offsetX, 0, false, GameConst.frameTime);
	}

	//******************************************************************************************

	public final void draw(Graphics g, ParticleFrames particleframes, int animIndex, int framesPerDirection, int offsetX, int offsetY, boolean flag, int iFrameTime)
	{
	    for (int i = 0; i < particleCount; i++){
		    if (!isVisible(i))
		        continue;

		    (new StringBuffer(" param error _iParticleIdx (")).append(i).append(") should be less than number of particles (").append(particleCount).append(")");
		    // Adds half a unit before shifting to round the fixed-point position to the nearest
		    // pixel, then applies the screen offset.
		    int xPosInt = (posX[i] + (1 << FixedPoint.shift - 1) >> FixedPoint.shift) + offsetX;

		    (new StringBuffer(" param error _iParticleIdx (")).append(i).append(") should be less than number of particles (").append(particleCount).append(")");
		    int yPosInt = (posY[i] + (1 << FixedPoint.shift - 1) >> FixedPoint.shift) + offsetY;

		    (new StringBuffer(" param error _iParticleIdx (")).append(i).append(") should be less than number of particles (").append(particleCount).append(")");
		    int effectiveAgeft = age[i];

 			int usingCycle;
 			// With several frames per direction, the travel angle picks an offset from animIndex.
 			// For example, 8 per direction and a half-turn angle select animIndex + 4.
 			if(framesPerDirection <= 1)
			    usingCycle = animIndex;
			else {
			    // direction of travel as a fixed-point fraction of a full turn
			    int direction = GLLib.angle(velX[i], -velY[i]);
			    if (direction >= 1 << FixedPoint.shift)
			        direction = 0;
			    usingCycle = animIndex + direction * framesPerDirection / (1 << FixedPoint.shift);
			}

			int iFrame = selectFrame(particleframes, usingCycle, effectiveAgeft, iFrameTime,-1);
			if(iFrame >= 0){
				particleframes.paintFrame(g, usingCycle, iFrame, xPosInt, yPosInt, 0);
				GLLib.debugLog("cEmitter_main.h:1498:Draw particle: "+i+", x:"+xPosInt + ", y:"+ yPosInt);
			}else{
				 // A negative frame finishes the particle by setting its age to lifeTime.
				 age[i] = lifeTime;
			}
		}
	}

	//******************************************************************************************

	public final void reset()
	{
	    int numberOfPartcles = particleCount;
	    (new StringBuffer(" param error: _iNumberOfPartcles (")).append(numberOfPartcles).append(") should be less or equal than m_emitter_maxParticles (").append(maxParticles).append(")");
	    particleCount = numberOfPartcles;
	    aliveCount = numberOfPartcles;
	    // Recomputes the same centre as the constructor, multiplying by the scale instead of
	    // shifting.
	    centerX = (1 << FixedPoint.shift) * (emitterBounds[0] * 2 + emitterBounds[2]) / 2;
	    centerY = (1 << FixedPoint.shift) * (emitterBounds[1] * 2 + emitterBounds[3]) / 2;
	    for (int i = 0; i < particleCount; i++)
	    {
	        velX[i] = GLLib.random(minVelX, velXRange + 1);
	        velY[i] = GLLib.random(minVelY, velYRange + 1);
	        // Staggers the starts. With emitTime 1000 and 4 particles, the ages are 0, -250, -500
	        // and -750, so each particle waits one more quarter of the emit time than the one
	        // before.
	        if (emitTime > 0)
	            age[i] = -(emitTime * i) / particleCount;
	        else
	            age[i] = 0;
	    }

	}

	//******************************************************************************************

	public final void stop()
	{
	    // Finished particles are skipped by update and hidden by draw until reset runs again.
	    for (int i = 0; i < particleCount; i++)
	        age[i] = lifeTime;

	}

	//******************************************************************************************

	public final void update(int deltaMilliSeconds)
	{
	    int leftX = 0;
	    int topY = 0;
	    int rightX = 0;
	    int bottomY = 0;
	    // The finishing rectangle is built only when attraction is on; otherwise its edges stay 0
	    // and it is never tested.
	    if (attractStrength != 0)
	    {
	        leftX = emitterBounds[0];
	        topY = emitterBounds[1];
	        rightX = (emitterBounds[2] + leftX) - 1;
	        bottomY = (emitterBounds[3] + topY) - 1;
	    }
	    aliveCount = 0;
	    deadCount = 0;
	    for (int i = 0; i < particleCount; i++)
	    {
	        (new StringBuffer(" param error _iParticleIdx (")).append(i).append(") should be less than number of particles (").append(particleCount).append(")");
	        // Finished particles are neither moved nor counted.
	        if (age[i] >= lifeTime)
	            continue;
	        aliveCount++;
	        boolean flag = isVisible(i);
	        // Records whether the particle was waiting before this step, so that its start can be
	        // detected after aging.
	        boolean flag1 = isNotStarted(i);
	        if (!flag)
	            deadCount++;
	        else
	        {
	            // Velocity is per second, so the position moves by velocity times ms / 1000; for
	            // example, 2000 over 16 ms adds 32.
	            posX[i] += (int)(velX[i] * deltaMilliSeconds / 1000L);
	            posY[i] += (int)(velY[i] * deltaMilliSeconds / 1000L);

	            int x = posX[i];
	            int y = posY[i];
	            int param_Dist_Int;
	            if(attractStrength == 0)
	            	param_Dist_Int = 0;
	            else{
	            	// Rounds the offset to the centre to whole pixels and shifts its
	            	// GLLib.distance back into fixed point to use as the divisor.
	            	int param_A_Int = centerX - x + (1 << FixedPoint.shift - 1) >> FixedPoint.shift;
	            	int param_B_Int = centerY - y + (1 << FixedPoint.shift - 1) >> FixedPoint.shift;
	            	param_Dist_Int = GLLib.distance(param_A_Int, param_B_Int) << FixedPoint.shift;
	            }

	            int attractCenterXInt;
	            int attractCenterYInt;
	            if(attractStrength == 0)
	            	attractCenterXInt = 0 ;
	            else{
	            	// Gives the pull as attractStrength times the unit direction toward the
	            	// centre. Doubling the numerator, then adding 1 and shifting right by 1,
	            	// rounds the quotient to the nearest value.
	            	attractCenterXInt = (int)(((long)(attractStrength * (centerX - x)) << FixedPoint.shift << 1) / param_Dist_Int + 1L) >> 1;
	            }
	            if(attractStrength == 0)
	            	attractCenterYInt = 0 ;
	            else{
	            	attractCenterYInt = (int)(((long)(attractStrength * (centerY - y)) << FixedPoint.shift << 1) / param_Dist_Int + 1L) >> 1;
	            }

	            // Attraction adds to the constant acceleration, and the sum is integrated over the
	            // elapsed time just as position is.
	            int totalX = attractCenterXInt + accelX;
	            int totalY = attractCenterYInt + accelY;

	            velX[i] += (int)(totalX*deltaMilliSeconds/1000L);
	            velY[i] += (int)(totalY*deltaMilliSeconds/1000L);

	            // Clamps only when the limit is positive, so create's -1 leaves speed unbounded.
	            if(maxVelX > 0){
	            	velX[i] = velX[i] <-maxVelX ? -maxVelX :  (velX[i] > maxVelX ? maxVelX: velX[i]);
	            }
	            if(maxVelY > 0){
	            	velY[i] = velY[i] <-maxVelY ? -maxVelY :  (velY[i] > maxVelY ? maxVelY: velY[i]);
	            }

	            if(damping > 1){
	            	velX[i] = velX[i]*(damping-1)/damping;
	            	velY[i] = velY[i]*(damping-1)/damping;
	            }

	            //取整
	            int bitRightX_Int = ( 1 << FixedPoint.shift - 1) + x >> FixedPoint.shift;
	            int bitRightY_Int = ( 1 << FixedPoint.shift - 1) + y >> FixedPoint.shift;

	            // Tests the position just moved to: when attraction is on, a particle whose
	            // rounded pixel lies inside the rectangle is finished.
	            boolean flag5 = bitRightX_Int >= leftX && bitRightX_Int <= rightX
	                    && bitRightY_Int >= topY && bitRightY_Int <= bottomY;
	            if(attractStrength != 0 && flag5)
	            	age[i] = lifeTime;
	        }
	        // Waiting and visible particles both age, including one just finished above, which
	        // stays at or past lifeTime.
	        age[i] += deltaMilliSeconds;
	        if (flag1 && !isNotStarted(i))
	        {
	            // A particle whose age crossed from zero or below to above zero this step is
	            // placed at the spawn point plus a random offset, then shifted into fixed point;
	            // for example, x 100 plus offset 3 gives 103 << shift.
	            posX[i] = startPos[0] + GLLib.random(0, startPos[2]) << FixedPoint.shift;
	            posY[i] = startPos[1] + GLLib.random(0, startPos[3]) << FixedPoint.shift;
	        }
	    }

	}



}
