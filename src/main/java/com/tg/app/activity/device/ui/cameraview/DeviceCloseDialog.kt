/*
 * Bottom dialog asking the user to confirm closing a device, with a "no tips" check that can be
 * toggled. Confirming dismisses the dialog and passes the check state to closedCallback, while
 * cancelling only dismisses it.
 */
package com.tg.app.activity.device.ui.cameraview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welveto.custom.R
import com.ixdevex.icam.core.widget.dialog.ViewBindingBottomDialogFragment
import com.tg.app.databinding.LayoutDeviceCloseDialogBinding

class DeviceCloseDialog : ViewBindingBottomDialogFragment<LayoutDeviceCloseDialogBinding>() {

    var closedCallback: ((Boolean) -> Unit)? = null

    /**
     * Starts false for each new instance and changes only through setTipsEnableCheck.
     */
    private var isNotTipsChecked = false

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> LayoutDeviceCloseDialogBinding
        get() = LayoutDeviceCloseDialogBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewBinding.cancel.setOnClickListener { dismiss() }
        viewBinding.confirm.setOnClickListener {
            // The callback runs after dismiss and only on confirm, never on cancel.
            dismiss()
            closedCallback?.invoke(isNotTipsChecked)
        }
        viewBinding.noTipsCheck.setOnClickListener { tipsCheckToggle() }
    }

    private fun setTipsEnableCheck(check: Boolean) {
        isNotTipsChecked = check
        // The flag and the icon are updated together, so the drawn state matches the value later
        // passed to the callback.
        viewBinding.noTipsCheck.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (check) R.drawable.ic_brirolin_global_icon_radio_btn_yes else R.drawable.ic_brirolin_global_common_unselected, 0, 0, 0
        )
    }

    private fun tipsCheckToggle() {
        setTipsEnableCheck(!this.isNotTipsChecked)
    }

}
