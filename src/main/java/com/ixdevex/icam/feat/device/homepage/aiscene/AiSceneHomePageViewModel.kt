/*
 * Backs an AI-scene device home page built around a device item taken from the saved state,
 * filling one UI state from several sources. The init block reads cached battery and signal levels
 * from an ObjectBox settings record and works out a SIM card number from the device and
 * SharedPreferences. It then starts network requests for scene counts, the SIM carrier and message
 * tags. The tag request picks a day range and only then calls fetchEvents, and events load only
 * when the alarm-push permission check passes. Every result lands in state through setState
 * copies, while the current scene is fetched only on demand through refreshCurrentAiScene.
 */
package com.ixdevex.icam.feat.device.homepage.aiscene

import android.annotation.SuppressLint
import android.content.SharedPreferences
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSON
import com.welveto.custom.R
import com.google.gson.Gson
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.sim.model.DeviceSimInfo
import com.ixdevex.icam.data.deviceconfig.work.DeviceWorkRepository
import com.ixdevex.icam.data.devicemanage.info.DeviceInfoRepository
import com.brirolin.core.backend.service.http.ClientObserver
import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.feature.device.query.DeviceAdditionalQuery
import com.brirolin.feature.device.query.DevicePermissionManager
import com.brirolin.module.message.query.DeviceMessageQuery
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.bean.DeviceSettingsInfo
import com.tg.data.bean.DeviceSettingsInfo_
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.helper.ObjectBoxHelper
import com.tg.data.http.entity.AiSceneCountBean
import com.tg.data.http.entity.AiSceneInfoBean
import com.tg.data.http.entity.AlertMessageFilterBean
import com.tg.data.http.entity.MessageDataBean
import com.tg.data.http.entity.SimCard
import com.tg.network.socket.http.TGHttp
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch
import javax.inject.Inject

