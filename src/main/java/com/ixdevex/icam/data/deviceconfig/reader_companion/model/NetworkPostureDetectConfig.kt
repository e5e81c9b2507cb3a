package com.ixdevex.icam.data.deviceconfig.reader_companion.model

/**
 * How sitting posture is checked: every [detectionFrequency] seconds, at [sensitivity] 0 (low),
 * 1 or 2 (high). Written inside [NetworkBadPostureConfig].
 */
data class NetworkPostureDetectConfig(
    val detectionFrequency: Int,
    val sensitivity: Int
)
