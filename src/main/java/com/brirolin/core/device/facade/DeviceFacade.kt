/*
 * Manages the connection for one device. When `customizedIoTDevice` is set, every lifecycle call
 * goes to that device. Otherwise `connect()` fetches connection info through a `DeviceConfigure`
 * chosen by `mode`, creates or reuses a `Camera` from `CameraHub`, registers a listener and calls
 * the camera's connect. Camera state codes come back through main-thread posts into
 * `handleCameraConnectStatusUpdate`. That method sends a `ConnectStatus` to observers, schedules a
 * delayed re-query through `queryDeviceInfo`, or ends the attempt with `failConnection`. A
 * `generation` counter, the `active` flag and an optional deadline taken from `reconnectStrategy`
 * gate every asynchronous callback, so results from an earlier `connect()`/`disconnect()` cycle
 * are dropped. Both observer sets are changed and read only inside posts to the main looper.
 */
package com.brirolin.core.device.facade

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.core.util.Consumer
import com.welveto.custom.base.UDPDevice
import com.brirolin.base.toolkit.address
import com.brirolin.core.data.structure.Device
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.connect.DeviceConfigure
import com.brirolin.core.device.facade.connect.InternetDeviceConfigure
import com.brirolin.core.device.facade.connect.LANAutoSearchDeviceConfigure
import com.brirolin.core.device.facade.connect.LANSpecifyDeviceConfigure
import com.brirolin.core.device.manage.ConnectionTokenStore
import com.brirolin.iot.core.data.statistics.MessageCode
import com.brirolin.iot.core.data.statistics.RenderLatencyMonitorManager
import com.brirolin.iot.core.data.statistics.Statistics
import com.brirolin.module.camera.hub.CameraHub
import com.tg.app.camera.Camera
import com.tg.app.camera.OnCustomExtendedDataCallback
import com.tg.appcommon.android.TGLog
import com.tg.data.media.OnICameraListener

/**
 * 设备链接 Facade
 * */
class DeviceFacade(val deviceId: String) {

    /**
     * At most one configure query is live. `queryDeviceInfo` cancels the previous one before
     * replacing it, and `disconnect`/`failConnection` cancel it and set this to null.
     */
    private var configure: DeviceConfigure? = null

    @Deprecated("Use lanReqConsumer instead")
    var lanSpecifyDeviceConsumer: Consumer<Resp<UDPDevice>>? = null

    /**
     * Receives the `LANReq` built in `onDeviceConfigured`, only when the mode is `LAN` or `LANRTC`
     * and the query succeeded.
     */
    var lanReqConsumer: Consumer<Resp<LANReq>>? = null
    /**
     * When set and the mode resolves to `LANRTC`, the camera is not configured until this consumer
     * answers through `lanReqForwarder`.
     */
    var lanReqPrepareConsumer: LanReqPrepareConsumer? = null

    /**
     * Read by `queryDeviceInfo`: a non-empty value selects `LANSpecifyDeviceConfigure`, while null
     * or empty selects `LANAutoSearchDeviceConfigure`.
     */
    var lanReq: LANReq? = null

    /**
     * Wall-clock start of the latest query, used only to report query duration in statistics.
     */
    private var queryStartTime = 0L

    /**
     * The camera in use. It is created in `configureCamera`, replaced in `downgradeCamera`, and
     * read by `connected()` whenever no customized device is set.
     */
    @Deprecated("对接新通信底层后，不再对外暴露！")
    var cameraDoNotUseMe: Camera? = null

    /**
     * Passed to the camera only when `configureCamera` obtains a new one from `CameraHub`.
     */
    var preConnect = 0

    /**
     * A single listener instance. `unregisterCameraListener` sets it to null, so the next
     * registration builds a fresh one that captures the current generation and camera.
     */
    private var cameraListener: OnICameraListener? = null

    /**
     * Set by the wrong-password state code (5). It is consumed once by the existing-camera branch
     * of `configureCamera`, which calls `reSendPwd` and then clears it.
     */
    private var requirePasswordResent = false

    /**
     * When non-null, `connect`, `disconnect` and `connected` delegate to this device and skip the
     * query, camera and retry machinery entirely.
     */
    var customizedIoTDevice: IoTDevice? = null

    /**
     * 请求断连后是否停流
     */
    var stopVideoOnDeviceRequestDisconnect = true
        set(value) {
            // The setter takes effect on the camera that is live now. Cameras created later
            // receive the value in `configureCamera` and `registerCameraListener`.
            TGLog.i(LOG_TAG, "[$address][$deviceId][setStopVideoOnDeviceRequestDisconnect] enable = $value")
            field = value
            // `internalInstruct.camera` is set only while a listener is registered, so the
            // fallback below covers a camera that exists but is unregistered.
            val instructCamera = internalInstruct.camera
            if (instructCamera != null) {
                instructCamera.setStopVideoOnDeviceRequestDisconnect(value)
            } else {
                cameraDoNotUseMe?.setStopVideoOnDeviceRequestDisconnect(value)
            }
        }

    /**
     * 记录最后一次设备信息
     * */
    private var device: Device? = null

    /**
     * Selects the configure type in `queryDeviceInfo`. `onDeviceConfigured` can rewrite `LAN` to
     * `LANRTC`, or the reverse, based on the device's `onlyRtc()`.
     */
    var mode: ConnectionMode = ConnectionMode.INTERNET

    /**
     * DeviceFacade 实例是否激活，即用户调用了 connect()
     */
    @Volatile
    private var active = false

    /**
     * 代际计数器：每次 disconnect()/connect() 时递增，
     * 所有异步回调（retryHandler、Camera 监听器、延迟任务）
     * 比对此值以忽略过期结果
     */
    @Volatile
    private var generation = 0L

    /** 最近一次 queryDeviceInfo 调用的序列号，用于丢弃过期回调 */
    private var queryGeneration = 0L

