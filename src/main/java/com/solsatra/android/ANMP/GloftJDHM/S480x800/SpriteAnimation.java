package com.solsatra.android.ANMP.GloftJDHM.S480x800;

public final class SpriteAnimation {

	int ownerId;
	int frameDuration;
	int[] frameDurations;
	boolean[] frameVisible;
	int[] frameTints;
	int[] frameColors;
	byte[] frameLayers;
	short[] frameOriginX;
	short[] frameOffsetX;
	short[] frameOffsetY;
	byte[] frameAlphas;
	byte[] frameSounds;
	int frameTotal;
	int baseWidth;
	int baseHeight;
	int[] partX;
	int partsPerFrame;
	int[][] frameParts;
	int partStride;
	
	short[] partOffsetX;
	short[] partOffsetY;
	
	byte[] frameEvents;
	int[][] eventData;
	int[] eventCounts;
	int[] partCounts;
	int frameLimit;
	int[] frameIndexes;
	
	public SpriteAnimation(int p) {
		frameParts = null;
		ownerId = p;
	}
	
	// Loads the information for all the keyframes in a animation.
	public final void fillFrames(TrackRenderer ani) {
		
		int animIdx = 0;
		int slot = ani.segmentCursor;

		if (GameCore.useFixedAnimation)
			animIdx = GameCore.fixedAnimation;
		else {
			// The animation is picked at random unless GameCore fixes it.
			animIdx = GLLib.randomInt(0, frameLimit);
		}
		
		for (int i = 0; i < frameTotal; i++){
			ani.segmentAux[slot] = frameOffsetX[i];
			ani.segmentKinds[slot] = frameOffsetY[i];
			ani.spriteIds[slot] = frameOriginX[i];
			ani.segmentOffsets[slot] = partCounts[i];
			ani.segmentPositions[slot] = frameDurations[i];
			ani.segmentFlags[slot] = frameAlphas[i];
			ani.segmentHasF3D[slot] = frameVisible[i];
			ani.segmentExtras[slot] = frameDuration;
			
			ani.textureIdsA[slot] = frameColors[i];
			ani.textureIdsB[slot] = frameTints[i];
			ani.timers[slot] = frameParts[i];
			
			if (frameLayers != null) {
				ani.paletteIds[slot] = frameLayers[i];
			}
			
			// Copy the keyframe F3D render list
			int f3dC = (slot * GameCore.commandsPerSegment);
			int p = (partsPerFrame * i);
			
			int l;
			for (l = 0; l < partsPerFrame; l++) {
				ani.f3dCommands[f3dC] = partX[p];
				ani.f3dOffsetX[f3dC] = partOffsetX[p];
				ani.f3dOffsetY[f3dC] = partOffsetY[p];
				
				f3dC++;
				p++;
			}
			// Zero the remaining slots of this segment
			for (l = partsPerFrame; l < GameCore.commandsPerSegment; l++) {
				ani.f3dCommands[f3dC] = 0;
				ani.f3dOffsetX[f3dC] = 0;
				ani.f3dOffsetY[f3dC] = 0;
				
				f3dC++;
			}
			
			ani.lodFlags[slot] = frameSounds[i];

			// Clear the sub-animations for this keyframe
			int rm = 0;
			rm = (GameCore.commandsPerSegment * slot);	
			for (l = 0; l < GameCore.commandsPerSegment; l++) {
				ani.textureAnims[rm][3] = -1;
				rm++;
			}	
			
			slot++;
			// The segment slots form a ring of 200 entries, so the index wraps back to 0.
			if (slot >= 200) {
				slot = 0;
			}
		}
		
		int firstSlot = ani.commandCursor;

		// Read animation events (F3D events).
		if (eventCounts.length > 0) {
			int placed = 0;
			for (int e = 0; e < eventCounts[animIdx]; e++) {
				
				// Base frame index for this event, wrapped to the 200-slot segment range.
				int fr = ani.segmentCursor + eventData[animIdx][e * 9 + 4];
				if (fr >= 200) {
					fr %= 200;
				}

				if (eventData[animIdx][e * 9 + 1] != -1) {
					int freeSlotVal = 0;
					
					// Walk backwards through the F3D slots for this segment looking for an empty one.
					freeSlotVal = fr * GameCore.commandsPerSegment;
					// When every slot of the segment is taken, the event gets no command.
					for (int h = GameCore.commandsPerSegment - 1; h >= 0; h--) {
						if (ani.f3dCommands[freeSlotVal + h] == 0) {
							freeSlotVal = freeSlotVal + h;
							int packed = ani.addCommand(eventData[animIdx], e);
							placed++;
							// The animation index is packed into bits 24 and up, and flag
							// 0x10000000 is set as well.
							ani.f3dCommands[freeSlotVal] = (packed + (animIdx << 24)) | 0x10000000;
							break;
						}
					}
			 	}
			}

			// Only the commands added above are updated, starting at firstSlot.
			ani.updateCommands(firstSlot, placed);
		}
		
		ani.segmentCursor += frameTotal;
		if (ani.segmentCursor >= 200) {
			ani.segmentCursor %= 200;
		}
		
		GameCore.currentOwnerId = ownerId;
	}
}
