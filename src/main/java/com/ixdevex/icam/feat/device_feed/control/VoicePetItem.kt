package com.ixdevex.icam.feat.device_feed.control

import com.tg.data.http.entity.DeviceBellBean

/**
 * One pet sound in the feeder's sound list: its icon, words, and whether it is the one picked.
 */
data class VoicePetItem(
    val iconResId: Int,
    val description: String?,
    val name: String?,
    var isSelected: Boolean,
    val deviceBell: DeviceBellBean,
) {
    constructor(iconResId: Int, description: String?, name: String?, deviceBell: DeviceBellBean) :
        this(iconResId, description, name, false, deviceBell)
}
