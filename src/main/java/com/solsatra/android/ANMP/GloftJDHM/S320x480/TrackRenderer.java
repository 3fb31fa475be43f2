/*
 * Projects a window of ten consecutive track segments into screen space, then draws them with
 * their roadside shadows, edge strips, attached geometry and actors. buildTrackSegments walks the
 * per-world-segment tables (segmentKinds, segmentLengths, segmentZ) and fills per-slot arrays for
 * slots 0 to 9 plus a closing slot 10. drawSegmentTextures, drawSegment, drawF3dCommands and
 * renderSegmentObjects read those arrays by slot, each turning the caller's index i into slot 9 -
 * i. insertObject files actors into per-slot lists that buildTrackSegments empties, so insertion
 * has to follow each rebuild. Rows of textureStates are claimed while drawF3dCommands walks opcode
 * lists and advanced by updateTextureAnimations, while medals holds collectible records that
 * drawSegment reads and updateGoldMedals retypes.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

public final class TrackRenderer {
    /**
     * Collectible records indexed by id, filled elsewhere; the shown code reads [0] as type, [1]
     * as an alternate geometry file, [2] as score, [4] as value, [5] as lane offset, [6] as Y
     * offset, [7] as disabled flag and [8] as flip flag. A null row ends the list for
     * updateGoldMedals and hasSpecialItem.
     */
    public int[][] medals;
    /**
     * World segment id shown in each view slot; slot 0 is the segment buildTrackSegments starts
     * from and each later slot is reached through Display2.nextSegment.
     */
    public int[] worldIds;
    /**
     * Per-slot world geometry at the slot's near edge (X, depth, height); drawF3dCommands blends
     * slot s and slot s + 1 of these arrays to place vertices inside a segment, so slot 10 must
     * hold the closing edge.
     */
    public int[] offsetX;
    public int[] depths;
    public int[] offsetHeights;
    /**
     * Per-slot step along X, depth and height across one segment, in the fixed-point scale of
     * GameConfig.fontSize; the names are kept as they stand, but the values are the step_x, step_z
     * and step_y of buildTrackSegments.
     */
    public int[] sinValues;
    public int[] cosValues;
    public int[] tiltValues;
    /**
     * Projection factor per slot, (projectionScale << fontSize) divided by the slot's near depth
     * floored at 200; set to 0 when the slot ends nearer than depth 200. Shadow widths in
     * drawSegmentTextures are scaled by it.
     */
    private int[] scaleFactors;
    /**
     * Per-slot clip height used by drawSegment and renderSegmentObjects; drawSegmentTextures sets
     * it to Display2.viewHeight for each slot it processes.
     */
    public int[] clipBounds;
    public int[] clipFlags;
    public int[] clipLimits;
    private short[] objectCounts;
    int clipBottom;
    /**
     * Absolute projection factor at each slot's near depth, floored at Display2.nearClip rather
     * than at 200 as scaleFactors is.
     */
    private int[] widths;
    /**
     * Road-space X of the left and right drivable limits per slot, narrowed by whole lanes when
     * segmentEdgeFlags bits are set; drawF3dCommands anchors geometry to leftEdges when mirrored
     * and to rightEdges otherwise.
     */
    private int[] leftEdges;
    private int[] rightEdges;
    /**
     * screenXs, screenYs and screenSizes hold the screen X of the road's left edge, the screen Y
     * and the projected road width at each slot's near edge. A width of 0 marks an unprojected
     * slot, which makes drawSegmentTextures skip both that slot and the slot before it.
     */
    int[] screenXs;
    short[] spareShorts;
    int[] screenYs;
    int[] screenSizes;
    /**
     * Optional per-entry timers of four ints: [0] time left, [1] total time, [2] output value, [3]
     * target value; updateAnimationTimers skips null entries.
     */
    int[][] animationTimers = null;
    /**
     * One 14-short row per track cell (world id * cellsPerSegment + cell): [0] owning cell index,
     * [1] sprite id, [2] sequence, [3] animation index with -1 meaning free, [4] time left, [5]
     * total time, [6] nominal duration, [7] mode, [8] phase, [9] frame module, [10] and [11] piece
     * offsets, [12] geometry file, [13] extra parameter.
     */
    short[][] textureStates;
    int[] textureIdsA;
    int[] textureIdsB;
    /**
     * Per cell word: bits 28 to 31 give the cell type, bit 16 hides the cell, bits 17 and 18 are
     * flip flags, the low 16 bits name a geometry file, and for type 1 the low 12 bits index
     * medals.
     */
    public int[] cellData;
    short[] cellOffsetsX;
    short[] cellOffsetsY;
    /**
     * Per world segment: a top-two-bit pattern equal to 64 after masking with 0xc0 marks a shadow
     * segment, and the low four bits select the shadow type in Display2's shadow tables.
     */
    byte[] cellFlags;
    /**
     * Per-slot running track distance built from start_offset and segmentLengths; slots whose
     * absolute value reaches Display2.maxSegmentDistance are not drawn.
     */
    private int[] segmentDistances;
    /**
     * Lateral shift added to each cell's X before drawF3dCommands; it is negated for mirrored
     * cells because the mirror negates it again, so flipped and unflipped cells both move by
     * +laneOffset in world X.
     */
    int laneOffset;
    /**
     * Per world segment edge-strip flags read by drawRowEdges: bit 64 slants the left strip, bit
     * 128 slants the right strip, and the low six bits, doubled, give the angle passed to
     * GLLib.tangent.
     */
    byte[] blendFlags;
    /**
     * Strip colors remembered by drawSegmentTextures when a slot's near edge reaches the bottom of
     * the view; drawRowEdges paints the corner triangle below a slanted strip with them.
     */
    private int edgeColorA;
    private int edgeColorB;
    int tempIndexA;
    int tempIndexB;
    /**
     * Per-slot actor lists of capacity 10 filled by insertObject; only the first
     * objectCounts[slot] entries are current, and later entries can still hold actors from an
     * earlier build.
     */
    private Actor[][] trackObjects;
    /**
     * Per world segment kind: 1 is skipped by buildTrackSegments and drawSegment, 2 copies
     * precomputed slot data from the current track's renderer, and 3 records the segment in
     * Display2.markedSegment before being built like an ordinary segment.
     */
    short[] segmentKinds;
    short[] friendRecordIds;
    int[] segmentLengths;
    int[] segmentZ;
    /**
     * Per world segment: bit 0 closes one lane on the left side and bit 1 closes one lane on the
     * right side, as read by drawSegmentTextures.
     */
    byte[] segmentEdgeFlags;
    boolean[] segmentVisible;
    int[] segmentGroups;

    public TrackRenderer() {
        this.initArrays();
    }

    /**
     * Allocates 22-entry per-slot arrays, 200-entry per-world-segment arrays and cell arrays sized
     * 200 * Display2.cellsPerSegment, so that static must hold its final value whenever this runs.
     * textureStates rows start as zeros, which updateTextureAnimations would treat as claimed, so
     * initTextureAnimations has to run before animation updates.
     */
    private void initArrays() {
        this.worldIds = new int[22];
        this.offsetX = new int[22];
        this.depths = new int[22];
        this.offsetHeights = new int[22];
        this.segmentDistances = new int[22];
        this.sinValues = new int[22];
        this.cosValues = new int[22];
        this.tiltValues = new int[22];
        this.scaleFactors = new int[22];
        this.clipBounds = new int[22];
        this.clipFlags = new int[22];
        this.clipLimits = new int[22];
        this.objectCounts = new short[22];
        this.trackObjects = new Actor[22][10];
        this.screenXs = new int[22];
        this.screenYs = new int[22];
        this.screenSizes = new int[22];
        this.widths = new int[22];
        this.leftEdges = new int[22];
        this.rightEdges = new int[22];
        this.spareShorts = new short[200];
        this.segmentKinds = new short[200];
        this.friendRecordIds = new short[200];
        this.segmentLengths = new int[200];
        this.segmentZ = new int[200];
        this.segmentEdgeFlags = new byte[200];
        this.segmentVisible = new boolean[200];
        this.segmentGroups = new int[200];
        this.textureIdsA = new int[200];
        this.textureIdsB = new int[200];
        this.blendFlags = new byte[200];
        this.animationTimers = new int[200][];
        this.cellFlags = new byte[200];
        this.cellData = new int[200 * Display2.cellsPerSegment];
        this.cellOffsetsX = new short[200 * Display2.cellsPerSegment];
        this.cellOffsetsY = new short[200 * Display2.cellsPerSegment];
        this.textureStates = new short[200 * Display2.cellsPerSegment][14];
        this.medals = new int[100][];
        this.tempIndexA = 0;
        this.tempIndexB = 0;
    }

    /**
     * Switches silver and bronze records to gold when tr is true and back when it is false. The
     * negative type keeps the original tier, so reverting restores it: a type 4 record becomes
     * type -4 with value 1 and score medalValues[0], then on false returns to type 4 with value 0
     * and score medalValues[2]; type 3 returns with value 2 and medalValues[1].
     */
    final void updateGoldMedals(boolean tr) {
        for (int i = 0; i < this.medals.length; ++i) {
            // A null row marks the end of the filled records, so the scan stops there instead of
            // failing on later empty rows.
            if (this.medals[i] == null) {
                GLLib.debugLog("cTrack_Update.h:661:SETGOLD KK!");
                break;
            }
            switch (this.medals[i][0]) {
                case 3:
                    if (tr) {
                        GLLib.debugLog("cTrack_Update.h:681:SETGOLD SILVER -> GOLD!");
                        this.setMedal(i, -3, 1, Display2.medalValues[0]);
                    }
                    break;
                case 4:
                    if (tr) {
                        GLLib.debugLog("cTrack_Update.h:672:SETGOLD BRONZE -> GOLD!");
                        this.setMedal(i, -4, 1, Display2.medalValues[0]);
                    }
                    break;
                case -3:
                    if (!tr) {
                        GLLib.debugLog("cTrack_Update.h:700:SETGOLD GOLD -> SILVER!");
                        this.setMedal(i, 3, 2, Display2.medalValues[1]);
                    }
                    break;
                case -4:
                    if (!tr) {
                        GLLib.debugLog("cTrack_Update.h:690:SETGOLD GOLD -> BRONZE!");
                        this.setMedal(i, 4, 0, Display2.medalValues[2]);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds an active actor to the draw list of the slot showing its segment, keeping each list in
     * descending segmentOffset order. It relies on buildTrackSegments having reset objectCounts
     * and worldIds for the current frame.
     */
    final void insertObject(Actor c) {
        int segment_index = -1;
        if (c.active) {
            for (int i = 0; i < 10; ++i) {
                if (c.segment == this.worldIds[i]) {
                    segment_index = i;
                    break;
                }
            }
            // Slots 0 to 8 accept any actor on their segment; slot 9 only accepts actors ahead of
            // Display2.cameraSegmentOffset, since the far slot is cut at that offset. The actor
            // must not already be visible, and projectSegment has to succeed for the slot.
            if ((segment_index >= 0) && (((segment_index < 9) || ((segment_index == 9) && (c.segmentOffset < Display2.cameraSegmentOffset))) && (!c.visible) && (c.projectSegment(segment_index)))) {
                int object_count = this.objectCounts[segment_index];
                Actor[] objPtrs = this.trackObjects[segment_index];
                // A full list of 10 drops the actor without any signal.
                if (object_count < objPtrs.length) {
                    // objects are kept sorted by descending segment offset
                    boolean found = false;
                    int a = 0;
                    while ((a < object_count) && (!found)) {
                        if (objPtrs[a].segmentOffset < c.segmentOffset) {
                            found = true;
                        } else a++;
                    }
                    // No smaller offset found means the actor goes at the end. The strict
                    // less-than keeps equal offsets in arrival order; for example, inserting 250
                    // into [300, 200, 100] stops at index 1, shifts the tail and yields [300, 250,
                    // 200, 100].
                    if (!found) a = object_count;
                    for (int b = object_count; b > a; --b)
                        objPtrs[b] = objPtrs[b - 1];
                    objPtrs[a] = c;
                    this.objectCounts[segment_index]++;
                }
            }
        }
    }

    /**
     * Walks ten segments from start_id, building each slot's world position, per-segment steps and
     * projected near edge, then projects the far edge of the last built segment into slot 10.
     * Every depth is relative to the camera; parts nearer than 200 are clipped and slots ending
     * nearer than 200 keep a screen width of 0.
     */
    public final void buildTrackSegments(int start_id, int start_offset, int base_x, int base_z, int base_y) {
        int end_x = 0;
        int z_delta = base_z - Display2.cameraZ;
        int angle = this.segmentZ[start_id] - Display2.cameraAngle;
        // Adding 1 << (fontSize - 1) before shifting right by fontSize rounds the fixed-point
        // product to the nearest unit, because + binds tighter than >>. A product worth 2.5 units
        // becomes 3 rather than 2, and the same rounding pattern recurs throughout this class.
        int player_lift = Display2.player.segmentOffset * GLLib.cosine(angle - GLLib.quarterTurn) + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize;
        // Lowers the road by how far the player has climbed along the player's segment. When the
        // player is on a different segment than the camera, the climb of a full 512-unit step at
        // the camera segment's angle is added.
        int height_base = base_y - (Display2.player.segment != Display2.cameraSegment
                ? player_lift + ((GLLib.cosine(this.segmentZ[Display2.cameraSegment] - Display2.cameraAngle - GLLib.quarterTurn) << 9) + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize)
                : player_lift);
        int segment = 0;
        int step_z = 0;
        int end_y = 0;
        int end_depth = 0;
        for (; segment < 10; segment++) {
            this.objectCounts[segment] = 0;
            this.worldIds[segment] = start_id;
            // Kind 1 segments produce no geometry and are stepped over, yet they still consume a
            // slot and keep its previous projection values.
            if (this.segmentKinds[start_id] == 1) {
                start_id = Display2.nextSegment(start_id);
            } else {
                if (this.segmentKinds[start_id] == 3) Display2.markedSegment = start_id;
                int step_x;
                int step_y;
                // Kind 2 takes the slot's values straight from the current track's renderer at the
                // same slot index and recomputes height_base from its height, instead of deriving
                // them from angles.
                if (this.segmentKinds[start_id] == 2) {
                    TrackRenderer res = Display2.tracks[Display2.trackIndex];
                    start_offset = res.segmentDistances[segment];
                    step_x = res.sinValues[segment];
                    step_z = res.cosValues[segment];
                    step_y = res.tiltValues[segment];
                    base_x = res.offsetX[segment];
                    base_z = res.depths[segment];
                    z_delta = base_z - Display2.cameraZ;
                    height_base = res.offsetHeights[segment] - Display2.curveHeight(z_delta);
                    this.offsetX[segment] = res.offsetX[segment];
                    this.depths[segment] = res.depths[segment];
                    this.offsetHeights[segment] = res.offsetHeights[segment];
                    this.sinValues[segment] = res.sinValues[segment];
                    this.cosValues[segment] = res.cosValues[segment];
                    this.tiltValues[segment] = res.tiltValues[segment];
                    this.segmentDistances[segment] = res.segmentDistances[segment];
                } else {
                    this.segmentDistances[segment] = start_offset;
                    // Steps come from cosines of the running offset and segment angle; subtracting
                    // a quarter turn turns the cosine into a sine-like component for X and height.
                    step_x = -GLLib.cosine(start_offset - GLLib.quarterTurn);
                    step_z = GLLib.cosine(angle);
                    step_y = GLLib.cosine(angle - GLLib.quarterTurn);
                    // The far slot climbs only part of its height, in proportion to the camera's
                    // offset in its segment: an offset of 256 gives half of step_y.
                    if (segment == 9) step_y = step_y * Display2.cameraSegmentOffset / 512;
                    this.offsetX[segment] = base_x;
                    this.depths[segment] = base_z;
                    this.offsetHeights[segment] = Display2.curveHeight(z_delta) + height_base;
                    this.sinValues[segment] = step_x;
                    this.cosValues[segment] = step_z;
                    this.tiltValues[segment] = step_y;
                }
                // The far slot is pinned at depth 5120, the depth where the fog fade formulas
                // reach full strength.
                if (segment == 9) {
                    base_z = 5120;
                    z_delta = 5120;
                }
                int start_x = base_x - Display2.roadHalfWidth;
                int start_y = Display2.curveHeight(z_delta) + height_base;
                base_x += Display2.fixedScale(step_x, GameConfig.fontSize);
                int depth_step = Display2.fixedScale(step_z, GameConfig.fontSize);
                end_depth = base_z + depth_step;
                height_base += Display2.fixedScale(step_y, GameConfig.fontSize);
                end_x = base_x - Display2.roadHalfWidth;
                end_y = Display2.curveHeight(z_delta + depth_step) + height_base;
                this.screenSizes[segment] = 0;
                this.scaleFactors[segment] = 0;
                if (end_depth >= 200) {
                    // clip the segment start against the near plane
                    if (base_z < 200) {
                        // Example: base_z 100, end_depth 300, start_x 0 and end_x 40 move start_x
                        // by 40 * 100 / 200 = 20, halfway to the end, and the depth becomes 200.
                        start_x += (end_x - start_x) * (200 - base_z) / (end_depth - base_z);
                        start_y = (end_y - start_y) * (200 - base_z) / (end_depth - base_z) + start_y;
                        base_z = 200;
                    }
                    // The near depth is at least 200 here, so the division cannot be by zero; a
                    // larger scale means a nearer, wider strip.
                    int scale = (Display2.projectionScale << GameConfig.fontSize) / base_z;
                    int screen_y = Display2.horizonY - (start_y * scale + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize);
                    int screen_x = Display2.centerX + (start_x * scale + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize);
                    int the_width = scale * (Display2.roadHalfWidth << 1) + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize;
                    // Example: a projected width of 15 gives an excess of -10, so screen_x moves
                    // left by 5 and the width becomes 25, widening the strip evenly about its
                    // center.
                    if (the_width < 25) {
                        the_width -= 25;
                        screen_x += the_width >> 1;
                        the_width = 25;
                    } else if (the_width > 3600) {
                        the_width -= 3600;
                        screen_x += the_width * Display2.cameraX / (Display2.roadHalfWidth << 1) + (the_width >> 1);
                        the_width = 3600;
                    }
                    this.screenXs[segment] = screen_x;
                    this.screenYs[segment] = screen_y;
                    this.screenSizes[segment] = the_width;
                }
                if (end_depth >= 200) {
                    // Subtracting the depth step again recovers the unclipped near depth. It is
                    // floored at Display2.nearClip for widths and at 200 for scaleFactors.
                    int near_depth = end_depth - Display2.fixedScale(step_z, GameConfig.fontSize);
                    if (near_depth < Display2.nearClip) near_depth = Display2.nearClip;
                    this.widths[segment] = Math.abs((Display2.projectionScale << GameConfig.fontSize) / near_depth);
                    if (near_depth < 200) near_depth = 200;
                    this.scaleFactors[segment] = (Display2.projectionScale << GameConfig.fontSize) / near_depth;
                }
                // Moves to the next world segment, carrying the running offset by that segment's
                // length and the angle from its segmentZ. The far depth becomes the next slot's
                // near depth, so neighbouring slots share an edge.
                start_id = Display2.nextSegment(start_id);
                z_delta += depth_step;
                start_offset = this.segmentLengths[start_id] + start_offset;
                angle = this.segmentZ[start_id] - Display2.cameraAngle;
                base_z = end_depth;
            }
        }
        // The loop always ends with segment equal to 10. Slot 10 is projected only when the last
        // segment ends beyond depth 200 and still moves away from the camera; otherwise its zero
        // width stops drawSegmentTextures from drawing slot 9.
        this.screenSizes[segment] = 0;
        this.scaleFactors[segment] = 0;
        if (end_depth >= 200 && step_z > 0) {
            int scale = (Display2.projectionScale << GameConfig.fontSize) / end_depth;
            int screen_y = Display2.horizonY - (end_y * scale + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize);
            int screen_x = (end_x * scale + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize) + Display2.centerX;
            int the_width = (Display2.roadHalfWidth << 1) * scale + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize;
            this.offsetX[segment] = base_x;
            this.depths[segment] = 5120;
            this.offsetHeights[segment] = Display2.curveHeight(5120) + height_base;
            if (the_width < 25) {
                the_width -= 25;
                screen_x += the_width >> 1;
                the_width = 25;
            }
            this.screenXs[segment] = screen_x;
            this.screenYs[segment] = screen_y;
            this.screenSizes[segment] = the_width;
            this.scaleFactors[segment] = scale;
        }
    }

    /**
     * Fills the ground between one slot's near edge and the next slot's near edge, narrowing the
     * road for closed lanes and painting roadside shadow wedges on shadow segments. Optional edge
     * strips follow through drawRowEdges. The caller's index is reversed, so index 0 draws slot 9.
     */
    final void drawSegmentTextures(int drawingSegment, boolean drawing_edges, boolean flat) {
        int _groundEdgeColor = 0;
        int _groundColor = 0;
        this.clipBottom = Display2.viewHeight;
        int clipTop = Display2.viewHeight;
        int clipRight = Display2.screenWidth;
        int rightLimit = clipRight;
        byte edgeFlagsA = 0;
        byte edgeFlagsB = 0;
        boolean edgeRow = this.blendFlags != null;
        drawingSegment = (10 - 1) - drawingSegment;
        // Both ends of the strip need a projected width, and segments at or beyond the maximum
        // track distance are skipped.
        if ((this.screenSizes[drawingSegment] != 0) && (this.screenSizes[(drawingSegment + 1)] != 0) && (Math.abs(this.segmentDistances[drawingSegment]) < Display2.maxSegmentDistance)) {
            int id_a = this.worldIds[drawingSegment];
            if (edgeRow) {
                // The following world segment wraps to 0 after the last one, since its index is
                // taken modulo Display2.segmentCount.
                edgeFlagsA = this.blendFlags[id_a];
                edgeFlagsB = this.blendFlags[((id_a + 1) % Display2.segmentCount)];
            }
            this.clipBounds[drawingSegment] = clipTop;
            this.clipFlags[drawingSegment] = 0;
            this.clipLimits[drawingSegment] = clipRight;
            int currentX = this.screenXs[drawingSegment];
            int currentY = this.screenYs[drawingSegment];
            int currentWidth = this.screenSizes[drawingSegment];
            int box_b0_x = this.screenXs[(drawingSegment + 1)];
            int box_b0_y = this.screenYs[(drawingSegment + 1)];
            int box_b0_width = this.screenSizes[(drawingSegment + 1)];
            // With no lane bits set the full road width is kept. Because each bit closes one lane,
            // the collapse branch below can only trigger when Display2.laneCount is 2 or less.
            int leftEdge = this.segmentEdgeFlags[id_a] & 1;
            int rightEdge = (this.segmentEdgeFlags[id_a] >> 1) & 1;
            if ((leftEdge <= 0) && (rightEdge <= 0)) {
                this.leftEdges[drawingSegment] = -Display2.roadHalfWidth;
                this.rightEdges[drawingSegment] = Display2.roadHalfWidth;
            } else if (leftEdge + rightEdge >= Display2.laneCount) {
                box_b0_x += box_b0_width >> 1;
                box_b0_width = 0;
                currentX += currentWidth >> 1;
                currentWidth = 0;
            } else {
                // Example with laneCount 4 and a near width of 100: lanes are 25 pixels, a set
                // left bit moves currentX right by 25 and cuts the width to 75, while leftEdges
                // becomes one laneWidth inside -roadHalfWidth in road units.
                int nearLaneWidth = currentWidth / Display2.laneCount;
                int farLaneWidth = box_b0_width / Display2.laneCount;
                int nearLeft = nearLaneWidth * leftEdge;
                int farLeft = farLaneWidth * leftEdge;
                this.leftEdges[drawingSegment] = leftEdge * Display2.laneWidth + -Display2.roadHalfWidth;
                this.rightEdges[drawingSegment] = Display2.roadHalfWidth - rightEdge * Display2.laneWidth;
                box_b0_width -= farLaneWidth * rightEdge + farLeft;
                box_b0_x += farLeft;
                currentWidth -= nearLaneWidth * rightEdge + nearLeft;
                currentX += nearLeft;
            }
            // The strip is drawn only when its near edge is not above the top of the screen and
            // its far edge is not below the view.
            if ((currentY >= 0) && (box_b0_y <= Display2.viewHeight)) {
                int depth = this.depths[drawingSegment];
                int _fade;
                // The fade runs from 0 at fogStart to 256 at depth 5120. Example: fogStart 3000
                // and depth 4060 give (1060 << 8) / 2120 = 128, a half blend toward
                // Display2.fogColor.
                if (depth > Display2.fogStart) {
                    _fade = (depth - Display2.fogStart << 8) / (5120 - Display2.fogStart);
                } else {
                    _fade = 0;
                }
                if (box_b0_y < 0) box_b0_y = 0;
                if (this.clipLimits[drawingSegment] > 0) {
                    // Even and odd world ids use color columns 0 and 1, which alternates stripes
                    // along the road; column 2 holds the shadow and edge tile colors.
                    int _table_index = (id_a & 1) == 0 ? 0 : 1;
                    int texture0 = getTableValue(2, id_a, _table_index);
                    int texture1 = getTableValue(1, id_a, _table_index);
                    _groundColor = Display2.blendColor(Display2.fogColor, texture0, _fade);
                    _groundEdgeColor = Display2.blendColor(Display2.fogColor, texture1, _fade);
                    int tile_color_a = getTableValue(2, id_a, 2);
                    int tile_color_b = getTableValue(1, id_a, 2);
                    int _shadowColor = Display2.blendColor(Display2.fogColor, tile_color_a, _fade);
                    int _segmentEdgeColor = Display2.blendColor(Display2.fogColor, tile_color_b, _fade);
                    // Only shadow segments draw wedges; the fill flags decide whether the flat
                    // ground beside the wedge is also painted.
                    if ((this.cellFlags[id_a] & 0xc0) == 64) {
                        int _shadow_type = this.cellFlags[id_a] & 0xf;
                        int id_b = this.worldIds[drawingSegment + 1];
                        boolean _fill_right;
                        boolean _fill_left;
                        // If the next segment is not a shadow segment, both sides are filled. If
                        // the next segment lacks this segment's left bit, only the left side is
                        // filled, and likewise for the right bit; otherwise neither side is
                        // filled.
                        if ((this.cellFlags[id_b] & 0xc0) != 64) {
                            _fill_right = true;
                            _fill_left = true;
                        } else if ((Display2.shadowFlags[this.cellFlags[id_b] & 0xf] & 1) == 0 && (Display2.shadowFlags[_shadow_type] & 1) != 0) {
                            _fill_right = false;
                            _fill_left = true;
                        } else if ((Display2.shadowFlags[this.cellFlags[id_b] & 0xf] & 2) == 0 && (Display2.shadowFlags[_shadow_type] & 2) != 0) {
                            _fill_right = true;
                            _fill_left = false;
                        } else {
                            _fill_right = false;
                            _fill_left = false;
                        }
                        int _shadow_base_color = Display2.shadowColors[_shadow_type][id_a & 1];
                        int _shadow_color = Display2.blendColor(Display2.farColor, _shadow_base_color, _fade);
                        int _shadow_size = Display2.shadowSizes[_shadow_type];
                        int _near_scale = this.scaleFactors[drawingSegment];
                        byte _shadow_bits = Display2.shadowFlags[_shadow_type];
                        // Shadow width in world units is projected with each end's own scale
                        // factor, so the wedge widens toward the viewer.
                        int _far_shadow = this.scaleFactors[drawingSegment + 1] * _shadow_size + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize;
                        int _shadow_left_far_x = 0;
                        boolean _left_shadow;
                        if ((_shadow_bits & 1) != 0) {
                            _shadow_left_far_x = box_b0_x - _far_shadow;
                            _left_shadow = true;
                        } else {
                            _left_shadow = false;
                        }
                        boolean _right_shadow;
                        int _shadow_right_far_x;
                        if ((_shadow_bits & 2) != 0) {
                            _right_shadow = true;
                            _shadow_right_far_x = box_b0_x + box_b0_width + _far_shadow;
                        } else {
                            _right_shadow = false;
                            _shadow_right_far_x = 0;
                        }
                        int _near_shadow = _shadow_size * _near_scale + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize;
                        int leftLimit = 0;
                        // When the far shadow point lies right of the near inner point, the near
                        // corner is cut at screen X 0 by interpolating along the wedge edge and
                        // lifted one pixel; otherwise the far point is clamped to X 0. A fill, a
                        // shadow triangle with a rectangle below it and a ground triangle follow.
                        if (_left_shadow) {
                            int innerX = currentX - _near_shadow;
                            int nearEdgeX = currentX + 4;
                            int farEdgeX = box_b0_x + 4;
                            int cutY;
                            int cutX;
                            int cornerY;
                            int outerX;
                            if (_shadow_left_far_x > innerX) {
                                if (innerX < 0) {
                                    cutY = (currentY - box_b0_y) * (0 - _shadow_left_far_x) / (innerX - _shadow_left_far_x) + box_b0_y + 1;
                                    cutX = 0;
                                } else {
                                    cutX = innerX;
                                    cutY = currentY;
                                }
                                cutY--;
                                cornerY = cutY;
                                innerX = _shadow_left_far_x;
                                outerX = cutX;
                            } else {
                                if (_shadow_left_far_x < 0) {
                                    outerX = 0;
                                } else {
                                    outerX = _shadow_left_far_x;
                                }
                                cutY = box_b0_y;
                                _shadow_left_far_x = outerX;
                                cutX = innerX;
                                cornerY = currentY;
                            }
                            // The band between the road edge and the wedge's inner edge reaches 4
                            // pixels into the road so no gap shows between them.
                            int max = Math.max(nearEdgeX, farEdgeX);
                            if (max > 0) {
                                if (innerX > 0) {
                                    if (_fill_left) {
                                        GLLib.setColor(_segmentEdgeColor);
                                        Display2.fillRect(0, box_b0_y, Math.max(cutX, _shadow_left_far_x), Display2.viewHeight - box_b0_y);
                                    }
                                    if (cutX > _shadow_left_far_x) {
                                        GLLib.setColor(_shadow_color);
                                        Display2.fillTriangle(innerX, cornerY, _shadow_left_far_x, box_b0_y, outerX, cornerY);
                                        Display2.fillRect(outerX, cornerY, innerX - outerX, Display2.viewHeight - cornerY);
                                    }
                                    GLLib.setColor(_groundEdgeColor);
                                    Display2.fillTriangle(innerX, cornerY, _shadow_left_far_x, box_b0_y, cutX, cutY);
                                    if (cornerY != currentY) {
                                        Display2.fillRect(outerX, cornerY, innerX - outerX, currentY - cornerY);
                                    }
                                }
                                GLLib.setColor(_groundEdgeColor);
                                if (max > innerX) {
                                    Display2.fillRect(innerX, box_b0_y, max - innerX, currentY - box_b0_y);
                                }
                            }
                            Display2.groundDrawn = true;
                            // Records the rightmost left road edge so the right-side band starts
                            // no further left than it and does not paint over the left side.
                            leftLimit = Math.max(currentX, box_b0_x);
                        }
                        // Mirrors the left shadow against rightLimit, the screen width, instead of
                        // X 0.
                        if (_right_shadow) {
                            int innerX = currentX + currentWidth + _near_shadow;
                            int nearEdgeX = currentX + currentWidth - 4;
                            int farEdgeX = box_b0_x + box_b0_width - 4;
                            int cutY;
                            int outerX;
                            int cornerX;
                            int cornerY;
                            if (_shadow_right_far_x < innerX) {
                                int clipY;
                                // The near inner point past the right limit is cut where the wedge
                                // edge crosses rightLimit, found by the same linear interpolation
                                // in Y as on the left.
                                if (innerX > rightLimit) {
                                    clipY = (currentY - box_b0_y) * (rightLimit - _shadow_right_far_x) / (innerX - _shadow_right_far_x) + box_b0_y + 1;
                                    outerX = rightLimit;
                                } else {
                                    outerX = innerX;
                                    clipY = currentY;
                                }
                                cutY = clipY - 1;
                                innerX = _shadow_right_far_x;
                                cornerX = outerX;
                                cornerY = cutY;
                            } else {
                                if (_shadow_right_far_x > rightLimit) {
                                    _shadow_right_far_x = rightLimit;
                                }
                                cutY = box_b0_y;
                                outerX = _shadow_right_far_x;
                                cornerY = currentY;
                                cornerX = innerX;
                            }
                            int min = Math.min(nearEdgeX, farEdgeX);
                            if (min < rightLimit) {
                                if (innerX < rightLimit) {
                                    if (_fill_right) {
                                        GLLib.setColor(_shadowColor);
                                        Display2.fillRect(Math.min(cornerX, _shadow_right_far_x), box_b0_y, Display2.screenWidth - Math.min(cornerX, _shadow_right_far_x), Display2.viewHeight - box_b0_y);
                                    }
                                    if (cornerX < _shadow_right_far_x) {
                                        GLLib.setColor(_shadow_color);
                                        Display2.fillTriangle(innerX, cornerY, _shadow_right_far_x, box_b0_y, outerX, cornerY);
                                        Display2.fillRect(innerX, cornerY, outerX - innerX, Display2.viewHeight - cornerY);
                                    }
                                    GLLib.setColor(_groundColor);
                                    Display2.fillTriangle(innerX, cornerY, _shadow_right_far_x, box_b0_y, cornerX, cutY);
                                    if (cornerY != currentY) {
                                        Display2.fillRect(_shadow_right_far_x, cornerY, outerX - innerX, currentY - cornerY);
                                    }
                                }
                                GLLib.setColor(_groundColor);
                                if (min < innerX) {
                                    // The band between road edge and wedge starts at leftLimit
                                    // when the left side already covered pixels further right.
                                    if (min >= leftLimit) {
                                        leftLimit = min;
                                    }
                                    Display2.fillRect(leftLimit, box_b0_y, innerX - leftLimit, currentY - box_b0_y);
                                }
                            }
                            Display2.groundDrawn = true;
                        }
                    }
                    // The flat variant draws the strips from the screen center with zero widths
                    // across the whole screen, ignoring the projected road position.
                    if (drawing_edges) {
                        if (flat) {
                            drawRowEdges(id_a, Display2.screenWidth / 2, Display2.screenWidth / 2, 0, 0, currentY, box_b0_y, 0, Display2.screenWidth, _groundEdgeColor, _groundColor, edgeFlagsA, edgeFlagsB);
                        } else {
                            drawRowEdges(id_a, currentX, box_b0_x, currentWidth, box_b0_width, currentY, box_b0_y, 0, rightLimit, _groundEdgeColor, _groundColor, edgeFlagsA, edgeFlagsB);
                        }
                    }
                }
            }
            // When the near edge is at or below the bottom of the view, the colors drawRowEdges
            // uses for its corner triangle are chosen: the ground colors when this segment has
            // edge flags, a fixed constant otherwise.
            if (currentY >= Display2.viewHeight) {
                if ((edgeRow) && (this.blendFlags[id_a] != 0)) {
                    this.edgeColorA = _groundEdgeColor;
                    this.edgeColorB = _groundColor;
                } else {
                    this.edgeColorA = 16711935;
                    this.edgeColorB = 16711935;
                }
            }
            // Clip data of the closing slot is reset on each drawn strip.
            this.clipFlags[10] = 0;
            this.clipLimits[10] = clipRight;
        }
    }

    /**
     * Value stored in field 4 of a collectible record; a null row throws.
     */
    final int getMedalValue(int index) {
        return this.medals[index][4];
    }

    /**
     * Lane of a collectible record, as Actor.getLane derives it from the record's offset in field
     * 5.
     */
    final int getMedalOffset(int index) {
        return Actor.getLane(this.medals[index][5]);
    }

    /**
     * Advances each non-null timer by elapsed. An expired timer restarts from its total with
     * output 0; a running one first stores the interpolated output for the time already spent and
     * then counts down.
     */
    public final void updateAnimationTimers(int elapsed) {
        for (int i = 0; i < animationTimers.length; i++) {
            if (animationTimers[i] != null) {
                int[] timer = animationTimers[i];
                if (timer[0] < 0) {
                    timer[0] = timer[1];
                    timer[2] = 0;
                } else {
                    int remaining = timer[0];
                    int total = timer[1];
                    // Progress is total minus remaining over a span of total + 1, which is never
                    // zero for a non-negative total. Example: total 100 and remaining 40 pass
                    // progress 60 over span 101 toward timer[3]. The short cast wraps results
                    // outside the short range.
                    timer[2] = (short) Display2.interpolate(0, timer[3], total - remaining, total + 1);
                    timer[0] -= elapsed;
                }
            }
        }
    }

    /**
     * Reads one entry of the 14-column Display2.segmentColorTable. The row comes from textureIdsA
     * when param1 is 2 and from textureIdsB otherwise; param3 picks the column. Example:
     * textureIdsA[5] = 3 and column 2 read index 3 * 14 + 2 = 44.
     */
    private int getTableValue(int param1, int param2, int param3) {
        int _offset = 0;
        if (param1 == 2) {
            _offset = textureIdsA[param2];
        } else _offset = textureIdsB[param2];
        return (Display2.segmentColorTable[_offset * 14 + param3]);
    }

    /**
     * Draws the left strip in solidColorA and the right strip in solidColorB between the near and
     * far rows of a segment, each row offset downward by column 13 of the color table. A side
     * without its slant bits is a plain rectangle; a slanted side adds triangles whose rise is the
     * tangent of the flag angle times the horizontal distance.
     */
    private void drawRowEdges(int segmentIndex, int pointA, int pointB, int widthA, int widthB, int yA, int yB, int boxMinX, int boxMaxX, int solidColorA, int solidColorB, int edgeFlagsA, int edgeFlagsB) {
        boolean doubleSide0 = (edgeFlagsA & 64) != 0;
        boolean singleSide0 = (edgeFlagsA & 128) != 0;
        boolean doubleSide1 = (edgeFlagsB & 64) != 0;
        boolean singleSide1 = (edgeFlagsB & 128) != 0;
        // The low six flag bits are doubled into the angle. Example: flags 0x45 give (0x45 & 63)
        // << 1 = 10, and bit 64 of 0x45 also marks the left strip as slanted.
        int posOffsetA = (edgeFlagsA & 63) << 1;
        int posOffsetB = (edgeFlagsB & 63) << 1;
        // The left strip runs from boxMinX to 4 pixels past the farther-right of the two road
        // points, clamped to boxMaxX.
        int clippedMaxX = Math.min(Math.max(pointA, pointB) + 4, boxMaxX);
        int _top_dy = getTableValue(1, segmentIndex, 13);
        int nearY = yA + _top_dy;
        int farY = _top_dy + yB;
        if (boxMinX < clippedMaxX) {
            GLLib.setColor(solidColorA);
            // With neither end slanted, the rectangle starts one row below farY so it does not
            // overlap the row above.
            if (!doubleSide0 && !doubleSide1)
                Display2.fillRect(boxMinX, farY + 1, clippedMaxX - boxMinX, nearY - farY);
            else if (posOffsetA != 0 && pointA > boxMinX) {
                int slopeY = nearY - (GLLib.tangent(posOffsetA) * (pointA - boxMinX + 4) + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize);
                // Only when the near row lies at or below the view bottom while the slope top is
                // visible does the gap beneath the slope get filled with the remembered
                // edgeColorA.
                if (nearY >= Display2.viewHeight && slopeY < Display2.viewHeight) {
                    GLLib.setColor(this.edgeColorA);
                    Display2.fillTriangle(boxMinX, slopeY, boxMinX, nearY, pointA, nearY);
                }
                GLLib.setColor(solidColorA);
                Display2.fillTriangle(boxMinX, slopeY, pointA, nearY, pointB, farY);
                if (posOffsetB != 0) {
                    int farSlopeY = farY - (GLLib.tangent(posOffsetB) * (pointB - boxMinX + 4) + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize);
                    if (farSlopeY < slopeY) Display2.fillTriangle(boxMinX, slopeY, pointB, farY, boxMinX, farSlopeY);
                } else if (farY < slopeY) Display2.fillTriangle(boxMinX, farY, boxMinX, slopeY, pointB, farY);
            } else {
                Display2.fillRect(boxMinX, farY, clippedMaxX - boxMinX, nearY - farY);
                if (posOffsetB != 0)
                    Display2.fillTriangle(boxMinX, farY - (GLLib.tangent(posOffsetB) * (pointB - boxMinX + 4) + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize), boxMinX, farY, pointB, farY);
            }
        }
        // The right strip mirrors the left one from each row's right road edge to boxMaxX. Its
        // offset from column 13 of textureIdsA is added on top of the left offset, so the right
        // rows sit below the left ones.
        int nearRightX = pointA + widthA;
        int farRightX = pointB + widthB;
        int clippedMinX = Math.max(Math.min(nearRightX, farRightX) - 4, boxMinX);
        int _bottom_dy = getTableValue(2, segmentIndex, 13);
        int nearY2 = nearY + _bottom_dy;
        int farY2 = farY + _bottom_dy;
        if (boxMaxX > clippedMinX) {
            GLLib.setColor(solidColorB);
            if (!singleSide0 && !singleSide1)
                Display2.fillRect(clippedMinX, farY2 + 1, boxMaxX - clippedMinX, nearY2 - farY2);
            else if (posOffsetA != 0 && nearRightX < boxMaxX) {
                int slopeY = nearY2 - (GLLib.tangent(posOffsetA) * (boxMaxX - nearRightX + 4) + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize);
                GLLib.setColor(solidColorB);
                if (nearY2 >= Display2.viewHeight && slopeY < Display2.viewHeight) {
                    GLLib.setColor(this.edgeColorB);
                    Display2.fillTriangle(nearRightX, nearY2, boxMaxX, nearY2, boxMaxX, slopeY);
                }
                Display2.fillTriangle(nearRightX, nearY2, boxMaxX, slopeY, farRightX, farY2);
                if (posOffsetB != 0) {
                    if (boxMaxX > farRightX) {
                        int farSlopeY = farY2 - (GLLib.tangent(posOffsetB) * (boxMaxX - farRightX + 4) + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize);
                        if (farSlopeY < slopeY) Display2.fillTriangle(farRightX, farY2, boxMaxX, slopeY, boxMaxX, farSlopeY);
                    }
                } else if (farY2 < slopeY) Display2.fillTriangle(farRightX, farY2, boxMaxX, slopeY, boxMaxX, farY2);
            } else {
                Display2.fillRect(clippedMinX, farY2, boxMaxX - clippedMinX, nearY2 - farY2);
                if (posOffsetB != 0 && boxMaxX > farRightX)
                    Display2.fillTriangle(boxMaxX, farY2 - (GLLib.tangent(posOffsetB) * (boxMaxX - farRightX + 4) + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize), farRightX, farY2, boxMaxX, farY2);
            }
        }
    }

    /**
     * Returns the cell's animation row when it was registered for the same animation index ([3])
     * and geometry file ([12]), otherwise null. The row index must be a valid cell index.
     */
    private short[] findTextureState(short segment, short verticeColorIdx, short texture) {
        return ((textureStates[segment][(3)] == verticeColorIdx) && (textureStates[segment][12] == texture)) ? textureStates[segment] : null;
    }

    /**
     * Culls geometry by view slot when LOD is on; slots above 10 are folded back by 11. Level 2
     * keeps slots 0 and 1, level 3 keeps slots 0 to 6, level 4 keeps slots 0 to 8, level 5 keeps
     * slots 7 and up, and any other level passes. Example: level 3 culls slot 8, while slot 12
     * folds to 1 and passes level 2.
     */
    private static boolean failsLodTest(int detailLevel, int index) {
        boolean fails_test = false;
        if (Display2.lodEnabled) {
            if (index > 10) {
                index = index - 11;
            }

            if (((detailLevel == 2) && (index >= 2)) ||
                    ((detailLevel == 3) && (index >= 7)) ||
                    ((detailLevel == 4) && (index >= 9)) ||
                    ((detailLevel == 5) && (index < 7)))
                fails_test = true;
        }
        return fails_test;
    }

    /**
     * Rearms a cell animation with a random time between 80% and 100% of its nominal duration, for
     * example 400 to 500 for a duration of 500. The time is stored as both remaining and total,
     * and the first module of the sequence is shown with the phase reset to 0.
     */
    private void restartTextureAnim(int index) {
        textureStates[index][4] = textureStates[index][5] = (short) GLLib.randomRange(textureStates[index][6] * 8 / 10, textureStates[index][6]);
        int texture = textureStates[index][1];
        int color = textureStates[index][2];
        textureStates[index][9] = (short) Display2.sprites[texture].getFrameModuleId(color, 0);
        textureStates[index][8] = 0;
    }

    /**
     * Marks the row free: updateTextureAnimations only runs rows whose [3] is at least 0, and
     * drawF3dCommands only claims rows whose [3] is -1.
     */
    private void stopTextureAnimation(int index) {
        GLLib.debugLog(new StringBuffer("cTrack_Update.h:198:StopTextureAnimation() - seg:").append(index).toString());
        textureStates[index][4] = -1;
        textureStates[index][0] = textureStates[index][3] = textureStates[index][1] = -1;
    }

    /**
     * Drops every per-track array and rebuilds them empty through initArrays, clearing medals and
     * laneOffset as well. After this, initTextureAnimations has to run again before animations are
     * updated, because the new rows are zero-filled.
     */
    public final void reset() {
        if (textureStates != null) {
            for (int i = 0; i < textureStates.length; i++)
                textureStates[i] = null;

            textureStates = null;
        }
        if (animationTimers != null) {
            for (int i = 0; i < animationTimers.length; i++)
                animationTimers[i] = null;

            animationTimers = null;
        }
        worldIds = null;
        offsetX = null;
        depths = null;
        offsetHeights = null;
        sinValues = null;
        segmentDistances = null;
        cosValues = null;
        tiltValues = null;
        scaleFactors = null;
        clipBounds = null;
        clipFlags = null;
        clipLimits = null;
        objectCounts = null;
        segmentVisible = null;
        cellOffsetsX = null;
        cellOffsetsY = null;
        if (trackObjects != null) {
            for (int i = 0; i < trackObjects.length; i++)
                trackObjects[i] = null;
            trackObjects = null;
        }
        spareShorts = null;
        screenXs = null;
        screenYs = null;
        screenSizes = null;
        widths = null;
        leftEdges = null;
        rightEdges = null;
        segmentKinds = null;
        friendRecordIds = null;
        segmentLengths = null;
        segmentZ = null;
        segmentEdgeFlags = null;
        textureIdsA = null;
        textureIdsB = null;
        cellData = null;
        cellFlags = null;
        blendFlags = null;
        laneOffset = 0;

        initArrays();
    }

    /**
     * Advances the animation rows of every cell in the ten visible world segments, then updates
     * Display2.nearTrackEnd. Rows are claimed in drawF3dCommands, so this only affects cells that
     * have been drawn with an animation opcode.
     */
    public final void updateTextureAnimations() {
        for (int i = 0; i < 10; i++) {
            for (int segmentObjectIndex = 0; segmentObjectIndex < Display2.cellsPerSegment; segmentObjectIndex++) {
                int index = this.worldIds[i] * Display2.cellsPerSegment + segmentObjectIndex;
                // Skips rows that are free or whose animations are turned off.
                if (Display2.textureAnimEnabled && this.textureStates[index][3] >= 0 && this.textureStates[index][3] >= 0) {
                    // The non-short-circuit & evaluates all three tests; a row behind the camera
                    // on a later lap is released unless the player is near the track end.
                    if ((this.textureStates[index][0] < Display2.cameraSegment) & (Display2.player.lapCount > 0) & (!Display2.nearTrackEnd)) {
                        stopTextureAnimation(index);
                    } else {
                        if (this.textureStates[index][4] >= 0)
                            this.textureStates[index][4] = (short) (this.textureStates[index][4] - Display2.scaleTime(Display2.frameTime));
                        if (this.textureStates[index][4] < 0) {
                            // Mode 1 loops: each expiry draws a fresh random duration.
                            if (this.textureStates[index][7] == 1) {
                                restartTextureAnim(index);
                            } else if (this.textureStates[index][7] == 3) {
                                if (this.textureStates[index][8] == 0) {
                                    this.textureStates[index][8] = 2;
                                    this.textureStates[index][4] = (short) GLLib.randomRange(0, this.textureStates[index][5]);
                                } else if (this.textureStates[index][8] == 2 || this.textureStates[index][8] == -1) {
                                    this.textureStates[index][8] = 0;
                                    restartTextureAnim(index);
                                }
                            } else if (this.textureStates[index][7] == 2) {
                                if (this.textureStates[index][8] == 0) {
                                    stopTextureAnimation(index);
                                    this.textureStates[index][8] = 1;
                                } else if (this.textureStates[index][8] == -1) {
                                }
                            }
                        } else {
                            int slowdownTweak = 1;
                            int texture = this.textureStates[index][1];
                            int animation_sequence_id = this.textureStates[index][2];
                            int poll_time = this.textureStates[index][4];
                            int total_time = this.textureStates[index][5];

                            int frame_count = Display2.sprites[texture].getSeqLength(animation_sequence_id);
                            // The frame index scales elapsed time over total time onto frames 0 to
                            // frame_count - 1. Example: 8 frames, total 400 and 100 left pass
                            // progress 300 of 400 toward index 7. The chosen frame's module id and
                            // piece offsets are cached for drawing.
                            int frame_index = Display2.interpolate(0, (frame_count - slowdownTweak), (total_time - poll_time), total_time);
                            this.textureStates[index][9] = (short) Display2.sprites[texture].getFrameModuleId(animation_sequence_id, frame_index);
                            this.textureStates[index][10] = (short) Display2.sprites[texture].getFramePieceX(animation_sequence_id, frame_index);
                            this.textureStates[index][11] = (short) Display2.sprites[texture].getFramePieceY(animation_sequence_id, frame_index);
                        }
                    }
                }
            }
        }
        // Flag set once the player is within the last ten segments and cleared only after passing
        // segment 10 on a lap above 0, so it holds across the wrap. Example: with 200 segments,
        // segment 191 sets it.
        if (Display2.player.segment > (Display2.segmentCount - 10))
            Display2.nearTrackEnd = true;
        else if ((Display2.player.segment > 10) & (Display2.player.lapCount > 0))
            Display2.nearTrackEnd = false;
    }

    /**
     * Fills every row with -1 so each cell starts free and unanimated; reset and the constructor
     * leave zeros that this replaces.
     */
    public final void initTextureAnimations() {
        GLLib.debugLog("cTrack_Update.h:246:InitF3DTextureAnimArray()");
        for (int i = 0; i < textureStates.length; i++) {
            for (int j = 0; j < textureStates[i].length; j++)
                textureStates[i][j] = -1;
        }
    }

    /**
     * True when any record before the first null has type 5, 6, 7 or 11; the scan stops at the
     * first match.
     */
    final boolean hasSpecialItem() {
        boolean end = false;
        int m_pIndex = 0;
        while ((m_pIndex < this.medals.length) && (!end) && (this.medals[m_pIndex] != null)) {
            switch (this.medals[m_pIndex][0]) {
                case 5:
                case 6:
                case 7:
                case 11:
                    end = true;
                    break;
                default:
                    m_pIndex++;
            }
        }

        return end;
    }

    /**
     * Dispatches event 6 to each actor filed in one slot, in descending segment offset order,
     * under that slot's clip height; the caller's index is reversed like the draw methods.
     */
    final void renderSegmentObjects(int segmentIndex) {
        segmentIndex = (10 - 1) - segmentIndex;
        Display2.setClip(GLLib.screenWidth, this.clipBounds[segmentIndex]);
        Actor[] objPtrs = this.trackObjects[segmentIndex];
        short objCount = this.objectCounts[segmentIndex];
        int i = 0;
        while (i < objCount) {
            objPtrs[i].dispatchEvent(6);
            i++;
        }

    }

    /**
     * Draws one slot's attached content: a start quad on world segment 0, then the geometry of
     * each visible cell. The caller's index is reversed, so index 0 draws slot 9.
     */
    final void drawSegment(int drawingSegment) {
        int segment = (10 - 1) - drawingSegment;
        if (this.segmentKinds[this.worldIds[segment]] == 1) {
            GLLib.debugLog(new StringBuffer("cTrack_Draw.h:283:DrawWorld() - Skipping segment - _iSegment:").append(drawingSegment)
                    .append("   world:").append(this.worldIds[segment]).toString());
        } else {
            Display2.setClip(GLLib.screenWidth, this.clipBounds[segment]);
            if (Math.abs(this.segmentDistances[segment]) < Display2.maxSegmentDistance) {
                int id = this.worldIds[segment];
                int depth = this.depths[segment];
                int _fade;
                if (depth > Display2.fogStart) {
                    _fade = (depth - Display2.fogStart << 8) / (5120 - Display2.fogStart);
                } else {
                    _fade = 0;
                }
                // World segment 0 beyond depth 200 gets a quad across the open lanes, faded toward
                // Display2.farColor with the same depth fade as the ground.
                if (id == 0 && depth > 200) {
                    int color = _fade > 0 ? Display2.blendColor(Display2.farColor, 16777215, _fade) : 16777215;
                    int halfLanes = Display2.laneCount >> 1;
                    int leftEdge = this.segmentEdgeFlags[segment] & 1;
                    int rightEdge = this.segmentEdgeFlags[segment] >> 1 & 1;
                    int laneStep = (Display2.roadHalfWidth << 1) / Display2.laneCount;
                    int lineX = (halfLanes - leftEdge) * -laneStep + this.offsetX[segment];
                    int leftX = this.laneOffset + lineX;
                    int rightX = (halfLanes - rightEdge) * laneStep + this.offsetX[segment] + this.laneOffset;
                    int nearDepth = this.depths[segment];
                    int nearDivisor = nearDepth == 0 ? 1 : nearDepth;
                    int nearScale = (Display2.projectionScale << GameConfig.fontSize) / nearDivisor;
                    int nearLeft = Display2.centerX + (leftX * nearScale + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize);
                    int nearRight = Display2.centerX + (rightX * nearScale + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize);
                    int nearY = Display2.horizonY - (nearScale * this.offsetHeights[segment] + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize);
                    // The quad's far row lies 200 world units further along the segment's depth
                    // step, and zero depths are replaced by 1 to avoid dividing by zero.
                    int farDepth = (this.cosValues[segment] * 200 + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize) + this.depths[segment];
                    int farDivisor = farDepth == 0 ? 1 : farDepth;
                    int farScale = (Display2.projectionScale << GameConfig.fontSize) / farDivisor;
                    int farLeft = Display2.centerX + (leftX * farScale + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize);
                    int farRight = Display2.centerX + (rightX * farScale + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize);
                    int farY = Display2.horizonY - (farScale * this.offsetHeights[segment] + (1 << GameConfig.fontSize - 1) >> GameConfig.fontSize);
                    GLLib.setColor(color);
                    Display2.fillTriangle(nearLeft, nearY, farLeft, farY, farRight, farY);
                    Display2.fillTriangle(nearLeft, nearY, farRight, farY, nearRight, nearY);
                }
                // Each world segment owns cellsPerSegment consecutive cells; a zero word or a set
                // bit 16 hides a cell.
                for (int i = 0; i < Display2.cellsPerSegment; i++) {
                    int cell = Display2.cellsPerSegment * id + i;
                    int _data_a = this.cellData[cell];
                    int _cellType = (_data_a >> 28) & 0xF;
                    int _data_mX = this.cellOffsetsX[cell];
                    int _data_mY = this.cellOffsetsY[cell];
                    if ((_data_a != 0) && (((_data_a >> 16) & 1) != 1)) {
                        if (_cellType == 3) {
                            int _flip = (_data_a >> 17) & 3;
                            int _f3d = 0xFFFF & _data_a;
                            // Type 3 cells draw their own geometry file. Flip bits 17 and 18
                            // mirror it, and laneOffset is negated for mirrored cells so the
                            // mirror restores its sign.
                            drawF3dCommands(_f3d, segment,
                                    _data_mX + (_flip != 0 ? -this.laneOffset : this.laneOffset),
                                    _data_mY, _flip, cell);
                        } else if ((Display2.showStartObjects) && (((_data_a >> 28) & 15) == 12) && (this.worldIds[segment] >= 0) && (this.worldIds[segment] <= 0)) {
                            int _flip = (_data_a >> 17) & 3;
                            int _f3d = 0xFFFF & _data_a;
                            drawF3dCommands(_f3d, segment,
                                    _data_mX + (_flip != 0 ? -this.laneOffset : this.laneOffset),
                                    _data_mY, _flip, cell);
                        } else if (_cellType == 1) {
                            // Type 1 cells draw the alternate geometry of their collectible record
                            // unless the record is disabled; exceptions from a missing or short
                            // record are swallowed so one bad record does not stop the segment.
                            int _collectible = _data_a & 4095;
                            int[] st = this.medals[_collectible];
                            int _offsetX = st[5];
                            int _offsetY = st[6];
                            int _disabled = st[7];
                            int _altf3d = st[1];
                            int _flip = st[8] != 0 ? 1 : 0;
                            if (_disabled == 0)
                                try {
                                    drawF3dCommands(_altf3d, segment,
                                            _offsetX + this.laneOffset,
                                            _offsetY, _flip, cell);
                                } catch (Exception e) {
                                }
                        }
                    }
                }
                Display2.setClip(GLLib.screenWidth, GLLib.screenHeight);
            }
        }
    }

    /**
     * Interprets the command list of one geometry file and draws it inside the given slot by
     * blending the slot's near edge with slot _segmentIndex + 1. Opcodes 0 and 5 set the current
     * color and texture, opcode 9 announces a texture animation, and opcodes 2, 14, 1, 3 and 8
     * draw triangles, images, rectangles, lines and sprites. Bit 0 of _iFlipX mirrors X about the
     * lane edge and bit 1 flips sprites.
     */
    final void drawF3dCommands(int _fileBase, int _segmentIndex, int offset, int segmentOffset, int _iFlipX, int textureIndex) {
        int textureRefY = -1;
        int _f3dCmdRGBA = 0;
        Display2.loadF3d(_fileBase);
        boolean _bFlipX = (_iFlipX & 1) != 0;
        boolean _bFlipY = (_iFlipX & 2) != 0;

        int _f3dX1 = this.offsetX[_segmentIndex];
        int _f3dDepth1 = this.depths[_segmentIndex];
        int _f3dHeight1 = this.offsetHeights[_segmentIndex];

        int _f3dX2 = this.offsetX[_segmentIndex + 1];
        int _f3dDepth2 = this.depths[_segmentIndex + 1];
        int _f3dHeight2 = this.offsetHeights[_segmentIndex + 1];

        int _f3dCommands = Display2.f3dCommandCounts[_fileBase];
        short _f3dCmdTexture = 0;
        short _f3dCmdColorA = 0;
        short _f3dCmdAlphaA = 0;
        short _f3dCmdAlphaB = 0;
        int animCounter = 0;
        short animSequence = -1;
        short animDuration = -1;
        short animMode = -1;
        short animParam = 0;
        boolean animPending = false;
        boolean animCounted = true;
        for (int i = 0; i < _f3dCommands; i++) {
            short[] _f3dCmd = Display2.f3dCommands[_fileBase][i];

            // Packs three channel values into the RGB color used by later solid primitives until
            // the next opcode 0.
            if (_f3dCmd[0] == 0) {
                _f3dCmdRGBA = _f3dCmd[3] + (_f3dCmd[2] << 8) + (_f3dCmd[1] << 16);
            } else if (_f3dCmd[0] == 5) {
                _f3dCmdColorA = _f3dCmd[2];
                _f3dCmdTexture = _f3dCmd[1];
                _f3dCmdAlphaA = _f3dCmd[3];
                _f3dCmdAlphaB = _f3dCmd[4];
                // register the pending texture animation once its texture is known
                if (animPending && ((_segmentIndex == 9) || (Display2.nearTrackEnd))) {
                    short stateIndex = (short) textureIndex;
                    short animIndex = (short) animCounter;
                    short fileId = (short) _fileBase;
                    // A row is claimed only when no matching registration exists and the cell's
                    // row is still free, so the first animation seen in a cell owns it.
                    // Registration happens only in the far slot 9 or near the track end.
                    if (findTextureState(stateIndex, animIndex, fileId) == null) {
                        short[] state = textureStates[stateIndex];
                        if (state[3] == -1) {
                            state[3] = animIndex;
                            state[6] = animDuration;
                            state[1] = _f3dCmdTexture;
                            state[2] = animSequence;
                            state[7] = animMode;
                            state[0] = stateIndex;
                            state[12] = fileId;
                            state[13] = animParam;
                        }
                    }
                    animPending = false;
                }
            } else if ((_f3dCmd[0] != 10) && (_f3dCmd[0] != 11)) {
                // Stores an animation announcement; it is registered at the next opcode 5 and
                // counted after the next sprite that gets drawn.
                if (_f3dCmd[0] == 9) {
                    animPending = true;
                    animCounted = false;
                    animSequence = _f3dCmd[1];
                    animDuration = _f3dCmd[2];
                    animMode = _f3dCmd[3];
                    animParam = _f3dCmd[4];
                } else if (_f3dCmd[0] != 7) {
                    if (_f3dCmd[0] == 2) {
                        // Triangles blend three vertices along the segment with weights in 1/512
                        // units, and are culled when their farthest vertex is nearer than
                        // Display2.nearClip.
                        if (!failsLodTest(_f3dCmd[11], _segmentIndex)) {
                            short weight1 = _f3dCmd[3];
                            short weight2 = _f3dCmd[6];
                            short weight3 = _f3dCmd[9];
                            int inverse1 = 512 - weight1;
                            int inverse2 = 512 - weight2;
                            int inverse3 = 512 - weight3;
                            // Example: weight 128 with near depth 1000 and far depth 2000 gives
                            // 1000 * 384 >> 9 + 2000 * 128 >> 9 = 750 + 500 = 1250, a quarter of
                            // the way along.
                            int _f3dDepthVertice1 = (_f3dDepth1 * inverse1 >> 9) + (_f3dDepth2 * weight1 >> 9);
                            int _f3dDepthVertice2 = (_f3dDepth2 * weight2 >> 9) + (_f3dDepth1 * inverse2 >> 9);
                            int _f3dDepthVertice3 = (_f3dDepth2 * weight3 >> 9) + (_f3dDepth1 * inverse3 >> 9);
                            int _r1;
                            if (_f3dDepthVertice1 > _f3dDepthVertice2) {
                                _r1 = _f3dDepthVertice1;
                            } else {
                                _r1 = _f3dDepthVertice2;
                            }
                            if (_r1 <= _f3dDepthVertice3) {
                                _r1 = _f3dDepthVertice3;
                            }
                            if (_r1 >= Display2.nearClip) {
                                // Mirrored geometry hangs from the slot's left lane limit and
                                // unmirrored geometry from its right limit, matching
                                // drawSegmentTextures' narrowing.
                                int xres_c = _bFlipX ? this.leftEdges[_segmentIndex] : this.rightEdges[_segmentIndex];
                                int cmdX1 = _f3dCmd[2] + offset;
                                int cmdX2 = _f3dCmd[5] + offset;
                                int cmdX3 = _f3dCmd[8] + offset;
                                int cmdZ1 = _f3dCmd[4] + segmentOffset;
                                int cmdZ2 = _f3dCmd[7] + segmentOffset;
                                int cmdZ3 = _f3dCmd[10] + segmentOffset;
                                int _dx1;
                                int _dx2;
                                int _dx3;
                                if (_bFlipX) {
                                    _dx1 = -cmdX1 + ((_f3dX2 * weight1 >> 9) + (_f3dX1 * inverse1 >> 9)) + xres_c;
                                    _dx2 = xres_c + (-cmdX2 + ((_f3dX2 * weight2 >> 9) + (_f3dX1 * inverse2 >> 9)));
                                    _dx3 = xres_c + (-cmdX3 + ((_f3dX2 * weight3 >> 9) + (_f3dX1 * inverse3 >> 9)));
                                } else {
                                    _dx1 = cmdX1 + ((_f3dX2 * weight1 >> 9) + (_f3dX1 * inverse1 >> 9)) + xres_c;
                                    _dx2 = xres_c + (cmdX2 + ((_f3dX2 * weight2 >> 9) + (_f3dX1 * inverse2 >> 9)));
                                    _dx3 = xres_c + ((_f3dX2 * weight3 >> 9) + (_f3dX1 * inverse3 >> 9) + cmdX3);
                                }
                                int _dz1 = (_f3dHeight2 * weight1 >> 9) + (_f3dHeight1 * inverse1 >> 9) + cmdZ1;
                                int _dz2 = (weight2 * _f3dHeight2 >> 9) + (inverse2 * _f3dHeight1 >> 9) + cmdZ2;
                                int _dz3 = (weight3 * _f3dHeight2 >> 9) + (_f3dHeight1 * inverse3 >> 9) + cmdZ3;
                                // With both low flag bits clear the triangle is solid, fogged by
                                // its farthest vertex; otherwise it is textured with a reference Y
                                // (bit 0) or a shifted reference X taken from the first weight and
                                // third X.
                                if ((_f3dCmd[1] & 3) == 0) {
                                    Display2.drawTriangle(_dx1, _f3dDepthVertice1, _dz1, _dx2, _f3dDepthVertice2, _dz2, _dx3, _f3dDepthVertice3, _dz3, xres_c, textureRefY,
                                            Display2.applyFog(Math.max(_f3dDepthVertice1, Math.max(_f3dDepthVertice2, _f3dDepthVertice3)), _f3dCmdRGBA, Display2.fogColor), _f3dCmd[1], _iFlipX);
                                } else {
                                    if ((_f3dCmd[1] & 1) != 0) {
                                        textureRefY = (_f3dHeight2 * weight1 >> 9) + (_f3dHeight1 * inverse1 >> 9) + cmdZ3;
                                    } else {
                                        xres_c += (weight1 * _f3dX2 >> 9) + (inverse1 * _f3dX1 >> 9) + cmdX3;
                                    }
                                    // The texture word puts the texture id in the low 16 bits, a
                                    // byte at bits 16 to 23 and a top byte at bits 24 to 31, all
                                    // from the opcode 5 fields.
                                    int _texFile = _f3dCmdColorA << 16 | _f3dCmdTexture;
                                    int _texId = _texFile & 0xffff;
                                    int _texColor = _texFile >>> 24;
                                    byte _texAlpha = (byte) (_texFile >> 16);
                                    // When the texture matches the pair packed from opcode 5's
                                    // alpha fields, a running animation row with the same texture
                                    // and phase other than 2 replaces the top byte with its
                                    // current frame module.
                                    if (_texId == (_f3dCmdAlphaA & 0xffff) && _texColor == (_f3dCmdAlphaA | _f3dCmdAlphaB << 16) >>> 24) {
                                        short[] __arr = findTextureState((short) textureIndex, (short) animCounter, (short) _fileBase);
                                        int _cmdtri1t1_c = (__arr != null && __arr[1] == _texId && __arr != null && __arr[4] > 0
                                                && __arr[8] != 2 ? (int) __arr[9] : _texColor) << 24 | (_texAlpha << 16 | _texId);
                                        try {
                                            Display2.drawTriangle(_dx1, _f3dDepthVertice1, _dz1, _dx2, _f3dDepthVertice2, _dz2, _dx3, _f3dDepthVertice3, _dz3, xres_c, textureRefY, _cmdtri1t1_c, _f3dCmd[1], _iFlipX);
                                        } catch (Exception ex) {
                                            new StringBuffer("Error when draw texture:  ").append(_cmdtri1t1_c).toString();
                                        }
                                    } else {
                                        Display2.drawTriangle(_dx1, _f3dDepthVertice1, _dz1, _dx2, _f3dDepthVertice2, _dz2, _dx3, _f3dDepthVertice3, _dz3, xres_c, textureRefY, _texFile, _f3dCmd[1], _iFlipX);
                                    }
                                }
                            }
                        }
                    } else if (_f3dCmd[0] == 14) {
                        GLLib.debugLog("cTrack_drawF3D.h:575:DRAWING CUSTOM TEXTURE RECT!!");
                        // Opcode 14 stretches the image of the friend record tied to this cell's
                        // world segment over the rectangle between two projected points; only the
                        // first point is tested against the near clip.
                        if ((Display2.drawRects) && (!failsLodTest(_f3dCmd[8], _segmentIndex))) {
                            GLLib.debugLog("cTrack_drawF3D.h:583:PASSED LOD TEST");
                            short weight1 = _f3dCmd[3];
                            short weight2 = _f3dCmd[6];
                            int inverse1 = 512 - weight1;
                            int inverse2 = 512 - weight2;
                            int f3dDepthVertice1 = (_f3dDepth2 * weight1 >> 9) + (_f3dDepth1 * inverse1 >> 9);
                            if (f3dDepthVertice1 >= Display2.nearClip) {
                                GLLib.debugLog("cTrack_drawF3D.h:597:PASSED y1 TEST");
                                int f3dDepthVertice2 = (_f3dDepth2 * weight2 >> 9) + (_f3dDepth1 * inverse2 >> 9);
                                int xres_c = _bFlipX ? this.leftEdges[_segmentIndex] : this.rightEdges[_segmentIndex];
                                int cmdX1 = _f3dCmd[2] + offset;
                                int cmdX2 = _f3dCmd[5] + offset;
                                int cmdZ1 = _f3dCmd[4] + segmentOffset;
                                int cmdZ2 = _f3dCmd[7] + segmentOffset;
                                GLLib.debugLog(new StringBuffer("cTrack_drawF3D.h:611:f3dCmdx1:").append(cmdX1)
                                        .append("  f3dCmdx2:").append(cmdX2).append("  f3dCmdz1:").append(cmdZ1)
                                        .append("  f3dCmdz2:").append(cmdZ2).append("  cmdOffsetX:").append(offset)
                                        .append("  cmdOffsetY:").append(segmentOffset).toString());
                                int worldX1;
                                int worldX2;
                                if (_bFlipX) {
                                    worldX1 = -cmdX1 + ((_f3dX2 * weight1 >> 9) + (_f3dX1 * inverse1 >> 9)) + xres_c;
                                    worldX2 = xres_c + (-cmdX2 + ((_f3dX2 * weight2 >> 9) + (_f3dX1 * inverse2 >> 9)));
                                } else {
                                    worldX1 = cmdX1 + ((_f3dX2 * weight1 >> 9) + (_f3dX1 * inverse1 >> 9)) + xres_c;
                                    worldX2 = xres_c + (cmdX2 + ((_f3dX2 * weight2 >> 9) + (_f3dX1 * inverse2 >> 9)));
                                }
                                int worldY1 = cmdZ1 + ((weight1 * _f3dHeight2 >> 9) + (inverse1 * _f3dHeight1 >> 9));
                                int worldY2 = cmdZ2 + ((_f3dHeight2 * weight2 >> 9) + (_f3dHeight1 * inverse2 >> 9));
                                // Projection divides road-space X and height by depth and adds the
                                // screen center or subtracts from the horizon.
                                int vertX1 = Display2.centerX + worldX1 * Display2.projectionScale / f3dDepthVertice1;
                                int vertX2 = Display2.centerX + worldX2 * Display2.projectionScale / f3dDepthVertice2;
                                int vertY1 = Display2.horizonY - Display2.projectionScale * worldY1 / f3dDepthVertice1;
                                int vertY2 = Display2.horizonY - Display2.projectionScale * worldY2 / f3dDepthVertice2;
                                GLLib.debugLog(new StringBuffer("cTrack_drawF3D.h:634:x1:").append(vertX1).append("  x2:")
                                        .append(vertX2).append("  z1:").append(vertY1).append("  z2:").append(vertY2).toString());
                                if ((vertX1 != vertX2) || (vertY1 != vertY2)) {
                                    int _img2d_x;
                                    if (vertX1 > vertX2) {
                                        _img2d_x = vertX2;
                                    } else {
                                        _img2d_x = vertX1;
                                        vertX1 = vertX2;
                                    }
                                    int _img2d_y;
                                    if (vertY1 > vertY2) {
                                        _img2d_y = vertY2;
                                    } else {
                                        _img2d_y = vertY1;
                                        vertY1 = vertY2;
                                    }
                                    if (Display2.countPrimitives)
                                        Display2.primitiveCount += 1;
                                    GLLib.debugLog(new StringBuffer("cTrack_drawF3D.h:663:DRAWING CUSTOM TEXTURE RECT!! - x1:")
                                            .append(vertX1).append("  z1:").append(_img2d_y).append("  w:").append(vertX1 - _img2d_x)
                                            .append("  h:").append(vertY1 - _img2d_y).toString());
                                    // The cell index divided by cellsPerSegment recovers the world
                                    // segment whose friend record supplies the image.
                                    short _id_file_base = this.friendRecordIds[textureIndex / Display2.cellsPerSegment];
                                    GLLib.debugLog(new StringBuffer("cTrack_drawF3D.h:671:DRAWING CUSTOM TEXTURE RECT!! - iFriendRecordID:")
                                            .append(_id_file_base).toString());
                                    // Scale percentages make the image exactly fill the rectangle.
                                    // Example: a 50-pixel-wide rectangle and a 100-pixel image
                                    // give 50%. Scale is restored to 100% after drawing.
                                    GLLib.setScalePercent((vertX1 - _img2d_x) * 100 / Display2.friendImages[_id_file_base].width, (vertY1 - _img2d_y) * 100 / Display2.friendImages[_id_file_base].height, false);
                                    Texture image = Display2.friendImages[_id_file_base];
                                    GLLib.drawRegion(image, 0, 0, image.width, image.height, 0, _img2d_x, _img2d_y, 20);
                                    GLLib.setScale(100.0F, 100.0F, false);
                                }
                            }
                        }
                    } else if (_f3dCmd[0] == 1) {
                        // Opcode 1 fills an axis-aligned rectangle between two projected points in
                        // the current fogged color.
                        if ((Display2.drawRects) && (!failsLodTest(_f3dCmd[8], _segmentIndex))) {
                            short weight1 = _f3dCmd[3];
                            short weight2 = _f3dCmd[6];
                            int inverse1 = 512 - weight1;
                            int inverse2 = 512 - weight2;
                            int f3dDepthVertice1 = (_f3dDepth2 * weight1 >> 9) + (_f3dDepth1 * inverse1 >> 9);
                            if (f3dDepthVertice1 >= Display2.nearClip) {
                                int f3dDepthVertice2 = (_f3dDepth2 * weight2 >> 9) + (_f3dDepth1 * inverse2 >> 9);
                                int xres_c = _bFlipX ? this.leftEdges[_segmentIndex] : this.rightEdges[_segmentIndex];
                                int cmdX1 = _f3dCmd[2] + offset;
                                int cmdX2 = _f3dCmd[5] + offset;
                                int cmdZ1 = _f3dCmd[4] + segmentOffset;
                                int cmdZ2 = _f3dCmd[7] + segmentOffset;
                                int worldX1;
                                int worldX2;
                                if (_bFlipX) {
                                    worldX1 = -cmdX1 + ((_f3dX2 * weight1 >> 9) + (_f3dX1 * inverse1 >> 9)) + xres_c;
                                    worldX2 = xres_c + (-cmdX2 + ((_f3dX2 * weight2 >> 9) + (_f3dX1 * inverse2 >> 9)));
                                } else {
                                    worldX1 = cmdX1 + ((_f3dX2 * weight1 >> 9) + (_f3dX1 * inverse1 >> 9)) + xres_c;
                                    worldX2 = xres_c + (cmdX2 + ((_f3dX2 * weight2 >> 9) + (_f3dX1 * inverse2 >> 9)));
                                }
                                int worldY1 = cmdZ1 + ((weight1 * _f3dHeight2 >> 9) + (inverse1 * _f3dHeight1 >> 9));
                                int worldY2 = cmdZ2 + ((_f3dHeight2 * weight2 >> 9) + (_f3dHeight1 * inverse2 >> 9));
                                int vertX1 = Display2.centerX + worldX1 * Display2.projectionScale / f3dDepthVertice1;
                                int vertX2 = Display2.centerX + worldX2 * Display2.projectionScale / f3dDepthVertice2;
                                int vertY1 = Display2.horizonY - Display2.projectionScale * worldY1 / f3dDepthVertice1;
                                int vertY2 = Display2.horizonY - Display2.projectionScale * worldY2 / f3dDepthVertice2;
                                if ((vertX1 != vertX2) || (vertY1 != vertY2)) {
                                    // The swaps leave vertX2 and vertY2 as the top-left corner and
                                    // vertX1 and vertY1 as the bottom-right one.
                                    if (vertX1 <= vertX2) {
                                        int h = vertX2;
                                        vertX2 = vertX1;
                                        vertX1 = h;
                                    }
                                    if (vertY1 <= vertY2) {
                                        int h = vertY2;
                                        vertY2 = vertY1;
                                        vertY1 = h;
                                    }
                                    int _cmdtri2_c2 = Display2.applyFog(f3dDepthVertice1, _f3dCmdRGBA, Display2.fogColor);
                                    if (Display2.countPrimitives)
                                        Display2.primitiveCount += 1;
                                    GLLib.setColor(_cmdtri2_c2);
                                    Display2.fillRect(vertX2, vertY2, vertX1 - vertX2, vertY1 - vertY2);
                                }
                            }
                        }
                    } else if (_f3dCmd[0] == 3) {
                        // Opcode 3 draws a line when at least one end is beyond the near clip,
                        // pulling the nearer end onto the clip depth first.
                        if ((Display2.drawRects) && (!failsLodTest(_f3dCmd[8], _segmentIndex))) {
                            short weight1 = _f3dCmd[3];
                            short weight2 = _f3dCmd[6];
                            int inverse1 = 512 - weight1;
                            int inverse2 = 512 - weight2;
                            int f3dDepthVertice1 = (_f3dDepth2 * weight1 >> 9) + (_f3dDepth1 * inverse1 >> 9);
                            int f3dDepthVertice2 = (_f3dDepth2 * weight2 >> 9) + (_f3dDepth1 * inverse2 >> 9);
                            if ((f3dDepthVertice1 >= Display2.nearClip) || (f3dDepthVertice2 >= Display2.nearClip)) {
                                int xres_c = _bFlipX ? this.leftEdges[_segmentIndex] : this.rightEdges[_segmentIndex];
                                int cmdX1 = _f3dCmd[2] + offset;
                                int cmdX2 = _f3dCmd[5] + offset;
                                int cmdZ1 = _f3dCmd[4] + segmentOffset;
                                int cmdZ2 = _f3dCmd[7] + segmentOffset;
                                int worldY1 = (_f3dHeight2 * weight1 >> 9) + (_f3dHeight1 * inverse1 >> 9) + cmdZ1;
                                int worldY2 = (_f3dHeight2 * weight2 >> 9) + (_f3dHeight1 * inverse2 >> 9) + cmdZ2;
                                int worldX1;
                                int worldX2;
                                if (_bFlipX) {
                                    worldX1 = (weight1 * _f3dX2 >> 9) + (inverse1 * _f3dX1 >> 9) + -cmdX1 + xres_c;
                                    worldX2 = xres_c + ((weight2 * _f3dX2 >> 9) + (inverse2 * _f3dX1 >> 9) + -cmdX2);
                                } else {
                                    worldX1 = (weight1 * _f3dX2 >> 9) + (inverse1 * _f3dX1 >> 9) + cmdX1 + xres_c;
                                    worldX2 = xres_c + ((weight2 * _f3dX2 >> 9) + (_f3dX1 * inverse2 >> 9) + cmdX2);
                                }
                                // clip the line against the near plane
                                if (f3dDepthVertice1 < Display2.nearClip) {
                                    // Example: depths 50 and 250 with nearClip 100 and X values 0
                                    // and 400 move X1 to 400 - 400 * 150 / 200 = 100, where the
                                    // line crosses depth 100.
                                    worldX1 = worldX2 - (worldX2 - worldX1) * (f3dDepthVertice2 - Display2.nearClip) / (f3dDepthVertice2 - f3dDepthVertice1);
                                    worldY1 = worldY2 - (worldY2 - worldY1) * (f3dDepthVertice2 - Display2.nearClip) / (f3dDepthVertice2 - f3dDepthVertice1);
                                    f3dDepthVertice1 = Display2.nearClip;
                                } else if (f3dDepthVertice2 < Display2.nearClip) {
                                    worldX2 = worldX1 - (worldX1 - worldX2) * (f3dDepthVertice1 - Display2.nearClip) / (f3dDepthVertice1 - f3dDepthVertice2);
                                    worldY2 = worldY1 - (worldY1 - worldY2) * (f3dDepthVertice1 - Display2.nearClip) / (f3dDepthVertice1 - f3dDepthVertice2);
                                    f3dDepthVertice2 = Display2.nearClip;
                                }
                                int vertX1 = worldX1 * Display2.projectionScale / f3dDepthVertice1 + Display2.centerX;
                                int vertX2 = worldX2 * Display2.projectionScale / f3dDepthVertice2 + Display2.centerX;
                                int vertY1 = Display2.horizonY - worldY1 * Display2.projectionScale / f3dDepthVertice1;
                                int vertY2 = Display2.horizonY - worldY2 * Display2.projectionScale / f3dDepthVertice2;
                                if ((vertX1 != vertX2) || (vertY1 != vertY2)) {
                                    int _cmdline_c = Display2.applyFog(f3dDepthVertice1, _f3dCmdRGBA, Display2.fogColor);
                                    if (Display2.countPrimitives)
                                        Display2.primitiveCount += 1;
                                    GLLib.setColor(_cmdline_c);
                                    GLLib.drawLine((float) vertX1, (float) vertY1, (float) vertX2, (float) vertY2);
                                }
                            }
                        }
                    } else if (_f3dCmd[0] == 8) {
                        // Opcode 8 draws a sprite frame scaled to the projected box. Bit 0 of
                        // field 9 pins its height so the cell's Y offset is ignored.
                        boolean fixed = (_f3dCmd[9] & 1) != 0;
                        if ((Display2.drawSprites) && (!failsLodTest(_f3dCmd[8], _segmentIndex))) {
                            short weight1 = _f3dCmd[3];
                            short weight2 = _f3dCmd[6];
                            int inverse1 = 512 - weight1;
                            int inverse2 = 512 - weight2;
                            int f3dDepthVertice1 = (_f3dDepth2 * weight1 >> 9) + (_f3dDepth1 * inverse1 >> 9);
                            if (f3dDepthVertice1 >= Display2.nearClip) {
                                int f3dDepthVertice2 = (_f3dDepth2 * weight2 >> 9) + (_f3dDepth1 * inverse2 >> 9);
                                // The second depth divides the projection, so a zero depth skips
                                // the sprite.
                                if (f3dDepthVertice2 != 0) {
                                    int xres_c = _bFlipX ? this.leftEdges[_segmentIndex] : this.rightEdges[_segmentIndex];
                                    int cmdX1 = _f3dCmd[2] + offset;
                                    int cmdX2 = _f3dCmd[5] + offset;
                                    int cmdZ1 = _f3dCmd[4] + (fixed ? 0 : segmentOffset);
                                    int cmdZ2 = _f3dCmd[7] + (fixed ? 0 : segmentOffset);
                                    int worldX2;
                                    int worldX1;
                                    if (_bFlipX) {
                                        worldX2 = -cmdX2 + ((_f3dX2 * weight2 >> 9) + (_f3dX1 * inverse2 >> 9)) + xres_c;
                                        worldX1 = xres_c + (-cmdX1 + ((_f3dX2 * weight1 >> 9) + (_f3dX1 * inverse1 >> 9)));
                                    } else {
                                        worldX2 = (_f3dX2 * weight2 >> 9) + (_f3dX1 * inverse2 >> 9) + cmdX2 + xres_c;
                                        worldX1 = xres_c + ((_f3dX2 * weight1 >> 9) + (_f3dX1 * inverse1 >> 9) + cmdX1);
                                    }
                                    int worldY1 = cmdZ1 + ((_f3dHeight2 * weight1 >> 9) + (_f3dHeight1 * inverse1 >> 9));
                                    int worldY2 = cmdZ2 + ((_f3dHeight2 * weight2 >> 9) + (_f3dHeight1 * inverse2 >> 9));
                                    int vertX1 = Display2.centerX + worldX1 * Display2.projectionScale / f3dDepthVertice1;
                                    int vertX2 = Display2.centerX + worldX2 * Display2.projectionScale / f3dDepthVertice2;
                                    int vertY1 = Display2.horizonY - Display2.projectionScale * worldY1 / f3dDepthVertice1;
                                    int vertY2 = Display2.horizonY - worldY2 * Display2.projectionScale / f3dDepthVertice2;
                                    if ((vertX1 != vertX2) || (vertY1 != vertY2)) {
                                        int _right;
                                        if (vertX1 > vertX2) {
                                            _right = vertX1;
                                        } else {
                                            _right = vertX2;
                                            vertX2 = vertX1;
                                        }
                                        int _bottom;
                                        if (vertY1 > vertY2) {
                                            _bottom = vertY1;
                                        } else {
                                            _bottom = vertY2;
                                            vertY2 = vertY1;
                                        }
                                        int _texFile = _f3dCmdColorA << 16 | _f3dCmdTexture;
                                        int _texId = _texFile & 65535;
                                        int _texColor = _texFile >>> 24;
                                        byte _texAlpha = (byte) (_texFile >> 16);
                                        int _texFlip = _bFlipY ? 1 : 0;
                                        int _animOffsetX = 0;
                                        short _animOffsetY = 0;
                                        // A running animation row for this texture replaces the
                                        // frame with its current module and adds its piece
                                        // offsets, mirrored when the sprite is flipped.
                                        short[] __arr = findTextureState((short) textureIndex, (short) animCounter, (short) _fileBase);
                                        if (__arr != null && __arr[1] == _texId && __arr != null && __arr[4] > 0 && __arr[8] != 2) {
                                            _texColor = __arr[9];
                                            _animOffsetX = __arr[10];
                                            _animOffsetY = __arr[11];
                                            if (_bFlipY) {
                                                _animOffsetX = -_animOffsetX;
                                            }
                                        }
                                        // Frame size and the offset of a second bounds rectangle
                                        // come from the sprite's bounds data when it has any, else
                                        // from the frame rectangle; zero sizes become 1 to keep
                                        // the divisions valid.
                                        int rectCount = Display2.sprites[_texId].getBoundsCount(_texColor);
                                        int _frameHeight;
                                        int _rectDy;
                                        int _frameWidth;
                                        int _rectDx;
                                        if (rectCount > 0) {
                                            Display2.sprites[_texId].getBoundsData(_texColor, 0, Display2.rectBuffer);
                                            int rectX = Display2.rectBuffer[0];
                                            int rectY = Display2.rectBuffer[1];
                                            _frameWidth = Display2.rectBuffer[2];
                                            _frameHeight = Display2.rectBuffer[3];
                                            if (rectCount == 2) {
                                                Display2.sprites[_texId].getBoundsData(_texColor, 1, Display2.rectBuffer);
                                                _rectDx = Display2.rectBuffer[0] - rectX;
                                                _rectDy = Display2.rectBuffer[1] - rectY;
                                            } else {
                                                _rectDy = 0;
                                                _rectDx = 0;
                                            }
                                        } else {
                                            _frameWidth = Display2.sprites[_texId].getFrameRectW(_texColor);
                                            _frameHeight = Display2.sprites[_texId].getFrameRectH(_texColor);
                                            _rectDy = 0;
                                            _rectDx = 0;
                                        }
                                        if (_frameWidth == 0) _frameWidth = 1;
                                        if (_frameHeight == 0) _frameHeight = 1;

                                        // Scale percentages fit the frame to the box. Example: a
                                        // 60-pixel box and a 30-pixel frame give 200, and offsets
                                        // are scaled by the same percentages.
                                        int _bmpcr_a = (_right - vertX2) * 100 / _frameWidth;
                                        int _cmdbmpcr_b = (_bottom - vertY2) * 100 / _frameHeight;
                                        int _bmpcr_c = (_animOffsetX + _rectDx) * _bmpcr_a / 100;
                                        int _bmpcr_d = (_animOffsetY + _rectDy) * _cmdbmpcr_b / 100;

                                        if (Display2.countSprites) Display2.spriteCount += 1;

                                        Display2.sprites[_texId].setCurrentFrame(_texAlpha * 10 * 3 + Display2.paletteBase * 10 + Display2.fogLevel(f3dDepthVertice1));

                                        try {
                                            // This call sets the frame actually used for drawing,
                                            // replacing the depth-based frame chosen just above.
                                            Display2.sprites[_texId].setCurrentFrame(_texAlpha);
                                            if (_bmpcr_a != 100 || _cmdbmpcr_b != 100) {
                                                GLLib.enableEffect(13);
                                                GLLib.effectParams[13][1] = 100;
                                                GLLib.effectParams[13][3] = _bmpcr_a;
                                                GLLib.effectParams[13][4] = _cmdbmpcr_b;
                                            }
                                            // Flipped sprites start from the right edge of the
                                            // scaled frame.
                                            int _drawX = _bFlipY ? _frameWidth * _bmpcr_a / 100 + _bmpcr_c : _bmpcr_c;
                                            int _bmpcr__bmpcr_a_applied = Display2.fogAlpha(f3dDepthVertice1) & 255;
                                            // Effect 19 tints the sprite toward the fog color with
                                            // a depth-based alpha; both effects are turned off
                                            // again after drawing so later primitives are
                                            // unaffected.
                                            if ((Display2.fogOverlay) && (_bmpcr__bmpcr_a_applied > 0)) {
                                                int _a = _bmpcr__bmpcr_a_applied << 24 | Display2.fogColor & 16777215;
                                                GLLib.enableEffect(19);
                                                GLLib.effectParams[19][0] = _a;
                                                GLLib.effectParams[19][1] = 1;
                                            }

                                            Display2.sprites[_texId].drawModules(GLLib.graphics, _texColor, _drawX + vertX2, vertY2 + _bmpcr_d, _texFlip);

                                            if ((Display2.fogOverlay) && (_bmpcr__bmpcr_a_applied > 0)) {
                                                GLLib.effectParams[19][1] = 0;
                                                GLLib.disableEffect(19);
                                            }
                                            if (_bmpcr_a != 100 || _cmdbmpcr_b != 100) {
                                                GLLib.effectParams[13][3] = 100;
                                                GLLib.effectParams[13][4] = 100;
                                                GLLib.disableEffect(13);
                                            }
                                        } catch (Exception ex) {}

                                        // Counts one sprite per announced animation, so the next
                                        // animation's index matches the index later looked up by
                                        // findTextureState.
                                        if (!animCounted) {
                                            animCounted = true;
                                            animCounter++;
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
     * Overwrites a record's type, value and score; the row at index must already exist.
     */
    final void setMedal(int index, int type, int value, int score) {
        this.medals[index][0] = type;
        this.medals[index][1] = value;
        this.medals[index][2] = score;
    }
}