    /**
     * Both values use `elapsedRealtime`. A null deadline means none is running: either the
     * strategy has no timeout, or the deadline was cancelled by success, a device-side disconnect,
     * `disconnect` or failure.
     */
    private var connectStartMs = 0L
    private var connectDeadline: Long? = null

    /**
     * Installed only on the customized device, so its states reach the same observers through
     * `dispatchConnectStatus`.
     */
    private val connectStatusListener = Consumer<ConnectStatus> {
        dispatchConnectStatus(it)
    }

    /**
     * whether [CameraHub.getCamera] may return a cached camera;
     * never used in [ConnectionMode.LANRTC]
     * */
    var useCameraHubCache = true

    /**
     * Holds the registered camera while a listener is attached and receives device IO
     * instructions. It is exposed publicly as `instruct`.
     */
    private val internalInstruct = InternalDeviceInstruct(this)

    /**
     * Separate handlers let each `removeCallbacksAndMessages(null)` clear one kind of pending
     * work: retries, the delayed final failure, or the deadline timer.
     */
    private val retryHandler = Handler(Looper.getMainLooper())
    private val failureHandler = Handler(Looper.getMainLooper())
    private val budgetHandler = Handler(Looper.getMainLooper())

    /**
     * Runs asynchronous results on the main thread, see [postIfCurrent].
     */
    private val actionHandler = Handler(Looper.getMainLooper())

    /**
     * These `HashSet`s are not thread-safe. They are added to, removed from and iterated only
     * inside posts to the main looper, which keeps those operations in order.
     */
    private val connectStatusObservers = HashSet<Consumer<ConnectStatus>>()
    private val connectStatusHandler = Handler(Looper.getMainLooper())
    private val connectStatusLock = Any()

    private val messageCodeObservers = HashSet<Consumer<MessageCode>>()
    private val messageCodeHandler = Handler(Looper.getMainLooper())
    private val messageCodeLock = Any()

    /**
     * Attached to every camera in `registerCameraListener` and detached in
     * `unregisterCameraListener`.
     */
    private val messageCodeCallback: Consumer<MessageCode> =
        Consumer<MessageCode> { notifyMessageCode(it) }

    val instruct: DeviceInstruct = internalInstruct

    /**
     * `start()` runs whenever a deadline starts, `shouldReconnect()` runs on each failure code,
     * and `reset()` runs on success, device-side disconnect, `disconnect` and failure. A null
     * `timeoutMs` means no deadline.
     */
    var reconnectStrategy: ReconnectStrategy = LimitReconnectStrategy()

    /** 最后一次分发的连接状态 */
    @Volatile
    var status = Status.NONE

    /**
     * Filled once in `init` and used as a prefix in every log line.
     */
    private var address: String = ""

    init {
        address = address()
        TGLog.i(LOG_TAG, "[$address][${deviceId}][init]")
    }

    /**
     * configure 异步回调需要 post 到主线程执行，因此采用 generation 而非 queryGeneration，
     * 控制生命周期、准备、连接等流程。
     */
    private val lanReqForwarder = Consumer<Resp<LANReq>> {
        // Reached only through `deliverToSelf` in `onDeviceConfigured`, which already posts via
        // `postIfCurrent`. The `active` check below repeats that guard for any other caller.
        TGLog.i(LOG_TAG, "[$address][$deviceId][onLanReqPrepared] $it")
        if (!active) {
            TGLog.i(LOG_TAG, "[$address][$deviceId][onLanReqPrepared] connect not called, ignore")
            return@Consumer
        }
        // Success continues the flow that `onDeviceConfigured` paused. Failure ends the attempt as
        // `TOKEN_UNAVAILABLE`, with code -1 when the response has none.
        if (it.success) {
            configureCamera()
            connectInternal()
        } else {
            failConnection(
                ConnectStatus(
                    deviceId,
                    Status.TOKEN_UNAVAILABLE,
                    it.code ?: -1,
                    it.message ?: "prepare lan connection failed"
                )
            )
        }
    }

    override fun toString(): String = "DeviceFacade@${address()}"

    /**
     * 使用连接占位符做串行化，每次状态变更时都 post 到主线程，以串行化事件。
     * */
    fun observeConnectStatus(l: Consumer<ConnectStatus>) {
        // internal api，不保证同体线程
        synchronized(connectStatusLock) {
            // The lock only orders the posts. The set itself changes later on the main thread, and
            // a listener already present is not added twice.
            connectStatusHandler.post {
                if (!connectStatusObservers.contains(l)) {
                    TGLog.i(LOG_TAG, "[$address][$deviceId][observeConnectStatus] $l")
                    connectStatusObservers.add(l)
                }
            }
        }
    }

    /**
     * 使用连接占位符做串行化，每次状态变更时都 post 到主线程，以串行化事件。
     * */
    fun unObserveConnectStatus(l: Consumer<ConnectStatus>) {
        // internal api，不保证同体线程
        synchronized(connectStatusLock) {
            // Runs on the main thread after any earlier queued observe or dispatch posts, so a
            // status already queued can still reach this listener.
            connectStatusHandler.post {
                if (connectStatusObservers.contains(l)) {
                    TGLog.i(LOG_TAG, "[$address][$deviceId][un-ObserveConnectStatus] $l")
                    connectStatusObservers.remove(l)
                }
            }
        }
    }

    /**
     * Same posting scheme as `observeConnectStatus`, applied to the message-code observer set.
     */
    fun observeMessageCode(l: Consumer<MessageCode>) {
        synchronized(messageCodeLock) {
            messageCodeHandler.post {
                if (!messageCodeObservers.contains(l)) {
                    TGLog.i(LOG_TAG, "[$address][$deviceId][observeMessageCode] $l")
                    messageCodeObservers.add(l)
                }
            }
        }
    }

