/*
 * Models one moving effect whose behavior depends on the kind byte. configure seeds position,
 * speed, angle, length, size, color and lifetime for that kind. advance moves and ages it by the
 * elapsed milliseconds, isAlive decides whether it still counts, and draw passes its color and
 * computed coordinates to GLLib calls. Several fields mean different things per kind, so a change
 * to one field must be checked against every case that reads it. The static timings and the shared
 * alternate-palette flag apply to all instances.
 */
package com.solsatra.android.ANMP.GloftJDHM.S480x800;

public final class Particle
{
  /**
   * Running vertical total for kinds 9 and 10. configure resets it to 0, and each advance adds
   * speed to it before copying it into posY.
   */
  private int accum;
  /**
   * Heading in the units of GLLib.iy * degrees / 360. Its sign picks the horizontal direction in
   * the movement and drawing formulas. For kinds 9 and 10 it is only a ±1 multiplier.
   */
  private int angle;
  private int baseSpeed;
  public byte kind = 0;

  /**
   * Segment length for kinds 1, 2 and 7, a per-step angle change for kinds 3, 4, 8, 12 and 15, a
   * depth value for kind 16, and the swing period in ms for kind 19.
   */
  private int mLength = 0;
  private int posX = -1;
  private int posY = -1;

  private int speed;
  /**
   * Kept so kind 12 can hold its x fixed at the starting column until it begins to rise.
   */
  private int startX;
  /**
   * For kinds 9 and 10 it is a factor in the horizontal offset. For kind 19 it holds the
   * milliseconds since configure, compared against spinDelay.
   */
  private int counter;
  private int drift;
  private int color;
  /**
   * Pixel extent for most kinds, the frame index for kind 6 and a countdown for kinds 11, 12 and
   * 15. For kind 19 it is recomputed each step.
   */
  private byte size;
  /**
   * Remaining life in ms. isAlive treats any negative value as dead, so the initial -1 leaves an
   * unconfigured particle not alive.
   */
  private int timeLeft = -1;
  /**
   * For turning kinds, 1 adds the angle step and any other value subtracts it. For kind 1 it is
   * the modulus of the tick cycle, and for kind 19 it picks the orientation in draw.
   */
  private byte direction;
  
  private Frame[] frames;
  
  private static int lifeSpan;
  private static int phaseLength;
  private static int fadeStep;
  private static boolean altPalette;
  
  /**
   * Fixed angle offsets in the same units as angle. Integer division truncates each toward zero.
   */
  private static int angle10 = GLLib.iy * 10 / 360;
  private static int angle15 = GLLib.iy * 15 / 360;
  private static int angle22 = GLLib.iy * 22 / 360;
  private static int angle60 = GLLib.iy * 60 / 360;
  private static int angle90 = GLLib.iy * 90 / 360;

  static 
  {
	// Durations are passed through GameCore.scaleDuration once, when the class loads.
	lifeSpan = GameCore.scaleDuration(1200);
	phaseLength = GameCore.scaleDuration(500);
	fadeStep = GameCore.scaleDuration(100);
	// spinDelay is only written here before its declaration, which Java allows. Its declaration
	// has no initializer, so this value stays.
	spinDelay = GameCore.scaleDuration(500);
	altPalette = false;	  
  }
  
  Particle()
  {
  }
  
  /**
   * The flag is shared by every particle. It picks kind 2's color only inside configure, so
   * particles already configured keep their color, while draw reads it on every call.
   */
  public static void setAltPalette(boolean value)
  {
	  altPalette = value;
  }
  
  public static boolean getAltPalette() 
  {
	  return altPalette;
  }

  private static int spinDelay;
  /**
   * configure resets this to -1; nothing in this class reads it.
   */
  public int index;
  
