/*
 * Projects up to ten consecutive track segments into per-slot screen arrays, then draws each
 * slot's road, side bands, slopes and packed per-segment draw commands. It also keeps a 100-entry
 * ring of nine-int track commands and one animation row per command slot. layoutSegments must run
 * first each frame, because it fills screenLeft, screenTop, screenHeights, posX/posZ/posY and
 * segmentIds, which every draw method reads. The draw methods take a back-to-front index and read
 * slot 9 minus it. Arrays of 22 are indexed by view slot, arrays of 200 by world segment, and f3d
 * arrays by segment times slotsPerSegment plus slot.
 */
package com.solsatra.android.ANMP.GloftJDHM.S480x800;

public final class TrackRenderer
{
    /**
     * Scratch values shared by all instances; the type-8 sprite branch of drawF3DCommand
     * overwrites them before each use and derives the sub-percent remainders from them.
     */
    private static float xPercent = 0.0F;
    private static float yPercent = 0.0F;

    /**
     * Per world segment: kind 1 is passed over by layoutSegments and drawWorld, kind 2 copies its
     * layout from another renderer, and kind 3 records the segment in GameCore.highlightSegment.
     */
    short[] segmentKinds;
    short[] spriteIds;
    int[] segmentOffsets;
    boolean[] segmentHasF3D;
    /**
     * Per world segment angle value; layoutSegments subtracts GameCore.trackOrigin and uses the
     * result as the pitch fed to GLLib.cos.
     */
    int[] segmentPositions;
    /**
     * Per world segment: drawSegment reads bit 0 as a closed left slice and bit 1 as a closed
     * right slice, narrowing the open road width by one slice each.
     */
    byte[] segmentFlags;
    int[] segmentExtras;
    /**
     * Ring of 100 rows of nine ints, filled by addCommand. Index 0 holds a state code, 1 a frame,
     * 2 an id, 4 a parameter, 5 and 6 offsets, 7 a draw state (only 0 is drawn), and 8 a flip
     * flag. Rows stay null until first written.
     */
    public int[][] commands;
    /**
     * World segment id of each view slot; slot 0 is the segment passed to layoutSegments and slot
     * 9 is the farthest.
     */
    public int[] segmentIds;
    /**
     * posX, posZ and posY hold each slot's camera-relative start point, with Z as depth;
     * drawF3DCommand interpolates between slot n and n+1 from them.
     */
    public int[] posX;
    public int[] posZ;
    public int[] posY;
    /**
     * angles, sizes and heights hold each slot's step along X, depth and height, as cosines that
     * GameCore.scaleValue converts to world units.
     */
    public int[] angles;
    public int[] sizes;
    public int[] heights;
    /**
     * Fixed-point projection scale at the start of each slot (projScale shifted by gridPaddingA
     * over depth); zero when the slot is not projected.
     */
    private int[] scaleRatios;
    /**
     * Top screen row each slot may draw into; drawWorld and flushSegment pass it to
     * GameCore.setRenderTarget as the target height.
     */
    private int[] drawTops;
    /**
     * Used as each slot's left clip x; clipBottoms holds the matching clip width. Slot 10 is reset
     * to the full view after every draw.
     */
    private int[] clipTops;
    private int[] clipBottoms;
    /**
     * Number of actors currently in each slot's objectLists row; layoutSegments zeroes it each
     * frame and addObject increments it.
     */
    private short[] objectCounts;
    /**
     * Screen row below which drawing is finished for the current slot; each draw resets it to the
     * horizon row.
     */
    private int lastClip;
    private int[] segmentWidths;
    private int[] leftEdges;
    private int[] rightEdges;
    /**
     * screenLeft, screenTop and screenHeights hold the projected left x, row and on-screen road
     * width of each slot's start edge. A width of 0 marks a slot that was not projected, and every
     * draw method returns early on it.
     */
    int[] screenLeft;
    short[] segmentAux;
    int[] screenTop;
    int[] screenHeights;
    /**
     * One row of 14 shorts per command slot: 0 slot index, 1 sprite, 2 animation id, 3 animation
     * index (-1 when free), 4 timer, 5 duration, 6 nominal duration, 7 mode, 8 phase, 9 to 11
     * current frame values from the sprite, 12 frame, 13 extra.
     */
    short[][] textureAnims;
    /**
     * Per segment row numbers into GameCore.tableData; lookupTable uses textureIdsA for side 2 and
     * textureIdsB for any other side.
     */
    int[] textureIdsA;
    int[] textureIdsB;
    /**
     * Packed per-slot commands: the low 16 bits are a frame (or, for type 1, a ring index in the
     * low 12 bits), bit 16 routes the command to drawTrackSegment, bits 17 and 18 are draw flags,
     * and bits 28 to 31 are the type.
     */
    public int[] f3dCommands;
    short[] f3dOffsetX;
    short[] f3dOffsetY;
    /**
     * Per segment: a top two bits value of 0x40 marks a side-slope segment in drawSegment, and the
     * low four bits select its slice type in the GameCore slice tables.
     */
    byte[] lodFlags;
    /**
     * Yaw of each slot; drawSegment and drawWorld skip a slot whose absolute yaw reaches
     * GameCore.maxCullAngle.
     */
    private int[] segmentAngles;
    /**
     * Lateral offset added to X positions in drawWorld, with its sign flipped for mirrored
     * commands.
     */
    int cameraOffset;
    /**
     * Per segment bytes: drawSegment passes them to drawSegmentBand as slope flags and uses a
     * nonzero value to pick the fog-blended highlight colours.
     */
    byte[] paletteIds;
    /**
     * Colours for the horizon triangles in drawSegmentBand, set by drawSegment once a slot's near
     * edge reaches the horizon.
     */
    private int highlightColorA;
    private int highlightColorB;
    int cmdIndex;
    /**
     * Next ring row that addCommand writes; it wraps from 99 back to 0.
     */
    int cmdSegment;
    /**
     * Up to 10 actors per view slot, kept by addObject in decreasing segmentOffset order for
     * flushSegment.
     */
    private Actor[][] objectLists;
    /**
     * Per segment timer arrays: 0 remaining time, 1 reload value, 2 computed output, 3 upper limit
     * for the output; tickTimers walks them.
     */
    int[][] timers = null;

    /**
     * All arrays are sized in initArrays, so GameCore.slotsPerSegment must already be set when a
     * renderer is constructed.
     */
    public TrackRenderer()
    {
        initArrays();
    }

    /**
     * Reads entry idx of a 14-int row in GameCore.tableData, picking the row from textureIdsA for
     * side 2 and from textureIdsB otherwise; for example a row number of 3 and idx 13 read
     * tableData[55]. Callers use idx 0 or 1 for the alternating road colours, 2 for the edge
     * colour and 13 for a vertical offset.
     */
    private int lookupTable(int side, int seg, int idx)
    {
        int iTableIdx = 0;
        if(side == 2)
            iTableIdx = textureIdsA[seg];
        else
            iTableIdx = textureIdsB[seg];
        return GameCore.tableData[iTableIdx * 14 + idx];
    }

    /**
     * Fills the area left of the road from clipX0 and right of it up to clipX1 between rows clipYR
     * and clipYL. Each flag byte gives bit 0x40 (left band shape), bit 0x80 (right band shape),
     * and a six-bit slope doubled into an angle for GLLib.tan. The left band is drawn first, then
     * the right band, whose rows carry both sides' table offsets.
     */
    private void drawSegmentBand(int seg, int spreadL, int spreadR, int barL, int barR, int clipYL, int clipYR, int clipX0, int clipX1, int colorL, int colorR, int flagsL, int flagsR)
    {
        int iNoLeftBoundary = (flagsL & 0x40) != 0 ? 1 : 0;
        int iSteepLeft = (flagsL & 0x80) != 0 ? 1 : 0;
        int iRightMirror = (flagsR & 0x40) != 0 ? 1 : 0;
        int iSteepRight = (flagsR & 0x80) != 0 ? 1 : 0;
        // Example: flags 0x45 set the 0x40 bit and give a slope angle of 5 shifted left by one,
        // which is 10.
        int iSlopeL = (flagsL & 0x3f) << 1;
        int iSlopeR = (flagsR & 0x3f) << 1;
        // Right limit of the left band: the farther of the two road left edges plus a 4-pixel
        // overlap, capped at clipX1.
        int iRejectHigh = Math.min(Math.max(spreadL, spreadR) + 4, clipX1);
        int iExtentL = lookupTable(1, seg, 13);
        // The left side's table offset shifts both rows before the left band; the right side's
        // offset is added on top of these already shifted rows later.
        clipYL += iExtentL;
        clipYR += iExtentL;
        if(clipX0 < iRejectHigh) {
            GLLib.setColor(colorL);
            if(iNoLeftBoundary == 0 && iRightMirror == 0) {
                // Neither shape bit is set, so the band is a plain rectangle between the two rows.
                GameCore.fillRect(clipX0, clipYR + 1, iRejectHigh - clipX0, clipYL - clipYR);
            } else if(iSlopeL != 0 && spreadL > clipX0) {
                // Rise of the slope over its run from clipX0 to the road edge plus 4, in fixed
                // point: tan times run, plus half a unit for rounding, shifted right by
                // gridPaddingA. With a shift of 10, a tan of 512 and a run of 100 give (51200 +
                // 512) >> 10 = 50 rows above clipYL.
                int iLeftExtent = clipYL - (GLLib.tan(iSlopeL) * (spreadL - clipX0 + 4) + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA);
                // The highlight triangle is drawn only when the slope crosses the horizon row, so
                // it never appears on slopes lying wholly above or below it.
                if(clipYL >= GameCore.horizonY && iLeftExtent < GameCore.horizonY) {
                    GLLib.setColor(highlightColorA);
                    GameCore.fillTriangle(clipX0, iLeftExtent, clipX0, clipYL, spreadL, clipYL);
                }
                GLLib.setColor(colorL);
                GameCore.fillTriangle(clipX0, iLeftExtent, spreadL, clipYL, spreadR, clipYR);
                if(iSlopeR != 0) {
                    int iRightExtent = clipYR - (GLLib.tan(iSlopeR) * (spreadR - clipX0 + 4) + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA);
                    // The second slope triangle is added only where the far edge's slope rises
                    // above the near edge's.
                    if(iRightExtent < iLeftExtent)
                        GameCore.fillTriangle(clipX0, iLeftExtent, spreadR, clipYR, clipX0, iRightExtent);
                }
                else
                if(clipYR < iLeftExtent)
                    GameCore.fillTriangle(clipX0, clipYR, clipX0, iLeftExtent, spreadR, clipYR);
            } else {
                // No usable slope for the left edge: a rectangle, plus a single slope triangle
                // when the far edge has one.
                GameCore.fillRect(clipX0, clipYR, iRejectHigh - clipX0, clipYL - clipYR);
                if(iSlopeR != 0)
                    GameCore.fillTriangle(clipX0, clipYR - (GLLib.tan(iSlopeR) * (spreadR - clipX0 + 4) + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA), clipX0, clipYR, spreadR, clipYR);
            }
        }
        // Road right edges at the two rows; the right band starts 4 pixels inside the nearer of
        // them, but not left of clipX0.
        int iCentreL = spreadL + barL;
        int iCentreR = spreadR + barR;
        int iRejectLow = Math.max(Math.min(iCentreL, iCentreR) - 4, clipX0);
        iExtentL = lookupTable(2, seg, 13);
        clipYL += iExtentL;
        clipYR += iExtentL;
        if(clipX1 > iRejectLow) {
            GLLib.setColor(colorR);
            // The right band uses the 0x80 bits to choose its shape but reuses the same two slope
            // angles as the left band.
            if(iSteepLeft == 0 && iSteepRight == 0) {
                GameCore.fillRect(iRejectLow, clipYR + 1, clipX1 - iRejectLow, clipYL - clipYR);
            } else if(iSlopeL != 0 && iCentreL < clipX1) {
                // Same rounded fixed-point rise as the left band, measured from the road right
                // edge out to clipX1.
                int iLeftExtent = clipYL - (GLLib.tan(iSlopeL) * (clipX1 - iCentreL + 4) + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA);
                GLLib.setColor(colorR);
                if(clipYL >= GameCore.horizonY && iLeftExtent < GameCore.horizonY) {
                    GLLib.setColor(highlightColorB);
                    GameCore.fillTriangle(iCentreL, clipYL, clipX1, clipYL, clipX1, iLeftExtent);
                }
                GameCore.fillTriangle(iCentreL, clipYL, clipX1, iLeftExtent, iCentreR, clipYR);
                if(iSlopeR != 0) {
                    if(clipX1 > iCentreR) {
                        int iRightExtent = clipYR - (GLLib.tan(iSlopeR) * (clipX1 - iCentreR + 4) + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA);
                        if(iRightExtent < iLeftExtent)
                            GameCore.fillTriangle(iCentreR, clipYR, clipX1, iLeftExtent, clipX1, iRightExtent);
                    }
                } else if(clipYR < iLeftExtent)
                    GameCore.fillTriangle(iCentreR, clipYR, clipX1, iLeftExtent, clipX1, clipYR);
            } else {
                GameCore.fillRect(iRejectLow, clipYR, clipX1 - iRejectLow, clipYL - clipYR);
                if(iSlopeR != 0 && clipX1 > iCentreR)
                    GameCore.fillTriangle(clipX1, clipYR - (GLLib.tan(iSlopeR) * (clipX1 - iCentreR + 4) + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA), iCentreR, clipYR, clipX1, clipYR);
            }
        }
    }