@SuppressLint("UseKtx")
@HiltViewModel
class AiSceneHomePageViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val batteryWorkRepository: DeviceWorkRepository,
    private val deviceInfoRepository: DeviceInfoRepository,
    private val sharedPreferences: SharedPreferences,
) : MviViewModel<AiSceneHomepageViewIntent, AiSceneHomepageUiState, AiSceneHomePageEffect>(
    { AiSceneHomepageUiState() }
) {

    // Key prefixes for SharedPreferences. The SIM info and last-ICCID keys get the device uuid
    // appended, so each device keeps its own entries, while the SIM type flag is one global key.
    companion object {
        private const val KEY_INTERNAL_SIM_INFO = "internal_sim_info"
        private const val KEY_EXTERNAL_SIM_INFO = "external_sim_info"
        private const val KEY_LAST_ICCID = "last_iccId"
        private const val KEY_SIM_TYPE = "sim_type"
    }

    // Null when the saved state holds no device under this key; the whole init block is then
    // skipped and the state keeps its defaults.
    private val deviceItem: DeviceItem? = savedStateHandle.get("arg_device_item")
    private val gson = Gson()
    // Queried on first access, during init, from the ObjectBox settings box by device uuid. A
    // missing box or no matching record gives null, and init then falls back to 0 for battery and
    // signal.
    private val deviceSettingsInfo: DeviceSettingsInfo? by lazy {
        val box = ObjectBoxHelper.getDeviceSettingsInfo()
        box?.query(DeviceSettingsInfo_.uuid.equal(deviceItem?.uuid ?: ""))?.build()
            ?.findFirst()
    }

    init {
        if (deviceItem != null) {
            val uuid = deviceItem.uuid
            getAiSceneCount(uuid)
            // An empty card number becomes null, so the carrier lookup runs only for a non-empty
            // number and the state stores null rather than an empty string.
            val cardNumber = getCardNumber(deviceItem)?.takeIf { it.isNotEmpty() }
            cardNumber?.let { getSimAttr(it) }
            val deviceOnline = deviceItem.isOnline
            val services = deviceItem.getServices()
            val name = deviceItem.name
            val deviceProType = TGBusiness.getAppModule().getDeviceType(deviceItem)
            val batteryLevel = deviceSettingsInfo?.batteryLevel ?: 0
            val signalLevel = deviceSettingsInfo?.signalLevel ?: 0
            val imagePath = deviceItem.image_path
            // One state update from the device item and cached settings. The scene count and
            // carrier requests started above write their own fields later, when they return on the
            // main thread.
            setState {
                copy(
                    deviceName = name,
                    deviceType = deviceProType,
                    cardNumber = cardNumber,
                    online = deviceOnline,
                    signal = signalLevel,
                    batteryLevel = batteryLevel,
                    deviceServices = services,
                    isShare = deviceItem.isShare,
                    cover = imagePath,
                    isAiSceneExpired = DeviceItemHelper.isAiSceneServiceLocked(deviceItem),
                )
            }
            // Called only inside this non-null branch, which the non-null assertion on deviceItem
            // in getMessageTag relies on.
            getMessageTag()
        }
    }

    // Only the two device info dialog intents change state; any other intent is ignored here.
    override fun onViewIntent(viewIntent: AiSceneHomepageViewIntent) {
        when (viewIntent) {
            is AiSceneHomepageViewIntent.DeviceDialogClick -> {
                // A click toggles the flag; a dismiss always clears it.
                setState {
                    copy(deviceInfoDialogShowing = !state.deviceInfoDialogShowing)
                }
            }

            is AiSceneHomepageViewIntent.DeviceDialogDismiss -> {
                setState {
                    copy(deviceInfoDialogShowing = false)
                }
            }

            else -> {}
        }
    }

    // Sets aiSceneCountTime from today, using an empty string when the bean or the field is null.
    // The tag count array replaces aiSceneCount only when it is present, so a null array keeps the
    // previous counts.
    private fun getAiSceneCount(uuid: String) {
        viewModelScope.launch {
            TGHttp.getInstance().getAiSceneCount(hashMapOf("uuid" to uuid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ClientObserver<AiSceneCountBean?>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    override fun onSuccess(aiSceneCountBean: AiSceneCountBean?) {
                        setState {
                            copy(aiSceneCountTime = aiSceneCountBean?.today ?: "")
                        }
                        aiSceneCountBean?.tagCountArr?.let {
                            setState {
                                copy(aiSceneCount = it)
                            }
                        }
                    }
                })
        }
    }

    // Fills currentScene from the scene info response, with an empty string when the bean or its
    // scene is null; reached only through refreshCurrentAiScene.
    private fun getCurrentAiScene(uuid: String) {
        viewModelScope.launch {
            TGHttp.getInstance().getAiSceneInfo(hashMapOf("uuid" to uuid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ClientObserver<AiSceneInfoBean?>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    override fun onSuccess(aiSceneInfoBean: AiSceneInfoBean?) {
                        setState {
                            copy(currentScene = aiSceneInfoBean?.scene ?: "")
                        }
                    }
                })
        }
    }

    // Chooses the ICCID to show. A non-empty device ICCID that differs from the one last stored
    // for this uuid is saved and returned, e.g. stored A and device B gives B and stores B. When
    // the two match, a non-empty cached SIM info ICCID wins over the device one. With no device
    // ICCID, the cached value is returned as it is, which may be empty.
    private fun getCardNumber(deviceItem: DeviceItem): String? {
        val simInfo = getSimInfoFromCache(deviceItem.uuid)
        val key = "$KEY_LAST_ICCID" + "_" + deviceItem.uuid
        val lastIccId = sharedPreferences.getString(key, null)
        val iccId = deviceItem.iccid
        if (!iccId.isNullOrEmpty()) {
            if (iccId != lastIccId) {
                sharedPreferences.edit().putString(key, iccId).apply()
                return iccId
            }
            return simInfo.iccId.ifEmpty { null } ?: iccId
        }
        return simInfo.iccId
    }

    // Reads cached SIM info JSON for the uuid. The global type flag picks the key: 2, which is
    // also the default when unset, selects the internal key and any other value selects the
    // external one. A missing, empty or unparseable entry yields a default DeviceSimInfo instead
    // of throwing.
    private fun getSimInfoFromCache(uuid: String): DeviceSimInfo {
        val flag = sharedPreferences.getInt(KEY_SIM_TYPE, 2)
        val key = (if (flag == 2)
            KEY_INTERNAL_SIM_INFO else KEY_EXTERNAL_SIM_INFO) + "_" + uuid
        val simInfo = sharedPreferences.getString(key, "")
        return try {
            if (simInfo.isNullOrEmpty()) DeviceSimInfo() else gson.fromJson(
                simInfo, DeviceSimInfo::class.java,
            )
        } catch (e: Exception) {
            DeviceSimInfo()
        }
    }

    // Sets cardProvider from the carrier identifier, storing an empty identifier as null. An
    // unsuccessful response or an error leaves cardProvider unchanged.
    private fun getSimAttr(iccid: String) {
        DeviceAdditionalQuery.querySimCard(iccid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<RxResponse<SimCard>> {
                override fun onSubscribe(d: Disposable) {}

                override fun onError(e: Throwable) {}

                override fun onComplete() {}

                override fun onNext(simCardCommonResponse: RxResponse<SimCard>) {
                    if (simCardCommonResponse.isSuccess) {
                        val carrierIdentifier = simCardCommonResponse.content.carrier_identifier
                        setState {
                            copy(cardProvider = carrierIdentifier?.ifEmpty { null })
                        }
                    }
                }
            })
    }

    /**
     * The display of alarm list is determined after the alarm tags are fetched
     */
    private fun getMessageTag() {
        // Without alarm-push permission, events are cleared and the tag request is never made, so
        // fetchEvents is not reached from here.
        if (isAlarmMessageBlocked("getMessageTag")) {
            setState { copy(events = emptyList()) }
            return
        }
        val paramsString = HashMap<String, String>()
        paramsString["uuid"] = deviceItem!!.uuid
        TGHttp.getInstance().getMessageFilter(paramsString)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                ClientObserver<List<AlertMessageFilterBean>?>() {
                override fun onError(e: Throwable) {
                    TGLog.e("LowPowerHomePageViewModel", "$e")
                }

                override fun onSuccess(alertMessageFilterBeans: List<AlertMessageFilterBean>?) {
                    val messageTag: List<AlertMessageFilterBean> = alertMessageFilterBeans ?: listOf()
                    TGLog.d("LowPowerHomePageViewModel", "messageTag = $messageTag")
                    // The range is 30 days as soon as any tag has save_days of at least 30,
                    // otherwise 3. For example, tags with 7 and 30 save days give 30, while tags
                    // with 7 and 14 give 3, and an empty or null list also gives 3.
                    var days = 3
                    var isVip = false
                    for (tag in messageTag) {
                        TGLog.d("LowPowerHomePageViewModel", "tag = $tag")
                        if (tag.save_days >= 30) {
                            days = 30
                            isVip = true
                            TGLog.d("LowPowerHomePageViewModel", "more than 30 days = $tag")
                            break
                        }
                    }
                    if (!isVip) {
                        days = 3
                    }
                    // Events load only after a successful tag response; a tag request error is
                    // only logged and leaves events as they were.
                    fetchEvents(days)
                }
            })
    }

    private fun fetchEvents(eventDayRange: Int) {
        // Checked again here so the permission rule holds for any caller, clearing events instead
        // of querying.
        if (isAlarmMessageBlocked("fetchEvents")) {
            setState { copy(events = emptyList()) }
            return
        }
        val params: MutableMap<String, Any> = LinkedHashMap()
        // Times are Unix seconds, and the window reaches back eventDayRange days from now; e.g. a
        // range of 3 starts 259200 seconds before now.
        val now = System.currentTimeMillis() / 1000
        val to = now - eventDayRange * 24 * 60 * 60
        // The device id is sent as a string, empty when the device or its id is null, and only the
        // first page of up to 20 messages is requested.
        params["device_id"] = deviceItem?.id?.toString() ?: ""
        params["start_timestamp"] = to.toString()
        params["end_timestamp"] = now.toString()
        params["page"] = 1
        params["limit"] = 20
        // The map is serialized and parsed with fastjson to become the JSON object that the
        // message query takes.
        DeviceMessageQuery.queryMessages(JSON.parseObject(JSON.toJSONString(params)), deviceItem)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RxResponse<MessageDataBean>> {
                override fun onSubscribe(d: Disposable) {}

                override fun onError(e: Throwable) {
                    sendUiEffect(AiSceneHomePageEffect.Toast(getResStr(R.string.txt_data_failed)))
                }

                override fun onComplete() {}

                // A successful response replaces events with its items, or with an empty list when
                // content or items are null. An unsuccessful response or an error sends the
                // load-failed toast and keeps the previous events.
                override fun onNext(messageDataBeanCommonResponse: RxResponse<MessageDataBean>) {
                    if (messageDataBeanCommonResponse.isSuccess) {
                        setState {
                            copy(events = messageDataBeanCommonResponse.content?.items ?: listOf())
                        }
                    } else {
                        sendUiEffect(AiSceneHomePageEffect.Toast(getResStr(R.string.txt_data_failed)))
                    }
                }
            })
    }

    // Sets workMode from the repository result for the device uuid, with an empty uuid when there
    // is no device. A failed result leaves workMode unchanged.
    private fun getWorkModeConfig() {
        viewModelScope.launch {
            when (val result = batteryWorkRepository.getWorkModeConfig(deviceItem?.uuid ?: "")) {
                is Result.Success -> {
                    setState { copy(workMode = result.data.mode) }
                }

                is Result.Failed -> {}
            }
        }
    }

    // Returns true when the permission manager denies alarm push for this device, logging which
    // action was blocked; callers then show an empty event list.
    private fun isAlarmMessageBlocked(action: String): Boolean {
        val permission = DevicePermissionManager.canAlarmPush(deviceItem)
        if (!permission) {
            TGLog.i("DevicePermission", "AiSceneHomePage $action blocked, show empty messages uuid=${deviceItem?.uuid}")
        }
        return !permission
    }

    // Writes the given record to the ObjectBox settings box; nothing is written when the box is
    // unavailable.
    private fun updateDeviceSetting(deviceSettingsInfo: DeviceSettingsInfo) {
        val boxStore = ObjectBoxHelper.getDeviceSettingsInfo()
        boxStore?.put(deviceSettingsInfo)
    }

    // Public entry for reloading the current scene. It returns without a request when there is no
    // device item or its uuid is null.
    fun refreshCurrentAiScene() {
        val deviceItem = deviceItem ?: return
        getCurrentAiScene(deviceItem.uuid ?: return)
    }
}
