/*
 * Walks a node tree recursively and accumulates into the first cell of a caller-supplied array, so
 * totals can add up across calls. Each node's children sit in the first childCount slots of
 * children, and null slots are skipped.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

final class LayerNode {
    int[] bounds;
    int childCount;
    LayerNode[] children;

	/**
	 * Adds one for each visited node, root included, but only when level is 0; level is passed
	 * down unchanged, so any other value leaves result untouched.
	 */
	public final void countNodes(final LayerNode node, final int level, final int[] result) {
        if (level == 0) {
            result[0] = result[0] + 1;
        }
        for (int i = 0; i < node.childCount; i++) {
            if (node.children[i] != null) {
                countNodes(node.children[i], level, result);
            }
        }
    }

	/**
	 * Keeps the largest bounds[0] in the subtree when axis is 0, comparing against result's
	 * current value, so result[0] must be seeded by the caller.
	 */
	public final void maxBound(final LayerNode node, final int axis, final int[] result) {
        if (axis == 0 && result[0] <= node.bounds[0]) {
            result[0] = node.bounds[0];
        }
        for (int i = 0; i < node.childCount; i++) {
            if (node.children[i] != null) {
                maxBound(node.children[i], axis, result);
            }
        }
    }

}
