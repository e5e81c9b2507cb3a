/*
 * Turns app-level camera requests into raw commands: each method picks a command code and builds a
 * byte payload, either by hand with Packet's little-endian helpers into zero-filled arrays or
 * through an AVIOCTRLDEFs parseContent builder. Most methods end in sendIOCtrl, which wraps the
 * code and payload in an Instruction for deviceFacade.instruct.sendInternal. The zoom and
 * primary-view methods instead go through ZoomInstruction and PrimaryViewInstruction with empty
 * callbacks. No method returns a device reply, and the object keeps no state beyond its constants.
 */
package com.tg.app.sdk

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Instruction
import com.brirolin.core.universal.instructions.PrimaryViewInstruction
import com.brirolin.core.universal.instructions.ZoomInstruction
import com.ixdevex.icam.core.common.instruct.TciCmd
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.app.camera.Camera
import com.tg.app.camera.CameraHelper
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

object DeviceCmdHelper {

    /**
     * Log tag used by setLedStatusCMD and sendPTZCMDShort.
     */
    const val TAG = "DeviceCmdHelper_"

    /**
     * Event selector written as a little-endian int by getDefenceAudio, getDefenceEventAudioSwitch
     * and setDefenceEventAudioSwitch, so the get and set calls address the same event.
     */
    private const val ECEVENT_SOUND = 3

    @JvmStatic
    fun get2LensesCapZoomCMD(deviceFacade: DeviceFacade) {
        // Eight zero bytes is also what getPresetPointsListCMD would build for usePoints 0, which
        // is why that method can delegate here.
        sendIOCtrl(deviceFacade, CameraHelper.TCI_CMD_GET_PSP_REQ, ByteArray(8))
    }

    @JvmStatic
    fun setLedStatusCMD(deviceFacade: DeviceFacade, light: Int) {
        TGLog.i(TAG, "setLedStatusCMD deviceFacade = $deviceFacade, on = $light")
        sendIOCtrl(deviceFacade, TciCmd.TCI_CMD_SET_LED_STATUS, AVIOCTRLDEFs.Tcis_SetCameraStatus.parseContent(light))
    }

    @JvmStatic
    fun getPspCMD(deviceFacade: DeviceFacade){
        get2LensesCapZoomCMD(deviceFacade)
    }
    @JvmStatic
    fun setMicrophoneCMD(deviceFacade: DeviceFacade, mic: Int) {
        sendIOCtrl(deviceFacade, CameraHelper.TCI_CMD_SET_MICROPHONE_REQ, AVIOCTRLDEFs.Tcis_SetMicroPhoneReq.parseContent(mic))
    }

    /**
     * The index argument is passed to current() as given. The callback is empty, so the reply is
     * not used by this method.
     */
    @JvmStatic
    fun getZoomOr2LensesCMD(deviceFacade: DeviceFacade, index: Int) {
        ZoomInstruction(deviceFacade).current(index){}
    }

    @JvmStatic
    fun setPrimaryViewCmd(deviceFacade: DeviceFacade, id: Int) {
        // The reply reaches only the empty callback, so the device's answer is not used by this
        // method.
        PrimaryViewInstruction(deviceFacade).update(id){}
    }

    @JvmStatic
    fun getPrimaryViewCmd(deviceFacade: DeviceFacade){
        PrimaryViewInstruction(deviceFacade).current {  }
    }

    @JvmStatic
    fun set2LensesCmd(deviceFacade: DeviceFacade, zoom: Float) {
        // Uses the same code and builder as setPtzPosReq, but fixes x and y at -1f, puts zoom in
        // the z slot and passes 0 and 1 as the last two arguments.
        sendIOCtrl(deviceFacade, 1032, AVIOCTRLDEFs.Tcis_SetPtzPosReq.parseContent(-1f, -1f, zoom, 0, 1))
    }

    @JvmStatic
    fun setPtzPosReq(deviceFacade: DeviceFacade, ptzPos: AVIOCTRLDEFs.Tcis_SetPtzPosReq?, zoom: Int, focus: Int) {
        // A null ptzPos sends nothing and reports nothing.
        if (ptzPos != null) {
            sendIOCtrl(deviceFacade, 1032, AVIOCTRLDEFs.Tcis_SetPtzPosReq.parseContent(ptzPos.x, ptzPos.y, ptzPos.z, zoom, focus))
        }
    }

