/*
 * Keeps the signed-in user's token in a process-wide singleton. configure stores the raw user
 * token in the shared HTTP configuration and fetches token details from the auth endpoint. When
 * the reply parses, it records the user id in the HTTP configuration and the camera hub and
 * launches the persistent connection. Both configure results and verification-failure events are
 * posted to the main looper before they reach caller consumers. clear drops the token, blanks the
 * stored user token and destroys the connection.
 */
package com.brirolin.core.access.token

import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import com.brirolin.core.backend.service.auth.UnauthorizedDispatcher
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.data.structure.Resp
import com.brirolin.module.camera.hub.CameraHub
import com.brirolin.module.socket.PersistentConnection
import com.tg.appcommon.android.TGLog

/**
 * User authentication
 */
object Authentication {

    private const val TAG = "Authentication_"

    /**
     * Hops results onto the main thread, so consumers run there whichever thread the HTTP or
     * dispatcher callback used.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var currentToken: Token? = null

    /**
     * Only one listener is kept, and each call to observeOnVerificationFailed replaces the
     * previous one.
     */
    private var verificationFailedListener: Consumer<Error>? = null

    val token: Token?
        get() = currentToken

    @JvmStatic
    fun observeOnVerificationFailed(consumer: Consumer<Error>) {
        TGLog.i(TAG, "[observeOnVerificationFailed] $consumer")
        verificationFailedListener = consumer
        // The dispatcher listener is registered again on every observe call, and each event is
        // posted to the main thread before it is forwarded.
        UnauthorizedDispatcher.setListener { code, errorText ->
            mainHandler.post { notifyVerificationFailed(code, errorText) }
        }
    }

    @JvmStatic
    fun clear() {
        currentToken = null
        HttpConfigurations.getInstance().userToken = ""
        PersistentConnection.destroy()
    }

    @JvmStatic
    fun configure(brirolinUserToken: String, callback: Consumer<Resp<Token?>>) {
        HttpConfigurations.getInstance().userToken = brirolinUserToken
        TGLog.i(TAG, "[configure] brirolinUserToken length = ${brirolinUserToken.length}")
        val http = Http.build().unauthorizedDispatch(false).path("v2/auth/token")
        http.get { result: HttpResponse ->
            if (result.isSuccess && result.data != null) {
                val token = result.parse(
                    Token::class.java
                )
                if (token != null) {
                    TGLog.i(TAG, "[configure] success = $token")
                    currentToken = token
                    // A missing user id falls back to 0, and that 0 is then pushed into the HTTP
                    // configuration, the camera hub and the connection launch.
                    val userId = token.id ?: 0
                    HttpConfigurations.getInstance().setUserId(userId)

                    HttpConfigurations.getInstance().userToken = brirolinUserToken
                    CameraHub.getInstance().userId = userId

                    PersistentConnection.launch(userId)

                    // Keep the original token string on the parsed token
                    token.token = brirolinUserToken
                }
                // A successful reply whose body does not parse still gives Resp.success(null), and
                // in that case no stored state changes.
                val resp = Resp.success(token)
                mainHandler.post { deliverResult(callback, resp) }
            } else {
                TGLog.i(TAG, "[configure] failed = $" + result.code + " " + result.message)
                // A missing code or message defaults to 0 or an empty string, so Resp.error always
                // receives non-null values.
                var errorCode = 0
                if (result.code != null) {
                    errorCode = result.code!!
                }
                var errorText = ""
                if (result.message != null) {
                    errorText = result.message!!
                }
                val resp = Resp.error<Token?>(errorCode, errorText)
                mainHandler.post { deliverResult(callback, resp) }
            }
        }
    }

    private fun deliverResult(callback: Consumer<Resp<Token?>>, result: Resp<Token?>) {
        callback.accept(result)
    }

    private fun notifyVerificationFailed(errorCode: Int, errorText: String) {
        TGLog.i(TAG, "[OnVerificationFailed] $errorCode, $errorText")
        // The listener is read into a local. If none has been registered, the failure is only
        // logged.
        val listener = verificationFailedListener
        listener?.accept(
            Error(
                errorCode, errorText
            )
        )
    }
}