  /**
   * Sets kind from type before the switch, so the matching branch runs; death adds to kind 2's
   * starting speed, f is kept for kind 6, and degree is not read.
   */
  public final void configure(int x, int y, byte type, int death, int degree, Frame[] f, int a5)
  { 
	// Every kind starts from these values. Kinds 9, 10 and 11 later overwrite the passed position.
	this.posX = x;
	this.posY = y;
    this.startX = x;
    this.kind = type;
    this.accum = 0;
    this.index = -1;
    
    // A type with no case here keeps its other fields from the previous configuration.
    switch (kind)
    {        
      case 1:
    	timeLeft = 1000;
    	speed = GLLib.q(14 - 7, 14 + 6);
        int deg1 = GLLib.q(0, 50 - 15) * GLLib.iy / 360;
        angle = deg1 + angle22;
        // A death value of 3 mirrors the heading to the other side.
        if (death == 3) {
          angle = -angle;
        }
        mLength = GLLib.q(6, 6 + 6);
        color = 0xbb000000 | 0x00ff0000 | GLLib.q(180, 180 + 52) << 8 | GLLib.q(0, 0 + 177);
        size = (byte) GLLib.q(0, 2);
        // advance computes (tick + 1) % direction for kind 1, so this value must not be zero.
        direction = (byte) GLLib.q(2, 4 + 1);
        tick = 0;
      break;
      
      case 2:
        // advance never counts this down; kind 2 ends through the posY < 70 test and the screen
        // bounds in isAlive.
        timeLeft = 1;
        if (!altPalette) 
        {
          color = 0xbb000000 | GLLib.q(183 - 31, 183 + 54) << 16 | GLLib.q(224 - 31, 224 + 21) << 8 | GLLib.q(251 - 26, 251);
        } else 
        {
          color = 0xbb000000 | GLLib.q(255 - 30, 255 - 4) << 16 | GLLib.q(145 - 52, 145) << 8 | GLLib.q(1 - 1, 1);
        }
        
        angle = GLLib.q(0, 360) * GLLib.iy / 360;
        mLength = (int) GLLib.q(125, 125 + 35);
    	speed = GLLib.q(50, 50 + 30) + death;
    	
    	
        // The start is pushed three half-speed steps along the heading, with the vertical part
        // scaled by 3/2, so the streak begins away from the spawn point.
        int c = GLLib.iz - Math.abs(angle);
        posX += (angle < 0 ? -1 : 1) * 3 * (GLLib.R(c) * speed / 2 + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT);
        posY += 3 * (GLLib.R(GLLib.iz - c) * speed / 2 + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT ) / 2;
        
      break;
      
      case 3:
    	color = 0xbb000000 | 0x00ff0000 | GLLib.q(255 - 75, 255 - 23) << 8 | GLLib.q(177 - 177, 177);
    	timeLeft = GLLib.q(1500, 1500 + 300);
        deg1 = GLLib.q(0, 30) * GLLib.iy / 360;
        int an = 0;
        mLength = GLLib.q(5, 20) * GLLib.iy / 360;
        size = (byte) GLLib.q(1, 3);
    	
    	// Only death values 1 and 3 set a side. Any other value leaves the angle at 0 and keeps
    	// the direction from the previous use.
    	if (death == 1) {
    	      an = angle60 + deg1;
    	      direction = 0;
    	    }
    	if (death == 3) {
    	      an = -angle60 - deg1;
    	      direction = 1;
    	   }
    	angle = an;
    	speed = GLLib.q(4, 4 + 5);
        break;
      
      case 4:
        color = GameCore.shadeColor(0, 80, 100);
        timeLeft = GLLib.q(1500, 2500);
        deg1 = GLLib.q(0, 90) * GLLib.iy / 360;
        an = 0;
        mLength = GLLib.q(3, 8) * GLLib.iy / 360;
        size = (byte) GLLib.q(2, 2 + 2);
        
        if (death == 1) {
          an = angle90 + deg1;
          direction = 0;
        }
        if (death == 3) {
          an = -angle90 - deg1;
          direction = 1;
         }
        angle = an;
        speed = GLLib.q(7, 7 + 7);
      break;
      
      case 5:
        color = 0xbb000000 | 0x00ff0000 | GLLib.q(255 - 75, 255 - 23) << 8 | GLLib.q(177 - 177, 177);
        timeLeft = GLLib.q(2500, 2500 + 1800);
        angle = GLLib.q(0 - 40, 0 + 40) * GLLib.iy / 360;
        speed = GLLib.q(4, 4 + 5);
        size = (byte) GLLib.q(1, 1 + 1);
      break;
      
      case 6:
        angle = GLLib.q(0 - 15, 0 + 15) * GLLib.iy / 360;
        // Below 40 the speed is zero or negative. For example, death 10 gives -30/15 = -2, and
        // death 39 gives -1/15 = 0 because integer division truncates. Death 100 gives 60/30 + 2 =
        // 4.
        if (death < 40) {
          speed = (death - 40) / 15;
          timeLeft = GLLib.q(500, 500 + 4000);
          angle = GLLib.q(0 - 8, 8 - 1) * GLLib.iy / 360;
        } else {
          speed = (death - 40) / 30 + 2;
          timeLeft = (int) GLLib.q(1500, 1500 + 700);
        }
        
        // Speeds of -1, 0 and 1 get their own lifetime range.
        if (speed > -2 && speed < 2)
        	timeLeft = GLLib.q(1700, 500 + 1700);
        
        // For example, death 200 gives 160/30 + 2 = 7, which is capped to 5.
        if (speed > 5)
          speed = 5;
        
        size = 0;
        // For kind 6, elapsed counts milliseconds so advance can derive the frame index from it.
        elapsed = 0;
        frames = f;
      break;
      
      case 7:
    	timeLeft = 1000;
    	speed = GLLib.q(8, 8 + 7);
        angle = angle10 + GLLib.q(0, 20) * GLLib.iy / 360;
        if (death == 3) {
          angle = -angle;
        }
        mLength = GLLib.q(2 * 2, 2 + 3 * 2);
        color = 0xbb000000 | 0x00ff0000 | GLLib.q(180, 180 + 52) << 8 | GLLib.q(0, 0 + 177);
        direction = (byte) GLLib.q(2, 4 + 1);
        tick = 0;
      break;
      
      case 8:
        color = GameCore.shadeColor(0, 80, 120);
        timeLeft = GLLib.q(1500, 1000 + 1500);
        deg1 = GLLib.q(0, 90) * GLLib.iy / 360;
        an = 0;
        mLength = GLLib.q(1, 3) * GLLib.iy / 360;
        size = (byte) GLLib.q(3, 6);
        
        if (death == 1) {
          an = angle90 + deg1;
          direction = 0;
        }
        if (death == 3) {
          an = -angle90 - deg1;
          direction = 1;
         }
        angle = an;
        speed = GLLib.q(14, 14 + 6);
      break;
      
      case 9:
        // Kind 9 ends with angle -1 and kind 10 with angle 1. advance uses this as the sign of the
        // horizontal offset.
        if (kind == 10) {
          angle = 1;
        } else if (kind == 9) {
          angle = -1;
        }
        speed = GLLib.q(3, 3 + 3);
        counter = GLLib.q(8, 30);
        timeLeft = GLLib.q(5000, 5000 + 3000);
        size = 0;
        frames = null;
        
        // One step runs immediately, so posX and posY already hold their derived values before the
        // first draw.
        advance(GameCore.frameTime);
      break;
      
      case 10:
    	if (kind == 10) {
          angle = 1;
        } else if (kind == 9) {
          angle = -1;
        }
        speed = GLLib.q(3, 3 + 3);
        counter = GLLib.q(8, 30);
        timeLeft = GLLib.q(5000, 5000 + 3000);
        size = 0;
        frames = null;
        advance(GameCore.frameTime);
      break;
      
      case 11:
        angle = GLLib.q(0 - 17, 0 + 17) * GLLib.iy / 360;
        // Kind 11 works in coordinates relative to 0; draw halves posX and scales every point by
        // scalePercent.
        posY = 0;
        posX = 0;
        scalePercent = 100;
        
        speed = GLLib.q(10, 10 + 15);
        // elapsed keeps the initial lifetime so advance can start shrinking at half-life. For
        // example, a life of 3400 shrinks once timeLeft is at most 1700.
        elapsed = timeLeft = GLLib.q(3000, 3000 + 1000);
      	size = 1;
        color = GameCore.shadeColor(0, 80, 120);
        advance(GameCore.frameTime / 2);
      break;
      
      case 12:
        color = 0;
        elapsed = 0;
        mLength = GLLib.q(9, 20) * GLLib.iy / 360;
        // Death 1 spreads the angle and sets a turning direction from its sign. Death 2 goes
        // straight at 90 degrees with direction 0, so it never turns. Other values keep the
        // previous angle and timeLeft.
        if (death == 1) {
          angle = GLLib.q(0 - 120, 0 + 120) * GLLib.iy / 360;
          timeLeft = GLLib.q(3500, 3500 + 1000);
          direction = (byte) ((angle > 0) ? 1 : -1);
        } else if (death == 2) {
          angle = 90 * GLLib.iy / 360;
          timeLeft = GLLib.q(1500, 5500);
          direction = 0;
        }
        size = 8;
        speed = GLLib.q(7, 12);
      break;
       
      case 13:
      case 14:
        angle = (0) * GLLib.iy / 360;
        scalePercent = 100;
        if (kind == 14) {
          speed = -1;
        } else {
          speed = 1;
        }
        timeLeft = 0;
        elapsed = 0;
        
    	size = 1;
        color = GameCore.shadeColor(0x3890C6, 80, 120);
      break;
      
      case 15:
        color = 0;
        timeLeft = GLLib.q(1500, 2500);
        deg1 = GLLib.q(0 - 120, 0 + 120) * GLLib.iy / 360;
        
        mLength = GLLib.q(7, 8 + 7) * GLLib.iy / 360;
        size =(byte) GLLib.q(7, 8 + 3);
        angle = deg1;
        direction =(byte) ((angle > 0) ? 1 : -1);
        speed = GLLib.q(7 + 1, 7 + 8);
      break;
      
      case 16:
    	timeLeft = GLLib.q(15000, 15000 + 11000);
        color = GameCore.shadeColor(16777215, 90, 100);
        angle = GLLib.q(0 - 25, 0 + 25) * GLLib.iy / 360;
        // The a5 argument is replaced by the converted session speed.
        a5 = GameCore.convertSpeed(GameCore.session.speed);
        mLength = GLLib.q(5, 5 + 35);
        if (a5 > 150) {
          mLength = 40;
        }
        // Deeper particles get smaller sizes: mLength 5 gives 4, 25 gives 2, and 40 (forced above
        // 150) gives 0.
        size = (byte) (4 - mLength / 10);
        speed = GLLib.q(1, 1 + 2);
      break;
      
      case 19:
        timeLeft = GameCore.scaleDuration(GLLib.q(10000, 10000 + 2000));
    	// A period within half of phaseLength on either side; for a phaseLength of 500 that is 250
    	// to 750. advance divides by it, so it must not be zero.
    	elapsed = GLLib.q(phaseLength - (phaseLength >> 1), phaseLength + (phaseLength >> 1));
        color = GameCore.makeColor(GLLib.q(0, 255), GLLib.q(0, 255), GLLib.q(0, 255));
        angle = GLLib.q(5, 5 + 30);
        // Any death other than 3 negates the angle.
        if (death == 3) 
        {
          angle = angle;
        } else 
        {
          angle = -angle;
        }
        angle = angle * GLLib.iy / 360;
        direction = (byte) GLLib.q(0, 2);
        // advance uses this swing period as a divisor and modulus, so it must not be zero.
        mLength = GLLib.q(lifeSpan - (lifeSpan >> 1), lifeSpan + (lifeSpan >> 1));
        counter = 0;
        // baseSpeed is kept so advance can ramp speed down from it during the first spinDelay ms.
        speed = baseSpeed = GLLib.q(30, 40 + 30);
        drift = GLLib.q(2, 2 + 2);
      break;
    }
  }
  
