package com.brirolin.core.message.distribution

import androidx.core.util.Consumer
import com.brirolin.core.backend.service.api.CoreApiUrl
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.data.structure.Ret
import com.google.gson.Gson

/**
 * Binds this phone's push id to the signed-in user on the backend, with the channel that delivers it and the
 * sounds of its notification channels. The last binding's outcome stays readable for diagnostics.
 */
object MessagePush {
    private const val PATH_BINDING = "/app/push/binding"

    enum class PushChannel(val value: String) {
        FCM("fcm")
    }

    @Volatile
    var bindingSuccess = false
        private set

    @Volatile
    var bindingChannel = ""
        private set

    @Volatile
    var bindingId = ""
        private set

    @Volatile
    var bindingError = ""
        private set

    @JvmStatic
    fun requireBinding(id: String, channel: PushChannel, sounds: List<MessagePushSound>, consumer: Consumer<Ret>) {
        Http.build()
            .host(CoreApiUrl.TG_HOST)
            .path(PATH_BINDING)
            .params("{\"sounds\":" + Gson().toJson(sounds) + "}")
            .param("push_id", id)
            .param("channel", channel.value)
            .post { response ->
                bindingSuccess = response.isSuccess
                if (response.isSuccess) {
                    bindingChannel = channel.value
                    bindingId = id
                    bindingError = ""
                    consumer.accept(Ret.success())
                } else {
                    bindingError = "${response.code}, ${response.message}"
                    consumer.accept(Ret.error(response.code ?: -1, response.message ?: ""))
                }
            }
    }
}
