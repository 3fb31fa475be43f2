package com.solsatra.android.ANMP.GloftJDHM.S320x480;

/**
 * Size of the player's sprite, for effects drawn on the player.
 */
interface Layout {

    /** Height of the player's running frame in pixels. */
    int playerHeight = 90;
}
