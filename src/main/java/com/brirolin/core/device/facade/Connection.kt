/*
 * Fetches per-device connection details from the "/v2/device/connection" endpoint and hands them
 * to a Consumer callback. The batch query posts the device IDs as one comma-joined parameter and
 * expects a map of device ID to an encoded string. Each string is Base64-decoded, XORed with
 * xorKey, parsed as JSON into a ConnectionInfo, and cached in ConnectionTokenStore before the map
 * reaches the caller. The single-device query reuses the batch path and then picks out its own
 * entry.
 */
package com.brirolin.core.device.facade

import android.text.TextUtils
import android.util.Base64
import androidx.core.util.Consumer
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.google.gson.JsonNull
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.manage.ConnectionTokenStore
import com.tg.appcommon.android.TGLog
import kotlin.jvm.JvmStatic

object Connection {

    @JvmStatic
    fun query(deviceId: String, consumer: Consumer<Resp<ConnectionInfo>>) {
        // Wraps the ID in a one-element list, so single and batch lookups share the same request,
        // decoding and caching.
        query(listOf(deviceId)) { resp ->
            onSingleQueryResult(deviceId, consumer, resp)
        }
    }

    @JvmStatic
    fun query(deviceIdList: List<String>, consumer: Consumer<Resp<Map<String, ConnectionInfo>>>) {
        // Joins the IDs with trailing commas and drops the last character, e.g. ["a","b"] gives
        // "a,b," and then "a,b"; an empty list yields "".
        val devList = StringBuilder()
        for (devId in deviceIdList) {
            devList.append(devId).append(",")
        }
        val devIds = devList.toString().dropLast(1)

        Http.build()
            .path("/v2/device/connection")
            .param("device_id", devIds)
            .post { resp -> onBatchQueryResponse(consumer, resp) }
    }

    // XOR key applied to the Base64-decoded connection info
    @JvmField
    val xorKey: ByteArray = byteArrayOf(0, 0, 0, 0, 0, 0, 0, 0)

    /**
     * Turns one device's encoded string into a Resp: empty input and a non-success "code" field
     * become errors, and JSON failures inside the try become error -1.
     */
    private fun parse(deviceId: String, s: String?): Resp<ConnectionInfo> {
        TGLog.i(FLAG, "[parse] origin length = ${s?.length ?: 0}")
        // Decrypt
        val decryptContent = if (TextUtils.isEmpty(s)) {
            ""
        } else {
            val bytes = Base64.decode(s, Base64.DEFAULT)
            var i = 0
            val length = bytes.size
            while (i < length) {
                // The key repeats every 8 bytes, so byte index 9 is XORed with key index 9 % 8 =
                // 1.
                bytes[i] = (bytes[i].toInt() xor xorKey[i % 8].toInt()).toByte()
                i++
            }
            String(bytes, Charsets.UTF_8)
        }
        TGLog.i(FLAG, "[parse] decryptContent length = ${decryptContent.length}")
        // Null, empty or zero-length decoded content fails early, before any JSON parsing is
        // attempted.
        if (TextUtils.isEmpty(decryptContent)) {
            return Resp.error(-1, "Empty connection info from platform")
        }

        return try {
            val fastjsonObject = JSON.parseObject(decryptContent)
            TGLog.i(FLAG, "[parse] fastjsonObject parsed = ${fastjsonObject != null}")

            val jsonObject = JsonParser().parse(decryptContent).asJsonObject
            TGLog.i(FLAG, "[parse] jsonObject parsed = ${jsonObject != null}")

            if (jsonObject == null) {
                return Resp.error(-1, "Failed to parse connection info")
            }

            // A missing or null "code" counts as success. Values 0 and 200 also pass, while any
            // other value, e.g. 403, returns Resp.error(403, msg).
            val status = if (jsonObject.has("code") && jsonObject.get("code") !is JsonNull) {
                jsonObject.get("code").getAsInt()
            } else {
                null
            }
            if (status != null && status != 0 && status != 200) {
                val message = if (jsonObject.has("msg") && jsonObject.get("msg") !is JsonNull) {
                    jsonObject.get("msg").getAsString()
                } else {
                    "Connection info rejected by platform"
                }
                TGLog.e(
                    FLAG,
                    "[connection-info-error] deviceId=$deviceId, code=$status, message=$message"
                )
                return Resp.error(status, message)
            }
            // Fields are set only when their keys are present; absent keys leave the
            // ConnectionInfo defaults untouched.
            val info = ConnectionInfo()
            info.deviceId = deviceId

            if (jsonObject.has("pwd")) {
                info.password = jsonObject.get("pwd").asString
            }

            if (jsonObject.has("relay")) {
                info.relay = jsonObject.get("relay").asString
            }

            // ppcs
            if (jsonObject.has("ppcs")) {
                // "ppcs" holds JSON encoded as a string, so it is parsed a second time. If any of
                // the four keys read below is missing, get() returns null and the throw is caught,
                // failing the whole parse.
                val ppcsStr = jsonObject.get("ppcs").asString
                TGLog.i(FLAG, "[parse] ppcsStr length = ${ppcsStr?.length ?: 0}")
                if (!TextUtils.isEmpty(ppcsStr)) {
                    val ppcs = JsonParser().parse(ppcsStr).asJsonObject
                    if (ppcs != null) {
                        val initString = ppcs.get("initstring").asString
                        val p2pId = ppcs.get("p2pid").asString
                        val type = ppcs.get("type").asString
                        val p2pStateserver = ppcs.get("p2p_state_server").asString
                        info.p2pPlatform = initString
                        info.p2pId = p2pId
                        info.p2pType = type
                        info.p2pStateserver = p2pStateserver
                    }
                } else {
                    TGLog.i(FLAG, "[parse] ppcsStr EMPTY")
                }
            }

            // The "webrtc" array is mapped to IceServer objects through Gson. The TypeToken
            // supplies the generic list type that erasure would otherwise lose.
            if (jsonObject.has("webrtc") && jsonObject.get("webrtc") !is JsonNull) {
                val webrtcArray = jsonObject.get("webrtc").asJsonArray
                TGLog.i(FLAG, "[parse] webrtc size = ${webrtcArray.size()}")
                val webrtcJsonArray = JsonParser().parse(webrtcArray.toString()).asJsonArray
                if (webrtcJsonArray != null) {
                    info.iceServers = Gson().fromJson<MutableList<IceServer>>(
                        webrtcArray,
                        object : TypeToken<MutableList<IceServer>>() {}.type
                    )
                }
            }

            if (jsonObject.has("tgwebrtc2")) {
                info.tgwebrtc2 = jsonObject.get("tgwebrtc2").asString
            }

            TGLog.i(FLAG, "[parse] final deviceId = $deviceId")
            Resp.success(info)
        } catch (throwable: Throwable) {
            TGLog.e(FLAG, "[parse] ERROR = $throwable")
            Resp.error(-1, throwable.message ?: "Failed to parse connection info")
        }
    }