    /**
     * Same posting scheme as `unObserveConnectStatus`.
     */
    fun unObserveMessageCode(l: Consumer<MessageCode>) {
        synchronized(messageCodeLock) {
            messageCodeHandler.post {
                if (messageCodeObservers.contains(l)) {
                    TGLog.i(LOG_TAG, "[$address][$deviceId][un-observeMessageCode] $l")
                    messageCodeObservers.remove(l)
                }
            }
        }
    }

    /**
     * Uses the same instance monitor as `disconnect`, `postIfCurrent`, the retry/failure posts and
     * the deadline timer, so none of these run interleaved.
     */
    @Synchronized
    fun connect() {
        if (customized()) {
            customizedIoTDevice?.setOnConnectStateListener(connectStatusListener)
            customizedIoTDevice?.onControlEvent(IoTControlEvent.ON_CONNECT)
            return
        }

        TGLog.i(LOG_TAG, "[$address][$deviceId][connect] mode = $mode")

        // 已有活跃连接：复用，通知当前状态，不重置
        if (active && (status == Status.NONE || status == Status.CONNECTING ||
                    status == Status.RETRYING || connected())
        ) {
            // An attempt that is still pending (`NONE`, `CONNECTING`, `RETRYING`) or already
            // connected is kept. For example, a second `connect()` while `RETRYING` returns with
            // nothing posted, and only a connected camera triggers a fresh `SUCCESS`.
            TGLog.i(LOG_TAG, "[$address][$deviceId][connect] reuse active connection, status=$status")
            if (connected()) {
                dispatchConnectStatus(ConnectStatus(deviceId, Status.SUCCESS))
            }
            return
        }

        // 首次连接或连接中断：完整初始化
        CameraHub.getInstance()
            .setEnableLocalApConnect(mode == ConnectionMode.LAN || mode == ConnectionMode.LANRTC)

        // Wall-clock start time per device in a shared map. `disconnect` and `failConnection`
        // remove the entry.
        synchronized(Camera.connectStartTimeMap) {
            Camera.connectStartTimeMap[deviceId] = System.currentTimeMillis()
        }

        // Pending retry and failure posts and the old listener are cleared first. The generation
        // bump then makes every callback already queued with the older value a no-op.
        retryHandler.removeCallbacksAndMessages(null)
        failureHandler.removeCallbacksAndMessages(null)
        unregisterCameraListener()
        generation++

        Statistics.create("client_device_connect", "开始连接设备")
            .deviceId(deviceId)
            .ext("=========================")
            .enqueue()

        // active must be true before the deadline starts. With no deadline, checkConnectDeadline()
        // returns active, and queryDeviceInfo() and connectInternal() both return early when it
        // is false.
        active = true
        // Status is reset before the deadline starts. `startConnectDeadline` captures the
        // generation just bumped for its timer.
        status = Status.NONE
        startConnectDeadline()

        // Re-attaches a camera kept from an earlier session under the new generation. This does
        // nothing when no camera exists yet.
        registerCameraListener()

        // Cached device info skips the query and goes straight to the camera. Otherwise the query
        // result drives `configureCamera` and `connectInternal`.
        if (device != null) {
            connectInternal()
        } else {
            queryDeviceInfo()
        }
    }

    /**
     * The custom branch uses `!!`, which holds because `customized()` just confirmed the device is
     * non-null.
     */
    fun connected(): Boolean {
        return if (customized()) {
            customizedIoTDevice!!.connectState().status == Status.SUCCESS
        } else {
            cameraDoNotUseMe?.isConnected ?: false
        }
    }

    fun customized(): Boolean {
        return customizedIoTDevice != null
    }

    /**
     * 和 [connect] 一样，需要使用全同步调度用于串行化
     * */
    @Synchronized
    fun disconnect() {
        // Any exception during teardown is logged and swallowed, so the caller never sees it.
        try {
            if (customized()) {
                customizedIoTDevice?.setOnConnectStateListener(null)
                customizedIoTDevice?.onControlEvent(IoTControlEvent.ON_DISCONNECT)
                return
            }
            TGLog.i(LOG_TAG, "[$address][$deviceId][disconnect]")

            Statistics.create("client_device_connect", "触发断开连接")
                .deviceId(deviceId)
                .enqueue()

            // Deactivating and bumping the generation come first, so queued posts, timers and
            // listener callbacks see a stale state before any resources are released.
            active = false
            generation++
            cancelConnectDeadline()
            retryHandler.removeCallbacksAndMessages(null)
            failureHandler.removeCallbacksAndMessages(null)
            reconnectStrategy.reset()

            synchronized(Camera.connectStartTimeMap) {
                Camera.connectStartTimeMap.remove(deviceId)
            }

            configure?.cancel()
            configure = null
            unregisterCameraListener()

            // The camera object is kept after disconnecting. A later `connect()` with cached
            // device info reuses it through `connectInternal`.
            cameraDoNotUseMe?.disconnect()
        } catch (e: Exception) {
            TGLog.e(LOG_TAG, "[$address][$deviceId][disconnect] Error during disconnect: ${e.message}")
        }
    }

    /**
     * Runs for state -100. It works only when device info is known and `CameraHub` supports
     * downgrading it. On success the new camera is registered under the current generation,
     * pending retries and failures are cleared, and the connection starts again.
     */
    private fun downgradeCamera() {
        TGLog.i(LOG_TAG, "[$address][$deviceId][downgrade] ")
        device?.let {
            if (CameraHub.getInstance().supportDowngrade(it)) {
                unregisterCameraListener()
                CameraHub.getInstance().downgrade(it)?.let { downgradeDevice ->
                    TGLog.i(
                        LOG_TAG,
                        "[$address][$deviceId][downgrade] success, forward to new camera instance : ${downgradeDevice}"
                    )

                    failureHandler.removeCallbacksAndMessages(null)
                    retryHandler.removeCallbacksAndMessages(null)

                    cameraDoNotUseMe = downgradeDevice
                    registerCameraListener()
                    connectInternal()
                }
            } else {
                TGLog.i(
                    LOG_TAG,
                    "[$address][$deviceId][downgrade] failed, not support."
                )
            }
        } ?: run {
            TGLog.i(
                LOG_TAG,
                "[$address][$deviceId][downgrade] failed, empty device info !"
            )
        }
    }

