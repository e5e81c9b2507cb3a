/*
 * Keeps a process-wide registry of video frame capabilities, unique by name, and runs them as a
 * chain over each frame. init initializes each registered capability and then requests their
 * verification config from the server. The asynchronous response is decoded into per-name flags
 * that isCapabilityVerified reads, so it answers false until that response arrives. Capabilities
 * registered after init are neither initialized nor included in that request.
 */
package com.brirolin.core.ability

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Base64
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.tg.appcommon.android.TGLog
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.jvm.JvmStatic

object VideoCapabilityCore {
    private val capabilities = ConcurrentLinkedQueue<VideoCapability>()
    /**
     * Filled only by parseCapabilityVerify; names it never stored read as false.
     */
    private val verifiedCapabilities: HashMap<String, Boolean> = HashMap()

    // XOR key used to decode the server's capability results
    private val xorKey = byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8)
    /**
     * Reverses the server encoding: Base64-decodes the text, then XORs each byte with the key byte
     * at its index modulo the key length, so the key repeats over longer input.
     */
    private fun decodeString(srcStr: String?): String {
        // Null or empty input returns an empty string without decoding.
        if (TextUtils.isEmpty(srcStr)) {
            return ""
        }
        var s = Base64.decode(srcStr, Base64.DEFAULT)
        val len = xorKey.size
        for (i in s.indices) {
            s[i] = (s[i].toInt().xor(xorKey[i % len].toInt())).toByte()
        }
        return String(s)
    }

    @JvmStatic
    fun destroy() {
        for (capability in capabilities) {
            capability.destroy()
        }
    }

    @JvmStatic
    fun init(application: Context?) {
        for (capability in capabilities) {
            capability.init(application)
        }
        fetchCapabilityConfig()
    }

    @JvmStatic
    fun isCapabilityVerified(name: String): Boolean {
        return verifiedCapabilities[name] ?: false
    }

    @JvmStatic
    fun process(frame: Bitmap?): Bitmap? {
        // Each capability receives the previous one's output in registration order; with none
        // registered the frame comes back unchanged.
        var result = frame
        for (capability in capabilities) {
            result = capability.process(result)
        }
        return result
    }

    @JvmStatic
    fun registerVideoCapability(capability: VideoCapability?) {
        if (capability == null) {
            return
        }

        // Duplicates are detected by name, so a second instance with the same name is ignored.
        for (cap in capabilities) {
            if (cap.name() == capability.name()) {
                TGLog.i(TAG, "${capability.name()} registerVideoCapability: already registered")
                return
            }
        }

        capabilities.add(capability)
        TGLog.i(TAG, "${capability.name()} registerVideoCapability: success")
    }

    private fun fetchCapabilityConfig() {
        val params = HashMap<String, String>()
        for (capability in capabilities) {
            params["name"] = capability.name()!!
        }
        Http.build()
            .path("v2/config/super-capability")
            .params(params)
            .get(::parseCapabilityVerify)
    }

    private fun parseCapabilityVerify(resp: HttpResponse) {
        // Any failure while decoding or parsing, such as a missing status field, is caught and
        // logged; flags stored before it are kept.
        if (resp.isSuccess) {
            try {
                val type = object : TypeToken<Map<String, String>>(){}.type
                val respMap = resp.parse<Map<String, String>>(type)
                if (respMap != null) {
                    for ((name, base64Ret) in respMap) {
                        val rawRet = decodeString(base64Ret)
                        // The decoded text must be a JSON object whose status field is read as a
                        // boolean.
                        val ret = JsonParser()
                            .parse(rawRet)
                            .asJsonObject["status"]
                            .asBoolean
                        verifiedCapabilities[name] = ret
                        TGLog.i(TAG, "[parse] success ret $name -> $ret")
                    }
                } else {
                    TGLog.i(TAG, "[parse] respMap EMPTY")
                }
            } catch (throwable: Throwable) {
                TGLog.i(TAG, "[parse] exception: $throwable")
            }
        } else {
            TGLog.i(TAG, "[parse] CODE = ${resp.code} , ERROR = ${resp.message}")
        }
    }

    private const val TAG = "VideoCapabilityCore_"
}
