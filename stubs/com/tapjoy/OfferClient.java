package com.tapjoy;

/**
 * Stand-in for the Tapjoy ad SDK's offer client, which can't be had: the game hands one to
 * {@link d#a(OfferClient)}; it has no members the game calls.
 */
public final class OfferClient {
}