    /**
     * `false` leaves `mode` as it is; only `true` switches to `LAN`.
     */
    @Deprecated("Specify \"mode\" and \"lanReq\" instead.")
    fun enableLanMode(enable: Boolean) {
        TGLog.i(LOG_TAG, "[enableLanMode] $enable")
        if (enable) {
            mode = ConnectionMode.LAN
        }
    }

    /**
     * 和 [connect] 一样，需要使用全同步调度用于串行化
     * */
    @Synchronized
    private fun queryDeviceInfo() {
        // Calls from a stale retry, after `disconnect`, or past the deadline stop here. A past
        // deadline has already triggered `failConnection` inside `checkConnectDeadline`.
        if (!active || !checkConnectDeadline()) return
        TGLog.i(LOG_TAG, "[$address][$deviceId][queryDeviceInfo] ...")
        // Two counters are used. `generation` drops results from an earlier `connect()` cycle, and
        // `queryGeneration` drops results from an earlier query in the same cycle, such as a retry
        // query overtaken by a wrong-password re-query.
        val myGeneration = generation
        queryGeneration++
        val myQueryGeneration = queryGeneration

        configure?.cancel()
        // The result is posted to the main thread and applied only if both counters still match
        // when it runs.
        val configureConsumer = Consumer<Resp<Device>> { resp ->
            postIfCurrent(myGeneration) {
                if (myQueryGeneration == queryGeneration) {
                    onDeviceConfigured(resp, myGeneration)
                }
            }
        }
        // `LANRTC` uses the same LAN configures. `onDeviceConfigured` then decides between `LAN`
        // and `LANRTC` from the returned device.
        configure = when (mode) {
            ConnectionMode.LAN, ConnectionMode.LANRTC -> {
                val reqSnapshot = lanReq
                if (reqSnapshot?.empty() == false) {
                    LANSpecifyDeviceConfigure(deviceId, lanReq, configureConsumer)
                } else {
                    LANAutoSearchDeviceConfigure(deviceId, configureConsumer)
                }
            }

            else -> InternetDeviceConfigure(deviceId, configureConsumer)
        }
        queryStartTime = System.currentTimeMillis()
        // The query is started only after `configure` is assigned, so a synchronous callback still
        // finds this configure in place.
        configure?.require()
    }

    /**
     * 记录从 /v2/device/connection 返回的原始记录
     * */
    private fun onDeviceConfigured(resp: Resp<Device>, myGeneration: Long) {
        // Runs on the main thread under the facade lock, having already passed the active,
        // generation, deadline and query-sequence checks.
        TGLog.i(LOG_TAG, "[onDeviceConfigured] $resp")
        if (resp.success) {
            Statistics.create("client_device_connect", "查询连接信息")
                .deviceId(deviceId)
                .ext("P2P类型：${resp.data?.p2pType ?: "未知"}， 查询耗时：${System.currentTimeMillis() - queryStartTime} 毫秒")
                .enqueue()

            // force change token to refresh new
            ConnectionTokenStore.removeToken(deviceId)

            // The cached device info is replaced on every successful query and reused by later
            // `connect()` calls and by `downgradeCamera`.
            device = resp.data
            // In LAN modes, `onlyRtc()` decides the final mode. For example, a device that reports
            // `onlyRtc() == true` while `mode` is `LAN` switches the facade to `LANRTC`.
            if (mode == ConnectionMode.LAN || mode == ConnectionMode.LANRTC) {
                if (resp.data?.onlyRtc() == true) {
                    mode = ConnectionMode.LANRTC
                    // The deprecated consumer gets a `UDPDevice` carrying the first ICE server's
                    // IP; an empty or null list sends nothing.
                    device?.iceServers?.let { list ->
                        list.getOrNull(0)?.let { iceServer ->
                            @Suppress("DEPRECATION")
                            lanSpecifyDeviceConsumer?.accept(
                                Resp.success(
                                    UDPDevice().also { device ->
                                        device.sn = deviceId
                                        device.ip = iceServer.ip
                                    }
                                )
                            )
                        }
                    }
                    TGLog.i(LOG_TAG, "[$address][$deviceId][onDeviceConfigured]  mode lan to Rtc")
                } else {
                    mode = ConnectionMode.LAN
                }

                // Missing fields become empty strings. The request carries the mode as resolved
                // above.
                val req = LANReq(
                    resp.data?.ip ?: "",
                    resp.data?.password ?: "",
                    resp.data?.p2pId ?: "",
                    resp.data?.uuid ?: "",
                    mode
                )
                lanReqConsumer?.accept(Resp.success(req))

                // When a prepare consumer exists, the flow pauses here. Camera configuration
                // resumes only after it answers and `lanReqForwarder` runs on a post that is still
                // current.
                if (mode == ConnectionMode.LANRTC && lanReqPrepareConsumer != null) {
                    val deliverToSelf = Consumer<Resp<LANReq>> { r ->
                        // 仅在同一代连接仍有效时交给 lanReqForwarder
                        postIfCurrent(myGeneration) { lanReqForwarder.accept(r) }
                    }
                    // A synchronous throw is turned into an error response on the same path, so it
                    // ends in `failConnection` just like an asynchronous failure.
                    try {
                        lanReqPrepareConsumer?.accept(req, deliverToSelf)
                    } catch (throwable: Throwable) {
                        TGLog.i(LOG_TAG, "[$address][$deviceId][onDeviceConfigured] prepare LANReq failed: $throwable")
                        deliverToSelf.accept(Resp.error(-1, throwable.message ?: "prepare lan connection failed"))
                    }
                    return
                }
            }
            configureCamera()
            connectInternal()
        } else {
            Statistics.create("client_device_connect", "查询连接信息")
                .deviceId(deviceId)
                .ext("无法从 /v2/device/connection 获取连接信息， ${resp.code ?: -1}, ${resp.message ?: ""}")
                .enqueue()

            // The message combines the response text and code, for example `timeout(500)`, and the
            // status code keeps its default.
            failConnection(
                ConnectStatus(
                    deviceId, Status.TOKEN_UNAVAILABLE,
                    errorMessage = "${resp.message}(${resp.code})"
                )
            )
        }
    }

