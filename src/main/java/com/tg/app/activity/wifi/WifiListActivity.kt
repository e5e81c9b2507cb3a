/*
 * Lists nearby Wi-Fi networks and connects to the one the user taps. onCreate lays out the
 * toolbar, wires the adapter's click handler, registers the scan-results receiver and asks for
 * fine location before the first scan. Each scan broadcast rebuilds the sorted list and schedules
 * another scan three seconds later, so scanning loops until onDestroy cancels the pending rescan
 * and unregisters the receiver. A tap reuses a saved configuration when one exists, asks for a
 * password on WEP/WPA networks, then connects. From Android Q this goes through a network request;
 * below Q it adds a WifiConfiguration.
 */
package com.tg.app.activity.wifi

import android.Manifest
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.BaseActivity
import com.brirolin.base.toolkit.StatusBarUtil
import com.tg.app.R

class WifiListActivity : BaseActivity() {

    private lateinit var wifiManager: WifiManager
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: WifiListAdapter
    /**
     * The adapter receives this list at creation and again through updateData. updateWifiList
     * clears and refills this same instance rather than replacing it.
     */
    private val wifiList = mutableListOf<ScanResult>()
    /**
     * Null until the first updateWifiList. It holds the current SSID with its surrounding quotes
     * removed, which is what connectToWifi compares raw scan SSIDs against.
     */
    private var connectedSsid: String? = null

    private val loadingLayout: View by lazy {
        findViewById(R.id.loadingLayout)
    }

    private val toolbarProgressBar: View by lazy {
        findViewById(R.id.toolbarProgressBar)
    }

    private val topBarLayout: View by lazy {
        findViewById(R.id.toolbar)
    }

    /** Android Q 及以上临时连接的 BSSID，非空时参与排序 */
    internal var tempConnectedBssid: String? = null
    internal var tempConnectedSsid: String? = null

    /**
     * A single instance, so that onDestroy's removeCallbacks can cancel the rescan the receiver
     * posts.
     */
    private val rescanRunnable = Runnable { startWifiScan() }

