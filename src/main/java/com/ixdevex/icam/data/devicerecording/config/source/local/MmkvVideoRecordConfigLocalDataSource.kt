/*
 * Persists one VideoRecordModeAndResolution per uuid as a single JSON map string in MMKV. Every
 * read parses the whole string. Every update reads the map, adds or replaces one entry, and writes
 * the whole map back.
 */
package com.ixdevex.icam.data.devicerecording.config.source.local

import com.ixdevex.icam.core.common.mmkv.MMKVDelegates
import com.ixdevex.icam.core.common.serialization.fromJson
import com.ixdevex.icam.core.common.serialization.toJson
import com.ixdevex.icam.data.devicerecording.config.model.VideoRecordModeAndResolution
import javax.inject.Inject

class MmkvVideoRecordConfigLocalDataSource @Inject constructor(
) : VideoRecordConfigLocalDataSource {
    /**
     * Raw JSON of the whole uuid map, stored under this key in the "video_record_config" MMKV
     * file.
     */
    private var mVideoRecordModeAndResolutionMapJson: String by MMKVDelegates(
        key = "video_record_config_mode_resolution",
        def = "",
        file = "video_record_config"
    )

    /**
     * Parsed again on every access, with no cached copy.
     */
    private var mVideoRecordModeAndResolutionMap: Map<String, VideoRecordModeAndResolution>
        get() = try {
            mVideoRecordModeAndResolutionMapJson.fromJson<Map<String, VideoRecordModeAndResolution>>(
                Map::class.java,
                String::class.java,
                VideoRecordModeAndResolution::class.java
            )
        } catch (e: Exception) {
            // Any parse failure yields an empty map, so lookups return null instead of throwing.
            emptyMap()
        }
        set(value) {
            // If serialization fails, the stored JSON stays unchanged and the update is lost.
            try {
                mVideoRecordModeAndResolutionMapJson =
                    value.toJson(Map::class.java, String::class.java, VideoRecordModeAndResolution::class.java)
            } catch (_: Exception) {
            }
        }

    override fun getVideoRecordModeAndResolution(uuid: String): VideoRecordModeAndResolution? {
        return mVideoRecordModeAndResolutionMap[uuid]
    }

    override fun updateVideoRecordModeAndResolution(
        uuid: String,
        videoRecordModeAndResolution: VideoRecordModeAndResolution
    ) {
        // Copy into a mutable map. For example, stored {a} plus uuid b gives {a, b}, and an
        // existing uuid is overwritten.
        val videoRecordModeAndResolutionMap = mVideoRecordModeAndResolutionMap.toMutableMap()
        videoRecordModeAndResolutionMap[uuid] = videoRecordModeAndResolution
        // Assigning runs the setter, which serializes and persists the full map.
        mVideoRecordModeAndResolutionMap = videoRecordModeAndResolutionMap
    }

}
