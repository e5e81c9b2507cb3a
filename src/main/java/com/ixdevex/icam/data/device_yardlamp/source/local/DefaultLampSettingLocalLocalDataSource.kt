/*
 * Keeps a per-user lamp detector status in one MMKV-backed JSON string that maps user id to an
 * integer. Each update decodes the whole map, sets one entry and writes the whole map back. Each
 * read decodes it again.
 */
package com.ixdevex.icam.data.device_yardlamp.source.local

import com.ixdevex.icam.core.common.mmkv.MMKVDelegates
import com.ixdevex.icam.core.common.serialization.fromJson
import com.ixdevex.icam.core.common.serialization.toJson
import com.ixdevex.icam.data.device_yardlamp.model.LampDetectSetting
import javax.inject.Inject

class DefaultLampSettingLocalLocalDataSource @Inject constructor() : LampSettingLocalDataSource {
    private var lampDetectorStatusJson by MMKVDelegates(
        key = "device_setting_lamp_detector_status",
        "",
        "device_setting_lamp"
    )

    private fun fromMap(json: String): MutableMap<String, Int> {
        // The empty default, meaning nothing has been stored yet, becomes an empty map here
        // instead of being parsed.
        if (json.isBlank()) return mutableMapOf()
        // Int::class.javaObjectType asks for the boxed Integer type, so the values fit the generic
        // map.
        val res: MutableMap<String, Int> = json.fromJson(
            MutableMap::class.java,
            String::class.java,
            Int::class.javaObjectType
        )
        return res
    }

    private fun Map<String, Int>.toJson(): String {
        return this.toJson(
            Map::class.java,
            String::class.java,
            Int::class.javaObjectType
        )
    }

    override suspend fun updateLampDetectorStatus(userId: String, status: Int) {
        val map = fromMap(lampDetectorStatusJson)
        // An existing entry for the same user is overwritten. For example, {"u1":1} updated with
        // ("u1", 2) becomes {"u1":2}.
        map[userId] = status
        lampDetectorStatusJson = map.toJson()
    }

    override suspend fun getLampDetectorSetting(userId: String): LampDetectSetting? {
        val map = fromMap(lampDetectorStatusJson)
        val status = map[userId]
        // A user with no stored entry gets null rather than a default setting.
        if (status != null) return LampDetectSetting(status)
        return null
    }
}
