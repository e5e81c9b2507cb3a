/*
 * Stores one JSON-encoded DeviceConfig per id in a dedicated storage file and reads it back,
 * falling back to defaults when nothing is stored. Updates load the current config, copy it with
 * the new flag and save it again.
 */
package com.tg.app.activity.device.settings.config

import com.ixdevex.icam.core.common.mmkv.MMKVWrapper
import com.ixdevex.icam.core.common.serialization.fromJson
import com.ixdevex.icam.core.common.serialization.toJson

object DeviceConfigManager {

    private const val STORAGE_FILE = "device_config"

    @JvmStatic
    fun getConfigById(id: String): DeviceConfig {
        val json = MMKVWrapper.getValue(id, "", STORAGE_FILE)
        // A blank or missing entry yields the default config, so openForeSight reads true.
        if (json.isBlank()) {
            return DeviceConfig()
        }
        return json.fromJson(DeviceConfig::class.java)
    }

    @JvmStatic
    fun getConfigForeSightById(id: String): Boolean {
        return getConfigById(id).openForeSight
    }


    @JvmStatic
    fun setConfigById(id: String, config: DeviceConfig) {
        MMKVWrapper.setValue(id, config.toJson(), STORAGE_FILE)
    }


    @JvmStatic
    fun updateConfigForeSightById(id: String, openForeSight: Boolean) {
        val oldConfig = getConfigById(id)
        setConfigById(id, oldConfig.copy(openForeSight = openForeSight))
    }
}
