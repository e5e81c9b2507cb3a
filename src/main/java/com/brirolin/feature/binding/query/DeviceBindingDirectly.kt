/*
 * Asks the server to bind a device by id in one request, with no polling, through two entry points
 * that post to the same path. require sends only a name and the value from forceUTC. requireEx
 * also sends the binding method, the online and activation requirements, a verification code and a
 * normalized time zone. Both map the reply to a Ret that is either a bare success or an error. In
 * that error a missing code defaults to 0 and a missing message defaults to an empty string.
 */
package com.brirolin.feature.binding.query

import android.text.TextUtils

import androidx.core.util.Consumer

import com.brirolin.base.toolkit.TimeZoneKtUtil
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.data.structure.Ret

object DeviceBindingDirectly {
    @JvmStatic
    @JvmOverloads
    fun require(deviceId: String, name: String? = "", callback: Consumer<Ret>) {
        // A null name is sent as an empty string, never omitted.
        var req = Http.build()
            .path("/v2/device/bind/$deviceId")
            .param("name", name ?: "")
        req.param("tz", TimeZoneKtUtil.forceUTC()).post { resp -> onBindResponse(callback, resp) }
    }

    @JvmStatic
    @JvmOverloads
    fun requireEx(
        deviceId: String,
        bindingMode: BindingMode,
        mustBeOnline: Boolean = true,
        mustBeActived: Boolean = true,
        deviceName: String = "",
        timeZone: String = "",
        verificationCode: String = "",
        callback: Consumer<Ret>
    ) {

        // The when has no else branch, so adding a BindingMode value fails compilation until it is
        // mapped to a method string here.
        var method = when (bindingMode) {
            BindingMode.MODE_DEVICE -> "device"
            BindingMode.MODE_SCAN -> "scan"
            BindingMode.MODE_4G -> "4g"
            BindingMode.MODE_LAN -> "lan"
            BindingMode.MODE_OTHER -> "other"
        }

        // This local shadows the parameter. If normalization yields an empty string, tz falls back
        // to getDefaultTimeZone below.
        var timeZone = TimeZoneKtUtil.normalizeTimezone(timeZone)

        Http.build()
            .path("/v2/device/bind/$deviceId")
            .param("name", deviceName)
            .param("tz", if (TextUtils.isEmpty(timeZone)) getDefaultTimeZone() else timeZone)
            .param("method", method)
            .param("must_be_online", mustBeOnline)
            .param("must_be_actived", mustBeActived)
            .param("verification_code", verificationCode)
            .post { resp -> onBindExResponse(callback, resp) }
    }

    private fun onBindResponse(callback: Consumer<Ret>, resp: HttpResponse) {
        if (resp.isSuccess) {
            callback.accept(Ret.success())
        } else {
            // A missing code becomes 0 here, while the pre-bind paths use -1.
            callback.accept(Ret.error(resp.code ?: 0, resp.message ?: ""))
        }
    }

    private fun onBindExResponse(callback: Consumer<Ret>, resp: HttpResponse) {
        if (resp.isSuccess) {
            callback.accept(Ret.success())
        } else {
            callback.accept(Ret.error(resp.code ?: 0, resp.message ?: ""))
        }
    }

    fun getDefaultTimeZone(): String {
        return TimeZoneKtUtil.forceUTC()
    }

    /**
     * MODE_DEVICE and MODE_OTHER return the same label as MODE_SCAN.
     */
    fun getModeLabel(mode: BindingMode): String {
        return when (mode) {
            BindingMode.MODE_SCAN ->
                "反向扫码"
            BindingMode.MODE_4G ->
                "4G添加"
            BindingMode.MODE_LAN ->
                "联网添加"
            BindingMode.MODE_DEVICE ->
                "反向扫码"
            BindingMode.MODE_OTHER ->
                "反向扫码"
        }
    }

    enum class BindingMode {
        MODE_SCAN,
        MODE_4G,
        MODE_LAN,
        MODE_DEVICE,
        MODE_OTHER
    }
}
