/*
 * A Sprite subclass with an empty body, so it behaves as Sprite.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

final class ScrollMenuAdapter extends Sprite {
}
