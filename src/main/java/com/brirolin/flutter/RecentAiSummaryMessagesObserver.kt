/*
 * Second stage of loading recent AI summary messages. It takes the device query response and keeps
 * only the devices for which DeviceItemHelper.isAiSummaryServiceEnabled returns true. It then
 * passes them, with the caller's offset and limit, to queryRecentAiSummaryMessages, which answers
 * the same result. A failed query replies with a DEVICE_QUERY_FAILED error. If no device is
 * AI-enabled, it replies with an empty list without a second query. Unlike the chat-list
 * observers, it leaves latestChatDevicesSnapshot untouched.
 */
package com.brirolin.flutter

import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.feature.device.query.DevicePaginationResp
import com.tg.appcommon.android.TGLog
import com.tg.data.helper.DeviceItemHelper

import io.flutter.plugin.common.MethodChannel
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 设备查询回调：筛选出开启 AI 摘要服务的设备，再查询最近的 AI 摘要消息。
 */
class RecentAiSummaryMessagesObserver(
    private val result: MethodChannel.Result,
    private val offset: Int,
    private val limit: Int
) : Observer<RxResponse<DevicePaginationResp>> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(resp: RxResponse<DevicePaginationResp>) {
        // Null marks a failed query. A successful response with a null devices list becomes an
        // empty list, counts as success and ends in the empty-result branch below.
        val devices = if (resp.isSuccess && resp.content != null) {
            resp.content.devices ?: emptyList()
        } else {
            null
        }
        if (devices == null) {
            TGLog.e(
                "FeatureFlutterEngine",
                "getRecentAiSummaryMessages device query failed, error=${resp.errorMsg}"
            )
            // When errorMsg is null, the error carries the fixed fallback text instead.
            FeatureFlutterEngineManager.postResultError(
                result,
                "DEVICE_QUERY_FAILED",
                resp.errorMsg ?: "load devices failed"
            )
            return
        }

        val aiEnabledDevices = devices.filter { DeviceItemHelper.isAiSummaryServiceEnabled(it) }

        TGLog.d(
            "FeatureFlutterEngine",
            "getRecentAiSummaryMessages device query success, total=${devices.size}, aiEnabled=${aiEnabledDevices.size}"
        )

        if (aiEnabledDevices.isEmpty()) {
            TGLog.d(
                "FeatureFlutterEngine",
                "getRecentAiSummaryMessages skip query, no ai enabled devices"
            )
            // Returns success with an empty list, not an error, so Flutter can tell "no AI
            // devices" apart from a failed query.
            FeatureFlutterEngineManager.postResultValue(result, emptyList<Any>())
            return
        }

        // offset and limit are passed through unchanged; paging is done by the message query, not
        // here.
        FeatureFlutterEngineManager.queryRecentAiSummaryMessages(
            deviceItems = aiEnabledDevices,
            offset = offset,
            limit = limit,
            result = result
        )
    }

    override fun onError(e: Throwable) {
        TGLog.e(
            "FeatureFlutterEngine",
            "getRecentAiSummaryMessages load devices failed: ${e.message}"
        )
        // A thrown error gets the same error code as a failed response, and the fallback text is
        // used when the exception has no message.
        FeatureFlutterEngineManager.postResultError(
            result,
            "DEVICE_QUERY_FAILED",
            e.message ?: "load devices failed"
        )
    }

    override fun onComplete() {}
}
