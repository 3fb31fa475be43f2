package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import engine.render.gl.Graphics;

/// *****************************************************************************
/// This class implements a particle emitter.
/// 
/// Functional description:
/// 
/// - The emitter has a limited number of particles.
/// - For each particle, the current position is stored in posX[] and posY[], the
/// current velocity is stored in velX[] and velY[],
/// the current age is stored in age[].
/// - The age[] value has the following meaning:
/// - for age[idx] <= 0, particle idx hasn't been emitted yet.
/// - for age[idx] in the (0, lifeTime) range, particle idx
/// is alive. Its position and velocity are updated in every call of
/// the update method.
/// - for age[idx] >= lifeTime, particle idx has expired.
/// 
/// - With each call of update, the age of all particles below lifeTime
/// will be increased with the time span between the two consecutive update calls.
/// - Consequently, a particle will remain alive between start of emission and the
/// time when its age reaches lifeTime.
/// *****************************************************************************
final class ParticleEmitter {

    /* ***** Fields ***** */

    /// Max number of visible particles
    private int numParticles = 0;
    // aranjamentul nou de pozitiile si varstele particulelor
    private int[] posX;
    private int[] posY;
    private int[] velX;
    private int[] velY;
    // age of particles
    private int[] age;
    /// Number of particles emitted by this emitter
    int activeCount = 0;
    // Number of live particles that have not been emitted yet
    private int skippedCount = 0;
    /// Initial "negative life" time of the particles
    private int emissionDelay = 0;
    // Lifetime of particles
    private int lifeTime = 0;
    /// Minimum particle start velocity
    private int velXBase = 0;
    /// Maximum x particle start velocity
    private int velXRange = 0;
    /// Min y start velocity
    private int velYBase = 0;
    // Max y start velocity
    private int velYRange = 0;
    /// Maximum x velocity
    private int maxVelX = 0;
    /// Maximum y velocity
    private int maxVelY = 0;
    /// Maximum emitted particles
    private int capacity = 0;
    /// Initial emit area
    private int[] spawnArea = new int[4];
    /// Attractor area (x, y, width, height)
    private int[] emitterBounds = new int[4];
    /// Center of the attractor area
    private int centerX = 0;
    private int centerY = 0;
    /// Attract strength
    private int attractStrength = 0;
    /// Acceleration on X
    private int accelX = 0;
    /// Acceleration on Y
    private int accelY = 0;
    /**
     * Set to zero in the full constructor and not read in the code shown.
     */
    private int offsets[] = new int[4];
    private int cycleCount = 0;
    private int pulseCount = 0;
    /// Damping factor to be applied to the particle velocity
    private int damping = 1;

    /* ***** Methods ***** */

    /* ***** Constructors ***** */

    // Main private constructor: creates the particle arrays and assigns only some fields
    private ParticleEmitter(int maxParticles) {
        // capacity and numParticles start equal; initialize() keeps numParticles unchanged.
        this.capacity = maxParticles;
        this.posX = new int[maxParticles];
        this.posY = new int[maxParticles];
        this.velX = new int[maxParticles];
        this.velY = new int[maxParticles];
        this.age = new int[maxParticles];
        this.numParticles = maxParticles;
    }

    // Main private constructor - lists values for most fields of the class, in order of their "declaration" in the class
    private ParticleEmitter(int _maxParticles, int _timeOffset, int _lifeTime,
            int _particleSpawnX, int _particleSpawnY, int _particleSpawnDX, int _particleSpawnDY,
            int _minVelX, int _deltaVelX, int _minVelY, int _deltaVelY,
            int _accelX, int _accelY, int _minVelXAmp, int _minVelYAmp, int _barrierDamping,
            int _emitterX, int _emitterY, int _emitterDX, int _emitterDY,
            int _attractStrength) {
        this(_maxParticles);

        this.emissionDelay = _timeOffset;
        this.lifeTime = _lifeTime;
        this.spawnArea[0] = _particleSpawnX;
        this.spawnArea[1] = _particleSpawnY;
        this.spawnArea[2] = _particleSpawnDX;
        this.spawnArea[3] = _particleSpawnDY;
        this.velXBase = _minVelX;
        this.velXRange = _deltaVelX;
        this.velYBase = _minVelY;
        this.velYRange = _deltaVelY;
        this.accelX = _accelX;
        this.accelY = _accelY;
        this.maxVelX = _minVelXAmp;
        this.maxVelY = _minVelYAmp;
        this.damping = _barrierDamping;
        this.emitterBounds[0] = _emitterX;
        this.emitterBounds[1] = _emitterY;
        this.emitterBounds[2] = _emitterDX;
        this.emitterBounds[3] = _emitterDY;
        // Center of the attractor box in fixed point, shifted by GameConfig.fontSize; x*2+width
        // halved gives x + width/2 without losing the half pixel before the shift.
        this.centerX = (((_emitterX * 2) + _emitterDX) << GameConfig.fontSize) / 2;
        this.centerY = (((_emitterY * 2) + _emitterDY) << GameConfig.fontSize) / 2;
        this.attractStrength = _attractStrength;
        this.offsets[0] = 0;
        this.offsets[1] = 0;
        this.offsets[2] = 0;
        this.offsets[3] = 0;
        this.cycleCount = 0;
        this.pulseCount = 0;
    }

