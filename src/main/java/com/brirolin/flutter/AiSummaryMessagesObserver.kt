/*
 * Turns one page of a message query into the AI summary entries returned over a Flutter method
 * channel. It keeps an item only when its tag is "ai_summary" and its uuid belongs to a known
 * device, sorts the items newest first and caps them at safeLimit. Each kept item is stored in the
 * shared aiSummaryMessageCache under its query key and becomes a string-keyed map. The cache is
 * emptied only on the first page (offset 0), so later pages add to it. A stream error or an
 * unsuccessful response posts MESSAGE_QUERY_FAILED instead of a list.
 */
package com.brirolin.flutter

import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.flutter.FeatureFlutterEngineManager.CachedAiSummaryMessage
import com.brirolin.flutter.FeatureFlutterEngineManager.aiSummaryMessageCache
import com.brirolin.flutter.FeatureFlutterEngineManager.postResultError
import com.brirolin.flutter.FeatureFlutterEngineManager.postResultValue
import com.tg.data.bean.DeviceItem
import com.tg.data.http.entity.MessageDataBean
import io.flutter.plugin.common.MethodChannel
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Each onNext or onError call posts to resultCallback once. offset only decides whether the cache
 * is reset, limit is only logged, and safeLimit is the real cap on returned items.
 */
class AiSummaryMessagesObserver(
    private val resultCallback: MethodChannel.Result,
    private val offset: Int,
    private val safeLimit: Int,
    private val limit: Int,
    private val deviceItemByUuid: Map<String, DeviceItem>
) : Observer<RxResponse<MessageDataBean>> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
        com.tg.appcommon.android.TGLog.e("FeatureFlutterEngine", "getRecentAiSummaryMessages query failed: ${e.message}")
        postResultError(resultCallback, "MESSAGE_QUERY_FAILED", e.message ?: "query ai sentry messages failed")
    }

    override fun onComplete() {
    }

    override fun onNext(rxResp: RxResponse<MessageDataBean>) {
        if (!rxResp.isSuccess) {
            com.tg.appcommon.android.TGLog.e("FeatureFlutterEngine", "getRecentAiSummaryMessages query response failed, error=${rxResp.errorMsg}")
            postResultError(resultCallback, "MESSAGE_QUERY_FAILED", rxResp.errorMsg ?: "query ai sentry messages failed")
            return
        }
        // The reset happens after the success check, so a failed first-page query leaves the
        // previous cache intact.
        if (offset == 0) {
            aiSummaryMessageCache.clear()
        }

        val rawItems = rxResp.content?.items ?: emptyList()
        val filteredItems = rawItems
            .asSequence()
            .filter {
                // Null items, blank uuids and uuids missing from deviceItemByUuid are dropped. The
                // tag match ignores case, so "AI_SUMMARY" passes too.
                it != null &&
                        "ai_summary".equals(it.tag, ignoreCase = true) &&
                        !it.uuid.isNullOrBlank() &&
                        deviceItemByUuid.containsKey(it.uuid)
            }
            .sortedWith(StartTsDescendingComparator())
            .take(safeLimit)
            .mapNotNull { item ->
                val deviceItem = deviceItemByUuid[item.uuid] ?: return@mapNotNull null
                // Mutating the item in place means the cached entry also carries the device
                // category and dataType 3.
                item.category = deviceItem.category
                item.dataType = 3
                val queryKey = FeatureFlutterEngineManager.buildAiSummaryQueryKey(item)
                // Items that produce the same query key overwrite each other, so the last one
                // processed wins.
                aiSummaryMessageCache[queryKey] = CachedAiSummaryMessage(
                    deviceItem = deviceItem,
                    messageItem = item,
                )
                // Prefer the message nickname, fall back to the device name
                val deviceName = item.nickname?.takeIf { !it.isBlank() } ?: deviceItem.name ?: ""
                // The empty-string fallbacks keep every map value non-null for the channel.
                val deviceUuid = deviceItem.uuid ?: ""
                mapOf(
                    "queryKey" to queryKey,
                    "deviceId" to deviceItem.id.toString(),
                    "deviceUuid" to deviceUuid,
                    "deviceName" to deviceName,
                    "startTime" to item.startTs,
                    "startTimeText" to (item.start_time ?: ""),
                    "title" to FeatureFlutterEngineManager.resolveAiSummaryMessageTitle(item),
                    "description" to FeatureFlutterEngineManager.resolveAiSummaryMessageDescription(item),
                    "imageUrl" to FeatureFlutterEngineManager.resolveAiSummaryMessageImage(item),
                    "eventId" to FeatureFlutterEngineManager.buildResolvedQueryKey(
                        deviceUuid,
                        "$deviceUuid:${item.tag ?: ""}:${item.startTs}"
                    ),
                )
            }
            .toList()

        com.tg.appcommon.android.TGLog.d(
            "FeatureFlutterEngine",
            "getRecentAiSummaryMessages success, rawCount=${rawItems.size}, filteredCount=${filteredItems.size}, cachedCount=${aiSummaryMessageCache.size}, offset=$offset, limit=$limit"
        )
        // An empty list is still posted as a successful result.
        postResultValue(resultCallback, filteredItems)
    }

}
