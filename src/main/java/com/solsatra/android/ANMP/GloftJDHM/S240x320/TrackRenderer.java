/*
 * Projects a window of ten consecutive track segments into screen space and paints their side
 * areas, shoulders, racers and placed objects; it also advances per-object texture animations,
 * countdown timers and medal events for one track. computeSegmentPositions must run first each
 * frame: it fills the per-slot world, screen and scale arrays and empties the racer lists, which
 * insertRacer then refills. drawSegment, drawRacers and drawSegmentObjects each map their argument
 * to slot 9 minus the index, and read that slot and the next one as the two ends of a strip.
 * drawObject interprets an object's command list, placing points between those two ends in 1/512
 * steps. Texture animation rows are claimed by drawObject and advanced by updateTextureAnims, and
 * initTextureAnimTable must mark them free before any row can be claimed.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

import java.lang.reflect.Array;

/**
 * Slot arrays have 22 entries and describe the projected window; the methods here use slots 0 to
 * 10. Segment arrays have 200 entries and are indexed by track segment. Object arrays hold
 * objectsPerSegment entries for each segment.
 */
public final class TrackRenderer {
    /**
     * Track segment index shown in each slot, written by computeSegmentPositions for slots 0 to 9.
     * Slot 0 is startIdx and each later slot follows through nextSegment, including kind 1
     * segments, which get no projection.
     */
    public int[] worldIds;
    short[] spareShorts;
    /**
     * Per-slot clip height: drawSegment stores viewBottom here for each slot it handles, and
     * drawRacers and drawSegmentObjects clip to it.
     */
    public int[] segmentBuffers;
    /**
     * Per-slot state value; drawSegment zeroes the entry for the slot it handles and also the
     * entry for slot 10.
     */
    public int[] segmentStates;
    /**
     * Per-slot right clip: drawSegment sets it to the screen width, then tests that it is positive
     * before painting the sides.
     */
    public int[] segmentClips;
    /**
     * Per-slot start point in camera space: posX is the lateral position, posY the depth and posZ
     * the height including depthCurve. Slot 10 holds the end of the walk, with its depth fixed at
     * 5120 when it is set.
     */
    public int[] posX;
    public int[] posY;
    public int[] posZ;
    /**
     * Per-segment curve increment: computeSegmentPositions adds the next segment's value to its
     * running heading, so a slot's heading is the sum of the offsets along the window.
     */
    int[] segmentOffsets;
    /**
     * Per-segment pitch angle; it is taken relative to cameraPitch before any cosine is computed.
     */
    int[] segmentZ;
    /**
     * Per-slot unit step toward the slot's far end: rotX is lateral, rotY is depth and rotZ is
     * height, each in tileSize fixed point. drawSegmentObjects uses rotY to find the far edge of
     * the start line.
     */
    public int[] rotX;
    public int[] rotY;
    public int[] rotZ;
    /**
     * Per-segment kind: 1 skips projection, 2 copies the projection of the reference track, 3
     * records the segment as markerSegment, and any other value is projected normally.
     */
    short[] segmentKinds;
    /**
     * Per-segment record index into friendTextures, read by command 14 in drawObject.
     */
    short[] friendIds;
    /**
     * In drawSegment, bit 0 and bit 1 each narrow the road by one lane, on the left and right
     * respectively.
     */
    byte[] segmentFlags;
    /**
     * Per-slot projection scale at the slot's start depth, with the depth clamped to nearClip;
     * Math.abs keeps the value non-negative.
     */
    private int[] spanScales;
    /**
     * Per-slot running heading. drawSegment and drawSegmentObjects skip any slot whose absolute
     * heading reaches maxCurve.
     */
    private int[] segmentCurves;
    /**
     * Number of actors currently held in each slot's row of racersByLane; computeSegmentPositions
     * resets it to zero.
     */
    private short[] laneCounts;
    /**
     * Up to ten actors per slot, kept by insertRacer in descending segmentOffset order.
     */
    private Actor[][] racersByLane;
    /**
     * Per-slot projection scale at the slot's start depth, with the depth clamped to 200. It stays
     * zero when the slot ends before depth 200. drawSegment uses it to size shoulders.
     */
    private int[] perspectiveScale;
    /**
     * Lateral world positions of the road's left and right edges for each slot after lane
     * narrowing, written by drawSegment. drawObject anchors objects to one of them.
     */
    private int[] leftEdges;
    private int[] rightEdges;
    /**
     * Projected left x, top y and width of each slot's start edge. A width of zero marks a slot
     * that did not reach depth 200, and drawSegment skips it.
     */
    int[] screenX;
    int[] screenY;
    int[] screenWidths;
    boolean[] segmentVisible;
    int[] segmentSpare;
    /**
     * Per-segment row into trackPalette: texIdsA serves stream 2 (the right side) and texIdsB any
     * other stream (the left side).
     */
    int[] texIdsA;
    int[] texIdsB;
    /**
     * Per-segment slope flags for the side areas: 0x40 marks a sloped left side, 0x80 a sloped
     * right side, and the low six bits give the slope angle. A nonzero value also lets the
     * segment's colours carry into edgeColor1 and edgeColor2.
     */
    byte[] texFlags;
    /**
     * Each row holds 14 shorts per object entry: [0] owning row index, [1] texture, [2] animation,
     * [3] anim slot (-1 means free), [4] remaining ticks, [5] period, [6] delay, [7] mode, [8]
     * state, [9] current frame, [10] and [11] frame offsets, [12] object id, [13] extra.
     */
    short[][] textureAnims;
    /**
     * Optional per-segment countdowns: [0] remaining, [1] total, [2] output, [3] output target.
     * updateTimers advances every non-null entry.
     */
    int[][] timers = (int[][])null;
    /**
     * Packed object entry at world*objectsPerSegment+k: bits 28 to 31 hold the type, bit 16 hides
     * the entry, bits 17 and 18 are side flags, and the low 16 bits are the object id (for type 1,
     * the low 12 bits are an event index). Zero means the entry is empty.
     */
    public int[] objectCmds;
    /**
     * Lateral and height offsets of each object entry, passed to drawObject and added to its
     * command coordinates.
     */
    short[] objectX;
    short[] objectY;
    /**
     * Event rows filled elsewhere. The methods here read [0] type, [1] object or label, [2]
     * frames, [4] time, [5] x, [6] height, [7] hide flag and [8] side. updateMedals and
     * hasBlockingEvent stop at the first null row.
     */
    public int[][] events;
    int eventCount;
    int frameCount;
    /**
     * Top two bits equal to 01 mark a shoulder segment; the low four bits select its entry in the
     * shoulder tables.
     */
    byte[] segmentColorFlags;
    /**
     * Lateral shift for placed objects: added for entries with no side flag and subtracted
     * otherwise. The start line also applies it.
     */
    int sideOffset;
    /**
     * Side colours of the last handled slot whose start edge is at or below viewBottom.
     * drawSegmentBorders uses them to fill the corner under a slope that crosses viewBottom.
     */
    private int edgeColor1;
    private int edgeColor2;
    /**
     * Copy of viewBottom, taken at the start of every drawSegment call.
     */
    int savedClipY;

    /**
     * Allocates every table at its fixed size. textureAnims rows start as zeros, not free, until
     * initTextureAnimTable runs.
     */
    public TrackRenderer() {
        initArrays();
    }

    /**
     * Reads one of the 14 values in the trackPalette row of segment frame, taking the row from
     * texIdsA for stream 2 and from texIdsB otherwise. Fields 0 and 1 are the alternating side
     * colours, field 2 the shoulder fill, and field 13 a vertical offset for the side areas.
     */
    private int lookupFrameValue(int stream, int frame, int field) {
        int table = (stream == 2) ? texIdsA[frame] : texIdsB[frame];
        return OnlineServices.trackPalette[table * 14 + field];
    }

