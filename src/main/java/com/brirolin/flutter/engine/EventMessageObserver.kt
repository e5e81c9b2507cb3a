/*
 * Turns one message query response into the detail payload for a single event. The matching item
 * comes from FeatureFlutterEngineManager.matchEventMessage, and the code then derives the target
 * activity type and a query key. It stores a ResolvedBaseVideoMsgArgs in the manager's shared
 * resolvedBaseVideoMsgArgsCache under that key and hands the payload map to onSuccessCallback.
 * Every onNext or onError call ends in one callback, either success or error with a code string.
 * onSubscribe keeps no Disposable, so this observer cannot cancel the query.
 */
package com.brirolin.flutter.engine

import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.flutter.engine.FeatureFlutterEngineManager.EventDetailToken
import com.brirolin.flutter.engine.FeatureFlutterEngineManager.ResolvedBaseVideoMsgArgs
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.http.entity.MessageDataBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

private const val TAG = "FeatureFlutterEngine"

/**
 * resolveClawEventDetailPayload 查询事件消息时的观察者。
 * 用 eventId 与 [EventDetailToken] 从返回的消息里匹配目标 [MessageDataBean.ItemsBean]，
 * 缓存解析结果并回调 payload；查询失败或未匹配时回调错误码。
 */
internal class EventMessageObserver(
    private val onErrorCallback: (String, String) -> Unit,
    private val eventId: String,
    private val deviceNumericId: Long,
    private val deviceItem: DeviceItem,
    private val eventToken: EventDetailToken,
    private val onSuccessCallback: (Map<String, Any?>, ResolvedBaseVideoMsgArgs) -> Unit,
) : Observer<RxResponse<MessageDataBean>> {
                override fun onSubscribe(d: Disposable) {}

                override fun onError(e: Throwable) {
                    val msg = e.message
                    TGLog.e(TAG, "resolveClawEventDetailPayload queryMessages error=$msg")
                    // A null exception message falls back to fixed text, so the error callback
                    // always gets a non-null message.
                    onErrorCallback("EVENT_QUERY_FAILED", msg ?: "queryMessages failed")
                }

                override fun onComplete() {}

                override fun onNext(resp: RxResponse<MessageDataBean>) {
                    // A null content or null item list becomes an empty list, so both reach the
                    // EVENT_NOT_FOUND branch at the end.
                    val msgSnapshot = resp.content?.items ?: emptyList()
                    if (resp.isSuccess && msgSnapshot.isNotEmpty()) {
                        val eventMessage = FeatureFlutterEngineManager.matchEventMessage(
                            msgSnapshot, deviceItem.uuid, eventId, eventToken
                        )
                        // Items exist but none match. This uses the same code as an empty
                        // response, with a message naming the eventId.
                        if (eventMessage == null) {
                            TGLog.e(TAG, "resolveClawEventDetailPayload event match failed, itemCount=${msgSnapshot.size}, eventId=$eventId")
                            onErrorCallback("EVENT_NOT_FOUND", "no matched event for eventId=$eventId")
                            return
                        }
                        val targetActivityType = FeatureFlutterEngineManager.resolveTargetActivityType(deviceItem)
                        val isAiSummary = eventMessage.isIs_ai_tag
                        // The same key goes into the cache and into the payload as queryKey, so
                        // Flutter receives the key under which these args are stored.
                        val queryKey = FeatureFlutterEngineManager.buildResolvedQueryKey(deviceItem.uuid, eventId)
                        val resolved = ResolvedBaseVideoMsgArgs(
                            deviceItem,
                            eventMessage,
                            isAiSummary,
                            targetActivityType
                        )
                        // The entry is written before onSuccessCallback runs, and it replaces any
                        // earlier entry with the same key.
                        FeatureFlutterEngineManager.resolvedBaseVideoMsgArgsCache[queryKey] = resolved
                        // needBlur is always false here. deviceUuid becomes an empty string when
                        // the device uuid is null, while buildResolvedQueryKey received the raw
                        // uuid.
                        val payload: Map<String, Any?> = mapOf(
                            "queryKey" to queryKey,
                            "deviceUuid" to (deviceItem.uuid ?: ""),
                            "deviceId" to deviceNumericId.toString(),
                            "eventId" to eventId,
                            "eventTag" to eventMessage.tag,
                            "eventStartTime" to eventMessage.startTs,
                            "eventStartTimeText" to eventMessage.start_time,
                            "eventEndTimeText" to eventMessage.end_time,
                            "messageId" to eventMessage.id,
                            "messageUuid" to eventMessage.uuid,
                            "ossId" to eventMessage.ossId,
                            "imagePath" to eventMessage.image_path,
                            "nickname" to eventMessage.nickname,
                            "isAiSummary" to isAiSummary,
                            "targetActivityType" to targetActivityType,
                            "needBlur" to false
                        )
                        TGLog.d(TAG, "resolveClawEventDetailPayload success, payload=$payload")
                        // The callback gets a new ResolvedBaseVideoMsgArgs with the same four
                        // values, not the instance stored in the cache.
                        onSuccessCallback(
                            payload,
                            ResolvedBaseVideoMsgArgs(deviceItem, eventMessage, isAiSummary, targetActivityType)
                        )
                        return
                    }
                    TGLog.e(TAG, "resolveClawEventDetailPayload event not found, success=${resp.isSuccess}, itemCount=${msgSnapshot.size}, eventId=$eventId, error=${resp.errorMsg}")
                    // Reached when the response failed or carried no items. The server's errorMsg
                    // takes priority over the generic time-window message.
                    onErrorCallback("EVENT_NOT_FOUND", resp.errorMsg ?: "no event messages for deviceId=$deviceNumericId in time window")
                }
            }
