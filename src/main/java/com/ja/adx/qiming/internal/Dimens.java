package com.ja.adx.qiming.internal;

/**
 * Distances of the interaction views.
 */
final class Dimens {
    /** How far, in pixels, a finger must move to the right before a slide counts. */
    static final float slideDistance = 100f;

    private Dimens() {
    }
}