  public final void advance(int elapsedMs)
  {
    // Every kind first moves horizontally. Because - binds tighter than << and + tighter than >>,
    // this adds half a unit and then shifts, which rounds the fixed-point product. The step is per
    // 180 ms: a rounded step of 4 over 45 ms gives 1, but over 40 ms gives 160/180 = 0.
    int c1 = GLLib.iz - Math.abs(angle);
    posX += (angle < 0 ? -1 : 1) * (GLLib.R(c1) * speed + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT) * elapsedMs / 180;
    switch (kind)
    {     
      case 1:
    	posY += (GLLib.R(GLLib.iz - c1) * speed + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT) * elapsedMs / 180;
        mLength += elapsedMs / 20;
        // size grows by one every direction calls.
        tick = (byte) ((tick + 1) % direction);
        if (tick == 0) {
          size++;
        }
      break;
      
      case 2:
    	posY += ((GLLib.R(GLLib.iz - c1) * speed + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT) * elapsedMs / 180) * 3 / 4;
        // Kind 2 speeds up each call; a 40 ms frame adds 2.
        speed += elapsedMs / 20;
      break;
      
      case 3:
        posY += (GLLib.R(GLLib.iz - c1) * speed + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT) * elapsedMs / 180;
        timeLeft -= elapsedMs;
        if (direction == 1) {
          // The turn is mLength per 180 ms, scaled by the frame time.
          angle += mLength * elapsedMs / 180;
        } else {
          angle -= mLength * elapsedMs / 180;
        }
      break;
      
      case 4:
        posY += (GLLib.R(GLLib.iz - c1) * speed + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT) * elapsedMs / 180;
        timeLeft -= elapsedMs;
        if (direction == 1) {
          angle += mLength * elapsedMs / 180;
        } else {
          angle -= mLength * elapsedMs / 180;
        }
      break;
      
      case 5:
        posY += (GLLib.R(GLLib.iz - c1) * speed + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT) * elapsedMs / 180;
        timeLeft -= elapsedMs;
      break;
      
      case 6:
        posY += (GLLib.R(GLLib.iz - c1) * speed + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT) * elapsedMs / 180;
        timeLeft -= elapsedMs;
        elapsed += elapsedMs;
        // The frame index is elapsed / fadeStep, clamped to the last frame; with a fadeStep of 100
        // and elapsed 250 it is 2. Negative speeds stop at frame 1. After the last frame is
        // reached, updates stop.
        if (size < frames.length - 1) {
          size = (byte)(elapsed / fadeStep);
          if (size > frames.length - 1)
            size = (byte)(frames.length - 1);
          if (speed < 0 && size > 1) {
            size = 1;
          }
        }
      break;
      
      case 7:
        posY += (GLLib.R(GLLib.iz - c1) * speed + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT) * elapsedMs / 180;
        // The length grows by one per call, whatever the frame time.
        mLength++;
      break;
      
      case 8:
        posY += (GLLib.R(GLLib.iz - c1) * speed + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT) * elapsedMs / 180;
        timeLeft -= elapsedMs;
        if (direction == 1) {
          // The turn here is mLength per call, not scaled by time.
          angle += mLength;
        } else {
          angle -= mLength;
        }
      break;
      
      case 9:
      case 10:
        // posY comes only from accum, and posX from posY and counter times the ±1 angle. Both
        // overwrite the horizontal step above. Passing a height of 100 ends the particle.
        accum += speed;
        posY = accum;
        posX = GLLib.T(posY * counter) * angle;
        if (posY > 100) {
          timeLeft = -1;
        }
      break;
      
      case 11:
        // Kind 11 rises. After half-life, speed drops by 2 per call until it is -3 or less, for
        // example 11, 9, 7, 5, 3, 1, -1, -3. At 1 or 2 the heading is straightened. Once speed is
        // negative, size falls from 1 to 0, and the next call ends it.
        posY -= (GLLib.R(GLLib.iz - c1) * speed + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT) * elapsedMs / 180;
        if (timeLeft <= elapsed / 2) {
          if (speed - 2 <= 0 && speed > 0) {
            angle = 0;
          }
          if (speed > -3) {
            speed -= 2;
          }
          if (speed < 0) {
            if (size > 0) {
              size--;
            } else {
              timeLeft = -1;
            }
          }
        }
        timeLeft -= elapsedMs;
      break;
      
      case 12:
        timeLeft -= elapsedMs;
        elapsed += elapsedMs;
        // With life T, timeLeft / 2 < elapsed holds once elapsed exceeds T / 3; for T = 3600 that
        // is after 1200 ms. Before that, x is pinned to startX. After it, the particle rises and
        // size drops by one per call from 8 until it dies.
        if (timeLeft / 2 < elapsed) {
          posY -= (GLLib.R(GLLib.iz - c1) * speed + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT) * elapsedMs / 180;
          
          if (size > 1) {
            size--;
          } else {
            timeLeft = -1;
          }
          
          if (direction == 0) { 
            break;
          }
          
          if (direction == 1) { 
            angle += mLength;
          } else { 
            angle -= mLength;
          }
        } else {
        	posX = startX;
        }
      break;
      
      case 13:
      case 14:
        // Only the top byte is recomputed, as alpha from GameCore.interpolate; the low 24 bits of
        // color stay. x moves by the ±1 speed each call.
        color = GameCore.interpolate(elapsed * 127 / 2200 + 127, 0, elapsed - timeLeft, elapsed) << 24 | (0xFFFFFF & color);
        posX += speed;
        timeLeft -= elapsedMs;
      break;
      
      case 15:
        posY -= (GLLib.R(GLLib.iz - c1) * speed + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT) * elapsedMs / 180;
        timeLeft -= elapsedMs;
        
        // Each call reduces size by one, so size counts the remaining calls until the particle
        // dies at 0.
        size--;
        
        if (size == 0)
          timeLeft = -1;
        
        if (direction == 1) 
          angle += mLength;
        else 
          angle -= mLength;
      break;
      
      case 16:
        // This vertical step is not scaled by frame time. The depth falls with session speed: a
        // converted speed of 160 over 50 ms removes 160*50/8000 = 1. size is recomputed from it
        // and used in the next two steps before the cap of 3 applies.
        posY += (GLLib.R(GLLib.iz - c1) * speed + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT);
        timeLeft -= elapsedMs;
        int sf = GameCore.convertSpeed(GameCore.session.speed);
        mLength -= sf * elapsedMs / 8000;
        size = (byte)(4 - mLength / 10);
        posX += (size * sf * GLLib.R(0) + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT) * elapsedMs / 30000;
        posY += (sf * size * GLLib.R(GLLib.iz) + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT) * elapsedMs / 70000;
        if (size > 3) {
          size = 3;
        }
      break;
      
      case 19:
        // Kind 19 rises by its speed and sinks by drift.
        posY -= (GLLib.R(GLLib.iz - c1) * speed + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT) * elapsedMs / 180;
        posY += drift * elapsedMs / 180;
        timeLeft -= elapsedMs;
        counter += elapsedMs;

        // After spinDelay, speed alternates between 2 mid-period and 1 in the first and last
        // quarter of each mLength period, and the heading flips ±85 degrees each period. Before
        // that, speed ramps linearly from baseSpeed toward 0; at half of spinDelay it is half of
        // baseSpeed.
        if (counter > spinDelay) {
          speed = 2;
          if (timeLeft % mLength < mLength >> 2 || timeLeft % mLength > mLength - (mLength >> 2)) {
            speed = 1;
          }
          
          angle = ((timeLeft / mLength) % 2 == 0 ? 85 : -85) * GLLib.iy / 360;
        } else {
          speed = baseSpeed * (spinDelay - counter) / spinDelay;
        }
        
        direction =(byte)(timeLeft / mLength % 2);
        // size swings between 6 and 0 within each elapsed period. For elapsed 500 and a remainder
        // of 125, 125*12/500 = 3 and |3 - 6| = 3.
        size = (byte) Math.abs(timeLeft % elapsed * 12 / elapsed - 6);
      break;
    }
  }
  
