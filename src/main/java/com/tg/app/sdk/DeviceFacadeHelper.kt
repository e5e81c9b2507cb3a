/*
 * Holds one DeviceFacade at a time and subscribes to its connection-status and instruction
 * streams, passing both on to a list of OnICameraListener objects. Raw facade statuses are mapped
 * to Camera connection-state codes. A failure that lands soon after a connecting status is held
 * back and checked again on the main thread. A status that no listener received is kept as pending
 * and replayed when a listener is added or registerICameraListener runs. createDeviceFacade gets a
 * facade from DeviceFacadeHub, sets its LAN and preConnect flags, installs it and calls connect,
 * and clearing the tracked status fields lets connect's guards start fresh.
 */
package com.tg.app.sdk

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.core.util.Consumer
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Instruction
import com.brirolin.core.device.facade.Status
import com.brirolin.module.camera.hub.CameraHub
import com.tg.app.camera.Camera
import com.tg.app.util.AppUtils
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.media.OnICameraListener
import java.util.concurrent.CopyOnWriteArrayList

class DeviceFacadeHelper {
    /**
     * Set when connect hands off to the facade and while the last mapped status is connecting, and
     * cleared by any other status or a reset; it stops repeated facade.connect calls. Being
     * volatile, a write on one thread is visible to reads on others.
     */
    @Volatile
    private var connectInFlight = false

    /**
     * Last status mapped by connectStatusConsumer, or null after a reset; connect skips while it
     * is connected or connecting.
     */
    private var currentConnectStatus: Int? = null

    /**
     * A status that no listener received, because the list was empty or a listener threw.
     */
    private var pendingConnectStatus: Int? = null
    /**
     * elapsedRealtime of the latest connecting status, 0 when none; it starts the grace window and
     * also marks which connecting attempt a deferred failure belongs to.
     */
    private var lastConnectingStatusAtMs: Long = 0L
    private var deviceFacade: DeviceFacade? = null
    /**
     * Deferred failures are posted here, so they are applied on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Copy-on-write, so listeners can be added or removed while a dispatch iterates over a
     * snapshot.
     */
    private val deviceCameraListenerList = CopyOnWriteArrayList<OnICameraListener>()

    /**
     * One flag rather than one per facade; it stays true until unregisterInternalObservers runs
     * with a non-null facade, so registerInternalObservers subscribes at most once until then.
     */
    private var internalObserversRegistered: Boolean = false

    // Status codes: 1 = connecting, 2 = connected, 3 = disconnected by device, 8 = other failure
    private val connectStatusConsumer = Consumer<ConnectStatus> { connectStatus ->
        TGLog.i(tag, "[connect-status] ${connectStatus.status}")
        // Raw statuses not named here all map to the connect-failed code.
        val status = when (connectStatus.status) {
            Status.CONNECTING, Status.RETRYING -> Camera.CONNECTION_STATE_CONNECTING

            Status.SUCCESS -> Camera.CONNECTION_STATE_CONNECTED
            Status.DISCONNECTED_BY_DEVICE -> Camera.CONNECTION_STATE_DISCONNECTED

            else -> Camera.CONNECTION_STATE_CONNECT_FAILED
        }
        // An ignored failure is applied again after the grace window, unless a newer status or a
        // reset has arrived by then.
        if (shouldIgnoreStaleConnectFailure(status)) {
            TGLog.i(
                tag,
                "[$deviceFacade][connect-status] ignore stale failure status = $status, rawStatus = ${connectStatus.status}"
            )
            // Captured now so applyDeferredFailure can tell whether a newer connecting status
            // replaced this one.
            val connectingAt = lastConnectingStatusAtMs
            // The extra millisecond makes the re-check see more than STALE_FAILURE_GRACE_MS since
            // connectingAt, so the failure is applied rather than held back again.
            mainHandler.postDelayed({ applyDeferredFailure(connectStatus, connectingAt) }, STALE_FAILURE_GRACE_MS + 1)
            return@Consumer
        }
        currentConnectStatus = status
        when (status) {
            Camera.CONNECTION_STATE_CONNECTING -> {
                // Starts the grace window used by shouldIgnoreStaleConnectFailure.
                lastConnectingStatusAtMs = SystemClock.elapsedRealtime()
            }
            Camera.CONNECTION_STATE_CONNECTED -> {
                lastConnectingStatusAtMs = 0L
            }
        }
        // Any status other than connecting clears the flag, so after a failure or disconnect the
        // next connect call is not skipped.
        connectInFlight = status == Camera.CONNECTION_STATE_CONNECTING
        TGLog.i(tag, "[$deviceFacade][connect-status] status = $status")
        // A successful dispatch drops any older pending status, so a stale one is never replayed
        // after a newer one.
        if (!dispatchConnectStatus(status)) {
            pendingConnectStatus = status
            TGLog.i(tag, " [Internal][receiveUpdateConnectStates] registerICameraListener hasOutSideListener  null")
        } else {
            pendingConnectStatus = null
        }
    }
    /**
     * Forwards each instruction's id and data to the listeners; with no listener it is dropped,
     * not kept like a connection status. An exception from one listener stops delivery to the
     * listeners after it.
     */
    private val instructionConsumer = Consumer<Instruction> { instruct ->
        instruct?.apply {
            TGLog.i(tag, "[instructionConsumer] type:${id} type1:32805")
            if (!hasOutSideListener()) {
                TGLog.i(
                    tag,
                    " [Internal][receiveUpdateConnectStates] registerICameraListener hasOutSideListener  null"
                )
                return@Consumer

            }

            try {

                deviceCameraListenerList.forEach { listener ->
                    TGLog.i(tag, " [Internal][instructionConsumer] callback for : $listener")
                    listener.receiveIOCtrlData(id, data)
                }
            } catch (throwable: Throwable) {
                TGLog.i(tag, " [Internal][receiveUpdateConnectStates] throwable = $throwable")
                return@Consumer
            }



        }
    }

