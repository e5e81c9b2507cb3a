/*
 * Stores one signal level per device uuid in preferences under a fixed key suffix; only values
 * from 0 to 100 are written or returned.
 */
package com.ixdevex.icam.data.devicemanage.info

import android.content.Context
import com.brirolin.base.toolkit.PreferenceUtil

internal object DeviceSignalCache {

    private fun key(uuid: String) = uuid + "TemperatureHumiditySettingBean_signalLevel"

    fun read(context: Context, uuid: String): Int? {
        // The -1 default marks a missing entry, so reading it gives null.
        val cached = PreferenceUtil.getInt(context, key(uuid), -1)
        return if (cached in 0..100) cached else null
    }

    fun write(context: Context, uuid: String, level: Int) {
        if (uuid.isEmpty() || level !in 0..100) return
        PreferenceUtil.setInt(context, key(uuid), level)
    }
}
