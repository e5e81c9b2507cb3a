/*
 * Records one camera preview session for a device and uploads it as a JSON log when the session
 * ends. onCreate fills in user, device, app, phone and locale info and the preview start time,
 * then subscribes a consumer to ConsoleEvents. Each event for this device at or after that start
 * time updates the matching connection, password or first-frame record, and is also appended to
 * remarks. onDestroy unsubscribes, stamps the exit time and passes the serialised data to
 * CameraViewStatManager. onCreate must run before onDestroy, because both read the lateinit
 * deviceItem.
 */
package com.tg.app.activity.device.camerastat

import androidx.core.util.Consumer
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.Utils
import com.ixdevex.icam.core.common.serialization.toJson
import com.brirolin.core.camera.base.tookit.ConsoleEvents
import com.tg.data.bean.DeviceItem
import com.tg.icam.appcommon.android.PreferenceUtil
import com.tg.icam.appcommon.android.TGLog
import java.util.Locale
import java.util.TimeZone

class CameraViewStat {

    /**
     * Runs CameraViewStatManager.init() for every new instance, and before isOpenUpload below
     * reads isOpenLog, since initializers and init blocks run in declaration order.
     */
    init {
        CameraViewStatManager.init()
    }

    /**
     * Replaced by copies in onCreate and onDestroy; data class copies are shallow, so the mutable
     * lists filled by the consumer carry over into each copy.
     */
    private var mCameraViewStatData: CameraViewStatData = CameraViewStatData()

    private var initialized = false

    private lateinit var deviceItem: DeviceItem

    /**
     * Read once when the object is built; when it is false, onCreate, onDestroy and onNetworkError
     * do nothing.
     */
    private var isOpenUpload = CameraViewStatManager.isOpenLog

    private val needRecordEvents = listOf(
        "connect-status-success-info",//连接状态详细信息（连接成功后）
        "connect-status-failed",//连接失败
        "wake-by-server-command-sent",//在 wake by server 期间发送了一条指令
        "wake-by-server-and-listen",//服务器唤醒
        "wake-by-server-command-success",//服务器唤醒并发送命令成功
        "wake-by-server-command-timeout",//服务器唤醒并发送命令超时
    )

    /**
     * Lazy, so one Consumer instance exists and the object given to unsubscribe is the same one
     * given to subscribe.
     */
    private val mSdkEventConsumer: Consumer<ConsoleEvents.Event> by lazy {
        Consumer<ConsoleEvents.Event> { event ->
            if (isValidEvent(event).not()) return@Consumer
            when (event.name) {
                "start-show" -> {
                    // Each preview command opens a new channel record, and the first-frame events
                    // below fill in the newest one.
                    mCameraViewStatData.channelRecords.add(
                        PreviewInstructionInfo(
                            0,
                            sendTime = event.time
                        )
                    )
                }

                "pwd-sent" -> {
                    mCameraViewStatData.passwordVerificationAttempts.add(
                        PWVerificationInfo(
                            sendTime = event.time
                        )
                    )
                }

                "pwd-pass" -> {
                    // A result only completes the latest attempt: the last element is swapped for
                    // a copy with responseTime and result set. With no pending attempt the event
                    // is dropped.
                    val list = mCameraViewStatData.passwordVerificationAttempts
                    if (list.isNotEmpty()) {
                        val removeLast = list.removeLast()
                        list.add(
                            removeLast.copy(
                                responseTime = event.time, result = "success"
                            )
                        )
                    }
                }

                "pwd-error" -> {
                    // Same as pwd-pass, but the attempt is marked "failure".
                    val list = mCameraViewStatData.passwordVerificationAttempts
                    if (list.isNotEmpty()) {
                        val removeLast = list.removeLast()
                        list.add(
                            removeLast.copy(
                                responseTime = event.time, result = "failure"
                            )
                        )
                    }
                }

                "connect-status-start" -> {
                    // Opens a connection entry. The three outcome events below close the newest
                    // entry with resultCode 0 for success, -2 for disconnected and -1 for failed,
                    // and are ignored if no entry exists.
                    mCameraViewStatData.p2pConnect.connectionDetails.add(
                        ConnectState.ConnectData(
                            startTime = event.time
                        )
                    )
                }

                "connect-status-success" -> {
                    val list = mCameraViewStatData.p2pConnect.connectionDetails
                    if (list.isNotEmpty()) {
                        val removeLast = list.removeLast()
                        list.add(
                            removeLast.copy(
                                resultTimestamp = event.time, resultCode = 0
                            )
                        )
                    }
                }

                "connect-status-disconnected" -> {
                    val list = mCameraViewStatData.p2pConnect.connectionDetails
                    if (list.isNotEmpty()) {
                        val removeLast = list.removeLast()
                        list.add(
                            removeLast.copy(
                                resultTimestamp = event.time, resultCode = -2
                            )
                        )
                    }
                }

                "connect-status-failed" -> {
                    val list = mCameraViewStatData.p2pConnect.connectionDetails
                    if (list.isNotEmpty()) {
                        val removeLast = list.removeLast()
                        list.add(
                            removeLast.copy(
                                resultTimestamp = event.time, resultCode = -1
                            )
                        )
                    }
                }

                "audio-initial-frame" -> {
                    // The delay is the event time minus the record's sendTime, stored as a string:
                    // a sendTime of 1000 and a frame at 1350 give "350". Without an earlier
                    // start-show the event is ignored.
                    val list = mCameraViewStatData.channelRecords
                    if (list.isNotEmpty()) {
                        val removeLast = list.removeLast()
                        list.add(
                            removeLast.copy(
                                audioFrame = PreviewInstructionInfo.FirstFrameData(
                                    event.time,
                                    (event.time - removeLast.sendTime).toString()
                                )
                            )
                        )
                    }
                }

                "video-initial-frame" -> {
                    // Same derivation as the audio case, written to videoFrame.
                    val list = mCameraViewStatData.channelRecords
                    if (list.isNotEmpty()) {
                        val removeLast = list.removeLast()
                        list.add(
                            removeLast.copy(
                                videoFrame = PreviewInstructionInfo.FirstFrameData(
                                    event.time,
                                    (event.time - removeLast.sendTime).toString()
                                )
                            )
                        )
                    }
                }

                else -> {}
            }

            // recordIfNeed always returns true, so every valid event is also kept in remarks,
            // whether or not a branch above handled it.
            if (recordIfNeed(event)) {
                mCameraViewStatData.remarks.add(event.toEventData())
            }
        }
    }


