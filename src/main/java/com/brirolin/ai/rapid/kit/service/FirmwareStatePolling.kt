/*
 * Polls a device's upgrade status on the main thread until it reports the target version or a time
 * budget runs out, then reports one result to the listener. A main-looper Handler reposts a
 * Runnable every interval, and each tick launches a coroutine query. Failed queries record the
 * latest error, which becomes the result on timeout. stop() ends both the Handler chain and any
 * query still running.
 */
package com.brirolin.ai.rapid.kit.service

import android.os.Handler
import android.os.Looper
import com.brirolin.ai.rapid.kit.Resp
import com.brirolin.ai.rapid.kit.Ret
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class FirmwareStatePolling private constructor(private val deviceId: String, private val targetVersion: String) {

    companion object {
        private const val ERROR_TIMEOUT = -1001
        private const val DEFAULT_POLLING_DURATION = 180000L // 180s
        private const val POLLING_INTERVAL = 10000L // 10s
        private const val TAG = "FirmwareStatePolling"

        fun create(deviceId: String, targetVersion: String): FirmwareStatePolling {
            return FirmwareStatePolling(deviceId, targetVersion)
        }
    }

    private val scope = CoroutineScope(Dispatchers.Main + Job())

    private val handler = Handler(Looper.getMainLooper())

    private var checkRunnable: Runnable? = null

    private var pollingDuration = DEFAULT_POLLING_DURATION

    private var started = false

    private var elapsedTime = 0L

    /**
     * Starts as the timeout code. It is overwritten by a failed response or an exception, and is
     * reported only when time runs out.
     */
    private var latestErrorCode: Int = ERROR_TIMEOUT

    private var latestErrorMessage: String = "timeout"

    private var onResultListener: ((Ret) -> Unit)? = null

    private fun checkFirmwareStatus() {
        scope.launch {
            try {
                val resp: Resp<DeviceUpgradeStatus> = FirmwareService.queryUpgradeStatus(deviceId)
                if (resp.isSuccess()) {
                    val currentVersion = resp.data?.currentVersion ?: ""
                    // The isActive check keeps a response that arrives after stop() from reporting
                    // a second result.
                    if (currentVersion == targetVersion && isActive) {
                        stop()
                        onResultListener?.invoke(Ret.success())
                    }
                } else {
                    latestErrorCode = resp.code ?: ERROR_TIMEOUT
                    latestErrorMessage = resp.message ?: "Unknown Error"
                }
            } catch (e: Exception) {
                latestErrorCode = ERROR_TIMEOUT
                latestErrorMessage = e.message ?: "Exception"
            }
        }
    }

    /**
     * Takes seconds and stores milliseconds. Values under 10 throw, so 10 is the smallest
     * accepted.
     */
    fun setPollingDuration(duration: Int) {
        if (duration < 10) {
            throw IllegalArgumentException("pollingDuration must be greater than 10")
        }
        pollingDuration = duration * 1000L
    }

    fun start() {
        // A repeated start() while running is ignored and does not reset the timer.
        if (started) {
            return
        }
        started = true
        elapsedTime = 0L
        checkRunnable = object : Runnable {
            override fun run() {
                // Time is counted before querying. With the 180 s default, runs at 0 to 160 s
                // query, and the run at 170 s reaches 180000 and times out.
                elapsedTime += POLLING_INTERVAL
                if (elapsedTime >= pollingDuration) {
                    stop()
                    onResultListener?.invoke(Ret.error(latestErrorCode, latestErrorMessage))
                    return
                }

                checkFirmwareStatus()
                handler.postDelayed(this, POLLING_INTERVAL)
            }
        }
        // The first run happens immediately rather than after one interval.
        handler.post(checkRunnable!!)
    }

    fun stop() {
        if (!started) {
            return
        }
        started = false
        checkRunnable?.let { handler.removeCallbacks(it) }
        checkRunnable = null
        // This cancels only the child coroutines, so the scope stays usable for a later start().
        scope.coroutineContext[Job]?.cancelChildren()
    }

    fun listen(listener: (Ret) -> Unit) {
        onResultListener = listener
    }

}
