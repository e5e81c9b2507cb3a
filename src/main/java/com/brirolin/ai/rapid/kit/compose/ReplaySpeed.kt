package com.brirolin.ai.rapid.kit.compose

/**
 * Playback speed for replay players.
 */
enum class ReplaySpeed(val value: Int) {
    /**
     * value is the code passed to the stream, not the speed factor: X8 sends 3.
     */
    X1(0),
    X2(1),
    X4(2),
    X8(3)
}