    @JvmStatic
    fun getPresetPointsListCMD(deviceFacade: DeviceFacade, usePoints: Short) {
        if (usePoints.toInt() == 0) {
            getPspCMD(deviceFacade)
            return
        }
        // Bytes 2 and 3 receive the two bytes from shortToByteArray_Little; bytes 0, 1 and 4 to 7
        // stay zero.
        val reqPar = ByteArray(8)
        val usePointsBy = Packet.shortToByteArray_Little(usePoints)
        System.arraycopy(usePointsBy, 0, reqPar, 2, 2)
        sendIOCtrl(deviceFacade, CameraHelper.TCI_CMD_GET_PSP_REQ, reqPar)
    }

    @JvmStatic
    fun getPresetPointsEnableCMD(deviceFacade: DeviceFacade) {
        // Same code as getPspCMD; only the payload differs, the int 1 instead of eight zero bytes.
        sendIOCtrl(deviceFacade, CameraHelper.TCI_CMD_GET_PSP_REQ, Packet.intToByteArray_Little(1))
    }

    @JvmStatic
    fun playLampAudio(deviceFacade: DeviceFacade, scense: Int, volume: Short, loop: Int, duration: Int, data: ByteArray?) {
        // data may be null and is handed to the builder unchanged.
        sendIOCtrl(deviceFacade, 854, AVIOCTRLDEFs.Tcis_SetAlarmTone_Req.parseContent(scense, volume, loop, duration, data))
    }

    @JvmStatic
    fun getSignalLevelCMD(deviceFacade: DeviceFacade) {
        sendIOCtrl(deviceFacade, TciCmd.TCI_CMD_GET_WIFI_SIGNALLEVEL, byteArrayOf(0))
    }

    @JvmStatic
    fun getBatteryStatusCMD(deviceFacade: DeviceFacade) {
        sendIOCtrl(deviceFacade, TciCmd.TCI_CMD_GET_BATTERY_STATUS, byteArrayOf(0))
    }

    @JvmStatic
    fun getDefenceAudio(deviceFacade: DeviceFacade) {
        // Same payload as getDefenceEventAudioSwitch; only the command code differs.
        sendIOCtrl(deviceFacade, 810, Packet.intToByteArray_Little(ECEVENT_SOUND))
    }

    @JvmStatic
    fun getDefenceEventAudioSwitch(deviceFacade: DeviceFacade) {
        sendIOCtrl(deviceFacade, 798, Packet.intToByteArray_Little(ECEVENT_SOUND))
    }

    @JvmStatic
    fun getPtzTracks(deviceFacade: DeviceFacade) {
        // getPtzTracksReqCMD uses the same code 1142 but sends the int 1 instead of eight zero
        // bytes.
        sendIOCtrl(deviceFacade, 1142, ByteArray(8))
    }

    @JvmStatic
    fun setDefenceEventAudioSwitch(deviceFacade: DeviceFacade, open: Boolean) {
        // Layout: bytes 0 to 3 hold the event selector, bytes 4 to 7 hold 1 for open or 0 for
        // closed; each arraycopy needs at least four bytes from intToByteArray_Little.
        val data = ByteArray(8)
        val event = Packet.intToByteArray_Little(ECEVENT_SOUND)
        val filing = Packet.intToByteArray_Little(if (open) 1 else 0)
        System.arraycopy(event, 0, data, 0, 4)
        System.arraycopy(filing, 0, data, 4, 4)
        sendIOCtrl(deviceFacade, 796, data)
    }

    @JvmStatic
    fun getDeviceRunTimeState(deviceFacade: DeviceFacade) {
        sendIOCtrl(deviceFacade, 904, ByteArray(4))
    }

    @JvmStatic
    fun getPtzTracksReqCMD(facade: DeviceFacade?) {
        // A null facade sends nothing.
        if (facade != null) {
            val reqPar = Packet.intToByteArray_Little(1)
            sendIOCtrl(facade, 1142, reqPar)
        }
    }

    @JvmStatic
    fun sendPTZCMD(deviceFacade: DeviceFacade, ptzCommand: Int, param: Int) {
        // Overload with the preset point byte fixed at 0.
        sendPTZCMD(deviceFacade, ptzCommand, param, 0.toByte())
    }

