package com.brirolin.core.builtin.account.third

import androidx.core.util.Consumer
import com.brirolin.core.backend.service.api.CoreApiUrl
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.data.structure.Resp
import com.google.gson.annotations.SerializedName

/**
 * Sign-in through third-party account services. GY is the carrier one-click login: the backend checks the
 * carrier token and answers with the phone number it belongs to and a one-time code for that number.
 */
object ThirdAccount {

    /** The backend's answer to a one-click verification. */
    data class VerifyResp(
        @SerializedName("phone")
        val phone: String? = null,
        @SerializedName("code")
        val code: String? = null,
        @SerializedName("account_exist")
        val accountExist: Boolean = false
    )

    object GY {
        private const val PATH_VERIFY = "/app/user/login/phone/quick"

        @JvmStatic
        fun verify(idToken: String, gyUid: String, scene: String, bindToken: String, consumer: Consumer<Resp<VerifyResp?>>) {
            val params = HashMap<String, Any>()
            params["phone_token"] = idToken
            params["uid"] = gyUid
            params["channel"] = "gy"
            params["scene"] = scene
            if (bindToken.isNotEmpty()) {
                params["bind_token"] = bindToken
            }
            Http.build()
                .host(CoreApiUrl.TG_HOST)
                .path(PATH_VERIFY)
                .params(params)
                .post { response: HttpResponse ->
                    val resp = if (response.isSuccess) response.parse(VerifyResp::class.java) else null
                    when {
                        resp != null -> consumer.accept(Resp.success(resp))
                        response.isSuccess -> consumer.accept(Resp.error(-1, "error while parse"))
                        else -> consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
                    }
                }
        }
    }
}
