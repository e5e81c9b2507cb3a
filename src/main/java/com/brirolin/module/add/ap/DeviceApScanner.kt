package com.brirolin.module.add.ap

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import com.brirolin.feature.binding.search.MatchingRule
import com.tg.appcommon.android.TGLog

/**
 * Scans Wi-Fi repeatedly for device access points (by the rule) until stopped, the scan count
 * runs out or SCAN_TIMEOUT_MS pass. Each round reports all networks and the matching ones.
 */
@SuppressLint("MissingPermission")
class DeviceApScanner private constructor(
    context: Context,
    private val rule: MatchingRule,
    private val callback: Callback
) {
    interface Callback : ApScanCallback

    private val appContext = context.applicationContext
    private val wifiManager = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
    private val handler = Handler(Looper.getMainLooper())
    private var maxScanCount = DEFAULT_SCAN_COUNT
    private var scanCount = 0
    private var running = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!running) return
            val results = wifiManager?.scanResults?.toMutableList() ?: mutableListOf()
            callback.onWiFiRefresh(results)
            callback.onDeviceApRefresh(results.filter { rule.match(it.SSID) }.toMutableList())
            handler.postDelayed({ scanOnce() }, SCAN_INTERVAL_MS)
        }
    }

    fun setMaxScanCount(count: Int) {
        maxScanCount = count
    }

    fun startScan() {
        if (running) return
        if (wifiManager == null) {
            callback.onError(ERROR_NO_WIFI)
            return
        }
        running = true
        scanCount = 0
        appContext.registerReceiver(receiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        handler.postDelayed({ finish() }, SCAN_TIMEOUT_MS)
        scanOnce()
    }

    private fun scanOnce() {
        if (!running) return
        if (scanCount >= maxScanCount) {
            finish()
            return
        }
        scanCount++
        @Suppress("DEPRECATION")
        if (wifiManager?.startScan() != true) {
            TGLog.i(TAG, "startScan refused, retry later")
            handler.postDelayed({ scanOnce() }, SCAN_INTERVAL_MS)
        }
    }

    fun restartScan() {
        stopScan()
        startScan()
    }

    fun stopScan() {
        if (!running) return
        running = false
        handler.removeCallbacksAndMessages(null)
        runCatching { appContext.unregisterReceiver(receiver) }
    }

    private fun finish() {
        if (!running) return
        stopScan()
        callback.onFinish()
    }

    companion object {
        private const val TAG = "DeviceApScanner"
        const val ERROR_NO_WIFI = 1
        private const val DEFAULT_SCAN_COUNT = 10
        private const val SCAN_INTERVAL_MS = 3000L
        private const val SCAN_TIMEOUT_MS = 90_000L

        @JvmStatic
        fun create(context: Context, rule: MatchingRule, callback: Callback): DeviceApScanner =
            DeviceApScanner(context, rule, callback)
    }
}
