/*
 * Acts as the central sink for statistics requests. When enabled, each request goes to the current
 * reporter and then to the optional listener. Unless its id is one of two excluded ids, it is also
 * kept as a StatisticsRecord, and onUpdated fires.
 */
package com.brirolin.iot.core.data.statistics

import com.brirolin.iot.core.data.statistics.builtin.BuiltinReporter
import java.util.concurrent.CopyOnWriteArrayList

object Statistics {

    const val SHARED_PARAMS_PREFIX = "TG_"

    var enabled: Boolean = true
    var reporter: Reporter = BuiltinReporter()
    var listener: ((request: Request) -> Unit)? = null

    /**
     * A copy-on-write list lets readers iterate while enqueue adds entries from other threads.
     */
    val records: CopyOnWriteArrayList<StatisticsRecord> = CopyOnWriteArrayList<StatisticsRecord>()
    var onUpdated: (() -> Unit)? = null

    fun create(type: String, id: String): Request.Builder {
        return Request.Builder(type, id)
    }

    internal fun enqueue(request: Request) {
        if (!enabled) {
            return
        }

        reporter.enqueue(request)
        listener?.invoke(request)

        // Any failure while building the record is swallowed, after the reporter and listener have
        // already run.
        try {
            val originId = request.params[Request.UNIQUE_REPORT_ID_NAME] ?: ""
            // page state switches and platform API requests are not kept as records
            if (originId != "页面状态切换" && originId != "请求平台接口") {
                records.add(
                    StatisticsRecord(
                        deviceId = request.params[Request.PARAM_DEVICE_ID].toString(),
                        time = request.time,
                        content = "[${request.params[Request.UNIQUE_REPORT_ID_NAME] }]  ${request.params[Request.PARAM_EXT] }",
                        originId = request.params[Request.UNIQUE_REPORT_ID_NAME].toString()
                    )
                )
                onUpdated?.invoke()
            }
        } catch (ignore: Throwable) {}
    }
}
