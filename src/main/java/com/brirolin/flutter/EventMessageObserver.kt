/*
 * Final step of resolving an event detail. It picks the matching message from a device's queried
 * messages and stores it, with the device and its activity type, in resolvedBaseVideoMsgArgsCache.
 * It then gives onSuccess a flat payload map and a ResolvedBaseVideoMsgArgs. A stream error
 * reports EVENT_QUERY_FAILED. An unsuccessful, empty or unmatched result reports EVENT_NOT_FOUND,
 * and onSuccess runs only when a message matches.
 */
package com.brirolin.flutter

import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.flutter.FeatureFlutterEngineManager.ResolvedBaseVideoMsgArgs
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.http.entity.MessageDataBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class EventMessageObserver(
    private val onErrorCallback: (code: String, message: String) -> Unit,
    private val deviceNumericId: Long,
    private val deviceItem: DeviceItem,
    private val eventId: String,
    private val eventToken: FeatureFlutterEngineManager.EventDetailToken,
    private val onSuccess: (Map<String, Any>, ResolvedBaseVideoMsgArgs) -> Unit,
) : Observer<RxResponse<MessageDataBean>> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
        TGLog.e("FeatureFlutterEngine", "resolveClawEventDetailPayload queryMessages error=${e.message}")
        onErrorCallback("EVENT_QUERY_FAILED", e.message ?: "queryMessages failed")
    }

    override fun onComplete() {
    }

    override fun onNext(rxResp: RxResponse<MessageDataBean>) {
        val items = rxResp.content?.items ?: emptyList()
        // An empty list is treated like a failed response. The server message is used if present,
        // otherwise a message naming deviceNumericId.
        if (!rxResp.isSuccess || items.isEmpty()) {
            onErrorCallback("EVENT_NOT_FOUND", rxResp.errorMsg ?: "no event messages for deviceId=$deviceNumericId in time window")
            return
        }
        // Matching is delegated to the manager using the device uuid, the event id and the token.
        // Null means none of the items fit.
        val matchedBean = FeatureFlutterEngineManager.matchEventMessage(items, deviceItem.uuid, eventId, eventToken)
        if (matchedBean == null) {
            onErrorCallback("EVENT_NOT_FOUND", "no matched event for eventId=$eventId")
            return
        }
        val targetActivityType = FeatureFlutterEngineManager.resolveTargetActivityType(deviceItem)
        val isAiSummary = matchedBean.isIs_ai_tag
        // The payload returns the same key, so Flutter can later name the cached arguments stored
        // under it.
        val queryKey = FeatureFlutterEngineManager.buildResolvedQueryKey(deviceItem.uuid, eventId)
        FeatureFlutterEngineManager.resolvedBaseVideoMsgArgsCache[queryKey] = ResolvedBaseVideoMsgArgs(
            deviceItem = deviceItem,
            messageItem = matchedBean,
            isAiSummary = isAiSummary,
            targetActivityType = targetActivityType,
        )

        // needBlur is always false here. The other message fields are copied as they are from the
        // matched item.
        val payload = mapOf(
            "queryKey" to queryKey,
            "deviceUuid" to (deviceItem.uuid ?: ""),
            "deviceId" to deviceNumericId.toString(),
            "eventId" to eventId,
            "eventTag" to matchedBean.tag,
            "eventStartTime" to matchedBean.startTs,
            "eventStartTimeText" to matchedBean.start_time,
            "eventEndTimeText" to matchedBean.end_time,
            "messageId" to matchedBean.id,
            "messageUuid" to matchedBean.uuid,
            "ossId" to matchedBean.ossId,
            "imagePath" to matchedBean.image_path,
            "nickname" to matchedBean.nickname,
            "isAiSummary" to isAiSummary,
            "targetActivityType" to targetActivityType,
            "needBlur" to false
        )
        TGLog.d("FeatureFlutterEngine", "resolveClawEventDetailPayload success, payload=$payload")
        // onSuccess gets a new ResolvedBaseVideoMsgArgs with the same field values as the cached
        // one, not the cached instance itself.
        onSuccess(payload, ResolvedBaseVideoMsgArgs(
            deviceItem = deviceItem,
            messageItem = matchedBean,
            isAiSummary = isAiSummary,
            targetActivityType = targetActivityType,
        ))
    }

}
