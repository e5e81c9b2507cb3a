package com.tg.app.activity.wifi

import android.net.ConnectivityManager
import android.net.Network
import android.net.wifi.ScanResult
import android.widget.Toast
import com.tg.appcommon.android.TGLog
import java.lang.ref.WeakReference

/**
 * Result of a Wi-Fi network request made from [WifiListActivity] (Android Q and above, where the
 * system asks the user to confirm). When the network comes up the app process is bound to it, so
 * the app's own traffic goes over that Wi-Fi even when it has no internet, and the list is
 * refreshed to show the new connection. When the network goes away the binding is released.
 *
 * The activity is held weakly: the request may outlive the screen.
 */
class WifiRequestCallback(
    private val connectivityManager: ConnectivityManager,
    activity: WifiListActivity,
    private val scanResult: ScanResult,
) : ConnectivityManager.NetworkCallback() {

    private val activityRef = WeakReference(activity)

    override fun onAvailable(network: Network) {
        TGLog.i(TAG, "onAvailable ${scanResult.SSID}")
        connectivityManager.bindProcessToNetwork(network)
        onUi { activity ->
            Toast.makeText(activity, "已连接 ${scanResult.SSID}", Toast.LENGTH_SHORT).show()
            activity.updateWifiList()
        }
    }

    override fun onUnavailable() {
        TGLog.i(TAG, "onUnavailable ${scanResult.SSID}")
        onUi { activity ->
            Toast.makeText(activity, "连接 ${scanResult.SSID} 失败", Toast.LENGTH_SHORT).show()
            activity.updateWifiList()
        }
    }

    override fun onLost(network: Network) {
        TGLog.i(TAG, "onLost ${scanResult.SSID}")
        if (connectivityManager.boundNetworkForProcess == network) {
            connectivityManager.bindProcessToNetwork(null)
        }
        onUi { activity -> activity.updateWifiList() }
    }

    private fun onUiCheck(activity: WifiListActivity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed

    private fun onUi(block: (WifiListActivity) -> Unit) {
        val activity = activityRef.get()
        if (!onUiCheck(activity)) return
        activity!!.runOnUiThread {
            if (onUiCheck(activity)) block(activity)
        }
    }

    private companion object {
        const val TAG = "WifiRequestCallback"
    }
}
