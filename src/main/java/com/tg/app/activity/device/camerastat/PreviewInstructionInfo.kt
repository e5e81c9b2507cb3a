/*
 * Models a JSON record: a channel id, a send time and two nested video and audio frame records of
 * receive time and latency, all with defaults.
 */
package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PreviewInstructionInfo(
    val previewChannelId: Int = -1,
    
    val sendTime: Long = -1L,
    
    val videoFrame: FirstFrameData = FirstFrameData(),
    val audioFrame: FirstFrameData = FirstFrameData()
) {
    
    @JsonClass(generateAdapter = true)
    data class FirstFrameData(
        val receiveTime: Long = -1L,
        
        val latency: String = ""
    )
}
