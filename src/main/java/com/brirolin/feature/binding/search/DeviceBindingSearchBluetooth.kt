/*
 * Scans for nearby Bluetooth LE and classic devices, keeps those whose name the matching rule
 * accepts, and passes the growing result list to a listener. start arms a timeout of duration ms
 * and calls startInternal, which issues a scan and schedules itself again after 12000 ms while the
 * running flag stays set. The running flag and the two main-thread handlers are the shared state:
 * stop clears the flag, stops the client's search and drops every pending retry and timeout.
 * Results go to the listener on each new device; errors are reported with code 9 when phone
 * Bluetooth is off and code 6 when the timeout passes with nothing found.
 */
package com.brirolin.feature.binding.search

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.util.Consumer
import com.inuker.bluetooth.library.BluetoothClient
import com.inuker.bluetooth.library.ClientManager
import com.inuker.bluetooth.library.search.SearchRequest
import com.inuker.bluetooth.library.search.SearchResult
import com.inuker.bluetooth.library.search.response.SearchResponse
import com.brirolin.core.data.structure.Resp
import com.tg.appcommon.android.TGLog

class DeviceBindingSearchBluetooth(
    private val context: Context,
    private val listener: Consumer<Resp<List<SearchedDevice>>>
) : DeviceBindingSearch {

    companion object {
        const val TAG = "_DeviceBindingSearchBluetooth_"

        const val LE_SEARCH_DURATION_MS = 3000
        const val CLASSIC_SEARCH_DURATION_MS = 5000

        /** Delay in ms before the search is restarted while still running. */
        const val RETRY_DELAY_MS = 12000L

        const val DEFAULT_DURATION_MS = 90000L // 90s
    }

    private var client: BluetoothClient
    private var searchedDevices = mutableListOf<SearchedDevice>()

    private val retryHandler = Handler(Looper.getMainLooper())
    private val timeoutHandler = Handler(Looper.getMainLooper())
    private var running = false

    /** Custom matching rule, default is IoT devices. */
    var matchingRule: MatchingRule? = DefaultIotDeviceMatchingRule()

    init {
        client = ClientManager.getClient()
    }

    /**
     * Set search duration in ms. Effective on [start].
     *
     * @see start
     */
    var duration = DEFAULT_DURATION_MS

    /** Enable phone bluetooth module. */
    fun enableBluetooth() {
        client.openBluetooth()
    }

    fun isBluetoothEnabled(): Boolean = client.isBluetoothOpened

    /**
     * Calling stop first clears any retry or timeout left from an earlier run, so repeated start
     * calls never stack timers.
     */
    override fun start() {
        TGLog.i(TAG, "[start] ")
        stop()
        running = true
        // With the default duration of 90000 ms, scans start at 0, 12000, 24000 … 84000 ms, eight
        // in all, and the timeout at 90000 ms cancels the retry due at 96000 ms.
        timeoutHandler.postDelayed({
            TGLog.i(TAG, "[time-out] ")
            stop()
            // Found devices were already reported as they arrived, so the timeout only reports an
            // error when the list is empty.
            if (searchedDevices.size < 1) {
                listener.accept(Resp.error(6, "timeout, nothing searched in $duration ms"))
            }
        }, duration)
        startInternal()
    }

    override fun stop() {
        TGLog.i(TAG, "[stop] ")
        running = false
        client.stopSearch()
        retryHandler.removeCallbacksAndMessages(null)
        timeoutHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Each call issues one scan and arms the next retry; the retry chain ends once stop clears
     * running.
     */
    private fun startInternal() {
        val phoneBtOpen = client.isBluetoothOpened
        if (!phoneBtOpen) {
            TGLog.i(TAG, "[startInternal] phone bluetooth not enabled")
            listener.accept(Resp.error(9, "phone bluetooth not enabled"))
            // stop also removes the timeout, so no later timeout error follows this one.
            stop()
            return
        }
        TGLog.i(TAG, "[startInternal] ...")

        // One request asks for a 3000 ms LE scan and a 5000 ms classic scan, which ends well
        // before the 12000 ms retry.
        val request: SearchRequest = SearchRequest.Builder()
            .searchBluetoothLeDevice(LE_SEARCH_DURATION_MS)
            .searchBluetoothClassicDevice(CLASSIC_SEARCH_DURATION_MS)
            .build()

        client.search(request, object : SearchResponse {
            override fun onDeviceFounded(result: SearchResult?) {
                if (result == null) return
                if (!TextUtils.isEmpty(result.name) && "NULL" != result.name && "" != result.name.trim()) {
                    TGLog.i(TAG, "[startInternal][onDeviceFounded] name: ${result.name}")
                }
                // With no rule set, every device matches.
                val matched = matchingRule?.match(result.name) ?: true
                if (matched) {
                    val device = SearchedDevice(result.name, result.address)
                    TGLog.i(TAG, "[startInternal][onDeviceFounded] matched: $device")
                    var found = false
                    // Duplicates are detected by name here, while SearchedDevice equality compares
                    // addresses, so two devices sharing a name keep only the first.
                    if (searchedDevices.size > 0) {
                        TGLog.i(TAG, "[startInternal][onDeviceFounded]     current searched:")
                        searchedDevices.forEach {
                            TGLog.i(TAG, "[startInternal][onDeviceFounded]         |__ $it")
                            if (result.name == it.name) {
                                found = true
                            }
                        }
                    }
                    if (!found) {
                        TGLog.i(TAG, "[startInternal][onDeviceFounded]     add to result.")
                        searchedDevices.add(device)
                        // The listener receives the same mutable list each time, which keeps
                        // growing across callbacks.
                        listener.accept(Resp.success(searchedDevices))
                    }
                }
            }

            override fun onSearchStarted() {
                TGLog.i(TAG, "[startInternal][onSearchStarted] ")
            }

            override fun onSearchCanceled() {
                TGLog.i(TAG, "[startInternal][onSearchCanceled] ")
            }

            override fun onSearchStopped() {
                TGLog.i(TAG, "[startInternal][onSearchStopped] ")
            }
        })
        TGLog.i(TAG, "[startInternal] started.")

        // Retry: if still running, start the search again after RETRY_DELAY_MS
        retryHandler.postDelayed({
            if (running) {
                TGLog.i(TAG, "[startInternal][reach-retry-delay] current searched size = ${searchedDevices.size}")
                startInternal()
            } else {
                TGLog.i(TAG, "[startInternal][reach-retry-delay] not started, no more retry.")
            }
        }, RETRY_DELAY_MS)
    }
}
