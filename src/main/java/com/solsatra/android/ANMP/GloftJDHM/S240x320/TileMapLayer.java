/*
 * Holds one layer's segment data and event sets, and copies them into a TrackRenderer's ring
 * buffers. copyInto writes segmentCount segments from the renderer's eventCount slot, wrapping at
 * 200, and pads each segment's object entries to OnlineServices.maxObjectsPerSegment. It then
 * places one chosen event set into free object entries and a 100-slot event ring. A second pass
 * resolves each placed event from OnlineServices tables. The constructor leaves every array null;
 * copyInto guards only texFlags.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

public final class TileMapLayer {
	int segmentCount;
	short[] spareShorts;
	short[] segmentKinds;
	short[] friendIds;
	int[] texIdsA;
	int[] texIdsB;
	byte[] texFlags;
	byte[] segmentColorFlags;
	byte[] spareBytes;
	int[] segmentOffsets;
	int[] objectCmds;
	short[] objectX;
	short[] objectY;
	int[][] timers;
	int[] segmentZ;
	byte[] segmentFlags;
	boolean[] segmentVisible;
	int segmentSpare;
	/**
	 * Object entries stored per segment in objectCmds, objectX and objectY; segment j's entries
	 * start at j times this.
	 */
	int objectsPerSegment;
	int layerIndex;
	/**
	 * Event count of each event set, indexed by the chosen set.
	 */
	int[] eventCounts;
	int randomRange;
	int spareValue;
	int spareOffset;
	/**
	 * One row per event set, nine ints per event: field 0 selects how the type is resolved, field
	 * 1 of -1 skips placement, field 4 is the segment offset from the copy start.
	 */
	int[][] eventData;
	int spareCount;
	int[] spareInts;
	public TileMapLayer(final int layerIndex) {
		this.segmentCount = 0;
		this.spareShorts = null;
		this.segmentKinds = null;
		this.friendIds = null;
		this.texIdsA = null;
		this.texIdsB = null;
		this.texFlags = null;
		this.segmentColorFlags = null;
		this.spareBytes = null;
		this.segmentOffsets = null;
		this.objectCmds = null;
		this.objectX = null;
		this.objectY = null;
		this.timers = null;
		this.segmentZ = null;
		this.segmentFlags = null;
		this.segmentVisible = null;
		this.segmentSpare = 0;
		this.objectsPerSegment = 0;
		this.layerIndex = 0;
		this.eventCounts = null;
		this.randomRange = 0;
		this.spareValue = 0;
		this.spareOffset = 0;
		this.eventData = null;
		this.spareCount = 0;
		this.spareInts = null;
		this.timers = null;
		this.layerIndex = layerIndex;
	}

	public final void copyInto(final TrackRenderer out) {
		int randomIndex;
		// A forced set from OnlineServices overrides the random pick, which is bounded by
		// randomRange.
		if (OnlineServices.forceEventSet) {
			randomIndex = OnlineServices.forcedEventSet;
		} else {
			randomIndex = GLLib.randomInt(0, this.randomRange);
		}
		// i is the destination segment slot, starting where the previous copy ended.
		int i = out.eventCount;
		for (int j = 0; j < this.segmentCount; j++) {
			out.spareShorts[i] = this.spareShorts[j];
			out.segmentKinds[i] = this.segmentKinds[j];
			out.friendIds[i] = this.friendIds[j];
			out.segmentOffsets[i] = this.segmentOffsets[j];
			out.segmentZ[i] = this.segmentZ[j];
			out.segmentFlags[i] = this.segmentFlags[j];
			out.segmentVisible[i] = this.segmentVisible[j];
			out.segmentSpare[i] = this.segmentSpare;
			out.texIdsA[i] = this.texIdsA[j];
			out.texIdsB[i] = this.texIdsB[j];
			out.timers[i] = this.timers[j];
			if (this.texFlags != null) {
				out.texFlags[i] = this.texFlags[j];
			}
			// Example: with 4 renderer entries per segment and 2 stored here, source segment 3
			// reads entries 6 and 7 into slot i's entries 4i and 4i+1, and the next loop zeroes
			// 4i+2 and 4i+3.
			int k = i * OnlineServices.maxObjectsPerSegment;
			int m = this.objectsPerSegment * j;
			int n = 0;
			while (n < this.objectsPerSegment) {
				out.objectCmds[k] = this.objectCmds[m];
				out.objectX[k] = this.objectX[m];
				out.objectY[k] = this.objectY[m];
				k++;
				m++;
				n++;
			}
			// Zeroing the padding clears entries left from an earlier lap of the ring and leaves
			// them free for event placement below.
			while (n < OnlineServices.maxObjectsPerSegment) {
				out.objectCmds[k] = 0;
				out.objectX[k] = 0;
				out.objectY[k] = 0;
				k++;
				n++;
			}
			out.segmentColorFlags[i] = this.segmentColorFlags[j];
			n = OnlineServices.maxObjectsPerSegment * i;
			for (k = 0; k < OnlineServices.maxObjectsPerSegment; k++) {
				out.textureAnims[n][3] = -1;
				n++;
			}
			if (++i >= 200) {
				i = 0;
			}
		}
		// m remembers the first event slot this call writes, for the second pass.
		int m = out.frameCount;
		if (this.eventCounts.length > 0) {
			int l = 0;
			int placed = 0;
			int n;
			int k;
			for (int i2 = 0; i2 < this.eventCounts[randomIndex]; i2++) {
				// Example: eventCount 198 plus offset 5 wraps to segment slot 3.
				n = out.eventCount + this.eventData[randomIndex][i2 * 9 + 4];
				if (n >= 200) {
					n %= 200;
				}
				if (this.eventData[randomIndex][i2 * 9 + 1] != -1) {
					// Searches the target segment's entries from last to first for a zero command;
					// if none is free the event is dropped and not counted in placed.
					k = OnlineServices.maxObjectsPerSegment - 1;
					while (k >= 0) {
						int id = OnlineServices.maxObjectsPerSegment * n + k;
						if (out.objectCmds[id] == 0) {
							int[] src = this.eventData[randomIndex];
							int src_start = i2 * 9;
							int l2 = 0;
							if (out.events[out.frameCount] == null) {
								out.events[out.frameCount] = new int[9];
							}
							while (l2 < 9) {
								out.events[out.frameCount][l2] = src[src_start];
								l2++;
								src_start++;
							}
							// l keeps the slot index before the increment, the slot just filled.
							l = out.frameCount++;
							placed++;
							if (out.frameCount >= 100) {
								out.frameCount %= 100;
							}
							// Combines the set index shifted left 24, the 0x10000000 bit and the
							// event slot; e.g. set 2, slot 5 gives 0x12000005.
							out.objectCmds[id] = ((randomIndex << 24) | 0x10000000 | l);
							break;
						}
						k--;
					}
				}
			}
			// This pass walks only the events placed above, starting from m.
			k = placed;
			// Walks from m through the placed slots, wrapping at 100 like frameCount.
			for (int i2 = 0; i2 < k; i2++) {
				// Type 0 takes type, value and extra from tables indexed by the event's time; type
				// 1 asks pickEventType; other types stay as copied.
				switch (out.events[m][0]) {
					case 0: {
						l = OnlineServices.eventIndexAt(out.getEventTime(m));
						// With eventInvertMode above zero, the type is negated and the value set
						// to 1.
						if (OnlineServices.eventInvertMode > 0) {
							out.setEvent(m, -OnlineServices.eventTypes[l], 1, OnlineServices.eventExtras[l]);
							break;
						}
						out.setEvent(m, OnlineServices.eventTypes[l], OnlineServices.eventValues[l], OnlineServices.eventExtras[l]);
						break;
					}
					case 1: {
						l = OnlineServices.pickEventType();
						// A result of -1 writes -1 into field 7 instead of setting the event.
						if (l == -1) {
							out.events[m][7] = -1;
							break;
						}
						if (l == 0) {
							l = OnlineServices.eventIndexAt(out.getEventTime(m));
							if (OnlineServices.eventInvertMode > 0) {
								out.setEvent(m, -OnlineServices.eventTypes[l], 1, OnlineServices.eventExtras[l]);
								break;
							}

							out.setEvent(m, OnlineServices.eventTypes[l], OnlineServices.eventValues[l], OnlineServices.eventExtras[l]);
							break;
						}
						// Types 26, 27, 28 and 11 read value tables 3, 1, 4 and 2 at the event's
						// label, 11 also setting specialEventQueued; any other type reads table 0.
						if (l == 26) {
							out.setEvent(m, 26, OnlineServices.eventValueTables[3][out.getEventLabel(m)], 0);
							break;
						}
						if (l == 27) {
							out.setEvent(m, 27, OnlineServices.eventValueTables[1][out.getEventLabel(m)], 0);
							break;
						}

						if (l == 28) {
							out.setEvent(m, l, OnlineServices.eventValueTables[4][out.getEventLabel(m)], 0);
							break;
						}

						if (l == 11) {
							out.setEvent(m, 11, OnlineServices.eventValueTables[2][out.getEventLabel(m)], 0);
							OnlineServices.specialEventQueued = true;
							break;
						}

						out.setEvent(m, l, OnlineServices.eventValueTables[0][out.getEventLabel(m)], 0);
						break;
					}
				}
				if (++m >= 100) {
					m %= 100;
				}
			}
		}
		// Advances past the segments just copied so the next copy appends after them.
		out.eventCount += this.segmentCount;
		if (out.eventCount >= 200) {
			out.eventCount %= 200;
		}
		OnlineServices.activeLayerIndex = this.layerIndex;
	}
}
