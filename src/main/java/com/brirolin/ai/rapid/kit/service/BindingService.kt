/*
 * Wraps the device-binding HTTP endpoints and builds a provisioning QR code. A typical flow starts
 * with token(), which asks the server for a bind token. profile() then combines that token with
 * Wi-Fi credentials through native code, and qrcode() draws the resulting string as a bitmap.
 * status() checks progress using the same token. bind() and unbind() work on a device ID directly.
 * The object holds no state of its own, and each call builds a fresh request from Http.create().
 */
package com.brirolin.ai.rapid.kit.service

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.brirolin.ai.rapid.kit.Http
import com.brirolin.ai.rapid.kit.Resp
import com.brirolin.ai.rapid.kit.Ret

object BindingService {

    /**
     * 服务端绑定
     * @param timezone 时区信息，默认 "GMT+08:00,Asia/Shanghai"
     * @param bindingMode 绑定模式，为 null 时不传
     * @param mustOnline 是否要求设备在线
     * @param mustActived 是否要求设备已激活
     */
    suspend fun bind(
        deviceId: String,
        deviceName: String? = null,
        timezone: String? = null,
        bindingMode: BindingMode? = null,
        mustOnline: Boolean? = null,
        mustActived: Boolean? = null
    ): Ret {
        // The name and tz params are always sent: a null name becomes an empty string, and a null
        // timezone falls back to defaultTimeZone().
        val builder = Http.create()
            .path("/v2/device/bind/$deviceId")
            .param("name", deviceName ?: "")
            .param("tz", timezone ?: defaultTimeZone())
        
        // The optional flags below are left out of the request when null rather than being sent as
        // false.
        bindingMode?.let {
            builder.param("method", it.rawStringValue)
        }
        
        mustOnline?.let {
            builder.param("must_be_online", it)
        }
        
        mustActived?.let {
            builder.param("must_be_actived", it)
        }
            
        val resp = builder.post()
        
        return resp.toRet()
    }
    
    /**
     * 生成配网 Profile 字符串
     */
    fun profile(wifi: String, pwd: String, bindToken: String): String {
        // Hands the inputs straight to the native function with no checks, so empty strings pass
        // through unchanged.
        return nativeCreateProfile(wifi, pwd, bindToken)
    }
    
    /**
     * 生成配网二维码
     * @param profile 配网信息字符串
     * @param size 二维码大小（像素），默认 200
     * @return Bitmap 或 null（如果生成失败）
     */
    fun qrcode(profile: String, size: Int = 200): Bitmap? {
        return try {
            val writer = QRCodeWriter()
            // The bitmap size is read back from the matrix instead of reusing size, so the bitmap
            // matches the matrix the writer actually returned.
            val bitMatrix = writer.encode(profile, BarcodeFormat.QR_CODE, size, size)
            val width = bitMatrix.width
            val height = bitMatrix.height
            // RGB_565 has no alpha channel, which is enough here because only black and white are
            // drawn.
            val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            
            for (x in 0 until width) {
                for (y in 0 until height) {
                    bmp.setPixel(x, y, if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE)
                }
            }
            bmp
        } catch (e: Exception) {
            // Any encoding failure returns null instead of throwing, for example QRCodeWriter
            // rejecting an empty profile.
            null
        }
    }
    
    /**
     * 获取绑定信息
     *
     * @param bindToken 绑定 token
     * @return 绑定信息，请求失败或解析失败时返回 Resp.error
     */
   suspend fun status(bindToken: String): Resp<BindedResp> {
      val response = Http.create()
         .path("/v2/device/pre-bind/status/$bindToken")
         .get()
      
      // 先检查请求是否失败
      if (!response.success) {
         return Resp.error(response.code, response.message ?: "Unknown Error")
      }
      
      // Missing data and malformed JSON both make the lambda return null, and a null from toResp
      // becomes error code -1.
      return response.toResp { data ->
         if (data.isNullOrEmpty()) {
            null
         } else {
            try {
               Http.json.decodeFromString(BindedResp.serializer(), data)
            } catch (e: Exception) {
               null
            }
         }
      }
         ?: Resp.error<BindedResp>(-1, "Failed to decode response")
   }
    
    /**
     * 获取绑定 token
     */
    suspend fun token(deviceId: String? = null): Resp<BindToken> {
        // Unlike bind(), the timezone here cannot be overridden and is always the default.
        val builder = Http.create()
            .path("/v2/device/pre-bind")
            .param("device_id", deviceId ?: "")
            .param("tz", defaultTimeZone())
        
        val response = builder.post()
        
        // 先检查请求是否失败
        if (!response.success) {
            return Resp.error(response.code, response.message ?: "Unknown Error")
        }
        
        return response.toResp { data ->
            if (data.isNullOrEmpty()) {
                null
            } else {
                try {
                    Http.json.decodeFromString(BindToken.serializer(), data)
                } catch (e: Exception) {
                    null
                }
            }
        }
            ?: Resp.error<BindToken>(-1, "Failed to decode response")
    }
    
    /**
     * 解除绑定
     *
     * @param deviceId 设备 ID
     * @return Ret 对象
     */
    suspend fun unbind(deviceId: String): Ret {
        // The DELETE carries only the device ID in the path, with no query params.
        val resp = Http.create()
            .path("/v2/device/binding/$deviceId")
            .delete()
        return resp.toRet()
    }
    
    /**
     * 默认时区
     */
    private fun defaultTimeZone(): String {
        // A fixed value, independent of the device's locale or clock settings.
        return "GMT+08:00,Asia/Shanghai"
    }
    
    // JNI 方法
    private external fun nativeCreateProfile(
        wifi: String,
        pwd: String,
        bindToken: String
    ): String
}