    /**
     * Two branches. An existing camera only gets its password refreshed (plus a one-time resend
     * after a wrong-password code). Otherwise a camera is obtained from `CameraHub`, set up and
     * registered.
     */
    private fun configureCamera() {
        TGLog.i(LOG_TAG, "[$address][$deviceId][cameraConfigure] ...")
        // The password is written before the branch, so an existing camera sees updated
        // credentials from every successful re-query.
        cameraDoNotUseMe?.checkPwd = device?.password ?: ""
        if (cameraDoNotUseMe != null) {
            TGLog.i(LOG_TAG, "[$address][$deviceId][cameraConfigure] camera exist. ")
            TGLog.i(
                LOG_TAG,
                "[$address][$deviceId][cameraConfigure] requirePasswordResent = $requirePasswordResent"
            )
            if (requirePasswordResent) {
                cameraDoNotUseMe?.reSendPwd()
                requirePasswordResent = false
            }
            val maskedPassword = if (cameraDoNotUseMe?.checkPwd.isNullOrEmpty()) cameraDoNotUseMe?.checkPwd else "******"
            TGLog.i(
                LOG_TAG,
                "[$address][$deviceId][cameraConfigure] update password: $maskedPassword -> $maskedPassword"
            )
            return
        }
        // `LANRTC` never takes a cached camera from `CameraHub`, even when `useCameraHubCache` is
        // true.
        val localApMode = mode == ConnectionMode.LAN || mode == ConnectionMode.LANRTC
        val actualUseCache = useCameraHubCache && mode != ConnectionMode.LANRTC
        CameraHub.getInstance().setEnableLocalApConnect(localApMode)
        TGLog.i(
            LOG_TAG,
            "[$address][$deviceId][cameraConfigure] localApMode = $localApMode, useCameraHubCache = $useCameraHubCache, actualUseCache = $actualUseCache"
        )
        cameraDoNotUseMe = CameraHub.getInstance().getCamera(device, actualUseCache)
        cameraDoNotUseMe?.setPreConnect(preConnect)
        cameraDoNotUseMe?.setStopVideoOnDeviceRequestDisconnect(stopVideoOnDeviceRequestDisconnect)
        if (mode == ConnectionMode.LANRTC) {
            TGLog.i(LOG_TAG, "[$address][$deviceId][cameraConfigure] lanRtc mode, enableLanSearch = true")
            cameraDoNotUseMe?.enableLanSearch(device?.password ?: "12345")
        }
        // After this failure `active` is false, so the `connectInternal` call that follows in the
        // callers returns immediately.
        if (cameraDoNotUseMe == null) {
            TGLog.i(
                LOG_TAG,
                "[$address][$deviceId][cameraConfigure] camera is null, maybe not support this device ?"
            )
            Statistics.create("client_device_connect", "查询连接信息")
                .deviceId(deviceId)
                .ext("无法基于 /v2/device/connection 的响应去建立连接")
                .enqueue()

            failConnection(
                ConnectStatus(
                    deviceId, Status.TOKEN_UNAVAILABLE,
                    errorMessage = "Failed to create camera, please check device info !"
                )
            )
            return
        }
        TGLog.i(LOG_TAG, "[$address][$deviceId][cameraConfigure] camera = $cameraDoNotUseMe")
        // Attaches the listener to the new camera under the current generation.
        registerCameraListener()
    }

    /**
     * Registers the camera listener for the current [cameraDoNotUseMe].
     * Used to guard against stale callbacks from old camera instances.
     */
    private fun registerCameraListener() {
        TGLog.i(LOG_TAG, "[$address][$deviceId][registerCameraListener] camera = $cameraDoNotUseMe")
        // With no camera nothing is attached and `internalInstruct.camera` is left unchanged.
        val registeredCamera = cameraDoNotUseMe ?: return
        // Capture generation so stale callbacks from older connect() calls are ignored
        val myGeneration = generation
        // An existing listener is reused and keeps the generation and camera it captured when it
        // was built. Every `unregisterCameraListener` call clears it, so a fresh one follows after
        // each teardown.
        if (cameraListener == null) {
            cameraListener = object : OnICameraListener {
                override fun receiveIOCtrlData(sessionId: Int, data: ByteArray?) {
                    // IO data is handled on the calling thread without a post. It is filtered by
                    // active state, generation and camera identity, so a replaced camera's data is
                    // ignored.
                    if (!active || myGeneration != generation || cameraDoNotUseMe !== registeredCamera) return
                    handleCameraIoCommand(sessionId, data)
                }

                override fun receiveUpdateConnectStates(state: Int) {
                    // State codes go through `postIfCurrent`. The identity check drops updates
                    // from a camera replaced after this listener was built.
                    postIfCurrent(myGeneration) {
                        if (cameraDoNotUseMe === registeredCamera) {
                            handleCameraConnectStatusUpdate(state)
                        }
                    }
                }
            }
        }
        registeredCamera.setStopVideoOnDeviceRequestDisconnect(stopVideoOnDeviceRequestDisconnect)
        // Non-null here because it was either just created above or kept from earlier.
        registeredCamera.registerICameraListener(cameraListener!!)
        registeredCamera.onMessageCodeCallback = messageCodeCallback
        internalInstruct.camera = registeredCamera
    }

