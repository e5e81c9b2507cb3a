/*
 * Wraps the account endpoints of the HTTP backend in suspend functions. Each one builds a single
 * request with Http.create(), adds form parameters and turns the reply into a Ret, or into a Resp
 * holding JSON decoded with Http.json. If the body is null, empty or fails to parse, the data
 * becomes null instead of an exception. Requesting a verification code is the only multi-step
 * path. It runs on the IO dispatcher, and when the reply flags a robot check it shows a captcha on
 * the main thread, waits for its token and repeats the request once with that token.
 */
package com.brirolin.ai.rapid.kit.service

import android.app.Activity

import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaConfiguration
import com.netease.nis.captcha.CaptchaListener
import com.brirolin.ai.rapid.kit.Http
import com.brirolin.ai.rapid.kit.Resp
import com.brirolin.ai.rapid.kit.isSuccess
import com.brirolin.ai.rapid.kit.Ret

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object AccountService {
    /**
     * The area code default is used by login, register, requireCode and resetPassword; the country
     * code default below is used only by register.
     */
    const val AREA_CODE_DEFAULT = "86"
    const val COUNTRY_CODE_DEFAULT = "CN"
    /**
     * Values for the scene parameter of checkVerificationCode and requireCode.
     */
    const val SCENE_REGISTER = "REGISTER"
    const val SCENE_FORGET_PASSWORD = "FORGET"

    /**
     * Sent as PATCH; toRet keeps only the outcome, and no body is decoded.
     */
    suspend fun changeNickname(name: String): Ret {
        return Http.create().path("/v2/user/nickname").param("nickname", name).patch().toRet()
    }

    suspend fun changePassword(oldPassword: String, newPassword: String): Ret {
        return Http.create().path("/v2/user/pwd")
            .param("old_pwd", oldPassword)
            .param("new_pwd", newPassword).patch().toRet()
    }

    /**
     * Posts the code with the account and scene for the server to check; the Ret carries only
     * success or failure.
     */
    suspend fun checkVerificationCode(account: String, scene: String, verificationCode: String): Ret {
        return Http.create().path("/v2/msg/verify-code").param("username", account)
            .param("scene", scene).param("code", verificationCode).post().toRet()
    }

    suspend fun delete(): Ret {
        return Http.create().path("/v2/user").delete().toRet()
    }

    suspend fun detail(): Resp<UserInfo> {
        return Http.create().path("/v2/user").get().toResp { body ->
            if (body.isNullOrEmpty()) null else try {
                Http.json.decodeFromString(UserInfo.serializer(), body)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Password login; the area code defaults to 86, and LoginRet is decoded with the same lenient
     * fallback as detail.
     */
    suspend fun login(
        account: String,
        password: String,
        areaCode: String = AREA_CODE_DEFAULT
    ): Resp<LoginRet> {
        return Http.create().path("/v2/user/login")
            .param("username", account)
            .param("pwd", password)
            .param("area_code", areaCode).post().toResp { body ->
                if (body.isNullOrEmpty()) null else try {
                    Http.json.decodeFromString(LoginRet.serializer(), body)
                } catch (e: Exception) {
                    null
                }
            }
    }

    /**
     * The third-party logins below differ only in path and token parameter names; each posts the
     * provider token with a country code and decodes LoginRet the same way.
     */
    suspend fun loginViaFacebook(idToken: String, countryCode: String): Resp<LoginRet> {
        return Http.create().path("/v2/user/login/facebook")
            .param("id_token", idToken)
            .param("country_code", countryCode).post().toResp { body ->
                if (body.isNullOrEmpty()) null else try {
                    Http.json.decodeFromString(LoginRet.serializer(), body)
                } catch (e: Exception) {
                    null
                }
            }
    }

    suspend fun loginViaGoogle(idToken: String, countryCode: String): Resp<LoginRet> {
        return Http.create().path("/v2/user/login/google")
            .param("id_token", idToken)
            .param("country_code", countryCode).post().toResp { body ->
                if (body.isNullOrEmpty()) null else try {
                    Http.json.decodeFromString(LoginRet.serializer(), body)
                } catch (e: Exception) {
                    null
                }
            }
    }

    suspend fun loginViaLine(idToken: String, countryCode: String): Resp<LoginRet> {
        return Http.create().path("/v2/user/login/line")
            .param("access_token", "")
            .param("id_token", idToken)
            .param("country_code", countryCode).post().toResp { body ->
                if (body.isNullOrEmpty()) null else try {
                    Http.json.decodeFromString(LoginRet.serializer(), body)
                } catch (e: Exception) {
                    null
                }
            }
    }

    suspend fun loginViaWechat(code: String, countryCode: String): Resp<LoginRet> {
        return Http.create().path("/v2/user/login/wechat")
            .param("code", code)
            .param("country_code", countryCode).post().toResp { body ->
                if (body.isNullOrEmpty()) null else try {
                    Http.json.decodeFromString(LoginRet.serializer(), body)
                } catch (e: Exception) {
                    null
                }
            }
    }

    /**
     * Logout is a GET whose result keeps only the outcome.
     */
    suspend fun logout(): Ret {
        return Http.create().path("/v2/user/logout").get().toRet()
    }

    /**
     * Posts the code with the credentials; the area code defaults to 86 and the country code to
     * CN.
     */
    suspend fun register(
        account: String,
        verificationCode: String,
        password: String,
        areaCode: String = AREA_CODE_DEFAULT,
        countryCode: String = COUNTRY_CODE_DEFAULT
    ): Ret {
        return Http.create().path("/v2/user/signup")
            .param("username", account)
            .param("code", verificationCode)
            .param("pwd", password)
            .param("area_code", areaCode)
            .param("country_code", countryCode).post().toRet()
    }

    /**
     * Starts with no robot-check token, so the first request is a plain one; a null account is
     * sent as an empty username.
     */
    suspend fun requireCode(
        activity: Activity,
        account: String?,
        scene: String,
        areaCode: String = AREA_CODE_DEFAULT
    ): Resp<VerificationCode> {
        return _requireCode(activity, account, scene, areaCode, "")
    }

    private suspend fun _requireCode(
        activity: Activity,
        account: String?,
        scene: String,
        areaCode: String,
        robotCheckResult: String,
    ): Resp<VerificationCode> {
        // The request and any retry run on the IO dispatcher; only the captcha step switches to
        // Main.
        return withContext(Dispatchers.IO) {
            val resp =
                Http.create().path("/v2/msg/send-code").param("username", account ?: "").param("area_code", areaCode)
                    .param("scene", scene).param("robot_check", robotCheckResult).post()
                    .toResp { body ->
                        if (body.isNullOrEmpty()) null else try {
                            Http.json.decodeFromString(VerificationCode.serializer(), body)
                        } catch (e: Exception) {
                            null
                        }
                    }
            // Failed responses are returned unchanged, and no captcha is shown.
            if (!resp.isSuccess) {
                return@withContext resp
            }
            // A successful response whose body is missing or undecodable becomes error -1 "No
            // data".
            val data = resp.data ?: return@withContext Resp.error(-1, "No data")
            // A null requireRobotCheck counts the same as false, so the response goes straight
            // back.
            if (data.requireRobotCheck != true) {
                return@withContext resp
            }
            // A token passed in marks this call as the retry. A second demand for a check ends
            // with 403 and the server's message (or a fixed text) rather than another captcha,
            // which limits recursion to one level.
            if (robotCheckResult.isNotEmpty()) {
                return@withContext Resp.error(403, resp.message ?: "Robot check still failed.")
            }
            // The server wants a captcha: show it on the main thread, then retry with its token
            val messageResult = suspendCancellableCoroutine { cont ->
                CoroutineScope(Dispatchers.Main).launch {
                    // The listener can invoke the callback from several of its methods; the
                    // isActive check lets only the first result resume, and later ones are
                    // dropped.
                    performRobotCheck(activity) { result ->
                        if (cont.isActive) cont.resume(result)
                    }
                }
            }
            // For example, onError(7, "x") delivers "ERROR:7:x", which matches here and yields 403
            // "Robot check failed."; a token goes on to the retry.
            if (messageResult.startsWith("ERROR")) {
                return@withContext Resp.error(403, "Robot check failed.")
            }
            // Repeats the send-code request with the token sent as robot_check.
            _requireCode(activity, account, scene, areaCode, messageResult)
        }
    }

    /**
     * Delivers a string through callback: the validate token on success, or a text starting with
     * "ERROR" on failure or close. Only the first string delivered is used by the caller.
     */
    private fun performRobotCheck(activity: Activity, callback: (String) -> Unit) {
        // A new configuration and listener are built for each check, and every listener path
        // except onCaptchaShow reports through callback.
        val config = CaptchaConfiguration.Builder().captchaId("YOUR_CAPTCHA_ID")
            .listener(object : CaptchaListener {
                override fun onCaptchaShow() {

                }

                override fun onValidate(
                    result: String?,
                    validate: String?,
                    message: String?,
                    captchaType: String?,
                    error: String?,
                ) {
                    // Only a result equal to "true" passes; the validate value is then the token,
                    // with null sent on as an empty string.
                    if (result == "true") {
                        callback(validate ?: "")
                    } else {
                        callback("ERROR:UNKNOWN")
                    }
                }

                // Closing reports ERROR:CLOSED; if a result was already delivered, the caller
                // ignores this later call.
                override fun onClose(closeType: Captcha.CloseType?) {
                    callback("ERROR:CLOSED")
                }

                override fun onError(code: Int, msg: String?) {
                    callback("ERROR:${code}:${msg}")
                }

            }).build(activity)
        // The shared Captcha instance receives this configuration before validate starts the
        // challenge, so the listener built above is the one that gets the outcome.
        Captcha.getInstance().init(config)
        Captcha.getInstance().validate()
    }

    /**
     * Posts the code and new password for the account; the area code defaults to 86.
     */
    suspend fun resetPassword(
        account: String,
        verificationCode: String,
        password: String,
        areaCode: String = AREA_CODE_DEFAULT
    ): Ret {
        return Http.create().path("/v2/user/pwd/reset")
            .param("username", account)
            .param("code", verificationCode)
            .param("pwd", password)
            .param("area_code", areaCode).post().toRet()
    }
}
