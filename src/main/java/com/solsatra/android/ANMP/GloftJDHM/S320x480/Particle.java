/*
 * Holds and animates one particle of many visual effects, where the byte kind picks the behaviour
 * in every method. spawn sets kind and fills the fields with random, kind-specific values. advance
 * moves the particle by one time step, and draw paints it with GLLib. isAlive tells the caller
 * when to drop it. A particle must be spawned before advance or draw, because most fields keep
 * whatever an earlier spawn left in them. The static alternateColor flag is shared by all
 * particles and changes the colour and triangle size of kind 2.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

public final class Particle
{
    /**
     * Selects the branch taken in spawn, advance, isAlive and draw; 0 matches no branch, so an
     * unspawned particle does nothing.
     */
    public byte kind;
    private int posX;
    private int posY;
    /**
     * Reused per kind: line length for kinds 1 and 7, turn rate in angle units for kinds 3, 4, 8,
     * 12 and 15, a size driver for kind 16, and the zigzag period for kind 19.
     */
    private int mLength;
    /**
     * Heading in GLLib.fullCircle units: 0 points straight down (+y), and the sign picks left or
     * right. Kinds 9 and 10 instead store only a sign, ±1.
     */
    private int angle;
    private int color;
    /**
     * Remaining time; a negative value marks the particle dead for isAlive, and several kinds set
     * it to -1 to end themselves.
     */
    private int life;
    private byte size;
    /**
     * Reused per kind: the number of advance calls between size steps for kind 1, turning sense (1
     * turns one way, others the other) for kinds 3, 4, 8, 12 and 15, and ellipse orientation for
     * kind 19.
     */
    private byte direction;
    private int speed;
    /**
     * Vertical distance travelled by kinds 9 and 10; it grows by speed on each advance, whatever
     * deltaTime is.
     */
    private int accumulator;
    private byte step;
    /**
     * These convert degrees to engine angle units; for example, mediumAngle is 22/360 of
     * GLLib.fullCircle.
     */
    private static int smallAngle    = GLLib.fullCircle * 10 / 360;
    private static int mediumAngle   = GLLib.fullCircle * 22 / 360;
    private static int wideAngle     = GLLib.fullCircle * 60 / 360;
    private static int rightAngle    = GLLib.fullCircle * 90 / 360;
    private static int tinyAngle     = GLLib.fullCircle * 15 / 360;
    
    private Texture[] frames;
    /**
     * Percentage scale applied to coordinates in draw for kinds 9, 10 and 11; spawn sets it to 100
     * for kinds 11, 13 and 14.
     */
    private int scalePercent;
    /**
     * Reused per kind: frame clock for kind 6, initial life for kind 11, time since spawn for kind
     * 12, and the size-pulse period for kind 19.
     */
    private int elapsed;
    
    /**
     * Spawn x, which kind 12 returns to on every advance until it starts moving.
     */
    private int startX;
    /**
     * Time each animation frame lasts for kind 6; the frame index is elapsed divided by this.
     */
    private static int frameStep     = Display2.scaleTime( 100 );
    
    /**
     * Timing for kind 19: spawnSpan centres the size-pulse period, fadeStart ends the speed decay,
     * and lifeSpan centres the zigzag period.
     */
    private static int spawnSpan     = Display2.scaleTime( 500 );
    private static int fadeStart      = Display2.scaleTime( 500 );
    private static int lifeSpan      = Display2.scaleTime( 1200 );
    
    private int drift;
    private int phase;
    private int initialSpeed;
    
    /**
     * Shared by every particle; it switches kind 2 between two colour ranges and two triangle
     * sizes.
     */
    private static boolean alternateColor = false;
    
    /**
     * spawn resets this to -1; nothing else in this class reads it.
     */
    public int slot;
    
    Particle()
    {
    	posX = -1;
        posY = -1;
        kind = 0;
        // A negative life makes a freshly built particle count as dead until spawn runs.
        life = -1;
        speed = 0;
        angle = 0;
        mLength = 0;
        color = 0x00000000;
        size = 0;
        step = 0;
        direction = 0;
    }
    
    public static void setAlternateColor( boolean f )
    {
    	alternateColor = f;
    }

    public static boolean isAlternateColor()
    {
    	return alternateColor;
    }

    /**
     * Sets kind from the mode argument before the switch, so the matching branch runs here.
     * ParticleCount and globalFps are not read; frameArray is kept for kind 6; arc is
     * read, and in case 2 it is added to the speed.
     */
    public final void spawn( int x , int y , byte mode , int arc , int particleCount , Texture[] frameArray , int globalFps )
    {
        posX = x;
        posY = y;
        startX = x;
        kind = mode;
        accumulator = 0;
        // The switch below leaves any kind it does not list with only position, kind and
        // accumulator reset.
        slot=-1;
        switch(kind)
        { 
            case 1:
                life = 1000;
                speed = GLLib.random( 7 , 20 );
                angle = 0;
                // Angle is a random 0–35 degrees plus 22, so the streak leans about 22–57 degrees
                // off vertical; arc 3 mirrors it to the other side.
                angle = GLLib.random( 0 , 35 ) * GLLib.fullCircle / 360;
                angle += mediumAngle;
                if( arc == 3 )
                    angle = -angle;
                mLength = GLLib.random( 6 , 12 );
                // Alpha and red are fixed, while green and blue come from the random ranges and
                // are shifted into the low bytes.
                color = 0xbbff0000 | GLLib.random( 180 , 232 )<< 8 | GLLib.random( 0 , 177 );
                size = (byte)GLLib.random( 0 , 2 );
                // Sets how many advance calls pass between size increments, through the modulo in
                // advance; it must not be zero.
                direction = (byte)GLLib.random( 2 , 5 );
                step = 0;
                break;

            case 5:
                color = 0xbbff0000 | GLLib.random( 180 , 232 )<< 8 | GLLib.random( 0 , 177 );
                life = GLLib.random( 2500 , 4300 );
                angle = GLLib.random( -40 , 40 ) * GLLib.fullCircle / 360;
                speed = GLLib.random( 4 , 9 );
                size = (byte)GLLib.random( 1 , 2 );
                break;

            case 7:
                life = 1000;
                speed = GLLib.random( 8 , 15 );
                angle = GLLib.random( 0 , 20 ) * GLLib.fullCircle / 360;
                angle += smallAngle;
                if( arc == 3 )
                    angle = -angle;
                mLength = GLLib.random( 4 , 8 );
                color = 0xbbff0000 | GLLib.random( 180 , 232 )<< 8 | GLLib.random( 0 , 177 );
                direction = (byte)GLLib.random( 2 , 5 );
                step = 0;
                break;

            case 3:
            {
                color = 0xbbff0000 | GLLib.random( 180 , 232 )<< 8 | GLLib.random( 0 , 177 );
                life = GLLib.random( 1500 , 1800 );
                int spread = GLLib.random( 0 , 30 ) * GLLib.fullCircle / 360;
                angle = 0;
                // Here mLength is a per-step turn in angle units (5–20 degrees), not a length. In
                // advance, angle moves by it so the path curves.
                mLength = GLLib.random( 5 , 20 ) * GLLib.fullCircle / 360;
                size = (byte)GLLib.random( 1 , 3 );
                if( arc == 1 )
                {
                    // With arc 1 the path heads right of vertical and turns back, because
                    // direction 0 makes advance subtract from angle. Arc 3 mirrors this. Any other
                    // arc leaves angle at 0, straight down.
                    angle = wideAngle + spread;
                    direction = 0;
                } 
                if( arc == 3 )
                {
                    angle = -wideAngle - spread;
                    direction = 1;
                }
                speed = GLLib.random( 4 , 9 );
                break;
            }

            case 4:
            {
                color = Display2.adjustColor( 0 , 80 , 100 );
                life = GLLib.random( 1500 , 2500 );
                int spread = GLLib.random( 0 , 90 ) * GLLib.fullCircle / 360;
                angle = 0;
                mLength = GLLib.random( 3 , 8 ) * GLLib.fullCircle / 360;
                size = (byte)GLLib.random( 2 , 4 );
                if( arc == 1 )
                {
                    angle = rightAngle + spread;
                    direction = 0;
                }     
                if( arc == 3 )
                {
                    angle = -rightAngle - spread;
                    direction = 1;
                }
                speed = GLLib.random( 7 , 14 );
                break;
            }

            case 8:
            {
                color = Display2.adjustColor( 0 , 80 , 120 );
                life = GLLib.random( 1500 , 2500 );
                int spread = GLLib.random( 0 , 90 ) * GLLib.fullCircle / 360;
                angle = 0;
                mLength = GLLib.random( 1 , 3 ) * GLLib.fullCircle / 360;
                size = (byte)GLLib.random( 3 , 6 );
                if( arc == 1 )
                {
                    angle = rightAngle + spread;
                    direction = 0;
                }    
                if( arc == 3 )
                {
                    angle = -rightAngle - spread;
                    direction = 1;
                }
                speed = GLLib.random( 14 , 20 );
                break;
            }

            case 2:
                // Kind 2 never lowers life, so it ends only through the position tests in isAlive.
                life = 1;
                if( isAlternateColor() ){
                	
                	color = 0xbb000000 | GLLib.random( 225 , 251 ) << 16 | GLLib.random( 93 , 145 ) << 8 | GLLib.random( 0 , 1 );                
                }else{
                	color = 0xbb000000 | GLLib.random( 152 , 237 ) << 16 | GLLib.random( 193 , 245 ) << 8 | GLLib.random( 225 , 251 );
                }                
                angle = GLLib.random( 0 , 360 ) * GLLib.fullCircle / 360;
                mLength = GLLib.random( 125 , 160 );
                // Arc adds directly to the launch speed, so a larger arc makes a faster streak.
                speed = GLLib.random( 50 , 80 ) + arc ;
                // Moves the start point outward along the heading by three half-steps before the
                // first advance, so streaks begin away from the shared origin.
                final int _sinA = GLLib.quarterCircle - Math.abs( angle );
                posX += angle < 0 ? -3 * ( ( speed * GLLib.cos( _sinA ) / 2 + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize ) : 3 * ( ( speed * GLLib.cos( _sinA ) / 2 + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize );
                posY += 3 * ( ( speed * GLLib.cos( GLLib.quarterCircle - _sinA ) / 2 + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize ) / 2;
                break;

            case 6:
                angle = GLLib.random( -15 , 15 ) * GLLib.fullCircle / 360;
                if( arc  < 40 )
                {
                    // Java division truncates toward zero, so arc 10 gives -30/15 = -2 (rising),
                    // and arc 30 gives -10/15 = 0.
                    speed = ( -40 + arc  ) / 15;
                    life = GLLib.random( 500 , 4500 );
                    angle = GLLib.random( -8 , 7 ) * GLLib.fullCircle / 360;
                }
                else
                {
                    // For example, arc 100 gives 2 + 60/30 = 4; arc 200 gives 7, which the clamp
                    // below cuts to 5.
                    speed = 2 + ( -40 + arc  ) / 30;
                    life = GLLib.random( 1500 , 2200 );
                }
                // Slow speeds of -1, 0 and 1 get a narrower life range.
                if( speed > -2 && speed < 2 ) life = GLLib.random( 1700 , 2200 );
                if( speed > 5 ) speed = 5;
                size = 0;
                elapsed = 0;
                // advance and draw index this array by size, so kind 6 needs a non-empty
                // frameArray.
                frames = frameArray;
                break;

            case 10:
            case 9:
                // For these kinds angle is only a sign multiplier on the sine wobble in advance;
                // it is not a heading.
                if( kind == 10 ) angle = 1;
                else if( kind == 9 ) angle = -1;
                speed = GLLib.random( 3 , 6 );
                phase = GLLib.random( 8 , 30 );
                life = GLLib.random( 5000 , 8000 );
                size = 0;
                frames = null;
                // Runs one step at once so x and y already hold the path position before the first
                // draw.
                advance( Display2.frameTime );
                break;

            case 11:
            	angle = GLLib.random( -17 , 17 ) * GLLib.fullCircle / 360;
                posY = 0;
                posX = 0;
                scalePercent = 100;
                speed = GLLib.random( 10 , 25 );
                life = GLLib.random( 3000 , 4000 );
                // Keeps the starting life in elapsed; advance compares life against half of it to
                // start the fall-back phase.
                elapsed = life;
                size = 1;
                color = Display2.adjustColor( 0 , 80 , 120 );
                // One half step places the particle just off its start before it is first drawn.
                advance( Display2.frameTime / 2 );
                break;

            case 12:
                color = 0;
                elapsed = 0;
                mLength = GLLib.random( 9 , 20 )  * GLLib.fullCircle / 360;
                if( arc == 1 )
                {
                    angle = GLLib.random( -120 , 120 ) * GLLib.fullCircle / 360;
                    life = GLLib.random( 3500 , 4500 );
                    // A positive angle curves one way and zero or negative the other; arc 2 sets
                    // direction 0, which skips the curving.
                    direction = (byte)( angle <= 0 ? -1 : 1 );
                } 
                else if( arc == 2 )
                {
                    angle = GLLib.fullCircle * 90 / 360;
                    life = GLLib.random( 1500 , 5500 );
                    direction = 0;
                }
                size = 8;
                speed = GLLib.random( 7 , 12 );
                break;
                
 	        case 13:
            case 14:
                angle = GLLib.fullCircle * 0 / 360;
                scalePercent = 100;
                // Kind 13 drifts right and kind 14 left, one pixel per advance.
                if( kind == 14 ) speed = -1;
                else speed = 1;
                // Life starts at 0, so the first advance with a positive deltaTime makes it
                // negative.
                life = 0;
                elapsed = 0;
                size = 1;
                color = Display2.adjustColor( 0x3890C6  , 80 , 120 );
                break;  
                
            case 15:
                color = 0;    
                life = GLLib.random( 1500 , 2500 );
                angle = GLLib.random( -120 , 120 ) * GLLib.fullCircle / 360;    
                mLength = GLLib.random( 7 , 15 ) * GLLib.fullCircle / 360;
                size = (byte)GLLib.random( 7 , 11 );
                direction = (byte)( angle <= 0 ? -1 : 1 );
                speed = GLLib.random( 8 , 15 );
                break;    

            case 16:
                life = GLLib.random( 15000 , 26000 );
                color = Display2.adjustColor( 0xFFFFFF , 90 , 100 );
                angle = GLLib.random( -25 , 25 ) * GLLib.fullCircle / 360;
                // Player speed sets the streak length: above level 150 every streak starts at the
                // maximum of 40.
                int level = Display2.intensityOf( Display2.player.speed );
                mLength = GLLib.random( 5 , 40 );
                if( level > 150 ) mLength = 40;
                // Longer streaks get smaller squares: mLength 40 gives size 0, 25 gives 2, and 5
                // gives 4.
                size = (byte)( 4 - mLength / 10 );
                speed = GLLib.random( 1 , 3 );
                break;
            case 19:
                life = Display2.scaleTime( GLLib.random( 10000 , 12000 ) );
                // Pulse period is spawnSpan ±50%: with spawnSpan 500 it falls between 250 and 750.
                // It must not be zero, because advance takes life modulo it.
                elapsed = GLLib.random( spawnSpan - ( spawnSpan >> 1 ) , spawnSpan + ( spawnSpan >> 1 ) );
                color = Display2.rgb( GLLib.random( 0 , 255 ) , GLLib.random( 0 , 255 ) , GLLib.random( 0 , 255 ) );
                angle = GLLib.random( 5 , 35 );
                // Arc 3 keeps the angle positive and any other arc negates it, picking the side of
                // the initial slant.
                angle = arc == 3 ? angle : -angle;
                angle = angle * GLLib.fullCircle / 360;
                direction = (byte)GLLib.random( 0 , 2 );
                // Zigzag period is lifeSpan ±50%; advance divides life by it, so it must stay
                // non-zero.
                mLength = GLLib.random( lifeSpan - ( lifeSpan >> 1 ) , lifeSpan + ( lifeSpan >> 1 ) );
                phase = 0;
                speed = initialSpeed = GLLib.random( 30 , 70 );
                drift = GLLib.random( 2 , 4 );
                break;
        }
    }

    public final void advance( int deltaTime ) 
	{
		// GLLib.cos(_sinA) gives the sine of the heading (horizontal share) and
		// GLLib.cos(quarterCircle - _sinA) its cosine (vertical share). Results are fixed point
		// with GameConfig.fontSize fractional bits, and the 1 << (fontSize - 1) term rounds the
		// shift.
		final int _sinA = GLLib.quarterCircle - Math.abs( angle );
		// This horizontal step runs for every kind before the switch: speed pixels per 180 time
		// units. For example, speed 10 with deltaTime 90 moves 5 pixels at full sideways heading.
		// Kinds 9, 10 and 12 then overwrite posX.
		posX += ( ( angle < 0 ? -1 : 1 ) * ( ( speed * GLLib.cos( _sinA ) + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize ) ) * deltaTime / 180;
		switch( kind )
		{
		 case 1:
				posY += ( ( GLLib.cos( GLLib.quarterCircle - _sinA ) * speed + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize ) * deltaTime / 180;
				mLength += deltaTime / 20;
				// Counts advance calls modulo direction, so size grows by one every direction
				// calls.
				step = (byte)( ( step + 1 ) % direction );
				if( step == 0 )
					size++;
				break;
			case 2:
				posY += ( ( GLLib.cos( GLLib.quarterCircle - _sinA ) * speed + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize ) * deltaTime / 180 * 3 / 4;
				// Kind 2 accelerates: speed grows by deltaTime/20 per step, which is 0 when
				// deltaTime is under 20.
				speed += deltaTime / 20;
				break;
			case 5:
				posY += ( ( GLLib.cos( GLLib.quarterCircle - _sinA ) * speed + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize ) * deltaTime / 180;
				life -= deltaTime;
				break;
			
            case 9:
            case 10:
                accumulator += speed;
                posY = accumulator;
                // The wobble amplitude is the raw GLLib.sin value times ±1, not shifted down. The
                // particle dies once it has travelled more than 100 pixels.
                posX = GLLib.sin( posY * phase ) * angle;
                if( posY > 100 )
                    life = -1;
                break;
			case 7:
				posY += ( ( GLLib.cos( GLLib.quarterCircle - _sinA ) * speed + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize ) * deltaTime / 180;
				mLength++;    
				break;  
			case 3:
				posY += ( ( GLLib.cos( GLLib.quarterCircle - _sinA ) * speed + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize ) * deltaTime / 180;
				life -= deltaTime;
				// Turn rate scales with time: mLength per 180 time units.
				if( direction == 1 )
					angle += mLength * deltaTime / 180;
				else angle -= mLength * deltaTime / 180;
				break;
			case 8:
	            posY += ( ( GLLib.cos( GLLib.quarterCircle - _sinA ) * speed + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize ) * deltaTime / 180;
	            life -= deltaTime;
	            // Unlike kinds 3 and 4, the turn here is a fixed mLength per call, whatever
	            // deltaTime is.
	            if( direction == 1 )
	                angle += mLength;
	            else
	                angle -= mLength;
	            break;
			case 4:
				posY += ( ( GLLib.cos( GLLib.quarterCircle - _sinA ) * speed + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize ) * deltaTime / 180;
				life -= deltaTime;
				if( direction == 1 )
					angle += mLength * deltaTime / 180;
				else angle -= mLength * deltaTime / 180;
				break;

            case 6:
                posY += ( ( GLLib.cos( GLLib.quarterCircle - _sinA ) * speed + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize ) * deltaTime / 180;
                life -= deltaTime;
                elapsed += deltaTime;
                // Frame index follows elapsed / frameStep, clamped to the last frame. Once the
                // last frame is reached this block stops running. Rising particles (negative
                // speed) stay at frame 1 or below.
                if( size < frames.length - 1 )
                {
                    size = (byte)( elapsed / frameStep );
                    if( size > frames.length - 1 ) size = (byte)(frames.length - 1);
                    if( speed < 0 && size > 1 ) size = 1;
                }
                break;

            case 11:
                posY -= ( ( GLLib.cos( GLLib.quarterCircle - _sinA ) * speed + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize ) * deltaTime / 180;
                // The fall-back phase starts once life has dropped to half its starting value.
                if( life <= elapsed / 2 )
                {
                    if(speed - 2 <= 0 && speed > 0 )
                        angle = 0;
                    // Speed falls by 2 per call until it is -3 or below; for example, 11 gives 9,
                    // 7, 5, 3, 1, -1, -3. At 1 or 2 the heading snaps to vertical first.
                    if( speed > -3 )
                        speed -= 2;
                    if( speed < 0 )
                    {
                        // Once moving backwards, the particle shrinks a step per call and ends
                        // when size is already 0.
                        if( size > 0 )
                            size--;
                        else
                            life = -1;
                    }
                }
                life -= deltaTime;
                break;

            case 12:
                life -= deltaTime;
                elapsed += deltaTime;
                // The second phase starts when half the remaining life is less than the elapsed
                // time. With life 4000 and deltaTime 100, this first holds on call 14, when
                // (4000-1400)/2 = 1300 < 1400. Until then x is pinned to startX.
                if( life / 2 < elapsed )
                {
                    posY -= ( ( GLLib.cos( GLLib.quarterCircle - _sinA ) * speed + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize ) * deltaTime / 180;
                    if( size > 1 )
                        size--;
                    else life = -1;
                    // Direction 0 (arc 2) moves without curving, while 1 and -1 turn by mLength
                    // per call.
                    if( direction == 0 )
                        break;
                    if( direction == 1 )
                        angle += mLength;
                    else angle -= mLength;
                } 
                 
                else posX = startX;
                break;

            case 14:
            case 13:
                // alpha fades over the particle's lifetime, the colour bits stay
                color = (Display2.interpolate( 127 + elapsed * 127 / 2200 , 0 , elapsed - life , elapsed ) << 24 ) | ( color & 0xffffff );
                // Moves by whole pixels per call, not scaled by deltaTime.
                posX += speed;
                life -= deltaTime;
                break;
                
            case 15:
                posY -= ( ( GLLib.cos( GLLib.quarterCircle - _sinA ) * speed + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize ) * deltaTime / 180;
                life -= deltaTime;
                // Size drops by one per call from its 7–11 start, so the particle lasts that many
                // calls at most.
                size--;
                if( size == 0 )
                {  
                    life = -1;
                }
                if( direction == 1 )
                    angle += mLength;
                else angle -= mLength;  
                break;

            case 16:
                // This vertical step is not scaled by deltaTime, unlike most kinds.
                posY += ( ( GLLib.cos( GLLib.quarterCircle - _sinA ) * speed + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize );
                life -= deltaTime;
                int level = Display2.intensityOf( Display2.player.speed );
                // Higher player speed shortens mLength faster, which raises size: mLength 25 gives
                // 4 - 2 = 2, and below 10 gives 4, clamped to 3 below.
                mLength -= ( level * deltaTime ) / 8000;
                size = (byte)( 4 - mLength / 10 );
                // Pushes the particle sideways in proportion to player speed level and size.
                posX += ( ( level * size * GLLib.cos( 0 ) + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize ) * deltaTime / 30000;
                posY += ( ( level * size * GLLib.cos( GLLib.quarterCircle ) + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize ) * deltaTime / 70000;
                if( size > 3 )
                    size = 3;
                break;
                
            case 19:

            	posY -= ((GLLib.cos( GLLib.quarterCircle - _sinA ) * speed + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize) * deltaTime / 180;
            	// A constant downward drift of drift pixels per 180 time units offsets the upward
            	// motion.
            	posY += drift * deltaTime / 180;	
            	life -= deltaTime;
	            phase += deltaTime;
	            
	            // After fadeStart the particle wanders slowly. Speed is 2, dropping to 1 in the
	            // first and last quarter of each mLength window. The heading flips between +85 and
	            // -85 degrees each window, giving a sideways zigzag.
	            if (phase > fadeStart){
	            	
	            	speed = 2;
	            	if(life % mLength < mLength >> 2 || life % mLength > mLength - (mLength >> 2))
	            		speed = 1;
	            	
	            	angle = (life / mLength) % 2 == 0 ? 85 : -85;
	            	angle = angle * GLLib.fullCircle / 360;
	            	
	            }else{
	            	// Before fadeStart, speed decays linearly from initialSpeed to 0; halfway
	            	// through fadeStart it is half of initialSpeed.
	            	speed = initialSpeed *  (fadeStart - phase) / fadeStart;
	            }
	            
	            // Window parity also flips the ellipse orientation used in draw.
	            direction = (byte)((life / mLength) % 2);
	            // Triangle wave from 6 down to 0 and back over each elapsed period: life % elapsed
	            // of 0 gives 6, and half the period gives 0.
	            size = (byte)Math.abs(((life % elapsed) * 12 / elapsed) - 6);
	            
            break;
		    }

		
	}

    public final boolean isAlive()
    {
        // Kind 2 dies above y 70 before any other test applies.
        if( kind == 2 && posY < 70 )
            return false;
        // these kinds stay alive while their life lasts, wherever they are
        if( ( kind == 10 || kind == 9 || kind == 11 || kind == 13 || kind == 14 ) && life >= 0 )
            return true;
        // Kind 19 may stray 10 pixels past either side edge and has no upper-edge limit while life
        // lasts.
        if( kind == 19 && life >= 0 && posX >= -10 && posX <= Display2.screenWidth + 10 && posY <= Display2.screenHeight )
            return true;
        // The default rule: dead when life is negative or the position is outside the screen
        // rectangle, edges included as inside.
        if( ( life < 0 || posX < 0 || posX > Display2.screenWidth || posY < 0 || posY > Display2.screenHeight ) )
            return false;
        return true;
    }

    public final void draw()
    {
        switch( kind )
        {
	        case 1:
	            final int _sinA = GLLib.quarterCircle - Math.abs( angle );
	            // The streak runs from the position to a point mLength pixels along the heading,
	            // using the same sine and cosine split as advance.
	            int endX = posX + ( angle >= 0 ? 1 : -1 ) * ( ( mLength * GLLib.cos( _sinA ) + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize );
	            int endY = posY + ( ( GLLib.cos( GLLib.quarterCircle - _sinA ) * mLength + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize );
	            GLLib.setColor( color );
	            GLLib.drawLine( (float) posX, (float) posY, (float) endX, (float) endY );
	            break;
	
	        case 5:
	        case 3:
	        case 4:
	        case 8:
	            GLLib.setColor( color );
	            // Square of side size with its corner at the position.
	            GLLib.fillRect( posX , posY , size , size );
	            break;
	        case 2:
	            // Skips drawing once the particle has risen above y 70 or left the screen.
	            if( isAlive() )
	            {
	                final int _sinAngel = GLLib.quarterCircle - Math.abs( angle );
	                int nX = posX + ( angle >= 0 ? 1 : -1 ) * ( ( mLength * GLLib.cos( _sinAngel ) + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize );
	                // The vertical offset is scaled by 3/4, matching the flattened vertical motion
	                // of kind 2 in advance.
	                int nY = posY + ( ( GLLib.cos( GLLib.quarterCircle - _sinAngel ) * mLength + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize ) * 3 / 4;
	                GLLib.setColor( color );
	                if( isAlternateColor() )
	                {
	                	// Tip at the position and a small base near the far end; the alternate
	                	// colour mode uses a base about twice as large.
	                	GLLib.fillTriangle( posX , posY , nX + 2 , nY , nX - 2 , nY - 4 );
	                }else
	                {	
	                	GLLib.fillTriangle( posX , posY , nX + 1 , nY , nX - 1 , nY - 2 );
	                }
	            }
	            break; 
	
	        case 7:
	        {
	            final int _sinB = GLLib.quarterCircle - Math.abs( angle );
	            int tailX = posX + ( angle >= 0 ? 1 : -1 ) * ( ( mLength * GLLib.cos( _sinB ) + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize );
	            int tailY = posY + ( ( GLLib.cos( GLLib.quarterCircle - _sinB ) * mLength + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize );
	            GLLib.setColor( color );
	            GLLib.drawLine( (float) posX, (float) posY, (float) tailX, (float) tailY );
	            break;
	        }
	       
            case 9:
            case 10:
            	int _posX = scalePercent * posX / 100;
                int _posY = scalePercent * posY / 100;
                GLLib.drawRegion( frames[size] , 0 , 0 , frames[size].width , frames[size].height , 0 , _posX , _posY , 3 );
                break;
            case 11:
                if( size < 0 )
                    break;
                final int _sinAngle = GLLib.quarterCircle - Math.abs( angle );
                // The base is 2*size wide around x = posX/2. The apex sits 2*speed pixels along
                // the heading, so a negative speed flips it.
                int baseX1 = posX / 2 - size;
                int baseY1 = posY;
                int baseX2 = posX / 2 + size;
                int baseY2 = posY;
                int vertX = posX / 2 - ( ( ( speed * 2 * GLLib.cos( _sinAngle ) + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize ) ) / 2 * ( angle >= 0 ? 1 : -1 );
                int vertY = posY + ( ( 2 * speed * GLLib.cos( GLLib.quarterCircle - _sinAngle ) + ( 1 << GameConfig.fontSize - 1 ) ) >> GameConfig.fontSize );
                //draw the particle after transform
                baseX1 = scalePercent * baseX1 / 100;
                // All six coordinates are scaled about the origin; at 100 percent they are
                // unchanged.
                baseX2 = scalePercent * baseX2 / 100;
                vertX = scalePercent * vertX / 100;    
                baseY1 = scalePercent * baseY1 / 100;
                baseY2 = scalePercent * baseY2 / 100;
                vertY = scalePercent * vertY / 100;    

                GLLib.setColor( color );
                GLLib.fillTriangle( baseX1, baseY1, baseX2, baseY2, vertX, vertY );
                break;
            case 12:
                // A lighter outer square with the base colour inset by one pixel on each side
                // gives a bordered block.
                int _color = Display2.adjustColor( color , 120 , 120 );
                GLLib.setColor( _color );
                GLLib.fillRect( posX , posY , size , size );
                GLLib.setColor( color );
                GLLib.fillRect( posX + 1 , posY + 1 , size - 2 , size - 2 );
                break;  

            case 14:
            case 13:
                if( size < 0 )
                    break;
                // The alpha bits are masked off before drawing, and y jitters by a random step
                // each frame.
                GLLib.setColor( color & 0xffffff );
                GLLib.fillRect( (float)( posX - size ) , posY - size + GLLib.random(-1, 1), size , size );
                break;  
                
            case 15:
                GLLib.setColor( color );
                // Filled circle of diameter size with its bounding box at the position.
                GLLib.fillArc( posX , posY , size , size , 0  , 360 );
                break;
                
            case 16:
                GLLib.setColor( color );
                GLLib.fillRect( posX , posY , size , size );
                break;  

            case 6:
                // Draws the current animation frame chosen in advance by the size index.
                GLLib.drawRegion( frames[size] , 0 , 0 , frames[size].width , frames[size].height , 0 , posX , posY , 3 );
                break;
            case 19:
            	Display2.adjustColor( color , 80 + size * 12 , 80 + size * 12 );
                GLLib.setColor( color );
                // Ellipse centred on the position: 6 wide and size tall when direction is 0,
                // otherwise size wide and 6 tall.
                if(direction == 0) GLLib.fillArc(posX - 3, posY - (size >> 1), 6, size, 0, 360);
                else GLLib.fillArc(posX - (size >> 1), posY - 3, size, 6, 0, 360);
        	break;

            }

    }

}