    /**
     * Returns the live row of textureAnims (not a copy) when its animation index and frame match,
     * otherwise null; callers read the animated frame from it.
     */
    private short[] findTextureAnim(short segIdx, short iSlot, short seg)
    {
        if(textureAnims[segIdx][3] == iSlot && textureAnims[segIdx][12] == seg)
            return textureAnims[segIdx];
        else
            return null;
    }

    /**
     * Returns true only when GameCore.lodEnabled is set and the slot is too far or too near for
     * the command's level-of-detail type. Slots 11 to 21 fold onto 0 to 10. Type 2 keeps slots 0
     * and 1, type 3 keeps 0 to 6, type 4 keeps 0 to 8, and type 5 keeps 7 and up. Any other type
     * is never skipped. Example: slot 13 folds to 2, so type 2 skips it.
     */
    private static boolean skipByLod(int cmdLodType, int seg)
    {
        boolean skip = false;
        if(GameCore.lodEnabled) {
            if(seg > 10)
                seg -= 11;
            if(cmdLodType == 2 && seg >= 2 ||
               cmdLodType == 3 && seg >= 7 ||
               cmdLodType == 4 && seg >= 9 ||
               cmdLodType == 5 && seg < 7)
                skip = true;
        }
        return skip;
    }

    /**
     * Restarts a row from its nominal duration in entry 6: with 50, GLLib.random is asked for a
     * value between 40 and 50. The timer and duration get the same value, phase 8 returns to 0,
     * and entry 9 is reset to the sprite's first-frame value so drawing falls back to the start
     * frame.
     */
    private void restartTextureAnim(int segIdx)
    {
        short sDuration = textureAnims[segIdx][6];
        // random duration between 80% and 100% of the nominal one
        short sRandomDuration = (short)GLLib.random((sDuration << 3) / 10, sDuration);
        textureAnims[segIdx][4] = sRandomDuration;
        textureAnims[segIdx][5] = sRandomDuration;
        short sSprite = textureAnims[segIdx][1];
        short sFrame = textureAnims[segIdx][2];
        textureAnims[segIdx][9] = (short)GameCore.sprites[sSprite].getSpriteX(sFrame, 0);
        textureAnims[segIdx][8] = 0;
    }

    /**
     * Marks a row free: entry 3 at -1 lets drawF3DCommand claim it again, and entry 4 at -1 stops
     * updateTextureAnims from counting it down.
     */
    private void stopTextureAnim(int segIdx)
    {
        GLLib.debugLog((new StringBuffer("cTrack_Update.h:198:StopTextureAnimation() - seg:")).append(segIdx).toString());
        textureAnims[segIdx][4] = -1;
        textureAnims[segIdx][0] = -1;
        textureAnims[segIdx][3] = -1;
        textureAnims[segIdx][1] = -1;
    }

    private int getCommandParam4(int trackIdx)
    {
        return commands[trackIdx][4];
    }

    private int getCommandIndex(int trackIdx)
    {
        // Maps the command's entry 5 through Actor.getLane to pick a column of
        // GameCore.commandParams in updateCommands.
        return Actor.getLane(commands[trackIdx][5]);
    }

