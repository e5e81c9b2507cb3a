/*
 * Drives a device's SIM settings screen, which shows an internal and an external card and lets the
 * user switch between them. On creation it fills the state from per-device SharedPreferences and
 * then refreshes it from the device's thing model. A switch intent connects a DeviceFacade, sends
 * the switch command and polls the thing model until a new ICCID appears. Fresh thing-model data
 * is saved back to preferences and triggers a SIM attribute query. A loading counter is shared by
 * all these requests, and an isSwitching flag blocks a second switch from starting.
 */
package com.tg.app.activity.device.settings.sim

import android.content.SharedPreferences
import android.os.SystemClock
import android.util.Log
import androidx.core.content.edit
import androidx.core.util.Consumer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.welveto.custom.R
import com.google.gson.Gson
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.core.remote.instruct.DeviceUtils
import com.ixdevex.icam.core.remote.instruct.SharedDeviceFacadeRegistry
import com.ixdevex.icam.data.deviceconfig.sim.DeviceSimRepository
import com.ixdevex.icam.data.deviceconfig.sim.model.DeviceSimConfig
import com.ixdevex.icam.data.deviceconfig.sim.model.DeviceSimInfo
import com.ixdevex.icam.data.deviceconfig.sim.model.DeviceThingModelSimResponse
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.ConnectionMode
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.AwakeInstruction
import com.brirolin.feature.device.query.DeviceAdditionalQuery
import com.tg.app.helper.DeviceHelper
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.helper.ThinkModelHelper
import com.tg.network.socket.http.TGHttp
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