    /**
     * A different facade, null included, moves the observers off the old one and clears the
     * tracked status, so the old facade's state cannot block connect or be replayed. Registering
     * and a connect attempt follow even when the same facade is passed again.
     */
    fun setDeviceFacade(facade: DeviceFacade?) {
        TGLog.i(tag, "[setDeviceFacade] deviceFacade = $facade, this.deviceFacade = $deviceFacade")
        if (facade != this.deviceFacade) {
            unregisterInternalObservers(this.deviceFacade)
            this.deviceFacade = facade
            pendingConnectStatus = null
            currentConnectStatus = null
            lastConnectingStatusAtMs = 0L
            connectInFlight = false
        }
        registerICameraListener()
        if (!connected()) {
            TGLog.i(tag, "[setDeviceFacade] deviceFacade = $facade, this.deviceFacade = $deviceFacade")
            connect()
        }
    }

    /**
     * Builds a facade only when none is held; otherwise it may only set preConnect on the one
     * held. A fresh connection with local AP off first drops any facade the hub holds for this
     * uuid, so the lookup that follows cannot return that instance.
     */
    private fun createDeviceFacade(uuid: String, preConnect: Boolean, freshConnection: Boolean) {
        val isEnableLocalApConnect = CameraHub.getInstance().isEnableLocalApConnect
        TGLog.i(
            tag,
            "createDeviceFacade  uuid = $uuid, isEnableLocalApConnect = $isEnableLocalApConnect  deviceFacade = $deviceFacade"
        )
        if (deviceFacade == null) {
            val deviceFacadeHub = DeviceFacadeHub.getInstance()
            if (freshConnection && !isEnableLocalApConnect) {
                deviceFacadeHub.findDeviceFacade(uuid)?.let { stale ->
                    deviceFacadeHub.remove(stale)
                }
            }
            val facade = DeviceFacadeHub.getInstance().getDeviceFacade(uuid, isEnableLocalApConnect)
            facade?.enableLanMode(isEnableLocalApConnect)
            if (freshConnection && !isEnableLocalApConnect) {
                facade?.preConnect = 0
                TGLog.i(tag, "[dual-live-connect] fresh normal connection, uuid=$uuid")
            }
            // This runs after the fresh-connection branch, so preConnect would end as 1 if both
            // flags were true; the DeviceItem overload never passes both as true.
            if (preConnect) {
                facade?.preConnect = 1
                TGLog.i(tag, "[low-power] enable DeviceFacade preConnect, uuid = $uuid, facade = $facade")
            }
            setDeviceFacade(facade)
        } else if (preConnect && deviceFacade != null) {
            deviceFacade?.preConnect = 1
        }
        // Applied again here so a facade that was already held also gets the current LAN setting.
        deviceFacade?.enableLanMode(isEnableLocalApConnect)

        TGLog.i(tag, "createDeviceFacade  uuid = $uuid, deviceFacade = $deviceFacade")
        // After setDeviceFacade these repeats stop at their guards; they matter when an existing
        // facade was kept.
        registerICameraListener()
        connect()
    }

