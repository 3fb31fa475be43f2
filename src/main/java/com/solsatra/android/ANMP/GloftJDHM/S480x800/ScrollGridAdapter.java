/*
 * Declares a Sprite subclass that adds no members of its own.
 */
package com.solsatra.android.ANMP.GloftJDHM.S480x800;

final class ScrollGridAdapter extends Sprite {
}