    @JvmStatic
    fun sendPTZCMD(deviceFacade: DeviceFacade, ptzCommand: Int, param: Int, point: Byte) {
        // Every Int is cut to its low 8 bits by toByte(), so param 300 arrives as 44; the second,
        // fourth and fifth fields are always 0.
        sendIOCtrl(deviceFacade, CameraHelper.IOTYPE_USER_IPCAM_PTZ_COMMAND, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(ptzCommand.toByte(), 0.toByte(), point, 0.toByte(), 0.toByte(), param.toByte()))
    }

    @JvmStatic
    fun getWatchPosCMD(deviceFacade: DeviceFacade, zoom: Int) {
        val messagePar = ByteArray(8)
        // For zoom 0 the whole eight-byte buffer stays zero; otherwise its int bytes fill offsets
        // 0 to 3.
        if (zoom != 0) {
            val zoomByte = Packet.intToByteArray_Little(zoom)
            System.arraycopy(zoomByte, 0, messagePar, 0, 4)
        }
        sendIOCtrl(deviceFacade, CameraHelper.TCI_CMD_GET_WATCH_POS_REQ, messagePar)
    }

    @JvmStatic
    fun settWatchPosCMD(deviceFacade: DeviceFacade, cur: Int, max: Int, autoZoom: Int) {
        sendIOCtrl(deviceFacade, 1110, AVIOCTRLDEFs.Tcis_SetWatchPosReq.parseContent(cur, max, autoZoom))
    }

    @JvmStatic
    fun getBodyDetectionFrame(deviceFacade: DeviceFacade) {
        sendIOCtrl(deviceFacade, CameraHelper.TCI_CMD_GET_DETECTION_FRAME_REQ, Packet.intToByteArray_Little(0))
    }

    @JvmStatic
    fun setLeaveSetupCMD(deviceFacade: DeviceFacade) {
        // setEnterSetupCMD sends the same one zero byte under Camera.IOTYPE_KEEP_AWAKE; the pair
        // differs only in type code.
        sendIOCtrl(deviceFacade, Camera.IOTYPE_STOP_KEEP_AWAKE, ByteArray(1))
    }

    @JvmStatic
    fun setEnterSetupCMD(deviceFacade: DeviceFacade) {
        sendIOCtrl(deviceFacade, Camera.IOTYPE_KEEP_AWAKE, ByteArray(1))
    }

    @JvmStatic
    fun setCloseCMD(deviceFacade: DeviceFacade, mess: Int) {
        // Same payload builder as setLedStatusCMD, but sent under the device-status code.
        sendIOCtrl(deviceFacade, CameraHelper.TCI_CMD_SET_DEVICE_STATUS_REQ, AVIOCTRLDEFs.Tcis_SetCameraStatus.parseContent(mess))
    }

    @JvmStatic
    fun sendIOCtrl(deviceFacade: DeviceFacade, ioType: Int, message: ByteArray?) {
        // Every raw command in this object passes through here; deviceFacade is not null-checked,
        // so methods taking a nullable facade test it before calling.
        deviceFacade.instruct.sendInternal(Instruction(ioType, message))
    }

    @JvmStatic
    fun setAppAlarmReq(deviceFacade: DeviceFacade) {
        // Bytes 0 to 3 hold the int 1 and bytes 4 to 7 stay zero.
        val messagePar = ByteArray(8)
        val byOpen = Packet.intToByteArray_Little(1)
        System.arraycopy(byOpen, 0, messagePar, 0, 4)
        sendIOCtrl(deviceFacade, TciCmd.TCI_CMD_SET_APP_ALARM, messagePar)
    }

    @JvmStatic
    fun setAlarmLightStateCMD(deviceFacade: DeviceFacade, state: Int) {
        val messagePar = AVIOCTRLDEFs.Tcis_AlarmLightState.parseContent(state)
        sendIOCtrl(deviceFacade, 1090, messagePar)
    }

    @JvmStatic
    fun setSitPoseSens(deviceFacade: DeviceFacade, state: Int) {
        val reqPar = Packet.intToByteArray_Little(state)
        sendIOCtrl(deviceFacade, 1144, reqPar)
    }