    /**
     * Paints the area left of the road, from clipLeft to the road's left edges, then the area
     * right of the road's right edges up to clipRight. The strip runs from x1/y1 at its start edge
     * to x2/y2 at its end edge, with road widths dw1 and dw2. Flat sides are rectangles; sloped
     * sides, chosen by tex1 and tex2, are triangles that rise by the tangent of their angle times
     * the horizontal distance from the road. The left side is shifted vertically by field 13 of
     * its palette row, and the right side by its own field 13 on top of that.
     */
    private void drawSegmentBorders(int idx, int x1, int x2, int dw1, int dw2, int y1, int y2, int clipLeft, int clipRight, int clr1, int clr2, int tex1, int tex2) {
        // 0x40 selects a sloped left side and 0x80 a sloped right side, read separately for the
        // start end (tex1) and the far end (tex2).
        int cosA = (tex1 & 0x40) != 0 ? 1 : 0;
        int sinA = (tex1 & 0x80) != 0 ? 1 : 0;
        int cosB = (tex2 & 0x40) != 0 ? 1 : 0;
        int sinB = (tex2 & 0x80) != 0 ? 1 : 0;
        // The low six bits, doubled, are the angle passed to GLLib.tan. A value of zero means that
        // end has no slope even when its side bit is set.
        int remA = (tex1 & 0x3f) << 1;
        int remB = (tex2 & 0x3f) << 1;
        // Extends four pixels past the road edge so the side fill overlaps the road, then clamps
        // to clipRight.
        int xMax = Math.min(Math.max(x1, x2) + 4, clipRight);
        int leftOffset = lookupFrameValue(1, idx, 13);
        int topA = y1 + leftOffset;
        int bottomA = leftOffset + y2;
        // The left side is skipped when the road's left edge is at or left of clipLeft.
        if (clipLeft < xMax) {
            GLLib.setColor(clr1);
            if (cosA == 0 && cosB == 0) {
                // Flat case: a single rectangle between the end-edge row and the start-edge row,
                // beginning one row below the end edge.
                OnlineServices.fillRect(clipLeft, bottomA + 1, xMax - clipLeft, topA - bottomA);
            } else if (remA != 0 && x1 > clipLeft) {
                // Rounded fixed-point product of tan and the distance from the clip edge to the
                // road plus four. For example, with tileSize 8, a tan of 128 over 40 pixels gives
                // (5120+128)>>8 = 20, so the outer corner sits 20 pixels above topA.
                int leftCapHeight = topA - (GLLib.tan(remA) * (x1 - clipLeft + 4) + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize);
                // When the start edge is at or below viewBottom but the outer corner rises above
                // it, the gap under the slope is first filled with edgeColor1.
                if (topA >= OnlineServices.viewBottom && leftCapHeight < OnlineServices.viewBottom) {
                    GLLib.setColor(edgeColor1);
                    OnlineServices.fillTriangle(clipLeft, leftCapHeight, clipLeft, topA, x1, topA);
                }
                GLLib.setColor(clr1);
                // Main sloped face, joining the outer corner to the road's start and end edges.
                OnlineServices.fillTriangle(clipLeft, leftCapHeight, x1, topA, x2, bottomA);
                // When the far end is sloped too, a second triangle joins the two outer corners,
                // but only if the far corner is higher.
                if (remB != 0) {
                    int rightCapHeight = bottomA - (GLLib.tan(remB) * (x2 - clipLeft + 4) + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize);
                    if (rightCapHeight < leftCapHeight) {
                        OnlineServices.fillTriangle(clipLeft, leftCapHeight, x2, bottomA, clipLeft, rightCapHeight);
                    }
                } else if (bottomA < leftCapHeight) {
                    OnlineServices.fillTriangle(clipLeft, bottomA, clipLeft, leftCapHeight, x2, bottomA);
                }
            } else {
                // Start end flat, or road edge at the clip edge: a rectangle, topped by a slope
                // triangle when the far end is sloped.
                OnlineServices.fillRect(clipLeft, bottomA, xMax - clipLeft, topA - bottomA);
                if (remB != 0) {
                    OnlineServices.fillTriangle(clipLeft, bottomA - (GLLib.tan(remB) * (x2 - clipLeft + 4) + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize), clipLeft, bottomA, x2, bottomA);
                }
            }
        }
        // The road's right edge at the start and end of the strip.
        int x1rt = x1 + dw1;
        int x2rt = x2 + dw2;
        // Mirror of xMax: four pixels inside the road, clamped to clipLeft.
        int xMin = Math.max(Math.min(x1rt, x2rt) - 4, clipLeft);
        int rightOffset = lookupFrameValue(2, idx, 13);
        int topB = topA + rightOffset;
        int bottomB = bottomA + rightOffset;
        // The right side mirrors the left, using the 0x80 bits, edgeColor2 and distances measured
        // back from clipRight.
        if (clipRight > xMin) {
            GLLib.setColor(clr2);
            if (sinA == 0 && sinB == 0) {
                OnlineServices.fillRect(xMin, bottomB + 1, clipRight - xMin, topB - bottomB);
            } else if (remA != 0 && x1rt < clipRight) {
                int leftCapHeight = topB - (GLLib.tan(remA) * (clipRight - x1rt + 4) + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize);
                GLLib.setColor(clr2);
                if (topB >= OnlineServices.viewBottom && leftCapHeight < OnlineServices.viewBottom) {
                    GLLib.setColor(edgeColor2);
                    OnlineServices.fillTriangle(x1rt, topB, clipRight, topB, clipRight, leftCapHeight);
                }
                OnlineServices.fillTriangle(x1rt, topB, clipRight, leftCapHeight, x2rt, bottomB);
                if (remB != 0) {
                    if (clipRight > x2rt) {
                        int rightCapHeight = bottomB - (GLLib.tan(remB) * (clipRight - x2rt + 4) + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize);
                        if (rightCapHeight < leftCapHeight) {
                            OnlineServices.fillTriangle(x2rt, bottomB, clipRight, leftCapHeight, clipRight, rightCapHeight);
                        }
                    }
                } else if (bottomB < leftCapHeight) {
                    OnlineServices.fillTriangle(x2rt, bottomB, clipRight, leftCapHeight, clipRight, bottomB);
                }
            } else {
                OnlineServices.fillRect(xMin, bottomB, clipRight - xMin, topB - bottomB);
                if (remB != 0 && clipRight > x2rt) {
                    OnlineServices.fillTriangle(clipRight, bottomB - (GLLib.tan(remB) * (clipRight - x2rt + 4) + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize), x2rt, bottomB, clipRight, bottomB);
                }
            }
        }
    }

    /**
     * Returns the row at frameIdx only when its slot [3] equals animId and its [12] equals the
     * third argument, which drawObject passes as the object id. Otherwise it returns null, so a
     * row claimed by another slot or object is ignored.
     */
    private short[] findTextureAnim(short frameIdx, short animId, short duration) {
        return (textureAnims[frameIdx][3] == animId && textureAnims[frameIdx][12] == duration) ? textureAnims[frameIdx] : null;
    }

    /**
     * Level-of-detail cull, disabled when lodEnabled is false. drawObject passes the slot number
     * as lodLevel, and values above 10 are reduced by 11. Type 2 parts draw only below level 2,
     * type 3 below 7, type 4 below 9, and type 5 only from level 7 up; other types always draw.
     * For example, a type 3 part is skipped in slot 8 but drawn in slot 6.
     */
    private static boolean shouldSkipLod(int type, int lodLevel) {
        if (!OnlineServices.lodEnabled) return false;
        if (lodLevel > 10) {
            lodLevel -= 11;
        }
        return (type == 2 && lodLevel >= 2) || (type == 3 && lodLevel >= 7) || (type == 4 && lodLevel >= 9) || (type == 5 && lodLevel < 7);
    }

    /**
     * Restarts the animation in row index. It picks a period between 80% of the delay [6] and the
     * delay (a delay of 50 gives the range 40 to 50), stores it as both remaining [4] and total
     * [5], shows the animation's first frame, and sets state [8] to 0.
     */
    private void resetTextureAnim(int index) {
        short delay = textureAnims[index][6];
        short period = (short)GLLib.randomRange((delay << 3) / 10, delay);
        textureAnims[index][4] = period;
        textureAnims[index][5] = period;
        short res = textureAnims[index][1];
        short frame = textureAnims[index][2];
        textureAnims[index][9] = (short)OnlineServices.sprites[res].getAnimFrame(frame, 0);
        textureAnims[index][8] = 0;
    }

    /**
     * Frees the row: [3] = -1 makes findTextureAnim miss it and lets drawObject claim it again,
     * and [4] = -1 stops the countdown.
     */
    private void stopTextureAnimation(int iSeg) {
        GLLib.debugLog(new StringBuffer().append("cTrack_Update.h:198:StopTextureAnimation() - seg:").append(iSeg).toString());
        textureAnims[iSeg][4] = -1;
        textureAnims[iSeg][0] = -1;
        textureAnims[iSeg][3] = -1;
        textureAnims[iSeg][1] = -1;
    }

    /**
     * Allocates every table at a fixed size: 22 entries per projected slot, 200 per track segment,
     * objectsPerSegment*200 per object entry, and 100 event rows. objectsPerSegment must already
     * hold its final value here, since the object tables are sized from it. Event rows and timer
     * rows start null and are filled elsewhere.
     */
    private void initArrays() {
        worldIds = new int[22];
        posX = new int[22];
        posY = new int[22];
        posZ = new int[22];
        segmentCurves = new int[22];
        rotX = new int[22];
        rotY = new int[22];
        rotZ = new int[22];
        perspectiveScale = new int[22];
        segmentBuffers = new int[22];
        segmentStates = new int[22];
        segmentClips = new int[22];
        laneCounts = new short[22];
        int[] dims = {22, 10};
        // A 22 by 10 grid, so each slot holds at most ten racers; insertRacer checks against this
        // bound.
        racersByLane = (Actor[][])Array.newInstance(Actor.class, dims);
        screenX = new int[22];
        screenY = new int[22];
        screenWidths = new int[22];
        spanScales = new int[22];
        leftEdges = new int[22];
        rightEdges = new int[22];
        spareShorts = new short[200];
        segmentKinds = new short[200];
        friendIds = new short[200];
        segmentOffsets = new int[200];
        segmentZ = new int[200];
        segmentFlags = new byte[200];
        segmentVisible = new boolean[200];
        segmentSpare = new int[200];
        texIdsA = new int[200];
        texIdsB = new int[200];
        texFlags = new byte[200];
        timers = new int[200][];
        segmentColorFlags = new byte[200];
        objectCmds = new int[OnlineServices.objectsPerSegment * 200];
        objectX = new short[OnlineServices.objectsPerSegment * 200];
        objectY = new short[OnlineServices.objectsPerSegment * 200];
        int[] dims2 = {OnlineServices.objectsPerSegment * 200, 14};
        // 14 shorts per object entry, matching the fields used by drawObject and
        // updateTextureAnims.
        textureAnims = (short[][])Array.newInstance(Short.TYPE, dims2);
        events = new int[100][];
        eventCount = 0;
        frameCount = 0;
    }

    /**
     * Switches medal events between their negative and positive types as bHasGold changes. Without
     * gold, -4 becomes 4 with label 0 and medalTimes[2], and -3 becomes 3 with label 2 and
     * medalTimes[1]. With gold, 3 and 4 become -3 and -4 with label 1 and medalTimes[0]. Other
     * types are left alone, and the scan ends at the first null row.
     */
    final void updateMedals(boolean bHasGold) {
        for (int i = 0; i < events.length; i++) {
            if (events[i] != null) {
                switch (events[i][0]) {
                    case -4:
                        if (!bHasGold) {
                            GLLib.debugLog("cTrack_Update.h:690:SETGOLD GOLD -> BRONZE!");
                            setEvent(i, 4, 0, OnlineServices.medalTimes[2]);
                        }
                        break;
                    case -3:
                        if (!bHasGold) {
                            GLLib.debugLog("cTrack_Update.h:700:SETGOLD GOLD -> SILVER!");
                            setEvent(i, 3, 2, OnlineServices.medalTimes[1]);
                        }
                        break;
                    case 3:
                        if (bHasGold) {
                            GLLib.debugLog("cTrack_Update.h:681:SETGOLD SILVER -> GOLD!");
                            setEvent(i, -3, 1, OnlineServices.medalTimes[0]);
                        }
                        break;
                    case 4:
                        if (bHasGold) {
                            GLLib.debugLog("cTrack_Update.h:672:SETGOLD BRONZE -> GOLD!");
                            setEvent(i, -4, 1, OnlineServices.medalTimes[0]);
                        }
                        break;
                }
            } else {
                GLLib.debugLog("cTrack_Update.h:661:SETGOLD KK!");
                break;
            }
        }
    }

    /**
     * Adds an active actor to the racer list of the slot showing its segment, searching slots 0 to
     * 9. In slot 9 it is accepted only when its segmentOffset is below cameraOffset. It is not
     * added if already visible, if computeScreenPos for that slot returns false, or if the slot
     * already holds ten actors. It must run after computeSegmentPositions, which empties the
     * lists.
     */
    final void insertRacer(Actor actor) {
        if (!actor.isTrackActive) {
            return;
        }
        int localClipY = -1;
        for (int i = 0; i < 10; i++) {
            if (actor.segmentIndex == worldIds[i]) {
                localClipY = i;
                break;
            }
        }
        if (localClipY >= 0 && (localClipY < 9 || (localClipY == 9 && actor.segmentOffset < OnlineServices.cameraOffset))) {
            if (!actor.visible && actor.computeScreenPos(localClipY)) {
                int count = laneCounts[localClipY];
                Actor[] arr = racersByLane[localClipY];
                if (count < arr.length) {
                    // keep the lane sorted by descending offset
                    int pos = 0;
                    // Stops at the first actor with a smaller offset, so an equal offset goes
                    // after the existing ones. For example, offsets 300, 200, 100 and a new 250
                    // give pos 1 and the list 300, 250, 200, 100.
                    while (pos < count && arr[pos].segmentOffset >= actor.segmentOffset) {
                        pos++;
                    }
                    // Shifts the tail one place right, starting from the end so nothing is
                    // overwritten.
                    while (count > pos) {
                        arr[count] = arr[count - 1];
                        count--;
                    }
                    arr[pos] = actor;
                    laneCounts[localClipY]++;
                }
            }
        }
    }

