/*
 * Takes one snapshot from a device by trying the routes of a SnapshotChannelPlan in order under a
 * single overall deadline. All attempts share one DeviceFacade session. capture moves to the main
 * thread, opens the session, arms the overall timeout and starts route 0. Each attempt failure
 * either ends the run (DEVICE scope) or posts the next route with a share of the remaining time.
 * Success, failure and cancel each clear the timeout, drop the active attempt and disconnect the
 * session, and the running flag lets only the first of them report. Each instance can be started
 * only once.
 */
package com.brirolin.flutter.snapshot

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.appcommon.android.TGLog
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs one or more [DeviceLiveSnapshotCapture] routes inside one device budget.
 */
internal class SequentialDeviceLiveSnapshotCapture(
    private val deviceId: String,
    channelMode: SnapshotChannelMode,
    channelCount: Int,
) {
    /**
     * Rebuilt from mode and count; routes is indexed by routeIndex.
     */
    private val plan = SnapshotChannelPlan.from(channelMode, channelCount)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * started enforces single use, running's compareAndSet picks the one finisher, and cancelled
     * suppresses every outward callback.
     */
    private val started = AtomicBoolean(false)
    private val running = AtomicBoolean(false)
    private val cancelled = AtomicBoolean(false)

    /**
     * Read by the failure handler to find which route failed and which comes next.
     */
    private var routeIndex = 0

    /**
     * Shared by every attempt, which are built with disconnectFacadeOnRelease = false, so only
     * releaseSessionFacade disconnects it.
     */
    @Volatile
    private var sessionFacade: DeviceFacade? = null

    /**
     * Only callbacks from this attempt are honoured, which fences off late results from an attempt
     * that was replaced or cancelled.
     */
    @Volatile
    private var activeAttempt: DeviceLiveSnapshotCapture? = null

    @Volatile
    private var callback: DeviceLiveSnapshotCapture.Callback? = null

    /**
     * Absolute deadline on the elapsedRealtime clock, unaffected by wall-clock changes; MAX_VALUE
     * until started.
     */
    private var deadlineElapsedRealtimeMs: Long = Long.MAX_VALUE
    private val attemptFailures = mutableListOf<String>()

    private val overallTimeoutRunnable = Runnable {
        finishFailure("获取实时流首图超时，请确认设备在线或其他镜头可用后重试")
    }

    val isRunning: Boolean
        get() = running.get()

    @JvmOverloads
    fun capture(callback: DeviceLiveSnapshotCapture.Callback, timeoutMs: Long = 20_000L) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { captureOnMainThread(callback, timeoutMs) }
            return
        }
        captureOnMainThread(callback, timeoutMs)
    }

    fun cancel() {
        // The flag is set before posting, so a capture still queued on the main thread sees it and
        // returns without any callback.
        cancelled.set(true)
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { cancelOnMainThread() }
            return
        }
        cancelOnMainThread()
    }

    private fun captureOnMainThread(callback: DeviceLiveSnapshotCapture.Callback, timeoutMs: Long) {
        if (cancelled.get()) {
            return
        }
        // Marks the instance as started even if the checks below reject it, so a rejected instance
        // cannot be retried.
        if (!started.compareAndSet(false, true)) {
            callback.onFailure("每个抓图实例只能使用一次，请创建新实例后重试")
            return
        }
        if (deviceId.isBlank()) {
            callback.onFailure("设备 UUID 不能为空")
            return
        }
        if (timeoutMs <= 0) {
            callback.onFailure("抓图超时时间必须大于 0")
            return
        }

        this.callback = callback
        running.set(true)
        // For example, timeoutMs 20000 at elapsedRealtime 1000 gives a deadline of 21000.
        deadlineElapsedRealtimeMs = SystemClock.elapsedRealtime() + timeoutMs

        try {
            val facade = DeviceFacade(deviceId)
            facade.useCameraHubCache = false
            sessionFacade = facade
        } catch (t: Throwable) {
            // Undoes running and callback so nothing else reports; the timeout has not been posted
            // yet.
            running.set(false)
            this.callback = null
            callback.onFailure(
                "创建设备抓图会话失败：${t.message ?: t.javaClass.simpleName}",
                t,
            )
            return
        }

        mainHandler.postDelayed(overallTimeoutRunnable, timeoutMs)
        startRoute(routeIndex)
    }

    private fun startRoute(routeIndex: Int) {
        // startRoute is posted, so a finish or cancel may have happened before it runs.
        if (!running.get() || cancelled.get()) {
            return
        }
        val remainingMs = deadlineElapsedRealtimeMs - SystemClock.elapsedRealtime()
        if (remainingMs <= 0L) {
            finishFailure("获取实时流首图超时，请确认设备在线或其他镜头可用后重试")
            return
        }

        val route = plan.routes[routeIndex]
        val remainingRoutes = plan.routes.size - routeIndex
        // remainingRoutes includes the current route: with 3 routes at index 1 it is 2, and e.g.
        // 6000 ms left is split among those two.
        val attemptTimeoutMs = plan.allocateAttemptTimeoutMs(remainingMs, remainingRoutes)
        val attempt = DeviceLiveSnapshotCapture(
            deviceId = deviceId,
            channelMode = plan.mode,
            channelRoute = route,
            sessionFacade = checkNotNull(sessionFacade),
            disconnectFacadeOnRelease = false,
        )
        // Set before attempt.capture so a synchronous failure callback reads the right route.
        this.routeIndex = routeIndex
        activeAttempt = attempt
        callback?.onChannelAttempt(route.cameraIndex, routeIndex + 1, plan.routes.size)
        TGLog.i(
            TAG,
            "[$deviceId] start route ${routeIndex + 1}/${plan.routes.size}, mode=${plan.mode}, cameraIndex=${route.cameraIndex}, transportChannel=${route.transportChannel}, timeoutMs=$attemptTimeoutMs",
        )

        attempt.capture(object : DeviceLiveSnapshotCapture.Callback {
            override fun onStageChanged(stage: DeviceLiveSnapshotCapture.Stage) {
                // Stage changes from a replaced or finished attempt are not forwarded.
                if (this@SequentialDeviceLiveSnapshotCapture.running.get() && this@SequentialDeviceLiveSnapshotCapture.activeAttempt === attempt) {
                    this@SequentialDeviceLiveSnapshotCapture.callback?.onStageChanged(stage)
                }
            }

            override fun onSuccess(snapshot: DeviceLiveSnapshotCapture.Snapshot) {
                if (this@SequentialDeviceLiveSnapshotCapture.running.get() && this@SequentialDeviceLiveSnapshotCapture.activeAttempt === attempt) {
                    this@SequentialDeviceLiveSnapshotCapture.finishSuccess(attempt, snapshot)
                } else {
                    // Nobody else will receive this stale bitmap, so it is freed here.
                    snapshot.bitmap.recycle()
                }
            }

            override fun onFailure(
                message: String,
                throwable: Throwable?,
                scope: DeviceLiveSnapshotCapture.FailureScope,
            ) {
                if (!this@SequentialDeviceLiveSnapshotCapture.running.get() || this@SequentialDeviceLiveSnapshotCapture.activeAttempt !== attempt) {
                    return
                }
                // Cleared first so any further callbacks from this attempt are ignored.
                activeAttempt = null
                val failedRoute = this@SequentialDeviceLiveSnapshotCapture.plan.routes[this@SequentialDeviceLiveSnapshotCapture.routeIndex]
                this@SequentialDeviceLiveSnapshotCapture.attemptFailures.add(
                    "第 ${failedRoute.cameraIndex + 1} 路：$message",
                )
                TGLog.w(
                    TAG,
                    "[$deviceId] route failed, mode=${this@SequentialDeviceLiveSnapshotCapture.plan.mode}, cameraIndex=${failedRoute.cameraIndex}, reason=$message",
                )
                // A DEVICE-scope failure ends the run without trying the other routes.
                if (scope == DeviceLiveSnapshotCapture.FailureScope.DEVICE) {
                    this@SequentialDeviceLiveSnapshotCapture.finishFailure(message, throwable)
                    return
                }

                val nextIndex = this@SequentialDeviceLiveSnapshotCapture.routeIndex + 1
                if (nextIndex < this@SequentialDeviceLiveSnapshotCapture.plan.routes.size &&
                    SystemClock.elapsedRealtime() < this@SequentialDeviceLiveSnapshotCapture.deadlineElapsedRealtimeMs
                ) {
                    // Posted rather than called directly so the next route starts after this
                    // callback unwinds; startRoute re-checks the deadline.
                    this@SequentialDeviceLiveSnapshotCapture.mainHandler.post {
                        this@SequentialDeviceLiveSnapshotCapture.startRoute(nextIndex)
                    }
                    return
                }

                // A single-route plan keeps the attempt's own message; otherwise all per-route
                // messages are joined.
                val finalMessage = if (this@SequentialDeviceLiveSnapshotCapture.plan.routes.size != 1) {
                    "所有画面均未获取到图片：${this@SequentialDeviceLiveSnapshotCapture.attemptFailures.joinToString("；")}"
                } else {
                    message
                }
                this@SequentialDeviceLiveSnapshotCapture.finishFailure(finalMessage, throwable)
            }
        }, timeoutMs = attemptTimeoutMs)
    }

    private fun finishFailure(message: String, throwable: Throwable? = null) {
        // Only the first finisher proceeds; later calls from the timeout or attempts return here.
        if (!running.compareAndSet(true, false)) {
            return
        }
        mainHandler.removeCallbacks(overallTimeoutRunnable)
        val attempt = activeAttempt
        activeAttempt = null
        // The attempt is cancelled before the session it uses is disconnected.
        attempt?.cancel()
        releaseSessionFacade()
        val cb = callback
        callback = null
        if (!cancelled.get()) {
            cb?.onFailure(message, throwable)
        }
    }

    private fun finishSuccess(
        capture: DeviceLiveSnapshotCapture,
        snapshot: DeviceLiveSnapshotCapture.Snapshot,
    ) {
        // Losing the race to another finisher means nobody owns the bitmap, so it is recycled.
        if (!running.compareAndSet(true, false)) {
            snapshot.bitmap.recycle()
            return
        }
        mainHandler.removeCallbacks(overallTimeoutRunnable)
        if (activeAttempt === capture) {
            activeAttempt = null
        }
        releaseSessionFacade()
        val cb = callback
        callback = null
        // When the snapshot is handed over, the callback owns its bitmap; otherwise it is recycled
        // here.
        if (!cancelled.get() && cb != null) {
            cb.onSuccess(snapshot)
        } else {
            snapshot.bitmap.recycle()
        }
    }

    /**
     * Reports nothing. Because running is false afterwards, any later finish call returns early,
     * and finishSuccess recycles the bitmap it gets.
     */
    private fun cancelOnMainThread() {
        mainHandler.removeCallbacks(overallTimeoutRunnable)
        running.set(false)
        callback = null
        val attempt = activeAttempt
        activeAttempt = null
        attempt?.cancel()
        releaseSessionFacade()
    }

    /**
     * Swapping to null first makes repeat calls no-ops; disconnect errors are logged and
     * swallowed.
     */
    private fun releaseSessionFacade() {
        val facade = sessionFacade
        sessionFacade = null
        if (facade == null) {
            return
        }
        try {
            facade.disconnect()
        } catch (t: Throwable) {
            TGLog.e(TAG, "[$deviceId] disconnect failed: ${t.message}")
        }
    }

    companion object {
        private const val TAG = "SequentialLiveSnapshot"
    }
}