    /**
     * On batch success, a device missing from the map still becomes error -1; on batch failure,
     * the batch code (defaulting to -1) and message are forwarded.
     */
    private fun onSingleQueryResult(deviceId: String, consumer: Consumer<Resp<ConnectionInfo>>, it: Resp<Map<String, ConnectionInfo>>) {
        if (it.success) {
            val info = it.data?.get(deviceId) ?: return consumer.accept(Resp.error(-1, "no connection info for $deviceId"))
            consumer.accept(Resp.success(info))
        } else {
            consumer.accept(Resp.error(it.code ?: -1, it.message ?: ""))
        }
    }

    /**
     * Parses the body as device ID to encoded string and decodes each entry independently, so one
     * bad device does not drop the others.
     */
    private fun onBatchQueryResponse(consumer: Consumer<Resp<Map<String, ConnectionInfo>>>, resp: HttpResponse) {
        TGLog.i(FLAG, "[query] resp success = ${resp.isSuccess}")
        if (resp.isSuccess) {
            val type = object : TypeToken<Map<String, String>>() {}.type
            val respMap = resp.parse<Map<String, String>>(type)
            TGLog.i(FLAG, "[query] respMap size = ${respMap?.size ?: 0}")
            // Keeps only the first per-device failure, which is reported just when no device
            // decoded successfully.
            var failureResp: Resp<ConnectionInfo>? = null
            val result = mutableMapOf<String, ConnectionInfo>()
            if (respMap != null) {
                for ((deviceId, base64String) in respMap) {
                    val decrypt: Resp<ConnectionInfo> = parse(deviceId, base64String)
                    TGLog.i(FLAG, "[query]    |__ deviceId = $deviceId, success = ${decrypt.success}")
                    val connectInfo =
                        if (decrypt.success) decrypt.data else null
                    if (connectInfo != null) {
                        result[deviceId] = connectInfo
                        // Successful entries are cached per device as they are decoded, before the
                        // consumer is called.
                        ConnectionTokenStore.putToken(deviceId, connectInfo)//cache token or ticket
                    }
                    if (!decrypt.success && failureResp == null) {
                        failureResp = decrypt
                    }
                }
            }
            // Partial success wins: with 3 devices and 1 failure the consumer gets a success map
            // of 2. A null body leaves both values empty and yields success with an empty map.
            if (result.isEmpty() && failureResp != null) {
                consumer.accept(
                    Resp.error(
                        failureResp.code ?: -1,
                        failureResp.message
                            ?: "Failed to parse connection info"
                    )
                )
            } else {
                consumer.accept(Resp.success(result))
            }
        } else {
            // Transport or HTTP failure: the response code (default -1) and message are passed on
            // as they are.
            consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: ""))
        }
    }

    /**
     * Log tag shared by every TGLog call in this object.
     */
    private const val FLAG = "Connection_Info_"
}
