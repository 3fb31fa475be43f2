/*
 * Declares an empty final class with no fields or methods.
 */
package com.solsatra.android.ANMP.GloftJDHM.S480x800;

public final class Marker {
}