  public final boolean isAlive()
  {
    // Kind 2 ends above y 70 even while it is on screen. This test runs before every other rule.
    if (kind == 2 && posY < 70) 
    	return false;
    
    // These kinds use relative or scaled coordinates, so only the remaining time counts. A
    // negative time falls through to the last test, which also fails.
    if ((kind == 9 || kind == 10 || kind == 11 || kind == 13 || kind == 14) && timeLeft >= 0)
      return true;
    
    // Kind 19 gets a 10-pixel horizontal margin and no upper bound on y.
    if (kind == 19 && timeLeft >= 0 && posX >= -10 && posX <= GameCore.screenWidth + 10 && posY <= GameCore.screenHeight)
      return true;
    
    // Every other kind needs time left and a position inside the screen, edges included.
    return timeLeft >= 0 && posX >= 0 && posX <= GameCore.screenWidth && posY >= 0 && posY <= GameCore.screenHeight;
  }
  
  /**
   * A percentage applied to positions in draw for kinds 9, 10 and 11; configure sets it to 100 for
   * kinds 11, 13 and 14.
   */
  private int scalePercent;
  
  /**
   * A millisecond accumulator for kinds 6 and 12, the initial lifetime for kind 11, and the
   * oscillation period for kind 19.
   */
  private int elapsed;
  private byte tick = 0;
  