    /**
     * Detaching applies only when a camera exists, but the listener reference is cleared either
     * way.
     */
    private fun unregisterCameraListener() {
        TGLog.i(LOG_TAG, "[$address][$deviceId][unregisterCameraListener] camera = ${cameraDoNotUseMe}")
        cameraDoNotUseMe?.let { cam ->
            cameraListener?.let { cam.unregisterICameraListener(it) }
            cam.onMessageCodeCallback = null
            internalInstruct.camera = null
        }
        cameraListener = null
    }

    fun setOnDeviceUpdateCallState(consumer: Consumer<Int>) {
        TGLog.i(
            LOG_TAG,
            "[$address][$deviceId][setOnDeviceUpdateCallState] consumer = $consumer"
        )
        // The registered camera is preferred; otherwise the call falls back to any camera that
        // exists but is not registered.
        if (internalInstruct.camera != null) {
            internalInstruct.camera!!.setOnDeviceUpdateCallState(consumer)
        } else {
            cameraDoNotUseMe?.setOnDeviceUpdateCallState(consumer)
        }
    }

    fun setOnCustomExtendedDataCallback(callback: OnCustomExtendedDataCallback?) {
        if (internalInstruct.camera != null) {
            internalInstruct.camera!!.setOnCustomExtendedDataCallback(callback)
        } else {
            cameraDoNotUseMe?.setOnCustomExtendedDataCallback(callback)
        }
    }

    /**
     * Same teardown as `disconnect`, followed by one status dispatch.
     */
    @Synchronized
    private fun failConnection(status: ConnectStatus) {
        active = false
        generation++
        cancelConnectDeadline()
        retryHandler.removeCallbacksAndMessages(null)
        failureHandler.removeCallbacksAndMessages(null)
        reconnectStrategy.reset()
        configure?.cancel()
        configure = null
        synchronized(Camera.connectStartTimeMap) {
            Camera.connectStartTimeMap.remove(deviceId)
        }
        unregisterCameraListener()
        cameraDoNotUseMe?.disconnect()
        // Dispatch comes after the generation bump, so the post captures the new value and still
        // reaches observers unless another `connect()` or `disconnect()` runs first.
        dispatchConnectStatus(status)
    }

    /**
     * Posts [action] to the main thread; it runs only if the connection of [actionGeneration]
     * is still active and within its deadline.
     */
    private fun postIfCurrent(actionGeneration: Long, action: () -> Unit) {
        // The post takes the facade lock and runs the action only when active, in the same
        // generation and within the deadline. A past deadline makes `checkConnectDeadline` fail
        // the connection instead.
        actionHandler.post {
            synchronized(this@DeviceFacade) {
                if (active && actionGeneration == generation && checkConnectDeadline()) {
                    action()
                }
            }
        }
    }

