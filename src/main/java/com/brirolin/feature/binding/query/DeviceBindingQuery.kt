/*
 * Polls the pre-bind status endpoint with the token taken from a configuration string, until the
 * server reports a device id or a timeout fires. start cancels any earlier run, increments
 * generation and schedules one timeout. Each query drops its reply unless the generation it
 * captured still matches, so replies from an earlier run are ignored. A failed or empty reply
 * records its code and message and schedules another query after RETRY_DELAY_MS. The timeout then
 * reports the last recorded error, and both handlers post to the main looper.
 */
package com.brirolin.feature.binding.query

import android.os.Handler
import android.os.Looper

import androidx.core.util.Consumer

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.data.structure.Resp
import com.brirolin.feature.binding.prepare.DeviceBindingConfigurationParser
import com.tg.appcommon.android.TGLog

import io.reactivex.disposables.Disposable

/**
 * Polls the pre-bind status until a device is matched or the duration elapses.
 */
class DeviceBindingQuery {

    private var pendingRequest: Disposable? = null
    private var stopped = false
    private var generation = 0
    /**
     * duration is read at each start, so a change only affects later runs.
     */
    var duration = DEFAULT_DURATION_MS
    /**
     * Separate handlers let each reply clear the pending retry without cancelling the timeout.
     */
    private val retryHandler = Handler(Looper.getMainLooper())
    private val timeoutHandler = Handler(Looper.getMainLooper())

    /**
     * Each failed reply overwrites these values. A timeout, or a success without a device id,
     * reports the latest failure, or these initial values if no failure happened.
     */
    private var errorCode = 6
    private var errorMessage: String = "binding timeout"
    private var bindType = ""

    fun start(bindingConfiguration: String, callback: Consumer<Resp<String>>) {
        start(bindingConfiguration, "", callback)
    }

    fun start(bindingConfiguration: String, bindType: String, callback: Consumer<Resp<String>>) {
        // stop() sets stopped to true, and it must be reset on the next line or onQueryResponse
        // would drop every reply.
        stop()
        stopped = false
        // Incrementing before the first query makes replies still in flight from the previous
        // start fail the generation check.
        generation++
        this.bindType = bindType
        // With 90000 ms and 5000 ms retries, about 18 retry delays fit before the timeout, plus
        // request time.
        timeoutHandler.postDelayed({ onTimeout(callback) }, duration)
        queryStatus(bindingConfiguration, callback)
    }

    private fun onTimeout(callback: Consumer<Resp<String>>) {
        stop()
        callback.accept(Resp.error(errorCode, errorMessage))
    }

    private fun queryStatus(bindingConfiguration: String, consumer: Consumer<Resp<String>>) {
        val bindToken = DeviceBindingConfigurationParser.bindToken(bindingConfiguration)
        TGLog.i(LOG_TAG, "[query] $bindToken")
        val queryGeneration = generation
        Http.build()
            .path("v2/device/pre-bind/status/$bindToken")
            .get { resp ->
                if (queryGeneration == generation) {
                    onQueryResponse(consumer, bindingConfiguration, resp)
                }
            }
    }

    private fun onQueryResponse(
        callback: Consumer<Resp<String>>,
        bindingConfiguration: String,
        resp: HttpResponse
    ) {
        // Clearing first keeps at most one retry pending.
        retryHandler.removeCallbacksAndMessages(null)
        if (stopped) {
            return
        }
        // A success with null data counts as a failure and is retried.
        if (!resp.isSuccess || resp.data == null) {
            errorCode = resp.code ?: -1
            errorMessage = resp.message ?: ""
            retryHandler.postDelayed({ retryQuery(bindingConfiguration, callback) }, RETRY_DELAY_MS)
            TGLog.i(LOG_TAG, "[query][error] $errorCode, $errorMessage")
            return
        }
        timeoutHandler.removeCallbacksAndMessages(null)
        stop()
        val response = resp.parse(Match::class.java)
        TGLog.i(LOG_TAG, "[query][success] resp = ${resp.data}")
        // A body without device_id ends polling with the recorded error instead of retrying. With
        // no earlier failure, the caller gets code 6 and "binding timeout".
        val deviceId = response?.deviceId
        if (deviceId != null) {
            callback.accept(Resp.success(deviceId))
        } else {
            callback.accept(Resp.error(errorCode, errorMessage))
        }
    }

    private fun retryQuery(bindingConfiguration: String, callback: Consumer<Resp<String>>) {
        queryStatus(bindingConfiguration, callback)
    }

    /**
     * stop leaves generation unchanged, so a reply already in flight still reaches
     * onQueryResponse, which returns early because stopped is true.
     */
    fun stop() {
        stopped = true
        retryHandler.removeCallbacksAndMessages(null)
        timeoutHandler.removeCallbacksAndMessages(null)
        if (pendingRequest == null || !pendingRequest!!.isDisposed) {
            pendingRequest?.dispose()
        }
    }

    /**
     * Gson model of the status body; only device_id is read.
     */
    @NotProguard
    data class Match(
        @SerializedName("device_id")
        var deviceId: String? = ""
    )

    companion object {
        const val LOG_TAG = "DeviceBindingQuery_"
        const val DEFAULT_DURATION_MS = 90_000L
        const val RETRY_DELAY_MS = 5_000L
        const val MATCHING_PATH = "/device/matching"
    }
}
