/*
 * Keeps one process-wide list of device facades, keyed by device id, and checks it before the
 * shared registry; a facade found only in the registry is adopted into the local list. Every
 * getDeviceFacade overload ends in the String version, which returns a cached facade or builds one
 * and registers it in both places through add. List-page preconnection is tracked through each
 * facade's preConnect flag, a set of suspended ids and the id of the device being previewed.
 * suspendOtherPreconnections sets that preview id and parks the other preconnections, and
 * resumeSuspendedPreconnections clears it and reconnects the parked ones.
 */
package com.tg.app.sdk

import com.ixdevex.icam.core.remote.instruct.DeviceUtils
import com.ixdevex.icam.core.remote.instruct.SharedDeviceFacadeRegistry
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.core.data.structure.Device
import com.brirolin.core.device.facade.ConnectionMode
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.module.camera.hub.CameraHub
import com.tg.app.util.AppUtils
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import java.util.LinkedList

class DeviceFacadeHub private constructor() {
    private val TAG = "DeviceFacadeMgr"

    /**
     * The LinkedList keeps insertion order, so a lookup returns the first facade whose id matches.
     */
    private val deviceFacades: MutableList<DeviceFacade> = LinkedList()
    /**
     * Holds the ids of list preconnections that were parked during a preview. The linked set drops
     * duplicates and keeps insertion order for resume.
     */
    private val suspendedPreconnectionIds = linkedSetOf<String>()
    /**
     * This is non-null only between suspendOtherPreconnections and resumeSuspendedPreconnections.
     * While it is set, connect defers new preconnections instead of opening them.
     */
    private var activePreviewDeviceId: String? = null

    /** 是否启用本地 AP 连接 */
    @get:JvmName("isEnableLocalApConnect")
    var enableLocalApConnect = false

    /**
     * Null facades and facades already in the local list, compared with equals, are skipped, so
     * this path gives each facade to the shared registry once.
     */
    fun add(deviceFacade: DeviceFacade?) {
        if (deviceFacade != null && !deviceFacades.contains(deviceFacade)) {
            deviceFacades.add(deviceFacade)
            SharedDeviceFacadeRegistry.add(deviceFacade)
        }
    }

    /**
     * The local list is searched first, by exact id or by the raw uuid of an AP-connect id. Next
     * the registry is asked for the id itself, then for its raw uuid if it is an AP-connect id. A
     * registry hit is appended locally, so later lookups skip the registry. An empty id returns
     * null.
     */
    private fun getDeviceFacadeFromHub(deviceId: String?): DeviceFacade? {
        if (StringUtils.isEmpty(deviceId)) {
            return null
        }
        for (facade in deviceFacades) {
            if (sameDeviceId(deviceId, facade.deviceId)) {
                return facade
            }
        }
        val shared = SharedDeviceFacadeRegistry.find(deviceId)
                ?: if (DeviceUtils.isApConnectUuid(deviceId!!)) {
                    SharedDeviceFacadeRegistry.find(DeviceUtils.rawUuid(deviceId))
                } else {
                    null
                }
        if (shared != null) {
            if (!deviceFacades.contains(shared)) {
                deviceFacades.add(shared)
            }
            TGLog.i(TAG, "adopt homepage preconnected facade, uuid=$deviceId, facade=$shared")
            return shared
        }
        return null
    }

    /**
     * Only expected is unwrapped. An AP-connect expected id matches an actual equal to its raw
     * uuid, but with the arguments swapped they match only when the strings are equal.
     */
    private fun sameDeviceId(expected: String?, actual: String?): Boolean {
        if (StringUtils.equals(expected, actual)) return true
        if (expected == null) return false
        return DeviceUtils.isApConnectUuid(expected) &&
            StringUtils.equals(DeviceUtils.rawUuid(expected), actual)
    }

    fun getDeviceFacade(deviceItem: DeviceItem?): DeviceFacade? {
        return getDeviceFacade(deviceItem, enableApConnect = false)
    }

    /**
     * A null item or empty uuid returns null. Otherwise the result comes from the String overload,
     * which builds a facade when none is cached.
     */
    fun getDeviceFacade(deviceItem: DeviceItem?, enableApConnect: Boolean): DeviceFacade? {
        if (deviceItem == null || StringUtils.isEmpty(deviceItem.uuid)) {
            TGLog.i(TAG, "createCamera: device item is null")
            return null
        }
        val cache = getDeviceFacade(deviceItem.uuid, enableApConnect)
        if (cache != null) {
            TGLog.i(TAG, "createCamera: got cached camera")
            return cache
        }
        return getDeviceFacade(deviceItem.uuid, enableApConnect)
    }

