/*
 * Holds one video record with device, cover and URL fields; only deviceName may be null.
 */
package com.tg.data.bean

data class LatestVideo(
    val id: Int,
    val deviceId: Long,
    val uuid: String,
    val title: String,
    val coverImg: String,
    val videoURL: String,
    val deleted: Int,
    val createTime: Long,
    val deviceName: String?
)
