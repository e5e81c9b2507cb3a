package com.brirolin.flutter.engine

import android.content.Context
import com.tg.data.bean.DeviceItem
import com.tg.data.http.entity.MessageDataBean

class FeatureFlutterEngineManager(private val context: Context) {

    data class CachedAiSummaryMessage(
        val deviceItem: DeviceItem,
        val eventMessage: MessageDataBean.ItemsBean
    )

    data class ResolvedBaseVideoMsgArgs(
        val deviceItem: DeviceItem,
        val eventMessage: MessageDataBean.ItemsBean,
        val isAiSummary: Boolean,
        val targetActivityType: String
    )

    data class EventDetailToken(
        val deviceUuid: String,
        val tag: String,
        val timestampSeconds: Long
    ) {
        companion object {
            // Parses an id of the form "deviceUuid:tag:timestampSeconds".
            fun parse(eventId: String): EventDetailToken? {
                val firstColon = eventId.indexOf(':')
                val lastColon = eventId.lastIndexOf(':')
                // Splitting at the first and last colon lets the tag itself contain colons, so
                // "dev1:a:b:42" gives uuid "dev1", tag "a:b" and timestamp 42. Ids with no colon,
                // one colon, or a leading colon return null.
                if (firstColon < 1 || firstColon >= lastColon) return null

                val deviceUuid = eventId.substring(0, firstColon).trim()
                val tag = eventId.substring(firstColon + 1, lastColon).trim()
                val timestampSeconds = eventId.substring(lastColon + 1).trim().toLongOrNull() ?: return null

                // Trimming can leave empty parts, and a timestamp of zero or below is rejected.
                if (deviceUuid.isEmpty() || tag.isEmpty() || timestampSeconds <= 0L) return null
                return EventDetailToken(deviceUuid, tag, timestampSeconds)
            }
        }
    }

    enum class PlaybackMode {
        AUTO, CLOUD, SDCARD
    }

    data class DeviceScreenshotOssToken(
        val endPoint: String,
        val accessKeyId: String,
        val accessKeySecret: String,
        val securityToken: String,
        val bucket: String,
        val rootPath: String,
        val ossId: String
    )

}
