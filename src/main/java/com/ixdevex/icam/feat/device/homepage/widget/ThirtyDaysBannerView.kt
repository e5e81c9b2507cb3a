/*
 * Decides whether to show a banner suggesting 30-day service, and opens Open30DaysDialog from its
 * button. bindDevice stores the device and, if alarm push is allowed, fetches the device's message
 * filters; the result sets has30DayService and the visibility. The banner is visible only when no
 * filter keeps 30 or more days and isServiceExit finds at least one of its services.
 * refreshVisibility reapplies that rule from the stored flag without making a new request.
 */
package com.ixdevex.icam.feat.device.homepage.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import com.ixdevex.icam.feat.device.databinding.ViewThirtyDaysBannerBinding
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.core.backend.service.http.ClientObserver
import com.brirolin.feature.device.query.DevicePermissionManager
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.http.entity.AlertMessageFilterBean
import com.tg.network.socket.http.TGHttp

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

/**
 * 30 days tips banner view
 */
class ThirtyDaysBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = ViewThirtyDaysBannerBinding.inflate(LayoutInflater.from(context), this, true)

    private var deviceItem: DeviceItem? = null

    private var open30DaysDialog: Open30DaysDialog? = null

    var has30DayService = false
        private set

    init {
        // 设置点击事件
        binding.btnOpenNow.setOnClickListener {
            showOpen30DaysDialog()
        }
    }

    /** Fetch the message filters of the device and update layout */
    private fun getMessageTag(uuid: String) {
        // The request runs on the io scheduler and its result is delivered on the main thread.
        // Errors are only logged and leave the visibility as it was.
        val args = HashMap<String, String?>()
        args["uuid"] = uuid
        TGHttp.getInstance()
            .getMessageFilter(args)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ClientObserver<List<AlertMessageFilterBean>>() {
                override fun onError(e: Throwable) {
                    TGLog.e(TAG, e.toString())
                }

                override fun onSuccess(filterBeans: List<AlertMessageFilterBean>?) {
                    // A response for a device that is no longer bound is ignored, since bindDevice
                    // may have been called again while the request was in flight.
                    if (deviceItem?.uuid != uuid) {
                        return
                    }
                    // Permission is checked again when the answer arrives, this time for the
                    // device bound now.
                    if (!DevicePermissionManager.canAlarmPush(deviceItem)) {
                        has30DayService = false
                        visibility = GONE
                        return
                    }
                    // A null list counts as empty, which leaves the flag false.
                    val filterBeans = filterBeans ?: emptyList<AlertMessageFilterBean>()
                    TGLog.d(TAG, "messageTag = $filterBeans")
                    TGThreadPool.executeOnUiThread { updateVisibility(filterBeans) }
                }
            })
    }

    private fun isServiceExit(): Boolean {
        // True when the device has any of the four services: storage, AI summary, AI market or
        // outdoor security. False when there is no device.
        val save =
            deviceItem?.findService("CLOUD_SERVICE_STORAGE")
        val ai = deviceItem?.findService("CLOUD_SERVICE_AI_SUMMARY")
        val stay = deviceItem?.findService("CLOUD_SERVICE_AI_MARKET")
        val ouSecurity = deviceItem?.findService("CLOUD_SERVICE_OUTDOOR_SECURITY")
        return (save != null
                || ai != null
                || stay != null
                || ouSecurity != null
                )
    }

    /** 显示开通30天功能对话框 */
    private fun showOpen30DaysDialog() {
        // 如果dialog已经在显示，直接返回
        if (open30DaysDialog?.isShowing() == true) {
            return
        }

        // 获取当前Activity
        val activity = context as? FragmentActivity ?: return
        // A dialog that is already showing is not opened twice, and without a FragmentActivity
        // context nothing is shown. Each opening builds a new dialog with the current device.
        open30DaysDialog = Open30DaysDialog(deviceItem)
        open30DaysDialog?.show(activity)
    }

    /** update layout */
    private fun updateVisibility(filterBeans: List<AlertMessageFilterBean>) {
        has30DayService = false
        for (messageFilterBean in filterBeans) {
            TGLog.d(TAG, "tag = $messageFilterBean")
            // One filter with save_days of 30 or more is enough to mark the device as having
            // 30-day service. The loop stops at the first such filter. The flag is reset before
            // each check, and also goes back to false when alarm push is not allowed.
            if (messageFilterBean.save_days >= 30) {
                TGLog.d(TAG, "more than 30 days = $messageFilterBean")
                has30DayService = true
                break
            }
        }
        TGLog.d(TAG, "isServiceExit = " + isServiceExit())
        // Example: filters with save_days 7 and 30 set the flag, so the banner hides. Filters of 7
        // and 15, with a storage service found, show it. With none of the listed services it stays
        // hidden either way.
        visibility = if (has30DayService || !isServiceExit()) GONE else VISIBLE
    }

    fun bindDevice(deviceItem: DeviceItem?) {
        this.deviceItem = deviceItem
        if (!DevicePermissionManager.canAlarmPush(deviceItem)) {
            has30DayService = false
            visibility = GONE
            TGLog.i("DevicePermission", "ThirtyDaysBanner getMessageTag blocked uuid=${deviceItem?.uuid}")
            return
        }
        // A null device makes no request.
        deviceItem?.apply { getMessageTag(uuid) }
    }

    fun refreshVisibility() {
        if (!DevicePermissionManager.canAlarmPush(deviceItem)) {
            visibility = GONE
            return
        }
        // Before any response arrives the flag is still false, so the banner shows whenever one of
        // the listed services exists.
        visibility = if (!has30DayService && isServiceExit()) VISIBLE else GONE
    }

    companion object {
        private const val TAG = "ThirtyDaysBannerView"
    }
}