    /* ***** Private methods ***** */

    /// Returns the frame index corresponding to a given time relative to the start of the animation.
    /// may return -1 if cycleLimit > 0 and elapsed cycles >= cycleLimit
    private static int pickSprite(Sprite anim, int animIndex, int elapsedTime, int frameTime, int cycleLimit) {
        int anim_idx;
        // Despite the name, this is elapsed time divided by frame time, i.e. the number of frame
        // ticks.
        int cycles = elapsedTime / frameTime;
        int total_duration = 0;
        // obtin durata totala a animatiei
        for (int i = 0; i < anim.getSeqLength(animIndex); i++) {
            total_duration += anim.getPieceYByte(animIndex, i);
        }

        // total_duration is 0 for an animation with no frames, which makes this division throw.
        if (cycleLimit > 0 && cycles / total_duration >= cycleLimit) {
            return -1;
        }

        cycles %= total_duration;
        anim_idx = 0;
        // Subtracts frame durations until the remainder goes negative; with durations 2,3 and 4
        // ticks left, the index is 1.
        while ((cycles -= anim.getPieceYByte(animIndex, anim_idx)) >= 0) {
            anim_idx++;
        }

        return anim_idx;
    };

    /* ***** Public methods ***** */

    public static ParticleEmitter create(int _maxParticles, int _timeOffset, int _lifeTime,
            int _particleSpawnX, int _particleSpawnY, int _particleSpawnDY,
            int _minVelX, int _deltaVelX, int _minVelY, int _deltaVelY) {
        // Spawn width is fixed at 1, velocity clamps are off (-1), damping is 8 and attraction is
        // off, so the emitter box is unused.
        return new ParticleEmitter(_maxParticles, _timeOffset, _lifeTime,
                _particleSpawnX, _particleSpawnY, 1, _particleSpawnDY, _minVelX, _deltaVelX, _minVelY, _deltaVelY, 0, 0, -1, -1, 8, 0, 0, 0, 0, 0);
    }

    // Warning: _iParticleIdx = particle index, in the 0 .. numParticles - 1 range
    private boolean isActive(int _iParticleIdx) {
        new StringBuffer(" param error _iParticleIdx (").append(_iParticleIdx).append(") should be less than number of particles (").append(this.numParticles).append(")");
        // Age 0 counts as not yet emitted, so a particle is drawn and moved only after its age is
        // strictly positive.
        return (this.age[_iParticleIdx] > 0) && (this.age[_iParticleIdx] < this.lifeTime);
    }

    private boolean isExpired(int _iParticleIdx) {
        new StringBuffer(" param error _iParticleIdx (").append(_iParticleIdx).append(") should be less than number of particles (").append(this.numParticles).append(")");
        // True while the particle is waiting to be emitted (age <= 0), not after it has run out of
        // life.
        return this.age[_iParticleIdx] <= 0;
    }

    public final void drawSimple(Graphics aG, Sprite ps, int animIndex, int offsetX) {
        this.drawAll(aG, ps, animIndex, 1, offsetX, 0, false, ScreenConfig.fpsCap);
    }

