/*
 * Declares one constant table of short rows that any implementing class can reach by name; row
 * zero is empty.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

interface FrameTable {
	public static final short[][] frames = {
			{ },
			{ 15, 77, 2, 3, 1, 75, 16, 3, 2, 78, 26, 3, 2, 79, 22, 3, 2, 80,
			6, 3, 2, 28, 1, 3, 2, 77, 12, 3, 4, 77, 20, 3, 4, 77, 28, 3, 4 },
			{ 16, 75, 16, 3, 4, 79, 1, 3, 3, 79, 8, 3, 3, 79, 15, 3, 3, 28, 1,
			3, 3, 77, 12, 3, 2, 77, 20, 3, 2, 77, 28, 3, 2 } };
}
