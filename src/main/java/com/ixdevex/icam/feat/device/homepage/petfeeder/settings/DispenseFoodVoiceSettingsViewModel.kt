/*
 * Lets the user configure the voice a pet feeder plays when it dispenses food, talking to the
 * device through a Camera taken from CameraHub. The view calls registerCameraListener. Once the
 * camera is connected, the model asks the device for two things: the buzzer switch state and its
 * alarm-tone capability. The capability reply supplies the file and codec formats, which are used
 * to fetch a list of system voices over HTTP with TGHttp. A chosen system voice is downloaded with
 * OkHttp, with a DNS fallback and up to three attempts. It is then wrapped in a 12-byte header by
 * buildContentPacket and sent as command 1054. A custom voice takes a different path: it is
 * recorded into a temp file in the cache dir, copied to a per-device file and sent the same way. A
 * loading counter in the UI state stays above zero until the device's command reply arrives.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.settings

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import com.welveto.custom.R
import com.blankj.utilcode.util.GsonUtils
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.brirolin.base.toolkit.FileUtil
import com.brirolin.base.toolkit.NetworkUtil
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.core.backend.service.http.ClientObserver
import com.brirolin.module.camera.hub.CameraHub
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.app.camera.Camera
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.http.entity.AlarmToneCapBean
import com.tg.data.http.entity.DeviceBellBean
import com.tg.data.media.AudioDataUtil
import com.tg.data.media.OnICameraListener
import com.tg.network.socket.http.TGHttp

import dagger.hilt.android.lifecycle.HiltViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Dns
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

/**
 * MVI view model: onViewIntent handles the recording intents, and the screen calls the remaining
 * public methods directly. Device replies come back through cameraListener and are turned into UI
 * state or BottomToast effects.
 */
@HiltViewModel
class DispenseFoodVoiceSettingsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle
) : MviViewModel<
    DispenseFoodVoiceSettingsViewIntent,
    DispenseFoodVoiceSettingsUiState,
    DispenseFoodVoiceSettingsEffect
