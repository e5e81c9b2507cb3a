/*
 * Bottom-sheet dialog that shows a low-power device's status, signal level, carrier and SIM card
 * number. Each value is written into its view only when it is non-null. The carrier row is hidden
 * when the carrier is null, and the SIM row is hidden when the number is null or empty. Tapping
 * the SIM row copies the number and shows a toast. The optional SIM-settings row closes the dialog
 * and then runs the callback.
 */
package com.ixdevex.icam.feat.device.homepage.lowpower

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible

import com.welveto.custom.R
import com.ixdevex.icam.core.widget.dialog.BottomVBCompatDialogFragment
import com.ixdevex.icam.feat.device.databinding.DialogLowPowerDeviceInfoBinding
import com.brirolin.base.toolkit.ClipboardUtils
import com.tg.appcommon.android.TGToast

/**
 * 低功耗设备信息弹窗
 */
class LowPowerDeviceInfoDialog(
    val status: String?,
    val signalLevel: String?,
    val carrier: String?,
    val simCardNum: String?,
    val isShowSimSetting: Boolean = false,
    private val onSimSettingClick: () -> Unit
) : BottomVBCompatDialogFragment<DialogLowPowerDeviceInfoBinding>(isExpanded = true) {

    // The home page names the same fields this way; the block comes first only to keep the two
    // constructors apart on the JVM.
    constructor(
        onSwitch: () -> Unit,
        status: String?,
        signal: String?,
        operator: String?,
        cardNumber: String?,
        showSimSwitch: Boolean = false,
    ) : this(status, signal, operator, cardNumber, showSimSwitch, onSwitch)

    /**
     * The base class uses this reference to inflate the view binding.
     */
    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogLowPowerDeviceInfoBinding =
        DialogLowPowerDeviceInfoBinding::inflate

    /**
     * Null values leave the text that the layout already defines.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(viewBinding) {
            status?.let {
                deviceStatus.text = it
            }
            signalLevel?.let {
                deviceSignalLevel.text = it
            }
            carrier?.let {
                carrierText.text = it
            }
            rlCarrier.isVisible = carrier != null

            simCardNum?.let {
                simCardNumText.text = it
            }
            rlSimCard.setOnClickListener {
                // The row is visible only when the number is non-empty, so only a real number can
                // be copied.
                ClipboardUtils.copyToClipboard(context, simCardNum)
                // 已复制到剪贴板
                TGToast.showToast(R.string.device_copy_iccid_success)
            }
            rlSimCard.isVisible = !simCardNum.isNullOrEmpty()

            closeBtn.setOnClickListener {
                dismiss()
            }
            rlSwitchSimCard.isVisible = isShowSimSetting
            // dismiss() is only requested before the callback runs, so the callback must not rely
            // on the dialog still being shown.
            rlSwitchSimCard.setOnClickListener {
                // 关闭对话框
                dismiss()
                // 调用回调函数
                onSimSettingClick()
            }
        }
    }
}