    /**
     * Handles native connection state codes ([Camera] updates delivered on the main thread).
     * Retries use delayed main-thread handlers; each retry invokes [queryDeviceInfo] on the main Handler.
     * */
    private fun handleCameraConnectStatusUpdate(state: Int) {
        // Branch on the native state code. Only the codes named in the comments below have special
        // handling; 1025 and 1030 are ignored, and any other code counts as a failure.
        if (-100 == state) { // 底层建议降级
            TGLog.i(
                LOG_TAG,
                "[$address][$deviceId][handleCameraConnectStatusUpdate] CONNECTION_STATE_REQUIRE_DOWNGRADE"
            )
            downgradeCamera()
        } else if (5 == state) { // CONNECTION_STATE_WRONG_PASSWORD
            TGLog.i(
                LOG_TAG,
                "[$address][$deviceId][handleCameraConnectStatusUpdate] CONNECTION_STATE_WRONG_PASSWORD"
            )
            TGLog.i(
                LOG_TAG,
                "[$address][$deviceId][handleCameraConnectStatusUpdate] query latest device info ..."
            )
            // The re-query runs in the current generation. Its result reaches `configureCamera`'s
            // existing-camera branch, which resends the password.
            requirePasswordResent = true
            queryDeviceInfo()
        } else if (20 == state) { // 20 CONNECTION_STATE_DEVICE_REQUEST_DISCONNECT（设备主动断开连接，不做重连）
            TGLog.i(
                LOG_TAG,
                "[$address][$deviceId][handleCameraConnectStatusUpdate] CONNECTION_STATE_DEVICE_REQUEST_DISCONNECT"
            )
            // A device-side disconnect stops the deadline and records `DISCONNECTED_BY_DEVICE`.
            // Any later failure code then skips retrying.
            reconnectStrategy.reset()
            cancelConnectDeadline()
            dispatchConnectStatus(
                ConnectStatus(
                    deviceId, Status.DISCONNECTED_BY_DEVICE
                )
            )
        } else if (15 == state) { // 15 CONNECTION_STATE_SESSION_CLOSED_REMOTE
            TGLog.i(
                LOG_TAG,
                "[$address][$deviceId][handleCameraConnectStatusUpdate] CONNECTION_STATE_SESSION_CLOSED_REMOTE"
            )
            reconnectStrategy.reset()
            cancelConnectDeadline()
            dispatchConnectStatus(
                ConnectStatus(
                    deviceId, Status.DISCONNECTED_BY_DEVICE
                )
            )
        } else if (2 == state) {
            TGLog.i(
                LOG_TAG,
                "[$address][$deviceId][handleCameraConnectStatusUpdate] CONNECTION_STATE_CONNECTED (using camera: ${cameraDoNotUseMe})"
            )
            // Success resets the strategy and clears both the deadline and any pending retry or
            // failure, so a late timer cannot undo it.
            reconnectStrategy.reset()
            cancelConnectDeadline()
            retryHandler.removeCallbacksAndMessages(null)
            failureHandler.removeCallbacksAndMessages(null)
            dispatchConnectStatus(
                ConnectStatus(
                    deviceId, Status.SUCCESS
                )
            )
            // A token query runs after success. Its result is only logged and does not change
            // status.
            Connection.query(deviceId) { resp ->
                if (resp.success && resp.data != null) {
                    TGLog.i(
                        LOG_TAG,
                        "[$address][$deviceId][handleCameraConnectStatusUpdate] CONNECTION_STATE_CONNECTED -- prepare token success"
                    )
                } else {
                    TGLog.i(
                        LOG_TAG,
                        "[$address][$deviceId][handleCameraConnectStatusUpdate] CONNECTION_STATE_CONNECTED -- prepare token failed: $resp"
                    )
                }
            }
        } else if (1 == state) {
            TGLog.i(
                LOG_TAG,
                "[$address][$deviceId][handleCameraConnectStatusUpdate] CONNECTION_STATE_CONNECTING"
            )
            dispatchConnectStatus(
                ConnectStatus(
                    deviceId, Status.CONNECTING
                )
            )
        } else if (1025 != state && 1030 != state) { // states 1025 and 1030 are ignored, all others are failures
            TGLog.i(
                LOG_TAG,
                "[$address][$deviceId][handleCameraConnectStatusUpdate] FAILED, state = $state"
            )
            // Failure codes are ignored after `disconnect` or `failConnection`.
            if (active) {
                if (Status.DISCONNECTED_BY_DEVICE == status) {
                    TGLog.i(
                        LOG_TAG,
                        "[$address][$deviceId][handleCameraConnectStatusUpdate] no more retry because last status is DISCONNECTED_BY_DEVICE"
                    )
                    return
                }
                // A drop after success starts a fresh budget. For example, with a `timeoutMs` of
                // 30000, the reconnect window runs 30 s from this failure instead of from the
                // original `connect()`.
                if (status == Status.SUCCESS) {
                    startConnectDeadline()
                }
                // A past deadline has already triggered `failConnection` inside the check.
                if (!checkConnectDeadline()) return
                val myGeneration = generation
                // Each failure consumes one decision from the strategy. The retry and the final
                // failure below are both delayed and re-checked under the lock.
                if (reconnectStrategy.shouldReconnect()) {
                    TGLog.i(
                        LOG_TAG,
                        "[$address][$deviceId][handleCameraConnectStatusUpdate] try to reconnect in $RETRY_DELAY_MS ms"
                    )
                    dispatchConnectStatus(
                        ConnectStatus(
                            deviceId,
                            Status.RETRYING,
                            -1,
                            "failed, retrying [$state, [${cameraDoNotUseMe?.sessionID ?: 0}]]"
                        )
                    )
                    // Only one retry is pending at a time. A burst of failure codes within 1000 ms
                    // leaves just the latest retry.
                    retryHandler.removeCallbacksAndMessages(null)
                    retryHandler.postDelayed({
                        // 重试前确认仍是同一代的活跃连接，且尚未连上、未超出期限
                        synchronized(this@DeviceFacade) {
                            if (!active || myGeneration != generation) return@postDelayed
                            if (connected()) return@postDelayed
                            if (!checkConnectDeadline()) return@postDelayed

                            TGLog.i(
                                LOG_TAG,
                                "[$address][$deviceId][handleCameraConnectStatusUpdate] invoke queryDeviceInfo() ..."
                            )
                            // The cached token is dropped so the re-query fetches fresh connection
                            // info.
                            ConnectionTokenStore.removeToken(deviceId)
                            queryDeviceInfo()
                        }
                    }, RETRY_DELAY_MS)
                } else {
                    TGLog.i(
                        LOG_TAG,
                        "[$address][$deviceId][handleCameraConnectStatusUpdate] no more try, notify failed"
                    )
                    // Failure waits 1000 ms, so a `CONNECTED` code arriving in that window cancels
                    // it through `failureHandler`, and the `connected()` check also skips it.
                    failureHandler.removeCallbacksAndMessages(null)
                    failureHandler.postDelayed({
                        synchronized(this@DeviceFacade) {
                            if (!active || myGeneration != generation) return@postDelayed
                            if (connected()) return@postDelayed
                            if (!checkConnectDeadline()) return@postDelayed
                            failConnection(
                                ConnectStatus(
                                    deviceId,
                                    Status.FAILED,
                                    state,
                                    errorMessage = "connect failed after retry [${cameraDoNotUseMe?.sessionID ?: 0}]"
                                )
                            )
                        }
                    }, FAILURE_DELAY_MS)
                }
            }
        }
    }

    /**
     * trigger connect to device,
     * should not called before [connect]
     * */
    private fun connectInternal() {
        // The same guard as `queryDeviceInfo`, so a stale or expired path never starts a camera
        // connect.
        if (!active || !checkConnectDeadline()) return
        // An already-connected camera skips `connect()` and reports success at once.
        if (connected()) {
            TGLog.i(
                LOG_TAG,
                "[$address][$deviceId][connectInternal] connected, notify"
            )
            cancelConnectDeadline()
            reconnectStrategy.reset()
            dispatchConnectStatus(ConnectStatus(deviceId, Status.SUCCESS))
            return
        }
        TGLog.i(
            LOG_TAG,
            "[$address][$deviceId][connectInternal] invoke camera.connect() ..."
        )
        // The result arrives later as a state code through the registered listener; with no camera
        // nothing happens.
        cameraDoNotUseMe?.connect()
    }

    companion object {
        const val LOG_TAG = "DeviceFacade_"
        /**
         * Delays for a scheduled retry and for the final failure notice after retries run out.
         */
        const val RETRY_DELAY_MS = 1000L
        const val FAILURE_DELAY_MS = 1000L
        const val CONNECT_ERROR_CODE = -3
        const val ERROR_DEADLINE_EXCEEDED = -10001
    }