    /**
     * Walks ten segments from startIdx, filling slots 0 to 9 with the segment id, the camera-space
     * start point and step, and the projected screen edge; the end of the walk is then projected
     * into slot 10. worldX is the running heading, trackY the lateral position, offset the depth
     * and baseZ the height base. Each step advances by the rounded fixed-point product of the step
     * cosines, and the heading then gains the next segment's segmentOffsets value. It also clears
     * every slot's racer count.
     */
    public final void computeSegmentPositions(int startIdx, int worldX, int trackY, int offset, int baseZ) {
        int endX = 0;
        // Depth relative to cameraDepth, used only as the depthCurve input so the curve is
        // measured from the camera.
        int depthOffset = offset - OnlineServices.cameraDepth;
        int pitch = segmentZ[startIdx] - OnlineServices.cameraPitch;
        // Height of the player above its segment start: its offset times cos(pitch - quarterTurn),
        // rounded in tileSize fixed point.
        int playerLift = OnlineServices.player.segmentOffset * GLLib.cos(pitch - GLLib.quarterTurn) + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize;
        // When the player is not on cameraSegment, the camera segment's rise over 512 units (the
        // <<9) is added as well, and y starts at baseZ minus the total.
        int y = baseZ - (OnlineServices.player.segmentIndex != OnlineServices.cameraSegment
                ? playerLift + ((GLLib.cos(segmentZ[OnlineServices.cameraSegment] - OnlineServices.cameraPitch - GLLib.quarterTurn) << 9) + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize)
                : playerLift);
        int lane = 0;
        int stepZ = 0;
        int endY = 0;
        int endDepth = 0;
        for (; lane < 10; lane++) {
            laneCounts[lane] = 0;
            worldIds[lane] = startIdx;
            // A kind 1 segment takes a slot id and a zeroed racer count, but none of the slot's
            // position or screen arrays are written, and the walk moves on.
            if (segmentKinds[startIdx] == 1) {
                startIdx = OnlineServices.nextSegment(startIdx);
            } else {
                if (segmentKinds[startIdx] == 3) {
                    OnlineServices.markerSegment = startIdx;
                }
                int stepX;
                int stepY;
                if (segmentKinds[startIdx] == 2) {
                    // copy the projected values of the reference track
                    TrackRenderer ref = OnlineServices.tracks[OnlineServices.trackIndex];
                    worldX = ref.segmentCurves[lane];
                    stepX = ref.rotX[lane];
                    stepZ = ref.rotY[lane];
                    stepY = ref.rotZ[lane];
                    trackY = ref.posX[lane];
                    offset = ref.posY[lane];
                    depthOffset = offset - OnlineServices.cameraDepth;
                    // Recovers the reference track's running height by removing the depthCurve
                    // term that its posZ includes.
                    y = ref.posZ[lane] - OnlineServices.depthCurve(depthOffset);
                    posX[lane] = ref.posX[lane];
                    posY[lane] = ref.posY[lane];
                    posZ[lane] = ref.posZ[lane];
                    rotX[lane] = ref.rotX[lane];
                    rotY[lane] = ref.rotY[lane];
                    rotZ[lane] = ref.rotZ[lane];
                    segmentCurves[lane] = ref.segmentCurves[lane];
                } else {
                    segmentCurves[lane] = worldX;
                    // Unit steps in tileSize fixed point: the heading affects only the lateral
                    // step, while the pitch sets the depth and height steps.
                    stepX = -GLLib.cos(worldX - GLLib.quarterTurn);
                    stepZ = GLLib.cos(pitch);
                    stepY = GLLib.cos(pitch - GLLib.quarterTurn);
                    // The last slot's rise is scaled by cameraOffset/512, so a cameraOffset of 256
                    // halves it.
                    if (lane == 9) {
                        stepY = stepY * OnlineServices.cameraOffset / 512;
                    }
                    posX[lane] = trackY;
                    posY[lane] = offset;
                    posZ[lane] = OnlineServices.depthCurve(depthOffset) + y;
                    rotX[lane] = stepX;
                    rotY[lane] = stepZ;
                    rotZ[lane] = stepY;
                }
                // For slot 9 the start depth becomes 5120 for its projection; posY was already
                // stored with the real depth above.
                if (lane == 9) {
                    offset = 5120;
                    depthOffset = 5120;
                }
                // The road's left edge at the start and end of the step; startY and endY add the
                // depth curve to the running height.
                int startX = trackY - OnlineServices.roadHalfWidth;
                int startY = OnlineServices.depthCurve(depthOffset) + y;
                trackY += OnlineServices.fixedScale(stepX, FeatureFlags.tileSize);
                int depthStep = OnlineServices.fixedScale(stepZ, FeatureFlags.tileSize);
                endDepth = offset + depthStep;
                y += OnlineServices.fixedScale(stepY, FeatureFlags.tileSize);
                endX = trackY - OnlineServices.roadHalfWidth;
                endY = OnlineServices.depthCurve(depthOffset + depthStep) + y;
                screenWidths[lane] = 0;
                perspectiveScale[lane] = 0;
                // A slot whose far end is nearer than depth 200 keeps zero width and scale, which
                // drawSegment treats as not drawable.
                if (endDepth >= 200) {
                    // clip the near edge to the projection plane
                    if (offset < 200) {
                        // Moves the start point along the step to depth 200. For example, offset
                        // 100 and endDepth 500 move it a quarter of the way, (200-100)/(500-100).
                        startX += (endX - startX) * (200 - offset) / (endDepth - offset);
                        startY = (endY - startY) * (200 - offset) / (endDepth - offset) + startY;
                        offset = 200;
                    }
                    // Projection scale in tileSize fixed point: screen x is centerX plus world x
                    // times scale, and screen y is horizonY minus world height times scale, both
                    // rounded.
                    int scale = (OnlineServices.focalLength << FeatureFlags.tileSize) / offset;
                    int screenTop = OnlineServices.horizonY - (startY * scale + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize);
                    int screenLeft = OnlineServices.centerX + (startX * scale + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize);
                    int width = scale * (OnlineServices.roadHalfWidth << 1) + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize;
                    // Narrow roads are widened to 25 pixels about their centre: width 15 gives
                    // -10, so the left edge shifts left by 5 and the width becomes 25.
                    if (width < 25) {
                        width -= 25;
                        screenLeft += width >> 1;
                        width = 25;
                    } else if (width > 3600) {
                        width -= 3600;
                        screenLeft += width * OnlineServices.laneShiftFactor / (OnlineServices.roadHalfWidth << 1) + (width >> 1);
                        width = 3600;
                    }
                    screenX[lane] = screenLeft;
                    screenY[lane] = screenTop;
                    screenWidths[lane] = width;
                }
                if (endDepth >= 200) {
                    // Start depth of the step before any near-clip move. It is clamped to nearClip
                    // for spanScales and to 200 for perspectiveScale.
                    int nearDepth = endDepth - OnlineServices.fixedScale(stepZ, FeatureFlags.tileSize);
                    if (nearDepth < OnlineServices.nearClip) {
                        nearDepth = OnlineServices.nearClip;
                    }
                    spanScales[lane] = Math.abs((OnlineServices.focalLength << FeatureFlags.tileSize) / nearDepth);
                    if (nearDepth < 200) {
                        nearDepth = 200;
                    }
                    perspectiveScale[lane] = (OnlineServices.focalLength << FeatureFlags.tileSize) / nearDepth;
                }
                // Advances to the next segment: depth and depthOffset by the step, the heading by
                // the next segment's offset, and the pitch from its segmentZ.
                startIdx = OnlineServices.nextSegment(startIdx);
                depthOffset += depthStep;
                worldX = segmentOffsets[startIdx] + worldX;
                pitch = segmentZ[startIdx] - OnlineServices.cameraPitch;
                offset = endDepth;
            }
        }
        // Slot 10 (lane is 10 here) gets the projected end of the walk only when the last step
        // ended beyond depth 200 and moved forward in depth; otherwise its width and scale stay
        // zero. Only the lower width clamp applies here.
        screenWidths[lane] = 0;
        perspectiveScale[lane] = 0;
        if (endDepth >= 200 && stepZ > 0) {
            int scale = (OnlineServices.focalLength << FeatureFlags.tileSize) / endDepth;
            int screenTop = OnlineServices.horizonY - (endY * scale + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize);
            int center = OnlineServices.centerX;
            int screenLeft = (endX * scale + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize) + center;
            int width = (OnlineServices.roadHalfWidth << 1) * scale + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize;
            posX[lane] = trackY;
            posY[lane] = 5120;
            posZ[lane] = OnlineServices.depthCurve(5120) + y;
            if (width < 25) {
                width -= 25;
                screenLeft += width >> 1;
                width = 25;
            }
            screenX[lane] = screenLeft;
            screenY[lane] = screenTop;
            screenWidths[lane] = width;
            perspectiveScale[lane] = scale;
        }
    }

