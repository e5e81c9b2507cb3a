/*
 * Keeps one account's device list in sync at startup. refresh fetches the full list, or applies an
 * empty list when the cached count is zero. applyDevices then prepares and stores each device,
 * starts per-device password, doorbell-message and operator requests, syncs preconnections and
 * permissions, may check missed calls, and ends in resume. Each async reply passes through
 * isCurrent, which compares a generation counter (bumped by refresh, reset and close) and the
 * scope captured at the last refresh or reset. All requests share one CompositeDisposable. Replies
 * are observed on the main thread, where the LiveData values are set.
 */
package com.tg.app.device_list

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.welveto.custom.R
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.PreferenceUtil
import com.tg.data.http.entity.BaseBean
import com.brirolin.feature.device.query.DevicePermissionManager
import com.brirolin.feature.device.query.DeviceQuery
import com.brirolin.feature.video.call.configure.DeviceCallSwitch
import com.brirolin.module.camera.hub.CameraHub
import com.brirolin.module.socket.SocketIoManager
import com.tg.app.activity.device.doorlock.DoorLockLaunchHelper
import com.tg.app.activity.device.settings.NotificationSettingsActivity
import com.tg.app.helper.AppHelper
import com.tg.app.helper.DeviceHelper
import com.tg.app.helper.SimServiceActivationNotice
import com.tg.app.sdk.DeviceFacadeHub
import com.tg.app.util.AppUtils
import com.tg.app.util.PreconnectionDebugSettings
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.helper.DeviceTypeHelper
import com.tg.data.helper.DeviceTypeStorage
import com.tg.data.http.entity.MessageDataBean
import com.tg.network.socket.http.TGHttp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * accountScope is called again at each check to detect an account change. loadedDevices is placed
 * ahead of the fetched list when choosing preconnections. onDeviceUpdated runs after a password or
 * operator reply changes a device in place.
 */
