/*
 * Gets a bind token from the server and combines it with Wi-Fi credentials and the signed-in user
 * id into one configuration string. create checks for a user id first. preBind then posts to the
 * pre-bind endpoint, and onPreBindResponse turns the reply into a Resp holding the token.
 * onTokenReady either builds the configuration through DeviceWiFiConfiguration.createWiFiConfig or
 * passes the failed Resp on unchanged. The caller's consumer is called only from onTokenReady or
 * from the early user-id check, and only from inside the Http callback chain after the request
 * returns.
 */
package com.brirolin.feature.binding.prepare

import android.text.TextUtils

import androidx.core.util.Consumer

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard
import com.brirolin.base.toolkit.TimeZoneKtUtil
import com.brirolin.core.access.token.Authentication
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.data.structure.Resp
import com.brirolin.module.add.wifi.DeviceWiFiConfiguration

object DeviceBindingConfiguration {
    @JvmField
    var convertEmptyWiFiPasswordToNull = true

    @JvmStatic
    fun create(wifiName: String, wifiPassword: String, consumer: Consumer<Resp<String>>) {
        // A missing token and a token whose id is null both give 0, which is then treated as not
        // signed in.
        val userId = Authentication.token?.id ?: 0

        if (userId == 0) {
            consumer.accept(Resp.error(-1, "token not configured"))
            return
        }

        preBind { preBinding -> onTokenReady(wifiName, wifiPassword, userId, consumer, preBinding) }
    }

    private fun preBind(consumer: Consumer<Resp<String>>) {
        val tz = TimeZoneKtUtil.forceUTC()
        Http.build()
            .path("/v2/device/pre-bind")
            .param("tz", tz)
            .post { httpResponse -> onPreBindResponse(consumer, httpResponse) }
    }

    private fun onPreBindResponse(consumer: Consumer<Resp<String>>, resp: HttpResponse) {
        if (resp.isSuccess) {
            // A null parse result and a null token both give the "token response empty" error. An
            // empty-string token passes here and is caught later by the isEmpty check in
            // onTokenReady.
            val parse = resp.parse(PreBindingResp::class.java)
            val token = parse?.token
            if (token != null) {
                consumer.accept(Resp.success(token))
            } else {
                consumer.accept(Resp.error(-1, "token response empty"))
            }
        } else {
            // A missing code becomes -1 and a missing message becomes an empty string.
            consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: ""))
        }
    }

    private fun onTokenReady(
        wifiName: String,
        wifiPassword: String,
        userId: Int,
        consumer: Consumer<Resp<String>>,
        preBinding: Resp<String>
    ) {
        // A failure and a success with empty data both skip config creation. In either case
        // preBinding is forwarded as it is, so the caller can get a success Resp that carries no
        // data.
        if (preBinding.success && !TextUtils.isEmpty(preBinding.data)) {
            val config = DeviceWiFiConfiguration.createWiFiConfig(
                wifiName,
                wifiPassword,
                userId.toString(),
                preBinding.data ?: ""
            )
            consumer.accept(Resp.success(config))
        } else {
            consumer.accept(preBinding)
        }
    }

    /**
     * Gson model of the pre-bind body; only token is read by this object.
     */
    @NotProguard
    data class PreBindingResp(
        @SerializedName("token")
        var token: String? = "",
        @SerializedName("expires_in")
        var expiresInSeconds: String? = ""
    )
}
