/*
 * SharingService wraps the device-sharing endpoints under /v2/share as suspending calls that hold
 * no state between them. Each call builds a request with Http.create(), sets a path and any
 * params, then sends it with get, post or delete. Action calls hand the response straight to
 * toRet. Calls that return data first pass server failures through, then decode the JSON body and
 * turn a decode failure into an error with code -1.
 */
package com.brirolin.ai.rapid.kit.service

import com.brirolin.ai.rapid.kit.Http
import com.brirolin.ai.rapid.kit.Resp
import com.brirolin.ai.rapid.kit.Ret
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object SharingService {
    suspend fun acceptInvitation(code: String): Ret {
        val response = Http.create()
            .path("/v2/share/using-code")
            .param("code", code)
            .post()
        return response.toRet()
    }

    suspend fun acceptRequest(shareId: String): Ret {
        val response = Http.create()
            .path("/v2/share/acceptance/$shareId")
            .post()
        return response.toRet()
    }

    /**
     * The expiry sits in the path, not in a param, so the default gives
     * "/v2/share/code/{deviceId}/600".
     */
    suspend fun generateInvitation(deviceId: String, expiredSeconds: Int = 600): Resp<String> {
        val response = Http.create()
            .path("/v2/share/code/$deviceId/$expiredSeconds")
            .get()

        // A failed call keeps the server's code, and a null message becomes "Unknown Error".
        if (!response.success) {
            return Resp.error(response.code, response.message ?: "Unknown Error")
        }

        return try {
            // A null body parses as "{}", which has no "code" key, so code!! throws and the catch
            // returns -1. A non-object body throws at jsonObject and ends the same way.
            val obj = Http.json.parseToJsonElement(response.data ?: "{}").jsonObject
            val code = obj["code"]?.jsonPrimitive?.content
            Resp.success(code!!)
        } catch (e: Exception) {
            Resp.error(-1, "Failed to decode response")
        }
    }

    /**
     * This is the only call sent with DELETE.
     */
    suspend fun leaveSharing(deviceId: String): Ret {
        val response = Http.create()
            .path("/v2/share/quit/$deviceId")
            .delete()
        return response.toRet()
    }

    suspend fun overview(deviceId: String): Resp<SharingOverview> {
        val response = Http.create()
            .path("/v2/share/$deviceId")
            .get()
        if (!response.success) {
            return Resp.error(response.code, response.message ?: "Unknown Error")
        }

        // The decoder gives null for a null body or a body that fails to decode. The -1 fallback
        // applies only when toResp itself returns null.
        return response.toResp<SharingOverview> { string ->
            string?.let {
                try {
                    Http.json.decodeFromString(SharingOverview.serializer(), it)
                } catch (e: Exception) {
                    null
                }
            }
        } ?: Resp.error(-1, "Failed to decode response")
    }

    suspend fun peekInvitation(code: String): Resp<InviteCodeDetail> {
        val response = Http.create()
            .path("/v2/share/code")
            .param("code", code)
            .post()
        if (!response.success) {
            return Resp.error(response.code, response.message ?: "Unknown Error")
        }

        // Decoding follows the same pattern as overview, with InviteCodeDetail as the target type.
        return response.toResp<InviteCodeDetail> { string ->
            string?.let {
                try {
                    Http.json.decodeFromString(InviteCodeDetail.serializer(), it)
                } catch (e: Exception) {
                    null
                }
            }
        } ?: Resp.error(-1, "Failed to decode response")
    }

    suspend fun rejectRequest(shareId: String): Ret {
        val response = Http.create()
            .path("/v2/share/rejection/$shareId")
            .post()
        return response.toRet()
    }

    /**
     * Both numeric ids go out as decimal strings in params, while the device id goes in the path.
     */
    suspend fun removeRecipient(deviceId: String, shareId: Int, shareType: Int): Ret {
        val response = Http.create()
            .path("/v2/share/cancel/$deviceId")
            .param("share_id", shareId.toString())
            .param("share_type", shareType.toString())
            .post()
        return response.toRet()
    }

    suspend fun requestSharing(deviceId: String): Ret {
        val response = Http.create()
            .path("/v2/share/application/$deviceId")
            .post()
        return response.toRet()
    }

    suspend fun to(deviceId: String, userId: Int? = null, userName: String? = null): Ret {
        // At least one way to name the recipient is required.
        if (userId == null && userName == null) {
            return Ret.error(-1, "userId and userName cannot be both null")
        }

        // A userId that is null, zero or negative uses the username route. For example, to("d",
        // userId = 0) passes the check above and posts username "".
        return if (userId == null || userId <= 0) {
            Http.create()
                .path("/v2/share/$deviceId")
                .param("username", userName ?: "")
                .post()
        } else {
            // A positive userId uses a fixed path and sends the device id as a param.
            Http.create()
                .path("/v2/share/user-id")
                .param("device_id", deviceId)
                .param("user_id", userId.toString())
                .post()
        }.toRet()
    }
}
