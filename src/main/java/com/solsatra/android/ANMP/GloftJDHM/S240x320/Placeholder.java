/*
 * Declares a public final class with no members.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

public final class Placeholder
{
}
