package com.brirolin.core.media.source.impl

/**
 * fromValue returns null for any value without an entry. For example, 3 gives null, while 4 gives
 * x4.
 */
enum class Speed {
    /**
     *  The (x1) speed.
     *  It playback media without speed boost.
     */
    x1,

    /**
     * The (x2) speed.
     */
    x2,

    /**
     * The (x4) speed.
     */
    x4,

    /**
     * The (x8) speed.
     */
    x8;

    /**
     * Return the speed multiplier.
     */
    fun toValue(): Int = when (this) {
        x1 -> 1
        x2 -> 2
        x4 -> 4
        x8 -> 8
    }

    companion object {

        // Return the speed by matching its value.
        fun fromValue(value: Int) = Speed.entries.firstOrNull { it.toValue() == value }
    }
}
