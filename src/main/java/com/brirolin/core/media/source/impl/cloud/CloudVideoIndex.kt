/*
 * Fetches one day's cloud recording index for a device over HTTP and delivers it as a list of
 * records through a callback. query sends the GET request, and handleIndexResponse turns the
 * response into a single success or error result for the consumer. Record times are scaled by 1000
 * in place before delivery, which makes them milliseconds. Each Record can then become a
 * CloudStorageMediaSource.DataSource with a fallback end time when its end is not after its start.
 */
package com.brirolin.core.media.source.impl.cloud

import androidx.core.util.Consumer
import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.data.structure.Resp
import com.tg.data.http.entity.AVFrames

/**
 * 云存索引
 * @param deviceId 设备id
 */
class CloudVideoIndex(private val deviceId: String) {

    companion object {
        /**
         * Reported when the server answers success with an empty JSON array, meaning there are no
         * records for the requested date.
         */
        const val ERROR_NO_RECORD = -100

        const val TAG = "CloudVideoIndex_"

        private fun handleIndexResponse(
            consumer: Consumer<Resp<List<Record>?>>,
            response: HttpResponse
        ) {
            // Each branch below calls the consumer exactly once, so callers can rely on one
            // callback per query.
            if (response.isSuccess) {
                // 没有数据时为data是jsonArrary
                if (response.data is JsonArray && (response.data as JsonArray).size() <= 0) {
                    consumer.accept(Resp.error<List<Record>?>(ERROR_NO_RECORD, "no data today"))
                    return
                }
                val index = response.parse(IndexResp::class.java)
                if (index != null) {
                    // Scaling mutates the parsed records in place, so a start_time of 1700 becomes
                    // 1700000, and a null time stays null.
                    index.records?.forEach { record ->
                        // 转成毫秒
                        record.startTime = record.startTime?.let { it * 1000 }
                        record.endTime = record.endTime?.let { it * 1000 }
                    }
                    // A body without items still counts as success, so consumers get a null list
                    // rather than an error.
                    consumer.accept(Resp.success<List<Record>?>(index.records))
                } else {
                    consumer.accept(
                        Resp.error(-1, "error while parse")
                    )
                }
            } else {
                // A missing server code is reported as -1.
                consumer.accept(
                    Resp.error(response.code ?: -1, response.message ?: "")
                )
            }
        }
    }

    /**
     * 获取每日索引
     * @param date 日期
     * @param consumer 回调
     */
    fun query(date: String, consumer: Consumer<Resp<List<Record>?>>) {
        // The date is put into the path unchanged, so its format is whatever the caller passes;
        // the version header is sent with every index request.
        Http.build()
            .path("v2/cloud/videos/$deviceId/$date")
            .header("X-Tg-Api-Version", "2.1")
            .get { response -> handleIndexResponse(consumer, response) }
    }

    /** Stream types of cloud records, as the codec ids of their frame headers. */
    object MediaHeader {
        @JvmField
        val MEDIA_H264_NORMAL: Int = AVFrames.MEDIA_CODEC_VIDEO_H264.toInt()
    }

    /**
     * Gson target for the index body; handleIndexResponse reads only records from it.
     */
    @NotProguard
    data class IndexResp(
        @SerializedName("des_key")
        var decryptKey: String? = "",

        @SerializedName("items")
        var records: List<Record>? = null,

        )

    @NotProguard
    data class Record(
        // 开始时间，单位毫秒
        @SerializedName("start_time")
        var startTime: Long? = 0,

        @SerializedName("end_time")
        var endTime: Long? = 0,

        @SerializedName("ossid")
        var storageId: String? = "",

        @SerializedName("tag")
        var tag: String? = null,

        // 文件路径数组
        @SerializedName("files")
        var files: List<String>? = null,

        ) {

        /** Stream type of the record, one of [MediaHeader]; not part of the index response. */
        @Transient
        var mediaType: Int = MediaHeader.MEDIA_H264_NORMAL

        /** A record for a known storage id, e.g. the one a message carries. */
        constructor(ossId: String?, startTime: Long?, endTime: Long?, mediaType: Int) :
            this(startTime, endTime, ossId) {
            // mediaType is not a primary constructor property, so it is set after delegation; tag
            // and files stay null here.
            this.mediaType = mediaType
        }

        companion object {
            /**
             * Thirty seconds in milliseconds, used as the fallback length of a record.
             */
            private const val DEFAULT_EVENT_DURATION = 30 * 1000L
        }

        fun toDataSource(): CloudStorageMediaSource.DataSource {
            var startTimeMs = startTime ?: 0L
            var endTimeMs = endTime ?: 0L

            // Null times count as 0, so start 5000 with end 5000 gives end 35000, and two null
            // times give 0 to 30000.
            if (endTimeMs <= startTimeMs) {
                // 底层返回的时间有可能存在小于开始时间，这种情况让他 +30s
                endTimeMs = startTimeMs + DEFAULT_EVENT_DURATION
            }

            return CloudStorageMediaSource.DataSource(
                startTimeMs, endTimeMs, storageId, tag, files)
        }
    }

}