    /// Draws every particule using a specified set of <see cref="Sprite"/> assets.
    /// note: directionCount is the number of animations chosen by the particle's direction
    public final void drawAll(Graphics g, Sprite ps, int fId, int directionCount, int offsetX, int offsetY, boolean flip, int fps_cap) {
        int pIdx;
        for (pIdx = 0; pIdx < this.numParticles; pIdx++) {
            // nu vreau sa ma ocup de particulele care nu sunt active
            if (isActive(pIdx)) {
                int frame_idx;
                int x, y;
                int age;

                new StringBuffer(" param error _iParticleIdx (").append(pIdx).append(") should be less than number of particles (").append(this.numParticles).append(")");
                // Rounds the fixed-point position to the nearest pixel by adding half a unit
                // before shifting, then applies the offsets offsetX and offsetY.
                x = (this.posX[pIdx] + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize) + offsetX;
                new StringBuffer(" param error _iParticleIdx (").append(pIdx).append(") should be less than number of particles (").append(this.numParticles).append(")");
                y = (this.posY[pIdx] + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize) + offsetY;
                new StringBuffer(" param error _iParticleIdx (").append(pIdx).append(") should be less than number of particles (").append(this.numParticles).append(")");
                age = this.age[pIdx];

                // Select correct direction
                if (directionCount <= 1) {
                    frame_idx = fId;
                } else {
                    // compute the angle of the velocity vector
                    int angle = GLLib.angle(this.velX[pIdx], -this.velY[pIdx]);
                    // if the angle is over a full circle => set it to 0
                    angle = (angle >= (1 << GameConfig.fontSize)) ? 0 : angle;
                    // set the proper frame based on the angle
                    frame_idx = fId + ((angle * directionCount) / (1 << GameConfig.fontSize));
                }

                // pick a sprite out of the chosen animation
                int anim_idx = ParticleEmitter.pickSprite(ps, frame_idx, age, fps_cap, -1);

                // pickSprite is called with cycleLimit -1, so -1 is not returned from that check;
                // the else branch only ends the particle early.
                if (anim_idx >= 0) {
                    ps.drawFrameModule(g, frame_idx, anim_idx, x, y, 0);
                    GLLib.log(new StringBuffer("cEmitter_main.h:1498:Draw particle: ").append(pIdx).append(", x:").append(x).append(", y:").append(y).toString());
                } else {
                    // it is ok to just mark it as expired
                    this.age[pIdx] = this.lifeTime;
                }
            }
        }
    }

    public final void initialize() {
        int _iNumberOfParticles = this.numParticles;

        new StringBuffer(" param error: _iNumberOfPartcles (").append(_iNumberOfParticles).append(") should be less or equal than m_emitter_maxParticles (").append(capacity).append(")");
        this.numParticles = _iNumberOfParticles;

        this.activeCount = _iNumberOfParticles;

        // Recomputed from emitterBounds so it matches centerX from the constructor in fixed point.
        this.centerX = ((emitterBounds[0] * 2 + emitterBounds[2] << GameConfig.fontSize)) / 2;
        this.centerY = ((emitterBounds[1] * 2 + emitterBounds[3] << GameConfig.fontSize)) / 2;

        int pCount = _iNumberOfParticles;
        for (int x = 0; x < pCount; x++) {
            // The range argument gets +1 so velXRange is included in the spread of start
            // velocities.
            this.velX[x] = GLLib.random(this.velXBase, this.velXRange + 1);
            this.velY[x] = GLLib.random(this.velYBase, this.velYRange + 1);

            // Spread particle emissions across emissionDelay
            if (this.emissionDelay > 0) {
                // Delays are spread evenly: with emissionDelay 1000 and 4 particles, ages start at
                // 0, -250, -500 and -750, so emission is staggered.
                this.age[x] = -(this.emissionDelay * x) / pCount;
            } else {
                this.age[x] = 0;
            }
        }
    }

    /**
     * Setting every age to lifeTime makes all particles count as finished, so update and draw skip
     * them.
     */
    public final void stop() {
        int iParticle;

        for (iParticle = 0; iParticle < this.numParticles; iParticle++) {
            this.age[iParticle] = this.lifeTime;
        }
    }