    /**
     * Paints the side areas and shoulders of slot 9 - iSegment, using that slot as the start edge
     * and the next slot as the end edge, so iSegment 0 to 9 covers slots 9 down to 0. The slot is
     * skipped when either edge has zero width or its heading reaches maxCurve. Painting happens
     * only when the start edge's y is at least 0 and the end edge's y is at most viewBottom.
     * Shoulders are drawn whatever isVisible is, while the side areas require isVisible.
     */
    final void drawSegment(int iSegment, boolean isVisible, boolean isAboveScreen) {
        int leftColor = 0;
        int rightColor = 0;
        int leftInnerX = 0;
        savedClipY = OnlineServices.viewBottom;
        int saveY = OnlineServices.viewBottom;
        int screenRightX = OnlineServices.screenWidth;
        int clipRight = screenRightX + 0;
        byte flags1 = 0;
        byte flags2 = 0;

        boolean hasTexture = texFlags != null;

        int seg = 9 - iSegment;
        if (screenWidths[seg] != 0 && screenWidths[seg + 1] != 0 && Math.abs(segmentCurves[seg]) < OnlineServices.maxCurve) {
            int world = worldIds[seg];
            if (hasTexture) {
                flags1 = texFlags[world];
                // Flags of the following segment, wrapping at segmentCount.
                flags2 = texFlags[(world + 1) % OnlineServices.segmentCount];
            }
            segmentBuffers[seg] = saveY;
            segmentStates[seg] = 0;
            segmentClips[seg] = screenRightX;
            int segLeftX = screenX[seg];
            int segTopY = screenY[seg];
            int segLeftW = screenWidths[seg];
            int segRightX = screenX[seg + 1];
            int segBottomY = screenY[seg + 1];
            int segRightW = screenWidths[seg + 1];
            // Bits 0 and 1 of segmentFlags each remove one lane from the left or right of the
            // road.
            int leftEdgeSm = segmentFlags[world] & 1;
            int rightEdgeSm = segmentFlags[world] >> 1 & 1;
            int farRoadW;
            int nearRoadW;
            if (leftEdgeSm <= 0 && rightEdgeSm <= 0) {
                leftEdges[seg] = -OnlineServices.roadHalfWidth;
                rightEdges[seg] = OnlineServices.roadHalfWidth;
                farRoadW = segRightW;
                nearRoadW = segLeftW;
            } else if (leftEdgeSm + rightEdgeSm >= OnlineServices.laneCount) {
                farRoadW = 0;
                segRightX += segRightW >> 1;
                nearRoadW = 0;
                segLeftX += segLeftW >> 1;
            } else {
                // Otherwise each screen width loses whole lanes. For example, width 80 with
                // laneCount 4 gives 20 per lane, so a left flag moves the left edge right by 20
                // and leaves a width of 60.
                int segStep1 = segLeftW / OnlineServices.laneCount;
                int segStep2 = segRightW / OnlineServices.laneCount;
                int nearShift = segStep1 * leftEdgeSm;
                int farShift = segStep2 * leftEdgeSm;
                leftEdges[seg] = leftEdgeSm * OnlineServices.laneWidth + -OnlineServices.roadHalfWidth;
                rightEdges[seg] = OnlineServices.roadHalfWidth - rightEdgeSm * OnlineServices.laneWidth;
                farRoadW = segRightW - (segStep2 * rightEdgeSm + farShift);
                segRightX += farShift;
                nearRoadW = segLeftW - (segStep1 * rightEdgeSm + nearShift);
                segLeftX += nearShift;
            }
            if (segTopY >= 0 && segBottomY <= OnlineServices.viewBottom) {
                int depth = posY[seg];
                int fogLevel;
                // Fog rises linearly from 0 at fogStart to 256 at depth 5120; for example,
                // fogStart 2048 and depth 3584 give 1536*256/3072 = 128.
                if (depth > OnlineServices.fogStart) {
                    fogLevel = (depth - OnlineServices.fogStart << 8) / (5120 - OnlineServices.fogStart);
                } else {
                    fogLevel = 0;
                }
                // An end edge above the screen is clamped to the top row.
                if (segBottomY < 0) {
                    segBottomY = 0;
                }
                if (segmentClips[seg] > 0) {
                    int edgeEnum;
                    // Even and odd segments use palette fields 0 and 1, giving alternating bands.
                    if ((world & 1) == 0) {
                        edgeEnum = 0;
                    } else {
                        edgeEnum = 1;
                    }
                    int rightBase = lookupFrameValue(2, world, edgeEnum);
                    int leftBase = lookupFrameValue(1, world, edgeEnum);
                    rightColor = OnlineServices.blendColor(OnlineServices.fogColor, rightBase, fogLevel);
                    leftColor = OnlineServices.blendColor(OnlineServices.fogColor, leftBase, fogLevel);
                    int rightShoulderBase = lookupFrameValue(2, world, 2);
                    int leftShoulderBase = lookupFrameValue(1, world, 2);
                    int rightShoulderFill = OnlineServices.blendColor(OnlineServices.fogColor, rightShoulderBase, fogLevel);
                    int leftShoulderFill = OnlineServices.blendColor(OnlineServices.fogColor, leftShoulderBase, fogLevel);
                    // Shoulder segments are those whose segmentColorFlags top bits are 01; the low
                    // four bits pick the shoulder tables.
                    if ((segmentColorFlags[world] & 0xc0) == 64) {
                        int colorIdx = segmentColorFlags[world] & 0xf;
                        int nextWorld = worldIds[seg + 1];
                        boolean fillRight;
                        boolean fillLeft;
                        // Full-height fills below the shoulder are drawn only where the shoulder
                        // ends. Both sides are filled when the next segment has no shoulder. Only
                        // the left is filled when the next shoulder lacks the left side this one
                        // has, and only the right when it lacks the right. Otherwise neither side
                        // is filled.
                        if ((segmentColorFlags[nextWorld] & 0xc0) != 64) {
                            fillRight = true;
                            fillLeft = true;
                        } else if ((OnlineServices.shoulderSides[segmentColorFlags[nextWorld] & 0xf] & 1) == 0
                                && (OnlineServices.shoulderSides[colorIdx] & 1) != 0) {
                            fillRight = false;
                            fillLeft = true;
                        } else if ((OnlineServices.shoulderSides[segmentColorFlags[nextWorld] & 0xf] & 2) == 0
                                && (OnlineServices.shoulderSides[colorIdx] & 2) != 0) {
                            fillRight = true;
                            fillLeft = false;
                        } else {
                            fillRight = false;
                            fillLeft = false;
                        }
                        // The shoulder colour alternates with segment parity and fades toward
                        // distanceColor, while the sides fade toward fogColor.
                        int shoulderColor = OnlineServices.shoulderColors[colorIdx][world & 1];
                        int shoulderClr = OnlineServices.blendColor(OnlineServices.distanceColor, shoulderColor, fogLevel);
                        int shoulderWidth = OnlineServices.shoulderWidths[colorIdx];
                        int nearScale = perspectiveScale[seg];
                        byte sides = OnlineServices.shoulderSides[colorIdx];
                        // Shoulder width at the end edge and at the start edge, each scaled by
                        // that slot's rounded fixed-point perspective scale.
                        int farShoulderW = perspectiveScale[seg + 1] * shoulderWidth + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize;
                        boolean hasLeft;
                        if ((sides & 1) != 0) {
                            // Outer corner of the left shoulder at the end edge.
                            leftInnerX = segRightX - farShoulderW;
                            hasLeft = true;
                        } else {
                            hasLeft = false;
                        }
                        boolean hasRight;
                        int rightInnerX;
                        if ((sides & 2) != 0) {
                            hasRight = true;
                            rightInnerX = segRightX + farRoadW + farShoulderW;
                        } else {
                            hasRight = false;
                            rightInnerX = 0;
                        }
                        int nearShoulderW = shoulderWidth * nearScale + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize;
                        int rightStart = 0;
                        if (hasLeft) {
                            // outerX is the left shoulder's outer corner at the start edge;
                            // nearEdge and farEdge are the road's left edges plus four pixels of
                            // overlap.
                            int outerX = segLeftX - nearShoulderW;
                            int nearEdge = segLeftX + 4;
                            int farEdge = segRightX + 4;
                            int cutY;
                            int cornerX;
                            int edgeY;
                            int innerX;
                            // The end-edge corner lies right of the start-edge corner. If the
                            // start corner is off-screen left, cutY is where the outer edge
                            // crosses x = 0, found by interpolating between the two rows. The
                            // corner variables are then reassigned for the fills below.
                            if (leftInnerX > outerX) {
                                if (outerX < 0) {
                                    cutY = (segTopY - segBottomY) * (0 - leftInnerX) / (outerX - leftInnerX) + segBottomY + 1;
                                    cornerX = 0;
                                } else {
                                    cornerX = outerX;
                                    cutY = segTopY;
                                }
                                cutY--;
                                edgeY = cutY;
                                outerX = leftInnerX;
                                innerX = cornerX;
                            } else {
                                // Otherwise the end-edge corner is clamped to x = 0, and the
                                // start-edge row bounds the fills.
                                if (leftInnerX < 0) {
                                    innerX = 0;
                                } else {
                                    innerX = leftInnerX;
                                }
                                cutY = segBottomY;
                                leftInnerX = innerX;
                                cornerX = outerX;
                                edgeY = segTopY;
                            }
                            int max = Math.max(nearEdge, farEdge);
                            // Nothing is filled when both of the road's left edges are at or left
                            // of the screen.
                            if (max > 0) {
                                if (outerX > 0) {
                                    if (fillLeft) {
                                        GLLib.setColor(leftShoulderFill);
                                        OnlineServices.fillRect(0, segBottomY, Math.max(cornerX, leftInnerX), OnlineServices.viewBottom - segBottomY);
                                    }
                                    if (cornerX > leftInnerX) {
                                        GLLib.setColor(shoulderClr);
                                        OnlineServices.fillTriangle(outerX, edgeY, leftInnerX, segBottomY, innerX, edgeY);
                                        OnlineServices.fillRect(innerX, edgeY, outerX - innerX, OnlineServices.viewBottom - edgeY);
                                    }
                                    GLLib.setColor(leftColor);
                                    OnlineServices.fillTriangle(outerX, edgeY, leftInnerX, segBottomY, cornerX, cutY);
                                    if (edgeY != segTopY) {
                                        OnlineServices.fillRect(innerX, edgeY, outerX - innerX, segTopY - edgeY);
                                    }
                                }
                                GLLib.setColor(leftColor);
                                if (max > outerX) {
                                    OnlineServices.fillRect(outerX, segBottomY, max - outerX, segTopY - segBottomY);
                                }
                            }
                            OnlineServices.shoulderDrawn = true;
                            // Recorded so that the right shoulder's band below starts no further
                            // left than the larger of the road's left edges.
                            rightStart = Math.max(segLeftX, segRightX);
                        }
                        if (hasRight) {
                            // Mirror of the left shoulder, clipping at clipRight instead of 0.
                            int outerX = segLeftX + nearRoadW + nearShoulderW;
                            int nearEdge = segLeftX + nearRoadW - 4;
                            int farEdge = segRightX + farRoadW - 4;
                            int cutY;
                            int outerLimitX;
                            int cornerX;
                            int edgeY;
                            if (rightInnerX < outerX) {
                                int clippedY;
                                if (outerX > clipRight) {
                                    clippedY = (segTopY - segBottomY) * (clipRight - rightInnerX) / (outerX - rightInnerX) + segBottomY + 1;
                                    outerLimitX = clipRight;
                                } else {
                                    outerLimitX = outerX;
                                    clippedY = segTopY;
                                }
                                cutY = clippedY - 1;
                                outerX = rightInnerX;
                                cornerX = outerLimitX;
                                edgeY = cutY;
                            } else {
                                if (rightInnerX > clipRight) {
                                    rightInnerX = clipRight;
                                }
                                cutY = segBottomY;
                                outerLimitX = rightInnerX;
                                edgeY = segTopY;
                                cornerX = outerX;
                            }
                            int min = Math.min(nearEdge, farEdge);
                            if (min < clipRight) {
                                if (outerX < clipRight) {
                                    if (fillRight) {
                                        GLLib.setColor(rightShoulderFill);
                                        OnlineServices.fillRect(Math.min(cornerX, rightInnerX), segBottomY, OnlineServices.screenWidth - Math.min(cornerX, rightInnerX), OnlineServices.viewBottom - segBottomY);
                                    }
                                    if (cornerX < rightInnerX) {
                                        GLLib.setColor(shoulderClr);
                                        OnlineServices.fillTriangle(outerX, edgeY, rightInnerX, segBottomY, outerLimitX, edgeY);
                                        OnlineServices.fillRect(outerX, edgeY, outerLimitX - outerX, OnlineServices.viewBottom - edgeY);
                                    }
                                    GLLib.setColor(rightColor);
                                    OnlineServices.fillTriangle(outerX, edgeY, rightInnerX, segBottomY, cornerX, cutY);
                                    if (edgeY != segTopY) {
                                        OnlineServices.fillRect(rightInnerX, edgeY, outerLimitX - outerX, segTopY - edgeY);
                                    }
                                }
                                GLLib.setColor(rightColor);
                                if (min < outerX) {
                                    if (min >= rightStart) {
                                        rightStart = min;
                                    }
                                    OnlineServices.fillRect(rightStart, segBottomY, outerX - rightStart, segTopY - segBottomY);
                                }
                            }
                            OnlineServices.shoulderDrawn = true;
                        }
                    }

                    // Side areas beyond the road; isAboveScreen replaces the road with a
                    // zero-width one at the screen centre and clips to the full width.
                    if (isVisible) {
                        if (isAboveScreen) {
                            drawSegmentBorders(world, OnlineServices.screenWidth / 2, OnlineServices.screenWidth / 2, 0, 0, segTopY, segBottomY, 0, OnlineServices.screenWidth, leftColor, rightColor, flags1, flags2);
                        } else {
                            drawSegmentBorders(world, segLeftX, segRightX, nearRoadW, farRoadW, segTopY, segBottomY, 0, clipRight, leftColor, rightColor, flags1, flags2);
                        }
                    }
                }
            }
            // A slot whose start edge is at or below viewBottom passes this call's side colours to
            // edgeColor1 and edgeColor2; those colours are 0 when the sides were not computed. If
            // the segment has no texFlags, a fixed constant is used instead.
            if (segTopY >= OnlineServices.viewBottom) {
                if (hasTexture && texFlags[world] != 0) {
                    edgeColor1 = leftColor;
                    edgeColor2 = rightColor;
                } else {
                    edgeColor1 = 16711935;
                    edgeColor2 = 16711935;
                }
            }
            // Slot 10's state and clip are reset on every call that passes the width and curve
            // checks.
            segmentStates[10] = 0;
            segmentClips[10] = screenRightX;
        }
    }

