/*
 * Copies one animation's frames into a renderer's ring of 200 segment slots, starting at its
 * tempIndexA. It then attaches the events of one variant to free cells of those segments and
 * copies them into a ring of 100 medal slots, starting at tempIndexB. The variant is either forced
 * through Display2 or drawn at random, and it picks the event list. After playFrame, tempIndexA
 * points past the frames just written, so a following call writes after them.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

public final class Animation {
    int cellFrames[];
    /**
     * Cells per frame: cellX, cellY and cellColors hold cellCount entries for each frame, one
     * frame after another, so frame f's cells start at cellCount * f.
     */
    int cellCount;
    int anchorX[];
    int frameCount;
    boolean mirrored[];
    /**
     * In playFrame this serves only as the bound passed to GLLib.randomInt when choosing the event
     * variant.
     */
    int duration;
    short cellX[];
    short cellY[];
    short srcX[];
    short srcY[];
    short srcWidth[];
    /**
     * One row per variant, each a run of 9-int records, with eventCounts giving how many records
     * the row holds. Word 1 of -1 skips the event, word 4 is the frame offset, and word 0 picks
     * the reward branch.
     */
    int events[][];
    int eventCounts[];
    byte tags[];
    int cellColors[];
    int colorR[];
    int colorG[];
    int loopCount;
    int spriteHeight;
    int frameDelay;
    int offsetX[];
    byte alphas[];
    int startTime;
    /**
     * The constructor leaves this null, so it must be set before playFrame runs with any frames.
     */
    int[][] clips;
    byte cellFlags[];
    byte extraData[];
    int animationId;

    public Animation(int animationId) {
        frameCount = 0;
        cellCount = 0;
        this.clips = (int[][]) null;
        this.animationId = animationId;
    }

    public final void playFrame(TrackRenderer renderer) {
        short[] spareShorts = renderer.spareShorts;
        short[] segmentKinds = renderer.segmentKinds;
        short[] friendRecordIds = renderer.friendRecordIds;
        int[] segmentLengths = renderer.segmentLengths;
        int[] segmentZ = renderer.segmentZ;
        byte[] segmentEdgeFlags = renderer.segmentEdgeFlags;
        boolean[] segmentVisible = renderer.segmentVisible;
        int[] segmentGroups = renderer.segmentGroups;
        int[] textureIdsA = renderer.textureIdsA;
        int[] textureIdsB = renderer.textureIdsB;
        int[][] animationTimers = renderer.animationTimers;
        byte[] blendFlags = renderer.blendFlags;
        int[] cellData = renderer.cellData;
        byte[] cellFlags2 = renderer.cellFlags;
        short[] cellOffsetsX = renderer.cellOffsetsX;
        short[] cellOffsetsY = renderer.cellOffsetsY;
        short[][] textureStates = renderer.textureStates;
        int[][] medals = renderer.medals;
        int insertPosition = renderer.tempIndexA;
        // With Display2.forceVariant set, every call uses the same variant. Whenever eventCounts
        // is non-empty, the variant must be a valid row of both events and eventCounts.
        int variant = Display2.forceVariant ? Display2.forcedVariant : GLLib.randomInt(0, this.duration);
        for (int frame = 0; frame < this.frameCount; frame++) {
            spareShorts[insertPosition] = this.srcX[frame];
            segmentKinds[insertPosition] = this.srcY[frame];
            friendRecordIds[insertPosition] = this.srcWidth[frame];
            segmentLengths[insertPosition] = this.anchorX[frame];
            segmentZ[insertPosition] = this.offsetX[frame];
            segmentEdgeFlags[insertPosition] = this.alphas[frame];
            segmentVisible[insertPosition] = this.mirrored[frame];
            segmentGroups[insertPosition] = this.spriteHeight;
            textureIdsA[insertPosition] = this.colorR[frame];
            textureIdsB[insertPosition] = this.colorG[frame];
            // This stores the row reference, so the renderer and this animation share one int
            // array.
            animationTimers[insertPosition] = this.clips[frame];
            if (this.extraData != null) {
                blendFlags[insertPosition] = this.extraData[frame];
            }
            // Each segment slot owns Display2.cellsPerSegment cell entries. cellCount must not
            // exceed that number, or the copy runs into the next slot's block.
            int normal = insertPosition * Display2.cellsPerSegment;
            int cellOffset = this.cellCount * frame;
            int j;
            for (j = 0; j < this.cellCount; j++) {
                cellData[normal] = this.cellColors[cellOffset];
                cellOffsetsX[normal] = this.cellX[cellOffset];
                cellOffsetsY[normal] = this.cellY[cellOffset];
                normal++;
                cellOffset++;
            }
            // Zeroes the unused cells, because a zero cell is what the event pass below treats as
            // a free place.
            while (j < Display2.cellsPerSegment) {
                cellData[normal] = 0;
                cellOffsetsX[normal] = 0;
                cellOffsetsY[normal] = 0;
                normal++;
                j++;
            }
            cellFlags2[insertPosition] = this.tags[frame];
            int normal2 = insertPosition * Display2.cellsPerSegment;
            // Clears index 3 of every texture state in the block, so each of those rows must
            // already exist.
            for (int slot = 0; slot < Display2.cellsPerSegment; slot++) {
                textureStates[normal2][3] = -1;
                normal2++;
            }
            insertPosition++;
            // Wraps the ring: starting at 198 with 3 frames writes slots 198, 199 and 0.
            if (insertPosition >= 200) {
                insertPosition = 0;
            }
        }
        int insertPosition2 = renderer.tempIndexB;
        if (this.eventCounts.length > 0) {
            int filledCount = 0;
            for (int e = 0; e < this.eventCounts[variant]; e++) {
                // Finds the slot of the event's frame. For example, tempIndexA 198 plus offset 2
                // gives 200, which wraps to 0, the slot frame 2 was written to.
                int normal3 = renderer.tempIndexA + this.events[variant][(e * 9) + 4];
                if (normal3 >= 200) {
                    normal3 %= 200;
                }
                if (this.events[variant][(e * 9) + 1] != -1) {
                    // Scans the slot's cells from the last one down and takes the first zero. A
                    // copied cell whose colour is 0 also counts as free, and if no cell is zero
                    // the event is skipped.
                    int cellSlot = Display2.cellsPerSegment - 1;
                    while (true) {
                        if (cellSlot >= 0) {
                            int cellIndex = (Display2.cellsPerSegment * normal3) + cellSlot;
                            if (cellData[cellIndex] == 0) {
                                int insertPosition3 = renderer.tempIndexB;
                                renderer.tempIndexB = insertPosition3 + 1;
                                filledCount++;
                                if (medals[insertPosition3] == null) {
                                    medals[insertPosition3] = new int[9];
                                }
                                int src = e * 9;
                                for (int k = 0; k < 9; k++) {
                                    medals[insertPosition3][k] = this.events[variant][src];
                                    src++;
                                }
                                if (renderer.tempIndexB >= 100) {
                                    renderer.tempIndexB %= 100;
                                }
                                // mark the free cell with the event slot and the chosen variant
                                cellData[cellIndex] = (insertPosition3 + (variant << 24)) | 268435456;
                                break;
                            } else {
                                cellSlot--;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
            // Assigns rewards to the medal slots filled above, starting at the old tempIndexB;
            // events that were dropped above get no slot.
            int eventTotal = filledCount;
            for (int n = 0; n < eventTotal; n++) {
                // Word 0 of the copied record picks how the slot is filled; any value other than 0
                // or 1 leaves the record as it was copied.
                switch (medals[insertPosition2][0]) {
                    case 0:
                        int rewardIdx = Display2.rewardIndex(renderer.getMedalValue(insertPosition2));
                        // A positive penaltyMode negates the reward type and fixes the amount at
                        // 1, while the params stay the same.
                        if (Display2.penaltyMode > 0) {
                            renderer.setMedal(insertPosition2, -Display2.rewardTypes[rewardIdx], 1, Display2.rewardParams[rewardIdx]);
                            break;
                        } else {
                            renderer.setMedal(insertPosition2, Display2.rewardTypes[rewardIdx], Display2.rewardAmounts[rewardIdx], Display2.rewardParams[rewardIdx]);
                            break;
                        }
                    case 1:
                        // Item 0 takes the same path as case 0. Items 26, 27, 28 and 11 read
                        // itemValues rows 3, 1, 4 and 2, and any other item reads row 0, each at
                        // the slot's medal offset; only item 11 sets specialItemSpawned.
                        int itemType = Display2.nextItemType();
                        if (itemType != -1) {
                            if (itemType != 0) {
                                if (itemType != 26) {
                                    if (itemType != 27) {
                                        if (itemType != 28) {
                                            if (itemType != 11) {
                                                renderer.setMedal(insertPosition2, itemType, Display2.itemValues[0][renderer.getMedalOffset(insertPosition2)], 0);
                                                break;
                                            } else {
                                                renderer.setMedal(insertPosition2, 11, Display2.itemValues[2][renderer.getMedalOffset(insertPosition2)], 0);
                                                Display2.specialItemSpawned = true;
                                                break;
                                            }
                                        } else {
                                            renderer.setMedal(insertPosition2, itemType, Display2.itemValues[4][renderer.getMedalOffset(insertPosition2)], 0);
                                            break;
                                        }
                                    } else {
                                        renderer.setMedal(insertPosition2, 27, Display2.itemValues[1][renderer.getMedalOffset(insertPosition2)], 0);
                                        break;
                                    }
                                } else {
                                    renderer.setMedal(insertPosition2, 26, Display2.itemValues[3][renderer.getMedalOffset(insertPosition2)], 0);
                                    break;
                                }
                            } else {
                                int rewardIdx2 = Display2.rewardIndex(renderer.getMedalValue(insertPosition2));
                                if (Display2.penaltyMode > 0) {
                                    renderer.setMedal(insertPosition2, -Display2.rewardTypes[rewardIdx2], 1, Display2.rewardParams[rewardIdx2]);
                                    break;
                                } else {
                                    renderer.setMedal(insertPosition2, Display2.rewardTypes[rewardIdx2], Display2.rewardAmounts[rewardIdx2], Display2.rewardParams[rewardIdx2]);
                                    break;
                                }
                            }
                        } else {
                            // When no item is available, word 7 of the slot becomes -1 and nothing
                            // else changes.
                            medals[insertPosition2][7] = -1;
                            break;
                        }
                    default:
                        break;
                }
                insertPosition2++;
                if (insertPosition2 >= 100) {
                    insertPosition2 %= 100;
                }
            }
        }
        // Moves the frame ring past this animation: 198 plus 3 frames gives 201, which is stored
        // as 1.
        renderer.tempIndexA += this.frameCount;
        if (renderer.tempIndexA >= 200) {
            renderer.tempIndexA %= 200;
        }
        Display2.lastAnimationId = this.animationId;
    }
}
