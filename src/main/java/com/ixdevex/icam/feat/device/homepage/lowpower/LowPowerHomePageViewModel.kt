/*
 * Drives the home page of a low-power device. It reads a DeviceItem from saved state, seeds the UI
 * state from it and from local caches, then starts loads for signal level, work mode, SIM carrier
 * and the event list. View intents toggle the info dialog, re-read stored settings and signal on
 * resume, and switch between two work modes, after which the matching
 * startProtect/lastProtectStrategy pair is written to the thing model. The event list is built by
 * a chain: getMessageTag picks a 3- or 30-day window, fetchEvents loads messages, and
 * getPopupsInfo then inserts at most one popup entry into that list. Signal level lives in
 * DeviceSignalCache, the stored DeviceSettingsInfo and the UI state, and updateSignalLevel writes
 * all three.
 */
package com.ixdevex.icam.feat.device.homepage.lowpower

import android.annotation.SuppressLint
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.welveto.custom.R
import com.google.gson.Gson
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.sim.model.DeviceSimInfo
import com.ixdevex.icam.data.deviceconfig.work.DeviceWorkRepository
import com.ixdevex.icam.data.deviceconfig.work.model.WorkMode
import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig
import com.ixdevex.icam.data.devicemanage.info.DeviceInfoRepository
import com.ixdevex.icam.data.devicemanage.info.DeviceSignalCache
import com.brirolin.base.toolkit.AppUtil
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.core.backend.service.api.CoreApiUrl
import com.brirolin.core.backend.service.http.ClientObserver
import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.feature.device.query.DeviceAdditionalQuery
import com.brirolin.feature.device.query.DevicePermissionManager
import com.brirolin.module.camera.hub.CameraHub
import com.brirolin.module.message.query.DeviceMessageQuery
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.bean.DeviceSettingsInfo
import com.tg.data.bean.DeviceSettingsInfo_
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.helper.ObjectBoxHelper
import com.tg.data.http.entity.AlertMessageFilterBean
import com.tg.data.http.entity.MessageDataBean
import com.tg.data.http.entity.PopWindowBean
import com.tg.data.http.entity.SimCard
import com.tg.helper.ThinkModelHelper
import com.tg.network.socket.http.TGHttp
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Injected by Hilt. SharedPreferences holds the SIM cache and the last ICCID per device, and the
 * two repositories are called from coroutines in viewModelScope. The initial state is a default
 * LowPowerHomepageUiState, which init then overwrites when a device item is present.
 */