    /**
     * Returns field [4] of event row i, which must be non-null.
     */
    final int getEventTime(int i) {
        return events[i][4];
    }

    /**
     * Passes event field [5] through Actor.getLane.
     */
    final int getEventLabel(int eventIndex) {
        return Actor.getLane(events[eventIndex][5]);
    }

    /**
     * Advances every non-null timer by dt. A negative remaining count reloads it to the total with
     * output 0. Otherwise the output becomes interpolate(0, target, elapsed, total + 1) before
     * remaining is reduced, so it reports the time already passed. For example, total 100,
     * remaining 40 and target 50 give interpolate(0, 50, 60, 101).
     */
    public final void updateTimers(int dt) {
        for (int i = 0; i < timers.length; i++) {
            if (timers[i] != null) {
                int[] arr = timers[i];
                if (arr[0] < 0) {
                    arr[0] = arr[1];
                    arr[2] = 0;
                } else {
                    int remaining = arr[0];
                    int total = arr[1];
                    // The result is truncated to the short range before it is stored.
                    arr[2] = (short)OnlineServices.interpolate(0, arr[3], total - remaining, total + 1);
                    arr[0] -= dt;
                }
            }
        }
    }

    /**
     * Clips to the full screen width and the height stored for slot 9 - i, then calls runState(6)
     * on each racer in list order, from largest segmentOffset to smallest. The clip is left set on
     * return.
     */
    final void drawRacers(int i) {
        int seg = 9 - i;
        OnlineServices.setClipSize(GLLib.screenWidth, segmentBuffers[seg]);
        Actor[] entry = racersByLane[seg];
        short cnt = laneCounts[seg];

        for (int k = 0; k < cnt; k++) {
            entry[k].runState(6);
        }
    }

    /**
     * Draws the start line (on segment 0) and every object entry of slot 9 - iSegment, clipped to
     * the slot's stored height, then restores a full-screen clip. Kind 1 segments and slots whose
     * heading reaches maxCurve return early.
     */
    final void drawSegmentObjects(int iSegment) {
        int seg = 9 - iSegment;
        if (segmentKinds[worldIds[seg]] == 1) {
            GLLib.debugLog(new StringBuffer().append("cTrack_Draw.h:283:DrawWorld() - Skipping segment - _iSegment:").append(iSegment).append("   world:").append(worldIds[seg]).toString());
            return;
        }
        OnlineServices.setClipSize(GLLib.screenWidth, segmentBuffers[seg]);
        if (Math.abs(segmentCurves[seg]) >= OnlineServices.maxCurve) {
            return;
        }
        int world = worldIds[seg];
        int depth = posY[seg];
        int fogLevel;
        if (depth > OnlineServices.fogStart) {
            fogLevel = (depth - OnlineServices.fogStart << 8) / (5120 - OnlineServices.fogStart);
        } else {
            fogLevel = 0;
        }

        // start line across the road of the first segment
        if (world == 0 && depth > 200) {
            int depthClr = fogLevel > 0 ? OnlineServices.blendColor(OnlineServices.distanceColor, 16777215, fogLevel) : 16777215;
            int half = OnlineServices.laneCount >> 1;
            int leftSm = segmentFlags[seg] & 1;
            int rightSm = segmentFlags[seg] >> 1 & 1;
            // Lane width in world units. The line spans from the road's left edge to its right
            // edge, each pulled in by one lane when its flag is set, and sideOffset shifts both
            // ends.
            int step = (OnlineServices.roadHalfWidth << 1) / OnlineServices.laneCount;
            int leftX = (half - leftSm) * -step + posX[seg];
            int depthX0 = sideOffset + leftX;
            int depthX1 = (half - rightSm) * step + posX[seg] + sideOffset;
            int nearDepth = posY[seg];
            // A depth of zero becomes 1, so the division below cannot fail.
            int depthY = nearDepth == 0 ? 1 : nearDepth;
            int scale = (OnlineServices.focalLength << FeatureFlags.tileSize) / depthY;
            int depthX0s = OnlineServices.centerX + (depthX0 * scale + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize);
            int depthX1s = OnlineServices.centerX + (depthX1 * scale + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize);
            int depthY0 = OnlineServices.horizonY - (scale * posZ[seg] + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize);
            // The far edge of the line lies 200 depth units further on, scaled by the slot's depth
            // step rotY.
            int farDepth = (rotY[seg] * 200 + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize) + posY[seg];
            int depthYf = farDepth == 0 ? 1 : farDepth;
            int scaleF = (OnlineServices.focalLength << FeatureFlags.tileSize) / depthYf;
            int depthX0f = OnlineServices.centerX + (depthX0 * scaleF + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize);
            int depthX1f = OnlineServices.centerX + (depthX1 * scaleF + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize);
            int depthY0f = OnlineServices.horizonY - (scaleF * posZ[seg] + (1 << FeatureFlags.tileSize - 1) >> FeatureFlags.tileSize);
            GLLib.setColor(depthClr);
            // Two triangles form a quad between the near pair of points and the far pair.
            OnlineServices.fillTriangle(depthX0s, depthY0, depthX0f, depthY0f, depthX1f, depthY0f);
            OnlineServices.fillTriangle(depthX0s, depthY0, depthX1f, depthY0f, depthX1s, depthY0);
        }

        for (int k = 0; k < OnlineServices.objectsPerSegment; k++) {
            // A segment's entries are stored contiguously: objectsPerSegment entries starting at
            // world*objectsPerSegment.
            int objIdx = OnlineServices.objectsPerSegment * world + k;
            int enc = objectCmds[objIdx];
            int type = enc >> 28 & 0xf;
            short objX = objectX[objIdx];
            short objZ = objectY[objIdx];
            // Entries that are zero or have bit 16 set are skipped. Type 3 entries draw the object
            // id in their low 16 bits, with sideOffset subtracted when any side flag is set and
            // added otherwise.
            if (enc != 0 && (enc >> 16 & 1) != 1) {
                if (type == 3) {
                    int flag = enc >> 17 & 3;
                    drawObject(0xffff & enc, seg, objX + (flag != 0 ? -sideOffset : sideOffset), objZ, flag, objIdx);
                } else if (OnlineServices.extraObjectsEnabled && (enc >> 28 & 0xf) == 12 && worldIds[seg] >= 0 && worldIds[seg] <= 0) {
                    int flag = enc >> 17 & 3;
                    drawObject(0xffff & enc, seg, objX + (flag != 0 ? -sideOffset : sideOffset), objZ, flag, objIdx);
                } else if (type == 1) {
                    // Type 1 entries draw an event: the low 12 bits index events, [1] gives the
                    // object id, [5] and [6] the offsets, and a nonzero [8] selects side flag 1.
                    // Events with a nonzero [7] are not drawn, and draw exceptions are ignored.
                    int[] evt = events[enc & 0xfff];
                    int evtX = evt[5];
                    int evtZ = evt[6];
                    int evtFlag = evt[7];
                    int evtType = evt[1];
                    int evtSide = (evt[8] == 0) ? 0 : 1;
                    if (evtFlag == 0) {
                        try {
                            drawObject(evtType, seg, evtX + sideOffset, evtZ, evtSide, objIdx);
                        } catch (Exception e) {}
                    }
                }
            }
        }

        OnlineServices.setClipSize(GLLib.screenWidth, GLLib.screenHeight);
    }