    /**
     * The strategy restarts and the start time is recorded even when there is no timeout.
     */
    private fun startConnectDeadline() {
        cancelConnectDeadline()
        reconnectStrategy.start()
        connectStartMs = SystemClock.elapsedRealtime()
        // Without a timeout, `connectDeadline` stays null and `checkConnectDeadline` just returns
        // `active`.
        val timeoutMs = reconnectStrategy.timeoutMs ?: return
        require(timeoutMs > 0) { "Failed requirement." }
        // For example, a start of 50000 ms and a timeout of 20000 ms give a deadline of 70000 ms
        // of elapsed realtime.
        connectDeadline = connectStartMs + timeoutMs
        val myGeneration = generation
        TGLog.i(
            LOG_TAG,
            "[$address][$deviceId][connection-budget] generation=$myGeneration timeoutMs=$timeoutMs"
        )
        // The timer captures the generation, so a later `connect()` or `disconnect()` turns it
        // into a no-op.
        budgetHandler.postDelayed({ onConnectDeadlineFired(myGeneration) }, timeoutMs)
    }

    /**
     * Returns true before the deadline, or if already connected (and then cancels the deadline).
     * Otherwise it calls `failConnection` with `ERROR_DEADLINE_EXCEEDED` and returns false, so
     * calling it can tear the connection down.
     */
    private fun checkConnectDeadline(): Boolean {
        val deadline = connectDeadline ?: return active
        if (SystemClock.elapsedRealtime() < deadline) return true
        if (connected()) {
            cancelConnectDeadline()
            return true
        }
        val elapsedMs = SystemClock.elapsedRealtime() - connectStartMs
        TGLog.i(
            LOG_TAG,
            "[$address][$deviceId][connection-deadline] generation=$generation elapsedMs=$elapsedMs status=$status"
        )
        failConnection(
            ConnectStatus(
                deviceId, Status.FAILED, ERROR_DEADLINE_EXCEEDED,
                "connection deadline exceeded after $elapsedMs ms ($status)"
            )
        )
        return false
    }

    /**
     * Runs under the facade lock and only for the generation that started the timer.
     */
    private fun onConnectDeadlineFired(timerGeneration: Long) {
        synchronized(this@DeviceFacade) {
            if (active && timerGeneration == generation) {
                checkConnectDeadline()
            }
        }
    }

    /**
     * Clears every pending deadline timer on `budgetHandler`, whichever generation posted it.
     */
    private fun cancelConnectDeadline() {
        connectDeadline = null
        budgetHandler.removeCallbacksAndMessages(null)
    }

    /**
     * send connection status change, with connect status handler
     * */
    private fun dispatchConnectStatus(status: ConnectStatus) {
        // `status` updates at once, while observers are notified later. Code that reads `status`
        // synchronously, such as `connect()`, sees the new value before any observer does.
        synchronized(connectStatusLock) {
            this.status = status.status
            val myGeneration = generation
            connectStatusHandler.post {
                // A status is dropped if the generation changed before delivery. For example,
                // `SUCCESS` followed by `disconnect()` before the post runs means observers never
                // see `SUCCESS`.
                if (myGeneration != generation) return@post
                for (observer in connectStatusObservers) {
                    try {
                        TGLog.i(
                            LOG_TAG,
                            "[$address][$deviceId][notify] ready to observer = $observer"
                        )
                        observer.accept(status)
                        TGLog.i(
                            LOG_TAG,
                            "[$address][$deviceId][notify]      done with observer = $observer"
                        )
                    } catch (throwable: Throwable) {
                        TGLog.i(
                            LOG_TAG,
                            "[$address][$deviceId][notify]      FAILED to observer = $observer, error = $throwable"
                        )
                        // The exception is thrown from a separate main-thread message, so the
                        // remaining observers are still notified first.
                        Handler(Looper.getMainLooper()).post {
                            throw IllegalStateException("Failed notify connect status: ", throwable)
                        }
                    }
                }
            }
        }
    }

    private fun notifyMessageCode(code: MessageCode) {
        synchronized(messageCodeLock) {
            messageCodeHandler.post {
                val codeInt = code.code
                // Codes 800000 through 800999 are also recorded in the render-latency monitor.
                if (codeInt in 800000 until 801000) {
                    RenderLatencyMonitorManager.recordP2pStatusCode(deviceId, code.code)
                }
                Statistics.create("group_message_code", "消息状态码")
                    .ext("${code.name} ${code.description}")
                    .extSub("")
                    .enqueue()
                // Message codes are not generation-gated and reach observers as long as the camera
                // keeps this callback.
                for (observer in messageCodeObservers) {
                    try {
                        TGLog.i(
                            LOG_TAG,
                            "[$address][$deviceId][notifyMessageCode] ready to observer = $observer"
                        )
                        observer.accept(code)
                        TGLog.i(
                            LOG_TAG,
                            "[$address][$deviceId][notifyMessageCode]      done with observer = $observer"
                        )
                    } catch (throwable: Throwable) {
                        TGLog.i(
                            LOG_TAG,
                            "[$address][$deviceId][notifyMessageCode]      FAILED to observer = $observer, error = $throwable"
                        )
                        Handler(Looper.getMainLooper()).post {
                            throw IllegalStateException(
                                "Failed notify messagecode: ",
                                throwable
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * 将设备 IO 指令转交给 [instruct]
     * */
    private fun handleCameraIoCommand(sessionId: Int, data: ByteArray?) {
        TGLog.i(
            LOG_TAG,
            "[$address][$deviceId][handleCameraIoCommand] 0x${sessionId.toString(16)}"
        )
        // Each IO packet is wrapped with its session id and handed to the instruction handler on
        // the thread that delivered it.
        internalInstruct.onReceiveDeviceInstruction(
            Instruction(
                sessionId, data
            )
        )
    }

}