@HiltViewModel
class LowPowerHomePageViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val batteryWorkRepository: DeviceWorkRepository,
    private val deviceInfoRepository: DeviceInfoRepository,
    private val sharedPreferences: SharedPreferences,
) : MviViewModel<LowPowerHomepageViewIntent, LowPowerHomepageUiState, LowPowerHomepageEffect>(
    { LowPowerHomepageUiState() }
) {
    // Assigned only after a successful fetch, either in getWorkModeConfig or in setWorkModeConfig.
    // setWorkModeConfig reads it only after its own fetch succeeded, because the failed branch
    // returns before the read.
    private lateinit var mWorkModeConfig: WorkModeConfig
    private var popWindowBean: PopWindowBean? = null
    // Read once from the "arg_device_item" key. When it is null, init does nothing and many
    // methods below return early.
    private val deviceItem: DeviceItem? = savedStateHandle.get("arg_device_item")
    // Loaded by getDeviceSettings from ObjectBox by uuid, or built in memory. Battery and signal
    // level are written into it and saved through updateDeviceSetting.
    private var deviceSettingsInfo: DeviceSettingsInfo? = null
    private val gson = Gson()

    init {
        deviceItem?.let {
            // Runs before the state is seeded, so cachedSignalLevel can fall back to the stored
            // signalLevel when DeviceSignalCache has no entry.
            getDeviceSettings()
            // Without a cached level, signal starts at 50 for doorbells and 0 otherwise. A
            // negative qoe is clamped, for example -1 becomes 0, and null services become an empty
            // list.
            setState(
                state.copy(
                    deviceName = it.name,
                    deviceType = TGBusiness.getAppModule().getDeviceType(it),
                    cardNumber = getCardNumber(it),
                    online = it.isOnline,
                    signal = cachedSignalLevel()
                        ?: if (DeviceItemHelper.isDoorBell(it)) 50 else 0,
                    qoe = if (it.qoe < 0) 0 else it.qoe,
                    deviceServices = it.services.orEmpty()
                )
            )
            // Runs after seeding so that a fetched level replaces the cached one. Doorbells skip
            // the query and keep the seeded value.
            refreshSignalLevel()
            // The work mode is loaded only for a device that is not a doorbell, has qoe exactly 0,
            // is not shared, and passes isSupportNewApp(it, true).
            if (!DeviceItemHelper.isDoorBell(it) && it.qoe == 0 && !it.isShare) {
                if (DeviceItemHelper.isSupportNewApp(it, true)) {
                    getWorkModeConfig()
                }
            }
            // state here is the copy just seeded above, so the carrier lookup runs only when
            // getCardNumber produced a non-null number.
            state.cardNumber?.let {
                viewModelScope.launch {
                    fetchSimCard(state.cardNumber!!)
                }
            }
            // Starts the event chain: message filter, then events, then popup.
            getMessageTag()
        }
    }

    @Suppress("NewApi")
    override fun onViewIntent(viewIntent: LowPowerHomepageViewIntent) {
        // Intents not listed below are ignored.
        when (viewIntent) {
            is LowPowerHomepageViewIntent.DeviceDialogClick -> {
                // Each click flips the dialog flag, so a second click closes a dialog the first
                // one opened.
                setState(state.copy(deviceInfoDialogShowing = !state.deviceInfoDialogShowing))
            }

            is LowPowerHomepageViewIntent.DeviceDialogDismiss -> {
                setState(state.copy(deviceInfoDialogShowing = false))
            }

            is LowPowerHomepageViewIntent.ChangeBufang -> {
                // false marks a switch as in progress. Every path of setWorkModeConfig sets it
                // back to true, either directly or through setBufangConfig with isFromDefault
                // false.
                setState(state.copy(changeBufangEnd = false))
                // startProtect 1 requests SUPER_POWER_SAVING. Any other value, such as 0, requests
                // PERFORMANCE_FIRST.
                if (state.startProtect == 1) {
                    setWorkModeConfig(WorkMode.SUPER_POWER_SAVING)
                } else {
                    setWorkModeConfig(WorkMode.PERFORMANCE_FIRST)
                }
            }

            is LowPowerHomepageViewIntent.PageResume -> {
                // Re-reads the stored settings so that the signal fallback sees values saved
                // elsewhere. A null cache result leaves the current signal unchanged.
                getDeviceSettings()
                val cached = cachedSignalLevel()
                if (cached != null) setState(state.copy(signal = cached))

                // startProtect and lastProtectStrategy are read back only for doorbells.
                if (DeviceItemHelper.isDoorBell(deviceItem)) {
                    getBufangConfig()
                }
            }

            is LowPowerHomepageViewIntent.CameraViewActivityResume -> {
                // qoe is re-read from the device item and clamped at 0, and a null item gives 0.
                // The state's battery level is then copied into the stored settings and saved.
                setState(state.copy(qoe = deviceItem?.qoe?.coerceAtLeast(0) ?: 0))
                deviceSettingsInfo?.let {
                    it.batteryLevel = state.batteryLevel
                    updateDeviceSetting(it)
                }
                // Stores the level passed with the intent first; the network refresh that follows
                // may replace it.
                updateSignalLevel(viewIntent.signalLevel)
                refreshSignalLevel()
            }

            else -> {}
        }
    }

    // Picks the ICCID shown on the page. When the device reports an iccid that differs from the
    // last stored one, it is stored and returned. When it matches, a non-empty cached SIM iccId
    // wins. With no device iccid, the cached iccId is returned as is. Example: device "A" and
    // stored "B" gives "A" and stores "A"; device "A", stored "A" and cached "C" gives "C".
    private fun getCardNumber(deviceItem: DeviceItem): String? {
        //之前缓存的内置或外置sim卡信息
        val simInfo = getSimInfoFromCache(deviceItem.uuid)
        //之前存储的iccId
        val key = KEY_LAST_ICCID + "_" + deviceItem.uuid
        val lastICCId = sharedPreferences.getString(key, null)
        // An empty iccid is treated the same as a missing one.
        val cardNumber = if (deviceItem.iccid.isNullOrEmpty()) null else deviceItem.iccid
        if (cardNumber != null) {
            if (cardNumber != lastICCId) {
                sharedPreferences.edit {
                    putString(key, cardNumber)
                }
                return cardNumber
            }
            return simInfo.iccId.takeIf { it.isNotEmpty() } ?: cardNumber
        }
        return simInfo.iccId
    }

    // sim_type selects the internal key when it is 2, which is also the default, and the external
    // key otherwise. The key is suffixed with "_" and the uuid. Missing, empty or unparsable JSON
    // yields a default DeviceSimInfo instead of throwing.
    private fun getSimInfoFromCache(uuid: String): DeviceSimInfo {
        val simType = sharedPreferences.getInt(KEY_SIM_TYPE, 2)
        val key = if (simType == 2) KEY_INTERNAL_SIM_INFO else KEY_EXTERNAL_SIM_INFO
        val simCardJson = sharedPreferences.getString("${key}_$uuid", "")
        return try {
            if (!simCardJson.isNullOrEmpty()) {
                gson.fromJson(simCardJson, DeviceSimInfo::class.java)
            } else DeviceSimInfo()
        } catch (e: Exception) {
            DeviceSimInfo()
        }
    }

    // DeviceSignalCache is checked first, and any value it returns is used. Otherwise the stored
    // signalLevel counts only within 1..100. Example: no cache and stored 0 gives null, so init
    // falls back to 50 or 0.
    private fun cachedSignalLevel(): Int? {
        val item = deviceItem
        val uuid = item?.uuid ?: return null
        val cached = DeviceSignalCache.read(TGApplicationBase.getApplication(), uuid)
        if (cached != null) return cached
        val setting = deviceSettingsInfo
        val fromSettings = setting?.signalLevel
        return if (fromSettings != null && fromSettings in 1..100) fromSettings else null
    }

    // A successful query goes through updateSignalLevel, which applies the 0..100 check and
    // updates the cache. A failed query is only logged.
    private fun refreshSignalLevel() {
        val item = deviceItem ?: return
        if (DeviceItemHelper.isDoorBell(item)) {
            TGLog.i(TAG, "[signal] skip doorbell query, uuid=${item.uuid}, level=${state.signal}")
            return
        }
        viewModelScope.launch {
            when (val result = deviceInfoRepository.getDeviceSignalLevel(item.uuid)) {
                is Result.Success -> updateSignalLevel(result.data.signalLevel)
                is Result.Failed -> TGLog.i(TAG, "[signal] query failed, uuid=${item.uuid}")
            }
        }
    }

    // Loads the first 20 messages from a window of dayCount days ending now, in seconds. For
    // example, dayCount 3 sets start to now minus 259200. The map is turned into a JSON string and
    // parsed back to get the JSONObject that queryMessages takes.
    private fun fetchEvents(dayCount: Int) {
        // When alarm push is not allowed, the list is cleared, but the popup is still requested.
        if (isAlarmMessageBlocked("fetchEvents")) {
            setState(state.copy(events = emptyList()))
            getPopupsInfo()
            return
        }
        val maps = mutableMapOf<String, Any>()
        val currentTimestamp = System.currentTimeMillis() / 1000
        val startTimestamp = currentTimestamp - 24 * 60 * 60 * dayCount
        maps["device_id"] = deviceItem?.id?.toString() ?: ""
        maps["start_timestamp"] = startTimestamp.toString()
        maps["end_timestamp"] = currentTimestamp.toString()
        maps["page"] = 1
        maps["limit"] = 20
        val json = JSON.toJSONString(maps)
        val jsonObject = JSON.parseObject(json)
        DeviceMessageQuery.queryMessages(jsonObject, deviceItem)
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<RxResponse<MessageDataBean>> {
                // Errors still request the popup, so a popup entry can appear even without events.
                override fun onError(throwable: Throwable) {
                    sendUiEffect(LowPowerHomepageEffect.Toast(getResStr(R.string.txt_data_failed)))
                    getPopupsInfo()
                }

                override fun onSubscribe(d: io.reactivex.disposables.Disposable) {}

                override fun onNext(t: RxResponse<MessageDataBean>) {
                    // A success with null content clears the list. A non-success response keeps
                    // the old list and shows a toast.
                    if (t.isSuccess) {
                        setState(state.copy(events = t.content?.items ?: emptyList()))
                    } else {
                        sendUiEffect(LowPowerHomepageEffect.Toast(getResStr(R.string.txt_data_failed)))
                    }
                    // getPopupsInfo runs after the events are set, because it inserts into
                    // state.events.
                    getPopupsInfo()
                }

                override fun onComplete() {}
            })
    }

    // Requests a popup for the device realtime message scene. On success, it adds one item with
    // dataType 4 into the current events. Both error callbacks are empty, so failures leave the
    // list unchanged.
    private fun getPopupsInfo() {
        val params = HashMap<String, Any>()
        params["from"] = "device_realtime_msg"
        params["timestamp"] = System.currentTimeMillis() / 1000
        params["click_page"] = "device_realtime_msg"
        params["scene"] = "device_realtime_msg"
        val deviceId = deviceItem?.id?.toString() ?: ""
        params["device_id"] = deviceId
        TGHttp.getInstance().getPopups(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ClientObserver<PopWindowBean>() {
                @SuppressLint("DefaultLocale")
                override fun onSuccess(popWindowBean: PopWindowBean?) {
                    val context = TGApplicationBase.getApplication().baseContext
                    // Nothing is inserted when there is no bean, show is false, the content_url is
                    // empty, or item_number is 0 or less.
                    if (popWindowBean == null || !popWindowBean.show || StringUtils.isEmpty(
                            popWindowBean.content_url
                        ) || popWindowBean.item_number <= 0
                    ) {
                        return
                    }
                    val userId = PreferenceUtil.getInt(context, "pre_user_id")

                    var helperUrl = popWindowBean.content_url
                    // A content_url that is not a full URL is made absolute under TG_STATIC, with
                    // platform, version and user_id appended. A leading slash is dropped when
                    // TG_STATIC already ends with one. Example: TG_STATIC ending in "/" and
                    // content "/help" gives TG_STATIC +
                    // "help?platform=android&version=<name>&user_id=<id>".
                    if (!StringUtils.isUrl(helperUrl)) {
                        if (CoreApiUrl.TG_STATIC.endsWith("/") && popWindowBean.content_url.startsWith("/")) {
                            helperUrl = popWindowBean.content_url.substring(1)
                        }
                        // The check uses the original content_url. If it already has a query, the
                        // parameters are joined with "&"; otherwise "?" starts the query.
                        helperUrl = if (popWindowBean.content_url.contains("?")) {
                            String.format(
                                Locale.US, "%s%s&platform=android&version=%s&user_id=%d",
                                CoreApiUrl.TG_STATIC,
                                helperUrl,
                                AppUtil.getVersionName(context),
                                userId
                            )
                        } else {
                            String.format(
                                Locale.US, "%s%s?platform=android&version=%s&user_id=%d",
                                CoreApiUrl.TG_STATIC,
                                helperUrl,
                                AppUtil.getVersionName(context),
                                userId
                            )
                        }
                        // The absolute URL is written back onto the bean. A full URL is kept
                        // unchanged.
                        popWindowBean.content_url = helperUrl
                    }
                    TGLog.i(TAG, "getPopupsInfo: helperUrl = $helperUrl")
                    // item_number is one-based: with 5 events and item_number 3, the entry goes in
                    // at index 2. An index past the end appends it, and an empty list just
                    // receives it. The list is copied first, so the state is replaced and never
                    // edited in place.
                    val messages = state.events.toMutableList()
                    val type4Message = MessageDataBean.ItemsBean().apply {
                        dataType = 4
                        url = helperUrl
                        adHeight = popWindowBean.popup_height
                    }
                    if (messages.isEmpty()) {
                        messages.add(type4Message)
                    } else {
                        val index = popWindowBean.item_number - 1
                        if (index >= messages.size) {
                            messages.add(type4Message)
                        } else {
                            messages.add(index, type4Message)
                        }
                    }
                    setState(state.copy(events = messages))
                }

                override fun onOtherError(errorInfo: String) {}

                override fun onResponseError(errorCode: Int, errorInfo: String) {}
            })
    }

    // On success, state.workMode and mWorkModeConfig are set. A failure is ignored and leaves
    // mWorkModeConfig unassigned.
    private fun getWorkModeConfig() {
        viewModelScope.launch {
            when (val result = batteryWorkRepository.getWorkModeConfig(deviceItem?.uuid ?: "")) {
                is Result.Success -> {
                    TGLog.i(TAG, "getWorkModeConfigSuccess data =${result.data}")
                    setState(state.copy(workMode = result.data.mode))
                    mWorkModeConfig = result.data
                }

                is Result.Failed -> {
                }
            }
        }
    }

    // Fetches the device's current config before writing, so newConfig is built from fresh values
    // through copy(mode). Every outcome sets changeBufangEnd back to true, and only a successful
    // write goes on to setBufangConfig.
    private fun setWorkModeConfig(mode: WorkMode = WorkMode.SUPER_POWER_SAVING) {
        viewModelScope.launch {
            when (val result = batteryWorkRepository.getWorkModeConfig(deviceItem?.uuid ?: "")) {
                is Result.Failed -> {
                    TGLog.i(TAG, "getWorkModeConfigFail ")
                    setState(state.copy(changeBufangEnd = true))
                    sendUiEffect(LowPowerHomepageEffect.Toast(getResStr(R.string.read_set_fail)))
                    return@launch
                }

                is Result.Success -> {
                    setState(state.copy(workMode = result.data.mode))
                    mWorkModeConfig = result.data
                    TGLog.i(TAG, "getWorkModeConfigSuccess data =${result.data}")
                }
            }
            val newConfig = mWorkModeConfig.copy(mode)
            when (val setResult =
                batteryWorkRepository.setWorkModeConfig(deviceItem?.uuid ?: "", newConfig)) {
                is Result.Failed -> {
                    mWorkModeConfig = newConfig
                    setState(state.copy(changeBufangEnd = true))
                    TGLog.i(TAG, "setWorkModeConfigFail ")
                    sendUiEffect(LowPowerHomepageEffect.Toast(getResStr(R.string.read_set_fail)))
                }

                is Result.Success -> {
                    // These are two separate state updates: the work mode first, then the
                    // end-of-switch flag.
                    setState(state.copy(workMode = newConfig.mode))
                    setState(state.copy(changeBufangEnd = true))

                    TGLog.i(
                        TAG, "setWorkModeConfigSuccess" +
                                "  currentStartProtect =" + state.startProtect + " " +
                                ",currentWorkMode =" + newConfig.mode.value
                    )
                    // The pair sent depends on startProtect. With 0, it sends startProtect 1 and
                    // PERFORMANCE_FIRST. Otherwise it sends 0 and SUPER_POWER_SAVING. So
                    // startProtect 1 sets the SUPER_POWER_SAVING mode in ChangeBufang and then
                    // sends (0, SUPER_POWER_SAVING.value). isFromDefault false turns on the toasts
                    // and the startProtect flip.
                    setBufangConfig(
                        if (state.startProtect != 0) 0 else 1,
                        if (state.startProtect == 0) WorkMode.PERFORMANCE_FIRST.value else WorkMode.SUPER_POWER_SAVING.value,
                        isFromDefault = false
                    )
                }
            }
        }
    }

    // Reads the thing model properties for this uuid. Both error callbacks only log and re-emit a
    // copy of the current state.
    private fun getBufangConfig() {
        val uuid = deviceItem?.uuid ?: return
        ThinkModelHelper.getInstance()
            .getThingModel(uuid, object : ThinkModelHelper.ThinkModelCallBack<Map<String, Any?>> {
                override fun onOtherError(error: String) {
                    TGLog.i(TAG, "getBufangConfigonOtherError errorInfo = $error")
                    setState(state.copy())
                }

                override fun onResponseError(errorCode: Int, errorInfo: String) {
                    TGLog.i(
                        TAG,
                        "getBufangConfigonResponseError errorCode = $errorCode, errorInfo = $errorInfo"
                    )
                    setState(state.copy())
                }

                override fun success(result: Map<String, Any?>?) {
                    TGLog.i(TAG, "getBufangConfigSuccess: $result")
                    // loaded becomes true on any successful response, even one without the two
                    // properties.
                    setState(state.copy(loaded = true))
                    val properties = (result?.get("properties") as? Map<*, *>)
                    val startProtect = properties?.get("startProtect")
                    val lastProtectStrategy = properties?.get("lastProtectStrategy")
                    // When either property is missing, the current state's values are written back
                    // with the default isFromDefault true, which gives no UI feedback.
                    if (startProtect == null || lastProtectStrategy == null) {
                        setBufangConfig(state.startProtect, state.lastProtectStrategy.value)
                        return
                    }
                    // Values may arrive as String or Number, and both are converted with toInt.
                    // Values of any other type leave the state unchanged.
                    when (startProtect) {
                        is String -> setState(state.copy(startProtect = startProtect.toInt()))
                        is Number -> setState(state.copy(startProtect = startProtect.toInt()))
                    }
                    when (lastProtectStrategy) {
                        is String -> setState(state.copy(lastProtectStrategy = WorkMode.of(lastProtectStrategy.toInt())))
                        is Number -> setState(state.copy(lastProtectStrategy = WorkMode.of(lastProtectStrategy.toInt())))
                    }
                }
            })
    }

    // Writes the uuid plus a properties object with startProtect and lastProtectStrategy. With
    // isFromDefault true, the default, every callback returns without touching the state. With
    // false, success flips startProtect, from 1 to 0 or from anything else to 1, and shows a
    // success toast. Either error ends the switch and shows a failure toast.
    private fun setBufangConfig(
        startProtect: Int,
        lastProtectStrategy: Int,
        isFromDefault: Boolean = true
    ) {
        val uuid = deviceItem?.uuid ?: return
        val params = HashMap<String, Any>()
        params["uuid"] = uuid
        val jsonObject = JSONObject()
        try {
            jsonObject.put("startProtect", startProtect)
            jsonObject.put("lastProtectStrategy", lastProtectStrategy)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        params["properties"] = jsonObject
        ThinkModelHelper.getInstance()
            .setThingModel(params, object : ThinkModelHelper.ThinkModelCallBack<Map<String, Any?>> {
                override fun onOtherError(error: String) {
                    TGLog.i(TAG, "bufang_change_fail onOtherError errorInfo = $error")
                    if (isFromDefault) return
                    setState(state.copy(changeBufangEnd = true))
                    sendUiEffect(LowPowerHomepageEffect.Toast(getResStr(R.string.bufang_change_fail)))
                }

                override fun onResponseError(errorCode: Int, errorInfo: String) {
                    TGLog.i(
                        TAG,
                        "bufang_change_fail onResponseError errorCode = $errorCode ,errorInfo = $errorInfo"
                    )
                    if (isFromDefault) return
                    setState(state.copy(changeBufangEnd = true))
                    sendUiEffect(LowPowerHomepageEffect.Toast(getResStr(R.string.bufang_change_fail)))
                }

                override fun success(result: Map<String, Any?>?) {
                    if (isFromDefault) return
                    setState(state.copy(startProtect = if (state.startProtect == 1) 0 else 1))
                    setState(state.copy(changeBufangEnd = true))
                    sendUiEffect(LowPowerHomepageEffect.Toast(getResStr(R.string.bufang_change_success)))
                }
            })
    }

    // Looks up the carrier on the io scheduler and delivers on the main thread. Only a successful
    // response sets cardProvider; errors are ignored.
    private fun fetchSimCard(iccid: String) {
        DeviceAdditionalQuery.querySimCard(iccid)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(object : io.reactivex.Observer<RxResponse<SimCard>> {
                override fun onSubscribe(d: io.reactivex.disposables.Disposable) {}

                override fun onNext(t: RxResponse<SimCard>) {
                    if (t.isSuccess) {
                        setState(state.copy(cardProvider = t.content.carrier_identifier))
                    }
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })
    }

    // When blocked, this follows the same path as fetchEvents. Otherwise it loads the message
    // filter tags. If any tag has save_days of 30 or more, 30 days are fetched, else 3. For
    // example, tags with 7 and 30 give 30, and a null or empty list gives 3. An error is only
    // logged, so neither events nor the popup load.
    private fun getMessageTag() {
        if (isAlarmMessageBlocked("getMessageTag")) {
            setState(state.copy(events = emptyList()))
            getPopupsInfo()
            return
        }
        val filterMap = HashMap<String, String>()
        // deviceItem is non-null here because this method is called only from init, inside
        // deviceItem?.let.
        filterMap["uuid"] = deviceItem!!.uuid
        TGHttp.getInstance().getMessageFilter(filterMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                ClientObserver<List<AlertMessageFilterBean>>() {
                override fun onError(e: Throwable) {
                    TGLog.e(TAG, e.toString())
                }

                override fun onSuccess(messageTag: List<AlertMessageFilterBean>?) {
                    val tags = messageTag ?: emptyList()
                    TGLog.d(TAG, "messageTag = $tags")

                    var hasMoreThan30DaysTag = false
                    for (tag in tags) {
                        TGLog.d(TAG, "tag = $tag")
                        if (tag.save_days >= 30) {
                            TGLog.d(TAG, "more than 30 days = $tag")
                            hasMoreThan30DaysTag = true
                            break
                        }
                    }

                    if (hasMoreThan30DaysTag) {
                        fetchEvents(dayCount = 30)
                    } else {
                        fetchEvents(3)
                    }
                }
            })
    }

    // Looks up the stored settings by uuid. When the ObjectBox box is unavailable, the instance
    // loaded earlier is kept. When the box exists but has no row, a new instance is built from the
    // device item, with all four qualities set to 1 for battery devices. That instance is only in
    // memory until updateDeviceSetting saves it.
    fun getDeviceSettings() {
        deviceItem?.let { item ->
            ObjectBoxHelper.getDeviceSettingsInfo()?.let { box ->
                deviceSettingsInfo = box.query(DeviceSettingsInfo_.uuid.equal(item.uuid))
                    .build().findFirst()
            }

            if (deviceSettingsInfo == null) {
                deviceSettingsInfo = DeviceSettingsInfo().also {
                    it.deviceID = item.id
                    it.uuid = item.uuid
                    it.online = item.is_online == 1
                    it.current_version_code = item.current_version_code
                    it.firmware_id = item.firmware_id
                    it.timezone = item.timezone

                    if (DeviceItemHelper.isBatteryDevice(item)) {
                        it.quality = 1
                        it.quality2 = 1
                        it.quality3 = 1
                        it.quality4 = 1
                    }
                }
            }
            val isOpen = item.is_open
            // Cannot be null here, because the block above assigns an instance whenever it was
            // null.
            val currentQuality = deviceSettingsInfo!!.getQuality()
            TGLog.d(
                "DeviceSettingsActivity",
                ("deviceItem.is_open = " + isOpen + ",deviceSettingsInfo1.quality" + currentQuality)
            )
            deviceSettingsInfo?.apply {
                deviceStatus = item.is_open
            }

            // For 4G car devices without local AP connection, all four qualities are forced to 5
            // in memory, replacing any stored value.
            if (DeviceItemHelper.is4GDevice(item) && DeviceItemHelper.isCar(item)
                && !CameraHub.getInstance().isEnableLocalApConnect()
            ) {
                deviceSettingsInfo?.apply {
                    quality = 5
                    quality2 = 5
                    quality3 = 5
                    quality4 = 5
                }
                TGLog.i(
                    TAG,
                    "设置默认清晰度 4G设备汽车设备且非本地连接 为最小清晰度 AVIOCTRL_QUALITY_MIN"
                )
            }
        }
    }

    // Saves the instance to ObjectBox, and does nothing when the box is unavailable.
    private fun updateDeviceSetting(deviceSettingInfo: DeviceSettingsInfo) {
        ObjectBoxHelper.getDeviceSettingsInfo()?.put(deviceSettingInfo)
    }

    // Levels outside 0..100 are dropped entirely. A level in range is written to
    // DeviceSignalCache, the UI state and the stored settings, in that order.
    fun updateSignalLevel(signalLevel: Int) {
        if (signalLevel in 0..100) {
            val item = deviceItem ?: return
            val uuid = item.uuid ?: return
            DeviceSignalCache.write(TGApplicationBase.getApplication(), uuid, signalLevel)
            setState(state.copy(signal = signalLevel))
            deviceSettingsInfo?.let {
                it.signalLevel = signalLevel
                updateDeviceSetting(it)
            }
        }
    }

    // Returns the inverse of canAlarmPush and logs the caller's name when access is blocked.
    private fun isAlarmMessageBlocked(caller: String): Boolean {
        val allowed = DevicePermissionManager.canAlarmPush(deviceItem)
        if (!allowed) {
            TGLog.i(
                "DevicePermission",
                "LowPowerHomePage $caller blocked, show empty messages uuid=${deviceItem?.uuid}"
            )
        }
        return !allowed
    }

    // sim_type is one global key. The SIM info keys and last_iccId are used with "_" plus the
    // device uuid appended, so they are kept per device.
    companion object {
        const val TAG = "LowPowerHomePageViewModel"
        private const val KEY_SIM_TYPE = "sim_type"
        private const val KEY_INTERNAL_SIM_INFO = "internal_sim_info"
        private const val KEY_EXTERNAL_SIM_INFO = "external_sim_info"
        private const val KEY_LAST_ICCID = "last_iccId"
    }
}
