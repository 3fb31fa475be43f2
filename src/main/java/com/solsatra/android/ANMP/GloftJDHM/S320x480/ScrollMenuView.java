/*
 * Declares a Sprite subtype that adds no members, so it behaves as Sprite does.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

final class ScrollMenuView extends Sprite {
}
