/*
 * Walks a node tree depth-first, skipping null child slots, and writes into one-element arrays: it
 * raises m[0] to the largest bounds[0] or increments the count r[0]. Either action happens only
 * when f is 0.
 */
package com.solsatra.android.ANMP.GloftJDHM.S480x800;

final class TreeNode {
	int childCount;
	TreeNode[] children;
	int[] bounds;
	
	public final void propagateMaxBound(TreeNode n, int f, int[] m) {
		if (f == 0 && m[0] <= n.bounds[0]) {
			m[0] = n.bounds[0];
		}
		
		for(int i = 0; i < n.childCount; i++) {
			if(n.children[i] != null) {
				this.propagateMaxBound(n.children[i], f, m);
			}
		}
	}
	
	public final void countNodes(TreeNode n, int f, int[] r) {
		if (f == 0) {
			r[0]++;
		}
		
		for(int i = 0; i < n.childCount; i++) {
			if(n.children[i] != null) {
				this.countNodes(n.children[i], f, r);
			}
		}
	}
}