    private fun recordIfNeed(event: ConsoleEvents.Event): Boolean {
        return true
    }


    /**
     * Drops events for other devices and any event stamped before this session's preview start,
     * for example an event at 900 when entryTime is 1000. It reads deviceItem, so it needs
     * onCreate to have run; the consumer is subscribed only there.
     */
    private fun isValidEvent(event: ConsoleEvents.Event): Boolean {
        if (event.deviceId != deviceItem.uuid) return false
        val previewStart = mCameraViewStatData.previewStart.entryTime
        return (event.time >= previewStart)
    }

    /**
     * The stored user id is an Int, and a missing value yields "-1".
     */
    private val userId: String by lazy {
        PreferenceUtil.getInt(Utils.getApp(), "pre_user_id", -1).toString()
    }

    private fun registerSDkConsole() {
        ConsoleEvents.subscribe(mSdkEventConsumer)
    }

    private fun unRegisterSDkConsole() {
        ConsoleEvents.unsubscribe(mSdkEventConsumer)
    }


    /**
     * start_time is the upload moment in whole seconds, not the preview start: 12345678 ms gives
     * "12345". log_data holds the whole session record as JSON.
     */
    private fun uploadStatData() {
        val params = HashMap<String, String>()
        params["user_id"] = userId
        params["uuid"] = deviceItem.uuid
        params["start_time"] = (TimeUtils.getNowMills() / 1000).toString()
        params["log_type"] = "app_user_view"
        params["log_data"] = mCameraViewStatData.toJson()
        TGLog.i(TAG, "【uploadStatData 】${deviceItem.uuid}")
        TGLog.d(TAG, "上报参数 $params")
        CameraViewStatManager.uploadStatData(params)
    }

    fun onCreate(device: DeviceItem, isOnline: Boolean) {
        // Only the first call made with uploading enabled takes effect; later calls keep the first
        // device and start time.
        if (initialized.not() && isOpenUpload) {
            this.deviceItem = device
            val userInfo = BaseInfo.UserInfo(userId)
            val deviceInfo = BaseInfo.DeviceInfo(
                device.uuid ?: "",
                device.p2p_id ?: "",
                device.p2p_id ?: "",
                device.category ?: "",
                device.connectWay ?: "",
                device.device_type ?: ""
            )
            val appInfo =
                BaseInfo.AppInfo(AppUtils.getAppPackageName(), AppUtils.getAppVersionName(), -1)
            val phoneInfo =
                BaseInfo.PhoneInfo(model = DeviceUtils.getModel(), osVersion = System.getProperty("os.version") ?: "-1")
            val locale = Locale.getDefault()
            val timeZone = TimeZone.getDefault()
            val locationInfo =
                BaseInfo.LocationInfo(locale.language, locale.country, timeZone.displayName)
            val sessionInfo = BaseInfo.SessionInfo(sessionId = "")
            // The entryTime set here is the lower bound that isValidEvent uses to accept events.
            mCameraViewStatData = mCameraViewStatData.copy(
                baseInfo = BaseInfo(
                    userInfo = userInfo,
                    deviceInfo = deviceInfo,
                    appInfo = appInfo,
                    phoneInfo = phoneInfo,
                    locationInfo = locationInfo,
                    sessionInfo = sessionInfo
                ),
                previewStart = PreviewStartInfo(
                    TimeUtils.getNowMills(),
                    deviceStatus = if (isOnline) "online" else "offline"
                )
            )

            // Subscribed only after deviceItem and previewStart are set, because the consumer's
            // filter reads both.
            registerSDkConsole()

            initialized = true
        }
    }

    fun onDestroy() {
        if (isOpenUpload.not()) return

        // Unsubscribing first stops later events from changing the record after the exit time is
        // stamped.
        unRegisterSDkConsole()

        // The shallow copy keeps the collected lists, and only exitPreviewReport is replaced.
        mCameraViewStatData =
            mCameraViewStatData.copy(exitPreviewReport = PreviewReportExit(TimeUtils.getNowMills()))

        uploadStatData()
    }

    fun onNetworkError() {
        if (isOpenUpload.not()) return
        val nowMills = TimeUtils.getNowMills()
        // Appends in place to the shared uiState list, stamped with the current time, without
        // replacing mCameraViewStatData.
        mCameraViewStatData.uiState.playerStateList.add(UiState.PlayerState(nowMills, 0))
    }

    companion object {
        private const val TAG = "CameraViewStat"
    }
}