    private val scanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // A null intent or a missing extra counts as a failed scan.
            val success = intent?.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false) ?: false
            toolbarProgressBar.visibility = View.GONE
            if (success) {
                updateWifiList()
            } else {
                Toast.makeText(this@WifiListActivity, "WiFi扫描失败", Toast.LENGTH_SHORT).show()
            }
            // Posted after both success and failure, so scanning repeats about every 3 seconds for
            // as long as the activity lives.
            recyclerView.postDelayed(rescanRunnable, 3000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, so this call has to stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_list)

        window
        hideActionBar()
        StatusBarUtil.setStatusBarTransparent(this)

        val defaultStatusBarHeight = resources.getDimension(com.welveto.custom.R.dimen.status_bar_height).toInt()
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        // Uses the platform's status bar height when that resource exists (id > 0), otherwise the
        // app's fallback dimension. The value becomes the toolbar's top margin so it sits below
        // the transparent status bar.
        val topSpace = if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else defaultStatusBarHeight
        topBarLayout.visibility = View.VISIBLE
        val layoutParams = topBarLayout.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = topSpace
        topBarLayout.layoutParams = layoutParams

        setClickBack(null)

        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        recyclerView = findViewById(R.id.recyclerView)

        // The capability check is a substring match, so "WPA2" and "WPA3" also count as WPA. Open
        // networks connect with a null password.
        adapter = WifiListAdapter(wifiList, "", object : WifiListAdapter.OnWifiClickListener {
            override fun onWifiClick(scanResult: ScanResult) {
                val savedNetworkId = getSavedNetworkId(scanResult.SSID)
                if (savedNetworkId != null) {
                    connectToSavedWifi(savedNetworkId)
                } else {
                    if (scanResult.capabilities.contains("WEP") || scanResult.capabilities.contains("WPA")) {
                        showPasswordDialog(scanResult)
                    } else {
                        connectToWifi(scanResult, null)
                    }
                }
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // Registered before any scan starts so the first results broadcast is not missed.
        registerReceiver(scanReceiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))

        // The loading view stays up until updateWifiList produces a non-empty list.
        toolbarProgressBar.visibility = View.GONE
        loadingLayout.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        checkAndRequestPermissions()
    }

    /**
     * Registered as a property initializer, so it exists before the activity is started, as the
     * result API requires. If permission is denied, only a toast appears, no scan runs, and the
     * loading view remains.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            val locationGranted = permissions[Manifest.permission.ACCESS_FINE_LOCATION] ?: false
            if (locationGranted) {
                startWifiScan()
            } else {
                Toast.makeText(this, "需要定位权限以扫描WiFi", Toast.LENGTH_SHORT).show()
            }
        }

    private fun checkAndRequestPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
        } else {
            startWifiScan()
        }
    }

    /**
     * enableNetwork with true asks the system to connect to this network. The disconnect and
     * reconnect around it force the switch.
     */
    private fun connectToSavedWifi(networkId: Int) {
        wifiManager.disconnect()
        wifiManager.enableNetwork(networkId, true)
        wifiManager.reconnect()
        Toast.makeText(this, "正在连接已保存WiFi...", Toast.LENGTH_SHORT).show()
    }

    private fun connectToWifi(scanResult: ScanResult, password: String?) {
        // This only catches a match with the quote-stripped current SSID from the last list
        // update.
        if (scanResult.SSID == connectedSsid) {
            Toast.makeText(this, "已连接该WiFi", Toast.LENGTH_SHORT).show()
            return
        }

        // From Q the system shows its own confirmation and the outcome goes to
        // WifiRequestCallback. Any WEP/WPA network must have a password, which is passed as a WPA2
        // passphrase.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val builder = WifiNetworkSpecifier.Builder()
                .setSsid(scanResult.SSID)

            if (scanResult.capabilities.contains("WEP") || scanResult.capabilities.contains("WPA")) {
                if (password.isNullOrEmpty()) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show()
                    return
                }
                builder.setWpa2Passphrase(password)
            }

            val wifiNetworkSpecifier = builder.build()
            val networkRequest = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .setNetworkSpecifier(wifiNetworkSpecifier)
                .build()

            val connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.requestNetwork(networkRequest, WifiRequestCallback(connectivityManager, this, scanResult))
            Toast.makeText(this, "请在系统弹窗中确认连接", Toast.LENGTH_SHORT).show()
        } else {
            val conf = WifiConfiguration()
            // WifiConfiguration expects the SSID wrapped in double quotes; for example, Home
            // becomes "Home" with the quotes included.
            conf.SSID = String.format("\"%s\"", scanResult.SSID)
            if (scanResult.capabilities.contains("WEP")) {
                conf.wepKeys[0] = password
                conf.wepTxKeyIndex = 0
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
            } else if (scanResult.capabilities.contains("WPA")) {
                // The text passphrase is quoted the same way as the SSID.
                conf.preSharedKey = String.format("\"%s\"", password)
            } else {
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            }

            val networkId = wifiManager.addNetwork(conf)
            // addNetwork returns -1 when the configuration is rejected.
            if (networkId != -1) {
                wifiManager.disconnect()
                wifiManager.enableNetwork(networkId, true)
                wifiManager.reconnect()
                Toast.makeText(this, "正在连接...", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "连接失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun getCurrentBssid(): String? {
        val connectionInfo: WifiInfo? = wifiManager.connectionInfo
        return connectionInfo?.bssid
    }

    private fun getCurrentSsid(): String? {
        val connectionInfo: WifiInfo? = wifiManager.connectionInfo
        var ssid = connectionInfo?.ssid
        // The connection SSID comes back quoted when it is readable text, e.g. "Home" becomes
        // Home. Unquoted values are returned unchanged.
        if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length - 1)
        }
        return ssid
    }

    private fun getSavedNetworkId(ssid: String): Int? {
        val configuredNetworks = wifiManager.configuredNetworks ?: return null
        for (config in configuredNetworks) {
            // Removes every quote character, then returns the first configuration whose SSID
            // equals the scan SSID. It returns null if the list is unavailable or nothing matches.
            val configSsid = config.SSID?.replace("\"", "")
            if (configSsid == ssid) {
                return config.networkId
            }
        }
        return null
    }

    private fun showPasswordDialog(scanResult: ScanResult) {
        val input = EditText(this)
        input.inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD

        AlertDialog.Builder(this)
            .setTitle("请输入WiFi密码")
            .setView(input)
            .setPositiveButton("连接") { _, _ ->
                val password = input.text.toString()
                // An empty entry only shows a toast. The dialog closes either way, so the user
                // must tap the network again.
                if (password.isNotEmpty()) {
                    connectToWifi(scanResult, password)
                } else {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun startWifiScan() {
        if (!wifiManager.isWifiEnabled) {
            Toast.makeText(this, "WiFi未开启，正在尝试开启...", Toast.LENGTH_SHORT).show()
            // The scan below is started right away, without waiting for Wi-Fi to finish turning
            // on.
            wifiManager.isWifiEnabled = true
        }
        // The receiver hides this again when the results broadcast arrives.
        toolbarProgressBar.visibility = View.VISIBLE
        wifiManager.startScan()
    }

    /**
     * 已连接的 BSSID 排在前面，其余按信号强度降序排序。
     */
    internal fun updateWifiList() {
        // Reads the latest cached results, drops entries with an empty SSID, sorts them, hands
        // them to the adapter and swaps between the loading view and the list.
        val scanResults = wifiManager.scanResults
        connectedSsid = getCurrentSsid()

        // 真实连接的 BSSID
        var connectedBssid: String? = getCurrentBssid()

        // 过滤掉空 SSID
        val filtered = scanResults.filter { it.SSID.isNullOrEmpty().not() }

        // Android 10+：若有临时连接的 BSSID，则用它参与排序
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tempConnectedBssid?.let {
                connectedBssid = it
            }
        }

        // Sorting by descending Boolean puts true first. For example, a connected network at -70
        // comes before another at -40. If no BSSID matches, every pair ties here and the order is
        // by level alone.
        val priorityCmp = compareByDescending<ScanResult> { it.BSSID == connectedBssid }

        // 先按 priorityCmp 排序，同级再按 level 降序
        val sorted = filtered.sortedWith(
            LevelTieBreakComparator(priorityCmp)
        )

        wifiList.clear()
        wifiList.addAll(sorted)
        // The adapter receives the BSSID actually used for sorting, which on Q+ may be the
        // temporary one rather than the real connection.
        adapter.updateData(wifiList, connectedBssid)

        // If every result is filtered out, the loading view comes back rather than an empty list.
        if (wifiList.isEmpty()) {
            loadingLayout.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            loadingLayout.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }

    override fun initView() {}

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(scanReceiver)
        // Without this, a pending rescan could run startWifiScan after the activity is destroyed.
        recyclerView.removeCallbacks(rescanRunnable)
    }
}