    private fun hasOutSideListener(): Boolean {
        return deviceCameraListenerList.isNotEmpty()
    }

    /**
     * Returns true only when every listener got the status. If one listener throws, the loop stops
     * and false is returned, so the status becomes pending and is later replayed to all listeners,
     * including those that already had it.
     */
    private fun dispatchConnectStatus(status: Int): Boolean {
        if (!hasOutSideListener()) {
            return false
        }
        return try {
            deviceCameraListenerList.forEach { listener ->
                TGLog.i(tag, "[Internal][receiveUpdateConnectStates] callback for : $listener")
                listener.receiveUpdateConnectStates(status)
            }
            true
        } catch (throwable: Throwable) {
            TGLog.i(tag, " [Internal][receiveUpdateConnectStates] throwable = $throwable")
            false
        }
    }

    /**
     * A failed replay leaves the status pending for the next try.
     */
    private fun dispatchPendingConnectStatusIfNeeded() {
        val status = pendingConnectStatus ?: return
        if (dispatchConnectStatus(status)) {
            TGLog.i(tag, "[dispatchPendingConnectStatusIfNeeded] replay pending status = $status")
            pendingConnectStatus = null
        }
    }

    private fun registerInternalObservers(facade: DeviceFacade?) {
        if (facade == null || internalObserversRegistered) {
            return
        }
        facade.observeConnectStatus(connectStatusConsumer)
        facade.instruct.observeOnReceive(instructionConsumer)
        internalObserversRegistered = true
    }

    // A failure arriving shortly after a connecting status is treated as left over from an earlier attempt.
    private fun shouldIgnoreStaleConnectFailure(status: Int): Boolean {
        if (currentConnectStatus != Camera.CONNECTION_STATE_CONNECTING) {
            return false
        }
        if (status != Camera.CONNECTION_STATE_CONNECT_FAILED && status != Camera.CONNECTION_STATE_DISCONNECTED) {
            return false
        }
        val connectingAt = lastConnectingStatusAtMs
        if (connectingAt == 0L) {
            return false
        }
        // Example: connecting recorded at 10_000 ms; a failure at 11_200 ms (1_200 ms later) is
        // held back, while one at 11_600 ms (1_600 ms later) is accepted.
        return SystemClock.elapsedRealtime() - connectingAt <= STALE_FAILURE_GRACE_MS
    }

    /**
     * Re-enters the consumer only if the state is still connecting with the same timestamp.
     * Example: a failure held back at connectingAt 10_000, then a retry records 10_900; the post
     * sees 10_900 ≠ 10_000 and drops the failure. A connected status, disconnect or a facade swap
     * also drops it.
     */
    private fun applyDeferredFailure(connectStatus: ConnectStatus, connectingAt: Long) {
        if (currentConnectStatus == Camera.CONNECTION_STATE_CONNECTING && lastConnectingStatusAtMs == connectingAt) {
            connectStatusConsumer.accept(connectStatus)
        }
    }

    private fun unregisterInternalObservers(facade: DeviceFacade?) {
        if (facade == null || !internalObserversRegistered) {
            return
        }
        facade.unObserveConnectStatus(connectStatusConsumer)
        facade.instruct.unObserveOnReceive(instructionConsumer)
        internalObserversRegistered = false
    }

    /**
     * Null and duplicate listeners are ignored. A newly added listener triggers a replay of any
     * pending status to all listeners, not only to itself.
     */
    fun addDeviceCameraListener(deviceCameraListener: OnICameraListener? = null) {
        if (deviceCameraListener == null) {
            return
        }
        if (!deviceCameraListenerList.contains(deviceCameraListener)) {
            deviceCameraListenerList.add(deviceCameraListener)
            TGLog.i(tag, "[addDeviceCameraListener] add listener = $deviceCameraListener")
            dispatchPendingConnectStatusIfNeeded()
        } else {
            TGLog.i(tag, "[addDeviceCameraListener]  listener is exists $deviceCameraListener")
        }
    }

    fun removeDeviceCameraListener(deviceCameraListener: OnICameraListener? = null) {
        if (deviceCameraListener == null) {
            return
        }
        if (deviceCameraListenerList.contains(deviceCameraListener)) {
            deviceCameraListenerList.remove(deviceCameraListener)
            TGLog.i(tag, "[removeDeviceCameraListener] remove listener = $deviceCameraListener")
        } else {
            TGLog.i(tag, "[removeDeviceCameraListener]  listener no exists $deviceCameraListener")
        }
    }

