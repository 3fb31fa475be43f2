package com.solsatra.android.ANMP.GloftJDHM.S320x480;

/**
 * The data object an IdTypeRef carries; nothing sets any of it yet.
 */
public final class ParticleData {
}