    fun getDeviceFacade(device: Device?): DeviceFacade? {
        return getDeviceFacade(device, enableApConnect = false)
    }

    fun getDeviceFacade(device: Device?, enableApConnect: Boolean): DeviceFacade? {
        if (device == null || StringUtils.isEmpty(device.uuid)) {
            TGLog.i(TAG, "createCamera: device item is null")
            return null
        }
        return getDeviceFacade(device.uuid, enableApConnect)
    }

    fun getDeviceFacade(deviceId: String?): DeviceFacade? {
        return getDeviceFacade(deviceId, enableApConnect = false)
    }

    /**
     * With enableApConnect, even a cached facade is switched to LAN mode.
     */
    fun getDeviceFacade(deviceId: String?, enableApConnect: Boolean): DeviceFacade? {
        var instance = getDeviceFacadeFromHub(deviceId)
        TGLog.i(
            TAG,
            "createCamera: got cached deviceFacade = $instance"
                    + " isApConnect = $enableApConnect"
        )
        if (instance != null) {
            TGLog.i(TAG, "createCamera: got cached camera")
            if (enableApConnect) {
                instance.mode = ConnectionMode.LAN
            }
            return instance
        }
        // For an AP-connect id X whose raw uuid is R, the new facade gets id R. sameDeviceId still
        // lets a later lookup with X find it.
        val facadeDeviceId = if (enableApConnect && deviceId != null) {
            DeviceUtils.rawUuid(deviceId)
        } else {
            deviceId
        }
        TGLog.i(
            TAG,
            "createCamera: facadeDeviceId = $facadeDeviceId, requestedUuid = $deviceId"
        )
        instance = DeviceFacade(facadeDeviceId!!)
        if (enableApConnect) {
            instance.mode = ConnectionMode.LAN
        }
        // This registers the new facade in both the local list and the shared registry.
        add(instance)
        TGLog.i(TAG, "createCamera: final instance = $instance")
        return instance
    }

    /**
     * List page: gets the facade for [deviceItem]; when [preselected] is true, starts its preconnect.
     */
    fun connect(
        deviceItem: DeviceItem,
        preselected: Boolean,
    ): DeviceFacade? {
        // The facade is always fetched without AP mode here.
        val deviceFacade = getDeviceFacade(deviceItem)
        // Outside the 5gcam app, devices that need a direct dual live connection are never
        // list-preconnected. Their id also leaves the suspended set, so resume will not reconnect
        // them.
        if (!AppUtils.is5gcamApp(null) &&
            DeviceItemHelper.requiresDirectDualLiveConnection(deviceItem)
        ) {
            deviceFacade?.deviceId?.let { suspendedPreconnectionIds.remove(it) }
            TGLog.i(TAG, "[list-preconnect] skip direct dual live, uuid=${deviceItem.uuid}")
            return deviceFacade
        }
        if (preselected) {
            if (deviceFacade != null && deviceItem.canConnect()) {
                // During a preview, any other device is parked in the suspended set instead of
                // connecting, for resumeSuspendedPreconnections to connect later. The previewed
                // device is returned untouched.
                val previewKeepId = activePreviewDeviceId
                if (previewKeepId != null) {
                    if (!sameDeviceId(previewKeepId, deviceFacade.deviceId)) {
                        deviceFacade.deviceId?.let(suspendedPreconnectionIds::add)
                    }
                    TGLog.i(TAG, "[list-preconnect] deferred during preview, uuid=${deviceItem.uuid}")
                    return deviceFacade
                }
                TGLog.i(
                    TAG,
                    "[list-preconnect] selected, uuid=${deviceItem.uuid}, connected=${deviceFacade.connected()}"
                )
                // preConnect = 1 marks a list preconnection, which retainListPreconnections and
                // suspendOtherPreconnections both select on.
                deviceFacade.preConnect = 1
                if (!deviceFacade.connected()) {
                    deviceFacade.connect()
                }
            } else {
                TGLog.i(
                    TAG,
                    "[list-preconnect] cannot connect, uuid=${deviceItem.uuid}, facadeAvailable=${deviceFacade != null}"
                )
            }
        }
        return deviceFacade
    }