class DeviceListStartupSync(
    context: Context,
    private val accountScope: () -> String,
    private val loadedDevices: () -> List<DeviceItem>,
    private val onDeviceUpdated: (DeviceItem) -> Unit,
) {

    /**
     * Stays null until the first applyDevices or reset. resume returns early while it is null.
     */
    val fullDevices = MutableLiveData<List<DeviceItem>>()
    /**
     * Incremented after each stored doorbell-message reply, so observers know to reread messages.
     */
    val messageRevision = MutableLiveData(0L)
    /**
     * Incremented after each successful permission sync, and set back to 0 by reset.
     */
    val permissionRevision = MutableLiveData(0L)
    val missedCalls = MutableLiveData(false)
    /**
     * Keyed by device id as a string. applyDevices drops entries whose id is not in the new list.
     */
    val messages = HashMap<String, MessageDataBean>()

    private val context = context.applicationContext
    private val requests = CompositeDisposable()

    /**
     * Captured by each refresh as current; any later refresh, reset or close makes older replies
     * fail isCurrent.
     */
    private var generation: Long = 0
    /**
     * Compared with accountScope() by isCurrent and resume to spot a switch of account.
     */
    private var scope = accountScope()
    /**
     * Holds lowercase uuids chosen for preconnection; filled only on the 5gcam path of
     * syncPreconnections.
     */
    private var preconnectionUuids: Set<String> = emptySet()

    /**
     * Starts a new generation, cancels pending requests and re-reads the scope before the fetch,
     * so replies from an earlier refresh are dropped twice over.
     */
    fun refresh(cachedCount: Int) {
        generation++
        requests.clear()
        scope = accountScope()
        // The count is persisted even when it is zero.
        PreferenceUtil.setInt(context, "tg_device_list_count", cachedCount)

        val current = generation
        // With a zero count no request is made; the empty list runs through applyDevices at once,
        // including resume.
        if (cachedCount == 0) {
            applyDevices(emptyList(), current)
            return
        }

        // take(1) uses only the first emission, and the disposable is tracked so a later refresh,
        // reset or close cancels it.
        val disposable =
            DeviceQuery.queryMultipleFull(1, 10000, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .take(1)
                .subscribe({ response ->
                    if (!isCurrent(current)) return@subscribe
                    val listDevice = response.content
                    // A failed or empty reply is only logged, so fullDevices keeps its previous
                    // value.
                    if (response.isSuccess && listDevice != null) {
                        applyDevices(listDevice.devices ?: emptyList(), current)
                    } else {
                        TGLog.e(TAG, "Full device sync failed: ${response.errorMsg}")
                    }
                }, { error -> TGLog.e(TAG, "Full device sync failed", error) })
        requests.add(disposable)
    }

    /**
     * Drops every piece of state tied to the previous account: pending requests, messages,
     * permissions, stored device lists and the global device objects. Because scope is re-read
     * here, a resume right after sees a matching scope and an empty list.
     */
    fun reset() {
        generation++
        requests.clear()
        scope = accountScope()
        preconnectionUuids = emptySet()
        if (AppUtils.is5gcamApp(context)) {
            // Called with an empty list, matching the now-empty preconnectionUuids.
            DeviceFacadeHub.getInstance().retainListPreconnections(emptyList())
        }
        messages.clear()
        permissionRevision.value = 0L
        DevicePermissionManager.clearMemoryCache("home account changed")
        DeviceTypeStorage.clearAllDevice(context)
        DoorLockLaunchHelper.saveAllLockBellDevice(context, emptyList())
        DoorLockLaunchHelper.saveAllTumbleDevice(context, emptyList())
        TGApplicationBase.getInstance().putOrReplaceGlobalObjectT(
            "ext_event_devices",
            emptyList<DeviceItem>()
        )
        TGApplicationBase.getInstance().putGlobalObject("pre_has_voip_device", false)
        // Set to an empty list rather than null, so observers receive an update.
        fullDevices.value = emptyList()
        missedCalls.value = false
    }

    /**
     * Does nothing if the account changed since the last refresh or reset, or if no list has been
     * applied yet.
     */
    fun resume() {
        if (scope != accountScope()) return
        val devices = fullDevices.value ?: return
        DeviceFacadeHub.getInstance().resumeSuspendedPreconnections()
        // The socket runs in the foreground only if at least one device supports calls; a list of
        // only non-call devices gives false.
        val hasCallsSupport = devices.any { device -> DeviceItemHelper.isSupportCalls(device) }
        SocketIoManager.setForeground(context, hasCallsSupport)
        val userId = PreferenceUtil.getInt(context, "pre_user_id")
        SocketIoManager.launchService(
            context,
            userId,
            R.mipmap.ic_launcher_round,
            context.getString(R.string.app_is_under_stand_by),
            context.getString(R.string.app_is_under_stand_by_sub_title)
        )
    }

    /**
     * With useFavoriteList the fetched list is left out, so only loadedDevices() is considered.
     */
    fun syncPreconnections(useFavoriteList: Boolean = false) {
        syncPreconnections(
            if (useFavoriteList) {
                emptyList()
            } else {
                fullDevices.value ?: emptyList()
            }
        )
    }

    fun observeServiceSnapshots(devices: List<DeviceItem>) {
        SimServiceActivationNotice.observeServiceSnapshots(devices)
    }

    /**
     * Runs the whole per-device pipeline for one generation. A stale generation or account returns
     * before anything is stored.
     */
    private fun applyDevices(devices: List<DeviceItem>, current: Long) {
        if (!isCurrent(current)) return
        observeServiceSnapshots(devices)
        // Example: messages keys "1","2" and device ids 2,3 leave only "2".
        messages.keys.retainAll(devices.map { it.id.toString() }.toSet())
        val cameraHub = CameraHub.getInstance()
        // Local AP connect is switched off before any connect below.
        cameraHub.setEnableLocalApConnect(false)
        // Only the first sentinel device is saved with the true flag; later sentinels use the
        // normal save.
        var sentinelSaved = false
        devices.forEach { device ->
            prepareDevice(context, device)
            if (DeviceHelper.isSentinelDevice(device) && !sentinelSaved) {
                DeviceTypeStorage.saveDevice(context, device, true)
                sentinelSaved = true
            } else {
                DeviceTypeStorage.saveDevice(context, device)
            }
            DeviceTypeStorage.saveDeviceRotation(
                context,
                device,
                DeviceHelper.getRotation(device)
            )
            DeviceTypeStorage.saveDeviceImageAttrs(context, device)
            if (
                DeviceHelper.isLockBell(device) ||
                DeviceHelper.isLamp(device) ||
                DeviceHelper.isDoorBell(device)
            ) {
                DeviceCallSwitch.create(device.uuid).updateCallMessageSwitchStatus(context)
            }
            if (DeviceHelper.isLockBell(device) || DeviceHelper.isCar(device)) {
                // Lock bells and cars connect only after their password reply arrives, in
                // requestPassword.
                requestPassword(device, current)
            }
            if (
                DeviceHelper.isPassiveLockBell(device) ||
                DeviceTypeHelper.isPassiveDoorBellDevice(device.device_type)
            ) {
                // Passive lock bells and passive doorbells get their recent messages preloaded
                // into messages.
                requestMessages(device, current)
            }
            if (DeviceHelper.is4GDevice(device) && DeviceHelper.isLifetimeTraffic(device)) {
                // Only 4G devices with lifetime traffic ask for an operator name.
                requestOperator(device, current)
            }
        }
        // Runs before fullDevices is updated; it uses the devices passed here, not fullDevices.
        syncPreconnections(devices)
        DoorLockLaunchHelper.saveAllLockBellDevice(context, devices)
        DoorLockLaunchHelper.saveAllTumbleDevice(context, devices)
        DeviceTypeStorage.saveAllDevice(context, devices)
        TGApplicationBase.getInstance().putOrReplaceGlobalObjectT(
            "ext_event_devices",
            devices
        )
        TGApplicationBase.getInstance().putGlobalObject(
            "pre_has_voip_device",
            devices.any { device -> device.support_wxvoip && !device.isShare }
        )
        // Set after all storage writes, so observers see a list whose storage is already filled.
        fullDevices.value = devices
        syncPermissions(devices, current)

        // Missed calls are checked only if some device supports calls or tumble.
        if (devices.any { device ->
                DeviceItemHelper.isSupportCalls(device) || DeviceHelper.isSupportTumble(device)
            }
        ) {
            checkMissedCalls(current)
        }
        // Last step, so the socket service sees the new fullDevices.
        resume()
    }

    private fun checkMissedCalls(current: Long) {
        // Runs at most once per day. The date is written only after a reply with ok == 1, so a
        // failed call is retried on the next apply.
        if (PreferenceUtil.getString(context, "SETTINGS_notification_missed_updated_at") == DateUtil.getTodayDate()) {
            return
        }
        val request =
            com.alibaba.fastjson.JSONObject().apply {
                put("page", "1")
                put("limit", "30")
                // Midnight today turned from milliseconds to seconds, so the range runs from
                // today's start to now.
                val startSeconds = DateUtil.get2MillisYMDHHMMSS("${DateUtil.getTodayDate()} 00:00:00") / 1000L
                put("start_timestamp", startSeconds.toString())
                put("end_timestamp", (System.currentTimeMillis() / 1000L).toString())
                put("message_type", arrayListOf("missed"))
            }

        val disposable =
            TGHttp
                .getInstance()
                .getMessageList(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (!isCurrent(current) || response.ok != 1) return@subscribe
                    PreferenceUtil.setString(
                        context,
                        "SETTINGS_notification_missed_updated_at",
                        DateUtil.getTodayDate()
                    )
                    // True only when data and items are present and items is non-empty.
                    missedCalls.value =
                        response.getData()
                            ?.items
                            ?.isNotEmpty() == true
                }, { error -> TGLog.e(TAG, "Missed call sync failed", error) })
        requests.add(disposable)
    }

    private fun connectListDevice(device: DeviceItem, reconnecting: Boolean) {
        // On 5gcam the flag follows the selected preconnection set; otherwise it follows the
        // device's own isPreconnect.
        val shouldSuspend = if (AppUtils.is5gcamApp(context)) {
            device.uuid.orEmpty().lowercase(Locale.ROOT) in preconnectionUuids
        } else {
            device.isPreconnect
        }
        // The second argument is true only when both hold: a call with reconnecting false passes
        // false whatever shouldSuspend is.
        DeviceFacadeHub.getInstance().connect(
            device,
            reconnecting && shouldSuspend
        )
    }

    // Results of an older refresh or of another account are ignored.
    private fun isCurrent(current: Long): Boolean = current == generation &&
        scope == accountScope()

    /**
     * Preloads up to 30 recent messages for one passive doorbell or lock bell device.
     */
    private fun requestMessages(device: DeviceItem, current: Long) {
        // Looks back server.save_days through getLastSomeDate, or falls back to yesterday when the
        // device has no server.
        val saveDate = device.server?.let { server ->
            DateUtil.getLastSomeDate(server.save_days)
        } ?: DateUtil.getYesterdayDate()
        val request =
            com.alibaba.fastjson.JSONObject().apply {
                put("device_id", device.id.toString())
                put("page", "1")
                put("limit", "30")
                put(
                    "start_timestamp",
                    (DateUtil.get2MillisYMDHHMMSS("$saveDate 00:00:00") / 1000L).toString()
                )
                put("end_timestamp", (System.currentTimeMillis() / 1000L).toString())
                // Lock bells ask for these three types only; every other device adds four more,
                // for seven in all.
                val messageTypes = arrayListOf("doorbell", "lock_alarm", "lock_abnormal")
                if (!DeviceHelper.isLockBell(device)) {
                    messageTypes.addAll(listOf("passby", "stay", "answered", "missed"))
                }
                put("message_type", messageTypes)
            }

        val disposable =
            TGHttp
                .getInstance()
                .getMessageList(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: BaseBean<MessageDataBean> ->
                    if (!isCurrent(current) || response.ok != 1) return@subscribe
                    val data = response.getData()
                    if (data != null) {
                        // The first reply is stored as-is, with current set to 1. Later replies
                        // update the cached object in place and keep at most two items; an empty
                        // result forces total_pages to 1.
                        val cached = messages[device.id.toString()]
                        if (cached == null) {
                            data.current = 1
                            messages[device.id.toString()] = data
                        } else {
                            cached.total_items = data.total_items
                            cached.offset = data.offset
                            cached.current = 1
                            cached.items = (data.items ?: mutableListOf()).take(2).toMutableList()
                            if (cached.items.isEmpty()) cached.total_pages = 1
                        }
                        // A null current value counts as 0 before adding 1.
                        messageRevision.value = (messageRevision.value ?: 0L) + 1
                    }
                }, { error -> TGLog.e(TAG, "Doorbell messages sync failed", error) })
        requests.add(disposable)
    }

    /**
     * sp_name is applied only when the reply's iccid matches the device's iccid, ignoring case;
     * otherwise the reply is dropped without a log.
     */
    private fun requestOperator(device: DeviceItem, current: Long) {
        val disposable =
            TGHttp
                .getInstance()
                .getDeviceOperator(hashMapOf("device_id" to device.id.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val info = response.getData()
                    if (
                        isCurrent(current) &&
                        response.ok == 1 &&
                        info != null &&
                        device.iccid.equals(info.iccid, ignoreCase = true)
                    ) {
                        device.spName = info.sp_name
                        onDeviceUpdated(device)
                    }
                }, { error -> TGLog.e(TAG, "Operator sync failed", error) })
        requests.add(disposable)
    }

    /**
     * Copies password, relay, GPS model and tgwebrtc2 onto the device, stores the GPS model, then
     * connects. Battery devices connect with reconnecting false, so they pass false to connect.
     */
    private fun requestPassword(device: DeviceItem, current: Long) {
        val disposable =
            TGHttp
                .getInstance()
                .getDevicePassword(hashMapOf("device_id" to device.id.toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val updated = response.getData()
                    if (!isCurrent(current) || response.ok != 1 || updated == null) return@subscribe

                    device.password = updated.password
                    device.tg_relay = updated.tg_relay
                    device.gps_model = updated.gps_model
                    device.tgwebrtc2 = updated.tgwebrtc2
                    DeviceTypeStorage.saveDeviceGpsModel(context, device, updated.gps_model)
                    // Connects only after the password fields are copied, since syncPreconnections
                    // skips lock bells and cars.
                    connectListDevice(device, !DeviceHelper.isBatteryDevice(device))
                    onDeviceUpdated(device)
                }, { error -> TGLog.e(TAG, "Password sync failed", error) })
        requests.add(disposable)
    }

    /**
     * Pushes each device's alarm push permission into notification settings. Devices with no entry
     * in the reply, or with a legacy permission, are skipped.
     */
    private fun syncPermissions(devices: List<DeviceItem>, current: Long) {
        val disposable =
            DevicePermissionManager
                .refresh(context, devices)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (!isCurrent(current) || !response.isSuccess) return@subscribe
                    devices.forEach { device ->
                        val permission = response.content?.get(device.uuid) ?: return@forEach
                        if (permission.isLegacy) return@forEach
                        NotificationSettingsActivity.syncAlarmPushPermission(
                            context,
                            device,
                            permission.permissions.alarmPush
                        )
                    }
                    // Bumped on every successful reply, even when no device was synced.
                    permissionRevision.value = (permissionRevision.value ?: 0L) + 1
                }, { error -> TGLog.e(TAG, "Device permissions sync failed", error) })
        requests.add(disposable)
    }

    /**
     * Unlike clear, dispose also disposes any request added later at once, so the object is not
     * meant to be used after this. The generation bump makes any reply already queued a no-op.
     */
    fun close() {
        generation++
        requests.dispose()
    }

    /**
     * Merges loadedDevices() ahead of devices and removes duplicates by lowercase uuid, keeping
     * the first occurrence. A null uuid becomes an empty string, so all devices with a null uuid
     * collapse into one.
     */
    private fun syncPreconnections(devices: List<DeviceItem>) {
        val orderedDevices = loadedDevices() + devices
        val uuids = HashSet<String>()
        val uniqueDevices = orderedDevices.filter { device ->
            device.uuid.orEmpty().lowercase(Locale.ROOT).let { uuid -> uuids.add(uuid) }
        }
        if (AppUtils.is5gcamApp(context)) {
            // Example: a count of 2 with A offline and B, C, D online selects B and C, keeping
            // list order.
            val preconnectionCount = PreconnectionDebugSettings.getCount(context)
            val selectedDevices = selectPreconnectionDevices(uniqueDevices, preconnectionCount)
            // mapNotNull leaves out a selected device whose uuid is null.
            preconnectionUuids = selectedDevices.mapNotNull { device ->
                device.uuid?.lowercase(Locale.ROOT)
            }.toSet()
            TGLog.i(
                TAG,
                "[list-preconnect] policy=5gcam_first_n_online, " +
                    "limit=$preconnectionCount, selected=$preconnectionUuids"
            )
            DeviceFacadeHub.getInstance().retainListPreconnections(preconnectionUuids.toList())
        }
        // Lock bells, cars and lamps are not connected here. Lock bells and cars connect in
        // requestPassword instead.
        uniqueDevices.filter { device ->
            !DeviceHelper.isLockBell(device) && !DeviceHelper.isCar(device) &&
                !DeviceHelper.isLamp(device)
        }
            .forEach { device -> connectListDevice(device, reconnecting = true) }
    }

    companion object {
        /**
         * Log tag used for every error and info line here.
         */
        private const val TAG = "DeviceListStartup"

        @JvmStatic
        fun prepareDevice(context: Context, device: DeviceItem) {
            // A device with no iccid and actived other than 2 gets type "sim".
            if (device.iccid.isNullOrEmpty() && device.actived != 2) {
                device.device_type = "sim"
            }
            if (DeviceHelper.isCar(device)) {
                device.gps_model = DeviceTypeStorage.readDeviceGpsModel(context, device.uuid)
            }
            // The stored value is split on "_" and is used only when it has exactly three parts.
            // Example: "80_1_0" gives qoe 80, charging 1, low_battery 0. A part that is not a
            // number leaves its field unchanged.
            val settings =
                PreferenceUtil.getString(context, "device_battery_uuid_${device.uuid}")
                    ?.split("_") ?: emptyList()
            if (settings.size == 3) {
                settings[0].toIntOrNull()?.let { device.qoe = it }
                settings[1].toIntOrNull()?.let { device.charging = it }
                settings[2].toIntOrNull()?.let { device.low_battery = it }
            }
            if (
                AppHelper.isSpecialFirmwareId(device.firmware_id) ||
                DeviceHelper.isBirdFeeder(device)
            ) {
                val userId = PreferenceUtil.getInt(context, "pre_user_id")
                listOf(
                    "pre_settings_battery_uuid_",
                    "pre_settings_signal_uuid_",
                    "pre_settings_bitrate_uuid_"
                ).forEach { key ->
                    val settingKey = "$key${device.uuid}$userId"
                    // Only missing keys are written, so an existing choice is never overwritten.
                    if (!PreferenceUtil.contains(context, settingKey)) {
                        // True for every key except the battery key on an AOV device, which gets
                        // false.
                        val defaultValue = key != "pre_settings_battery_uuid_" ||
                            !DeviceItemHelper.isAovDevice(device)
                        PreferenceUtil.setBoolean(
                            context,
                            settingKey,
                            defaultValue
                        )
                    }
                }
            }
            device.setResolutionFullTag()
        }

        /**
         * Keeps only online devices in their input order and takes up to preconnectionCount. A
         * count of 0 gives an empty list, and a negative count makes take throw.
         */
        internal fun selectPreconnectionDevices(
            devices: List<DeviceItem>,
            preconnectionCount: Int,
        ): List<DeviceItem> = devices.filter { device -> device.isOnline }.take(preconnectionCount)
    }
}
