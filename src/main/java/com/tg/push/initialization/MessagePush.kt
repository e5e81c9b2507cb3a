/*
 * Coordinates push registration for the app. requireBinding stores a weak listener, then either
 * resubmits an existing push ID or starts PushManager initialization once in the main process. IDs
 * later reported by PushManager are forwarded to PushManager.updatePushID, but only from the main
 * process. Results reach the listener through notifyInitializationStatus on the main thread. The
 * initialized flag and the listener reference are shared, unsynchronized state.
 */
package com.tg.push.initialization

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.ProcessUtils
import com.tg.appcommon.android.TGLog
import com.tg.push.AliMessageReceiver
import com.tg.push.BasePusher
import com.tg.push.PushManager
import com.tg.push.XiaoMiPushReceiver
import java.lang.ref.WeakReference

object MessagePush {
    const val TAG = "MessagePush_"

    private var initialized : Boolean = false
    /**
     * Held weakly, so callers must keep their listener referenced; once it is collected,
     * notifications only log "callback empty".
     */
    private var initializationStatusListener: WeakReference<Consumer<PushingConfiguration>>? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun submitPushId(context: Context, id: String) {
        if (!ProcessUtils.isMainProcess(context)) {
            TGLog.i("MessagePush_", "[submitPushId] ignore non-main-process")
            return
        }
        TGLog.i("MessagePush_", "[submitPushId] submit to backend service ...")
        PushManager.updatePushID(id)
    }

    fun configureHuaweiPushImpl(impl: BasePusher) {
        PushManager.setHuaweiPushImpl(impl)
    }

    fun enableAliMessageDirectlyLaunch() {
        AliMessageReceiver.directlyLaunchActivity = true
        XiaoMiPushReceiver.directlyLaunchActivity = true
    }

    fun notifyInitializationStatus(configuration: PushingConfiguration) {
        // Delivers on the main thread whatever thread calls this; the listener is read when the
        // post runs, so the latest binding receives it.
        mainHandler.post {
            initializationStatusListener?.get()?.let {
                TGLog.i(TAG, "[notifyInitializationStatus] $configuration")
                it.accept(configuration)
            } ?: run {
                TGLog.i(TAG, "[notifyInitializationStatus] callback empty")
            }
        }
    }

    fun requireBinding(context: Context, listener: Consumer<PushingConfiguration>) {
        initializationStatusListener = WeakReference(listener)
        initializationStatusListener?.get()?.let {
            TGLog.i(TAG, "[initialize] callback = $it")
        }
        // Re-initialization is skipped only if both ID and channel are non-empty; an empty
        // channel, for example, makes initialization run again.
        if (initialized) {
            TGLog.i(TAG, "[initialize] ready")
            val pushId = PushManager.managerService()?.deviceId ?: ""
            val pushChannel = PushManager.managerService()?.pushChannel ?: ""
            if (!TextUtils.isEmpty(pushId) && !TextUtils.isEmpty(pushChannel)) {
                TGLog.i(TAG, "[initialize] use existing : $pushChannel , $pushId")
                submitPushId(context.applicationContext, pushId)
                return
            }
        }

        if (!ProcessUtils.isMainProcess(context.applicationContext)) {
            TGLog.i(TAG, "[initialize] ignore non-main-process")
            return
        }

        TGLog.i(TAG, "[initialize] start ...")
        // Registered before initPush so the callback is in place when initialization reports an
        // ID; submit errors are logged, not rethrown.
        PushManager.setOnPushIdUpdateCallback { id ->
            TGLog.i(TAG, "[initialize] on push id updated")
            try {
                submitPushId(context, id)
            } catch (e: Exception) {
                e.printStackTrace()
                TGLog.i("MessagePush", "show dialog error message:" + e.message)
            }
        }
        PushManager.initPush(context.applicationContext)
        // Set only after initPush returns, so a throwing initPush leaves the flag false.
        initialized = true
    }

}
