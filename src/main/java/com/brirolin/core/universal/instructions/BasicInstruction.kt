/*
 * Sends device commands through the facade's instruct builder and turns each reply into a Ret or
 * Resp that is delivered to the caller's Consumer. Every public method first checks
 * deviceFacade.connected(): when it is false, the method reports error -1 at once and sends
 * nothing; when it is true, it builds a command, attaches any payload and passes the reply to a
 * private companion handler. The handlers share one pattern: ResponseHelper.path decides whether
 * the reply succeeded, and on failure the reply's code and message are forwarded, with -1 and a
 * fallback text when either is null. queryUserDefineFeature is built on queryProperties, so its
 * result depends on the feature JSON that call parses.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer

import com.alibaba.fastjson.JSON
import com.welveto.custom.base.DeviceFeatureSettings
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.app.camera.Camera
import com.tg.app.camera.CameraHelper
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog

import kotlin.text.Charsets

@Suppress("unused")
class BasicInstruction(val deviceFacade: DeviceFacade) {

    companion object {

        const val TAG = "BasicInstruction_"

        /**
         * Completes with Ret.success when ResponseHelper.path returns true for the reply;
         * otherwise it forwards the reply's code and message, using -1 and "unknown error" when
         * either is null.
         */
        private fun onRebootResp(consumer: Consumer<Ret>, resp: Resp<Any>) {
            ResponseHelper.path(consumer, "\$consumer", "[reboot] resp = ", resp, TAG).apply {
                if (this) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: "unknown error"))
                }
            }
        }

        /**
         * Uses the same success and failure mapping as onRebootResp, logged under the
         * setDeviceSwitch prefix.
         */
        private fun onSetDeviceSwitchResp(consumer: Consumer<Ret>, resp: Resp<Any>) {
            ResponseHelper.path(consumer, "\$consumer", "[setDeviceSwitch] resp = ", resp, TAG).apply {
                if (this) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(Ret.error(resp.code ?: -1, resp.message ?: "unknown error"))
                }
            }
        }

        private fun onQueryDeviceSwitchResp(
            consumer: Consumer<Resp<Boolean>>,
            resp: Resp<Any>
        ) {
            (
                    ResponseHelper.path(
                        consumer,
                        "\$consumer",
                        "[queryDeviceSwitch] resp = ",
                        resp,
                        TAG
                    )
                    ).apply {
                    if (this) {
                        // Reads a little-endian Int from the first four payload bytes, and only
                        // the value 1 maps to true: bytes 01 00 00 00 give true, while 00 00 00 00
                        // or 02 00 00 00 give false.
                        val data = Packet.byteArrayToInt_Little(resp.data as ByteArray?, 0)
                        consumer.accept(Resp.success(data == 1))
                    } else {
                        consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: "unknown error"))
                    }
                }
        }

        private fun onQueryPropertiesResp(
            consumer: Consumer<Resp<DeviceProperties>>,
            resp: Resp<Any>
        ) {
            if (ResponseHelper.path(consumer, "\$consumer", "[queryProperties] resp ", resp, TAG)) {
                try {
                    // fastjson parses the raw payload bytes into the feature-settings type; a null
                    // payload makes the !! throw, which lands in the catch below and is reported
                    // as "(2)".
                    val data: DeviceFeatureSettings.DeviceFeatureSettingsResp? = JSON.parseObject(
                        resp.data!! as ByteArray,
                        DeviceFeatureSettings.DeviceFeatureSettingsResp::class.java
                    )
                    // The same bytes are decoded as UTF-8 text and kept as originJSON, so callers
                    // get the unparsed JSON alongside the parsed maps.
                    val dataStr = (resp.data as ByteArray? ?: ByteArray(0)).toString(
                        Charsets.UTF_8
                    )
                    TGLog.i(TAG, "[queryProperties] firmware abilities = ${data?.feature}")
                    if (data != null) {
                        // In constructor order, feature becomes abilities and setting fills the
                        // second map.
                        consumer.accept(
                            Resp.success(
                                DeviceProperties(
                                    data.feature,
                                    data.setting,
                                    dataStr
                                )
                            )
                        )
                    } else {
                        consumer.accept(Resp.error(-1, "parse as json failed (1)"))
                    }
                } catch (t: Throwable) {
                    // Any Throwable from the null check or from parsing is logged and reported as
                    // error -1 instead of escaping the send callback.
                    TGLog.i(TAG, "[queryProperties] error parse : ${t.message}")
                    consumer.accept(Resp.error(-1, "parse as json failed (2) : ${t.message}"))
                }
            } else {
                consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: "unknown error"))
            }
        }

        private fun onQueryUserDefineFeatureResp(
            consumer: Consumer<Resp<JsonObject>>,
            resp: Resp<*>
        ) {
            // Here resp is the Resp<DeviceProperties> from queryProperties, so success means the
            // feature JSON was already parsed.
            if (resp.success) {
                // properties holds the result of the let block. It is Unit after any
                // consumer.accept call, and null when abilities is null or the UDF text parses to
                // null, which triggers the fallback error below.
                val properties = (resp.data as DeviceProperties?)?.abilities?.let {
                    if (it.containsKey("UDF")) {
                        val udf = it["UDF"]
                        try {
                            // Gson parses the UDF string value; asJsonObject throws when the value
                            // is not a JSON object, such as "[1,2]", and the catch reports that
                            // with the raw UDF text.
                            val json = JsonParser().parse(udf).asJsonObject
                            if (json != null) {
                                consumer.accept(Resp.success(json))
                            } else {
                                null
                            }
                        } catch (e: Exception) {
                            consumer.accept(Resp.error(-1, "Failed to parse as json: $udf"))
                        }
                    } else {
                        consumer.accept(
                            Resp.error(
                                -1,
                                "no \"UDF\" provided by device."
                            )
                        )
                    }
                }

                // Only reached when no earlier branch called the consumer, because each of those
                // branches leaves properties non-null; this keeps the consumer to a single call.
                if (properties == null) {
                    consumer.accept(
                        Resp.error(
                            -1,
                            "Failed to query features."
                        )
                    )
                }
            } else {
                consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: "unknown error"))
            }
        }
    }

    /**
     * Sends with a one-byte zero payload. The outcome arrives later on the send callback, while
     * the "sent" log runs right after the send call returns.
     */
    fun reboot(consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(32784)
                .data(ByteArray(1))
                .send {
                    onRebootResp(consumer, it)
                }
            TGLog.i(TAG, "[reboot] sent")
        } else {
            consumer.accept(Ret.error(-1, "device not connected"))
            TGLog.i(TAG, "[reboot] device not connected")
        }
    }

    /**
     * parseContent receives 1 to open and 0 to close.
     */
    fun setDeviceSwitch(open: Boolean, consumer: Consumer<Ret>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(CameraHelper.TCI_CMD_SET_DEVICE_STATUS_REQ)
                .data(AVIOCTRLDEFs.Tcis_SetCameraStatus.parseContent(if (open) 1 else 0))
                .send {
                    onSetDeviceSwitchResp(consumer, it)
                }
            TGLog.i(TAG, "[setDeviceSwitch] sent")
        } else {
            consumer.accept(Ret.error(-1, "device not connected"))
            TGLog.i(TAG, "[setDeviceSwitch] device not connected")
        }
    }

    /**
     * Sends a one-byte zero payload; onQueryDeviceSwitchResp decodes the reply into a Boolean.
     */
    fun queryDeviceSwitch(consumer: Consumer<Resp<Boolean>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(1046)
                .data(ByteArray(1))
                .send {
                    onQueryDeviceSwitchResp(consumer, it)
                }
            TGLog.i(TAG, "[queryDeviceSwitch] sent")
        } else {
            consumer.accept(Resp.error(-1, "device not connected"))
            TGLog.i(TAG, "[queryDeviceSwitch] device not connected")
        }
    }

    /**
     * Unlike the other commands in this class, no data payload is attached.
     */
    fun queryProperties(consumer: Consumer<Resp<DeviceProperties>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct
                .create(Camera.IOTYPE_GET_FEATURE_REQ)
                .send {
                    onQueryPropertiesResp(consumer, it)
                }
            TGLog.i(TAG, "[queryProperties] sent")
        } else {
            consumer.accept(Resp.error(-1, "device not connected"))
            TGLog.i(TAG, "[queryProperties] device not connected")
        }
    }

    /**
     * Callers receive one Resp: either the UDF JSON object, or an error from the connection check,
     * the query, parsing, or a missing key.
     */
    fun queryUserDefineFeature(consumer: Consumer<Resp<JsonObject>>) {
        queryProperties {
            onQueryUserDefineFeatureResp(consumer, it)
        }
    }

    /**
     * Holds parsed device feature data. abilities comes from the feature map and is where the
     * "UDF" entry is read; originJSON is the raw reply text.
     */
    data class DeviceProperties(
        val abilities: Map<String, String>? = null,
        @Deprecated("DO NOT USE ! Will be delete in a few days", level = DeprecationLevel.ERROR)
        val attributes: Map<String, String>? = null,
        val originJSON: String? = null
    )

}
