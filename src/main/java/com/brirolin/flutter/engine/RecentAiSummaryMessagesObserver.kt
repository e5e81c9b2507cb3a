/*
 * Builds the list of recent AI summary messages returned to Flutter from one message query
 * response. An item is kept only when its tag is ai_summary (case-insensitive), its uuid maps to a
 * known device, and that device's date lock exists and is not locked for the item's start time.
 * Each kept item is stamped with the device category and dataType 3, then turned into a map. The
 * filtering runs on the thread that delivers onNext, while the cache swap and the reply are posted
 * to the manager's main handler. With cacheForDetails set, the manager's aiSummaryMessageCache is
 * replaced wholesale by this response's entries.
 */
package com.brirolin.flutter.engine

import android.os.SystemClock
import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.flutter.ai.ChatAiMessageDateLock
import com.brirolin.flutter.engine.FeatureFlutterEngineManager.CachedAiSummaryMessage
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.http.entity.MessageDataBean
import io.flutter.plugin.common.MethodChannel
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.TimeZone
import kotlin.jvm.internal.Ref

private const val TAG = "FeatureFlutterEngine"

internal class RecentAiSummaryMessagesObserver(
    private val result: MethodChannel.Result,
    private val safeLimit: Int,
    private val limit: Int,
    private val page: Int,
    private val deviceItemByUuid: Map<String, DeviceItem>,
    private val dateLocks: Ref.ObjectRef<Map<String, ChatAiMessageDateLock>>,
    private val cacheForDetails: Boolean,
) : Observer<RxResponse<MessageDataBean>> {
    override fun onSubscribe(d: Disposable) = Unit

    override fun onError(e: Throwable) {
        // Errors here are reported through postResultError with the MESSAGE_QUERY_FAILED code, the
        // same code used for a failed response.
        FeatureFlutterEngineManager.postResultError(result, "MESSAGE_QUERY_FAILED", e.message ?: "query ai sentry messages failed")
    }

    override fun onComplete() = Unit

    override fun onNext(resp: RxResponse<MessageDataBean>) {
        if (!resp.isSuccess) {
            FeatureFlutterEngineManager.postResultError(result, "MESSAGE_QUERY_FAILED", resp.errorMsg ?: "query ai sentry messages failed")
            return
        }
        try {
            val start = SystemClock.elapsedRealtime()
            // This map is filled off the main handler and only copied into the shared cache inside
            // the posted block.
            val nextCache = linkedMapOf<String, CachedAiSummaryMessage>()
            val items = resp.content?.items ?: emptyList()
            val zone = TimeZone.getDefault()
            val now = System.currentTimeMillis()
            // Order matters: the items are sorted newest first, capped at safeLimit, and only then
            // are locked items dropped. With safeLimit 10 and 3 of the newest 10 locked, 7 maps
            // come back even if older unlocked items exist.
            val list = items.asSequence()
                .filter { item ->
                    item != null &&
                        "ai_summary".equals(item.tag, ignoreCase = true) &&
                        !item.uuid.isNullOrBlank() &&
                        deviceItemByUuid.containsKey(item.uuid)
                }
                .sortedWith(AiSummaryStartTsComparator())
                .take(safeLimit)
                // 只保留有日期锁且当前未被锁定的消息
                .filter { item ->
                    val lock = dateLocks.element[item.uuid]
                    // A uuid with no lock entry is dropped, not treated as unlocked.
                    lock != null && !lock.isLocked(item.startTs, now, zone)
                }
                .mapNotNull { item ->
                    val deviceItem = deviceItemByUuid[item.uuid] ?: return@mapNotNull null
                    // These writes change the response item itself, so the object stored in
                    // nextCache carries the category and dataType too.
                    item.category = deviceItem.category
                    item.dataType = 3
                    val queryKey = FeatureFlutterEngineManager.buildAiSummaryQueryKey(item)
                    if (cacheForDetails) {
                        nextCache[queryKey] = CachedAiSummaryMessage(deviceItem, item)
                    }
                    // deviceName prefers a non-blank nickname, then the device name, then an empty
                    // string. eventId is built as uuid:tag:startTs and passed through
                    // buildResolvedQueryKey, with null parts written as empty strings.
                    mapOf(
                        "queryKey" to queryKey,
                        "deviceId" to deviceItem.id.toString(),
                        "deviceUuid" to (deviceItem.uuid ?: ""),
                        "deviceName" to (item.nickname?.takeIf { it.isNotBlank() } ?: deviceItem.name ?: ""),
                        "startTime" to item.startTs,
                        "startTimeText" to (item.start_time ?: ""),
                        "title" to FeatureFlutterEngineManager.resolveAiSummaryMessageTitle(item),
                        "description" to FeatureFlutterEngineManager.resolveAiSummaryMessageDescription(item),
                        "imageUrl" to FeatureFlutterEngineManager.resolveAiSummaryMessageImage(item),
                        "eventId" to FeatureFlutterEngineManager.buildResolvedQueryKey(deviceItem.uuid ?: "", "${deviceItem.uuid ?: ""}:${item.tag ?: ""}:${item.startTs}")
                    )
                }
                .toList()
            TGLog.d(
                TAG,
                "getRecentAiSummaryMessages success, rawCount=${items.size}, filteredCount=${list.size}, " +
                    "cachedCount=${nextCache.size}, limit=$limit, page=$page, " +
                    "processingThread=${Thread.currentThread().name}, " +
                    "processingMs=${SystemClock.elapsedRealtime() - start}"
            )
            FeatureFlutterEngineManager.mainHandler.post {
                // Without cacheForDetails the existing cache is left as it was, not cleared.
                if (cacheForDetails) {
                    FeatureFlutterEngineManager.aiSummaryMessageCache.clear()
                    FeatureFlutterEngineManager.aiSummaryMessageCache.putAll(nextCache)
                }
                result.success(list)
            }
        } catch (e: Exception) {
            // Any exception while building the list is reported as MESSAGE_QUERY_FAILED with the
            // exception message, through onError.
            onError(e)
        }
    }
}