    /**
     * 点控云台
     *
     */
    @JvmStatic
    fun sendPTZCMDShort(deviceFacade: DeviceFacade, direction: Int, timerInMS: Int) {
        // Maps a direction code 1 to 8 to one step: vertical steps are 10 and horizontal steps 5,
        // so direction 4 gives x = -5, y = 10 and direction 8 gives x = 5, y = -10.
        var valueX: Int
        var valueY: Int
        var value = 10
        val valueHalf = 5

        when (direction) {
            1 -> {
                valueX = 0
                valueY = value
            } // 上
            2 -> {
                valueX = 0
                valueY = -value
            } // 下
            3 -> {
                valueX = -valueHalf
                valueY = 0
            } // 左
            4 -> {
                valueX = -valueHalf
                valueY = value
            } // 左上
            5 -> {
                valueX = -valueHalf
                valueY = -value
            } // 左下
            6 -> {
                valueX = valueHalf
                valueY = 0
            } // 右
            7 -> {
                valueX = valueHalf
                valueY = value
            } // 右上
            8 -> {
                valueX = valueHalf
                valueY = -value
            } // 右下
            else -> {
                valueX = 0
                valueY = 0
            }
        }
        TGLog.i(TAG, "[sendPTZCMDShort] x = $valueX, y = $valueY")
        // z is always 0 on this path.
        sendPTZCMDShort(deviceFacade, valueX, valueY, 0, timerInMS)
    }

    @JvmStatic
    fun sendPTZCMDShort(deviceFacade: DeviceFacade, x: Int, y: Int, z: Int, timerInMS: Int) {
        // x, y, z and the duration go into one payload sent under code 4096.
        val timer = AVIOCTRLDEFs.SMsgAVIoctrlPtzShortCmd.parseContent(x, y, z, timerInMS)
        sendIOCtrl(deviceFacade, 4096, timer)
    }

    @JvmStatic
    fun getHintTone(deviceFacade: DeviceFacade, language: Int) {
        sendIOCtrl(deviceFacade, 1154, Packet.intToByteArray_Little(language))
    }

    @JvmStatic
    fun setLocateInPicPoints(deviceFacade: DeviceFacade, resultId: Int, pos_x: Float, pos_y: Float) {
        // The fourth builder argument is fixed at 0f.
        sendIOCtrl(deviceFacade, 4098, AVIOCTRLDEFs.Tcis_LocateInPicReq.parseContent(resultId, pos_x, pos_y, 0f))
    }

    @JvmStatic
    fun getHumidity(deviceFacade: DeviceFacade) {
        sendIOCtrl(deviceFacade, CameraHelper.TCI_CMD_GET_HUMIDITY_SETTING_REQ, Packet.intToByteArray_Little(0))
    }

    @JvmStatic
    fun getTemper(facade: DeviceFacade?) {
        // A null facade sends nothing.
        if (facade != null) {
            val reqPar = Packet.intToByteArray_Little(0)
            sendIOCtrl(facade, CameraHelper.TCI_CMD_GET_TEMPERATURE_SETTING_REQ, reqPar)
        }
    }

    @JvmStatic
    fun getWaterMask(deviceFacade: DeviceFacade) {
        sendIOCtrl(deviceFacade, 886, AVIOCTRLDEFs.Tcis_GetOsdReq.parseContent())
    }

    @JvmStatic
    fun getLightState(deviceFacade: DeviceFacade) {
        val reqPar = AVIOCTRLDEFs.Tcis_GetLightReq.parseContent(0x00)
        sendIOCtrl(deviceFacade, 852, reqPar)
    }

    @JvmStatic
    fun setLightState(deviceFacade: DeviceFacade, bFlag: Short, color: Short, bright: Byte, contrast: Byte, saturation: Byte, sharpness: Byte) {
        // Arguments pass to the builder unchanged and in the same order.
        val reqPar = AVIOCTRLDEFs.Tcis_SetLightReq.parseContent(bFlag, color, bright, contrast, saturation, sharpness)
        sendIOCtrl(deviceFacade, 850, reqPar)
    }

    @JvmStatic
    fun getTimelapseRecordModeReq(deviceFacade: DeviceFacade) {
        sendIOCtrl(deviceFacade, 790, AVIOCTRLDEFs.Tcis_GetTimelapseRecordModeReq.parseContent())
    }

    @JvmStatic
    fun setTimelapseRecordMode(facade: DeviceFacade?, mode: Int, interval: Int) {
        // A null facade sends nothing, and the payload is not built.
        if (facade != null) {
            val reqPar = AVIOCTRLDEFs.Tcis_SetTimelapseRecordModeReq.parseContent(mode, interval)
            sendIOCtrl(facade, CameraHelper.TCI_CMD_SET_TIMELAPSE_RECORD_MODE_REQ, reqPar)
        }
    }
}
