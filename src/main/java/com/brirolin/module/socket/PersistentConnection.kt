/*
 * Chooses the WebSocket address for SocketIoManager and starts or stops its connection through one
 * main-thread Handler. launch queues a disconnect at once and a reconnect three seconds later.
 * destroy first clears everything still queued on that handler, including a pending reconnect,
 * then queues its own disconnect.
 */
package com.brirolin.module.socket

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.core.backend.service.api.CoreApiUrl
import com.tg.appcommon.android.TGLog

object PersistentConnection {

    private const val TAG = "_Persistent__Wrapper_"

    /**
     * Bound to the main looper, so the posted SocketIoManager calls run on the main thread as
     * launchConnection requires.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * When non-empty, url returns it unchanged and skips the stored and default addresses.
     */
    @JvmStatic
    var personalizedServerUrl: String = ""

    @JvmStatic
    var localDeviceIp = ""

    private const val PRE_WEBSOCKET_URL = "pre_websocket_url"

    /**
     * call this method in the mainThread
     */
    private fun launchConnection(userId: Int) {
        SocketIoManager.launchService(
            GlobalApplicationContext.application(),
            userId,
            0,
            "",
            ""
        )
    }

    private fun destroyConnection() {
        SocketIoManager.destroyConnection(
            GlobalApplicationContext.application()
        )
    }

    @JvmStatic
    fun destroy() {
        TGLog.i(TAG, "[destroy] ")
        // Drops any launch still waiting in its delay, then queues a disconnect.
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.post {
            destroyConnectionOnMain()
        }
    }

    @JvmStatic
    fun launch(userId: Int) {
        TGLog.i(TAG, "[launch] userId = $userId")
        // Earlier posts are not removed here, so two launch calls within three seconds each run
        // their own disconnect and delayed connect.
        mainHandler.run {
            post {
                destroyConnection()
            }
            postDelayed({
                launchConnection(userId)
            }, 3 * 1000L) // 连续启动，延迟发起连接
        }
    }

    @JvmStatic
    fun localServerUrl(): String {
        if (localDeviceIp.isEmpty()) {
            return ""
        }
        val url = "ws://$localDeviceIp:3576/"
        TGLog.i(TAG, "[localServerUrl] use platform-url = $url")
        return url
    }

    /**
     * 获取WS连接地址
     * @return
     */
    @JvmStatic
    fun url(): String {
        if (personalizedServerUrl.isNotEmpty()) {
            TGLog.i(
                TAG, "[url] use personalized-url = $personalizedServerUrl"
            )
            return personalizedServerUrl
        }

        // Used when the preference stored under PRE_WEBSOCKET_URL is missing or empty.
        val default = CoreApiUrl.TG_WS
        var platformUrl =
            PreferenceUtil.getString(
                GlobalApplicationContext.application(),
                PRE_WEBSOCKET_URL
            )
        if (TextUtils.isEmpty(platformUrl)) {
            platformUrl = default
        }
        val httpsReplacedUrl = platformUrl.replace("https://", "wss://")
        val url = httpsReplacedUrl.replace("http://", "ws://")
        TGLog.i(TAG, "[url] use platform-url = $url")
        return url
    }

    private fun destroyConnectionOnMain() {
        SocketIoManager.destroyConnection(
            GlobalApplicationContext.application()
        )
    }
}
