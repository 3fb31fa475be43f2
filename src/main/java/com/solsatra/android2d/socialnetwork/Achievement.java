package com.solsatra.android2d.socialnetwork;

/**
 * Has no fields; it only marks an achievement entry.
 */
public final class Achievement
{
}