    /// Updates position, velocity and age for each active particle and particle emission
    /// note: elapsedTime is the time elapsed since last update() call.
    public final void update(int elapsedTime) {
        int iParticle;
        int emitterLeft;
        int emitterTop;
        int emitterBottom;
        int emitterRight;

        // Bounds are used only when attraction is on; with it off, the box check below is never
        // reached.
        if (this.attractStrength != 0) {
            emitterLeft = this.emitterBounds[0];
            emitterTop = this.emitterBounds[1];
            emitterRight = emitterLeft + this.emitterBounds[2] - 1;
            emitterBottom = emitterTop + this.emitterBounds[3] - 1;
        } else {
            emitterLeft = emitterTop = emitterRight = emitterBottom = 0;
        }

        // Both counts are rebuilt each call: activeCount includes pending particles, and
        // skippedCount counts those not yet emitted.
        this.activeCount = 0;
        this.skippedCount = 0;

        for (iParticle = 0; iParticle < this.numParticles; iParticle++) {
            new StringBuffer(" param error _iParticleIdx (").append(iParticle).append(") should be less than number of particles (").append(this.numParticles).append(")");
            if (this.age[iParticle] >= this.lifeTime) {
                continue;
            }

            this.activeCount++;

            // Determine the state of the particle:
            // - isActive: the particle is alive and gets moved
            // - isInvisible: the particle has not been emitted yet
            boolean isActive = this.isActive(iParticle);
            boolean isInvisible = this.isExpired(iParticle);

            // Pending particles are not moved; they only age until their age turns positive.
            if (!isActive) {
                this.skippedCount++;
            } else {
                // ---- POSITIONS ----

                // Compute new positions
                this.posX[iParticle] += (this.velX[iParticle] * elapsedTime / 1000);
                this.posY[iParticle] += (this.velY[iParticle] * elapsedTime / 1000);

                int posX = this.posX[iParticle], posY = this.posY[iParticle];

                int norm_vec_x = 0, norm_vec_y = 0;
                int attractX = this.attractStrength != 0 ? this.attractStrength * (this.centerX - posX)
                        : 0;
                int attractY = this.attractStrength != 0 ? this.attractStrength * (this.centerY - posY)
                        : 0;

                // compute the normalized vector
                if (this.attractStrength != 0) {
                    // compute the vector's module
                    int module = GLLib.distance((this.centerX - posX + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize), (this.centerY - posY + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize)) << GameConfig.fontSize;
                    // Doubling, adding one and halving rounds the division; the long cast stops
                    // the shift from overflowing.
                    norm_vec_x = attractX = (int) ((((long) attractX << GameConfig.fontSize) << 1) / module + 1) >> 1;
                    norm_vec_y = attractY = (int) ((((long) attractY << GameConfig.fontSize) << 1) / module + 1) >> 1;
                }

                // compute the acceleration
                int accelX = norm_vec_x + this.accelX, accelY = norm_vec_y + this.accelY;

                // compute the velocity
                this.velX[iParticle] += (accelX * elapsedTime / 1000);
                this.velY[iParticle] += (accelY * elapsedTime / 1000);

                // clamp the velocity
                if (this.maxVelX > 0) {
                    this.velX[iParticle] = (this.velX[iParticle] < -this.maxVelX) ? -this.maxVelX
                            : ((this.velX[iParticle] > this.maxVelX) ? this.maxVelX : this.velX[iParticle]);
                }
                if (this.maxVelY > 0) {
                    this.velY[iParticle] = (this.velY[iParticle] < -this.maxVelY) ? -this.maxVelY
                            : ((this.velY[iParticle] > this.maxVelY) ? this.maxVelY : this.velY[iParticle]);
                }

                // apply the damping factor
                if (this.damping > 1) {
                    // Each update keeps (damping-1)/damping of the velocity; with damping 8 that
                    // is 7/8, applied per call whatever elapsedTime is.
                    this.velX[iParticle] = this.velX[iParticle] * (this.damping - 1) / this.damping;
                    this.velY[iParticle] = (this.damping - 1) * this.velY[iParticle] / this.damping;
                }

                int screenX = (1 << GameConfig.fontSize - 1) + posX >> GameConfig.fontSize, screenY = (1 << GameConfig.fontSize - 1) + posY >> GameConfig.fontSize;

                // A particle that reaches the attractor box ends at once, since its age is set to
                // lifeTime.
                if ((this.attractStrength != 0) && ((screenX >= emitterLeft && screenX <= emitterRight
                        && screenY >= emitterTop && screenY <= emitterBottom))) {
                    this.age[iParticle] = this.lifeTime;
                }
            }

            // Increse particle age (its position and velocity have been updated)
            this.age[iParticle] += elapsedTime;

            // Place the particle in the spawn area once it gets emitted
            if (isInvisible && !this.isExpired(iParticle)) {
                // Emission is when the age crosses from <= 0 to > 0 within this call; the spawn
                // position is chosen then, not at initialize().
                this.posX[iParticle] = (this.spawnArea[0] + GLLib.random(0, this.spawnArea[2])) << GameConfig.fontSize;
                this.posY[iParticle] = (this.spawnArea[1] + GLLib.random(0, this.spawnArea[3])) << GameConfig.fontSize;
            }
        }
    }

}
