package com.brirolin.core.buffering

/**
 * Video buffering mode: a fixed threshold, a threshold that adapts to receive gaps, or none.
 */
enum class BufferMode {
    FIXED,
    AUTO,
    OFF
}
