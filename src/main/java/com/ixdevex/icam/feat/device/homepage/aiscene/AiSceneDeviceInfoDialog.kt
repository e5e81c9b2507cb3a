/*
 * Shows a full-width bottom dialog with a device's status, signal level, carrier and SIM card
 * number through DialogLowPowerDeviceInfoBinding. Either constructor supplies the values, and they
 * are read only in onViewCreated: a null value leaves the layout's default text in place, the
 * carrier row hides when carrier is null, and the SIM row hides when the number is null or empty.
 * Tapping the SIM row copies the number to the clipboard. The SIM-switch row appears only when
 * isShowSimSetting is true.
 */
package com.ixdevex.icam.feat.device.homepage.aiscene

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

class AiSceneDeviceInfoDialog(
    val status: String?,
    val signalLevel: String?,
    val carrier: String?,
    val simCardNum: String?,
    val isShowSimSetting: Boolean = false,
    private val onSimSettingClick: () -> Unit
) : BottomVBCompatDialogFragment<DialogLowPowerDeviceInfoBinding>(isFullWidth = true) {

    // The home page names the same fields this way; the block comes first only to keep the two
    // constructors apart on the JVM.
    constructor(
        onSimSwitch: () -> Unit,
        networkStatus: String?,
        signal: String?,
        cardProvider: String?,
        cardNumber: String?,
        isDualCard: Boolean = false,
    ) : this(networkStatus, signal, cardProvider, cardNumber, isDualCard, onSimSwitch)

    /**
     * Gives the base class the inflater for this dialog's view binding.
     */
    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> DialogLowPowerDeviceInfoBinding =
        DialogLowPowerDeviceInfoBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        status?.let {
            viewBinding.deviceStatus.text = it
        }

        signalLevel?.let {
            viewBinding.deviceSignalLevel.text = it
        }

        carrier?.let {
            viewBinding.carrierText.text = it
        }

        // Only null hides the carrier row; an empty string keeps the row visible with blank text.
        viewBinding.rlCarrier.isVisible = carrier != null

        simCardNum?.let {
            viewBinding.simCardNumText.text = it
        }

        viewBinding.rlSimCard.setOnClickListener {
            // simCardNum is read when the row is tapped, and the row is hidden whenever the number
            // is null or empty.
            ClipboardUtils.copyToClipboard(context, simCardNum)
            TGToast.showToast(R.string.device_copy_iccid_success)
        }

        viewBinding.rlSimCard.isVisible = !simCardNum.isNullOrEmpty()

        viewBinding.closeBtn.setOnClickListener {
            dismiss()
        }

        viewBinding.rlSwitchSimCard.isVisible = isShowSimSetting

        viewBinding.rlSwitchSimCard.setOnClickListener {
            // Dismissal is requested before onSimSettingClick runs.
            dismiss()

            onSimSettingClick.invoke()
        }
    }
}
