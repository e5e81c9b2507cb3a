/*
 * Polls the binding service on the main thread every five seconds for one token until it reports a
 * device id or about 90 seconds pass. start posts a self-rescheduling runnable on a main-looper
 * Handler, and each tick advances elapsedTime and either launches a status request in a coroutine
 * or ends the run. Requests that fail or throw record the latest error, which the timeout later
 * reports. Both the success and timeout paths call stop before invoking the listener, so a run
 * reports at most once.
 */
package com.brirolin.ai.rapid.kit.binding

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.brirolin.ai.rapid.kit.Resp
import com.brirolin.ai.rapid.kit.isSuccess
import com.brirolin.ai.rapid.kit.service.BindedResp
import com.brirolin.ai.rapid.kit.service.BindingService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class BindingStatePolling private constructor(private val bindingToken: String) {

    companion object {
        private const val TAG = "BindingStatePolling"

        const val ERROR_TIMEOUT = -1

        private const val POLLING_DURATION = 90_000L
        private const val POLLING_INTERVAL = 5_000L

        fun create(bindingToken: String): BindingStatePolling {
            return BindingStatePolling(bindingToken)
        }
    }

    private val scope = CoroutineScope(Dispatchers.Main + Job())

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Receives (true, 0, null, deviceId) on success, or (false, last recorded code, last recorded
     * message, null) on timeout.
     */
    private var onResponseListener: ((success: Boolean, errorCode: Int?, errorMessage: String?, deviceId: String?) -> Unit)? =
        null

    private var started = false
    /**
     * Milliseconds counted per tick rather than measured; it grows by POLLING_INTERVAL before each
     * check.
     */
    private var elapsedTime = 0L

    /**
     * These defaults are reported on timeout if no request failed; start does not reset them, so a
     * later run can report an error recorded in an earlier one.
     */
    private var latestErrorCode = -1
    private var latestErrorMessage = "timeout"

    private var checkRunnable: Runnable? = null

    private fun checkBindingStatus() {
        Log.i(TAG, "[checkBindingStatus] ...")

        scope.launch {
            try {
                val response: Resp<BindedResp> = BindingService.status(bindingToken)
                if (response.isSuccess) {
                    val deviceId: String = response.data?.deviceId ?: ""
                    Log.i(
                        TAG,
                        "[checkBindingStatus] success, deviceId: $deviceId"
                    )
                    // A successful response with an empty or missing deviceId is not final, so
                    // polling continues; the started check drops responses that arrive after a
                    // timeout or stop.
                    if (deviceId.isNotEmpty() && started) {
                        stop()

                        onResponseListener?.invoke(
                            true,
                            0,
                            null,
                            deviceId
                        )
                    }
                } else {
                    latestErrorCode = response.code ?: -1
                    latestErrorMessage = response.message ?: "Unknown Error"
                    Log.e(
                        TAG,
                        "[checkBindingStatus] error: $latestErrorCode, message: $latestErrorMessage"
                    )
                }
            } catch (e: Exception) {
                latestErrorCode = -1
                latestErrorMessage = e.message ?: "Exception"
                Log.e(TAG, "[checkBindingStatus] exception: ${e.message}")
            }
        }
    }

    fun start() {
        if (started) {
            Log.e(TAG, "[start] Already started")
            return
        }

        Log.i(TAG, "[start] ...")

        started = true
        elapsedTime = 0L

        // The first run happens immediately and sets elapsedTime to 5000, so requests go out at 0,
        // 5, ... 80 seconds (17 in all) and the 18th run, at about 85 seconds, reaches 90000 and
        // times out.
        checkRunnable = object : Runnable {
            override fun run() {
                elapsedTime += POLLING_INTERVAL
                if (elapsedTime >= POLLING_DURATION) {
                    Log.e(
                        TAG,
                        "[timeout] $latestErrorCode, $latestErrorMessage"
                    )

                    stop()
                    onResponseListener?.invoke(
                        false,
                        latestErrorCode,
                        latestErrorMessage,
                        null
                    )
                } else {
                    checkBindingStatus()
                    handler.postDelayed(this, POLLING_INTERVAL)
                }
            }
        }
        handler.post(checkRunnable!!)

        Log.i(TAG, "[start] Done")
    }

    fun stop() {
        if (!started) {
            Log.e(TAG, "[stop] Not started")
            return
        }

        started = false
        if (checkRunnable != null) {
            // Removing the pending runnable ends the tick chain; a request already launched still
            // completes, but its result is ignored by the started check.
            handler.removeCallbacks(checkRunnable!!)
        }
        checkRunnable = null

        Log.i(TAG, "[stop] Done")
    }

    fun setListener(completion: (success: Boolean, errorCode: Int?, errorMessage: String?, deviceId: String?) -> Unit) {
        onResponseListener = completion
    }
}
