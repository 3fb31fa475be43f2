/*
 * Simulates one short-lived particle (lines, triangles, rectangles, arcs or texture frames) whose
 * behaviour is selected by a numeric type code. A caller first runs configure to set the type and
 * randomise the starting state. It then calls advance with an elapsed time each frame, isAlive to
 * decide whether to keep the particle, and draw to render it. The three methods all branch on
 * type, and each branch gives the same fields (mLength, phase, direction, elapsed, timer) its own
 * meaning. The static altPalette flag is shared by every instance and changes the colour and shape
 * of type 2 particles.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

public final class ParticleEffect
{
    /**
     * Each tilt constant turns a degree count into GLLib.fullCircle angle units, so TILT_SIDE is
     * 60/360 of a full circle; configure adds these as minimum offsets to random angles.
     */
    private static final int TILT_SMALL = GLLib.fullCircle * 10 / 360;
    private static final int TILT_MIN = GLLib.fullCircle * 22 / 360;
    private static final int TILT_SIDE = GLLib.fullCircle * 60 / 360;
    private static final int TILT_RIGHT = GLLib.fullCircle * 90 / 360;
    private static final int TILT_SPIN = GLLib.fullCircle * 15 / 360;
    /**
     * These time constants are filled in by the static block through OnlineServices.scaleTime, so
     * they are in the same time units as the value passed to advance.
     */
    private static final int ANIM_FRAME_STEP;
    private static final int LIGHT_FADE_TIME;
    private static final int LIGHT_FADE_DELAY;
    private static final int LIFE_SPAN;
    /**
     * Shared by all particles: when true, type 2 takes the second colour range in configure and a
     * wider triangle in draw.
     */
    private static boolean altPalette;

    /**
     * Setting life to -1 makes isAlive return false until configure is called, so a new pool entry
     * is never drawn by mistake.
     */
    ParticleEffect()
    {
        x = -1;
        y = -1;
        type = 0;
        life = -1;
    }

    public static void setAltPalette(boolean flag)
    {
        altPalette = flag;
    }

    public static boolean isAltPalette()
    {
        return altPalette;
    }

    /**
     * Any field a branch does not set keeps its value from this object's previous use. The meaning
     * of variant depends on type: it picks the side for 3, 4, 8, 12 and 19, adds to speed for 2,
     * sets drift strength for 6, and is ignored by the rest.
     */
    public final void configure(int startX, int startY, byte flags, int variant, int param, GlTexture textures[], int option)
    {
        x = startX;
        y = startY;
        originX = startX;
        type = flags;
        accumulator = 0;
        slotIndex = -1;
        switch(type)
        {
        default:
            break;

        case 1:
            life = 1000;
            speed = GLLib.randomInt(7, 20);
            // Gives a random tilt of 0 to 35 degrees plus the 22-degree TILT_MIN, so the streak
            // leans 22 to 57 degrees; variant 3 mirrors it to the left.
            int k1 = GLLib.randomInt(0, 35) * GLLib.fullCircle / 360;
            angle = 0;
            angle = k1 + TILT_MIN;
            if(variant == 3)
                angle = -angle;
            mLength = GLLib.randomInt(6, 12);
            // The packed ARGB value has alpha 0xbb and full red, with random green and blue, which
            // gives warm red-to-yellow tones.
            color = 0xbbff0000 | GLLib.randomInt(180, 232) << 8 | GLLib.randomInt(0, 177);
            phase = (byte)GLLib.randomInt(0, 2);
            // Here direction is not an orientation. advance uses it as a modulus, so phase goes up
            // once every 2 to 4 calls.
            direction = (byte)GLLib.randomInt(2, 5);
            counter = 0;
            break;

        case 7:
            life = 1000;
            speed = GLLib.randomInt(8, 15);
            angle = GLLib.randomInt(0, 20) * GLLib.fullCircle / 360 + TILT_SMALL;
            if(variant == 3)
                angle = -angle;
            mLength = GLLib.randomInt(4, 8);
            color = 0xbbff0000 | GLLib.randomInt(180, 232) << 8 | GLLib.randomInt(0, 177);
            direction = (byte)GLLib.randomInt(2, 5);
            counter = 0;
            break;

        case 2:
            life = 1;
            if(altPalette)
                color = 0xbb000000 | GLLib.randomInt(225, 251) << 16 | GLLib.randomInt(93, 145) << 8 | GLLib.randomInt(0, 1);
            else
                color = 0xbb000000 | GLLib.randomInt(0x98, 237) << 16 | GLLib.randomInt(0xc1, 245) << 8 | GLLib.randomInt(225, 251);
            angle = GLLib.randomInt(0, 360) * GLLib.fullCircle / 360;
            mLength = GLLib.randomInt(125, 160);
            speed = GLLib.randomInt(50, 80) + variant;
            int k3 = GLLib.quarterCircle - Math.abs(angle);
            int l4 = x;
            // Moves the start point away from the spawn point: 3 times half the speed along the
            // horizontal component and 1.5 times along the vertical one.
            x = (angle < 0 ? -1 : 1) * 3 * (GLLib.sin(k3) * speed / 2 + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize) + l4;
            int l7 = y;
            int l8 = GLLib.sin(GLLib.quarterCircle - k3) * speed / 2;
            y = l7 + ((1 << MyAPIs.tileSize - 1) + l8 >> MyAPIs.tileSize) * 3 / 2;
            break;

        case 3:
            color = 0xbbff0000 | GLLib.randomInt(180, 232) << 8 | GLLib.randomInt(0, 177);
            life = GLLib.randomInt(1500, 1800);
            int l1 = GLLib.randomInt(0, 30) * GLLib.fullCircle / 360;
            angle = 0;
            mLength = GLLib.randomInt(5, 20) * GLLib.fullCircle / 360;
            phase = (byte)GLLib.randomInt(1, 3);
            // Only variants 1 and 3 set a tilt and a spin sense. Any other variant leaves angle at
            // 0 and direction as it was before.
            if(variant == 1)
            {
                angle = l1 + TILT_SIDE;
                direction = 0;
            }
            if(variant == 3)
            {
                angle = -l1 - TILT_SIDE;
                direction = 1;
            }
            speed = GLLib.randomInt(4, 9);
            break;

        case 4:
            color = OnlineServices.shadeColor(0, 80, 100);
            life = GLLib.randomInt(1500, 2500);
            int j2 = GLLib.randomInt(0, 90) * GLLib.fullCircle / 360;
            angle = 0;
            mLength = GLLib.randomInt(3, 8) * GLLib.fullCircle / 360;
            phase = (byte)GLLib.randomInt(2, 4);
            if(variant == 1)
            {
                angle = j2 + TILT_RIGHT;
                direction = 0;
            }
            if(variant == 3)
            {
                angle = -j2 - TILT_RIGHT;
                direction = 1;
            }
            speed = GLLib.randomInt(7, 14);
            break;

        case 5:
            color = 0xbbff0000 | GLLib.randomInt(180, 232) << 8 | GLLib.randomInt(0, 177);
            life = GLLib.randomInt(2500, 4300);
            angle = GLLib.randomInt(-40, 40) * GLLib.fullCircle / 360;
            speed = GLLib.randomInt(4, 9);
            phase = (byte)GLLib.randomInt(1, 2);
            break;

        case 6:
            angle = GLLib.randomInt(-15, 15) * GLLib.fullCircle / 360;
            // Variants below 40 give negative or zero speed (variant 10 gives (10-40)/15 = -2), so
            // the frame moves the opposite way. From 40 up, speed is 2 + (variant-40)/30, so
            // variant 100 gives 4.
            if(variant < 40)
            {
                speed = (variant - 40) / 15;
                life = GLLib.randomInt(500, 4500);
                angle = GLLib.randomInt(-8, 7) * GLLib.fullCircle / 360;
            } else
            {
                speed = 2 + (variant - 40) / 30;
                life = GLLib.randomInt(1500, 2200);
            }
            // A speed of -1, 0 or 1 barely moves the frame, so its lifetime is redrawn from a
            // tighter range.
            if(speed > -2 && speed < 2)
                life = GLLib.randomInt(1700, 2200);
            if(speed > 5)
                speed = 5;
            phase = 0;
            elapsed = 0;
            frames = textures;
            break;

        case 8:
            color = OnlineServices.shadeColor(0, 80, 120);
            life = GLLib.randomInt(1500, 2500);
            int k8 = GLLib.randomInt(0, 90) * GLLib.fullCircle / 360;
            angle = 0;
            mLength = GLLib.randomInt(1, 3) * GLLib.fullCircle / 360;
            phase = (byte)GLLib.randomInt(3, 6);
            if(variant == 1)
            {
                angle = k8 + TILT_RIGHT;
                direction = 0;
            }
            if(variant == 3)
            {
                angle = -k8 - TILT_RIGHT;
                direction = 1;
            }
            speed = GLLib.randomInt(14, 20);
            break;

        case 9:
        case 10:
            // For these two types angle is only a sign, +1 or -1, that advance multiplies into the
            // cosine sway.
            if(type == 10)
                angle = 1;
            else
            if(type == 9)
                angle = -1;
            speed = GLLib.randomInt(3, 6);
            timer = GLLib.randomInt(8, 30);
            life = GLLib.randomInt(5000, 8000);
            phase = 0;
            frames = null;
            // One advance step right away places the particle at its first point on the sway curve
            // before it is first drawn.
            advance(OnlineServices.frameTime);
            break;

        case 19:
            life = OnlineServices.scaleTime(GLLib.randomInt(10000, 12000));
            // elapsed here is the period of the triangle wave advance uses for phase. It is random
            // within plus or minus half of LIGHT_FADE_TIME, and because it is a divisor it must
            // not be zero.
            elapsed = GLLib.randomInt(LIGHT_FADE_TIME - (LIGHT_FADE_TIME >> 1), LIGHT_FADE_TIME + (LIGHT_FADE_TIME >> 1));
            color = OnlineServices.rgb(GLLib.randomInt(0, 255), GLLib.randomInt(0, 255), GLLib.randomInt(0, 255));
            int k4 = GLLib.randomInt(5, 35);
            angle = variant != 3 ? -k4 : k4;
            angle = angle * GLLib.fullCircle / 360;
            direction = (byte)GLLib.randomInt(0, 2);
            // mLength is the length of time between left and right swings in advance, and it is
            // also a divisor.
            mLength = GLLib.randomInt(LIFE_SPAN - (LIFE_SPAN >> 1), LIFE_SPAN + (LIFE_SPAN >> 1));
            timer = 0;
            speed = baseIntensity = GLLib.randomInt(30, 70);
            wobble = GLLib.randomInt(2, 4);
            break;

        case 16:
            life = GLLib.randomInt(15000, 26000);
            color = OnlineServices.shadeColor(0xffffff, 90, 100);
            angle = GLLib.randomInt(-25, 25) * GLLib.fullCircle / 360;
            int l2 = OnlineServices.speedLevel(OnlineServices.player.speed);
            mLength = GLLib.randomInt(5, 40);
            // At a speed level above 150 every flake starts at length 40, which gives phase 4 -
            // 40/10 = 0. A length of 25 gives phase 2.
            if(l2 > 150)
                mLength = 40;
            phase = (byte)(4 - mLength / 10);
            speed = GLLib.randomInt(1, 3);
            break;

        case 12:
            color = 0;
            elapsed = 0;
            mLength = GLLib.randomInt(9, 20) * GLLib.fullCircle / 360;
            if(variant == 1)
            {
                angle = GLLib.randomInt(-120, 120) * GLLib.fullCircle / 360;
                life = GLLib.randomInt(3500, 4500);
                // direction holds the sign of the angle so that advance keeps turning the particle
                // the same way. It stays 0 for straight-up variant 2.
                direction = (byte)(angle > 0 ? 1 : -1);
            } else
            if(variant == 2)
            {
                angle = GLLib.fullCircle * 90 / 360;
                life = GLLib.randomInt(1500, 5500);
                direction = 0;
            }
            phase = 8;
            speed = GLLib.randomInt(7, 12);
            break;

        case 11:
            angle = GLLib.randomInt(-17, 17) * GLLib.fullCircle / 360;
            y = 0;
            x = 0;
            scalePercent = 100;
            speed = GLLib.randomInt(10, 25);
            // elapsed keeps the starting lifetime so that advance can tell when half of it is used
            // up. x and y start at 0 because draw scales this particle by scalePercent.
            elapsed = life = GLLib.randomInt(3000, 4000);
            phase = 1;
            color = OnlineServices.shadeColor(0, 80, 120);
            advance(OnlineServices.frameTime / 2);
            break;

        case 13:
        case 14:
            angle = GLLib.fullCircle * 0 / 360;
            scalePercent = 100;
            if(type == 14)
                speed = -1;
            else
                speed = 1;
            elapsed = life = 0;
            phase = 1;
            color = OnlineServices.shadeColor(0x3890c6, 80, 120);
            break;

        case 15:
            color = 0;
            life = GLLib.randomInt(1500, 2500);
            int i3 = GLLib.randomInt(-120, 120) * GLLib.fullCircle / 360;
            mLength = GLLib.randomInt(7, 15) * GLLib.fullCircle / 360;
            phase = (byte)GLLib.randomInt(7, 11);
            angle = i3;
            direction = (byte)(angle > 0 ? 1 : -1);
            speed = GLLib.randomInt(8, 15);
            break;
        }
    }

    /**
     * Moves the particle by the time step i, then applies type-specific updates to life, angle,
     * size and frame. Most moves are a rounded fixed-point rate times i/180, so a rounded rate of
     * 10 with i of 36 moves 10*36/180 = 2 pixels.
     */
    public final void advance(int i)
    {
        // The sine of a quarter circle minus |angle| acts as the cosine of the angle, and the
        // other sine acts as its sine. Adding half of 1 << MyAPIs.tileSize before the shift rounds
        // the fixed-point product to the nearest whole number. The sign of angle picks left or
        // right.
        int j1 = GLLib.quarterCircle - Math.abs(angle);
        int j = x;
        x = (angle < 0 ? -1 : 1) * (GLLib.sin(j1) * speed + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize) * i / 180 + j;
        switch(type)
        {
        default:
            break;

        case 1:
            y += (GLLib.sin(GLLib.quarterCircle - j1) * speed + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize) * i / 180;
            mLength += i / 20;
            // phase counts how many full counter cycles have passed, and direction sets the cycle
            // length.
            counter = (byte)((counter + 1) % direction);
            if(counter == 0)
                phase++;
            break;

        case 2:
            y += (GLLib.sin(GLLib.quarterCircle - j1) * speed + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize) * i / 180 * 3 / 4;
            // Adding i/20 each step makes the particle speed up as it flies.
            speed += i / 20;
            break;

        case 3:
            y += (GLLib.sin(GLLib.quarterCircle - j1) * speed + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize) * i / 180;
            life -= i;
            // The spin rate mLength is scaled by i/180, so how fast the particle turns does not
            // depend on frame length.
            if(direction == 1)
                angle += mLength * i / 180;
            else
                angle -= mLength * i / 180;
            break;

        case 4:
            y += (GLLib.sin(GLLib.quarterCircle - j1) * speed + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize) * i / 180;
            life -= i;
            if(direction == 1)
                angle += mLength * i / 180;
            else
                angle -= mLength * i / 180;
            break;

        case 5:
            y += (GLLib.sin(GLLib.quarterCircle - j1) * speed + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize) * i / 180;
            life -= i;
            break;

        case 6:
            y += (GLLib.sin(GLLib.quarterCircle - j1) * speed + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize) * i / 180;
            life -= i;
            elapsed += i;
            // The frame index follows elapsed time with one frame per ANIM_FRAME_STEP, clamped to
            // the last frame. Once the last frame is reached this block stops running. A particle
            // moving against the drift stays at frame 1 or below.
            if(phase < frames.length - 1)
            {
                phase = (byte)(elapsed / ANIM_FRAME_STEP);
                if(phase > frames.length - 1)
                    phase = (byte)(frames.length - 1);
                if(speed < 0 && phase > 1)
                    phase = 1;
            }
            break;

        case 7:
            y += (GLLib.sin(GLLib.quarterCircle - j1) * speed + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize) * i / 180;
            mLength++;
            break;

        case 8:
            y += (GLLib.sin(GLLib.quarterCircle - j1) * speed + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize) * i / 180;
            life -= i;
            // Unlike types 3 and 4, this spin step is added once per call whatever the value of i.
            if(direction == 1)
                angle += mLength;
            else
                angle -= mLength;
            break;

        case 9:
        case 10:
            // y rises by speed on each call. x is a cosine of y*timer, scaled and signed by angle,
            // which makes a side-to-side sway; the particle ends once y passes 100.
            accumulator += speed;
            y = accumulator;
            x = GLLib.cos(y * timer) * angle;
            if(y > 100)
                life = -1;
            break;

        case 11:
            int k3 = y;
            int j5 = GLLib.sin(GLLib.quarterCircle - j1) * speed;
            y = k3 - ((1 << MyAPIs.tileSize - 1) + j5 >> MyAPIs.tileSize) * i / 180;
            // Once remaining life falls to half of the starting life kept in elapsed, speed drops
            // by 2 on each call, and the angle straightens when speed reaches 1 or 2. From 10 the
            // steps are 8, 6, 4, 2, 0, -2, -4, and the drop stops at -4. While speed is negative,
            // phase counts down and then life is set to -1.
            if(life <= elapsed / 2)
            {
                if(speed - 2 <= 0 && speed > 0)
                    angle = 0;
                if(speed > -3)
                    speed -= 2;
                if(speed < 0)
                    if(phase > 0)
                        phase--;
                    else
                        life = -1;
            }
            life -= i;
            break;

        case 12:
            life -= i;
            elapsed += i;
            // life shrinks as elapsed grows, so this test is met once elapsed is more than a third
            // of the starting life. From 4000 that is after about 1334 time units. Before that, x
            // stays at the spawn column.
            if(life / 2 < elapsed)
            {
                y -= (GLLib.sin(GLLib.quarterCircle - j1) * speed + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize) * i / 180;
                if(phase > 1)
                    phase--;
                else
                    life = -1;
                if(direction != 0)
                    if(direction == 1)
                        angle += mLength;
                    else
                        angle -= mLength;
            } else
            {
                x = originX;
            }
            break;

        case 13:
        case 14:
            // Writes a faded alpha into the top byte of color and keeps the RGB part. x moves by
            // the fixed speed of 1 or -1 on each call, whatever the value of i.
            color = OnlineServices.interpolate(elapsed * 127 / 2200 + 127, 0, elapsed - life, elapsed) << 24 | color & 0xffffff;
            x += speed;
            life -= i;
            break;

        case 15:
            y -= (GLLib.sin(GLLib.quarterCircle - j1) * speed + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize) * i / 180;
            life -= i;
            // phase works as a call countdown that began between 7 and 11, and the particle ends
            // when it reaches zero.
            phase--;
            if(phase == 0)
                life = -1;
            if(direction == 1)
                angle += mLength;
            else
                angle -= mLength;
            break;

        case 16:
            y += GLLib.sin(GLLib.quarterCircle - j1) * speed + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize;
            life -= i;
            int l8 = OnlineServices.speedLevel(OnlineServices.player.speed);
            // Faster player speed levels shrink mLength faster. That raises phase (4 -
            // mLength/10), which sets the drawn size and how far the flake drifts, capped at 3.
            mLength -= l8 * i / 8000;
            phase = (byte)(4 - mLength / 10);
            x += (phase * l8 * GLLib.sin(0) + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize) * i / 30000;
            int k9 = y;
            y = (l8 * phase * GLLib.sin(GLLib.quarterCircle) + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize) * i / 70000 + k9;
            if(phase > 3)
                phase = 3;
            break;

        case 19:
            y -= (GLLib.sin(GLLib.quarterCircle - j1) * speed + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize) * i / 180;
            // On top of the angled rise, wobble adds a steady downward drift of wobble*i/180.
            y += (wobble * i) / 180;
            life -= i;
            timer += i;
            // After LIGHT_FADE_DELAY the particle swings: each mLength-long slice of life flips
            // the angle between +85 and -85 degrees, and speed drops from 2 to 1 in the outer
            // quarters of a slice.
            if(timer > LIGHT_FADE_DELAY)
            {
                speed = 2;
                if(life % mLength < (mLength >> 2) || life % mLength > mLength - (mLength >> 2))
                    speed = 1;
                angle = ((life / mLength) % 2 != 0 ? -85 : 85) * GLLib.fullCircle / 360;
            } else
            {
                // Before the delay ends, speed ramps down in a straight line from baseIntensity.
                // With a base of 60 and timer at half the delay, speed is 30.
                speed = (baseIntensity * (LIGHT_FADE_DELAY - timer)) / LIGHT_FADE_DELAY;
            }
            direction = (byte)((life / mLength) % 2);
            // Makes a triangle wave from 6 down to 0 and back to 6 over each elapsed period. At a
            // quarter of the period, 12/4 = 3 and |3-6| = 3.
            phase = (byte)Math.abs((12 * (life % elapsed)) / elapsed - 6);
            break;
        }
    }

    /**
     * Position limits depend on type. Types 1, 2 and 7 never count life down, so only the screen
     * bounds (and y < 70 for type 2) end them.
     */
    public final boolean isAlive()
    {
        // A type 2 particle that has risen above y = 70 is finished whatever its life.
        if(type == 2 && y < 70)
            return false;
        // These types use coordinates relative to another origin, so only remaining life decides.
        if((type == 9 || type == 10 || type == 11 || type == 13 || type == 14) && life >= 0)
            return true;
        // Type 19 may drift 10 pixels past either side and has no top limit.
        if(type == 19 && life >= 0 && x >= -10 && x <= OnlineServices.screenWidth + 10 && y <= OnlineServices.screenHeight)
            return true;
        return life >= 0 && x >= 0 && x <= OnlineServices.screenWidth && y >= 0 && y <= OnlineServices.screenHeight;
    }

    /**
     * Renders using the current colour and geometry. Most branches take phase as the pixel size
     * and mLength as a line or tail length.
     */
    public final void draw()
    {
        switch(type)
        {
        default:
            break;

        case 1:
            int i1 = GLLib.quarterCircle - Math.abs(angle);
            // The streak's end point is mLength along the angle from (x, y), found with the same
            // rounded fixed-point sine form used in advance.
            int l1 = x + (angle < 0 ? -1 : 1) * (GLLib.sin(i1) * mLength + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize);
            int i2 = y + (GLLib.sin(GLLib.quarterCircle - i1) * mLength + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize);
            GLLib.setColor(color);
            GLLib.drawLine(x, y, l1, i2);
            break;

        case 2:
            if(isAlive())
            {
                int j2 = GLLib.quarterCircle - Math.abs(angle);
                int k4 = x + (angle < 0 ? -1 : 1) * (GLLib.sin(j2) * mLength + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize);
                // The tail's vertical reach is scaled by 3/4 to match the flattened vertical
                // motion in advance. The triangle's point is at (x, y) and its base is at the tail
                // end.
                int j5 = y + (GLLib.sin(GLLib.quarterCircle - j2) * mLength + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize) * 3 / 4;
                GLLib.setColor(color);
                if(altPalette)
                    GLLib.fillTriangle(x, y, k4 + 2, j5, k4 - 2, j5 - 4);
                else
                    GLLib.fillTriangle(x, y, k4 + 1, j5, k4 - 1, j5 - 2);
            }
            break;

        case 3:
        case 4:
        case 5:
        case 8:
            GLLib.setColor(color);
            // Filled square whose side is phase pixels.
            GLLib.fillRect(x, y, phase, phase);
            break;

        case 6:
            // phase indexes frames directly, so frames must hold at least phase + 1 textures;
            // anchor value 3 is passed to drawRegion.
            GlTexture texture = frames[phase];
            GLLib.drawRegion(texture, 0, 0, texture.width, texture.height, 0, x, y, 3);
            break;

        case 7:
            int l2 = GLLib.quarterCircle - Math.abs(angle);
            int j6 = x + (angle < 0 ? -1 : 1) * (GLLib.sin(l2) * mLength + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize);
            int k6 = y + (GLLib.sin(GLLib.quarterCircle - l2) * mLength + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize);
            GLLib.setColor(color);
            GLLib.drawLine(x, y, j6, k6);
            break;

        case 9:
        case 10:
            // x and y are scaled by scalePercent out of 100 before drawing, so 50 draws at half
            // the distance from the origin.
            int k3 = (scalePercent * x) / 100;
            int l3 = (scalePercent * y) / 100;
            GlTexture frame = frames[phase];
            GLLib.drawRegion(frame, 0, 0, frame.width, frame.height, 0, k3, l3, 3);
            break;

        case 11:
            if(phase >= 0)
            {
                int i4 = GLLib.quarterCircle - Math.abs(angle);
                // The base corners are phase pixels either side of x/2. The point reaches out
                // along the angle by the current speed, so a negative speed turns the triangle
                // upside down.
                int j8 = x / 2 - phase;
                int l8 = y;
                int i9 = x / 2 + phase;
                int j9 = y;
                int l10 = x / 2 - (angle < 0 ? -1 : 1) * ((GLLib.sin(i4) * speed << 1) + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize) / 2;
                int k11 = ((GLLib.sin(GLLib.quarterCircle - i4) * speed << 1) + (1 << MyAPIs.tileSize - 1) >> MyAPIs.tileSize) + y;
                int tx1 = (scalePercent * j8) / 100;
                int tx2 = (scalePercent * i9) / 100;
                int tx3 = (l10 * scalePercent) / 100;
                int ty1 = (scalePercent * l8) / 100;
                int ty2 = (scalePercent * j9) / 100;
                int ty3 = (scalePercent * k11) / 100;
                GLLib.setColor(color);
                GLLib.fillTriangle(tx1, ty1, tx2, ty2, tx3, ty3);
            }
            break;

        case 12:
            GLLib.setColor(OnlineServices.shadeColor(color, 120, 120));
            GLLib.fillRect(x, y, phase, phase);
            GLLib.setColor(color);
            // A square two pixels smaller, inset by one pixel, is drawn over the shaded outer
            // square and leaves a one-pixel border.
            GLLib.fillRect(x + 1, y + 1, phase - 2, phase - 2);
            break;

        case 13:
        case 14:
            if(phase >= 0)
            {
                GLLib.setColor(color & 0xffffff);
                // x and y are moved back by phase, and y gets a random jitter from randomInt(-1,
                // 1) on each draw.
                float f = x - phase;
                int j13 = y - phase;
                GLLib.fillRect(f, GLLib.randomInt(-1, 1) + j13, phase, phase);
            }
            break;

        case 15:
            GLLib.setColor(color);
            // Filled circle whose diameter is phase pixels.
            GLLib.fillArc(x, y, phase, phase, 0, 360);
            break;

        case 16:
            GLLib.setColor(color);
            GLLib.fillRect(x, y, phase, phase);
            break;

        case 19:
            OnlineServices.shadeColor(color, phase * 12 + 80, phase * 12 + 80);
            GLLib.setColor(color);
            // The ellipse is 6 pixels across and phase pixels long; it lies vertical when
            // direction is 0 and horizontal when it is 1, following the swing in advance.
            if(direction == 0)
                GLLib.fillArc((float)(x - 3), (float)(y - (phase >> 1)), 6F, (float)phase, 0, 360);
            else
                GLLib.fillArc((float)(x - (phase >> 1)), (float)(y - 3), (float)phase, 6F, 0, 360);
            break;
        }
    }

    private int x;
    private int y;
    /**
     * Type code that selects behaviour in configure, advance, isAlive and draw; 0 means not
     * configured.
     */
    public byte type;
    /**
     * Remaining lifetime in time units; any negative value makes isAlive false.
     */
    private int life;
    private int speed;
    private int baseIntensity;
    private int wobble;
    private int angle;
    /**
     * Depending on type, this is a line length, a spin step per call, a flake length or a swing
     * period.
     */
    private int mLength;
    private int color;
    /**
     * Depending on type, this is a draw size, a frame index or a countdown.
     */
    private byte phase;
    private byte counter;
    /**
     * A spin sense, an orientation or a counter modulus, depending on type.
     */
    private byte direction;
    private int timer;
    /**
     * Time elapsed for types 6 and 12, the starting life for 11, and a wave period for 19.
     */
    private int elapsed;
    private int accumulator;
    /**
     * configure resets this to -1; nothing else in this class reads or writes it.
     */
    public int slotIndex;
    private GlTexture frames[];
    private int originX;
    private int scalePercent;

    static 
    {
        // These are filled in here because they depend on OnlineServices.scaleTime and are not
        // compile-time constants.
        ANIM_FRAME_STEP = OnlineServices.scaleTime(100);
        LIGHT_FADE_TIME = OnlineServices.scaleTime(500);
        LIGHT_FADE_DELAY = OnlineServices.scaleTime(500);
        LIFE_SPAN = OnlineServices.scaleTime(1200);
        altPalette = false;
    }
}
