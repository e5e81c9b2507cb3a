/*
 * Wraps the device-sharing HTTP endpoints as static calls that report their outcome through a
 * Consumer callback. Each public call builds a request with Http.build(), sets a path and any
 * params, sends it with post, get or delete, and hands the HttpResponse to a matching
 * handle*Response method. Every handler follows one pattern: on success it delivers Ret.success or
 * a parsed Resp, otherwise it forwards the response code and message. Each handler calls its
 * consumer exactly once, and the object keeps no state between calls.
 */
package com.brirolin.core.sharing

import androidx.core.util.Consumer
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import kotlin.DeprecationLevel
import kotlin.jvm.JvmStatic

object DeviceSharing {

    /**
     * The share code goes as a "code" request parameter, not in the path, and
     * handleUseCodeResponse turns the reply into a Ret.
     */
    @JvmStatic
    fun acceptCode(shareCode: String, consumer: Consumer<Ret>) {
        Http.build()
            .path("/v2/share/using-code")
            .param("code", shareCode)
            .post { resp ->
                handleUseCodeResponse(consumer, resp)
            }
    }

    /**
     * The request id is placed in the path, so request 7 posts to /v2/share/acceptance/7.
     */
    @JvmStatic
    fun acceptRequest(requestId: Int, consumer: Consumer<Ret>) {
        Http.build()
            .path("/v2/share/acceptance/$requestId")
            .post { resp ->
                handleAcceptResponse(consumer, resp)
            }
    }

    /**
     * 创建分享码
     */
    @JvmStatic
    fun createCode(deviceId: String, consumer: Consumer<Resp<String>>) {
        // Passes a fixed lifetime of 600 to the overload below, which writes it unchanged into the
        // path.
        createCode(deviceId, 600, consumer)
    }

    /**
     * 创建分享码
     */
    @JvmStatic
    fun createCode(deviceId: String, ttl: Int, consumer: Consumer<Resp<String>>) {
        // Both values go into the path: device "abc" with ttl 600 gives a GET on
        // /v2/share/code/abc/600. handleCodeResponse then unwraps the single code string.
        Http.build()
            .path("/v2/share/code/$deviceId/$ttl")
            .get { resp ->
                handleCodeResponse(consumer, resp)
            }
    }

    @JvmStatic
    fun queryCode(shareCode: String, consumer: Consumer<Resp<ShareCode>>) {
        // This uses the same /v2/share/code prefix as createCode, but as a POST with the code as a
        // parameter, and the reply is parsed into a ShareCode.
        Http.build()
            .path("/v2/share/code")
            .param("code", shareCode)
            .post { resp ->
                handleQueryCodeResponse(consumer, resp)
            }
    }

    // ---------------------------------------------------------------------------
    // 查询设备的分享信息
    // ---------------------------------------------------------------------------
    @JvmStatic
    fun queryShareInfo(deviceId: String, consumer: Consumer<Resp<List<ShareInfo>>>) {
        // This is a GET on the same path that the username form of toBuiltinUser POSTs to, so only
        // the HTTP method tells the two apart.
        Http.build()
            .path("/v2/share/$deviceId")
            .get { resp ->
                handleShareInfoResponse(consumer, resp)
            }
    }

    /**
     * 退出共享设备
     */
    @JvmStatic
    fun quit(deviceId: String, consumer: Consumer<Ret>) {
        // This is sent as DELETE, and the device id in the path selects which share to leave.
        Http.build()
            .path("/v2/share/quit/$deviceId")
            .delete { repo ->
                handleQuitResponse(consumer, repo)
            }
    }

    @JvmStatic
    fun rejectRequest(requestId: Int, consumer: Consumer<Ret>) {
        // This mirrors acceptRequest, with only the path segment changed to rejection.
        Http.build()
            .path("/v2/share/rejection/$requestId")
            .post { resp ->
                handleRejectResponse(consumer, resp)
            }
    }

    /**
     * 取消/移除某个共享, type 见 ShareInfo.TYPE_*
     */
    @JvmStatic
    fun removeShared(deviceId: String, shareId: Int, shareType: Int, consumer: Consumer<Ret>) {
        // Only the device id goes into the path; share id and type are parameters, so one path
        // serves every kind of share.
        Http.build()
            .path("/v2/share/cancel/$deviceId")
            .param("share_id", shareId)
            .param("share_type", shareType)
            .post { resp ->
                handleRemoveResponse(consumer, resp)
            }
    }

    @JvmStatic
    fun requestSharing(deviceId: String, consumer: Consumer<Ret>) {
        Http.build()
            .path("/v2/share/application/$deviceId")
            .post { resp ->
                handleRequestResponse(consumer, resp)
            }
    }

    @JvmStatic
    fun toBuiltinUser(userId: Int, deviceId: String, consumer: Consumer<Ret>) {
        // Unlike the username form below, the device id travels as a parameter here and the path
        // is fixed.
        Http.build()
            .path("/v2/share/user-id")
            .param("device_id", deviceId)
            .param("user_id", userId)
            .post { resp ->
                handleUserIdResponse(consumer, resp)
            }
    }

