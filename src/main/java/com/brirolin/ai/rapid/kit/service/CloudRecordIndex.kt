/*
 * Describes a stored recording span, in seconds, with a storage id, tag and files, and derives its
 * length and timelapse status.
 */
package com.brirolin.ai.rapid.kit.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class CloudRecordIndex(
    @SerialName("start_time") val startTimestampSecond: Int = 0,  // this value is seconds
    @SerialName("end_time") val endTimestampSecond: Int = 0,      // this value is seconds
    @SerialName("ossid") val storageId: String = "",
    val tag: String = "",
    val files: List<String> = emptyList(),
){
    /**
     * Transient, so it is computed when the object is built rather than read from JSON; start 100
     * and end 160 give 60.
     */
    @Transient
    val durationSecond: Int = endTimestampSecond - startTimestampSecond

    @Transient
    val isTimelapse: Boolean = tag == "timelapse" && files.isNotEmpty()
}
