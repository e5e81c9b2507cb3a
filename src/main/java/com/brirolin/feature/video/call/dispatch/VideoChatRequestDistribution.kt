/*
 * Decides whether a doorbell or tumble push may still ring, and routes call requests to the call
 * query page. A launch first checks a cached device permission snapshot and whether the app is in
 * the foreground. It then queries the device on an IO thread and resolves its share permission. On
 * the main thread it closes any open call container before starting the new page. Maps held in
 * this object record call end times, answered trigger moments and hang-ups after answer, so the
 * update methods must run before the checks that read them can see those records.
 */
package com.brirolin.feature.video.call.dispatch

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.brirolin.base.toolkit.AppUtil
import com.brirolin.base.toolkit.PhoneUtils
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.feature.device.query.DeviceQuery
import com.brirolin.feature.video.call.chat.VideoChatActivity
import com.brirolin.feature.video.call.query.VideoChatQueryActivity
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.business.VideoChatContainer
import com.tg.data.bean.DeviceItem
import com.tg.data.http.entity.PushEventBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * A singleton, so the maps and the rule list below are shared by every caller for the life of the
 * process.
 */
object VideoChatRequestDistribution {

    private const val TAG = "_VideoChat_RequestDistribution_"

    // 推送呼叫的有效响铃时长 (秒)
    private const val CALL_RINGING_VALID_DURATION = 50 + 5


    const val PARAM_DEVICE_ITEM_TUMBLE: String = "PARAM_DEVICE_ITEM_TUMBLE"

    /**
     * Intent extra key for the trigger moment, or -1 when that moment is already recorded as
     * answered for the device.
     */
    const val PARAM_CALL_TRIGGER_MOMENT: String = "PARAM_CALL_TRIGGER_MOMENT"

    const val PARAM_DEVICE_UUID: String = "PARAM_DEVICE_UUID"

    const val PARAM_DEVICE_ITEM: String = "PARAM_DEVICE_ITEM"

    const val PARAM_PUSH_EVENT_BEAN: String = "PARAM_PUSH_EVENT_BEAN"


    /**
     * Returned by resolveVideoChatDestination when no registered rule yields a class, including
     * when no rule is registered at all.
     */
    private val DEFAULT_DESTINATION: Class<VideoChatActivity> = VideoChatActivity::class.java

    /**
     * Maps a device UUID to the wall-clock milliseconds of its last call end.
     */
    private val lastCallEndTimePoint = hashMapOf<String, Long>()

    /**
     * Maps a device UUID to the trigger moment last marked answered; there is one entry per
     * device, so a newer answer overwrites the older one.
     */
    private val lastAnsweredCallRequest = hashMapOf<String, Long>()

    /**
     * Keyed by the first argument of updateHangupAfterAnswer and holding its second; a later
     * update for the same key replaces the earlier value.
     */
    private val lastHangupCallAfterAnsweredRequest = hashMapOf<Long, Long>()

    /**
     * Rules are kept in registration order and never removed; registering the same rule twice
     * keeps both copies.
     */
    private val distributionMatchRules = arrayListOf<DistributionMatchRule>()

    fun canLaunchVideoChat(pushEventBean: PushEventBean?): Boolean {
        // Only a push whose tag is exactly "doorbell", or "tumble" in any letter case, may ring; a
        // null bean or any other tag returns false.
        if (pushEventBean != null && !TextUtils.isEmpty(pushEventBean.tag) &&
            (TextUtils.equals(pushEventBean.tag, "doorbell") || StringUtils.equalsIgnoreCase(pushEventBean.tag, "tumble"))
        ) {
            // start_ts is compared in seconds. Example: start_ts 1000 with now at 1054 gives 54 <
            // 55, so it can still ring; at 1055 the window has closed.
            val currentTsSecond = System.currentTimeMillis() / 1000
            // Even inside the window, the push is refused when the hang-up map holds start_ts
            // under the key device_id.
            return currentTsSecond - pushEventBean.start_ts < CALL_RINGING_VALID_DURATION &&
                    !callBeenHangupAfterAnswer(pushEventBean.device_id, pushEventBean.start_ts)
        }
        return false
    }

    /**
     * 注册路由分发规则, 便于 [resolveVideoChatDestination] 时优先匹配
     */
    fun registerVideoChatDestination(distributionMatchRule: DistributionMatchRule) {
        TGLog.i(TAG, "[registerVoiceChatDestination] $distributionMatchRule")
        distributionMatchRules.add(distributionMatchRule)
    }

