/*
 * Resolution codes with lookup by numeric value; an unknown code yields null.
 */
package com.ixdevex.icam.data.devicerecording.config.model

enum class VideoRecordResolution(val value: Int) {
    HD(0),
    SD(1);

    companion object {
        private val ENUMS = values()

        fun of(value: Int): VideoRecordResolution? {

            // Indexing works because each value equals its ordinal.
            return if (value in 0..1) ENUMS[value] else null
        }
    }
}
