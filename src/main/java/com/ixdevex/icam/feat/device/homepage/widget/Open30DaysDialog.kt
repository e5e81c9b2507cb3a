/*
 * Shows a full-width bottom dialog that lists a device's cloud services and lets the user open
 * one. The device is kept in the fragment arguments, so it survives re-creation.
 * getAvailableServices filters the device's entrance beans, and the adapter receives that list
 * once the view exists. A tap on an item's open button comes back to openServicePage, which builds
 * tracking info and opens the service page.
 */
package com.ixdevex.icam.feat.device.homepage.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf

import com.ixdevex.icam.core.widget.dialog.BottomVBCompatDialogFragment
import com.ixdevex.icam.feat.device.databinding.DialogOpen30daysBinding
import com.tg.appcommon.helper.SpmHelper
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.http.entity.IconEntranceBean

class Open30DaysDialog(
    deviceItem: DeviceItem?,
) : BottomVBCompatDialogFragment<DialogOpen30daysBinding>(
    isFullWidth = true
) {

    // The system re-creates the dialog through this after a rotation or a process restore; the
    // device then comes back from the arguments.
    constructor() : this(null)

    init {
        // Only a non-null device is written to the arguments; the no-argument constructor leaves
        // them as the system restored them.
        if (deviceItem != null) arguments = bundleOf(ARG_DEVICE_ITEM to deviceItem)
    }

    /**
     * Read lazily, after the init block or the system has set the arguments, so a restored
     * instance gets the same device.
     */
    private val deviceItem: DeviceItem? by lazy { arguments?.getParcelable<DeviceItem>(ARG_DEVICE_ITEM) }

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogOpen30daysBinding =
        DialogOpen30daysBinding::inflate

    private val serviceAdapter: Open30DaysServiceAdapter by lazy {
        Open30DaysServiceAdapter(::openServicePage)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    /** 获取可用服务，过滤掉不支持的服务 */
    private fun getAvailableServices(): List<IconEntranceBean> {
        // With no device the list is empty. A bean is dropped when either type is CLOUD_SERVICE_AI
        // or CLOUD_SERVICE_HIGHLIGHT, when both types are CLOUD_SERVICE_SIM, or when isNormal is
        // true; for example serviceType CLOUD_SERVICE_SIM with subServiceType
        // CLOUD_SERVICE_STORAGE is kept.
        val device = deviceItem ?: return emptyList()
        return device.iconEntranceBeans
            .filter { bean ->
                // 过滤掉CLOUD_SERVICE_AI、CLOUD_SERVICE_HIGHLIGHT和CLOUD_SERVICE_SIM
                bean.serviceType != "CLOUD_SERVICE_AI" && bean.subServiceType != "CLOUD_SERVICE_AI" &&
                bean.serviceType != "CLOUD_SERVICE_HIGHLIGHT" && bean.subServiceType != "CLOUD_SERVICE_HIGHLIGHT" &&
                        !(bean.serviceType == "CLOUD_SERVICE_SIM" && bean.subServiceType == "CLOUD_SERVICE_SIM")
            }
            .filterNot { it.isNormal }
    }

    /** 设置RecyclerView */
    private fun setupRecyclerView() {
        viewBinding.rvServiceList.adapter = serviceAdapter
        serviceAdapter.submitList(getAvailableServices())
    }

    /** 打开服务页面 */
    private fun openServicePage(service: IconEntranceBean) {
        // Entries without a url do nothing when tapped.
        if (service.url.isEmpty()) return
        deviceItem?.let { device ->
            val spmInfo = SpmHelper
                .getServiceSpmInfo(service, device, SpmHelper.SpmFrom.SECONDARY_HOME)
            TGBusiness.getAppModule().openCloudServicePage(
                context,
                deviceItem,
                service.url,
                spmInfo.spm,
                spmInfo.eventType
            )
        }
    }

    companion object {
        private const val ARG_DEVICE_ITEM = "arg_device_item"
    }
}
