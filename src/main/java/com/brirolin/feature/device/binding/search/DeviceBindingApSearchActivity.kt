/*
 * Searches for devices by scanning Wi-Fi access points whose names match a configured prefix, and
 * feeds each match into the shared search screen. The base activity calls search() when it opens;
 * that call creates the scanner, whose callback turns each matched scan result into a list entry
 * keyed by SSID, and onDestroy stops the scanner.
 */
package com.brirolin.feature.device.binding.search

import android.net.wifi.ScanResult

import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.Tips
import com.brirolin.module.add.ap.DefaultApMatchRule
import com.brirolin.module.add.ap.DeviceApScanner
import com.brirolin.module.core.wifi.scan.ApScanConfiguration

@Destination(
    description = "设备添加|AP设备搜索",
    url = "router://brirolin-ai/binding/search/ap"
)
class DeviceBindingApSearchActivity : DeviceBindingSearchActivity() {

    private var scanner: DeviceApScanner? = null

    override fun onDestroy() {
        super.onDestroy()
        scanner?.stopScan()
    }

    override fun onSearchTimeout() {
        super.onSearchTimeout()
        Tips.show("没搜到！！！")
    }

    override fun search() {
        super.search()
        val callback = object : DeviceApScanner.Callback {
            override fun onFinish() {
                // empty
            }

            override fun onError(code: Int) {
                // Scan errors take the timeout path, so the base tip and this class's tip both
                // appear.
                onSearchTimeout()
            }

            override fun onWiFiRefresh(result: MutableList<out ScanResult>?) {
                // empty
            }

            override fun onDeviceApRefresh(result: MutableList<out ScanResult>?) {
                val devices = ArrayList<SearchedDevice>()
                result?.forEach {
                    val ssid = it.SSID
                    // Only the SSID is kept and the name stays empty, so the adapter shows the
                    // SSID as the row title.
                    devices.add(SearchedDevice(identity = ssid))
                }
                refresh(devices)
            }
        }
        // If create returns null, no scan starts and only the base timeout ends the search.
        scanner = DeviceApScanner.create(this, DefaultApMatchRule(ApScanConfiguration.apNamePrefix()), callback)?.apply {
            setMaxScanCount(Int.MAX_VALUE)
        }
        scanner?.startScan()
    }
}
