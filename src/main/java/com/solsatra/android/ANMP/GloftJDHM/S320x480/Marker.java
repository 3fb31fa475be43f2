/*
 * Declares an empty final class with no fields or methods, which cannot be subclassed.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

public final class Marker {
}
