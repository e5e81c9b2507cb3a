/*
 * Links a device ID to a push channel by sending both as parameters in a POST, after checking that
 * the channel is one of the two accepted constants.
 */
package com.brirolin.ai.rapid.kit.service

import com.brirolin.ai.rapid.kit.Http
import com.brirolin.ai.rapid.kit.Ret

object PushNotificationService {
    const val NOTIFICATION_CHANNEL_ALIYUN = "aliyun"
    const val NOTIFICATION_CHANNEL_APPLE = "apple"

    suspend fun associate(deviceID: String, notificationChannel: String): Ret {
        // Any other channel returns an error Ret with code -1 and sends no request; otherwise the
        // Ret comes from toRet on the POST result.
        if (!(notificationChannel == NOTIFICATION_CHANNEL_ALIYUN
                    || notificationChannel == NOTIFICATION_CHANNEL_APPLE)
        ) {
            return Ret.error(-1, "Invalid notification channel. Must be either 'aliyun' or 'apple'")
        }

        return Http.create()
            .path("/v2/push/id")
            .param("id", deviceID)
            .param("channel", notificationChannel)
            .post().toRet()
    }
}