@HiltViewModel
class SimSettingsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val simRepository: DeviceSimRepository,
    private val sharedPreferences: SharedPreferences,
) : MviViewModel<SimSettingsViewIntent, SimSettingsUiState, SimSettingsEffect>(
    { SimSettingsUiState() }
) {

    // Preference keys. The two SIM info keys get the device UUID appended by getSimInfoKey.
    // KEY_SIM_TYPE holds the last sim number the thing model reported.
    companion object {
        const val TAG = "SimSettingsViewModel"
        private const val KEY_SIM_TYPE = "sim_type"
        private const val KEY_INTERNAL_SIM_INFO = "internal_sim_info"
        private const val KEY_EXTERNAL_SIM_INFO = "external_sim_info"
    }

    // Shared Gson instance used to parse thing-model JSON and to write and read cached
    // DeviceSimInfo.
    internal val gson = Gson()
    // Comes from the screen arguments. When it is null, init loads nothing and handleSimSwitch
    // returns at once.
    private val deviceItem: DeviceItem? = savedStateHandle["arg_device_item"]

    init {
        if (deviceItem != null) {
            val internalCardInfo = getDeviceSimInfoFromPreferences(true)
            val externalCardInfo = getDeviceSimInfoFromPreferences(false)
            // A missing sim type defaults to 2, so with no saved value the internal card shows as
            // selected. This matches updateSimInfoFromThingModel, where 2 means internal.
            val savedSimType = sharedPreferences.getInt(KEY_SIM_TYPE, 2)
            val isInternalSelected = savedSimType == 2
            TGLog.i(TAG, "保存的SIM类型: $savedSimType, 内置卡选中: $isInternalSelected")
            TGLog.i(TAG, "缓存中的内置卡信息: $internalCardInfo")
            TGLog.i(TAG, "保存的外置卡信息: $externalCardInfo")
            state = state.copy(
                isInternalCardSelected = isInternalSelected,
                internalCardInfo = internalCardInfo,
                externalCardInfo = externalCardInfo
            )

            // 获取物模型数据 (优先）
            getSimConfig(deviceItem.uuid)
            // 主动补充查询物模型和 SIM 状态信息 (补充），两者必须串行，SIM 属性查询依赖物模型返回的 iccid
            viewModelScope.launch {
                // This query runs in its own coroutine, in parallel with the one getSimConfig
                // starts. It does not touch the loading counter.
                getThingModelSuspend(deviceItem.uuid)?.let { updateSimInfoFromThingModel(it) }
            }
        }
    }

    // Makes sure the facade is connected before the switch command is sent. An already connected
    // facade is used as is. Otherwise any old connection is dropped and a fresh connect is
    // started.
    private suspend fun connectForSimSwitch(facade: DeviceFacade) {
        if (facade.connected()) return

        TGLog.i(TAG, "SIM切换前结束旧连接任务，重新建立连接: uuid=${facade.deviceId}")
        facade.disconnect()
        var cachedConnectStatusCallback: Consumer<ConnectStatus>? = null
        try {
            // Waits at most 30 seconds. On timeout withTimeoutOrNull yields null, and the check
            // below turns that into an IllegalStateException, which handleSimSwitch reports as a
            // failed switch.
            val connectSucceeded = withTimeoutOrNull(30.seconds) {
                suspendCancellableCoroutine<Boolean> { continuation ->
                    val callback = Consumer<ConnectStatus> {
                        // Status callbacks can arrive more than once. The isActive check makes
                        // sure the continuation is resumed only once, on the first callback that
                        // sees a connected facade.
                        if (facade.connected() && continuation.isActive) {
                            continuation.resume(true)
                        }
                    }
                    cachedConnectStatusCallback = callback
                    facade.observeConnectStatus(callback)
                    facade.connect()
                }
            }
            if (connectSucceeded != true) {
                throw IllegalStateException("SIM切换连接超时")
            }
        } finally {
            // Runs on success, on timeout and on cancellation, so the status callback never stays
            // registered on a facade that may be shared.
            cachedConnectStatusCallback?.let { facade.unObserveConnectStatus(it) }
        }
    }

    // A missing or empty entry, or JSON that fails to parse, yields a default DeviceSimInfo, so
    // the state never holds null card info.
    private fun getDeviceSimInfoFromPreferences(isInternal: Boolean): DeviceSimInfo {
        val key = getSimInfoKey(isInternal)
        val jsonString = sharedPreferences.getString(key, "")
        return try {
            if (!jsonString.isNullOrEmpty()) {
                gson.fromJson(jsonString, DeviceSimInfo::class.java)
            } else {
                DeviceSimInfo()
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "解析SIM卡信息失败: $jsonString", e)
            DeviceSimInfo()
        }
    }

    // Each call raises the loading counter by one. onError and onComplete each lower it again. The
    // result is only logged and never stored in the state.
    private fun getSimAttr(iccId: String, isInternal: Boolean) {
        setLoading(true)
        DeviceAdditionalQuery.querySimCard(iccId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                object : Observer<Any?> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(result: Any) {
                        TGLog.i(TAG, "SIM卡属性: isInternal=$isInternal, iccId=$iccId, result=$result")
                    }

                    override fun onError(e: Throwable) {
                        Log.e(TAG, "查询SIM卡属性失败: iccId=$iccId", e)
                        setLoading(false)
                    }

                    override fun onComplete() {
                        setLoading(false)
                    }
                }
            )
    }

    private fun getSimConfig(uuid: String) {
        handleSimConfig(uuid)
    }

    // For a device with uuid "abc" and isInternal true, the key is "internal_sim_info_abc".
    // Callers must only reach this when deviceItem is non-null, because the !! throws otherwise.
    private fun getSimInfoKey(isInternal: Boolean): String {
        val baseKey = if (isInternal) {
            KEY_INTERNAL_SIM_INFO
        } else {
            KEY_EXTERNAL_SIM_INFO
        }
        // 使用设备UUID作为key的一部分，确保不同设备的数据隔离
        return "${baseKey}_${deviceItem!!.uuid}"
    }

    /**
     * 获取物模型数据，失败时返回 null
     */
    internal suspend fun getThingModelSuspend(uuid: String): DeviceThingModelSimResponse? {
        // Turns the callback API into a suspend call that resumes with the parsed response. A
        // CancellationException is rethrown so that timeouts and scope cancellation still stop the
        // caller. Any other exception becomes null.
        return try {
            suspendCancellableCoroutine<DeviceThingModelSimResponse?> { continuation ->
                TGLog.i(TAG, "开始获取物模型数据")
                ThinkModelHelper.getInstance().getThingModel(uuid) { json ->
                    continuation.resume(gson.fromJson(json, DeviceThingModelSimResponse::class.java))
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "getThingModelSuspend exception: ${e.message}", e)
            null
        }
    }

    // Currently only SwitchSimCard exists, so every intent leads to handleSimSwitch.
    override fun onViewIntent(viewIntent: SimSettingsViewIntent) {
        when (viewIntent) {
            is SimSettingsViewIntent.SwitchSimCard -> handleSimSwitch(viewIntent.isInternal)
        }
    }

    /**
     * 处理SIM卡配置
     */
    private fun handleSimConfig(uuid: String) {
        // setLoading(true) and setLoading(false) wrap the whole query, so the spinner stays on
        // until the thing model returns or the query fails with null.
        viewModelScope.launch {
            setLoading(true)
            getThingModelSuspend(uuid)?.let { updateSimInfoFromThingModel(it) }
            setLoading(false)
        }
    }

    /**
     * 处理SIM卡切换
     */
    private fun handleSimSwitch(isInternal: Boolean) {
        // The value is copied into a local so that the smart cast holds inside the coroutine
        // below.
        val item = deviceItem
        // 防止重复切换
        if (item == null || state.isSwitching) return

        // 目标状态：1=内置卡，2=外置卡
        val targetSimType = if (isInternal) 1 else 2
        // This is the ICCID baseline. retrySimConfigAfterSwitch treats any different non-blank
        // ICCID as proof that the switch took effect.
        val currentDeviceSimInfo = if (isInternal) state.internalCardInfo else state.externalCardInfo
        // For an AP-connected UUID the raw UUID is used, and a newly created facade connects over
        // LAN instead of the internet.
        val useAp = DeviceUtils.isApConnectUuid(item.uuid)
        val sourceUuid = if (useAp) DeviceUtils.rawUuid(item.uuid) else item.uuid
        // A facade already registered for this UUID is reused. Only a facade created here is owned
        // by this method and disconnected in the finally block.
        val sharedFacade = SharedDeviceFacadeRegistry.find(sourceUuid)
        val switchFacade = sharedFacade ?: DeviceFacade(sourceUuid).apply {
            mode = if (useAp) ConnectionMode.LAN else ConnectionMode.INTERNET
        }
        // The flag is set synchronously, before the launch, so a second tap that arrives before
        // the coroutine starts is already rejected by the guard above.
        state = state.copy(isSwitching = true)

        viewModelScope.launch {
            try {
                connectForSimSwitch(switchFacade)
                val config = DeviceSimConfig(targetSimType, "", ByteArray(4))

                TGLog.i(TAG, "开始切换SIM卡: targetStatus=$targetSimType, before=$currentDeviceSimInfo")
                // Four actions are passed in: restoring sleep on battery devices, disconnecting,
                // connecting, and sending the switch command through reconnectSimConfig.
                runSimSwitchReconnect(
                    {
                        // 电池设备切换后恢复休眠
                        if (DeviceHelper.isBatteryDevice(item)) {
                            AwakeInstruction(switchFacade).leaveAwake { ret ->
                                TGLog.i(TAG, "SIM切换恢复休眠: $ret")
                            }
                        }
                    },
                    { switchFacade.disconnect() },
                    { switchFacade.connect() },
                    { reconnectSimConfig(config, sourceUuid, targetSimType, switchFacade) }
                )

                val switchSucceeded = retrySimConfigAfterSwitch(
                    uuid = item.uuid,
                    currentDeviceSimInfo = currentDeviceSimInfo,
                    targetSimType = targetSimType
                )

                // A poll timeout does not throw. It returns false, so failure is shown here
                // explicitly.
                if (!switchSucceeded) {
                    showSimSwitchFailed()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                showSimSwitchFailed()
            } finally {
                // Whether the switch succeeded, failed or was cancelled, an owned facade is
                // disconnected and isSwitching is cleared so that a new switch can start.
                if (sharedFacade == null) switchFacade.disconnect()
                state = state.copy(isSwitching = false)
            }
        }
    }

    /**
     * 上报SIM卡切换信息
     */
    private fun reportSimSwitch(uuid: String, oldIccId: String, newIccId: String) {
        // 确保iccid不为空
        if (oldIccId.isEmpty() || newIccId.isEmpty()) {
            // The report is skipped when either ICCID is empty. This includes the case where the
            // card had no cached ICCID, because the caller passes "" in place of null.
            android.util.Log.w(TAG, "上报SIM卡切换信息失败：oldIccId=$oldIccId, newIccId=$newIccId")
            return
        }

        val uploadMap = hashMapOf(
            "uuid" to uuid,
            "old_iccid" to oldIccId,
            "new_iccid" to newIccId
        )
        // Fire-and-forget. Errors are only logged and do not change the switch result.
        TGHttp.getInstance().reportSimSwitch(uploadMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : Observer<Any?> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(result: Any) {
                        TGLog.i(TAG, "上报SIM卡切换信息: $result")
                    }

                    override fun onError(e: Throwable) {
                        Log.e(TAG, "上报SIM卡切换信息出错", e)
                    }

                    override fun onComplete() {}
                }
            )
    }

    /** Sends the switch command (0x9052) and waits for the device's answer. */
    private suspend fun reconnectSimConfig(
        config: DeviceSimConfig,
        uuid: String,
        targetSimType: Int,
        facade: DeviceFacade
    ) = SimSwitchCommand(config, uuid, targetSimType, facade)()

    /**
     * 切换后按间隔查询 SIM 信息，超时返回 false
     */
    private suspend fun retrySimConfigAfterSwitch(
        uuid: String,
        currentDeviceSimInfo: DeviceSimInfo,
        targetSimType: Int,
        timeoutMs: Long = 120_000L,
        pollIntervalMs: Long = 25_000L
    ): Boolean {
        // Used only for the elapsed-time logs. The actual limit is enforced by withTimeoutOrNull.
        val startTime = SystemClock.elapsedRealtime()
        return withTimeoutOrNull(timeoutMs.milliseconds) {
            var switched = false
            // With the defaults, and if each query were instant, polls would run at about 0, 25,
            // 50, 75 and 100 seconds. The wait after the fifth poll would pass 120 seconds, so the
            // timeout would cancel the loop and the function would return false. Slow queries
            // leave fewer polls.
            while (!switched) {
                val response = getThingModelSuspend(uuid)
                val newIccId = response?.dualSimIccid
                // A null response, a blank ICCID or an unchanged ICCID all count as "not switched
                // yet" and lead to another wait.
                if (response != null && !newIccId.isNullOrBlank() && newIccId != currentDeviceSimInfo.iccId) {
                    TGLog.i(
                        TAG,
                        "SIM切换完成: targetStatus=$targetSimType, 耗时=${SystemClock.elapsedRealtime() - startTime}ms, 超时=${timeoutMs}ms"
                    )
                    updateSimInfoFromThingModel(response)
                    reportSimSwitch(uuid, currentDeviceSimInfo.iccId ?: "", newIccId)
                    switched = true
                } else {
                    delay(pollIntervalMs)
                }
            }
            switched
        } ?: run {
            TGLog.i(TAG, "SIM切换查询超时，耗时=${SystemClock.elapsedRealtime() - startTime}ms")
            false
        }
    }

    /**
     * 保存DeviceSimInfo到本地存储
     */
    private fun saveDeviceSimInfoToPreferences(deviceSimInfo: DeviceSimInfo, isInternal: Boolean) {
        val key = getSimInfoKey(isInternal)
        val jsonString = gson.toJson(deviceSimInfo)
        sharedPreferences.edit {
            putString(key, jsonString)
        }
        TGLog.i(TAG, "保存${if (isInternal) "内置卡" else "外置卡"}信息: $jsonString")
    }

    /**
     * 设置加载状态，使用计数器支持多个并发请求
     */
    internal fun setLoading(loading: Boolean) {
        // The counter lets overlapping requests share one spinner. For example, two starts and one
        // end give a count of 1, so isLoading stays true. An extra end is clamped at 0 instead of
        // going negative.
        val newCount = if (loading) state.loadingCount + 1 else maxOf(0, state.loadingCount - 1)
        state = state.copy(
            isLoading = newCount > 0,
            loadingCount = newCount
        )
    }

    // The toast reports the failure. RestoreSwitchState lets the view undo the toggle the user
    // made.
    private fun showSimSwitchFailed() {
        sendUiEffect(SimSettingsEffect.BottomToast(getResStr(R.string.text_sim_switch_failed)))
        sendUiEffect(SimSettingsEffect.RestoreSwitchState)
    }

    /**
     * 从ThingModel响应更新SIM卡信息到状态管理器
     */
    internal fun updateSimInfoFromThingModel(response: DeviceThingModelSimResponse) {
        // Any exception is caught and logged, so a bad response cannot crash the coroutines or the
        // init code that call this.
        try {
            // 获取sim_num并转换为缓存类型编号
            val cacheType = response.simNumAsInt

            // 验证cache_type是有效值
            if (cacheType == null || cacheType !in 1..2) {
                // Any number other than 1 or 2 returns here, before anything is written, so
                // neither the cards nor KEY_SIM_TYPE are updated.
                android.util.Log.w(TAG, "无效的SIM卡序号: ${response.dualSimNum}")
                return
            }

            // 确定更新哪个卡片
            val isInternal = cacheType == 2 // 2=内置卡
            val currentInfo = if (isInternal) state.internalCardInfo else state.externalCardInfo

            // 更新ICCID
            val updatedInfo = response.dualSimIccid?.takeIf { it.isNotBlank() }?.let { iccId ->
                getSimAttr(iccId, isInternal)
                // Only the ICCID is replaced. Other cached fields of that card are kept. Each
                // non-blank ICCID also starts a getSimAttr query.
                currentInfo.copy(iccId = iccId)
            }

            // When the ICCID is blank the card info and selection stay as they are, but the sim
            // type below is still saved.
            if (updatedInfo != null) {
                // 保存到本地存储
                saveDeviceSimInfoToPreferences(updatedInfo, isInternal)

                // 更新本地状态
                state = if (isInternal) {
                    state.copy(
                        isInternalCardSelected = true,
                        internalCardInfo = updatedInfo
                    )
                } else {
                    state.copy(
                        isInternalCardSelected = false,
                        externalCardInfo = updatedInfo
                    )
                }
            }

            // 保存当前SIM卡类型到SharedPreferences
            sharedPreferences.edit {
                // The raw number is stored. Init reads it back and treats 2 as the internal card.
                putInt(KEY_SIM_TYPE, cacheType)
            }

            TGLog.i(
                TAG,
                "更新SIM卡信息成功: isInternal=$isInternal, iccId=${response.dualSimIccid}"
            )

        } catch (e: Exception) {
            android.util.Log.e(TAG, "更新SIM卡信息失败: ${e.message}", e)
        }
    }

}