    /**
     * Subscribes the consumers to the current facade if none are subscribed, then replays a
     * pending status.
     */
    fun registerICameraListener() {
        TGLog.i(tag, "[registerICameraListener] deviceFacade = $deviceFacade")
        registerInternalObservers(deviceFacade)
        dispatchPendingConnectStatusIfNeeded()
    }

    /**
     * Only unsubscribes; the listener list and the tracked status fields are kept.
     */
    fun unregisterICameraListener() {
        TGLog.i(tag, "[unregisterICameraListener] deviceFacade = $deviceFacade")
        unregisterInternalObservers(deviceFacade)
    }


    /**
     * The facade's own connected() is checked first, then the last mapped status, then the
     * in-flight flag. The flag is set before facade.connect, so an immediate second call returns
     * early.
     */
    fun connect() {
        val facade = deviceFacade
        if (facade == null) {
            TGLog.i(tag, "[connect] skip, deviceFacade = null")
            return
        }
        if (facade.connected()) {
            connectInFlight = false
            TGLog.i(tag, "[connect] skip, already connected deviceFacade = $facade")
            return
        }
        if (currentConnectStatus == Camera.CONNECTION_STATE_CONNECTED) {
            TGLog.i(tag, "[connect] skip, current status connected deviceFacade = $facade")
            return
        }
        if (currentConnectStatus == Camera.CONNECTION_STATE_CONNECTING) {
            TGLog.i(tag, "[connect] skip, current status connecting deviceFacade = $facade")
            return
        }
        if (connectInFlight) {
            TGLog.i(tag, "[connect] skip, connect already in flight deviceFacade = $facade")
            return
        }
        connectInFlight = true
        val mode = facade.mode
        TGLog.i(tag, "[connect] deviceFacade = $facade mode = $mode")
        facade.connect()
    }

    /**
     * Keeps the facade, its observers and any pending status; clearing the tracking fields lets a
     * later connect go through.
     */
    fun disconnect() {
        TGLog.i(tag, "[disconnect] deviceFacade = $deviceFacade")
        currentConnectStatus = null
        lastConnectingStatusAtMs = 0L
        connectInFlight = false
        deviceFacade?.disconnect()
    }

    /**
     * The facade is removed from the hub, but the deviceFacade field still refers to it.
     */
    fun disconnectAndRemove() {
        val facade = deviceFacade ?: return
        TGLog.i(tag, "[disconnectAndRemove] deviceFacade = $facade")
        currentConnectStatus = null
        pendingConnectStatus = null
        lastConnectingStatusAtMs = 0L
        connectInFlight = false
        unregisterInternalObservers(facade)
        DeviceFacadeHub.getInstance().remove(facade)
    }

    fun connected(): Boolean {
        return deviceFacade?.connected() ?: false
    }

    /**
     * Example: a low-power device that needs dual live, in a non-5gcam app and opened from the
     * list, gets useDualLiveMode true, so preConnect is false and freshConnection is true. In the
     * 5gcam app useDualLiveMode is false, so the same device gets preConnect true and
     * freshConnection false.
     */
    fun createDeviceFacade(deviceItem: DeviceItem, fromList: Boolean = false) {
        val is5gcamApp = AppUtils.is5gcamApp(null)
        val requiresDualLive = DeviceItemHelper.requiresDirectDualLiveConnection(deviceItem)
        val useDualLiveMode = !is5gcamApp && requiresDualLive
        if (is5gcamApp && requiresDualLive) {
            TGLog.i(tag, "[dual-live-connect] 5gcam reuse list connection, uuid=${deviceItem.uuid}")
        }
        createDeviceFacade(
            deviceItem.uuid,
            DeviceItemHelper.isLowPowerDevice(deviceItem) && !useDualLiveMode,
            fromList && useDualLiveMode
        )
    }

    fun createDeviceFacade(uuid: String) {
        createDeviceFacade(uuid, preConnect = false, freshConnection = false)
    }

    /**
     * 1 is the value createDeviceFacade sets when preConnect is requested.
     */
    fun isPreConnectFacade(): Boolean {
        return deviceFacade?.preConnect == 1
    }

    fun getDeviceFacade(): DeviceFacade? = deviceFacade

    companion object {
        private const val tag = "DeviceFacadeHelper"
        private const val STALE_FAILURE_GRACE_MS = 1_500L
    }

}
