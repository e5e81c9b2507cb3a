/*
 * Hashes a long, adds a seed, then multiplies by a factor; int overflow wraps.
 */
package com.brirolin.core.media.render;

public final class HashMixer {
    public static int mix(long value, int seed, int factor) {
        int result = Long.hashCode(value);
        return (result + seed) * factor;
    }
}