>(
    { DispenseFoodVoiceSettingsUiState() }
) {

    // Read once from the navigation arguments. When it or its uuid is null, initCamera sets
    // nothing, so every camera command below does nothing.
    private val deviceItem: DeviceItem? = savedStateHandle["arg_device_item"]

    // Set only by initCamera. Several public methods ignore this field and fetch the camera from
    // CameraHub again by uuid, so both paths must agree on the same uuid.
    private var camera: Camera? = null
    // Created empty for the device uuid and filled by receiveIOCtrlData whenever a capability
    // reply arrives. Its fileFormats and audioCodecs become bytes 6 and 7 of every 1054 packet.
    private var alarmToneCapBean: AlarmToneCapBean? = null
    // Guards against registering cameraListener twice, since registerCameraListener may be called
    // on every screen resume.
    private var isCameraListenerRegistered = false

    companion object {
        const val TAG = "DispenseFoodVoiceSettingsViewModelLog"
        /**
         * A single global preference key not scoped by uuid, so one stored index is shared by
         * every device.
         */
        private const val PREF_KEY_SELECTED_VOICE_INDEX = "selected_voice_index"
    }

    init {
        initCamera()
    }

    // Public so registerCameraListener can retry it when CameraHub had no camera at construction
    // time.
    fun initCamera() {
        deviceItem?.uuid?.let { uuid ->
            camera = CameraHub.getInstance().getCamera(uuid)
            alarmToneCapBean = AlarmToneCapBean(uuid, false)
        }
    }

    // If the camera is not connected, it calls connect and lets receiveUpdateConnectStates issue
    // the two queries once CONNECTION_STATE_CONNECTED arrives. Otherwise it issues them at once,
    // so both paths end with the capability and switch-state requests sent.
    fun registerCameraListener() {
        if (camera == null) {
            initCamera()
            if (camera == null) {
                return
            }
        }
        // Registration happens before connect so the connected-state callback cannot be missed.
        if (!isCameraListenerRegistered) {
            camera?.registerICameraListener(cameraListener)
            isCameraListenerRegistered = true
        }

        if (camera?.isConnected() != true) {
            camera?.connect()
        } else {
            getAlarmToneCapability()
            getDispenseVoiceSwitchCommand()
        }
    }

    // Pair with registerCameraListener. Only the flag decides whether to unregister, so a second
    // call does nothing.
    fun unregisterCameraListener() {
        if (isCameraListenerRegistered) {
            camera?.unregisterICameraListener(cameraListener)
            isCameraListenerRegistered = false
        }
    }

    // Receives every reply from the device and routes it by command number to a handler. Commands
    // not matched in the when are ignored.
    private val cameraListener = object : OnICameraListener {
        override fun receiveIOCtrlData(cmd: Int, data: ByteArray) {
            TGLog.d(TAG, "数据接收: ${GsonUtils.toJson(cmd)}")

            // 32823 answers the 32822 switch query, 32825 answers the 32824 switch set, and 1053
            // answers the 1052 capability request. 1 is a generic set-command reply whose first
            // int names the command it answers.
            when (cmd) {
                32823 -> {
                    handleGetBuzzerResponse(data)
                }

                32825 -> {
                    handleSetBuzzerResponse(data)
                }

                1053 -> {
                    handleAlarmToneCapResponse(data)
                }

                1 -> {
                    handleSetCommandResponse(data)
                }
            }
        }

        // Any state other than connected is only received, with no UI update.
        override fun receiveUpdateConnectStates(state: Int) {
            // 连接状态更新处理
            if (state == Camera.CONNECTION_STATE_CONNECTED) { // 连接成功
                TGLog.d(TAG, "Camera connected, request alarm tone capability")
                getAlarmToneCapability()
                getDispenseVoiceSwitchCommand()
            }
        }
    }


    /**
     * 发送语音切换指令
     */
    fun sendDispenseVoiceSwitchCommand(isOpen: Boolean) {
        // Sends 1 to enable and 0 to disable, and only when both the phone network and the camera
        // report connected. The UI is not updated here: the 32825 reply shows a toast and queries
        // the state again, and the 32823 reply then sets isOpen to what the device reports.
        try {
            val currentDeviceItem = deviceItem
            val currentCamera = currentDeviceItem?.let {
                CameraHub.getInstance().getCamera(it.uuid)
            }

            if (currentCamera != null && isNetWork(currentCamera)) {
                val state = if (isOpen) 1 else 0
                TGLog.d(TAG, "sendDispenseVoiceSwitchCommand: isEnabled=$isOpen, state=$state")
                currentCamera.sendIOCtrl(
                    32824,
                    AVIOCTRLDEFs.Tcis_SetBuzzerReq.parseContent(state)
                )
            }
        } catch (e: Exception) {
            TGLog.e(TAG, "Error in sendDispenseVoiceSwitchCommand: ${e.message}")
        }
    }

    /**
     * 获取语音开关状态
     */
    fun getDispenseVoiceSwitchCommand() {
        // The query sends an 8-byte all-zero payload. It is silently skipped when the network
        // check fails, leaving isOpen as it was.
        try {
            val currentDeviceItem = deviceItem
            val currentCamera = currentDeviceItem?.let {
                CameraHub.getInstance().getCamera(it.uuid)
            }

            currentCamera?.let {
                if (isNetWork(it)) {
                    TGLog.d(TAG, "getDispenseVoiceSwitchCommand")
                    it.sendIOCtrl(
                        32822,
                        ByteArray(8)
                    )
                }
            }
        } catch (e: Exception) {
            TGLog.e(TAG, "Error in getDispenseVoiceSwitchCommand: ${e.message}")
        }
    }

    /**
     * 保存选中的语音索引到 SharedPreferences
     */
    fun saveSelectedVoiceIndex(index: Int) {
        // Stores the index the screen reports as selected. Nothing here checks it against the size
        // of systemVoices.
        PreferenceUtil.setInt(TGApplicationBase.getContext(), PREF_KEY_SELECTED_VOICE_INDEX, index)
    }

    /**
     * 恢复语音设置状态
     */
    fun restoreVoiceSettings(): VoiceSettingsState {
        // Returns -1 when no index was ever saved, so callers must treat -1 as "nothing selected".
        val selectedIndex = PreferenceUtil.getInt(
            TGApplicationBase.getContext(),
            PREF_KEY_SELECTED_VOICE_INDEX,
            -1
        )

        return VoiceSettingsState(selectedVoiceIndex = selectedIndex)
    }

    /**
     * 获取铃声能力
     */
    private fun getAlarmToneCapability() {
        // Uses the cached camera field with no network check. The reply arrives as 1053 and
        // handleAlarmToneCapResponse takes it from there.
        camera?.sendIOCtrl(
            1052,
            ByteArray(0)
        )
    }

    /**
     * 获取语音开关状态响应处理
     */
    private fun handleGetBuzzerResponse(data: ByteArray) {
        // The state is the single byte at offset 4, and only the value 1 counts as open; 0, 2 or
        // any other value all mean closed.
        val state = Packet.byteArrayToByte_Little(data, 4)
        val isOpen = state.toInt() == 1
        TGLog.d(TAG, "TCI_CMD_GET_BUZZER_RESP state=${state.toInt()}, isOpen=$isOpen")
        updateState { copy(isOpen = isOpen) }
    }

    /**
     * 设置语音开关状态响应处理
     */
    private fun handleSetBuzzerResponse(data: ByteArray) {
        // The first byte carries the result. Both branches query the switch state again, so the
        // displayed isOpen is always corrected from the device whether or not the set succeeded.
        val result = Packet.byteArrayToByte_Little(data, 0)
        TGLog.d(TAG, "TCI_CMD_SET_BUZZER_RESP result=${result.toInt()}")
        if (result.toInt() == 0) {//0 成功
            sendUiEffect(DispenseFoodVoiceSettingsEffect.BottomToast(getResStr(R.string.setting_success)))
            getDispenseVoiceSwitchCommand()
        } else {//非0 失败
            sendUiEffect(DispenseFoodVoiceSettingsEffect.BottomToast(getResStr(R.string.setting_fail)))
            getDispenseVoiceSwitchCommand()
        }
    }

    /**
     * 设置命令响应处理
     */
    private fun handleSetCommandResponse(data: ByteArray) {
        // The reply holds two little-endian ints: the command being answered at offset 0 and its
        // result at offset 4.
        val command = Packet.byteArrayToInt_Little(data, 0)
        val result = Packet.byteArrayToInt_Little(data, 4)
        TGLog.d(TAG, "Set command response: command=$command, result=$result")
        // Runs for every set-command reply, not just 1054, and the counter clamps at 0. Example
        // for a system voice: the download sets the count to 1, sendVoiceDataToDevice raises it to
        // 2, the download finishing lowers it to 1, and this reply brings it to 0 and hides the
        // loader.
        setLoading(false)
        // 1054 为设置铃声命令，0 表示成功
        if (command == 1054 && result == 0) {
            sendUiEffect(DispenseFoodVoiceSettingsEffect.BottomToast(getResStr(R.string.send_success)))
            getAlarmToneCapability()
        }
    }

    /**
     * 铃声能力响应处理
     */
    private fun handleAlarmToneCapResponse(data: ByteArray) {
        // Does nothing if the bean was never created, that is if deviceItem had no uuid.
        alarmToneCapBean?.let { alarmToneCapBean ->
            alarmToneCapBean.receiveIOCtrlData(data)
            // The current tone id is read as an int at offset 28 of the raw reply. It is stored as
            // a string, so the UI can compare it with DeviceBellBean ids.
            val soundId = Packet.byteArrayToInt_Little(data, 28)
            TGLog.d(TAG, "Current alarm tone id from device: $soundId")
            updateState { copy(currentVoiceId = soundId.toString()) }

            // The system voice list is only fetched after a capability reply reporting at least
            // one codec. Until then systemVoices stays at its initial value, and
            // sendSystemVoiceCommand rejects indexes outside it.
            if (alarmToneCapBean.nSupportedAudioCodecs > 0) {
                deviceItem?.let {
                    onSystemVoiceReceived(
                        alarmToneCapBean.strFormats.toString(),
                        alarmToneCapBean.strCodecs.toString(),
                        it
                    )
                }
            }
        }
    }

    /**
     * 获取系统语音
     */
    fun getSystemVoice() {
        // Sends the same 1052 request as getAlarmToneCapability, but through a freshly looked-up
        // camera and with no network check.
        val currentDeviceItem = deviceItem
        val currentCamera = currentDeviceItem?.let {
            CameraHub.getInstance().getCamera(it.uuid)
        }

        currentCamera?.let {
            it.sendIOCtrl(
                1052,
                ByteArray(0)
            )
        }
    }

    private fun isNetWork(camera: Camera?): Boolean {
        // True only when the phone has network, the camera is non-null and the camera reports
        // connected. A null camera is therefore handled here and does not need a separate check
        // before the call.
        return NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication()) && camera != null && camera.isConnected()
    }

    /**
     * 获取系统语音列表
     */
    fun onSystemVoiceReceived(fileFormat: String, audioFormat: String, deviceItem: DeviceItem) {
        // The first two values come straight from the capability bean's strFormats and strCodecs.
        // volume_level and from are fixed for this screen.
        val paramMap = HashMap<String, String>()
        paramMap["file_format"] = fileFormat
        paramMap["audio_format"] = audioFormat
        paramMap["volume_level"] = "1"
        paramMap["uuid"] = deviceItem.uuid
        paramMap["from"] = "device_alarm"

        // The request runs on the io scheduler, and the state is updated on the main thread.
        TGHttp.getInstance().getBellAudioList(paramMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ClientObserver<List<DeviceBellBean>>() {
                override fun onSuccess(deviceBeanArrayList: List<DeviceBellBean>?) {
                    updateState { copy(systemVoices = deviceBeanArrayList ?: emptyList()) }
                }

                // Both error paths clear the list rather than keep an old one, so a failed fetch
                // leaves nothing selectable.
                override fun onResponseError(errorCode: Int, errorInfo: String) {
                    updateState { copy(systemVoices = emptyList()) }
                }

                override fun onOtherError(error: String) {
                    updateState { copy(systemVoices = emptyList()) }
                }
            })
    }

    /**
     * 播放系统语音
     */
    fun playSystemVoice() {
        val currentDeviceItem = deviceItem
        val currentCamera = currentDeviceItem?.let {
            CameraHub.getInstance().getCamera(it.uuid)
        }

        currentCamera?.let {
            if (isNetWork(it)) {
                it.sendIOCtrl(
                    1056,
                    ByteArray(0)
                )
            }
        }
    }

    /**
     * 发送系统语音命令
     */
    fun sendSystemVoiceCommand(voiceIndex: Int) {
        // A null camera fails this network check first, so the user sees the network toast before
        // the initialization check below is reached.
        if (!isNetWork(camera)) {
            TGLog.w(TAG, "Network not available for sendSystemVoiceCommand")
            sendUiEffect(DispenseFoodVoiceSettingsEffect.BottomToast(getResStr(R.string.txt_network_anomaly)))
            return
        }
        // Without alarmToneCapBean there are no format bytes for the packet header.
        if (camera == null || alarmToneCapBean == null) {
            TGLog.w(TAG, "Camera or alarmToneCapBean not initialized")
            return
        }
        try {
            val systemVoiceList = uiState.value.systemVoices
            // Only the upper bound is checked. A negative index throws on the list access and
            // lands in the catch, which shows the same network toast.
            if (voiceIndex >= systemVoiceList.size) {
                TGLog.w(TAG, "Invalid voiceIndex: $voiceIndex, systemVoices size: ${systemVoiceList.size}")
                return
            }
            val selectedVoice = systemVoiceList[voiceIndex]
            val voiceId = selectedVoice.id
            // A voice with a null id is skipped silently. Only the first URL is used, and a voice
            // with no URLs shows the network toast.
            voiceId?.let { id ->
                TGLog.d(TAG, "sendSystemVoiceCommand: voiceIndex=$voiceIndex, voiceId=$id")
                val urls = selectedVoice.urls
                if (urls != null && urls.isNotEmpty()) {
                    val voiceDataUrl = urls[0]
                    TGLog.d(TAG, "Starting async download for voice setting: $voiceDataUrl")
                    downloadVoiceDataAndSet(id, voiceDataUrl)
                } else {
                    TGLog.w(TAG, "No URLs available for voice download")
                    sendUiEffect(DispenseFoodVoiceSettingsEffect.BottomToast(getResStr(R.string.txt_network_anomaly)))
                }
            }
        } catch (e: Exception) {
            TGLog.e(TAG, "Error in sendSystemVoiceCommand: ${e.message}")
            sendUiEffect(DispenseFoodVoiceSettingsEffect.BottomToast(getResStr(R.string.txt_network_anomaly)))
        }
    }

    /**
     * 异步下载语音数据并设置到设备
     */
    private fun downloadVoiceDataAndSet(voiceId: String, voiceDataUrl: String) {
        // Raises the loading count before the coroutine starts, so the loader shows for the whole
        // download.
        setLoading(true)
        // Runs on Main. downloadVoiceDataSuspend switches to IO itself, so sendVoiceDataToDevice
        // and the state updates run back on the main thread.
        viewModelScope.launch(Dispatchers.Main) {
            try {
                TGLog.d(TAG, "Starting download from: $voiceDataUrl for voiceId: $voiceId")
                val audioData = downloadVoiceDataSuspend(voiceDataUrl)
                if (audioData != null && audioData.isNotEmpty()) {
                    TGLog.d(TAG, "Downloaded voice data size: ${audioData.size} bytes")

                    sendVoiceDataToDevice(voiceId, audioData)
                    // sendVoiceDataToDevice has already added its own count, so the loader stays
                    // on until the device's reply for 1054 arrives.
                    setLoading(false)
                } else {
                    setLoading(false)
                    TGLog.w(TAG, "Downloaded voice data is empty")
                    sendUiEffect(DispenseFoodVoiceSettingsEffect.BottomToast(getResStr(R.string.txt_network_anomaly)))
                }
            } catch (e: Exception) {
                setLoading(false)
                TGLog.e(TAG, "Error in downloadVoiceDataAndSet: ${e.message}")
            }
        }
    }

    // A shared builder with 15-second connect, 30-second read and 30-second write timeouts.
    // OkHttp's own retry is off, so the three-attempt loop in downloadVoiceDataSuspend is the only
    // retry. Its dns setting is changed by both clients below, and each build takes the setting in
    // force at that moment.
    private val clientBuilder = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false)

    // Built on first use, with Dns.SYSTEM set explicitly, so the DNS-over-HTTPS lookups themselves
    // never go back through the fallback resolver.
    private val publicDnsLookupClient: OkHttpClient by lazy {
        clientBuilder
            .dns(Dns.SYSTEM)
            .build()
    }

    // Asks for A records first and then AAAA. The LinkedHashSet drops addresses that appear in
    // both answers and keeps IPv4 addresses ahead of IPv6.
    private fun queryAliPublicDns(hostname: String): List<InetAddress> {
        val result = LinkedHashSet<InetAddress>()
        result += queryAliPublicDnsByType(hostname, "A")
        result += queryAliPublicDnsByType(hostname, "AAAA")
        return result.toList()
    }

    private fun queryAliPublicDnsByType(hostname: String, recordType: String): List<InetAddress> {
        // Any failure, such as a network error, a non-2xx code, an empty body or bad JSON, yields
        // an empty list instead of throwing, so the caller can tell "no fallback" from a result.
        return try {
            val url = HttpUrl.Builder()
                .scheme("https")
                .host("dns.alidns.com")
                .addPathSegment("resolve")
                .addQueryParameter("name", hostname)
                .addQueryParameter("type", recordType)
                .build()

            val response = publicDnsLookupClient.newCall(
                Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", "Android-App")
                    .build()
            ).execute()

            // use closes the response on every path, including the early returns inside the
            // lambda, which return from the whole function.
            response.use {
                if (!it.isSuccessful) {
                    TGLog.w(TAG, "AliPublicDns HTTP error for $hostname type=$recordType code=${it.code}")
                    return emptyList()
                }

                val bodyText = it.body?.string().orEmpty()
                if (bodyText.isEmpty()) {
                    TGLog.w(TAG, "AliPublicDns empty body for $hostname type=$recordType")
                    return emptyList()
                }

                // Expects a JSON object with an "Answer" array whose entries carry the address in
                // "data". With no Answer key, the result is an empty list.
                val answerArray = JSONObject(bodyText).optJSONArray("Answer") ?: return emptyList()

                buildList {
                    for (i in 0 until answerArray.length()) {
                        val data = answerArray.optJSONObject(i)?.optString("data")
                        // A blank entry is skipped, and so is one InetAddress.getByName rejects,
                        // so one bad record does not drop the others.
                        if (!data.isNullOrBlank()) {
                            try {
                                add(InetAddress.getByName(data))
                            } catch (_: Exception) {
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            TGLog.w(TAG, "AliPublicDns lookup failed for $hostname type=$recordType", e)
            emptyList()
        }
    }

    private suspend fun downloadVoiceDataSuspend(voiceDataUrl: String): ByteArray? =
        withContext(Dispatchers.IO) {
            // A custom resolver: the system lookup is tried first. An empty result is turned into
            // UnknownHostException, so it reaches the same fallback as a real lookup failure.
            val client = clientBuilder.dns(
                object : Dns {
                    override fun lookup(hostname: String): List<InetAddress> {
                        return try {
                            val addresses = Dns.SYSTEM.lookup(hostname)
                            if (addresses.isEmpty()) {
                                throw UnknownHostException("No IP address found for $hostname")
                            } else {
                                TGLog.d(TAG, "DNS lookup success for $hostname, addresses=${addresses.joinToString()}")
                                addresses
                            }
                        } catch (e: UnknownHostException) {
                            TGLog.i(TAG, "System DNS lookup failed for $hostname, trying fallback DNS")
                            // The public DNS fallback is used only after the system lookup fails.
                            // If it also finds nothing, the original exception is thrown again,
                            // and the download loop counts that as a DNS failure.
                            val fallbackAddresses = queryAliPublicDns(hostname)
                            if (fallbackAddresses.isEmpty()) {
                                throw e
                            } else {
                                TGLog.i(TAG, "Fallback DNS success for $hostname, addresses=${fallbackAddresses.joinToString()}")
                                fallbackAddresses
                            }
                        }
                    }
                }
            ).build()

            // Attempts 0, 1 and 2. A one-second delay follows each exception except on the last
            // attempt, so the worst case adds two seconds on top of the timeouts.
            repeat(3) { attempt ->
                try {
                    val request = Request.Builder()
                        .url(voiceDataUrl)
                        .addHeader("User-Agent", "Android-App")
                        .build()

                    val response = client.newCall(request).execute()
                    response.use {
                        // A successful response with a null body skips the read block, and the
                        // loop goes on to the next attempt.
                        if (it.isSuccessful) {
                            it.body?.byteStream()?.use { stream ->
                                val byteArrayOutputStream = ByteArrayOutputStream()
                                val buffer = ByteArray(8192)
                                var bytesRead: Int
                                while (stream.read(buffer).also { bytesRead = it } != -1) {
                                    byteArrayOutputStream.write(buffer, 0, bytesRead)
                                }
                                return@withContext byteArrayOutputStream.toByteArray()
                            }
                        } else {
                            // A non-2xx status moves straight to the next attempt with no delay,
                            // since the delay sits only in the catch blocks.
                            TGLog.w(TAG, "HTTP Error: ${it.code}")
                        }
                    }
                } catch (e: UnknownHostException) {
                    TGLog.e(TAG, "DNS failed after system/fallback lookup (attempt $attempt): ${e.message}")
                    // delay runs inside withContext, so cancelling viewModelScope stops the
                    // retries here.
                    if (attempt < 2) delay(1000L)
                } catch (e: SocketTimeoutException) {
                    TGLog.e(TAG, "Timeout (attempt $attempt): ${e.message}")
                    if (attempt < 2) delay(1000L)
                } catch (e: Exception) {
                    TGLog.e(TAG, "Error (attempt $attempt): ${e.message}")
                    if (attempt < 2) delay(1000L)
                }
            }
            // Null tells downloadVoiceDataAndSet to lower the loading count and show the network
            // toast.
            TGLog.w(TAG, "Download failed after retries for url: $voiceDataUrl")
            return@withContext null
        }

    /**
     * 发送语音数据到设备
     */
    private fun sendVoiceDataToDevice(voiceId: String, pcmData: ByteArray) {
        // The camera may have disconnected during the download, so the network check is repeated
        // here.
        if (!isNetWork(camera)) {
            TGLog.w(TAG, "Network not available for sendVoiceDataToDevice")
            sendUiEffect(DispenseFoodVoiceSettingsEffect.BottomToast(getResStr(R.string.txt_network_anomaly)))
            return
        }
        if (camera == null || alarmToneCapBean == null) {
            TGLog.w(TAG, "Camera or alarmToneCapBean not initialized")
            return
        }
        try {
            // The count added here is removed only by the set-command reply or by the catch below.
            // The early returns above add nothing to it.
            setLoading(true)
            TGLog.d(TAG, "sendVoiceDataToDevice: voiceId=$voiceId, dataSize=${pcmData.size}")

            // voiceId.toInt throws for a non-numeric id, and the catch then takes this method's
            // loading count back. The type value is 2 for both system and custom voices. Example:
            // a 5000-byte download becomes a 5012-byte packet.
            val content = buildContentPacket(
                voiceId.toInt(),
                2,
                alarmToneCapBean!!.fileFormats,
                alarmToneCapBean!!.audioCodecs,
                pcmData
            )
            camera?.sendIOCtrl(1054, content)
        } catch (e: Exception) {
            setLoading(false)
            TGLog.e(TAG, "Error in sendVoiceDataToDevice: ${e.message}")
        }
    }


    /**
     * 发送自定义语音命令
     */
    fun sendCustomVoiceCommand() {
        // Same guard order as sendSystemVoiceCommand. This path never raises the loading count,
        // and the later reply's setLoading(false) is clamped at 0.
        if (!isNetWork(camera)) {
            sendUiEffect(DispenseFoodVoiceSettingsEffect.BottomToast(getResStr(R.string.txt_network_anomaly)))
            return
        }
        if (camera == null || alarmToneCapBean == null) {
            TGLog.w(TAG, "Camera or alarmToneCapBean not initialized")
            return
        }
        try {
            val customVoiceFile = getCustomVoiceFile()
            if (!customVoiceFile.exists() || customVoiceFile.length() <= 0) {
                TGLog.w(TAG, "Custom voice file does not exist or is empty")
                return
            }
            val originalAudioData = FileUtil.readFile(customVoiceFile)
            if (originalAudioData == null || originalAudioData.isEmpty()) {
                TGLog.w(TAG, "Custom voice file is empty")
                return
            }
            // Drops the first 80 bytes only when the file is longer than 80 bytes. A 1000-byte
            // file sends 920 bytes, while a file of exactly 80 bytes is sent whole.
            val processedAudioData = if (originalAudioData.size > 80) {
                originalAudioData.copyOfRange(80, originalAudioData.size)
            } else {
                originalAudioData
            }
            if (processedAudioData.isEmpty()) {
                TGLog.w(TAG, "Processed voice data is empty")
                return
            }
            // -1 is written into the header as four 0xFF bytes. It marks the custom voice, unlike
            // the positive numeric ids of system voices.
            val customVoiceId = -1

            val content = buildContentPacket(
                customVoiceId,
                2,
                alarmToneCapBean!!.fileFormats,
                alarmToneCapBean!!.audioCodecs,
                processedAudioData
            )
            TGLog.d(
                TAG,
                "sendCustomVoiceCommand: voiceId=$customVoiceId, originalDataSize=${originalAudioData.size}, processedDataSize=${processedAudioData.size}"
            )

            camera?.sendIOCtrl(1054, content)
        } catch (e: Exception) {
            TGLog.e(TAG, "sendCustomVoiceCommand error: ${e.message}")
        }
    }

    /**
     * 获取临时录音文件
     */
    fun getTempRecordingFile(): File {
        val context = TGApplicationBase.getContext()
        // Fixed name in the cache dir, shared by all devices. handleRecordingData appends to it,
        // so it keeps growing until clearTempRecordingFile deletes it.
        return File(context.cacheDir, "dispense_food_voice_temp.wav")
    }

    /**
     * 获取自定义声音文件
     */
    fun getCustomVoiceFile(): File {
        // Stored per device in filesDir. With no uuid, every call maps to the same "unknown" file.
        val deviceUuid = deviceItem?.uuid ?: "unknown"
        val fileName = "${deviceUuid}_dispense_food_custom_voice.wav"
        return File(TGApplicationBase.getContext().filesDir, fileName)
    }

    /**
     * 检查是否有自定义声音
     */
    fun hasCustomVoice(): Boolean {
        val customVoiceFile = getCustomVoiceFile()
        return customVoiceFile.exists() && customVoiceFile.length() > 0
    }

    /**
     * 获取音频编码数据
     */
    fun getAudioCodecs(): Int {
        // 0 when the capability bean was never created.
        return alarmToneCapBean?.audioCodecs ?: 0
    }

    /**
     * 构建内容数据包
     */
    fun buildContentPacket(
        voiceId: Int,
        type: Int,
        fileFormat: Int,
        audioFormat: Int,
        audioData: ByteArray?
    ): ByteArray {
        // A null payload gives a 12-byte header with length 0.
        val audioDataLength = audioData?.size ?: 0
        val contentBuffer = ByteArray(12 + audioDataLength)

        // Layout, all little-endian: bytes 0-3 voice id, 4-5 type, 6 file format, 7 audio format,
        // 8-11 payload length, then the payload. Example: id 7, type 2 and 100 bytes give 112
        // bytes, with bytes 8-11 = 100, 0, 0, 0.
        writeIntLE(contentBuffer, 0, voiceId)
        // type is written as two bytes, so only its low 16 bits survive. The two format bytes keep
        // only their low 8 bits through toByte.
        contentBuffer[4] = (type and 0xFF).toByte()
        contentBuffer[5] = ((type shr 8) and 0xFF).toByte()
        contentBuffer[6] = fileFormat.toByte()
        contentBuffer[7] = audioFormat.toByte()

        writeIntLE(contentBuffer, 8, audioDataLength)

        if (audioData != null) {
            System.arraycopy(audioData, 0, contentBuffer, 12, audioDataLength)
        }

        return contentBuffer
    }

    // Writes the least significant byte first. Example: 0x01020304 becomes 04 03 02 01 at
    // offset..offset+3.
    private fun writeIntLE(buffer: ByteArray, offset: Int, value: Int) {
        buffer[offset] = (value and 0xFF).toByte()
        buffer[offset + 1] = ((value shr 8) and 0xFF).toByte()
        buffer[offset + 2] = ((value shr 16) and 0xFF).toByte()
        buffer[offset + 3] = ((value shr 24) and 0xFF).toByte()
    }

    /**
     * 处理录制的音频数据
     */
    fun handleRecordingData(audioData: ByteArray) {
        try {
            val tempFile = getTempRecordingFile()
            // Appends each recorded chunk. The caller must clear the file before a new recording,
            // or the new audio follows the old one.
            tempFile.appendBytes(audioData)

            TGLog.d(
                TAG,
                "Saved PCM data: ${audioData.size} bytes to ${tempFile.absolutePath}, total size: ${tempFile.length()}"
            )
        } catch (e: Exception) {
            TGLog.e(TAG, "Failed to save audio file", e)
        }
    }

    /**
     * 准备临时录音文件以供播放
     */
    fun prepareTempRecordingForPlayback(): String? {
        val tempFile = getTempRecordingFile()

        if (!tempFile.exists() || tempFile.length() == 0L) {
            TGLog.w(TAG, "Temp recording file not exists or empty")
            return null
        }

        try {
            val tempFileHasWavHeader = hasWavHeader(tempFile)
            // A header is added only when hasWavHeader reports none, and the file is rewritten in
            // place with the fixed parameters 8000, 1 and 16. Later calls then find the header and
            // leave the file alone.
            if (!tempFileHasWavHeader) {
                TGLog.d(TAG, "Temp recording file doesn't have WAV header, adding one")
                val rawData = tempFile.readBytes()
                val wavData = AudioDataUtil.ensureWavHeader(rawData, 8000, 1, 16)
                tempFile.writeBytes(wavData!!)
                TGLog.d(TAG, "Added WAV header to temp file, new size: ${tempFile.length()}")
            }
            return tempFile.absolutePath
        } catch (e: Exception) {
            TGLog.e(TAG, "Failed to prepare temp recording for playback: ${e.message}")
            return null
        }
    }

    /**
     * 检查文件是否有WAV头
     */
    fun hasWavHeader(file: File): Boolean {
        // Any exception while checking counts as "no header", which leads callers to rewrite the
        // file with one.
        return try {
            AudioDataUtil.hasWavHeader(file)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 保存录制的录音到自定义语音
     */
    fun saveRecordingToCustomVoice(): Boolean {
        val tempFile = getTempRecordingFile()

        // An empty or missing temp file returns false without touching the existing custom voice.
        if (!tempFile.exists() || tempFile.length() == 0L) {
            TGLog.w(TAG, "Temp recording file not exists or empty")
            return false
        }

        return try {
            // 读取临时文件并保存为自定义语音
            val audioData = FileUtil.readFile(tempFile)
            if (audioData != null && audioData.isNotEmpty()) {
                val customVoiceFile = getCustomVoiceFile()
                // Copies the temp file's current bytes, including a header written by
                // prepareTempRecordingForPlayback if it ran first. It replaces any earlier custom
                // voice for this device.
                FileUtil.writeFile(customVoiceFile, audioData)
                TGLog.d(TAG, "Successfully saved recording to custom voice file")
                true
            } else {
                TGLog.w(TAG, "Failed to read temp recording file")
                false
            }
        } catch (e: Exception) {
            TGLog.e(TAG, "Failed to save recording to custom voice: ${e.message}")
            false
        }
    }

    /**
     * 清理临时录音文件
     */
    fun clearTempRecordingFile() {
        val tempFile = getTempRecordingFile()
        // Returns silently when the file does not exist. The deletion result is only logged.
        if (tempFile.exists()) {
            val deleted = tempFile.delete()
            TGLog.d(TAG, "Temp recording file deleted: $deleted")
        }
    }

    /**
     * 获取自定义语音文件路径（包含WAV头）
     */
    fun getCustomVoiceAddWav(): String? {
        val customVoiceFile = getCustomVoiceFile()

        if (!customVoiceFile.exists() || customVoiceFile.length() == 0L) {
            TGLog.w(TAG, "Custom voice file not exists or empty")
            return null
        }

        try {
            val hasWavHeader = hasWavHeader(customVoiceFile)
            // Same in-place header step as the temp file. The custom voice file is rewritten on
            // disk, and sendCustomVoiceCommand later reads it in that form.
            if (!hasWavHeader) {
                TGLog.d(TAG, "Custom voice file doesn't have WAV header, adding one")
                val rawData = customVoiceFile.readBytes()
                val wavData = AudioDataUtil.ensureWavHeader(rawData, 8000, 1, 16)
                customVoiceFile.writeBytes(wavData!!)
                TGLog.d(TAG, "Added WAV header, new size: ${customVoiceFile.length()}")
            }
            return customVoiceFile.absolutePath
        } catch (e: Exception) {
            TGLog.e(TAG, "Failed to prepare custom voice for playback: ${e.message}")
            return null
        }
    }

    /**
     * 删除自定义语音文件
     */
    fun deleteCustomVoice(): Boolean {
        val customVoiceFile = getCustomVoiceFile()
        // A missing file counts as deleted, so the result is false only when File.delete fails.
        return if (customVoiceFile.exists()) {
            customVoiceFile.delete()
        } else {
            true
        }
    }

    // A reference count, so overlapping operations keep the loader on until each one has finished.
    // Example: two true calls give 2, and one false gives 1, with isLoading still true. Extra
    // false calls never drive it below 0.
    fun setLoading(loading: Boolean) {
        val newCount = if (loading) uiState.value.loadingCount + 1 else maxOf(
            0, uiState.value.loadingCount - 1
        )
        updateState {
            copy(isLoading = newCount > 0, loadingCount = newCount)
        }
    }

    // Each intent either forwards to the method of the same name or emits a navigation effect. The
    // path from prepare and save goes back to the view as RecordingPlaybackReady (null on failure)
    // and RecordingSaved.
    override fun onViewIntent(viewIntent: DispenseFoodVoiceSettingsViewIntent) {
        when (viewIntent) {
            is DispenseFoodVoiceSettingsViewIntent.OpenAddRecord -> {
                sendUiEffect(DispenseFoodVoiceSettingsEffect.NavOpenAddRecord)
            }

            is DispenseFoodVoiceSettingsViewIntent.PrepareTempRecordingForPlayback -> {
                val path = prepareTempRecordingForPlayback()
                sendUiEffect(DispenseFoodVoiceSettingsEffect.RecordingPlaybackReady(path))
            }

            is DispenseFoodVoiceSettingsViewIntent.SaveRecordingToCustomVoice -> {
                val saved = saveRecordingToCustomVoice()
                sendUiEffect(DispenseFoodVoiceSettingsEffect.RecordingSaved(saved))
            }

            is DispenseFoodVoiceSettingsViewIntent.ClearTempRecordingFile -> {
                clearTempRecordingFile()
            }

            is DispenseFoodVoiceSettingsViewIntent.HandleRecordingData -> {
                handleRecordingData(viewIntent.data)
            }
        }
    }
}