    /**
     * Interprets the short command arrays of GameCore frame iFrame between slot iSlice and
     * iSlice+1. Opcode 0 sets a colour, 5 a texture, and 9 starts an animated texture. Opcodes 7,
     * 10 and 11 are passed over. Opcode 2 draws a triangle, 14 a scaled frame image, 1 a
     * rectangle, 3 a line and 8 a scaled sprite. Every vertex blends the two slot ends with a
     * weight out of 512. For example, a weight of 128 between depths 1000 and 2000 gives 750 + 500
     * = 1250.
     */
    private void drawF3DCommand(int iFrame, int iSlice, int iOffsetX, int iOffsetY, int iFlags, int iSlot)
    {
        int iClipZ = -1;
        int iCurColor = 0;
        GameCore.prepareFrame(iFrame);
        // Bit 0 mirrors the command: it uses leftEdges and negates the X offsets. Bit 1 flips op-8
        // sprites and shifts them by their scaled width.
        boolean bNoLayer = (iFlags & 1) != 0;
        boolean bEightBit = (iFlags & 2) != 0;
        int iBarX0 = posX[iSlice];
        int iBarZ0 = posZ[iSlice];
        int iBarY0 = posY[iSlice];
        int iBarX1 = posX[iSlice + 1];
        int iBarZ1 = posZ[iSlice + 1];
        int iBarY1 = posY[iSlice + 1];
        int iNumCommands = GameCore.frameCounts[iFrame];
        short sTexLow = 0;
        short sTexHigh = 0;
        short sRefLow = 0;
        short sRefHigh = 0;
        int iAnimIndex = 0;
        short sAnimId = -1;
        short sAnimDuration = -1;
        short sAnimMode = -1;
        short sAnimExtra = 0;
        // Set by opcode 9 and cleared once the following opcode 5 has recorded its animation, so
        // only the first texture after each opcode 9 is registered.
        boolean bBlendRender = false;
        // Goes false at opcode 9 and back to true after the next op-8 sprite is drawn, which is
        // when iAnimIndex advances. Successive animated sprites in one frame therefore get indices
        // 0, 1, 2 and so on.
        boolean bTransparent = true;
        for(int i = 0; i < iNumCommands; i++) {
            short[] aiCmd = GameCore.frameCommands[iFrame][i];
            if(aiCmd[0] == 0) {
                // Packs three byte components into 0xRRGGBB: entries 0x12, 0x34 and 0x56 give
                // 0x123456.
                iCurColor = aiCmd[3] + (aiCmd[2] << 8) + (aiCmd[1] << 16);
            } else if(aiCmd[0] == 5) {
                sTexHigh = aiCmd[2];
                sTexLow = aiCmd[1];
                sRefLow = aiCmd[3];
                sRefHigh = aiCmd[4];
                // Animations are registered only while drawing the farthest slot or while
                // GameCore.nearFinish is set.
                if(bBlendRender && (iSlice == 9 || GameCore.nearFinish)) {
                    short sAnimSlot = (short)iSlot;
                    short sAnimIndex = (short)iAnimIndex;
                    short sFrame = (short)iFrame;
                    if(findTextureAnim(sAnimSlot, sAnimIndex, sFrame) == null) {
                        short[] aiAnim = textureAnims[sAnimSlot];
                        // Only a free row (index -1) is filled; a row already holding another
                        // animation is left unchanged, and that texture then draws without
                        // animation.
                        if(aiAnim[3] == -1) {
                            aiAnim[3] = sAnimIndex;
                            aiAnim[6] = sAnimDuration;
                            aiAnim[1] = sTexLow;
                            aiAnim[2] = sAnimId;
                            aiAnim[7] = sAnimMode;
                            aiAnim[0] = sAnimSlot;
                            aiAnim[12] = sFrame;
                            aiAnim[13] = sAnimExtra;
                        }
                    }
                    bBlendRender = false;
                }
            } else if(aiCmd[0] != 10 && aiCmd[0] != 11) {
                if(aiCmd[0] == 9) {
                    bBlendRender = true;
                    bTransparent = false;
                    sAnimId = aiCmd[1];
                    sAnimDuration = aiCmd[2];
                    sAnimMode = aiCmd[3];
                    sAnimExtra = aiCmd[4];
                } else if(aiCmd[0] != 7) {
                    if(aiCmd[0] == 2) {
                        // Opcode 2 holds three vertices, each with a blend weight (entries 3, 6,
                        // 9), an X offset (2, 5, 8) and a height offset (4, 7, 10). Entry 11 is
                        // its level-of-detail type.
                        if(!skipByLod(aiCmd[11], iSlice)) {
                            short sCamX = aiCmd[3];
                            short sCamY = aiCmd[6];
                            short sCamZ = aiCmd[9];
                            int iOppCamX = 512 - sCamX;
                            int iOppCamY = 512 - sCamY;
                            int iOppCamZ = 512 - sCamZ;
                            int iNearZ = (iBarZ0 * iOppCamX >> 9) + (iBarZ1 * sCamX >> 9);
                            int iMidZ = (iBarZ1 * sCamY >> 9) + (iBarZ0 * iOppCamY >> 9);
                            int iFarZ = (iBarZ1 * sCamZ >> 9) + (iBarZ0 * iOppCamZ >> 9);
                            int iClosestZ;
                            // The triangle is dropped only when its deepest vertex is still nearer
                            // than GameCore.minDepth.
                            if(iNearZ > iMidZ)
                                iClosestZ = iNearZ;
                            else
                                iClosestZ = iMidZ;
                            if(iClosestZ <= iFarZ)
                                iClosestZ = iFarZ;
                            if(iClosestZ >= GameCore.minDepth) {
                                int iEdgeX;
                                // Mirrored commands anchor at the slot's left edge and subtract
                                // their X offsets; others anchor at the right edge and add them.
                                if(bNoLayer)
                                    iEdgeX = leftEdges[iSlice];
                                else
                                    iEdgeX = rightEdges[iSlice];
                                int iEdgeA = aiCmd[2] + iOffsetX;
                                int iEdgeB = aiCmd[5] + iOffsetX;
                                int iEdgeC = aiCmd[8] + iOffsetX;
                                int iHeightA = aiCmd[4] + iOffsetY;
                                int iHeightB = aiCmd[7] + iOffsetY;
                                int iHeightC = aiCmd[10] + iOffsetY;
                                int x0;
                                int x1;
                                int x2;
                                if(bNoLayer) {
                                    x0 = -iEdgeA + ((iBarX1 * sCamX >> 9) + (iBarX0 * iOppCamX >> 9)) + iEdgeX;
                                    x1 = iEdgeX + (-iEdgeB + ((iBarX1 * sCamY >> 9) + (iBarX0 * iOppCamY >> 9)));
                                    x2 = iEdgeX + (-iEdgeC + ((iBarX1 * sCamZ >> 9) + (iBarX0 * iOppCamZ >> 9)));
                                } else {
                                    x0 = iEdgeA + ((iBarX1 * sCamX >> 9) + (iBarX0 * iOppCamX >> 9)) + iEdgeX;
                                    x1 = iEdgeX + (iEdgeB + ((iBarX1 * sCamY >> 9) + (iBarX0 * iOppCamY >> 9)));
                                    x2 = iEdgeX + ((iBarX1 * sCamZ >> 9) + (iBarX0 * iOppCamZ >> 9) + iEdgeC);
                                }
                                int y0 = (iBarY1 * sCamX >> 9) + (iBarY0 * iOppCamX >> 9) + iHeightA;
                                int y1 = (sCamY * iBarY1 >> 9) + (iOppCamY * iBarY0 >> 9) + iHeightB;
                                int y2 = (sCamZ * iBarY1 >> 9) + (iBarY0 * iOppCamZ >> 9) + iHeightC;
                                // With the low two bits of entry 1 clear, the triangle is flat
                                // coloured and fogged by its deepest vertex; otherwise it is
                                // textured.
                                if((aiCmd[1] & 3) == 0) {
                                    GameCore.drawTexturedQuad(x0, iNearZ, y0, x1, iMidZ, y1, x2, iFarZ, y2, iEdgeX, iClipZ,
                                            GameCore.resolveColor(Math.max(iNearZ, Math.max(iMidZ, iFarZ)), iCurColor, GameCore.fogColor), aiCmd[1], iFlags);
                                } else {
                                    // Bit 0 sets iClipZ to an interpolated height; without it,
                                    // iEdgeX is shifted by the interpolated X of the third vertex.
                                    // iClipZ keeps its value for later triangles in the same
                                    // frame.
                                    if((aiCmd[1] & 1) != 0)
                                        iClipZ = (iBarY1 * sCamX >> 9) + (iBarY0 * iOppCamX >> 9) + iHeightC;
                                    else
                                        iEdgeX += (sCamX * iBarX1 >> 9) + (iOppCamX * iBarX0 >> 9) + iEdgeC;
                                    // Texture packing: low 16 bits sprite, bits 16 to 23 palette,
                                    // top 8 bits frame. Example: high 0x0203 and low 7 give
                                    // 0x02030007, that is sprite 7, palette 3 and frame 2.
                                    int iTexture = sTexHigh << 16 | sTexLow;
                                    int iSprite = iTexture & 0xffff;
                                    int iAnimFrame = iTexture >>> 24;
                                    byte bPalette = (byte)(iTexture >> 16);
                                    // Only a texture equal to the reference sprite and frame can
                                    // take an animated frame; any other texture is drawn as given.
                                    if(iSprite == (sRefLow & 0xffff) && iAnimFrame == (sRefLow | sRefHigh << 16) >>> 24) {
                                        short[] aiAnimOut = findTextureAnim((short)iSlot, (short)iAnimIndex, (short)iFrame);
                                        // The animated frame from entry 9 replaces the static one
                                        // only while the row's sprite matches, its timer is
                                        // positive and its phase is not 2 (the random pause of
                                        // mode 3).
                                        int iAnimTexture = (aiAnimOut != null && aiAnimOut[1] == iSprite && aiAnimOut != null && aiAnimOut[4] > 0
                                                && aiAnimOut[8] != 2 ? (int)aiAnimOut[9] : iAnimFrame) << 24 | (bPalette << 16 | iSprite);
                                        // A failure drawing an animated texture is swallowed so
                                        // the remaining commands of the frame still draw.
                                        try {
                                            GameCore.drawTexturedQuad(x0, iNearZ, y0, x1, iMidZ, y1, x2, iFarZ, y2, iEdgeX, iClipZ, iAnimTexture, aiCmd[1], iFlags);
                                        }
                                        catch(Exception exception) {
                                            (new StringBuffer("Error when draw texture:  ")).append(iAnimTexture).toString();
                                        }
                                    } else {
                                        GameCore.drawTexturedQuad(x0, iNearZ, y0, x1, iMidZ, y1, x2, iFarZ, y2, iEdgeX, iClipZ, iTexture, aiCmd[1], iFlags);
                                    }
                                }
                            }
                        }
                    } else if(aiCmd[0] == 14) {
                        GLLib.debugLog("cTrack_drawF3D.h:575:DRAWING CUSTOM TEXTURE RECT!!");
                        // Opcode 14 needs GameCore.f3dEnabled. It projects two blended points and
                        // stretches the whole image of GameCore.frames, chosen by spriteIds of the
                        // segment that owns the slot, over their bounding box.
                        if(GameCore.f3dEnabled && !skipByLod(aiCmd[8], iSlice)) {
                            GLLib.debugLog("cTrack_drawF3D.h:583:PASSED LOD TEST");
                            short sCamX = aiCmd[3];
                            short sCamY = aiCmd[6];
                            int iOppCamX = 512 - sCamX;
                            int iOppCamY = 512 - sCamY;
                            int y0 = (iBarZ1 * sCamX >> 9) + (iBarZ0 * iOppCamX >> 9);
                            // Only the first point's depth is tested; the second divides without a
                            // check, so its depth is assumed nonzero.
                            if(y0 >= GameCore.minDepth) {
                                GLLib.debugLog("cTrack_drawF3D.h:597:PASSED y1 TEST");
                                int y1 = (iBarZ1 * sCamY >> 9) + (iBarZ0 * iOppCamY >> 9);
                                int iWorldCX2;
                                if(bNoLayer)
                                    iWorldCX2 = leftEdges[iSlice];
                                else
                                    iWorldCX2 = rightEdges[iSlice];
                                int f3dCmdx1 = aiCmd[2] + iOffsetX;
                                int f3dCmdx2 = aiCmd[5] + iOffsetX;
                                int f3dCmdz1 = aiCmd[4] + iOffsetY;
                                int f3dCmdz2 = aiCmd[7] + iOffsetY;
                                GLLib.debugLog((new StringBuffer("cTrack_drawF3D.h:611:f3dCmdx1:")).append(f3dCmdx1)
                                        .append("  f3dCmdx2:").append(f3dCmdx2).append("  f3dCmdz1:").append(f3dCmdz1)
                                        .append("  f3dCmdz2:").append(f3dCmdz2).append("  cmdOffsetX:").append(iOffsetX)
                                        .append("  cmdOffsetY:").append(iOffsetY).toString());
                                int iScreenX0;
                                int iScreenX1;
                                if(bNoLayer) {
                                    iScreenX0 = -f3dCmdx1 + ((iBarX1 * sCamX >> 9) + (iBarX0 * iOppCamX >> 9)) + iWorldCX2;
                                    iScreenX1 = iWorldCX2 + (-f3dCmdx2 + ((iBarX1 * sCamY >> 9) + (iBarX0 * iOppCamY >> 9)));
                                } else {
                                    iScreenX0 = f3dCmdx1 + ((iBarX1 * sCamX >> 9) + (iBarX0 * iOppCamX >> 9)) + iWorldCX2;
                                    iScreenX1 = iWorldCX2 + (f3dCmdx2 + ((iBarX1 * sCamY >> 9) + (iBarX0 * iOppCamY >> 9)));
                                }
                                int iScreenZ0 = f3dCmdz1 + ((sCamX * iBarY1 >> 9) + (iOppCamX * iBarY0 >> 9));
                                int iScreenZ1 = f3dCmdz2 + ((iBarY1 * sCamY >> 9) + (iBarY0 * iOppCamY >> 9));
                                // Perspective: X is projCenterX plus X times projScale over depth,
                                // and Y is projCenterY minus height times projScale over depth.
                                int iScreenD0 = GameCore.projCenterX + iScreenX0 * GameCore.projScale / y0;
                                int iScreenD1 = GameCore.projCenterX + iScreenX1 * GameCore.projScale / y1;
                                int iScreenD2 = GameCore.projCenterY - GameCore.projScale * iScreenZ0 / y0;
                                int iScreenD3 = GameCore.projCenterY - GameCore.projScale * iScreenZ1 / y1;
                                GLLib.debugLog((new StringBuffer("cTrack_drawF3D.h:634:x1:")).append(iScreenD0).append("  x2:")
                                        .append(iScreenD1).append("  z1:").append(iScreenD2).append("  z2:").append(iScreenD3).toString());
                                // A box with both corners equal is skipped.
                                if(iScreenD0 != iScreenD1 || iScreenD2 != iScreenD3) {
                                    // iScreenD0 / iScreenD2 become the maxima, iDrawX0 / iDrawZ0 the minima
                                    int iDrawX0;
                                    if(iScreenD0 > iScreenD1) {
                                        iDrawX0 = iScreenD1;
                                    } else {
                                        iDrawX0 = iScreenD0;
                                        iScreenD0 = iScreenD1;
                                    }
                                    int iDrawZ0;
                                    if(iScreenD2 > iScreenD3) {
                                        iDrawZ0 = iScreenD3;
                                    } else {
                                        iDrawZ0 = iScreenD2;
                                        iScreenD2 = iScreenD3;
                                    }
                                    if(GameCore.profiling)
                                        GameCore.profileCount++;
                                    GLLib.debugLog((new StringBuffer("cTrack_drawF3D.h:663:DRAWING CUSTOM TEXTURE RECT!! - x1:"))
                                            .append(iScreenD0).append("  z1:").append(iDrawZ0).append("  w:").append(iScreenD0 - iDrawX0)
                                            .append("  h:").append(iScreenD2 - iDrawZ0).toString());
                                    // iSlot is a flat command-slot index, so dividing by
                                    // slotsPerSegment gives the owning world segment.
                                    short iFriendRecordID = spriteIds[iSlot / GameCore.slotsPerSegment];
                                    GLLib.debugLog((new StringBuffer("cTrack_drawF3D.h:671:DRAWING CUSTOM TEXTURE RECT!! - iFriendRecordID:"))
                                            .append(iFriendRecordID).toString());
                                    // Scale is given in percent: a 128-pixel box over a 64-pixel
                                    // frame gives 200.
                                    GLLib.setScale((iScreenD0 - iDrawX0) * 100 / GameCore.frames[iFriendRecordID].width, (iScreenD2 - iDrawZ0) * 100 / GameCore.frames[iFriendRecordID].height, false);
                                    Frame frame = GameCore.frames[iFriendRecordID];
                                    GLLib.drawRegion(frame, 0, 0, frame.width, frame.height, 0, iDrawX0, iDrawZ0, 20);
                                    // Scale is restored to 100 so later draws are unaffected.
                                    GLLib.setScale(100.0F, 100.0F, false);
                                }
                            }
                        }
                    } else if(aiCmd[0] == 1) {
                        // Opcode 1: a rectangle between two blended points, coloured through
                        // GameCore.resolveColor with the first point's depth.
                        if(GameCore.f3dEnabled && !skipByLod(aiCmd[8], iSlice)) {
                            short sCamX = aiCmd[3];
                            short sCamY = aiCmd[6];
                            int iOppCamX = 512 - sCamX;
                            int iOppCamY = 512 - sCamY;
                            int y0 = (iBarZ1 * sCamX >> 9) + (iBarZ0 * iOppCamX >> 9);
                            if(y0 >= GameCore.minDepth) {
                                int y1 = (iBarZ1 * sCamY >> 9) + (iBarZ0 * iOppCamY >> 9);
                                int iWorldCX;
                                if(bNoLayer)
                                    iWorldCX = leftEdges[iSlice];
                                else
                                    iWorldCX = rightEdges[iSlice];
                                int f3dCmdx1 = aiCmd[2] + iOffsetX;
                                int f3dCmdx2 = aiCmd[5] + iOffsetX;
                                int f3dCmdz1 = aiCmd[4] + iOffsetY;
                                int f3dCmdz2 = aiCmd[7] + iOffsetY;
                                int iScreenX0;
                                int iScreenX1;
                                if(bNoLayer) {
                                    iScreenX0 = -f3dCmdx1 + ((iBarX1 * sCamX >> 9) + (iBarX0 * iOppCamX >> 9)) + iWorldCX;
                                    iScreenX1 = iWorldCX + (-f3dCmdx2 + ((iBarX1 * sCamY >> 9) + (iBarX0 * iOppCamY >> 9)));
                                } else {
                                    iScreenX0 = f3dCmdx1 + ((iBarX1 * sCamX >> 9) + (iBarX0 * iOppCamX >> 9)) + iWorldCX;
                                    iScreenX1 = iWorldCX + (f3dCmdx2 + ((iBarX1 * sCamY >> 9) + (iBarX0 * iOppCamY >> 9)));
                                }
                                int iScreenZ0 = f3dCmdz1 + ((sCamX * iBarY1 >> 9) + (iOppCamX * iBarY0 >> 9));
                                int iScreenZ1 = f3dCmdz2 + ((iBarY1 * sCamY >> 9) + (iBarY0 * iOppCamY >> 9));
                                int iScreenD0 = GameCore.projCenterX + iScreenX0 * GameCore.projScale / y0;
                                int iScreenD1 = GameCore.projCenterX + iScreenX1 * GameCore.projScale / y1;
                                int iScreenD2 = GameCore.projCenterY - GameCore.projScale * iScreenZ0 / y0;
                                int iScreenD3 = GameCore.projCenterY - GameCore.projScale * iScreenZ1 / y1;
                                if(iScreenD0 != iScreenD1 || iScreenD2 != iScreenD3) {
                                    // The swaps leave D1 and D3 as the smaller corner, so the fill
                                    // width and height are never negative.
                                    if(iScreenD0 <= iScreenD1) {
                                        int iSwap = iScreenD1;
                                        iScreenD1 = iScreenD0;
                                        iScreenD0 = iSwap;
                                    }
                                    if(iScreenD2 <= iScreenD3) {
                                        int iSwap = iScreenD3;
                                        iScreenD3 = iScreenD2;
                                        iScreenD2 = iSwap;
                                    }
                                    int color = GameCore.resolveColor(y0, iCurColor, GameCore.fogColor);
                                    if(GameCore.profiling)
                                        GameCore.profileCount++;
                                    GLLib.setColor(color);
                                    GameCore.fillRect(iScreenD1, iScreenD3, iScreenD0 - iScreenD1, iScreenD2 - iScreenD3);
                                }
                            }
                        }
                    } else if(aiCmd[0] == 3) {
                        // Opcode 3 draws a line; unlike the other opcodes it is kept when either
                        // end lies beyond GameCore.minDepth.
                        if(GameCore.f3dEnabled && !skipByLod(aiCmd[8], iSlice)) {
                            short sCamX = aiCmd[3];
                            short sCamY = aiCmd[6];
                            int iOppCamX = 512 - sCamX;
                            int iOppCamY = 512 - sCamY;
                            int y0 = (iBarZ1 * sCamX >> 9) + (iBarZ0 * iOppCamX >> 9);
                            int y1 = (iBarZ1 * sCamY >> 9) + (iBarZ0 * iOppCamY >> 9);
                            if(y0 >= GameCore.minDepth || y1 >= GameCore.minDepth) {
                                int iWorldCX;
                                if(bNoLayer)
                                    iWorldCX = leftEdges[iSlice];
                                else
                                    iWorldCX = rightEdges[iSlice];
                                int f3dCmdx1 = aiCmd[2] + iOffsetX;
                                int f3dCmdx2 = aiCmd[5] + iOffsetX;
                                int f3dCmdz1 = aiCmd[4] + iOffsetY;
                                int f3dCmdz2 = aiCmd[7] + iOffsetY;
                                int iZ0 = (iBarY1 * sCamX >> 9) + (iBarY0 * iOppCamX >> 9) + f3dCmdz1;
                                int iZ1 = (iBarY1 * sCamY >> 9) + (iBarY0 * iOppCamY >> 9) + f3dCmdz2;
                                int iX0;
                                int iX1;
                                if(bNoLayer) {
                                    iX0 = (sCamX * iBarX1 >> 9) + (iOppCamX * iBarX0 >> 9) + -f3dCmdx1 + iWorldCX;
                                    iX1 = iWorldCX + ((sCamY * iBarX1 >> 9) + (iOppCamY * iBarX0 >> 9) + -f3dCmdx2);
                                } else {
                                    iX0 = (sCamX * iBarX1 >> 9) + (iOppCamX * iBarX0 >> 9) + f3dCmdx1 + iWorldCX;
                                    iX1 = iWorldCX + ((sCamY * iBarX1 >> 9) + (iBarX0 * iOppCamY >> 9) + f3dCmdx2);
                                }
                                // clip the line against the near plane
                                if(y0 < GameCore.minDepth) {
                                    // The nearer end is moved along the line to minDepth before
                                    // projecting. Example: depths 50 and 250, minDepth 100, X 0
                                    // and 200 give 200 - 200 * 150 / 200 = 50.
                                    iX0 = iX1 - (iX1 - iX0) * (y1 - GameCore.minDepth) / (y1 - y0);
                                    iZ0 = iZ1 - (iZ1 - iZ0) * (y1 - GameCore.minDepth) / (y1 - y0);
                                    y0 = GameCore.minDepth;
                                } else if(y1 < GameCore.minDepth) {
                                    iX1 = iX0 - (iX0 - iX1) * (y0 - GameCore.minDepth) / (y0 - y1);
                                    iZ1 = iZ0 - (iZ0 - iZ1) * (y0 - GameCore.minDepth) / (y0 - y1);
                                    y1 = GameCore.minDepth;
                                }
                                int iScreenD0 = iX0 * GameCore.projScale / y0 + GameCore.projCenterX;
                                int iScreenD1 = iX1 * GameCore.projScale / y1 + GameCore.projCenterX;
                                int iScreenZ0 = GameCore.projCenterY - iZ0 * GameCore.projScale / y0;
                                int iScreenZ1 = GameCore.projCenterY - iZ1 * GameCore.projScale / y1;
                                if(iScreenD0 != iScreenD1 || iScreenZ0 != iScreenZ1) {
                                    int color = GameCore.resolveColor(y0, iCurColor, GameCore.fogColor);
                                    if(GameCore.profiling)
                                        GameCore.profileCount++;
                                    GLLib.setColor(color);
                                    GLLib.drawLine((float)iScreenD0, (float)iScreenZ0, (float)iScreenD1, (float)iScreenZ1);
                                }
                            }
                        }
                    } else if(aiCmd[0] == 8) {
                        // Bit 0 of entry 9 drops the command height offset so the sprite ignores
                        // iOffsetY.
                        boolean bIgnoreOffsetY = (aiCmd[9] & 1) != 0;
                        // Opcode 8 draws a sprite scaled to fit between two projected points and
                        // needs GameCore.f3dLodEnabled.
                        if(GameCore.f3dLodEnabled && !skipByLod(aiCmd[8], iSlice)) {
                            short sCamX = aiCmd[3];
                            short sCamY = aiCmd[6];
                            int iOppCamX = 512 - sCamX;
                            int iOppCamY = 512 - sCamY;
                            int iNearZ = (iBarZ1 * sCamX >> 9) + (iBarZ0 * iOppCamX >> 9);
                            if(iNearZ >= GameCore.minDepth) {
                                int iFarZ = (iBarZ1 * sCamY >> 9) + (iBarZ0 * iOppCamY >> 9);
                                // The far depth divides the projection, so zero is rejected here.
                                if(iFarZ != 0) {
                                    int iBarCX;
                                    if(bNoLayer)
                                        iBarCX = leftEdges[iSlice];
                                    else
                                        iBarCX = rightEdges[iSlice];
                                    int f3dCmdx1 = aiCmd[2] + iOffsetX;
                                    int f3dCmdx2 = aiCmd[5] + iOffsetX;
                                    int f3dCmdz1 = aiCmd[4] + (bIgnoreOffsetY ? 0 : iOffsetY);
                                    int f3dCmdz2 = aiCmd[7] + (bIgnoreOffsetY ? 0 : iOffsetY);
                                    int iX1;
                                    int iX0;
                                    if(bNoLayer) {
                                        iX1 = -f3dCmdx2 + ((iBarX1 * sCamY >> 9) + (iBarX0 * iOppCamY >> 9)) + iBarCX;
                                        iX0 = iBarCX + (-f3dCmdx1 + ((iBarX1 * sCamX >> 9) + (iBarX0 * iOppCamX >> 9)));
                                    } else {
                                        iX1 = (iBarX1 * sCamY >> 9) + (iBarX0 * iOppCamY >> 9) + f3dCmdx2 + iBarCX;
                                        iX0 = iBarCX + ((iBarX1 * sCamX >> 9) + (iBarX0 * iOppCamX >> 9) + f3dCmdx1);
                                    }
                                    int iZ0 = f3dCmdz1 + ((iBarY1 * sCamX >> 9) + (iBarY0 * iOppCamX >> 9));
                                    int iZ1 = f3dCmdz2 + ((iBarY1 * sCamY >> 9) + (iBarY0 * iOppCamY >> 9));
                                    int iScreenD0 = GameCore.projCenterX + iX0 * GameCore.projScale / iNearZ;
                                    int iScreenD1 = GameCore.projCenterX + iX1 * GameCore.projScale / iFarZ;
                                    int iScreenD2 = GameCore.projCenterY - GameCore.projScale * iZ0 / iNearZ;
                                    int iScreenD3 = GameCore.projCenterY - iZ1 * GameCore.projScale / iFarZ;
                                    if(iScreenD0 != iScreenD1 || iScreenD2 != iScreenD3) {
                                        // iScreenD1 / iScreenD3 become the minima, iRight / iBottom the maxima
                                        int iRight;
                                        if(iScreenD0 > iScreenD1) {
                                            iRight = iScreenD0;
                                        } else {
                                            iRight = iScreenD1;
                                            iScreenD1 = iScreenD0;
                                        }
                                        int iBottom;
                                        if(iScreenD2 > iScreenD3) {
                                            iBottom = iScreenD2;
                                        } else {
                                            iBottom = iScreenD3;
                                            iScreenD3 = iScreenD2;
                                        }
                                        // The same texture packing as opcode 2; the animated frame
                                        // replaces the static one under the same three conditions.
                                        int iTexture = sTexHigh << 16 | sTexLow;
                                        int iSprite = iTexture & 0xffff;
                                        int iAnimFrame = iTexture >>> 24;
                                        byte bPalette = (byte)(iTexture >> 16);
                                        int iFlip = bEightBit ? 1 : 0;
                                        short[] aiAnimOut = findTextureAnim((short)iSlot, (short)iAnimIndex, (short)iFrame);
                                        if(aiAnimOut != null && aiAnimOut[1] == iSprite && aiAnimOut != null && aiAnimOut[4] > 0 && aiAnimOut[8] != 2)
                                            iAnimFrame = aiAnimOut[9];
                                        // Palette mode above 0 takes the size from texInfo entries
                                        // 2 and 3; mode 2 then reloads texInfo with entry 1 of the
                                        // frame.
                                        int iPaletteMode = GameCore.sprites[iSprite].getPaletteMode(iAnimFrame);
                                        int iTexHeight;
                                        int iTexWidth;
                                        if(iPaletteMode > 0) {
                                            GameCore.sprites[iSprite].getTexInfo(iAnimFrame, 0, GameCore.texInfo);
                                            iTexWidth = GameCore.texInfo[2];
                                            iTexHeight = GameCore.texInfo[3];
                                            if(iPaletteMode == 2)
                                                GameCore.sprites[iSprite].getTexInfo(iAnimFrame, 1, GameCore.texInfo);
                                        } else {
                                            iTexWidth = GameCore.sprites[iSprite].getTexWidth(iAnimFrame);
                                            iTexHeight = GameCore.sprites[iSprite].getTexHeight(iAnimFrame);
                                        }
                                        // Zero sizes are raised to 1 so the percentage divisions
                                        // below never divide by zero.
                                        if(iTexWidth == 0)
                                            iTexWidth = 1;
                                        if(iTexHeight == 0)
                                            iTexHeight = 1;
                                        // Scale in percent of the texture size: a 96-pixel box
                                        // over a 32-pixel texture gives 300. The remainders add
                                        // the fraction lost by the integer percentage, and they
                                        // stay 0 unless size times fraction reaches 10000.
                                        xPercent = (iRight - iScreenD1) * 100.0F / iTexWidth;
                                        yPercent = (iBottom - iScreenD3) * 100.0F / iTexHeight;
                                        int iScaleX = (iRight - iScreenD1) * 100 / iTexWidth;
                                        int iScaleY = (iBottom - iScreenD3) * 100 / iTexHeight;
                                        int iRemX = (int)(xPercent % 100.0F) * iTexWidth / 10000;
                                        int iRemY = iTexHeight * (int)(yPercent % 100.0F) / 10000;
                                        if(GameCore.profileEnabled)
                                            GameCore.profileCountB++;
                                        GameCore.sprites[iSprite].setPalette(bPalette * 10 * 3 + GameCore.paletteBase * 10 + GameCore.cameraOpsScale(iNearZ));
                                        try {
                                            GameCore.sprites[iSprite].setPalette(bPalette);
                                            // Sprites listed in GameCore.paletteSpritesA or
                                            // paletteSpritesB are forced to palette 1 while the
                                            // matching debug switch is on.
                                            if(GameCore.debugPaletteA) {
                                                for(int l2 = 0; l2 < GameCore.paletteSpritesA.length; l2++) {
                                                    if(iSprite == GameCore.paletteSpritesA[l2]) {
                                                        GameCore.sprites[iSprite].setPalette(1);
                                                        GLLib.debugLog((new StringBuffer("---------- texture F3D sprite = "))
                                                                .append(iSprite)
                                                                .append(" --- change to palette = 1 -------").toString());
                                                        break;
                                                    }
                                                }
                                            } else if(GameCore.debugPaletteB) {
                                                for(int i3 = 0; i3 < GameCore.paletteSpritesB.length; i3++) {
                                                    if(iSprite == GameCore.paletteSpritesB[i3]) {
                                                        GameCore.sprites[iSprite].setPalette(1);
                                                        GLLib.debugLog((new StringBuffer("---------- texture F3D sprite = "))
                                                                .append(iSprite)
                                                                .append(" --- change to palette = 1 -------").toString());
                                                        break;
                                                    }
                                                }
                                            }
                                            // Effect 13 scales the sprite only when the scale
                                            // differs from 100 percent, and it is reset and
                                            // disabled right after the draw.
                                            if(iScaleX != 100 || iScaleY != 100) {
                                                GLLib.enableEffect(13);
                                                GLLib.effectParams[13][1] = 100;
                                                GLLib.effectParams[13][3] = iScaleX;
                                                GLLib.effectParams[13][4] = iScaleY;
                                            }
                                            // A flipped sprite is shifted right by its scaled
                                            // width so it covers the same box as an unflipped one.
                                            int iDrawOffsetX = bEightBit ? iTexWidth * iScaleX / 100 + iRemX : iRemX;
                                            int iFogAlpha = GameCore.getFogAlpha(iNearZ) & 0xff;
                                            // With glow on and a nonzero fog alpha, effect 19
                                            // tints the sprite with the fog colour at that alpha
                                            // and is turned off again after the draw.
                                            if(GameCore.glowEnabled && iFogAlpha > 0) {
                                                int iGlowColor = iFogAlpha << 24 | GameCore.fogColor & 0xffffff;
                                                GLLib.enableEffect(19);
                                                GLLib.effectParams[19][0] = iGlowColor;
                                                GLLib.effectParams[19][1] = 1;
                                            }
                                            GameCore.sprites[iSprite].drawSprite(GLLib.graphics, iAnimFrame, iDrawOffsetX + iScreenD1, iRemY + iScreenD3, iFlip);
                                            if(GameCore.glowEnabled && iFogAlpha > 0) {
                                                GLLib.effectParams[19][1] = 0;
                                                GLLib.disableEffect(19);
                                            }
                                            if(iScaleX != 100 || iScaleY != 100) {
                                                GLLib.effectParams[13][3] = 100;
                                                GLLib.effectParams[13][4] = 100;
                                                GLLib.disableEffect(13);
                                            }
                                        }
                                        catch(Exception exception) { }
                                        if(!bTransparent) {
                                            bTransparent = true;
                                            iAnimIndex++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sizes every array. There are 22 per view slot, 200 per world segment, and slotsPerSegment
     * times 200 for command slots. The command ring gets 100 rows that stay null until addCommand
     * fills them. Texture animation rows start at 0, not -1, so none can be claimed until
     * initTextureAnims runs.
     */
    private void initArrays()
    {
        segmentIds = new int[22];
        posX = new int[22];
        posZ = new int[22];
        posY = new int[22];
        segmentAngles = new int[22];
        angles = new int[22];
        sizes = new int[22];
        heights = new int[22];
        scaleRatios = new int[22];
        drawTops = new int[22];
        clipTops = new int[22];
        clipBottoms = new int[22];
        objectCounts = new short[22];
        objectLists = new Actor[22][10];
        screenLeft = new int[22];
        screenTop = new int[22];
        screenHeights = new int[22];
        segmentWidths = new int[22];
        leftEdges = new int[22];
        rightEdges = new int[22];
        segmentAux = new short[200];
        segmentKinds = new short[200];
        spriteIds = new short[200];
        segmentOffsets = new int[200];
        segmentPositions = new int[200];
        segmentFlags = new byte[200];
        segmentHasF3D = new boolean[200];
        segmentExtras = new int[200];
        textureIdsA = new int[200];
        textureIdsB = new int[200];
        paletteIds = new byte[200];
        timers = new int[200][];
        lodFlags = new byte[200];
        f3dCommands = new int[GameCore.slotsPerSegment * 200];
        f3dOffsetX = new short[GameCore.slotsPerSegment * 200];
        f3dOffsetY = new short[GameCore.slotsPerSegment * 200];
        textureAnims = new short[GameCore.slotsPerSegment * 200][14];
        commands = new int[100][];
        cmdIndex = 0;
        cmdSegment = 0;
    }

    private void setCommand(int segment, int a, int b, int c)
    {
        commands[segment][0] = a;
        commands[segment][1] = b;
        commands[segment][2] = c;
    }

    /**
     * Walks the command ring until the first null row. When bNearWin is set, states 4 and 3 become
     * -4 and -3 with frame 1 and the first gold id. When it is clear, those go back to 4 (frame 0,
     * third id) and 3 (frame 2, second id). Other states are left alone.
     */
    final void updateGoldState(boolean bNearWin)
    {
        for(int i = 0; i < commands.length; i++)
        {
            if(commands[i] == null)
            {
                GLLib.debugLog("cTrack_Update.h:661:SETGOLD KK!");
                break;
            }
            switch(commands[i][0])
            {
            default:
                break;

            case 4:
                if(bNearWin)
                {
                    GLLib.debugLog("cTrack_Update.h:672:SETGOLD BRONZE -> GOLD!");
                    setCommand(i, -4, 1, GameCore.goldIds[0]);
                }
                break;

            case 3:
                if(bNearWin)
                {
                    GLLib.debugLog("cTrack_Update.h:681:SETGOLD SILVER -> GOLD!");
                    setCommand(i, -3, 1, GameCore.goldIds[0]);
                }
                break;

            case -4:
                if(!bNearWin)
                {
                    GLLib.debugLog("cTrack_Update.h:690:SETGOLD GOLD -> BRONZE!");
                    setCommand(i, 4, 0, GameCore.goldIds[2]);
                }
                break;

            case -3:
                if(!bNearWin)
                {
                    GLLib.debugLog("cTrack_Update.h:700:SETGOLD GOLD -> SILVER!");
                    setCommand(i, 3, 2, GameCore.goldIds[1]);
                }
                break;
            }
        }
    }

    /**
     * Processes ind consecutive ring rows from i, wrapping after 99: starting at 98 with ind 4
     * visits 98, 99, 0 and 1. Every visited row must be non-null. State 0 is reset to an idle
     * entry, and state 1 takes its next state from GameCore.getNextCommand.
     */
    final void updateCommands(int i, int ind)
    {
        for(int j = 0; j < ind; j++)
        {
            switch(commands[i][0])
            {
            default:
                break;

            case 0:
                {
                    int k = GameCore.goldIndex(getCommandParam4(i));
                    // When GameCore.speedMode is positive, the idle time is stored negated and the
                    // frame is set to 1 instead of the idle delay.
                    if(GameCore.speedMode > 0)
                        setCommand(i, -GameCore.idleTimes[k], 1, GameCore.goldIds[k]);
                    else
                        setCommand(i, GameCore.idleTimes[k], GameCore.idleDelays[k], GameCore.goldIds[k]);
                    break;
                }

            case 1:
                {
                    int l = GameCore.getNextCommand();
                    // A next state of -1 leaves the row's state alone and sets its draw state to
                    // -1, so drawWorld no longer draws it.
                    if(l == -1)
                        commands[i][7] = -1;
                    else
                    if(l == 0)
                    {
                        int i1 = GameCore.goldIndex(getCommandParam4(i));
                        if(GameCore.speedMode > 0)
                            setCommand(i, -GameCore.idleTimes[i1], 1, GameCore.goldIds[i1]);
                        else
                            setCommand(i, GameCore.idleTimes[i1], GameCore.idleDelays[i1], GameCore.goldIds[i1]);
                    } else
                    if(l == 26)
                        setCommand(i, 26, GameCore.commandParams[3][getCommandIndex(i)], 0);
                    else
                    if(l == 27)
                        setCommand(i, 27, GameCore.commandParams[1][getCommandIndex(i)], 0);
                    else
                    if(l == 28)
                        setCommand(i, l, GameCore.commandParams[4][getCommandIndex(i)], 0);
                    else
                    if(l == 11)
                    {
                        // State 11 also sets GameCore.trackDone.
                        setCommand(i, 11, GameCore.commandParams[2][getCommandIndex(i)], 0);
                        GameCore.trackDone = true;
                    } else
                    {
                        setCommand(i, l, GameCore.commandParams[0][getCommandIndex(i)], 0);
                    }
                    break;
                }
            }
            i++;
            if(i >= 100)
                i %= 100;
        }
    }

    /**
     * Copies the block of nine ints at index i from ai (block 2 is ai[18] to ai[26]) into ring row
     * cmdSegment. It allocates that row only on first use and returns the row written. After 100
     * calls the ring wraps and overwrites the oldest row.
     */
    final int addCommand(int ai[], int i)
    {
        i *= 9;
        if(commands[cmdSegment] == null)
            commands[cmdSegment] = new int[9];
        for(int j = 0; j < 9; j++)
        {
            commands[cmdSegment][j] = ai[i];
            i++;
        }

        i = cmdSegment;
        cmdSegment++;
        if(cmdSegment >= 100)
            cmdSegment %= 100;
        return i;
    }

    /**
     * Adds an actor to the view slot showing its segment. Only the first 10 slots are searched.
     * Slots 0 to 8 accept it, and slot 9 only when its segmentOffset is below GameCore.lodLimit.
     * The actor must have collision on, must not be visible yet, and must project into the slot. A
     * full list drops it silently.
     */
    final void addObject(Actor actor)
    {
        if(!actor.collisionEnabled)
            return;
        int track = -1;
        for(int i = 0; i < 10; i++)
            if(actor.segment == segmentIds[i])
            {
                track = i;
                break;
            }

        if(track < 0 || track >= 9 && (track != 9 || actor.segmentOffset >= GameCore.lodLimit))
            return;
        if(!actor.visible && actor.project(track))
        {
            int count = objectCounts[track];
            Actor objectList[] = objectLists[track];
            if(count < objectList.length)
            {
                // keep the list sorted by decreasing segment offset
                int k;
                // Insertion point: the first entry with a smaller offset. For offsets 30, 20, 10
                // and a new 15, the insertion index is 2, and the list becomes 30, 20, 15, 10.
                for(k = 0; k < count; k++)
                    if(objectList[k].segmentOffset < actor.segmentOffset)
                        break;
                while(count > k)
                {
                    objectList[count] = objectList[count - 1];
                    count--;
                }
                objectList[k] = actor;
                objectCounts[track]++;
            }
        }
    }

    /**
     * Draws the far-to-near slot 9 minus iSegment. A segment with commands draws only its type-3
     * commands that have bit 16 set, walking the slots in reverse, and returns. Otherwise the road
     * strip between the slot's two projected edges is drawn one screen row at a time.
     */
    public final void drawTrackSegment(boolean bEnableLeftOverride, int iSegment)
    {
        lastClip = GameCore.horizonY;
        int endScreenY = GameCore.horizonY;
        int iViewWidth = GameCore.viewWidth;
        int iTrackId = 9 - iSegment;
        int iWorldId = segmentIds[iTrackId];
        // Both ends must have been projected by layoutSegments, or there is nothing to draw.
        if(screenHeights[iTrackId] == 0 || screenHeights[iTrackId + 1] == 0)
            return;
        if(segmentHasF3D[iWorldId])
        {
            for(int k1 = GameCore.slotsPerSegment - 1; k1 >= 0; k1--)
            {
                int idx = GameCore.slotsPerSegment * iWorldId + k1;
                int cmd = f3dCommands[idx];
                short oX = f3dOffsetX[idx];
                short oY = f3dOffsetY[idx];
                if((cmd >> 16 & 1) != 0 && (cmd >> 28 & 0xf) == 3)
                    drawF3DCommand(0xffff & cmd, iTrackId, oX, oY, cmd >> 16 & 0xf, idx);
            }
            return;
        }
        drawTops[iTrackId] = endScreenY;
        clipTops[iTrackId] = 0;
        clipBottoms[iTrackId] = iViewWidth;
        int screenLeftA = screenLeft[iTrackId];
        int screenTopA = screenTop[iTrackId];
        int screenHeightA = screenHeights[iTrackId];
        int screenLeftB = screenLeft[iTrackId + 1];
        int screenTopB = screenTop[iTrackId + 1];
        int screenHeightB = screenHeights[iTrackId + 1];
        // The start edge must be at or below row 0 and the end edge at or above the horizon.
        if(screenTopA >= 0 && screenTopB <= GameCore.horizonY)
        {
            if(screenTopA < screenTopB)
            {
                int tmpTop = screenTopA < endScreenY ? screenTopA + 1 : endScreenY;
                drawTops[iTrackId] = tmpTop;
            } else if(screenTopA >= screenTopB)
            {
                int iRow;
                // The first row drawn is the start row, held below lastClip and the horizon.
                if(screenTopA >= lastClip)
                    iRow = lastClip - 1;
                else if(screenTopA >= GameCore.horizonY)
                    iRow = GameCore.horizonY - 1;
                else
                    iRow = screenTopA;
                if(screenTopB < 0)
                    screenTopB = 0;
                if(iRow >= screenTopB && clipBottoms[iTrackId] > 0)
                {
                    // Per-row steps of left x and width in 16.16 fixed point, spread over the rows
                    // between the two edges.
                    int iLeftStep = (screenLeftB - screenLeftA << 16) / (screenTopB - screenTopA - 1);
                    int iWidthStep = (screenHeightB - screenHeightA << 16) / (screenTopB - screenTopA - 1);
                    int iLeft = (iRow - screenTopA) * iLeftStep + (screenLeftA << 16);
                    int iWidth = (screenHeightA << 16) + (iRow - screenTopA) * iWidthStep;
                    if(GameCore.sliceCount > 0)
                    {
                        // draw the segment one screen row at a time, bottom to top
                        while(iRow >= screenTopB)
                        {
                            int texWidth = ((Frame)null).width;
                            int dw = texWidth << 1;
                            int vLeft = (iLeft >> 16) - (dw - (iWidth >> 16) >> 1);
                            int srcX = 0;
                            // The strip is trimmed where it runs past the clip range on either
                            // side, and the source x moves by the amount cut on the left.
                            int dvLeft = vLeft - clipTops[iTrackId];
                            if(dvLeft < 0)
                            {
                                dw += dvLeft;
                                srcX = 0 - dvLeft;
                                vLeft = clipTops[iTrackId];
                            }
                            int dvRight = clipTops[iTrackId] + clipBottoms[iTrackId] - (vLeft + dw);
                            if(dvRight < 0)
                                dw += dvRight;
                            if(dw > 0)
                            {
                                if(dw + srcX > texWidth)
                                    dw = texWidth - srcX;
                                if(screenTopA - screenTopB != 0)
                                {
                                    int iRowsDone = screenTopA - iRow;
                                    // The clip rectangle for the row comes from GameCore.clamp on
                                    // the two edges' widths and left positions and on the rows
                                    // done so far, and its width is held within the view.
                                    int iClipWidth = GameCore.clamp(screenHeightA, screenHeightB, iRowsDone, screenTopA - screenTopB);
                                    int iClipLeft = GameCore.clamp(screenLeftA, screenLeftB, iRowsDone, screenTopA - screenTopB);
                                    if(iClipLeft + iClipWidth >= GameCore.viewWidth)
                                        iClipWidth = GameCore.viewWidth - iClipLeft;
                                    GLLib.setClip(iClipLeft, iRow, iClipWidth, 1);
                                }
                                GLLib.drawRegion(null, srcX, 0, dw, 1, 0, vLeft, iRow, 20);
                                GLLib.drawRegion(null, 0, 0, ((Frame)null).width, 1, 2, vLeft + dw, iRow, 20);
                            }
                            // Stepping upward one row moves left x and width by one step each.
                            iWidth -= iWidthStep;
                            iRow--;
                            iLeft -= iLeftStep;
                        }
                        // lastClip records the last row drawn for the next segment.
                        lastClip = iRow + 1;
                    } else
                    {
                        lastClip = screenTopB;
                    }
                }
            }
        }
        // Slot 10's clip is reset to the full view width after every call.
        clipTops[10] = 0;
        clipBottoms[10] = iViewWidth;
    }

    // Projects the next 10 track segments, starting at startSeg, relative to the camera.
    public final void layoutSegments(int startSeg, int iYaw, int iX, int iZ, int iY)
    {
        int iEndX = 0;
        // Depth is measured from GameCore.cameraZ.
        int iDepth = iZ - GameCore.cameraZ;
        int iPitch = segmentPositions[startSeg] - GameCore.trackOrigin;
        // Starting height: the player's segment offset times the cosine of the pitch less a
        // quarter turn, rounded in fixed point. When the player's segment differs from
        // GameCore.playerSegment, a further 512 units along that segment's slope are added before
        // subtracting from iY.
        int iStartHeight = GameCore.player.segmentOffset * GLLib.cos(iPitch - GLLib.quarterAngle) + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA;
        iY -= (GameCore.player.segment != GameCore.playerSegment ?
                iStartHeight + ((GLLib.cos(segmentPositions[GameCore.playerSegment] - GameCore.trackOrigin - GLLib.quarterAngle) << 9) + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA)
                : iStartHeight);
        int iSegment = 0;
        int iDisplayWidth = 0;
        int iEndY = 0;
        int iEndZ = 0;
        for(; iSegment < 10; iSegment++)
        {
            objectCounts[iSegment] = 0;
            segmentIds[iSegment] = startSeg;
            // A kind-1 segment only records its id and advances; its position, width and scale
            // entries are not written this frame.
            if(segmentKinds[startSeg] == 1)
            {
                startSeg = GameCore.nextSegment(startSeg);
            }
            else
            {
                if(segmentKinds[startSeg] == 3)
                    GameCore.highlightSegment = startSeg;
                int iStepX;
                int iDisplayHeight;
                if(segmentKinds[startSeg] == 2)
                {
                    // copy the layout of the other track renderer
                    TrackRenderer other = GameCore.trackRenderers[GameCore.trackIndex];
                    // The copied slot uses the other renderer's positions and steps, and height is
                    // recomputed against this camera's depth.
                    iYaw = other.segmentAngles[iSegment];
                    iStepX = other.angles[iSegment];
                    iDisplayWidth = other.sizes[iSegment];
                    iDisplayHeight = other.heights[iSegment];
                    iX = other.posX[iSegment];
                    iZ = other.posZ[iSegment];
                    iDepth = iZ - GameCore.cameraZ;
                    iY = other.posY[iSegment] - GameCore.heightAt(iDepth);
                    posX[iSegment] = other.posX[iSegment];
                    posZ[iSegment] = other.posZ[iSegment];
                    posY[iSegment] = other.posY[iSegment];
                    angles[iSegment] = other.angles[iSegment];
                    sizes[iSegment] = other.sizes[iSegment];
                    heights[iSegment] = other.heights[iSegment];
                    segmentAngles[iSegment] = other.segmentAngles[iSegment];
                }
                else
                {
                    segmentAngles[iSegment] = iYaw;
                    iStepX = -GLLib.cos(iYaw - GLLib.quarterAngle);
                    iDisplayWidth = GLLib.cos(iPitch);
                    iDisplayHeight = GLLib.cos(iPitch - GLLib.quarterAngle);
                    // The farthest slot's rise is scaled by GameCore.lodLimit out of 512.
                    if(iSegment == 9)
                        iDisplayHeight = iDisplayHeight * GameCore.lodLimit / 512;
                    posX[iSegment] = iX;
                    posZ[iSegment] = iZ;
                    posY[iSegment] = GameCore.heightAt(iDepth) + iY;
                    angles[iSegment] = iStepX;
                    sizes[iSegment] = iDisplayWidth;
                    heights[iSegment] = iDisplayHeight;
                }
                // The farthest slot always starts at depth 5120, the same depth the fog reaches
                // full strength at.
                if(iSegment == 9)
                {
                    iZ = 5120;
                    iDepth = 5120;
                }
                int iStartX = iX - GameCore.halfTrackWidth;
                int iStartY = GameCore.heightAt(iDepth) + iY;
                iX += GameCore.scaleValue(iStepX, GameConfig2.gridPaddingA);
                int iStepZ = GameCore.scaleValue(iDisplayWidth, GameConfig2.gridPaddingA);
                iEndZ = iZ + iStepZ;
                iY += GameCore.scaleValue(iDisplayHeight, GameConfig2.gridPaddingA);
                iEndX = iX - GameCore.halfTrackWidth;
                iEndY = GameCore.heightAt(iDepth + iStepZ) + iY;
                screenHeights[iSegment] = 0;
                scaleRatios[iSegment] = 0;
                // A slot is projected only when its far end lies at depth 200 or more; otherwise
                // its width stays 0 and draws skip it.
                if(iEndZ >= 200)
                {
                    // clip the start of the segment against the near plane
                    if(iZ < 200)
                    {
                        // The start is moved along the segment to depth 200: start depth 100, end
                        // depth 300 and X from 0 to 100 give X 0 + 100 * 100 / 200 = 50.
                        iStartX += (iEndX - iStartX) * (200 - iZ) / (iEndZ - iZ);
                        iStartY = (iEndY - iStartY) * (200 - iZ) / (iEndZ - iZ) + iStartY;
                        iZ = 200;
                    }
                    int iScale = (GameCore.projScale << GameConfig2.gridPaddingA) / iZ;
                    int iScreenY = GameCore.projCenterY - (iStartY * iScale + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA);
                    int iScreenX = GameCore.projCenterX + (iStartX * iScale + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA);
                    int iCalcScreenHeight = iScale * (GameCore.halfTrackWidth << 1) + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA;
                    // Projected widths are held between 25 and 3600 pixels. A width of 15 becomes
                    // 25 and the left x moves by -10 >> 1 = -5 to keep the road centred. Above
                    // 3600, the x shift also includes a term scaled by GameCore.offsetScale.
                    if(iCalcScreenHeight < 25)
                    {
                        iCalcScreenHeight -= 25;
                        iScreenX += iCalcScreenHeight >> 1;
                        iCalcScreenHeight = 25;
                    } else
                    if(iCalcScreenHeight > 3600)
                    {
                        iCalcScreenHeight -= 3600;
                        iScreenX += iCalcScreenHeight * GameCore.offsetScale / (GameCore.halfTrackWidth << 1) + (iCalcScreenHeight >> 1);
                        iCalcScreenHeight = 3600;
                    }
                    screenLeft[iSegment] = iScreenX;
                    screenTop[iSegment] = iScreenY;
                    screenHeights[iSegment] = iCalcScreenHeight;
                }
                if(iEndZ >= 200)
                {
                    // The reference depth is the slot's start depth. segmentWidths floors it at
                    // minDepth and scaleRatios at 200, and Math.abs keeps segmentWidths
                    // non-negative.
                    int iRefZ = iEndZ - GameCore.scaleValue(iDisplayWidth, GameConfig2.gridPaddingA);
                    if(iRefZ < GameCore.minDepth)
                        iRefZ = GameCore.minDepth;
                    segmentWidths[iSegment] = Math.abs((GameCore.projScale << GameConfig2.gridPaddingA) / iRefZ);
                    if(iRefZ < 200)
                        iRefZ = 200;
                    scaleRatios[iSegment] = (GameCore.projScale << GameConfig2.gridPaddingA) / iRefZ;
                }
                startSeg = GameCore.nextSegment(startSeg);
                iDepth += iStepZ;
                // Yaw accumulates each segment's offset, so curves build up over the ten slots.
                iYaw = segmentOffsets[startSeg] + iYaw;
                iPitch = segmentPositions[startSeg] - GameCore.trackOrigin;
                iZ = iEndZ;
            }
        }
        // The entry after the last slot holds the far end of the final segment, so slot n+1 always
        // gives the end edge for slot n.
        screenHeights[iSegment] = 0;
        scaleRatios[iSegment] = 0;
        if(iEndZ >= 200 && iDisplayWidth > 0)
        {
            int iScale = (GameCore.projScale << GameConfig2.gridPaddingA) / iEndZ;
            int iScreenY = GameCore.projCenterY - (iEndY * iScale + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA);
            int iCenterX = GameCore.projCenterX;
            int iScreenX = (iEndX * iScale + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA) + iCenterX;
            int iScreenWidth = (GameCore.halfTrackWidth << 1) * iScale + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA;
            posX[iSegment] = iX;
            posZ[iSegment] = 5120;
            posY[iSegment] = GameCore.heightAt(5120) + iY;
            if(iScreenWidth < 25)
            {
                iScreenWidth -= 25;
                iScreenX += iScreenWidth >> 1;
                iScreenWidth = 25;
            }
            screenLeft[iSegment] = iScreenX;
            screenTop[iSegment] = iScreenY;
            screenHeights[iSegment] = iScreenWidth;
            scaleRatios[iSegment] = iScale;
        }
    }

    /**
     * Draws the road colours of slot 9 minus i: the two fog-blended side bands through
     * drawSegmentBand and, on side-slope segments, the sloped sides. With drawColorBands false
     * only the slopes are drawn. hasGradient spans the bands from the screen centre.
     */
    final void drawSegment(int i, boolean drawColorBands, boolean hasGradient)
    {
        int iColorL = 0;
        int iColorR = 0;
        int iLeftEdge = 0;
        lastClip = GameCore.horizonY;
        int iHorizon = GameCore.horizonY;
        int iViewWidth = GameCore.viewWidth;
        int iRightLimit = iViewWidth + 0;
        byte byte0 = 0;
        byte byte1 = 0;
        boolean flag1 = paletteIds != null;
        int iTrackId = 9 - i;
        // A slot is skipped when either edge was not projected or its yaw reaches
        // GameCore.maxCullAngle.
        if(screenHeights[iTrackId] == 0 || screenHeights[iTrackId + 1] == 0 || Math.abs(segmentAngles[iTrackId]) >= GameCore.maxCullAngle)
            return;
        int segment = segmentIds[iTrackId];
        if(flag1)
        {
            byte0 = paletteIds[segment];
            // The end edge's flags come from the next segment, wrapping at GameCore.segmentTotal.
            byte1 = paletteIds[(segment + 1) % GameCore.segmentTotal];
        }
        drawTops[iTrackId] = iHorizon;
        clipTops[iTrackId] = 0;
        clipBottoms[iTrackId] = iViewWidth;
        int x0 = screenLeft[iTrackId];
        int y0 = screenTop[iTrackId];
        int w0 = screenHeights[iTrackId];
        int x1 = screenLeft[iTrackId + 1];
        int y1 = screenTop[iTrackId + 1];
        int w1 = screenHeights[iTrackId + 1];
        int iClosedL = segmentFlags[segment] & 1;
        int iClosedR = segmentFlags[segment] >> 1 & 1;
        int w1Open;
        int w0Open;
        // No closed slice: the whole road width is open and the edges sit at plus and minus
        // halfTrackWidth.
        if(iClosedL <= 0 && iClosedR <= 0)
        {
            leftEdges[iTrackId] = -GameCore.halfTrackWidth;
            rightEdges[iTrackId] = GameCore.halfTrackWidth;
            w1Open = w1;
            w0Open = w0;
        } else
        if(iClosedL + iClosedR >= GameCore.sliceCount)
        {
            w1Open = 0;
            x1 += w1 >> 1;
            w0Open = 0;
            x0 += w0 >> 1;
        } else
        {
            // Each closed slice removes one slice of width. Example: width 120, 6 slices and the
            // left closed give a slice of 20, so x moves right by 20 and the open width is 100.
            int iSlice0 = w0 / GameCore.sliceCount;
            int iSlice1 = w1 / GameCore.sliceCount;
            int iShift0 = iSlice0 * iClosedL;
            int iShift1 = iSlice1 * iClosedL;
            leftEdges[iTrackId] = iClosedL * GameCore.sliceStep + -GameCore.halfTrackWidth;
            rightEdges[iTrackId] = GameCore.halfTrackWidth - iClosedR * GameCore.sliceStep;
            w1Open = w1 - (iSlice1 * iClosedR + iShift1);
            x1 += iShift1;
            w0Open = w0 - (iSlice0 * iClosedR + iShift0);
            x0 += iShift0;
        }
        if(y0 >= 0 && y1 <= GameCore.horizonY)
        {
            int iPosZ = posZ[iTrackId];
            int iFog;
            // Fog runs from 0 at GameCore.fogStart to 256 at depth 5120: with fogStart 3072, depth
            // 4096 gives (1024 << 8) / 2048 = 128.
            if(iPosZ > GameCore.fogStart)
                iFog = (iPosZ - GameCore.fogStart << 8) / (5120 - GameCore.fogStart);
            else
                iFog = 0;
            if(y1 < 0)
                y1 = 0;
            if(clipBottoms[iTrackId] > 0)
            {
                int iParity;
                // Even and odd segments use table entries 0 and 1, alternating the road colour per
                // segment.
                if((segment & 1) == 0)
                    iParity = 0;
                else
                    iParity = 1;
                int iBaseR = lookupTable(2, segment, iParity);
                int iBaseL = lookupTable(1, segment, iParity);
                iColorR = GameCore.blend(GameCore.fogColor, iBaseR, iFog);
                iColorL = GameCore.blend(GameCore.fogColor, iBaseL, iFog);
                int iEdgeBaseR = lookupTable(2, segment, 2);
                int iEdgeBaseL = lookupTable(1, segment, 2);
                int iEdgeColorR = GameCore.blend(GameCore.fogColor, iEdgeBaseR, iFog);
                int iEdgeColorL = GameCore.blend(GameCore.fogColor, iEdgeBaseL, iFog);
                // Side-slope segment: the slice type picks size, offsets and which sides slope
                // from the GameCore slice tables.
                if((lodFlags[segment] & 0xc0) == 64)
                {
                    int iSliceType = lodFlags[segment] & 0xf;
                    int iNextWorld = segmentIds[iTrackId + 1];
                    boolean bFillRight;
                    boolean bFillLeft;
                    // Edge fill happens on both sides when the next slot has no slope. Otherwise
                    // it happens only on the side that slopes here and not in the next slot, or on
                    // neither.
                    if((lodFlags[iNextWorld] & 0xc0) != 64)
                    {
                        bFillRight = true;
                        bFillLeft = true;
                    } else if((GameCore.sliceFlags[lodFlags[iNextWorld] & 0xf] & 1) == 0 && (GameCore.sliceFlags[iSliceType] & 1) != 0)
                    {
                        bFillRight = false;
                        bFillLeft = true;
                    } else if((GameCore.sliceFlags[lodFlags[iNextWorld] & 0xf] & 2) == 0 && (GameCore.sliceFlags[iSliceType] & 2) != 0)
                    {
                        bFillRight = true;
                        bFillLeft = false;
                    } else
                    {
                        bFillRight = false;
                        bFillLeft = false;
                    }
                    int iSideBase = GameCore.sliceOffsets[iSliceType][segment & 1];
                    int iSideColor = GameCore.blend(GameCore.fogPalette, iSideBase, iFog);
                    int iSideSize = GameCore.sliceSizes[iSliceType];
                    int iScale0 = scaleRatios[iTrackId];
                    byte bSliceFlags = GameCore.sliceFlags[iSliceType];
                    // From here iTrackId refers to the slot's far edge, so iSide1 is the slope
                    // width at the far end and iSide0 at the near end.
                    iTrackId++;
                    int iSide1 = scaleRatios[iTrackId] * iSideSize + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA;
                    boolean bLeft;
                    if((bSliceFlags & 1) != 0)
                    {
                        iLeftEdge = x1 - iSide1;
                        bLeft = true;
                    } else
                    {
                        bLeft = false;
                    }
                    boolean bRight;
                    int iRightEdge;
                    if((bSliceFlags & 2) != 0)
                    {
                        bRight = true;
                        iRightEdge = x1 + w1Open + iSide1;
                    } else
                    {
                        bRight = false;
                        iRightEdge = 0;
                    }
                    int iSide0 = iSideSize * iScale0 + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA;
                    int iInnerLimit = 0;
                    if(bLeft)
                    {
                        int iOuterX = x0 - iSide0;
                        int iInnerX0 = x0 + 4;
                        int iInnerX1 = x1 + 4;
                        int iCutY;
                        int iCutX;
                        int iBandY;
                        int iBandX;
                        // When the slope widens toward the far edge, it is cut at screen x 0 by
                        // interpolating the row where it crosses.
                        if(iLeftEdge > iOuterX)
                        {
                            if(iOuterX < 0)
                            {
                                iCutY = (y0 - y1) * (0 - iLeftEdge) / (iOuterX - iLeftEdge) + y1 + 1;
                                iCutX = 0;
                            } else
                            {
                                iCutX = iOuterX;
                                iCutY = y0;
                            }
                            iCutY--;
                            iBandY = iCutY;
                            iOuterX = iLeftEdge;
                            iBandX = iCutX;
                        } else
                        {
                            if(iLeftEdge < 0)
                                iBandX = 0;
                            else
                                iBandX = iLeftEdge;
                            iCutY = y1;
                            iLeftEdge = iBandX;
                            iCutX = iOuterX;
                            iBandY = y0;
                        }
                        int max = Math.max(iInnerX0, iInnerX1);
                        if(max > 0)
                        {
                            if(iOuterX > 0)
                            {
                                if(bFillLeft)
                                {
                                    GLLib.setColor(iEdgeColorL);
                                    // Edge colour fills from the screen's left side to the outer
                                    // slope point, between the far row and the horizon.
                                    GameCore.fillRect(0, y1, Math.max(iCutX, iLeftEdge), GameCore.horizonY - y1);
                                }
                                if(iCutX > iLeftEdge)
                                {
                                    GLLib.setColor(iSideColor);
                                    GameCore.fillTriangle(iOuterX, iBandY, iLeftEdge, y1, iBandX, iBandY);
                                    GameCore.fillRect(iBandX, iBandY, iOuterX - iBandX, GameCore.horizonY - iBandY);
                                }
                                GLLib.setColor(iColorL);
                                GameCore.fillTriangle(iOuterX, iBandY, iLeftEdge, y1, iCutX, iCutY);
                                if(iBandY != y0)
                                    GameCore.fillRect(iBandX, iBandY, iOuterX - iBandX, y0 - iBandY);
                            }
                            GLLib.setColor(iColorL);
                            if(max > iOuterX)
                                GameCore.fillRect(iOuterX, y1, max - iOuterX, y0 - y1);
                        }
                        // GameCore.renderedFlag is set after each sloped side is drawn.
                        GameCore.renderedFlag = true;
                        iInnerLimit = Math.max(x0, x1);
                    }
                    if(bRight)
                    {
                        int iOuterX = x0 + w0Open + iSide0;
                        int iInnerX0 = x0 + w0Open - 4;
                        int iInnerX1 = x1 + w1Open - 4;
                        int iCutY;
                        int iCutX;
                        int iBandX;
                        int iBandY;
                        if(iRightEdge < iOuterX)
                        {
                            int iCutRow;
                            // Mirror of the left side, clipped at iRightLimit (the view width)
                            // instead of 0.
                            if(iOuterX > iRightLimit)
                            {
                                iCutRow = (y0 - y1) * (iRightLimit - iRightEdge) / (iOuterX - iRightEdge) + y1 + 1;
                                iCutX = iRightLimit;
                            } else
                            {
                                iCutX = iOuterX;
                                iCutRow = y0;
                            }
                            iCutY = iCutRow - 1;
                            iOuterX = iRightEdge;
                            iBandX = iCutX;
                            iBandY = iCutY;
                        } else
                        {
                            if(iRightEdge > iRightLimit)
                                iRightEdge = iRightLimit;
                            iCutY = y1;
                            iCutX = iRightEdge;
                            iBandY = y0;
                            iBandX = iOuterX;
                        }
                        int min = Math.min(iInnerX0, iInnerX1);
                        if(min < iRightLimit)
                        {
                            if(iOuterX < iRightLimit)
                            {
                                if(bFillRight)
                                {
                                    GLLib.setColor(iEdgeColorR);
                                    GameCore.fillRect(Math.min(iBandX, iRightEdge), y1, GameCore.viewWidth - Math.min(iBandX, iRightEdge), GameCore.horizonY - y1);
                                }
                                if(iBandX < iRightEdge)
                                {
                                    GLLib.setColor(iSideColor);
                                    GameCore.fillTriangle(iOuterX, iBandY, iRightEdge, y1, iCutX, iBandY);
                                    GameCore.fillRect(iOuterX, iBandY, iCutX - iOuterX, GameCore.horizonY - iBandY);
                                }
                                GLLib.setColor(iColorR);
                                GameCore.fillTriangle(iOuterX, iBandY, iRightEdge, y1, iBandX, iCutY);
                                if(iBandY != y0)
                                    GameCore.fillRect(iRightEdge, iBandY, iCutX - iOuterX, y0 - iBandY);
                            }
                            GLLib.setColor(iColorR);
                            if(min < iOuterX)
                            {
                                // The right inner fill starts no further left than the left side's
                                // inner limit, so the two sides don't overlap.
                                if(min >= iInnerLimit)
                                    iInnerLimit = min;
                                GameCore.fillRect(iInnerLimit, y1, iOuterX - iInnerLimit, y0 - y1);
                            }
                        }
                        GameCore.renderedFlag = true;
                    }
                }
                if(drawColorBands)
                {
                    // Gradient mode uses the screen centre for both road edges with zero width, so
                    // the two bands meet in the middle.
                    if(hasGradient)
                        drawSegmentBand(segment, GameCore.viewWidth / 2, GameCore.viewWidth / 2, 0, 0, y0, y1, 0, GameCore.viewWidth, iColorL, iColorR, byte0, byte1);
                    else
                        drawSegmentBand(segment, x0, x1, w0Open, w1Open, y0, y1, 0, iRightLimit, iColorL, iColorR, byte0, byte1);
                }
            }
        }
        // Highlight colours update only when the near edge reaches the horizon: fogged road
        // colours when the segment has a palette byte, otherwise the fixed value 0xff00ff.
        if(y0 >= GameCore.horizonY)
        {
            if(flag1 && paletteIds[segment] != 0)
            {
                highlightColorA = iColorL;
                highlightColorB = iColorR;
            } else
            {
                highlightColorA = 0xff00ff;
                highlightColorB = 0xff00ff;
            }
        }
        clipTops[10] = 0;
        clipBottoms[10] = iViewWidth;
    }

    /**
     * Each non-null timer with negative remaining time reloads from entry 1 and clears its output.
     * Otherwise the output is computed from the elapsed time through GameCore.clamp and the
     * remaining time drops by deltaTime. Example: reload 100, remaining 30 and delta 16 pass
     * elapsed 70 and leave 14 remaining.
     */
    public final void tickTimers(int deltaTime)
    {
        for(int i = 0; i < timers.length; i++)
        {
            if(timers[i] != null)
            {
                int[] timer = timers[i];
                if(timer[0] < 0)
                {
                    timer[0] = timer[1];
                    timer[2] = 0;
                } else
                {
                    int remaining = timer[0];
                    int total = timer[1];
                    timer[2] = (short)GameCore.clamp(0, timer[3], total - remaining, total + 1);
                    timer[0] -= deltaTime;
                }
            }
        }
    }

    /**
     * Sets the render target height to the slot's drawTops, then runs state 6 of each actor in
     * objectLists, in decreasing segment offset order.
     */
    final void flushSegment(int seg)
    {
        seg = 9 - seg;
        GameCore.setRenderTarget(GLLib.screenWidth, drawTops[seg]);
        Actor objectList[] = objectLists[seg];
        short actors = objectCounts[seg];
        for(int j = 0; j < actors; j++)
            objectList[j].runStateMachine(6);
    }

    /**
     * Draws slot 9 minus iSegment: a quad for world segment 0 and then every non-routed command
     * slot of its segment. It finishes by resetting the render target to the full screen.
     */
    final void drawWorld(int iSegment)
    {
        int i = 9 - iSegment;
        if(segmentKinds[segmentIds[i]] == 1)
        {
            GLLib.debugLog((new StringBuffer("cTrack_Draw.h:283:DrawWorld() - Skipping segment - _iSegment:")).append(iSegment)
                    .append("   world:").append(segmentIds[i]).toString());
            return;
        }
        GameCore.setRenderTarget(GLLib.screenWidth, drawTops[i]);
        if(Math.abs(segmentAngles[i]) >= GameCore.maxCullAngle)
            return;
        int j = segmentIds[i];
        int iPosZ = posZ[i];
        int iFog;
        // Same linear fog as drawSegment, 0 at fogStart up to 256 at depth 5120.
        if(iPosZ > GameCore.fogStart)
            iFog = (iPosZ - GameCore.fogStart << 8) / (5120 - GameCore.fogStart);
        else
            iFog = 0;
        // Segment 0 gets a white quad (16777215, that is 0xffffff) blended toward the fog palette.
        // It spans 200 depth units along the slot and is drawn only when more than 200 units away.
        if(j == 0 && iPosZ > 200)
        {
            int color = iFog > 0 ? GameCore.blend(GameCore.fogPalette, 16777215, iFog) : 16777215;
            int numSlices = GameCore.sliceCount >> 1;
            int left = segmentFlags[i] & 1;
            int right = segmentFlags[i] >> 1 & 1;
            // Width of one slice across the full track: halfTrackWidth 300 over 6 slices gives
            // 100. The quad spans the central slices minus any closed ones.
            int sliceWidth = (GameCore.halfTrackWidth << 1) / GameCore.sliceCount;
            int iLeftBase = (numSlices - left) * -sliceWidth + posX[i];
            int iLeftX = cameraOffset + iLeftBase;
            int iRightX = (numSlices - right) * sliceWidth + posX[i] + cameraOffset;
            int iNearZ = posZ[i];
            // Zero depths are replaced by 1 so the scale divisions cannot divide by zero.
            int iz = iNearZ == 0 ? 1 : iNearZ;
            int iNearScale = (GameCore.projScale << GameConfig2.gridPaddingA) / iz;
            int iNearLeft = GameCore.projCenterX + (iLeftX * iNearScale + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA);
            int iNearRight = GameCore.projCenterX + (iRightX * iNearScale + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA);
            int iNearY = GameCore.projCenterY - (iNearScale * posY[i] + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA);
            int iFarZ = (sizes[i] * 200 + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA) + posZ[i];
            int iFarZSafe = iFarZ == 0 ? 1 : iFarZ;
            int iFarScale = (GameCore.projScale << GameConfig2.gridPaddingA) / iFarZSafe;
            int iFarLeft = GameCore.projCenterX + (iLeftX * iFarScale + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA);
            int iFarRight = GameCore.projCenterX + (iRightX * iFarScale + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA);
            int iFarY = GameCore.projCenterY - (iFarScale * posY[i] + (1 << GameConfig2.gridPaddingA - 1) >> GameConfig2.gridPaddingA);
            GLLib.setColor(color);
            GameCore.fillTriangle(iNearLeft, iNearY, iFarLeft, iFarY, iFarRight, iFarY);
            GameCore.fillTriangle(iNearLeft, iNearY, iFarRight, iFarY, iNearRight, iNearY);
        }
        for(int k = 0; k < GameCore.slotsPerSegment; k++) {
            int l = GameCore.slotsPerSegment * j + k;
            int cmd = f3dCommands[l];
            int cmdType = (cmd >> 28) & 0xf;
            short sCmdDx = f3dOffsetX[l];
            short sCmdDy = f3dOffsetY[l];
            // Empty slots and bit-16 commands are passed over here; drawTrackSegment draws the
            // routed ones.
            if(cmd == 0 || (cmd >> 16 & 1) == 1)
                continue;
            if(cmdType == 3)
            {
                int flags = (cmd >> 17) & 3;
                // Mirrored commands subtract cameraOffset instead of adding it, matching their
                // negated X offsets in drawF3DCommand.
                drawF3DCommand(cmd & 0xffff, i, sCmdDx + (flags != 0 ? -cameraOffset : cameraOffset), sCmdDy, flags, l);
            } else if(GameCore.f3dTypeEnabled && (cmd >> 28 & 0xf) == 12 && segmentIds[i] >= 0 && segmentIds[i] <= 0)
            {
                int flags = cmd >> 17 & 3;
                drawF3DCommand(cmd & 0xffff, i, sCmdDx + (flags != 0 ? -cameraOffset : cameraOffset), sCmdDy, flags, l);
            } else if(cmdType == 1)
            {
                // Type 1 draws a ring command's frame at its offsets, only while its draw state is
                // 0. Draw failures are swallowed.
                int aiTrackCommand[] = commands[cmd & 0xfff];
                int iCmdX = aiTrackCommand[5];
                int iCmdY = aiTrackCommand[6];
                int iCmdState = aiTrackCommand[7];
                int iCmdFrame = aiTrackCommand[1];
                int iCmdFlip = aiTrackCommand[8] == 0 ? 0 : 1;
                if(iCmdState == 0)
                {
                    try
                    {
                        drawF3DCommand(iCmdFrame, i, iCmdX + cameraOffset, iCmdY, iCmdFlip, l);
                    }
                    catch(Exception exception1)
                    {
                    }
                }
            }
        }
        GameCore.setRenderTarget(GLLib.screenWidth, GLLib.screenHeight);
    }

    /**
     * Drops every array, clears nested rows and cameraOffset, then calls initArrays. The renderer
     * stays usable with fresh zeroed state and an empty ring at row 0.
     */
    public final void release()
    {
        if(textureAnims != null)
        {
            for(int i = 0; i < textureAnims.length; i++)
                textureAnims[i] = null;

            textureAnims = null;
        }

        if(timers != null)
        {
            for(int i = 0; i < timers.length; i++)
                timers[i] = null;

            timers = null;
        }

        segmentIds = null;
        posX = null;
        posZ = null;
        posY = null;
        angles = null;
        segmentAngles = null;
        sizes = null;
        heights = null;
        scaleRatios = null;
        drawTops = null;
        clipTops = null;
        clipBottoms = null;
        objectCounts = null;
        segmentHasF3D = null;
        f3dOffsetX = null;
        f3dOffsetY = null;

        if(objectLists != null)
        {
            for(int i = 0; i < objectLists.length; i++)
                objectLists[i] = null;

            objectLists = null;
        }
        segmentAux = null;
        screenLeft = null;
        screenTop = null;
        screenHeights = null;
        segmentWidths = null;
        leftEdges = null;
        rightEdges = null;
        segmentKinds = null;
        spriteIds = null;
        segmentOffsets = null;
        segmentPositions = null;
        segmentFlags = null;
        textureIdsA = null;
        textureIdsB = null;
        f3dCommands = null;
        lodFlags = null;
        paletteIds = null;
        cameraOffset = 0;

        initArrays();
    }

    /**
     * Advances the claimed animation rows of the ten view slots. Mode 1 restarts when its timer
     * runs out. Mode 3 alternates a random pause (phase 2) with a replay. Mode 2 stops after one
     * run and sets phase 1. While a timer runs, entries 9 to 11 get the sprite's values for the
     * current frame.
     */
    public final void updateTextureAnims()
    {
        for(int i = 0; i < 10; i++)
        {
            for(int j = 0; j < GameCore.slotsPerSegment; j++)
            {
                int k = segmentIds[i] * GameCore.slotsPerSegment + j;
                if(GameCore.jsAnimEnabled && textureAnims[k][3] >= 0 && textureAnims[k][3] >= 0)
                {
                    // Uses non-short-circuit operators: a row is freed when its stored slot index
                    // is below GameCore.playerSegment, the player has completed a lap, and
                    // nearFinish is off.
                    if(textureAnims[k][0] < GameCore.playerSegment & (GameCore.player.lapCount > 0 & !GameCore.nearFinish))
                    {
                        stopTextureAnim(k);
                    } else
                    {
                        // The timer counts down by GameCore.scaleTime of the frame's delta time; a
                        // negative timer is not decremented again.
                        if(textureAnims[k][4] >= 0)
                            textureAnims[k][4] -= GameCore.scaleTime(GameCore.deltaTime);
                        if(textureAnims[k][4] < 0)
                        {
                            if(textureAnims[k][7] == 1)
                            {
                                restartTextureAnim(k);
                            } else
                            if(textureAnims[k][7] == 3)
                            {
                                if(textureAnims[k][8] == 0)
                                {
                                    // The first expiry in mode 3 starts a pause of random length
                                    // up to the duration and marks phase 2, which the draw code
                                    // shows as the static frame.
                                    textureAnims[k][8] = 2;
                                    textureAnims[k][4] = (short)GLLib.random(0, textureAnims[k][5]);
                                } else
                                if(textureAnims[k][8] == 2 || textureAnims[k][8] == -1)
                                {
                                    textureAnims[k][8] = 0;
                                    restartTextureAnim(k);
                                }
                            } else
                            if(textureAnims[k][7] == 2)
                            {
                                if(textureAnims[k][8] == 0)
                                {
                                    stopTextureAnim(k);
                                    textureAnims[k][8] = 1;
                                } else
                                if(textureAnims[k][8] == -1);
                            }
                        } else
                        {
                            // Resolve textures here
                            short siFrame = textureAnims[k][1];
                            short siAnim = textureAnims[k][2];
                            short siTimer = textureAnims[k][4];
                            short siDuration = textureAnims[k][5];
                            // The frame index comes from GameCore.clamp with the elapsed time
                            // (duration minus timer) over the duration and the sprite's last frame
                            // index.
                            int iFrameIndex = GameCore.clamp(0, GameCore.sprites[siFrame].getFrameCount(siAnim) - 1, siDuration - siTimer, siDuration);
                            textureAnims[k][9] = (short)GameCore.sprites[siFrame].getSpriteX(siAnim, iFrameIndex);
                            textureAnims[k][10] = (short)GameCore.sprites[siFrame].getSpriteY(siAnim, iFrameIndex);
                            textureAnims[k][11] = (short)GameCore.sprites[siFrame].getSpriteZ(siAnim, iFrameIndex);
                        }
                    }
                }
            }
        }

        // nearFinish turns on within the last 10 segments and off past segment 10 once a lap is
        // done; in between it keeps its value.
        if(GameCore.player.segment > GameCore.segmentTotal - 10)
            GameCore.nearFinish = true;
        else
        if(GameCore.player.segment > 10 & GameCore.player.lapCount > 0)
            GameCore.nearFinish = false;
    }

    /**
     * Sets every entry of every row to -1 so all rows count as free. Rows from initArrays hold 0
     * and can't be claimed, so this must run before animations are wanted.
     */
    public final void initTextureAnims()
    {
        GLLib.debugLog("cTrack_Update.h:246:InitF3DTextureAnimArray()");
        for(int i = 0; i < textureAnims.length; i++)
        {
            for(int j = 0; j < textureAnims[i].length; j++)
                textureAnims[i][j] = -1;
        }
    }

    /**
     * Scans the ring until the first null row and returns true as soon as a row has state 5, 6, 7
     * or 11; an empty ring returns false.
     */
    final boolean hasBlockingCommand()
    {
        boolean flag = false;
        for(int i = 0; i < commands.length && commands[i] != null;)
        {
            switch(commands[i][0])
            {
            default:
                i++;
                break;

            case 5:
            case 6:
            case 7:
            case 11:
                flag = true;
                break;
            }
            if(flag)
                break;
        }
        return flag;
    }
}
