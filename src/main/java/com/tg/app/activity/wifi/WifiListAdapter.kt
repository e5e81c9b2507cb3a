/*
 * Shows Wi-Fi scan results in a RecyclerView. Each row shows the SSID, a signal icon, a lock icon
 * when the network is encrypted, and a connected label when its BSSID matches the stored one.
 * updateData swaps the list and the connected BSSID together, then redraws every row. A tap hands
 * that row's ScanResult back through the listener.
 */
package com.tg.app.activity.wifi

import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tg.app.R

class WifiListAdapter(
    private var wifiList: List<ScanResult>,
    private var connectedBssid: String?,
    private val listener: OnWifiClickListener
) : RecyclerView.Adapter<WifiListAdapter.WifiViewHolder>() {

    interface OnWifiClickListener {
        fun onWifiClick(result: ScanResult)
    }

    /**
     * Both values change at once, so the list and the connected label stay in step.
     * notifyDataSetChanged rebinds every visible row because no diff is computed.
     */
    fun updateData(newList: List<ScanResult>, connectedBssid: String?) {
        this.wifiList = newList
        this.connectedBssid = connectedBssid
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WifiViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_wifi, parent, false)
        return WifiViewHolder(view)
    }

    override fun onBindViewHolder(holder: WifiViewHolder, position: Int) {
        val result = wifiList[position]
        holder.ssidText.text = result.SSID

        // 信号图标逻辑
        val level = WifiManager.calculateSignalLevel(result.level, 4)
        // calculateSignalLevel with 4 levels maps the RSSI to 0..3. For example, level 3 shows
        // presence_online, and level 0 falls to presence_invisible.
        val signalRes = when (level) {
            3 -> android.R.drawable.presence_online
            2 -> android.R.drawable.presence_away
            1 -> android.R.drawable.presence_busy
            else -> android.R.drawable.presence_invisible
        }
        holder.signalIcon.setImageResource(signalRes)

        // 锁图标逻辑
        val isEncrypted = result.capabilities.contains("WEP") || result.capabilities.contains("WPA")
        // Open networks, whose capabilities contain neither WEP nor WPA, hide the lock. A WPA2
        // string also matches, because it contains WPA.
        holder.lockIcon.visibility = if (isEncrypted) View.VISIBLE else View.GONE

        // 连接状态逻辑
        if (result.BSSID != null && result.BSSID == connectedBssid) {
            // The label shows only when BSSID is non-null and equals connectedBssid, so a null
            // connectedBssid marks no row. Both branches set visibility because holders are
            // recycled.
            holder.statusText.visibility = View.VISIBLE
            holder.statusText.text = "已连接"
        } else {
            holder.statusText.visibility = View.GONE
        }

        // 点击事件：传回当前项的 result 对象
        holder.itemView.setOnClickListener {
            // The lambda captures the result bound here. Rebinding the holder replaces the
            // listener.
            listener.onWifiClick(result)
        }
    }

    override fun getItemCount() = wifiList.size

    /**
     * The views are looked up once per holder, so each bind avoids searching the layout.
     */
    class WifiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ssidText: TextView = itemView.findViewById(R.id.tvSsid)
        val statusText: TextView = itemView.findViewById(R.id.tvStatus)
        val signalIcon: ImageView = itemView.findViewById(R.id.ivSignal)
        val lockIcon: ImageView = itemView.findViewById(R.id.ivLock)
    }
}
