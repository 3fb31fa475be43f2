/*
 * Simulates a fixed pool of sprite particles in fixed-point coordinates (whole units shifted left
 * by FeatureFlags.tileSize) and draws them. A particle's age sets its phase: zero or below means
 * waiting, between zero and lifeTime means moving and drawn, and lifeTime or more means finished.
 * create builds the emitter and reset gives each particle a random velocity and a staggered start
 * age. update advances ages, positions and velocities and places particles in the spawn area as
 * they leave waiting. draw picks each particle's frame from its age, and stop finishes every
 * particle at once.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

import b.a.b.z;

final class ParticleEmitter
{
    private int numParticles;
    private int[] posX;
    private int[] posY;
    private int[] velX;
    private int[] velY;
    private int[] ages;
    int activeCount;
    private int idleCount;
    private int emitDelay;
    private int lifeTime;
    private int minVelX;
    private int maxVelX;
    private int minVelY;
    private int maxVelY;
    private int clampX;
    private int clampY;
    private int maxParticles;
    private int[] spawnArea;
    private int[] bounds;
    private int centerX;
    private int centerY;
    private int attraction;
    private int gravityX;
    private int gravityY;
    private int[] spareArray;
    private int spareCount;
    private int spareIndex;
    private int damping;

    // Returns the animation frame for the given age, or -1 once maxLoops passes have been played
    private static final int frameForAge(Sprite sprite, int seq, int age, int frameTime, int maxLoops)
    {
        int f = 0;
        // Age becomes animation ticks by integer division by frameTime, and the loop sums every
        // frame duration of the sequence to get one pass length.
        int elapsed = age / frameTime;

        int animTime = 0;
        for (int i = 0; i < sprite.getFrameCount(seq); i++)
        {
            animTime += sprite.getFrameDuration(seq, i);
        }

        if (maxLoops > 0 && elapsed / animTime >= maxLoops)
        {
            return -1;
        }

        int timeInPass = elapsed % animTime;

        // The loop subtracts frame durations until the remainder goes negative. With durations 2
        // and 3 and elapsed 7, 2 is left in the pass: subtracting 2 leaves 0 and continues,
        // subtracting 3 leaves -3 and stops, so frame 1 is returned.
        do
        {
            timeInPass -= sprite.getFrameDuration(seq, f++);

        } while (timeInPass >= 0);

        return f - 1;
    }

    private boolean isActive(int i)
    {
        new StringBuffer(" param error _iParticleIdx (").append(i).append(") should be less than number of particles (").append(numParticles).append(")");
        // Active is strictly between 0 and lifeTime, so age 0 counts as waiting.
        return ages[i] > 0 && ages[i] < lifeTime;
    }

    private boolean isWaiting(int i)
    {
        new StringBuffer(" param error _iParticleIdx (").append(i).append(") should be less than number of particles (").append(numParticles).append(")");
        return ages[i] <= 0;
    }

    /**
     * Sizes every per-particle array to maxParticles and sets numParticles to match, so every slot
     * is simulated; damping 1 means update applies no damping.
     */
    private ParticleEmitter(int maxParticles)
    {
        numParticles = 0;
        activeCount = 0;
        idleCount = 0;

        emitDelay = 0;
        lifeTime = 0;
        minVelX = 0;
        maxVelX = 0;
        minVelY = 0;
        maxVelY = 0;
        clampX = 0;
        clampY = 0;
        this.maxParticles = 0;

        spawnArea = new int[4];
        bounds = new int[4];

        centerX = 0;
        centerY = 0;
        attraction = 0;
        gravityX = 0;
        gravityY = 0;
        spareArray = new int[4];
        spareCount = 0;
        spareIndex = 0;
        damping = 1;

        this.maxParticles = maxParticles;
        posX = new int[maxParticles];
        posY = new int[maxParticles];
        velX = new int[maxParticles];
        velY = new int[maxParticles];
        ages = new int[maxParticles];
        numParticles = maxParticles;
    }
	
    /**
     * After allocation, sets the spawn origin and height with width fixed at 1, the velocity
     * ranges, no gravity or attraction, clamping off (-1), damping 8 and a zero bounds rectangle.
     */
    private ParticleEmitter(int count, int delay, int life, int spawnX, int spawnY, int spawnWidth, int spawnHeight, int velXMin, int velXMax, int velYMin, int velYMax,
    		int accelX, int accelY, int speedLimitX, int speedLimitY, int dampingFactor, int areaX, int areaY, int areaWidth, int areaHeight, int pull)
    {
    	this(count);
    	emitDelay = delay;
    	lifeTime = life;
    	spawnArea[0] = spawnX;
    	spawnArea[1] = spawnY;
    	spawnArea[2] = 1;
    	spawnArea[3] = spawnHeight;
    	minVelX = velXMin;
    	maxVelX = velXMax;
    	minVelY = velYMin;
    	maxVelY = velYMax;
    	gravityX = 0;
    	gravityY = 0;
    	clampX = -1;
    	clampY = -1;
    	damping = 8;
    	bounds[0] = 0;
    	bounds[1] = 0;
    	bounds[2] = 0;
    	bounds[3] = 0;
    	centerX = (0 << FeatureFlags.tileSize) / 2;
    	centerY = (0 << FeatureFlags.tileSize) / 2;
    	attraction = 0;
    	spareArray[0] = 0;
    	spareArray[1] = 0;
    	spareArray[2] = 0;
    	spareArray[3] = 0;
    	spareCount = 0;
    	spareIndex = 0;
    }

    /**
     * Velocities and ages stay zero until reset assigns them.
     */
    public static ParticleEmitter create(int count, int delay, int life, int spawnX, int spawnY, int spawnHeight, int velXMin, int velXMax, int velYMin, int velYMax)
    {
        return new ParticleEmitter(count, delay, life, spawnX, spawnY, 1, spawnHeight, velXMin, velXMax, velYMin, velYMax, 0, 0, -1, -1, 8, 0, 0, 0, 0, 0);
    }

    public final void draw(z g, Sprite sprite, int seq, int dir, int tx, int ty, boolean flipped, int frameTime)
    {
        for (int i = 0; i < numParticles; i++)
        {
            if (!isActive(i))
            {
                continue;
            }

            new StringBuffer(" param error _iParticleIdx (").append(i).append(") should be less than number of particles (").append(numParticles).append(")");
            // Adding half a unit before the right shift rounds to nearest; with a shift of 8, 640
            // becomes (640+128)>>8 = 3, and then tx is added.
            int x = (posX[i] + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize) + tx;
            new StringBuffer(" param error _iParticleIdx (").append(i).append(") should be less than number of particles (").append(numParticles).append(")");
            int y = (posY[i] + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize) + ty;
            new StringBuffer(" param error _iParticleIdx (").append(i).append(") should be less than number of particles (").append(numParticles).append(")");
            int age = ages[i];

            int realSeq = seq;
            // With dir above 1, the velocity angle picks one of dir consecutive sequences after
            // seq. An angle at half the full range with dir 4 adds 2, and an angle at or past the
            // full range wraps to 0.
            if (dir > 1)
            {
                int angle = GLLib.angle(velX[i], -velY[i]);

                if (angle >= 1 << FeatureFlags.tileSize)
                    angle = 0;

                realSeq += angle * dir / (1 << FeatureFlags.tileSize);
            }

            // A maxLoops of -1 lets the animation repeat for the particle's whole life.
            int f = frameForAge(sprite, realSeq, age, frameTime, -1);

            if (f < 0)
            {
                ages[i] = lifeTime;
                continue;
            }

            sprite.draw(g, realSeq, f, x, y, 0);

            GLLib.debugLog(new StringBuffer("cEmitter_main.h:1498:Draw particle: ").append(i).append(", x:").append(x).append(", y:").append(y).toString());
        }
    }

    public final void reset()
    {
        new StringBuffer(" param error: _iNumberOfPartcles (").append(numParticles).append(") should be less or equal than m_emitter_maxParticles (").append(maxParticles).append(")");
        // Every particle counts as active until the next update recounts them.
        activeCount = numParticles;

        // The bounds center is (2*x + width)/2 in fixed point, so x 10 and width 20 give 20 whole
        // units.
        centerX = (bounds[0] * 2 + bounds[2] << FeatureFlags.tileSize) / 2;
        centerY = (bounds[1] * 2 + bounds[3] << FeatureFlags.tileSize) / 2;

        for (int i = 0; i < numParticles; i++)
        {
            velX[i] = GLLib.random(minVelX, maxVelX + 1);
            velY[i] = GLLib.random(minVelY, maxVelY + 1);

            // A delay spreads start ages evenly at or below zero, so particles leave waiting at
            // different times. With emitDelay 1000 and 4 particles the ages are 0, -250, -500 and
            // -750.
            if (emitDelay > 0)
                ages[i] = -(emitDelay * i) / numParticles;
            else
                ages[i] = 0;
        }
    }

    public final void stop()
    {
        for (int i = 0; i < numParticles; i++)
        {
            // Each age at lifeTime marks the particle finished, so draw skips it and the next
            // update leaves activeCount at 0.
            ages[i] = lifeTime;
        }
    }

    public final void update(int dt)
    {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        // The bounds are read only when attraction is nonzero; right and bottom are inclusive
        // edges in whole units.
        if (attraction != 0)
        {
            left = bounds[0];
            top = bounds[1];
            right = bounds[0] + bounds[2] - 1;
            bottom = bounds[1] + bounds[3] - 1;
        }

        // activeCount counts every unfinished particle, waiting or moving, and idleCount counts
        // only the waiting ones.
        activeCount = 0;
        idleCount = 0;

        for (int i = 0; i < numParticles; i++)
        {
            new StringBuffer(" param error _iParticleIdx (").append(i).append(") should be less than number of particles (").append(numParticles).append(")");
            boolean isPastEndOfLife = ages[i] >= lifeTime;

            if (isPastEndOfLife)
                continue;

            activeCount++;

            // The waiting state is captured before the age advances so the spawn check below can
            // see the crossing above 0.
            boolean active = isActive(i);
            boolean waiting = isWaiting(i);

            if (!active)
            {
                idleCount++;
            }
            else
            {
                // dt is divided by 1000, and the result is truncated: velocity 512 with dt 50
                // moves 25 fixed-point units.
                posX[i] += (int) (velX[i] * dt / 1000L);
                posY[i] += (int) (velY[i] * dt / 1000L);

                int x = posX[i];
                int y = posY[i];

                int mag = 0;

                // mag is the rounded whole-unit distance to the center, shifted back to fixed
                // point. The acceleration is attraction times the offset divided by mag; doubling
                // the numerator, adding 1 and halving rounds the quotient.
                if (attraction != 0)
                    mag = GLLib.distance((centerX - x + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize), (centerY - y + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize)) << FeatureFlags.tileSize;

                int accX = (attraction != 0) ? (int) (((long) (attraction * (centerX - x)) << FeatureFlags.tileSize << 1) / mag + 1L) >> 1 : 0;
                int accY = (attraction != 0) ? (int) (((long) (attraction * (centerY - y)) << FeatureFlags.tileSize << 1) / mag + 1L) >> 1 : 0;

                accX += gravityX;
                accY += gravityY;

                velX[i] += (int) (accX * dt / 1000L);
                velY[i] += (int) (accY * dt / 1000L);

                // Clamping applies only to positive limits, and the constructor sets -1.
                if (clampX > 0)
                    velX[i] = velX[i] < -clampX ? -clampX : (velX[i] > clampX ? clampX : velX[i]);

                if (clampY > 0)
                    velY[i] = velY[i] < -clampY ? -clampY : (velY[i] > clampY ? clampY : velY[i]);

                // Damping scales velocity by (damping-1)/damping on each update, whatever dt is.
                // With 8, velocity 80 becomes 70, and -9 becomes -7 because division truncates
                // toward zero.
                if (damping > 1)
                {
                    int decay = damping - 1;

                    velX[i] = velX[i] * decay / damping;
                    velY[i] = velY[i] * decay / damping;
                }

                int tx = (1 << FeatureFlags.tileSize - 1) + x >> FeatureFlags.tileSize;
                int ty = (1 << FeatureFlags.tileSize - 1) + y >> FeatureFlags.tileSize;

                // With attraction on, a particle inside the inclusive bounds rectangle is finished
                // at once by setting its age to lifeTime.
                if (attraction != 0)
                {
                    boolean insideBounds = (tx >= left && tx <= right && ty >= top && ty <= bottom) ? true : false;

                    if (insideBounds)
                        ages[i] = lifeTime;
                }
            }

            // Waiting particles age too, so negative ages count up to their release. An active
            // particle at 990 with lifeTime 1000 and dt 16 reaches 1006 and is skipped from the
            // next update on.
            ages[i] += dt;

            // A particle that has just left its waiting state is placed in the spawn area
            if (!waiting || isWaiting(i))
                continue;

            // The shift applies to the sum, so spawn coordinates are whole units converted to
            // fixed point.
            posX[i] = spawnArea[0] + GLLib.random(0, spawnArea[2]) << FeatureFlags.tileSize;
            posY[i] = spawnArea[1] + GLLib.random(0, spawnArea[3]) << FeatureFlags.tileSize;
        }
    }

    /**
     * Passes dir 1, so there is no direction-based sequence offset, with no y translation and
     * DisplayConfig.targetFrameRate as frame time.
     */
    public final void draw(z g, Sprite sprite, int seq, int tx)
    {
        draw(g, sprite, seq, 1, tx, 0, false, DisplayConfig.targetFrameRate);
    }

}