  public final void draw()
  {
    switch (kind)
    {
      
      case 9:
      case 10:
    	// The position is scaled by scalePercent, and size is the index into frames.
    	int px = scalePercent * posX / 100;
      	int py = scalePercent * posY / 100;
      	Frame f = frames[size];
      	GLLib.a(f, 0, 0, f.width, f.height, 0, px, py, 3);
      break;
      
      case 6:
    	Frame frame = frames[size];
      	GLLib.a(frame, 0, 0, frame.width, frame.height, 0, posX, posY, 3);
      break;
      
      case 11:
        // The three points are a base running from posX/2 - size to posX/2 + size at posY, and a
        // tip offset by twice the rounded speed step along the heading. All six coordinates are
        // then scaled by scalePercent.
        if (size >= 0) {
          int c = GLLib.iz - Math.abs(angle);
          int x0 = posX / 2 - size;
          int y0 = posY;
          int x1 = posX / 2 + size;
          int y1 = posY;
          int x2 = posX / 2 - (angle >= 0 ? 1 : -1) * ((GLLib.R(c) * speed << 1) + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT) / 2;
          int y2 = posY + ((GLLib.R(GLLib.iz - c) * speed << 1) + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT);
          x0 = scalePercent * x0 / 100;
          x1 = scalePercent * x1 / 100;
          x2 = scalePercent * x2 / 100;
          y0 = scalePercent * y0 / 100;
          y1 = scalePercent * y1 / 100;
          y2 = scalePercent * y2 / 100;
          GLLib.ad(color);
          GLLib.a((float) x0, (float) y0, (float) x1, (float) y1, (float) x2, (float) y2);
        }
      break;
       
      case 12:
          // The first call gets a shaded copy of the color at full size. The second gets the color
          // itself with the extent shrunk by one pixel on each side, so size 8 becomes 6 at offset
          // 1.
          int c4 = GameCore.shadeColor(color, 120, 120);
          GLLib.ad(c4);
          GLLib.c(posX, posY, size, size);
          GLLib.ad(color);
          GLLib.c(posX + 1, posY + 1, size - 2, size - 2);
      break;
      
      case 8:
      case 3:
      case 4:
      case 5:
    	GLLib.ad(color);
        GLLib.c(posX, posY, size, size);
      break;
      
      case 13:
      case 14:
        if (size >= 0) {
          // The alpha byte is stripped from the value passed.
          int c = color & 0xFFFFFF;
          GLLib.ad(c);
          GLLib.c((float) (posX - size), posY - (size) + GLLib.q(-1, 1), size, size);
        }
      break;
      
      case 7:
        int c2 = GLLib.iz - Math.abs(angle);
        // The end point lies mLength along the heading from the position, with the x sign taken
        // from the angle.
        int x1 = posX + (angle >= 0 ? 1 : -1) * (GLLib.R(c2) * mLength + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT);
        int y1 = posY + (GLLib.R(GLLib.iz - c2) * mLength + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT);
        GLLib.ad(color);
        GLLib.b((float) posX, (float) posY, (float) x1, (float) y1);
      break;
      
      case 1:
         c2 = GLLib.iz - Math.abs(angle);
         x1 = posX + (angle >= 0 ? 1 : -1) * (GLLib.R(c2) * mLength + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT);
         y1 = posY + (GLLib.R(GLLib.iz - c2) * mLength + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT);
         GLLib.ad(color);
         GLLib.b((float) posX, (float) posY, (float) x1, (float) y1);
      break;
      
      case 15:
        GLLib.ad(color);
        GLLib.a(posX, posY, size, size, 0, 360);
      break;
      
      case 19:
        GameCore.shadeColor(color, 80 + size * 12, 80 + size * 12);
        GLLib.ad(color);
        // The extent passed is 6 by size when direction is 0 and size by 6 otherwise, centred on
        // the position either way.
        if (direction == 0) {
          GLLib.a(posX - 3, posY - (size >> 1), 6.0F, size, 0, 360);
        } else {
        	  GLLib.a(posX - (size >> 1), posY - 3, size, 6.0F, 0, 360);
        }
      break;
      
      case 2:
    	  // Kind 2 is only drawn while isAlive holds. The end point uses the same 3/4 vertical
    	  // scale as advance, and the alternate palette doubles the spread of the two tip points.
    	  if (isAlive()) {
              int c3 = GLLib.iz - Math.abs(angle);
              int x2 = posX + (angle >= 0 ? 1 : -1) * (GLLib.R(c3) * mLength + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT);
              int y2 = posY + 3 * (GLLib.R(GLLib.iz - c3) * mLength + (1 << FixedPoint.SHIFT - 1) >> FixedPoint.SHIFT) / 4;
              GLLib.ad(color);
              if (altPalette) 
                GLLib.a((float) posX, (float) posY, (float) (x2 + 2), (float) y2, (float) (x2 - 2), (float) (y2 - 4));
              else 
                GLLib.a((float) posX, (float) posY, (float) (x2 + 1), (float) y2, (float) (x2 - 1), (float) (y2 - 2));
            }
      break;
      
      case 16:
    	  GLLib.ad(color);
          GLLib.c(posX, posY, size, size);
      break;
      
    }
  }
}
