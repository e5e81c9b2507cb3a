/*
 * Builds the recording-settings configuration for a device and sends changes to it. getConfig
 * first reads the current record type and stream index from the device and writes them into the
 * passed DeviceSettingsInfo. getLocalConfig then reads that object, with the device flags and
 * DeviceFeature, to derive the allowed record types, the time-limit mode and values, and the
 * definition labels. The update methods send encoded requests through DeviceClient and turn the
 * device's status field into success or error. recordConfigMutex keeps the record-config read and
 * the type/definition write from running at the same time; the max-time write does not take it.
 */
package com.ixdevex.icam.data.devicerecording.configold

import com.ixdevex.icam.core.common.instruct.TciCmd
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.getResStrList
import com.ixdevex.icam.core.remote.Response
import com.ixdevex.icam.core.remote.instruct.DeviceClient
import com.ixdevex.icam.data.devicerecording.configold.model.RecordVideoConfig
import com.ixdevex.icam.data.devicerecording.configold.model.RecordVideoConfigInfo
import com.ixdevex.icam.data.devicerecording.configold.model.RecordVideoTimeMode
import com.ixdevex.icam.data.devicerecording.configold.model.toExternal
import com.brirolin.base.toolkit.StringUtils
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceFeature
import com.tg.data.bean.DeviceItem
import com.tg.data.bean.DeviceSettingsInfo
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.helper.DeviceTypeHelper
import javax.inject.Inject
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DefaultRecordVideoConfigRepository @Inject constructor(
    private val deviceClient: DeviceClient
) : RecordVideoConfigRepository {

    /**
     * 串行化录像模式与清晰度的读取与设置请求。
     */
    private val recordConfigMutex = Mutex()

    /**
     * Maps each supported resolution code, ignoring case, to a localized label and skips unknown
     * codes. Because fhd, uhd and fud share one label, ["fhd","uhd"] yields two identical entries.
     * If nothing matched (null feature, null list or only unknown codes), the default resolution
     * array is used.
     */
    private fun getResolution(deviceFeature: DeviceFeature?): MutableList<String> {
        val resolutionList: MutableList<String> = mutableListOf()
        deviceFeature?.supportResolutions?.forEach {
            when {
                StringUtils.equalsIgnoreCase(it, "sd") -> resolutionList.add(getResStr(R.string.normal_definition))
                StringUtils.equalsIgnoreCase(it, "hd") -> resolutionList.add(getResStr(R.string.high_definition))
                StringUtils.equalsIgnoreCase(it, "fhd") || StringUtils.equalsIgnoreCase(it, "uhd") || StringUtils.equalsIgnoreCase(it, "fud") ->
                    resolutionList.add(getResStr(R.string.full_high_definition))
                StringUtils.equalsIgnoreCase(it, "wqhd") -> resolutionList.add(getResStr(R.string.full_high_definition_uhd))
            }
        }
        if (resolutionList.size <= 0) {
            resolutionList.addAll(getResStrList(R.array.camera_live_resolution))
        }
        return resolutionList
    }

    /**
     * Only the request is inside the lock; the reply is parsed after it is released. On failure
     * deviceInfo is left unchanged, so the cached values are used.
     */
    private suspend fun syncModeAndDefinitionFromDevice(deviceItem: DeviceItem, deviceInfo: DeviceSettingsInfo) {
        val response = recordConfigMutex.withLock {
            val req = AVIOCTRLDEFs.SMsgAVIoctrlGetRecordReq.parseContent(0)
            // 786: 读取录像配置
            deviceClient.get(deviceItem.uuid, TciCmd.TCI_CMD_GETRECORD_REQ, req)
        }
        // A size above 8 guarantees byte index 8 exists. The record type is the little-endian int
        // at offset 4, and the stream index is the byte at offset 8.
        if (response.isSuccessful && response.data.size > 8) {
            deviceInfo.recordType = Packet.byteArrayToInt_Little(response.data, 4)
            deviceInfo.recordStream = response.data[8]
            TGLog.i(TAG, "syncModeAndDefinitionFromDevice: uuid ${deviceItem.uuid}, type ${deviceInfo.recordType}, definitionIndex ${deviceInfo.recordStream}")
        } else {
            TGLog.i(TAG, "syncModeAndDefinitionFromDevice failed, use local cache: uuid ${deviceItem.uuid}, code ${response.code}, msg ${response.msg}")
        }
    }

    override suspend fun getConfig(
        deviceItem: DeviceItem,
        deviceFeature: DeviceFeature,
        deviceInfo: DeviceSettingsInfo
    ): Response<RecordVideoConfigInfo> {
        // This must finish before getLocalConfig, which reads the recordType and recordStream just
        // written into deviceInfo.
        syncModeAndDefinitionFromDevice(deviceItem, deviceInfo)
        return getLocalConfig(deviceItem, deviceFeature, deviceInfo)
    }

    override fun getLocalConfig(
        deviceItem: DeviceItem,
        deviceFeature: DeviceFeature,
        deviceSettingsInfo: DeviceSettingsInfo
    ): Response<RecordVideoConfigInfo> {
        val isCar = DeviceItemHelper.isCar(deviceItem)
        val isSolar = DeviceTypeHelper.isSolar(deviceItem.attrs)
        val isVoiceMan = DeviceItemHelper.isVoiceMan(deviceItem, deviceSettingsInfo)
        val isBattery = DeviceItemHelper.isLowPowerDevice(deviceItem)
        val support_record_res = deviceFeature.recordConf
        val isAllTimeWardwork = deviceFeature.alltiMeWork

        val recordTypeList = mutableListOf<Int>()
        var recordType = -1
        // A battery device that is neither solar nor all-time gets an empty type list, and
        // recordType stays -1.
        if (!isSolar && !isAllTimeWardwork && isBattery) {
        } else {
            // Solar or all-time devices offer 3 then 1. Other devices put 2 first; non-car devices
            // then add 1 (unless voice-man) and 0. For example, a plain non-car, non-voice-man
            // device gets [2,1,0].
            if (isSolar || isAllTimeWardwork) {
                recordTypeList.add(3)
                recordTypeList.add(1)
            } else {
                recordTypeList.add(2)
                if (!isCar) {
                    if (!isVoiceMan) {
                        recordTypeList.add(1)
                    }
                    recordTypeList.add(0)
                }
            }
            // Keeps the stored type if it is offered, else takes the first entry. For example, a
            // stored 0 with the list [3,1] becomes 3.
            recordType = if (recordTypeList.isNotEmpty()) {
                if (recordTypeList.contains(deviceSettingsInfo.recordType)) {
                    deviceSettingsInfo.recordType
                } else {
                    recordTypeList.first()
                }
            } else {
                -1
            }
        }

        var timeMode: RecordVideoTimeMode = RecordVideoTimeMode.NONSUPPORT
        val timeModeList = mutableListOf<Int>()
        var selectIndex = -1
        // Only solar, all-time or battery devices get a time limit; others keep NONSUPPORT, an
        // empty list and -1.
        if (isSolar || isAllTimeWardwork || isBattery) {
            val startVal = deviceFeature.recordForm
            val endVal = deviceFeature.recordUntil

            // Uses RANGE with timeConfig [recordForm, recordUntil] when the start is at least 1
            // and the end at least 2. Otherwise it uses LIST with the fixed values 10, 20 and 60.
            val supportRange = startVal >= 1 && endVal >= 2
            timeMode = if (supportRange) {
                RecordVideoTimeMode.RANGE
            } else {
                RecordVideoTimeMode.LIST
            }
            if (timeMode == RecordVideoTimeMode.LIST) {
                timeModeList.add(10)
                timeModeList.add(20)
                timeModeList.add(60)
            } else {
                timeModeList.add(startVal)
                timeModeList.add(endVal)
            }
            val currentOne = deviceSettingsInfo.max_awake_time
            val isCurrentOneInRange = when (timeMode) {
                RecordVideoTimeMode.LIST -> {
                    timeModeList.contains(currentOne)
                }

                RecordVideoTimeMode.RANGE -> {
                    currentOne in timeModeList.first()..timeModeList.last()
                }

                else -> {
                    true
                }
            }
            // Holds a time value, not a list position. With RANGE [5,60], a max_awake_time of 30
            // is kept and 90 falls back to 5; with LIST, 15 falls back to 10.
            selectIndex = if (isCurrentOneInRange) currentOne else timeModeList.first()
        }

        val supportedMaxTimeResArr = ArrayList<String>()
        var supportedMaxTimeResSelectedIndex = -1
        // Car devices and devices without recordConf get an empty definition list and index -1.
        if (!isCar) {
            if (support_record_res) {
                supportedMaxTimeResArr.addAll(getResolution(deviceFeature))

                val recordVideoStream = deviceSettingsInfo.recordStream
                // Clamps the stored stream index into the label list. With 3 labels, a negative
                // value gives 0 and 5 gives 2.
                supportedMaxTimeResSelectedIndex = when {
                    recordVideoStream >= 0 && recordVideoStream < supportedMaxTimeResArr.size -> recordVideoStream.toInt()
                    recordVideoStream < 0 -> 0
                    else -> supportedMaxTimeResArr.size - 1
                }
            }
        }
        TGLog.i(TAG, "getConfig:uuid ${deviceItem.uuid},type ${deviceSettingsInfo.recordType},max time ${deviceSettingsInfo.max_awake_time},definitionIndex ${deviceSettingsInfo.recordStream}")
        val info = RecordVideoConfig(
            recordType = recordType,
            recordTypeList = recordTypeList,
            timeMode = timeMode,
            timeConfig = timeModeList,
            maxTime = selectIndex,
            definitionList = supportedMaxTimeResArr,
            definitionIndex = supportedMaxTimeResSelectedIndex
        )
        TGLog.i(TAG, "RecordVideoConfig:$info")
        // Always returns success with an empty message, even when lists are empty.
        return Response.success("", info.toExternal())
    }

    override suspend fun updateRecordVideoMaxTime(
        deviceItem: DeviceItem, maxTime: Int
    ): Response<Int> {
        // The reply's little-endian int at offset 4 is a status. A status of 0 means success, and
        // that 0 is what the response carries, not the new time.
        val bytes = AVIOCTRLDEFs.SMsgAVIoctrlGetMaxAwakeTimeReq.parseContent(maxTime)
        // 1066: 设置最长录像时间
        val response =
            deviceClient.post(deviceItem.uuid, TciCmd.TCI_CMD_SET_MAX_AWAKE_TIME, bytes)
        if (response.isSuccessful) {
            // Shadows the maxTime parameter.
            val maxTime = Packet.byteArrayToInt_Little(response.data, 4)
            return if (maxTime == 0) {
                Response.success(response.msg, maxTime)
            } else {
                Response.error(msg = "Update failed", data = null)
            }
        }
        // Transport failures pass the client's code and message through.
        return Response.error(response.code, response.msg, null)
    }

    override suspend fun updateRecordVideoTypeAndDefinition(
        deviceItem: DeviceItem, type: Int, recordStream: Int
    ): Response<Int> {
        // Sends type and stream in one request, under the same lock as the read, so a concurrent
        // getConfig sees either the old or the new pair.
        val response = recordConfigMutex.withLock {
            val bArr = AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(
                0, type, recordStream.toByte()
            )
            // 784: 设置录像模式与清晰度
            deviceClient.post(deviceItem.uuid, TciCmd.TCI_CMD_SETRECORD_REQ, bArr)
        }
        if (response.isSuccessful) {
            // Byte index 3 of the reply is the status. Only 0 is success, and 0 is returned as
            // data.
            val code = response.data[3]
            return if (code.toInt() == 0) {
                Response.success(response.msg, code.toInt())
            } else {
                Response.error(msg = response.msg, data = null)
            }
        }
        // Transport failures keep the client's code and message.
        return Response.error(response.code, response.msg, null)
    }

    companion object {
        private const val TAG = "DefaultRecordVideoConfigRepository"
    }
}