    @JvmStatic
    fun toBuiltinUser(userName: String, deviceId: String, consumer: Consumer<Ret>) {
        // The device id goes into the path and the username is a parameter, so this overload is
        // picked by its String first argument.
        Http.build()
            .path("/v2/share/$deviceId")
            .param("username", userName)
            .post { resp ->
                handleUserNameResponse(consumer, resp)
            }
    }

    /**
     * ERROR-level deprecation makes any Kotlin call to this fail to compile.
     */
    @JvmStatic
    @Deprecated(level = DeprecationLevel.ERROR, message = "Not support !")
    fun toOpenUser(userId: String, deviceId: String, consumer: Consumer<Ret>) {

    }


    /**
     * On failure a null code becomes -1 and a null message becomes "", so a failed response with
     * no code and message "timeout" yields Ret.error(-1, "timeout").
     */
    fun handleUseCodeResponse(consumer: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess) {
            consumer.accept(Ret.success())
        } else {
            val code = response.code ?: -1
            consumer.accept(Ret.error(code, response.message ?: ""))
        }
    }

    fun handleAcceptResponse(consumer: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess) {
            consumer.accept(Ret.success())
        } else {
            val code = response.code ?: -1
            consumer.accept(Ret.error(code, response.message ?: ""))
        }
    }


    /**
     * The body is parsed into ShareCodeResp and only its code field is passed on. Because that
     * field is nullable, a success may carry null. A failed parse reports -1 with "parse resp
     * error", the same code used when the server gives none.
     */
    fun handleCodeResponse(consumer: Consumer<Resp<String>>, response: HttpResponse) {
        if (response.isSuccess) {
            val resp = response.parse(ShareCodeResp::class.java)
            if (resp != null) {
                consumer.accept(Resp.success(resp.code))
            } else {
                consumer.accept(Resp.error(-1, "parse resp error"))
            }
        } else {
            val code = response.code ?: -1
            consumer.accept(Resp.error(code, response.message ?: ""))
        }
    }

    /**
     * The body is parsed straight into ShareCode, with no wrapper type. A null parse becomes error
     * -1.
     */
    fun handleQueryCodeResponse(consumer: Consumer<Resp<ShareCode>>, response: HttpResponse) {
        if (response.isSuccess) {
            val code = response.parse(ShareCode::class.java)
            if (code != null) {
                consumer.accept(Resp.success(code))
            } else {
                consumer.accept(Resp.error(-1, "parse resp error"))
            }
        } else {
            val code = response.code ?: -1
            consumer.accept(Resp.error(code, response.message ?: ""))
        }
    }

    fun handleShareInfoResponse(consumer: Consumer<Resp<List<ShareInfo>>>, response: HttpResponse) {
        if (response.isSuccess) {
            // A successful reply with no data is treated as an empty share list rather than a
            // parse failure.
            if (response.data == null) {
                consumer.accept(Resp.success(ArrayList()))
                return
            }
            // Only when data is present is the body parsed into ShareUserResp and its list
            // forwarded.
            val resp = response.parse(ShareUserResp::class.java)
            if (resp != null) {
                consumer.accept(Resp.success(resp.list))
            } else {
                consumer.accept(Resp.error(-1, "parse resp error"))
            }
        } else {
            val code = response.code ?: -1
            consumer.accept(Resp.error(code, response.message ?: ""))
        }
    }

    /**
     * This uses the same success and error mapping as handleUseCodeResponse. Each endpoint keeps
     * its own handler.
     */
    fun handleQuitResponse(consumer: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess) {
            consumer.accept(Ret.success())
        } else {
            val code = response.code ?: -1
            consumer.accept(Ret.error(code, response.message ?: ""))
        }
    }

    fun handleRejectResponse(consumer: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess) {
            consumer.accept(Ret.success())
        } else {
            val code = response.code ?: -1
            consumer.accept(Ret.error(code, response.message ?: ""))
        }
    }

    fun handleRemoveResponse(consumer: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess) {
            consumer.accept(Ret.success())
        } else {
            val code = response.code ?: -1
            consumer.accept(Ret.error(code, response.message ?: ""))
        }
    }

    /**
     * The same mapping applies here: -1 for a missing code and "" for a missing message.
     */
    fun handleRequestResponse(consumer: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess) {
            consumer.accept(Ret.success())
        } else {
            val code = response.code ?: -1
            consumer.accept(Ret.error(code, response.message ?: ""))
        }
    }


    fun handleUserIdResponse(consumer: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess) {
            consumer.accept(Ret.success())
        } else {
            val code = response.code ?: -1
            consumer.accept(Ret.error(code, response.message ?: ""))
        }
    }

    /**
     * This reports the username form of toBuiltinUser with the same Ret mapping as the other
     * handlers.
     */
    fun handleUserNameResponse(consumer: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess) {
            consumer.accept(Ret.success())
        } else {
            val code = response.code ?: -1
            consumer.accept(Ret.error(code, response.message ?: ""))
        }
    }
}
