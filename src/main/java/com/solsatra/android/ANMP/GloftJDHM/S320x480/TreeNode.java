/*
 * Walks a tree depth first through each node's first childCount children, skipping null ones, and
 * accumulates into result[0], which the caller must initialise.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

final class TreeNode {
    TreeNode[] children;
    int childCount;
    int[] bounds;

    /**
     * Only mode 0 changes result[0], and other modes walk the tree without effect. Neither method
     * reads this.
     */
    public final void accumulateMax(TreeNode node, int mode, int[] result) {
        if (mode == 0 && result[0] <= node.bounds[0]) {
            result[0] = node.bounds[0];
        }
        for (int i = 0; i < node.childCount; i++) {
            if (node.children[i] != null) {
                accumulateMax(node.children[i], mode, result);
            }
        }
    }

    public final void countNodes(TreeNode node, int mode, int[] result) {
        if (mode == 0) {
            result[0] = result[0] + 1;
        }
        for (int i = 0; i < node.childCount; i++) {
            if (node.children[i] != null) {
                countNodes(node.children[i], mode, result);
            }
        }
    }
}
