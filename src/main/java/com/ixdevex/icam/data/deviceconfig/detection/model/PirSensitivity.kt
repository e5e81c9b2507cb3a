/*
 * Maps raw PIR sensitivity codes 0 to 3 to named levels, with UNKNOWN for anything else.
 */
package com.ixdevex.icam.data.deviceconfig.detection.model

enum class PirSensitivity(val value: Int) {
    UNKNOWN(-1),
    CLOSE(0),
    LOW(1),
    MIDDLE(2),
    HIGH(3);

    companion object {
        /**
         * Any code outside 0 to 3, such as 4 or -1, returns UNKNOWN.
         */
        fun of(value: Int): PirSensitivity {
            return when (value) {
                0 -> CLOSE
                1 -> LOW
                2 -> MIDDLE
                3 -> HIGH
                else -> UNKNOWN
            }
        }
    }
}