    /**
     * Runs the command list of object trackObjectID, placed in slot seg at offsets posX0 (lateral)
     * and posY0 (height). Points lie at 0 to 512 fractions between the slot's start values (index
     * seg) and end values (seg + 1), plus local offsets. The offsets are negated and anchored to
     * the left road edge when side bit value 1 is set; otherwise they anchor to the right edge.
     * Commands 0, 5 and 9 set the colour, packed texture and pending animation used by later
     * commands. Commands 2, 14, 1, 3 and 8 draw a triangle, friend texture rectangle, filled
     * rectangle, line and sprite.
     */
    final void drawObject(int trackObjectID, int seg, int posX0, int posY0, int sideFlag, int objIdx) {
        int clipZ = -1;
        int clr = 0;
        // Called before the command tables for trackObjectID are read.
        OnlineServices.loadTrackObject(trackObjectID);
        boolean faceLeft = (sideFlag & 1) != 0;
        boolean faceRight = (sideFlag & 2) != 0;
        int x0r = posX[seg];
        int y0r = posY[seg];
        int z0r = posZ[seg];
        int x1r = posX[seg + 1];
        int y1r = posY[seg + 1];
        int z1r = posZ[seg + 1];

        int commands = OnlineServices.objectCommandCounts[trackObjectID];
        short v1 = 0;
        short v0 = 0;
        short w0 = 0;
        short w1 = 0;
        int animSlot = 0;
        short animFrame = -1;
        short animDelay = -1;
        short animMode = -1;
        short animExtra = 0;
        boolean texParamsPush = false;
        boolean standardPass = true;

        for (int c = 0; c < commands; c++) {
            short[] cmd = OnlineServices.objectCommands[trackObjectID][c];
            short op = cmd[0];
            if (op == 0) {
                // Colour from three components, with cmd[1] as the high byte, cmd[2] the middle
                // and cmd[3] the low; for example, 255, 128, 0 gives 0xFF8000.
                clr = cmd[3] + (cmd[2] << 8) + (cmd[1] << 16);
            } else if (op == 5) {
                // v0 and v1 form the packed texture value; w0 and w1 form the value that textured
                // triangles compare it against.
                v0 = cmd[2];
                v1 = cmd[1];
                w0 = cmd[3];
                w1 = cmd[4];
                // register the pending texture animation for this object slot
                if (texParamsPush && (seg == 9 || OnlineServices.animateAllSegments)) {
                    short frameIdx = (short)objIdx;
                    short slot = (short)animSlot;
                    short objectID = (short)trackObjectID;
                    // A row is claimed only when it does not already match this slot and object
                    // and is free ([3] == -1). The pending flag clears either way.
                    if (findTextureAnim(frameIdx, slot, objectID) == null) {
                        short[] anim = textureAnims[frameIdx];
                        if (anim[3] == -1) {
                            anim[3] = slot;
                            anim[6] = animDelay;
                            anim[1] = v1;
                            anim[2] = animFrame;
                            anim[7] = animMode;
                            anim[0] = frameIdx;
                            anim[12] = objectID;
                            anim[13] = animExtra;
                        }
                    }
                    texParamsPush = false;
                }
            } else if (op == 10 || op == 11) {
            } else if (op == 9) {
                // Command 9 stores the parameters that the next command 5 registers, and marks
                // that the next painted sprite moves animSlot on.
                texParamsPush = true;
                standardPass = false;
                animFrame = cmd[1];
                animDelay = cmd[2];
                animMode = cmd[3];
                animExtra = cmd[4];
            } else if (op == 7) {
            } else if (op == 2) {
                // cmd[11] is the level-of-detail type and cmd[1] holds the triangle flags.
                if (!shouldSkipLod(cmd[11], seg)) {
                    short s = cmd[3];
                    short t = cmd[6];
                    short u = cmd[9];
                    // Each vertex depth interpolates between the slot's start and end depths by
                    // its 0 to 512 fraction; start 1000, end 1400 and fraction 256 give 500 + 700
                    // = 1200.
                    int y0_rel = 512 - s;
                    int y1_rel = 512 - t;
                    int y2_rel = 512 - u;
                    int y0 = (y0r * y0_rel >> 9) + (y1r * s >> 9);
                    int y1 = (y1r * t >> 9) + (y0r * y1_rel >> 9);
                    int y2 = (y1r * u >> 9) + (y0r * y2_rel >> 9);
                    int yMax = Math.max(y0, Math.max(y1, y2));
                    // The triangle is dropped only when all three vertices are nearer than
                    // nearClip.
                    if (yMax >= OnlineServices.nearClip) {
                        int edge = faceLeft ? leftEdges[seg] : rightEdges[seg];
                        int xC0 = cmd[2] + posX0;
                        int xC1 = cmd[5] + posX0;
                        int xC2 = cmd[8] + posX0;
                        int zC0 = cmd[4] + posY0;
                        int zC1 = cmd[7] + posY0;
                        int zC2 = cmd[10] + posY0;
                        int x0;
                        int x1;
                        int x2;
                        if (faceLeft) {
                            x0 = -xC0 + ((x1r * s >> 9) + (x0r * y0_rel >> 9)) + edge;
                            x1 = edge + (-xC1 + ((x1r * t >> 9) + (x0r * y1_rel >> 9)));
                            x2 = edge + (-xC2 + ((x1r * u >> 9) + (x0r * y2_rel >> 9)));
                        } else {
                            x0 = xC0 + ((x1r * s >> 9) + (x0r * y0_rel >> 9)) + edge;
                            x1 = edge + (xC1 + ((x1r * t >> 9) + (x0r * y1_rel >> 9)));
                            x2 = edge + ((x1r * u >> 9) + (x0r * y2_rel >> 9) + xC2);
                        }
                        int z0 = (z1r * s >> 9) + (z0r * y0_rel >> 9) + zC0;
                        int z1 = (t * z1r >> 9) + (y1_rel * z0r >> 9) + zC1;
                        int z2 = (u * z1r >> 9) + (z0r * y2_rel >> 9) + zC2;
                        // When the low two bits of cmd[1] are zero, a flat triangle is drawn in
                        // the current colour, fogged by its farthest vertex.
                        if ((cmd[1] & 3) == 0) {
                            OnlineServices.drawTriangle3D(x0, y0, z0, x1, y1, z1, x2, y2, z2, edge, clipZ,
                                    OnlineServices.applyFog(Math.max(y0, Math.max(y1, y2)), clr, OnlineServices.fogColor), cmd[1], sideFlag);
                        } else {
                            // Bit 0 sets clipZ from the interpolated height plus the third
                            // vertex's z offset; otherwise edge is shifted by an interpolated x
                            // plus the third vertex's x offset. clipZ keeps its value for later
                            // triangles of the same object.
                            if ((cmd[1] & 1) != 0) {
                                clipZ = (z1r * s >> 9) + (z0r * y0_rel >> 9) + zC2;
                            } else {
                                edge += (s * x1r >> 9) + (y0_rel * x0r >> 9) + xC2;
                            }
                            // Packed texture layout: low 16 bits texture id, bits 16 to 23
                            // palette, top 8 bits frame.
                            int packed = v0 << 16 | v1;
                            int texId = packed & 0xffff;
                            int texFrame = packed >>> 24;
                            byte palette = (byte)(packed >> 16);
                            // When the texture and frame match w0/w1, an active animation row for
                            // this slot and object supplies the frame from [9] instead. It counts
                            // as active with the same texture, remaining [4] above zero and state
                            // [8] not 2.
                            if (texId == (w0 & 0xffff) && texFrame == (w0 | w1 << 16) >>> 24) {
                                short[] tp = findTextureAnim((short)objIdx, (short)animSlot, (short)trackObjectID);
                                int frameClr = (tp != null && tp[1] == texId && tp != null && tp[4] > 0
                                        && tp[8] != 2 ? (int)tp[9] : texFrame) << 24 | (palette << 16 | texId);
                                try {
                                    OnlineServices.drawTriangle3D(x0, y0, z0, x1, y1, z1, x2, y2, z2, edge, clipZ, frameClr, cmd[1], sideFlag);
                                } catch (Exception e) {
                                    new StringBuffer().append("Error when draw texture:  ").append(frameClr).toString();
                                }
                            } else {
                                OnlineServices.drawTriangle3D(x0, y0, z0, x1, y1, z1, x2, y2, z2, edge, clipZ, packed, cmd[1], sideFlag);
                            }
                        }
                    }
                }
            } else if (op == 14) {
                GLLib.debugLog("cTrack_drawF3D.h:575:DRAWING CUSTOM TEXTURE RECT!!");
                // Friend texture rectangle: two projected points bound a box, and the texture of
                // this segment's friendIds entry is stretched over it.
                if (OnlineServices.shapesEnabled && !shouldSkipLod(cmd[8], seg)) {
                    GLLib.debugLog("cTrack_drawF3D.h:583:PASSED LOD TEST");
                    short h0 = cmd[3];
                    short h1 = cmd[6];
                    int rel0 = 512 - h0;
                    int rel1 = 512 - h1;
                    int y0 = (y1r * h0 >> 9) + (y0r * rel0 >> 9);
                    if (y0 >= OnlineServices.nearClip) {
                        GLLib.debugLog("cTrack_drawF3D.h:597:PASSED y1 TEST");
                        int y1 = (y1r * h1 >> 9) + (y0r * rel1 >> 9);
                        int edge = faceLeft ? leftEdges[seg] : rightEdges[seg];
                        int xC0 = cmd[2] + posX0;
                        int xC1 = cmd[5] + posX0;
                        int zC0 = cmd[4] + posY0;
                        int zC1 = cmd[7] + posY0;
                        GLLib.debugLog(new StringBuffer().append("cTrack_drawF3D.h:611:f3dCmdx1:").append(xC0).append("  f3dCmdx2:").append(xC1).append("  f3dCmdz1:").append(zC0).append("  f3dCmdz2:").append(zC1).append("  cmdOffsetX:").append(posX0).append("  cmdOffsetY:").append(posY0).toString());
                        int x0;
                        int x1;
                        if (faceLeft) {
                            x0 = -xC0 + ((x1r * h0 >> 9) + (x0r * rel0 >> 9)) + edge;
                            x1 = edge + (-xC1 + ((x1r * h1 >> 9) + (x0r * rel1 >> 9)));
                        } else {
                            x0 = xC0 + ((x1r * h0 >> 9) + (x0r * rel0 >> 9)) + edge;
                            x1 = edge + (xC1 + ((x1r * h1 >> 9) + (x0r * rel1 >> 9)));
                        }
                        int z0 = zC0 + ((h0 * z1r >> 9) + (rel0 * z0r >> 9));
                        int z1 = zC1 + ((z1r * h1 >> 9) + (z0r * rel1 >> 9));
                        // Direct perspective division rather than the fixed-point scale used in
                        // computeSegmentPositions.
                        int sx0 = OnlineServices.centerX + x0 * OnlineServices.focalLength / y0;
                        int sx1 = OnlineServices.centerX + x1 * OnlineServices.focalLength / y1;
                        int sz0 = OnlineServices.horizonY - OnlineServices.focalLength * z0 / y0;
                        int sz1 = OnlineServices.horizonY - OnlineServices.focalLength * z1 / y1;
                        GLLib.debugLog(new StringBuffer().append("cTrack_drawF3D.h:634:x1:").append(sx0).append("  x2:").append(sx1).append("  z1:").append(sz0).append("  z2:").append(sz1).toString());
                        // Skipped when both points project to the same pixel.
                        if (sx0 != sx1 || sz0 != sz1) {
                            int x0m;
                            // Sorted so that x0m and z0m are the minima and sx0 and sz0 the
                            // maxima.
                            if (sx0 > sx1) {
                                x0m = sx1;
                            } else {
                                x0m = sx0;
                                sx0 = sx1;
                            }
                            int z0m;
                            if (sz0 > sz1) {
                                z0m = sz1;
                            } else {
                                z0m = sz0;
                                sz0 = sz1;
                            }
                            if (OnlineServices.countShapes) {
                                OnlineServices.shapeCount++;
                            }
                            GLLib.debugLog(new StringBuffer().append("cTrack_drawF3D.h:663:DRAWING CUSTOM TEXTURE RECT!! - x1:").append(sx0).append("  z1:").append(z0m).append("  w:").append(sx0 - x0m).append("  h:").append(sz0 - z0m).toString());
                            short effRecordID = friendIds[objIdx / OnlineServices.objectsPerSegment];
                            GLLib.debugLog(new StringBuffer().append("cTrack_drawF3D.h:671:DRAWING CUSTOM TEXTURE RECT!! - iFriendRecordID:").append(effRecordID).toString());
                            // Draw scale in percent: a 48-pixel-wide box over a 32-pixel texture
                            // gives 150. It is reset to 100 after drawing.
                            GLLib.setDrawScale((sx0 - x0m) * 100 / OnlineServices.friendTextures[effRecordID].width,
                                    (sz0 - z0m) * 100 / OnlineServices.friendTextures[effRecordID].height, false);
                            GlTexture tex = OnlineServices.friendTextures[effRecordID];
                            GLLib.drawRegion(tex, 0, 0, tex.width, tex.height, 0, x0m, z0m, 20);
                            GLLib.setDrawScale(100.0F, 100.0F, false);
                        }
                    }
                }
            } else if (op == 1) {
                // Filled rectangle over the projected box, in the current colour fogged by the
                // first point's depth.
                if (OnlineServices.shapesEnabled && !shouldSkipLod(cmd[8], seg)) {
                    short h0 = cmd[3];
                    short h1 = cmd[6];
                    int rel0 = 512 - h0;
                    int rel1 = 512 - h1;
                    int y0 = (y1r * h0 >> 9) + (y0r * rel0 >> 9);
                    if (y0 >= OnlineServices.nearClip) {
                        int y1 = (y1r * h1 >> 9) + (y0r * rel1 >> 9);
                        int edge = faceLeft ? leftEdges[seg] : rightEdges[seg];
                        int xC0 = cmd[2] + posX0;
                        int xC1 = cmd[5] + posX0;
                        int zC0 = cmd[4] + posY0;
                        int zC1 = cmd[7] + posY0;
                        int x0;
                        int x1;
                        if (faceLeft) {
                            x0 = -xC0 + ((x1r * h0 >> 9) + (x0r * rel0 >> 9)) + edge;
                            x1 = edge + (-xC1 + ((x1r * h1 >> 9) + (x0r * rel1 >> 9)));
                        } else {
                            x0 = xC0 + ((x1r * h0 >> 9) + (x0r * rel0 >> 9)) + edge;
                            x1 = edge + (xC1 + ((x1r * h1 >> 9) + (x0r * rel1 >> 9)));
                        }
                        int z0 = zC0 + ((h0 * z1r >> 9) + (rel0 * z0r >> 9));
                        int z1 = zC1 + ((z1r * h1 >> 9) + (z0r * rel1 >> 9));
                        int sx0 = OnlineServices.centerX + x0 * OnlineServices.focalLength / y0;
                        int sx1 = OnlineServices.centerX + x1 * OnlineServices.focalLength / y1;
                        int sz0 = OnlineServices.horizonY - OnlineServices.focalLength * z0 / y0;
                        int sz1 = OnlineServices.horizonY - OnlineServices.focalLength * z1 / y1;
                        if (sx0 != sx1 || sz0 != sz1) {
                            // Swapped so that sx1 and sz1 hold the minima.
                            if (sx0 <= sx1) {
                                int swap = sx1;
                                sx1 = sx0;
                                sx0 = swap;
                            }
                            if (sz0 <= sz1) {
                                int swap = sz1;
                                sz1 = sz0;
                                sz0 = swap;
                            }
                            int srcClr = OnlineServices.applyFog(y0, clr, OnlineServices.fogColor);
                            if (OnlineServices.countShapes) {
                                OnlineServices.shapeCount++;
                            }
                            GLLib.setColor(srcClr);
                            OnlineServices.fillRect(sx1, sz1, sx0 - sx1, sz0 - sz1);
                        }
                    }
                }
            } else if (op == 3) {
                // Line: kept when either end is at or beyond nearClip, and the nearer end is then
                // moved onto the near plane.
                if (OnlineServices.shapesEnabled && !shouldSkipLod(cmd[8], seg)) {
                    short h0 = cmd[3];
                    short h1 = cmd[6];
                    int rel0 = 512 - h0;
                    int rel1 = 512 - h1;
                    int y0 = (y1r * h0 >> 9) + (y0r * rel0 >> 9);
                    int y1 = (y1r * h1 >> 9) + (y0r * rel1 >> 9);
                    if (y0 >= OnlineServices.nearClip || y1 >= OnlineServices.nearClip) {
                        int edge = faceLeft ? leftEdges[seg] : rightEdges[seg];
                        int xC0 = cmd[2] + posX0;
                        int xC1 = cmd[5] + posX0;
                        int zC0 = cmd[4] + posY0;
                        int zC1 = cmd[7] + posY0;
                        int z0 = (z1r * h0 >> 9) + (z0r * rel0 >> 9) + zC0;
                        int z1 = (z1r * h1 >> 9) + (z0r * rel1 >> 9) + zC1;
                        int x0;
                        int x1;
                        if (faceLeft) {
                            x0 = (h0 * x1r >> 9) + (rel0 * x0r >> 9) + -xC0 + edge;
                            x1 = edge + ((h1 * x1r >> 9) + (rel1 * x0r >> 9) + -xC1);
                        } else {
                            x0 = (h0 * x1r >> 9) + (rel0 * x0r >> 9) + xC0 + edge;
                            x1 = edge + ((h1 * x1r >> 9) + (x0r * rel1 >> 9) + xC1);
                        }
                        // clip the line against the near plane
                        if (y0 < OnlineServices.nearClip) {
                            // For example, y0 50, y1 250 and nearClip 100 give the fraction
                            // (250-100)/(250-50) = 3/4, so x0 becomes x1 minus three quarters of
                            // the x span.
                            x0 = x1 - (x1 - x0) * (y1 - OnlineServices.nearClip) / (y1 - y0);
                            z0 = z1 - (z1 - z0) * (y1 - OnlineServices.nearClip) / (y1 - y0);
                            y0 = OnlineServices.nearClip;
                        } else if (y1 < OnlineServices.nearClip) {
                            x1 = x0 - (x0 - x1) * (y0 - OnlineServices.nearClip) / (y0 - y1);
                            z1 = z0 - (z0 - z1) * (y0 - OnlineServices.nearClip) / (y0 - y1);
                            y1 = OnlineServices.nearClip;
                        }
                        int center0 = OnlineServices.centerX;
                        int sx0 = x0 * OnlineServices.focalLength / y0 + center0;
                        int center1 = OnlineServices.centerX;
                        int sx1 = x1 * OnlineServices.focalLength / y1 + center1;
                        int sz0 = OnlineServices.horizonY - z0 * OnlineServices.focalLength / y0;
                        int sz1 = OnlineServices.horizonY - z1 * OnlineServices.focalLength / y1;
                        if (sx0 != sx1 || sz0 != sz1) {
                            int srcClr = OnlineServices.applyFog(y0, clr, OnlineServices.fogColor);
                            if (OnlineServices.countShapes) {
                                OnlineServices.shapeCount++;
                            }
                            GLLib.setColor(srcClr);
                            GLLib.drawLine((float)sx0, (float)sz0, (float)sx1, (float)sz1);
                        }
                    }
                }
            } else if (op == 8) {
                // Bit 0 of cmd[9] makes the sprite's heights absolute, ignoring posY0.
                boolean hasColor = (cmd[9] & 1) != 0;
                if (OnlineServices.spritesEnabled && !shouldSkipLod(cmd[8], seg)) {
                    short h0 = cmd[3];
                    short h1 = cmd[6];
                    int rel0 = 512 - h0;
                    int rel1 = 512 - h1;
                    int y0 = (y1r * h0 >> 9) + (y0r * rel0 >> 9);
                    if (y0 >= OnlineServices.nearClip) {
                        int y1 = (y1r * h1 >> 9) + (y0r * rel1 >> 9);
                        // A y1 of zero would divide by zero below.
                        if (y1 != 0) {
                            int edge = faceLeft ? leftEdges[seg] : rightEdges[seg];
                            int xC0 = cmd[2] + posX0;
                            int xC1 = cmd[5] + posX0;
                            int zC0 = cmd[4] + (hasColor ? 0 : posY0);
                            int zC1 = cmd[7] + (hasColor ? 0 : posY0);
                            int xFar;
                            int xNear;
                            if (faceLeft) {
                                xFar = -xC1 + ((x1r * h1 >> 9) + (x0r * rel1 >> 9)) + edge;
                                xNear = edge + (-xC0 + ((x1r * h0 >> 9) + (x0r * rel0 >> 9)));
                            } else {
                                xFar = (x1r * h1 >> 9) + (x0r * rel1 >> 9) + xC1 + edge;
                                xNear = edge + ((x1r * h0 >> 9) + (x0r * rel0 >> 9) + xC0);
                            }
                            int z0 = zC0 + ((z1r * h0 >> 9) + (z0r * rel0 >> 9));
                            int z1 = zC1 + ((z1r * h1 >> 9) + (z0r * rel1 >> 9));
                            int sx0 = OnlineServices.centerX + xNear * OnlineServices.focalLength / y0;
                            int sx1 = OnlineServices.centerX + xFar * OnlineServices.focalLength / y1;
                            int sz0 = OnlineServices.horizonY - OnlineServices.focalLength * z0 / y0;
                            int sz1 = OnlineServices.horizonY - z1 * OnlineServices.focalLength / y1;
                            if (sx0 != sx1 || sz0 != sz1) {
                                int x1M;
                                // Sorted so that sx1 and sz1 are the minima and x1M and z1M the
                                // maxima.
                                if (sx0 > sx1) {
                                    x1M = sx0;
                                } else {
                                    x1M = sx1;
                                    sx1 = sx0;
                                }
                                int z1M;
                                if (sz0 > sz1) {
                                    z1M = sz0;
                                } else {
                                    z1M = sz1;
                                    sz1 = sz0;
                                }
                                int packed = v0 << 16 | v1;
                                int texId = packed & 0xffff;
                                int frameID = packed >>> 24;
                                byte palette = (byte)(packed >> 16);
                                int flipFlag;
                                // Side bit value 2 flips the sprite horizontally and negates the
                                // animation's x offset.
                                if (faceRight) {
                                    flipFlag = 1;
                                } else {
                                    flipFlag = 0;
                                }
                                int offX = 0;
                                short offY = 0;
                                // An active animation row replaces the frame and supplies
                                // per-frame offsets.
                                short[] tp = findTextureAnim((short)objIdx, (short)animSlot, (short)trackObjectID);
                                if (tp != null && tp[1] == texId && tp != null && tp[4] > 0 && tp[8] != 2) {
                                    frameID = tp[9];
                                    offX = tp[10];
                                    offY = tp[11];
                                    if (faceRight) {
                                        offX = -offX;
                                    }
                                }
                                // Sprite size comes from its first frame rectangle, and a second
                                // rectangle, when present, gives a drawing offset relative to the
                                // first. Without rectangles the whole frame size is used, reduced
                                // to 90% for texture 2.
                                int rectCount = OnlineServices.sprites[texId].getFrameRectCount(frameID);
                                int rectH;
                                int rectOffY;
                                int rectW;
                                int rectOffX;
                                if (rectCount > 0) {
                                    OnlineServices.sprites[texId].getFrameRect(frameID, 0, OnlineServices.rectBuffer);
                                    int rectX = OnlineServices.rectBuffer[0];
                                    int rectY = OnlineServices.rectBuffer[1];
                                    rectW = OnlineServices.rectBuffer[2];
                                    rectH = OnlineServices.rectBuffer[3];
                                    if (rectCount == 2) {
                                        OnlineServices.sprites[texId].getFrameRect(frameID, 1, OnlineServices.rectBuffer);
                                        rectOffX = OnlineServices.rectBuffer[0] - rectX;
                                        rectOffY = OnlineServices.rectBuffer[1] - rectY;
                                    } else {
                                        rectOffY = 0;
                                        rectOffX = 0;
                                    }
                                } else {
                                    rectW = OnlineServices.sprites[texId].getFrameWidth(frameID);
                                    rectH = OnlineServices.sprites[texId].getFrameHeight(frameID);
                                    if (texId == 2) {
                                        rectW = rectW * 9 / 10;
                                        rectH = rectH * 9 / 10;
                                        rectOffY = 0;
                                        rectOffX = 0;
                                    } else {
                                        rectOffY = 0;
                                        rectOffX = 0;
                                    }
                                }
                                // Zero sizes become 1 so the percentage divisions below cannot
                                // fail.
                                if (rectW == 0) {
                                    rectW = 1;
                                }
                                if (rectH == 0) {
                                    rectH = 1;
                                }
                                // Scale in percent from sprite size to projected box: a 30-pixel
                                // box over a 20-pixel sprite gives 150. The offsets are scaled by
                                // the same factor.
                                int postWidth = (x1M - sx1) * 100 / rectW;
                                int postHeight = (z1M - sz1) * 100 / rectH;
                                int drawOffX = (offX + rectOffX) * postWidth / 100;
                                int drawOffY = (offY + rectOffY) * postHeight / 100;
                                if (OnlineServices.countSprites) {
                                    OnlineServices.spriteCount++;
                                }
                                OnlineServices.sprites[texId].setPalette(palette * 10 * 3 + OnlineServices.paletteSet * 10 + OnlineServices.depthPaletteIndex(y0));
                                try {
                                    OnlineServices.sprites[texId].setPalette(palette);
                                    // Draw mode 13 scales the sprite by postWidth and postHeight
                                    // percent; after painting it is reset to 100 and disabled.
                                    if (postWidth != 100 || postHeight != 100) {
                                        GLLib.enableDrawMode(13);
                                        GLLib.drawModeParams[13][1] = 100;
                                        GLLib.drawModeParams[13][3] = postWidth;
                                        GLLib.drawModeParams[13][4] = postHeight;
                                    }
                                    // A flipped sprite is shifted right by its scaled width.
                                    if (faceRight) {
                                        drawOffX = rectW * postWidth / 100 + drawOffX;
                                    }
                                    // Fog tint through draw mode 19, using alpha from
                                    // depthFogAlpha and fogColor's RGB, enabled only for this
                                    // paint.
                                    int fogIntensity = OnlineServices.depthFogAlpha(y0) & 0xff;
                                    if (OnlineServices.spriteFogEnabled && fogIntensity > 0) {
                                        int fogColor = fogIntensity << 24 | OnlineServices.fogColor & 0xffffff;
                                        GLLib.enableDrawMode(19);
                                        GLLib.drawModeParams[19][0] = fogColor;
                                        GLLib.drawModeParams[19][1] = 1;
                                    }
                                    // Texture 2 is painted two pixels higher.
                                    if (texId == 2) {
                                        OnlineServices.sprites[texId].paintFrame(GLLib.graphics, frameID, drawOffX + sx1, sz1 + drawOffY - 2, flipFlag);
                                    } else {
                                        OnlineServices.sprites[texId].paintFrame(GLLib.graphics, frameID, drawOffX + sx1, sz1 + drawOffY, flipFlag);
                                    }
                                    if (OnlineServices.spriteFogEnabled && fogIntensity > 0) {
                                        GLLib.drawModeParams[19][1] = 0;
                                        GLLib.disableDrawMode(19);
                                    }
                                    if (postWidth != 100 || postHeight != 100) {
                                        GLLib.drawModeParams[13][3] = 100;
                                        GLLib.drawModeParams[13][4] = 100;
                                        GLLib.disableDrawMode(13);
                                    }
                                } catch (Exception e) {}
                                // After a sprite that follows command 9, animSlot moves on so the
                                // next registration uses the next slot. This happens only for
                                // sprites that reach this point.
                                if (!standardPass) {
                                    standardPass = true;
                                    animSlot++;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops every reference and reallocates fresh tables through initArrays, which also zeroes
     * eventCount and frameCount; sideOffset returns to 0. The object can be used again, but
     * textureAnims rows hold zeros until initTextureAnimTable runs.
     */
    public final void release() {
        int i;
        if (textureAnims != null) {
            for (i = 0; i < textureAnims.length; i++) {
                textureAnims[i] = null;
            }
            textureAnims = (short[][])null;
        }
        if (timers != null) {
            for (i = 0; i < timers.length; i++) {
                timers[i] = null;
            }
            timers = (int[][])null;
        }
        worldIds = null;
        posX = null;
        posY = null;
        posZ = null;
        rotX = null;
        segmentCurves = null;
        rotY = null;
        rotZ = null;
        perspectiveScale = null;
        segmentBuffers = null;
        segmentStates = null;
        segmentClips = null;
        laneCounts = null;
        segmentVisible = null;
        objectX = null;
        objectY = null;
        if (racersByLane != null) {
            for (i = 0; i < racersByLane.length; i++) {
                racersByLane[i] = null;
            }
            racersByLane = (Actor[][])null;
        }
        spareShorts = null;
        screenX = null;
        screenY = null;
        screenWidths = null;
        spanScales = null;
        leftEdges = null;
        rightEdges = null;
        segmentKinds = null;
        friendIds = null;
        segmentOffsets = null;
        segmentZ = null;
        segmentFlags = null;
        texIdsA = null;
        texIdsB = null;
        objectCmds = null;
        segmentColorFlags = null;
        texFlags = null;
        sideOffset = 0;
        initArrays();
    }

    /**
     * Advances every claimed animation row of the ten slots' segments by one frame's ticks. A row
     * is stopped when its [0] is below cameraSegment, the player's loopCount is positive and
     * animateAllSegments is off. When a countdown runs out, mode 1 restarts; mode 3 alternates a
     * random pause (state 2) with a restart; mode 2 stops and sets state 1. While a countdown
     * runs, [9] to [11] follow the frame chosen by elapsed time.
     */
    public final void updateTextureAnims() {
        int active = 1;
        for (int i = 0; i < 10; i++) {
            for (int f3dCmdIdx = 0; f3dCmdIdx < OnlineServices.objectsPerSegment; f3dCmdIdx++) {
                int iConstantIdx = worldIds[i] * OnlineServices.objectsPerSegment + f3dCmdIdx;
                // Rows whose [3] is negative are free and skipped; nothing advances while
                // textureAnimsEnabled is off.
                if (OnlineServices.textureAnimsEnabled && textureAnims[iConstantIdx][3] >= 0 && textureAnims[iConstantIdx][3] >= 0) {
                    short[] anim = textureAnims[iConstantIdx];
                    if (anim[0] < OnlineServices.cameraSegment & OnlineServices.player.loopCount > 0 & !OnlineServices.animateAllSegments) {
                        stopTextureAnimation(iConstantIdx);
                    } else {
                        if (anim[4] >= 0) {
                            // Counts down by the frame time converted to ticks; a row already
                            // below zero is not reduced further.
                            anim[4] -= OnlineServices.toTicks(OnlineServices.frameTime);
                        }
                        if (anim[4] < 0) {
                            if (anim[7] == 1) {
                                resetTextureAnim(iConstantIdx);
                            } else if (anim[7] == 3) {
                                if (anim[8] == 0) {
                                    anim[8] = 2;
                                    // Pauses for a random number of ticks up to the period [5].
                                    // drawObject ignores the row's frame while its state is 2.
                                    anim[4] = (short)GLLib.randomRange(0, anim[5]);
                                } else if (anim[8] == 2 || anim[8] == -1) {
                                    anim[8] = 0;
                                    resetTextureAnim(iConstantIdx);
                                }
                            } else if (anim[7] == 2) {
                                if (anim[8] == 0) {
                                    stopTextureAnimation(iConstantIdx);
                                    anim[8] = 1;
                                } else if (anim[8] == -1) {
                                }
                            }
                        } else {
                            short iTextureID = anim[1];
                            short iFrameNum = anim[2];
                            short initof = anim[4];
                            short dur = anim[5];
                            // Frame index proportional to elapsed time: a five-frame animation
                            // with period 40 and 10 ticks left gives interpolate(0, 4, 30, 40).
                            int currentFrameNo = OnlineServices.interpolate(0, OnlineServices.sprites[iTextureID].getAnimFrameCount(iFrameNum) - 1, dur - initof, dur);
                            anim[9] = (short)OnlineServices.sprites[iTextureID].getAnimFrame(iFrameNum, currentFrameNo);
                            anim[10] = (short)OnlineServices.sprites[iTextureID].getAnimFrameOffsetX(iFrameNum, currentFrameNo);
                            anim[11] = (short)OnlineServices.sprites[iTextureID].getAnimFrameOffsetY(iFrameNum, currentFrameNo);
                        }
                    }
                }
            }
        }
        // animateAllSegments turns on within the last ten segments of the track, and off past
        // segment 10 once loopCount is positive.
        if (OnlineServices.player.segmentIndex > OnlineServices.segmentCount - 10) {
            OnlineServices.animateAllSegments = true;
        } else if (((OnlineServices.player.segmentIndex > 10 ? 1 : 0) & (OnlineServices.player.loopCount <= 0 ? 0 : active)) != 0) {
            OnlineServices.animateAllSegments = false;
        }
    }

    /**
     * Marks every row free by setting all 14 fields to -1. drawObject claims only rows whose [3]
     * is -1, so this must run after allocation or release before any animation can register.
     */
    public final void initTextureAnimTable() {
        GLLib.debugLog("cTrack_Update.h:246:InitF3DTextureAnimArray()");
        for (int i = 0; i < textureAnims.length; i++) {
            for (int j = 0; j < textureAnims[i].length; j++) {
                textureAnims[i][j] = -1;
            }
        }
    }

    /**
     * Returns true when any event before the first null row has type 5, 6, 7 or 11.
     */
    final boolean hasBlockingEvent() {
        int i = 0;
        while (i < events.length && events[i] != null) {
            switch (events[i][0]) {
                case 5:
                case 6:
                case 7:
                case 11:
                    return true;
                default:
            }
            i++;
        }
        return false;
    }

    /**
     * Overwrites the type, label and frames of an existing event row, which must be non-null.
     */
    final void setEvent(int index, int _type, int _label, int _frames) {
        events[index][0] = _type;
        events[index][1] = _label;
        events[index][2] = _frames;
    }
}