    /**
     * 依次匹配已注册的路由分发规则, 根据 [deviceItem] 解析出对应的目标界面, 无匹配时使用默认界面
     */
    fun resolveVideoChatDestination(deviceItem: DeviceItem): Class<*> {
        // The first match wins: a rule returning null passes control to the next, so rules
        // registered earlier take precedence.
        for (rule in distributionMatchRules) {
            val destination = rule.match(deviceItem)
            if (destination != null) {
                TGLog.i(TAG, "[resolveVideoChatDestination] resolved : $destination")
                return destination
            }
        }
        TGLog.i(TAG, "[resolveVideoChatDestination] nothing resolved, use default")
        return DEFAULT_DESTINATION
    }

    /**
     * Shorthand for a launch that rings normally, does not auto-reject and passes an empty push
     * extra string.
     */
    fun launch(context: Context, uuid: String, triggerMoment: Long) {
        launch(context, uuid, triggerMoment, false, false, "")
    }

    /**
     * 路由分发可视对讲呼叫请求
     *
     * [skipRinging] 是否跳过响铃环节
     */
    fun launch(context: Context, uuid: String, triggerMoment: Long, skipRinging: Boolean) {
        launch(context, uuid, triggerMoment, skipRinging, false, "")
    }

    /**
     * [uuid]   设备的 UUID
     * [triggerMoment] 发起呼叫的时刻
     *
     * [skipRinging] whether to skip the ringing step
     * [autoReject] passed to the call page as [PARAM_DEVICE_ITEM_TUMBLE]
     * [extraMap] push event extra info, passed to the call page as [PARAM_PUSH_EVENT_BEAN]
     */
    fun launch(
        context: Context,
        uuid: String,
        triggerMoment: Long,
        skipRinging: Boolean,
        autoReject: Boolean,
        extraMap: String,
    ) {
        TGLog.i(TAG, "[launch] context = $context")
        TGLog.i(TAG, "[launch] uuid = $uuid")
        TGLog.i(TAG, "[launch] triggerMoment = $triggerMoment")
        TGLog.i(TAG, "[launch] skipRinging = $skipRinging")
        // [videoTalk] If a cached device-level permission snapshot says
        // videoTalk=false, don't open the call container at all.
        val cached = com.brirolin.feature.device.query.DevicePermissionManager.getCached(uuid)
        // A missing snapshot does not block; it falls through to the device query below. A cached
        // videoTalk=false returns before any query is made.
        if (cached != null && cached.permissions.videoTalk.not()) {
            TGLog.i("DevicePermission", "[videoTalk] blocked by cached permission uuid=$uuid")
            return
        }
        // In the background the screen is woken and the autoReject check is skipped, so an
        // auto-reject request can still replace an open call page.
        if (TGApplicationBase.isBackGround()) {
            TGLog.i(TAG, "[launch] application background, request screen on")
            PhoneUtils.requestScreenOn(context)
        } else if (autoReject) {
            val activity = TGApplicationBase.getInstance().currentActivity
            // A call activity that is finishing or destroyed does not suppress the request.
            if (activity is VideoChatActivity && AppUtil.isActivityFinishingOrDestroyed(activity).not()) {
                // 已经有video chat界面开启了,并且没有被销毁,那么这条会被忽略
                return
            }
        }
        // [videoTalk] Resolve the device-share permission first and only then
        // call launchInternal(), which destroys old call pages and starts the
        // new one.
        DeviceQuery.querySingleFull(uuid)
            .subscribeOn(Schedulers.io())
            .flatMap { resolvePermission(context, uuid, it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { allow ->
                    if (allow) {
                        // Runs on the main thread because of observeOn, so closing the old pages
                        // and calling startActivity both happen there.
                        launchInternal(context, uuid, triggerMoment, skipRinging, autoReject, extraMap)
                    } else {
                        TGLog.i("DevicePermission", "[videoTalk] blocked by resolved permission uuid=$uuid")
                    }
                },
                {
                    // On error, launch the call page anyway.
                    launchInternal(context, uuid, triggerMoment, skipRinging, autoReject, extraMap)
                }
            )
    }

    // [videoTalk] Turn a (possibly empty) DeviceItem or a DeviceSharePermission
    // response into a single yes/no for launchInternal. Null/empty treatments:
    //   - item == null  -> treated as allow
    //   - item not needing a permission request -> allow
    //   - permissions missing or videoTalk=true -> allow
    //   - videoTalk=false -> block
    private fun resolvePermission(
        context: Context,
        uuid: String,
        deviceResponse: com.brirolin.core.backend.service.response.RxResponse<*>,
    ): io.reactivex.ObservableSource<Boolean> {
        // A null content counts as allow. Content of another type would fail the cast inside
        // flatMap, reach the error handler in launch, and the page would launch anyway.
        val item = deviceResponse.content as DeviceItem?
        return if (item == null || com.brirolin.feature.device.query.DevicePermissionManager.shouldRequest(item).not()) {
            Observable.just(true)
        } else {
            com.brirolin.feature.device.query.DevicePermissionManager
                .ensure(context, item, true)
                .map { response ->
                    allowVideoTalk(uuid, response)
                }
        }
    }

    private fun allowVideoTalk(
        uuid: String,
        response: com.brirolin.core.backend.service.response.RxResponse<*>,
    ): Boolean {
        // A null content gives a null payload rather than an exception. Example: permissions with
        // videoTalk=false give block=true and allow=false.
        val payload = response.content as
            com.brirolin.feature.device.query.DeviceSharePermissionData?
        val block = payload?.permissions?.let { !it.videoTalk } ?: false
        val allow = !block
        TGLog.i("DevicePermission", "[videoTalk] ensure resolved uuid=$uuid, allow=$allow")
        return allow
    }

    private fun launchInternal(
        context: Context,
        uuid: String,
        triggerMoment: Long,
        skipRinging: Boolean,
        autoReject: Boolean,
        pushEvent: String,
    ) {
        /**
         * 先结束当前已存在的对讲界面
         */
        destroyCallActivity()

        // Only an exact match counts. After updateAnswered("A", 1700), a launch for A at 1700
        // passes -1, while one at 1800 passes 1800. A device with no entry compares null and is
        // never treated as answered.
        val callBeenAnswered = lastAnsweredCallRequest[uuid] == triggerMoment
        TGLog.i(TAG, "[launch] callBeenAnswered = $callBeenAnswered")

        val intent = Intent()
        intent.setClass(context, VideoChatQueryActivity::class.java)
        intent.putExtra(PARAM_DEVICE_UUID, uuid)
        intent.putExtra(PARAM_DEVICE_ITEM_TUMBLE, autoReject)
        intent.putExtra(PARAM_PUSH_EVENT_BEAN, pushEvent)
        // 已被接听的呼叫以 -1 传给界面
        intent.putExtra(PARAM_CALL_TRIGGER_MOMENT, if (callBeenAnswered) -1L else triggerMoment)
        // NEW_TASK lets a non-Activity context start the page. CLEAR_TOP with SINGLE_TOP delivers
        // the intent to an existing instance of the page in the task instead of stacking a new
        // one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        // A failed start is only logged, and the call pages closed above stay closed.
        try {
            context.startActivity(intent)
            TGLog.i(TAG, "[launch] start activity done: $intent")
        } catch (e: Exception) {
            TGLog.i(TAG, "[launch] start activity failed: $e")
        }
    }

    fun lastDeviceCallEndTimePoint(uuid: String): Long {
        // Returns 0 for a device with no recorded end. Stored values are milliseconds, unlike the
        // seconds used in canLaunchVideoChat.
        return lastCallEndTimePoint[uuid] ?: 0
    }

    fun updateDeviceCallEndTimePoint(uuid: String) {
        lastCallEndTimePoint[uuid] = System.currentTimeMillis()
    }

    fun updateAnswered(uuid: String, triggerMoment: Long) {
        TGLog.i(TAG, "[updateAnswered] $uuid -> $triggerMoment")
        // Overwrites any earlier moment for the device, so launchInternal only recognizes the
        // latest answered call.
        lastAnsweredCallRequest[uuid] = triggerMoment
    }

    fun updateHangupAfterAnswer(triggerMoment: Long, addPtp: Long) {
        TGLog.i(TAG, "[updateHangupAfterAnswer] $triggerMoment -> $addPtp")
        lastHangupCallAfterAnsweredRequest[triggerMoment] = addPtp
    }

    private fun callBeenHangupAfterAnswer(triggerMoment: Long, addPtp: Long): Boolean {
        // Returns true only when the first argument is a key and its stored value equals the
        // second; a missing key gives false.
        if (!lastHangupCallAfterAnsweredRequest.containsKey(triggerMoment)) {
            return false
        }
        val lastRequest = lastHangupCallAfterAnsweredRequest[triggerMoment]
        return lastRequest != null && lastRequest == addPtp
    }

    /**
     * Closes every tracked activity that implements VideoChatContainer, not only
     * VideoChatActivity; launchInternal calls it before starting a new page.
     */
    fun destroyCallActivity() {
        // If the callbacks or their activity map are null, nothing is finished.
        val callbacks = TGApplicationBase.getAppLifecycleCallbacks()
        val activities = callbacks?.activities()
        if (activities != null) {
            // Each entry is read through get() during the filter and again in the loop; a null
            // result in the loop is skipped.
            val finishable = activities.filterValues { it?.get() is VideoChatContainer }
            finishable.forEach {
                val element = it.value?.get()
                if (element != null) {
                    val isFinishing = element.isFinishing
                    TGLog.i(TAG, "[launch] perform destroy on activity : $element, finishing = $isFinishing")
                    // Activities that are already finishing are left alone, so finish is not
                    // called twice on them.
                    if (!isFinishing) {
                        element.finish()
                    }
                }
            }
        }
    }
}