    /**
     * This goes through getDeviceFacade, so an unknown non-empty uuid first gets a new facade
     * registered, which is then disconnected and removed.
     */
    fun remove(uuid: String?) {
        if (!StringUtils.isEmpty(uuid)) {
            val deviceFacade = getDeviceFacade(uuid)
            if (deviceFacade != null) {
                remove(deviceFacade)
            }
        }
    }

    /**
     * The facade is disconnected before it leaves the local list and the registry.
     */
    fun remove(deviceFacade: DeviceFacade?) {
        deviceFacade?.let {
            it.disconnect()
            deviceFacades.remove(it)
            SharedDeviceFacadeRegistry.remove(it)
        }
    }

    /**
     * Keeps list preconnections only for [selectedUuids]; the others are released and,
     * unless in active preview, disconnected.
     */
    fun retainListPreconnections(selectedUuids: List<String>) {
        // Suspended ids that match no selected uuid are dropped so that resume skips them. An
        // empty selection drops them all.
        suspendedPreconnectionIds.removeAll { deviceId ->
            selectedUuids.isEmpty() || selectedUuids.none { sameDeviceId(it, deviceId) }
        }
        // This picks preconnected facades that match no selected uuid. With an empty selection,
        // every preconnected facade qualifies.
        val toDisconnect = deviceFacades.mapNotNull { facade ->
            val deviceId = facade.deviceId
            if (facade.preConnect == 1
                && selectedUuids.none { sameDeviceId(it, deviceId) }
            ) {
                facade
            } else {
                null
            }
        }
        for (facade in toDisconnect) {
            TGLog.i("DeviceFacadeMgr", "[list-preconnect] deselect, deviceId=${facade.deviceId}")
            facade.preConnect = 0
            // The previewed device loses its preconnect mark but stays connected.
            if (!sameDeviceId(activePreviewDeviceId, facade.deviceId)) {
                facade.disconnect()
            }
        }
    }

    /**
     * Only facades in the local list are disconnected, but the registry and CameraHub are cleared
     * entirely.
     */
    fun removeAll() {
        for (deviceFacade in deviceFacades) {
            deviceFacade?.disconnect()
        }
        deviceFacades.clear()
        SharedDeviceFacadeRegistry.clear()
        CameraHub.getInstance().removeAll()
    }

    /** Preview: keeps the target connected and suspends the other list preconnections. */
    fun suspendOtherPreconnections(activePreviewDeviceId: String?) {
        // An empty id returns without changing the preview id.
        if (StringUtils.isEmpty(activePreviewDeviceId)) return
        this.activePreviewDeviceId = activePreviewDeviceId
        // The targets are filtered into a separate list before the facades are changed.
        val toSuspend = deviceFacades.filter { facade ->
            !sameDeviceId(activePreviewDeviceId, facade.deviceId)
                && facade.preConnect == 1
        }
        for (facade in toSuspend) {
            TGLog.i(
                "DeviceFacadeMgr",
                "suspend list preconnection, keepUuid=$activePreviewDeviceId, deviceId=${facade.deviceId}"
            )
            facade.deviceId?.let(suspendedPreconnectionIds::add)
            facade.preConnect = 0
            facade.disconnect()
        }
    }

    fun resumeSuspendedPreconnections() {
        // The preview id is cleared even when nothing is suspended.
        activePreviewDeviceId = null
        if (suspendedPreconnectionIds.isEmpty()) return
        // The set is copied and cleared first, and ids that no longer resolve to a facade are
        // skipped.
        val toResume = suspendedPreconnectionIds.toList()
        suspendedPreconnectionIds.clear()
        toResume.forEach { deviceId ->
            val facade = getDeviceFacadeFromHub(deviceId) ?: return@forEach
            TGLog.i("DeviceFacadeMgr", "resume list preconnection, deviceId=$deviceId")
            facade.preConnect = 1
            if (!facade.connected()) {
                facade.connect()
            }
        }
    }

    /**
     * This only looks up a facade and never creates one, unlike getDeviceFacade.
     */
    fun findDeviceFacade(deviceId: String?): DeviceFacade? = getDeviceFacadeFromHub(deviceId)

    companion object {
        @JvmStatic
        fun isConnected(deviceFacade: DeviceFacade?): Boolean = deviceFacade?.connected() == true

        @JvmStatic
        fun getInstance(): DeviceFacadeHub = SingletonHolder.sInstance
    }

    /**
     * sInstance is created when SingletonHolder is first accessed, which the JVM does lazily and
     * once, so getInstance returns one shared hub.
     */
    object SingletonHolder {
        val sInstance = DeviceFacadeHub()
    }
}
